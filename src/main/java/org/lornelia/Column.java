package org.lornelia;

import java.util.ArrayList;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.zenvatro.AISCFileDatabaseHandler;
import org.web3d.x3d.sai.X3DScene;

/**
 * The Class Column.
 */
abstract public class Column {
	
	/** The point list. */
	protected ArrayList<Node> pointList;
	
	/** The connection list. */
	protected ArrayList<Connection> connectionList;
	
	/** The main scene. */
	protected org.web3d.x3d.sai.X3DScene mainScene;
	
	/** The Scale. */
	protected float Scale, Depth, Height;
	
	/** The column radius. */
	protected float columnRadius;
	
	/** The database handler. */
	protected AISCFileDatabaseHandler databaseHandler;

	/**
	 * Instantiates a new column.
	 */
	public Column(){
		// State comes from the Init methods, not the constructor. Subclasses read pointList,
		// connectionList, mainScene and databaseHandler, so those must be set before isOver,
		// isActive or addColumn runs.
		System.out.println(getClass().toString() + ".Column()");
	}

	/**
	 * Clear.
	 */
	public void clear()
	{
		System.out.println(getClass().toString() + ".clear()");
		// Scale, Depth, Height and columnRadius keep their values; the Init methods must run again
		// before further use.
		pointList = null;
		connectionList = null;
		mainScene = null;
		databaseHandler = null;						
	}

	/**
	 * Inits the lists.
	 *
	 * @param pl the pl
	 * @param cl the cl
	 */
	public void InitLists(ArrayList<Node> pl, ArrayList<Connection> cl)
	{
		System.out.println(getClass().toString() + ".InitLists()");
		// Keeps the caller's lists by reference, so nodes and connections a subclass adds show up
		// in the caller's lists.
		pointList = pl;
		connectionList = cl;		
	}
	
	/**
	 * Inits the scene.
	 *
	 * @param ms the ms
	 */
	public void InitScene(X3DScene ms)
	{
		System.out.println(getClass().toString() + ".InitScene()");
		mainScene = ms;
	}
	
	/**
	 * Inits the scale.
	 *
	 * @param scale the scale
	 * @param depth the depth
	 * @param height the height
	 */
	public void InitScale(float scale, float depth, float height)
	{
		System.out.println(getClass().toString() + ".InitScale()");
		Scale = scale;
		Depth = depth;
		Height = height;
	}
	
	/**
	 * Inits the database.
	 *
	 * @param db the db
	 */
	public void InitDatabase(AISCFileDatabaseHandler db)
	{
		System.out.println(getClass().toString() + ".InitDatabase()");
		databaseHandler = db;
	}

	/**
	 * Sets the radius.
	 *
	 * @param radius the new radius
	 */
	public void SetRadius(float radius)
	{
		// Subclasses use this as the x and z scale of a unit cylinder, so it is the drawn radius.
		columnRadius = radius;
	}
	
	/**
	 * Checks if is over.
	 *
	 * @param selectedIndex the selected index
	 * @param isOver the is over
	 */
	public abstract void isOver(int selectedIndex, boolean isOver);

	/**
	 * Activates a column at the point with the given index.
	 *
	 * @param selectedIndex the selected index
	 */
	public abstract void isActive(int selectedIndex);

	/**
	 * Adds a column at the given node.
	 * 
	 * @param selectedNode the selected node
	 */
	public abstract void addColumn(Node selectedNode);
	
	/**
	 * Adds a column at the given node.
	 * 
	 * @param selectedNode the selected node
	 * @param parallel the parallel flag
	 */
	public void addColumn (Node selectedNode, boolean parallel){ addColumn(selectedNode); }

	/** The column color. */
	private static float [] columnColor = {0.0f, 0.25f, 0.5f};
	
	/**
	 * Gets the column color.
	 *
	 * @return the column color
	 */
	public static float[] getColumnColor() {
		// Returns the shared static array itself; writing into it recolours every column drawn
		// afterwards.
		return columnColor;
	}

}
