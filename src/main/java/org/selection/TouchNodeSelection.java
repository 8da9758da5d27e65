/*
 * Holds a scene and the shared node and member lists, and turns hover and click events, addressed
 * by list index, into diffuse colour changes on named materials. InitScene and InitLists may run
 * in either order, but both must run before isOver or isActive have any effect. Each call is first
 * checked by isValid against null fields and the current list size. The selection state itself
 * lives on each Node through toggleSelected; this class only mirrors it in colour.
 */
package org.selection;

import java.util.ArrayList;

import org.brararix.Unit;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.web3d.x3d.sai.SFColor;
import org.web3d.x3d.sai.X3DScene;

/**
 * Click selection of nodes (SELECTION action). Recolours the scene material "material-i" of
 * pointList entry i; hover takes priority over the selection colour. "U" nodes have no material
 * and are skipped, as are out-of-range indices.
 */
public class TouchNodeSelection
{
	/**
	 * Protected so the member subclass can reuse the scene and lists set up here.
	 */
	protected ArrayList<Node> pointList;
	protected ArrayList<Connection> connectionList;
	protected X3DScene mainScene;

	public TouchNodeSelection()
	{
		System.out.println(this.getClass().toString() + ".TouchNodeSelection()");
	}

	/**
	 * Replacing the scene keeps the lists, so the new scene's material names must follow the same
	 * indices.
	 */
	public void InitScene(X3DScene ms)
	{
		System.out.println(this.getClass().toString() + ".InitScene()");
		mainScene = ms;
	}

	/** Keeps the caller's lists by reference. */
	public void InitLists(ArrayList<Node> points, ArrayList<Connection> connections)
	{
		System.out.println(this.getClass().toString() + ".InitLists()");
		// Later additions to these lists are seen here, because the bounds are checked against the
		// live size on every call.
		pointList = points;
		connectionList = connections;
	}

	public void isOver(int selectedIndex, boolean mouseOver)
	{
		System.out.println(this.getClass().toString() + ".isOver()");
		if (!isValid(selectedIndex))
			return;
		Node node = pointList.get(selectedIndex);
		if (mouseOver)
			setColor(selectedIndex, Unit.getHighlightColor());
		else
			setColor(selectedIndex, node.isSelected() ? Unit.getSelectedColor() : Unit.getNodeColor());
	}

	/** Toggles the node's selection. The pointer is still over it, so an unselected node shows the
	 * highlight colour until the next isOver(false). No undo entry is recorded. */
	public void isActive(int selectedIndex)
	{
		System.out.println(this.getClass().toString() + ".isActive()");
		if (!isValid(selectedIndex))
			return;
		Node node = pointList.get(selectedIndex);
		// The toggle runs before the colour is chosen, so isSelected below reads the new state.
		node.toggleSelected();
		setColor(selectedIndex, node.isSelected() ? Unit.getSelectedColor() : Unit.getHighlightColor());
	}

	/** Drops the lists and the scene; InitScene and InitLists must run again before further use. */
	public void clear()
	{
		System.out.println(this.getClass().toString() + ".clear()");
		// After this, isValid is false for every index, so later events are ignored rather than
		// failing.
		pointList = null;
		connectionList = null;
		mainScene = null;
	}

	private boolean isValid(int i)
	{
		// The null and bounds checks short-circuit before pointList.get(i), so an out-of-range
		// index never reaches get.
		return mainScene != null && pointList != null && i >= 0 && i < pointList.size()
				&& !pointList.get(i).getName().startsWith("U");
	}

	private void setColor(int i, float[] color)
	{
		// List position i and the material name "material-i" must stay paired for the right node
		// to change colour.
		SFColor diffuseColorField = (SFColor)mainScene.getNamedNode("material-" + i).getField("diffuseColor");
		diffuseColorField.setValue(color);
	}
}
