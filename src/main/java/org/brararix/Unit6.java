/*
 * Builds and analyses a two-layer space frame laid out as a grid of Units_X by Units_Z cells
 * centred on the origin. setNumberOfModules sets the grid counts and the cell spacing. processData
 * then reads those values and fills the inherited pointList and connectionList with bottom nodes,
 * top nodes and the bars between them, reusing any node a neighbouring cell already made so each
 * position holds one node. Triangulate scans pointList and the top nodes' connectivity lists to
 * emit roof triangles, load triangles and four-node panels, so it runs after processData.
 * preCalculateForce estimates top, bottom and web member forces for square plans from closed-form
 * moment and shear terms, then scales them by fitted correction factors.
 */
package org.brararix;

import java.util.ArrayList;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.cysazo.MainWindow;

/**
 * Unit6 adds no fields of its own: pointList, connectionList, Units_X, Units_Z, the scale, size
 * and depth fields, the force fields and helpers such as FindPoint and AddTriangleToScene are all
 * inherited.
 */
public class Unit6 extends Unit {
	/**
	 * Starts from a span of 12*12 = 144 and a depth of 144 * 0.3535 = 50.904. DefaultDepthRatio is
	 * assigned before setDepth because the depth argument is computed from it. setNumberOfModules
	 * later overwrites Scale from Size_X.
	 */
	public Unit6()
	{
		super();
		System.out.println(getClass().toString() + ".Unit6()");
		setScale(12*12);
		DefaultDepthRatio = 0.3535f;
		setDepth(12*12*DefaultDepthRatio);
	}
	
	//#############################################################################################################
	//Abstract
	//#############################################################################################################
	@Override
	public void setNumberOfModules(int x, int z)
	{
		Units_X = x;
		Units_Z = z;
		// The loop adds 1 for each unit past the first, so spansize ends equal to Units_X when
		// that is at least 1, and stays 1 for zero or negative counts, which keeps the division
		// away from zero. Example: Size_X = 480 with x = 4 gives spansize 4 and Scale = ScaleX =
		// 120.
		float spansize = 1.0f;
		for(int i = 1; i < Units_X; i++)
			spansize += 1.0f;
		Scale = Size_X / spansize;
		ScaleX = Scale;
		// The z spacing is derived from Size_Z on its own, so ScaleX and ScaleZ differ whenever
		// the two sizes per unit differ. For example, Size_Z = 360 with z = 3 gives ScaleZ = 120.
		// spansize is reused, so the Spansize printed below is the z count.
		spansize = 1.0f;
		for(int i = 1; i < Units_Z; i++)
			spansize += 1.0f;
		ScaleZ = Size_Z / spansize;
		System.out.println("Modules: " + Units_X + ", " + Units_Z);
		System.out.println("Spansize:" + spansize);
		System.out.println("Scale:" + Scale);
	}
	@Override
	public void exportX3D()
	{
		System.out.println(getClass().toString() + ".exportX3D()");
		// Hands the export to the inherited exportX3D with the label "UNIT6".
		super.exportX3D("UNIT6");
	}
	@Override
	public void processData()
	{
		System.out.println(getClass().toString() + ".processData()");
		System.out.println("processing data for (" + Units_X + ", " + Units_Z + ")!");
		
		// The lists are created on first use and then cleared, so every call rebuilds the whole
		// frame from the current Units_X, Units_Z, ScaleX, ScaleZ and Depth rather than adding to
		// an earlier result.
		if(connectionList == null)
			connectionList = new ArrayList();
		if(pointList == null)
			pointList = new ArrayList();
		
		pointList.clear();
		connectionList.clear();
		
		
		// Cells are visited with i outer and j inner. When cell (i, j) runs, cell (i, j-1) and
		// every cell of column i-1 are therefore already in pointList, and the FindPoint lookups
		// in the later branches depend on that order. A cell's centre is ((i -
		// (Units_X-1)*0.5)*ScaleX, (j - (Units_Z-1)*0.5)*ScaleZ), which centres the grid. For
		// Units_X = 3, the x centres are -1, 0 and 1 times ScaleX.
		for(int i = 0; i < Units_X; i++)
		{
			for(int j = 0; j < Units_Z; j++)
			{
				// The four branches depend on whether the cell has a neighbour at i-1 and at j-1.
				// Only this first cell creates every node. Bottom nodes sit at y = -Depth/2 on a 3
				// by 3 grid of offsets 0.5, 0 and -0.5 cell from the centre. Top nodes sit at y =
				// Depth/2: T1 to T4 are directly above B2, B4, B6 and B8, and T5 to T8 overhang
				// half a cell past the cell's -x and -z edges.
				if(i == 0 && j == 0)
				{
					//C1
					Node B1 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,							(0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B1", i, j);
					//C2
					Node B2 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,	                        (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B2", i, j);
					//C3
					Node B3 = new Node((-0.5+1*i-(Units_X-1)*0.5)*ScaleX, -Depth/2, 						  (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B3", i, j);
					
					//C4
					Node B4 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,							(0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B4", i, j);
					//C5
					Node B5 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,	                        (0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B5", i, j);
					//C6
					Node B6 = new Node((-0.5+1*i-(Units_X-1)*0.5)*ScaleX, -Depth/2,                        (0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B6", i, j);
					
					//C7
					Node B7 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,							(-0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B7", i, j);
					//C8
					Node B8 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,	                        (-0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B8", i, j);
					//C9
					Node B9 = new Node((-0.5+1*i-(Units_X-1)*0.5)*ScaleX, -Depth/2,                        (-0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B9", i, j);
					
					//C1
					Node T1 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T1", i, j);
					//C2
					Node T2 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,							(0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T2", i, j);
					//C3
					Node T3 = new Node((-0.5+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T3", i, j);
					
					//C4
					Node T4 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,							(-0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T4", i, j);
					//C5
					Node T5 = new Node((-1+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T5", i, j);
					//C6
					Node T6 = new Node((-1+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,							(-0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T6", i, j);
					
					//C7
					Node T7 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,							(-1+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T7", i, j);
					//C8
					Node T8 = new Node((-0.5+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,							(-1+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T8", i, j);
					
					// Bottom chords join grid points half a cell apart along x or along z, which
					// gives 12 bars for the full 3 by 3 grid of this cell.
					Connection B1B2 = new Connection(B1,B2);
					Connection B1B4 = new Connection(B1, B4);
					
					Connection B2B3 = new Connection(B2,B3);
					Connection B2B5 = new Connection(B2, B5);
					
					Connection B3B6 = new Connection(B3,B6);
					
					
					
					Connection B4B5 = new Connection(B4,B5);
					Connection B4B7 = new Connection(B4, B7);
					
					Connection B5B6 = new Connection(B5,B6);
					Connection B5B8 = new Connection(B5, B8);
					
					Connection B6B9 = new Connection(B6,B9);
					
					
					
					Connection B7B8 = new Connection(B7,B8);
					
					Connection B8B9 = new Connection(B8,B9);
					
					
					
					// In plan, T1, T2, T4 and T3 form a diamond around the cell centre. T3T5,
					// T3T6, T4T7 and T4T8 reach diagonally to the overhanging nodes. T5T6 runs
					// along z, T7T8 runs along x, and T6T8 closes the -x, -z corner diagonally.
					Connection T1T2 = new Connection(T1,T2);
					Connection T1T3 = new Connection(T1, T3);
					
					Connection T2T4 = new Connection(T2,T4);
					
					
					Connection T3T4 = new Connection(T3,T4);
					Connection T3T5 = new Connection(T3, T5);
					Connection T3T6 = new Connection(T3, T6);
					
					Connection T4T7 = new Connection(T4,T7);
					Connection T4T8 = new Connection(T4, T8);
					
					Connection T6T8 = new Connection(T6,T8);
					
					Connection T5T6 = new Connection(T5,T6);
					
					
					Connection T7T8 = new Connection(T7,T8);
					
					// These four webs join nodes with the same x and z, so they are vertical. The
					// bars that follow slope from the corner bottom nodes B1, B3, B7 and B9 and
					// from the centre node B5 up to the top nodes around them.
					Connection B2T1 = new Connection(B2, T1);
					Connection B4T2 = new Connection(B4, T2);
					Connection B6T3 = new Connection(B6, T3);
					Connection B8T4 = new Connection(B8, T4);
					
					Connection B1T1 = new Connection(B1, T1);
					Connection B1T2 = new Connection(B1, T2);
					
					Connection B3T1 = new Connection(B3, T1);
					Connection B3T3 = new Connection(B3, T3);
					
					Connection B7T2 = new Connection(B7, T2);
					Connection B7T4 = new Connection(B7, T4);
					
					Connection B9T3 = new Connection(B9, T3);
					Connection B9T4 = new Connection(B9, T4);
					
					Connection B5T1 = new Connection(B5, T1);
					Connection B5T2 = new Connection(B5, T2);
					Connection B5T3 = new Connection(B5, T3);
					Connection B5T4 = new Connection(B5, T4);
					
					Connection B3T5 = new Connection(B3, T5);
					
					Connection B9T6 = new Connection(B9, T6);
					Connection B9T8 = new Connection(B9, T8);
					
					Connection B7T7 = new Connection(B7, T7);
					
					
					
					
					// Each node enters pointList exactly once. Later cells get shared nodes back
					// through FindPoint instead of adding them again. This first cell contributes
					// 17 nodes: 9 bottom and 8 top.
					pointList.add(B1);
					pointList.add(B2);
					pointList.add(B3);
					pointList.add(B4);
					pointList.add(B5);
					pointList.add(B6);
					pointList.add(B7);
					pointList.add(B8);
					pointList.add(B9);
					
					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T3);
					pointList.add(T4);
					pointList.add(T5);
					pointList.add(T6);
					pointList.add(T7);
					pointList.add(T8);
					
					connectionList.add(B1B2);
					connectionList.add(B1B4);
					
					connectionList.add(B2B3);
					connectionList.add(B2B5);
					
					connectionList.add(B3B6);
					
					connectionList.add(B4B5);
					connectionList.add(B4B7);
					
					connectionList.add(B5B6);
					connectionList.add(B5B8);
					
					connectionList.add(B6B9);
					
					connectionList.add(B7B8);
					
					connectionList.add(B8B9);
					
					
					connectionList.add(T1T2);
					connectionList.add(T1T3);
					
					connectionList.add(T2T4);
					
					connectionList.add(T3T4);
					connectionList.add(T3T5);
					connectionList.add(T3T6);
					
					connectionList.add(T4T7);
					connectionList.add(T4T8);
					
					connectionList.add(T6T8);
					
					connectionList.add(T5T6);
					
					connectionList.add(T7T8);
					
					connectionList.add(B2T1);
					connectionList.add(B4T2);
					connectionList.add(B6T3);
					connectionList.add(B8T4);
					
					connectionList.add(B1T1);
					connectionList.add(B1T2);
					
					connectionList.add(B3T1);
					connectionList.add(B3T3);
					
					connectionList.add(B7T2);
					connectionList.add(B7T4);
					
					connectionList.add(B9T3);
					connectionList.add(B9T4);
					
					connectionList.add(B5T1);
					connectionList.add(B5T2);
					connectionList.add(B5T3);
					connectionList.add(B5T4);
					
					connectionList.add(B3T5);
					
					connectionList.add(B9T6);
					connectionList.add(B9T8);
					
					connectionList.add(B7T7);

					// With one z row or one x column, this first cell is also the last one, so it
					// closes the +z and +x borders as the later cells' last-row and last-column
					// steps do.
					if(j == Units_Z - 1)
					{
						// T9 and T10 lie at z offset +1, half a cell beyond the +z edge, at the x
						// of B1 and B3. They mirror T7 and T8 on the -z side and exist only in the
						// last z row.
						Node T9 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (1+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T9", i, j);
						Node T10 = new Node((-0.5+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,							(1+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T10", i, j);
						pointList.add(T9);
						pointList.add(T10);
						connectionList.add(new Connection(T1, T9));
						connectionList.add(new Connection(T1, T10));
						connectionList.add(new Connection(T9, T10));
						connectionList.add(new Connection(T5, T10));
						connectionList.add(new Connection(B1, T9));
						connectionList.add(new Connection(B3, T10));
					}
					if(i == Units_X - 1)
					{
						// T11 and T12 lie at x offset +1, at the z of B1 and B7. They mirror T5
						// and T6 on the +x side and exist only in the last column.
						Node T11 = new Node((1+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T11", i, j);
						Node T12 = new Node((1+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,							(-0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T12", i, j);
						pointList.add(T11);
						pointList.add(T12);
						connectionList.add(new Connection(T2, T11));
						connectionList.add(new Connection(T2, T12));
						connectionList.add(new Connection(T11, T12));
						connectionList.add(new Connection(T7, T12));
						connectionList.add(new Connection(B1, T11));
						connectionList.add(new Connection(B7, T12));
					}
					// Only the cell at (Units_X-1, Units_Z-1) joins T9 to T11, closing the corner
					// between the +z and +x overhangs. Both nodes were added just above in this
					// same cell, so the lookups can reach them.
					if(j == Units_Z - 1 && i == Units_X - 1)
						connectionList.add(new Connection(FindPoint("T9", i, j), FindPoint("T11", i, j)));
				}
				
				else if(i == 0 && j > 0)
				{
					//C1
					Node B1 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,							(0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B1", i, j);
					//C2
					Node B2 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,	                        (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B2", i, j);
					//C3
					Node B3 = new Node((-0.5+1*i-(Units_X-1)*0.5)*ScaleX, -Depth/2, 						  (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B3", i, j);
					
					//C4
					Node B4 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,							(0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B4", i, j);
					//C5
					Node B5 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,	                        (0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B5", i, j);
					//C6
					Node B6 = new Node((-0.5+1*i-(Units_X-1)*0.5)*ScaleX, -Depth/2,                        (0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B6", i, j);
					
					//C7
					Node B7 = FindPoint("B1", i, j-1);
					//C8
					Node B8 = FindPoint("B2", i, j-1);
					//C9
					Node B9 = FindPoint("B3", i, j-1);
					
					//C1
					Node T1 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T1", i, j);
					//C2
					Node T2 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,							(0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T2", i, j);
					//C3
					Node T3 = new Node((-0.5+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T3", i, j);
					
					//C4
					Node T4 = FindPoint("T1", i, j-1);
					//C5
					Node T5 = new Node((-1+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T5", i, j);
					//C6
					Node T6 = FindPoint("T5", i, j-1);
					
					
					
					
					
					// B7, B8 and B9 are B1, B2 and B3 of cell (i, j-1). For example, B1 there has
					// z offset 0.5 + (j-1), which is the -0.5 + j that B7 needs. T4 and T6 are
					// that cell's T1 and T5 in the same way. T7 and T8 are not made, because T2
					// and T3 of cell (i, j-1) already stand at z offset j - 1.
					Connection B1B2 = new Connection(B1,B2);
					Connection B1B4 = new Connection(B1, B4);
					
					Connection B2B3 = new Connection(B2,B3);
					Connection B2B5 = new Connection(B2, B5);
					
					Connection B3B6 = new Connection(B3,B6);
					
					
					
					Connection B4B5 = new Connection(B4,B5);
					Connection B4B7 = new Connection(B4, B7);
					
					Connection B5B6 = new Connection(B5,B6);
					Connection B5B8 = new Connection(B5, B8);
					
					Connection B6B9 = new Connection(B6,B9);
					
					
					
					
					Connection T1T2 = new Connection(T1,T2);
					Connection T1T3 = new Connection(T1, T3);
					
					Connection T2T4 = new Connection(T2,T4);
					
					
					Connection T3T4 = new Connection(T3,T4);
					Connection T3T5 = new Connection(T3, T5);
					Connection T3T6 = new Connection(T3, T6);
					
					
					
					
					Connection T5T6 = new Connection(T5,T6);
					
					
					// Several bars of the first cell are left out here because the neighbour
					// already holds them. B7B8 and B8B9 equal B1B2 and B2B3 of cell (i, j-1).
					// B8T4, B7T4, B9T4, B9T6, B9T8 and B7T7 equal its B2T1, B1T1, B3T1, B3T5, B3T3
					// and B1T2. Rebuilding them would put duplicate bars in connectionList.
					Connection B2T1 = new Connection(B2, T1);
					Connection B4T2 = new Connection(B4, T2);
					Connection B6T3 = new Connection(B6, T3);
					
					Connection B1T1 = new Connection(B1, T1);
					Connection B1T2 = new Connection(B1, T2);
					
					Connection B3T1 = new Connection(B3, T1);
					Connection B3T3 = new Connection(B3, T3);
					
					Connection B7T2 = new Connection(B7, T2);
					
					Connection B9T3 = new Connection(B9, T3);
					
					Connection B5T1 = new Connection(B5, T1);
					Connection B5T2 = new Connection(B5, T2);
					Connection B5T3 = new Connection(B5, T3);
					Connection B5T4 = new Connection(B5, T4);
					
					Connection B3T5 = new Connection(B3, T5);
					
									
					
					// Only the 10 nodes made in this cell are added: 6 bottom and 4 top. The
					// borrowed B7, B8, B9, T4 and T6 are already in pointList.
					pointList.add(B1);
					pointList.add(B2);
					pointList.add(B3);
					pointList.add(B4);
					pointList.add(B5);
					pointList.add(B6);
					
					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T3);
					
					pointList.add(T5);
					
					connectionList.add(B1B2);
					connectionList.add(B1B4);
					
					connectionList.add(B2B3);
					connectionList.add(B2B5);
					
					connectionList.add(B3B6);
					
					connectionList.add(B4B5);
					connectionList.add(B4B7);
					
					connectionList.add(B5B6);
					connectionList.add(B5B8);
					
					connectionList.add(B6B9);
					
					
					connectionList.add(T1T2);
					connectionList.add(T1T3);
					
					connectionList.add(T2T4);
					
					connectionList.add(T3T4);
					connectionList.add(T3T5);
					connectionList.add(T3T6);
					
						
					
					connectionList.add(T5T6);
					
					
					connectionList.add(B2T1);
					connectionList.add(B4T2);
					connectionList.add(B6T3);
					
					connectionList.add(B1T1);
					connectionList.add(B1T2);
					
					connectionList.add(B3T1);
					connectionList.add(B3T3);
					
					connectionList.add(B7T2);
					
					connectionList.add(B9T3);
					
					connectionList.add(B5T1);
					connectionList.add(B5T2);
					connectionList.add(B5T3);
					connectionList.add(B5T4);
					
					connectionList.add(B3T5);
					
					
					
					
					// In column 0 there is no cell at i-1 to lend a T10, so both +z overhang nodes
					// are created here and T5T10 closes the -x corner of that edge.
					if(j == Units_Z - 1)
					{
						//C1
						Node T9 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (1+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T9", i, j);
						
						//C2
						Node T10 = new Node((-0.5+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,							(1+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T10", i, j);

						
						Connection T1T9 = new Connection(T1,T9);
						Connection T1T10 = new Connection(T1, T10);
						
						Connection T9T10 = new Connection(T9,T10);
						
						
						Connection T5T10 = new Connection(T5, T10);
						
						Connection B1T9 = new Connection(B1, T9);
						
						Connection B3T10 = new Connection(B3, T10);					
						
						pointList.add(T9);
						pointList.add(T10);
						connectionList.add(T1T9);
						connectionList.add(T1T10);
						
						connectionList.add(T9T10);
						
						
						connectionList.add(T5T10);
						
						connectionList.add(B1T9);
						
						connectionList.add(B3T10);
					}

					// With one x column, this column is also the last: T12 is the T11 of cell (i,
					// j-1).
					if(i == Units_X - 1)
					{
						Node T11 = new Node((1+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T11", i, j);
						Node T12 = FindPoint("T11", i, j-1);
						pointList.add(T11);
						// The first cell's B7T12 and T7T12 have no counterpart here. B7 and T12
						// are B1 and T11 of cell (i, j-1), whose B1T11 bar already joins them, and
						// this cell has no T7.
						connectionList.add(new Connection(T2, T11));
						connectionList.add(new Connection(T2, T12));
						connectionList.add(new Connection(T11, T12));
						connectionList.add(new Connection(B1, T11));
					}
					if(j == Units_Z - 1 && i == Units_X - 1)
						connectionList.add(new Connection(FindPoint("T9", i, j), FindPoint("T11", i, j)));
				}
				
				else if(i > 0 && j == 0)
				{
					//C1
					Node B1 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,							(0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B1", i, j);
					//C2
					Node B2 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,	                        (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B2", i, j);
					//C3
					Node B3 = FindPoint("B1", i-1, j);
					
					//C4
					Node B4 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,							(0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B4", i, j);
					//C5
					Node B5 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,	                        (0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B5", i, j);
					//C6
					Node B6 = FindPoint("B4", i-1, j);
					
					//C7
					Node B7 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,							(-0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B7", i, j);
					//C8
					Node B8 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,	                        (-0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B8", i, j);
					//C9
					Node B9 = FindPoint("B7", i-1, j);
					
					//C1
					Node T1 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T1", i, j);
					//C2
					Node T2 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,							(0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T2", i, j);
					//C3
					Node T3 = FindPoint("T2", i-1, j);
					
					//C4
					Node T4 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,							(-0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T4", i, j);
					
					//C7
					Node T7 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,							(-1+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T7", i, j);
					//C8
					Node T8 = FindPoint("T7", i-1, j);
					
					
					
					// B3, B6 and B9 are B1, B4 and B7 of cell (i-1, j), and T3 and T8 are its T2
					// and T7. T5 and T6 are not made, because T1 and T4 of cell (i-1, j) sit at x
					// offset i - 1, where those nodes would go. That leaves 6 bottom and 4 top
					// nodes new.
					Connection B1B2 = new Connection(B1,B2);
					Connection B1B4 = new Connection(B1, B4);
					
					Connection B2B3 = new Connection(B2,B3);
					Connection B2B5 = new Connection(B2, B5);
					
					
					
					
					Connection B4B5 = new Connection(B4,B5);
					Connection B4B7 = new Connection(B4, B7);
					
					Connection B5B6 = new Connection(B5,B6);
					Connection B5B8 = new Connection(B5, B8);
					
					
					
					Connection B7B8 = new Connection(B7,B8);
					
					Connection B8B9 = new Connection(B8,B9);
					
					
					Connection T1T2 = new Connection(T1,T2);
					Connection T1T3 = new Connection(T1, T3);
					
					Connection T2T4 = new Connection(T2,T4);
					
					
					Connection T3T4 = new Connection(T3,T4);
					
					
					Connection T4T7 = new Connection(T4,T7);
					Connection T4T8 = new Connection(T4, T8);
					
					
					
					Connection T7T8 = new Connection(T7,T8);
					
					// B3B6, B6B9, B6T3, B3T3 and B9T3 are not rebuilt, since they match B1B4,
					// B4B7, B4T2, B1T2 and B7T2 of cell (i-1, j).
					Connection B2T1 = new Connection(B2, T1);
					Connection B4T2 = new Connection(B4, T2);
					
					
					Connection B8T4 = new Connection(B8, T4);
					
					Connection B1T1 = new Connection(B1, T1);
					Connection B1T2 = new Connection(B1, T2);
					
					Connection B3T1 = new Connection(B3, T1);
					
					
					Connection B7T2 = new Connection(B7, T2);
					Connection B7T4 = new Connection(B7, T4);
					
					Connection B9T4 = new Connection(B9, T4);
					
					
					Connection B5T1 = new Connection(B5, T1);
					Connection B5T2 = new Connection(B5, T2);
					Connection B5T3 = new Connection(B5, T3);
					Connection B5T4 = new Connection(B5, T4);
					
					Connection B7T7 = new Connection(B7, T7);
					
					// Only the cell's own B1, B2, B4, B5, B7, B8, T1, T2, T4 and T7 are added. The
					// nodes taken from cell (i-1, j) are already listed.
					pointList.add(B1);
					pointList.add(B2);
					
					pointList.add(B4);
					pointList.add(B5);
					pointList.add(B7);
					pointList.add(B8);
					
					
					
					pointList.add(T1);
					pointList.add(T2);
					
					pointList.add(T4);
					pointList.add(T7);
					
					
					
					connectionList.add(B1B2);
					connectionList.add(B1B4);
					
					connectionList.add(B2B3);
					connectionList.add(B2B5);
					
					connectionList.add(B4B5);
					connectionList.add(B4B7);
					
					connectionList.add(B5B6);
					connectionList.add(B5B8);
					
					connectionList.add(B7B8);
					
					connectionList.add(B8B9);
					
					
					connectionList.add(T1T2);
					connectionList.add(T1T3);
					
					connectionList.add(T2T4);
					
					connectionList.add(T3T4);
					
					
					connectionList.add(T4T7);
					connectionList.add(T4T8);
					
					
					
					connectionList.add(T7T8);
					
					connectionList.add(B2T1);
					connectionList.add(B4T2);
					
					
					connectionList.add(B8T4);
					
					connectionList.add(B1T1);
					connectionList.add(B1T2);
					
					connectionList.add(B3T1);
					
					
					connectionList.add(B7T2);
					connectionList.add(B7T4);
					
					connectionList.add(B9T4);
					
					
					connectionList.add(B5T1);
					connectionList.add(B5T2);
					connectionList.add(B5T3);
					connectionList.add(B5T4);
					
					connectionList.add(B7T7);
					
					
					// In the last column of row 0 there is no cell at j-1 to supply T12, so both
					// +x overhang nodes are new and T7T12 and B7T12 close the -z corner.
					if(i == Units_X - 1)
					{
						//C1
						Node T11 = new Node((1+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T11", i, j);
						
						//C2
						Node T12 = new Node((1+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,							(-0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T12", i, j);
						
						
						Connection T2T11 = new Connection(T2,T11);
						Connection T2T12 = new Connection(T2, T12);
						
						Connection T11T12 = new Connection(T11,T12);
						
						Connection T7T12 = new Connection(T7, T12);
						
						
						Connection B1T11 = new Connection(B1, T11);
						Connection B7T12 = new Connection(B7,T12);
						
						
						pointList.add(T11);
						pointList.add(T12);
						
						connectionList.add(T2T11);
						connectionList.add(T2T12);
						
						connectionList.add(T11T12);
						
						connectionList.add(T7T12);
						
						connectionList.add(B1T11);
						connectionList.add(B7T12);
					}

					// With one z row, this row is also the last: T10 is the T9 of cell (i-1, j).
					if(j == Units_Z - 1)
					{
						Node T9 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (1+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T9", i, j);
						Node T10 = FindPoint("T9", i-1, j);
						pointList.add(T9);
						// The first cell's B3T10 is not repeated, as B3 and T10 are B1 and T9 of
						// cell (i-1, j), already joined by that cell's B1T9.
						connectionList.add(new Connection(T1, T9));
						connectionList.add(new Connection(T1, T10));
						connectionList.add(new Connection(T9, T10));
						connectionList.add(new Connection(B1, T9));
					}
					if(j == Units_Z - 1 && i == Units_X - 1)
						connectionList.add(new Connection(FindPoint("T9", i, j), FindPoint("T11", i, j)));
				}
				
				
				else if(i > 0 && j > 0)
				{
					//C1
					Node B1 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,							(0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B1", i, j);
					//C2
					Node B2 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,	                        (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B2", i, j);
					//C3
					Node B3 = FindPoint("B1", i-1, j);
					
					//C4
					Node B4 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,							(0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B4", i, j);
					//C5
					Node B5 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	-Depth/2,	                        (0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"B5", i, j);
					//C6
					Node B6 = FindPoint("B4", i-1, j);
					
					//C7
					Node B7 = FindPoint("B1", i, j-1);
					//C8
					Node B8 = FindPoint("B2", i, j-1);
					//C9
					Node B9 = FindPoint("B1", i-1, j-1);
					
					//C1
					Node T1 = new Node((0.0+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T1", i, j);
					//C2
					Node T2 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,							(0.0+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T2", i, j);
					//C3
					Node T3 = FindPoint("T2", i-1, j);
					
					//C4
					Node T4 = FindPoint("T1", i, j-1);
					
					
					
					
					// An interior cell borrows from three neighbours: B3, B6 and T3 from (i-1, j),
					// B7, B8 and T4 from (i, j-1), and B9 as B1 of (i-1, j-1). B1 of (i-1, j-1)
					// sits at (i - 0.5, j - 0.5), the same position as B9. Only B1, B2, B4, B5, T1
					// and T2 are created. The bars are the first cell's set minus every bar a
					// neighbour already holds, which leaves 22.
					Connection B1B2 = new Connection(B1,B2);
					Connection B1B4 = new Connection(B1, B4);
					
					Connection B2B3 = new Connection(B2,B3);
					Connection B2B5 = new Connection(B2, B5);
					
					
					
					
					Connection B4B5 = new Connection(B4,B5);
					Connection B4B7 = new Connection(B4, B7);
				
					Connection B5B6 = new Connection(B5,B6);
					Connection B5B8 = new Connection(B5, B8);
					
					
					
					Connection T1T2 = new Connection(T1,T2);
					Connection T1T3 = new Connection(T1, T3);
					
					Connection T2T4 = new Connection(T2,T4);
					
					
					Connection T3T4 = new Connection(T3,T4);
					
					
					
					
					
					
					Connection B2T1 = new Connection(B2, T1);
					Connection B4T2 = new Connection(B4, T2);
					
					
					
					Connection B1T1 = new Connection(B1, T1);
					Connection B1T2 = new Connection(B1, T2);
					
					Connection B3T1 = new Connection(B3, T1);
					
					
					Connection B7T2 = new Connection(B7, T2);
					
					
					Connection B5T1 = new Connection(B5, T1);
					Connection B5T2 = new Connection(B5, T2);
					Connection B5T3 = new Connection(B5, T3);
					Connection B5T4 = new Connection(B5, T4);
					
					
					pointList.add(B1);
					pointList.add(B2);
					
					pointList.add(B4);
					pointList.add(B5);
					
					
					
					
					
					pointList.add(T1);
					pointList.add(T2);
					
					
					
					
					
					connectionList.add(B1B2);
					connectionList.add(B1B4);
					
					connectionList.add(B2B3);
					connectionList.add(B2B5);
					
					connectionList.add(B4B5);
					connectionList.add(B4B7);
					
					connectionList.add(B5B6);
					connectionList.add(B5B8);
					
					
					
					
					
					
					connectionList.add(T1T2);
					connectionList.add(T1T3);
					
					connectionList.add(T2T4);
					
					connectionList.add(T3T4);
					
					
					
					
					
					
					connectionList.add(B2T1);
					connectionList.add(B4T2);
					
					
					
					connectionList.add(B1T1);
					connectionList.add(B1T2);
					
					connectionList.add(B3T1);
					
					
					connectionList.add(B7T2);
					
					
					connectionList.add(B5T1);
					connectionList.add(B5T2);
					connectionList.add(B5T3);
					connectionList.add(B5T4);
					

					// T10 is the T9 of cell (i-1, j), so only T9 is new. B3T10 is skipped because
					// it equals B1T9 of that cell.
					if(j == Units_Z - 1)
					{
						//C1
						Node T9 = new Node((0.5+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (1+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T9", i, j);
						
						//C2
						Node T10 = FindPoint("T9", i-1, j);

						
						Connection T1T9 = new Connection(T1,T9);
						Connection T1T10 = new Connection(T1, T10);
						
						Connection T9T10 = new Connection(T9,T10);
						
						
						
						Connection B1T9 = new Connection(B1, T9);
						
						
						
						
						pointList.add(T9);
						
						connectionList.add(T1T9);
						connectionList.add(T1T10);
						
						connectionList.add(T9T10);
						
						
						
						connectionList.add(B1T9);
						
						
					}
					
					// T12 is the T11 of cell (i, j-1), and B7T12 would repeat that cell's B1T11.
					// As a result only T11 and four bars are added.
					if(i == Units_X - 1)
					{
						//C1
						Node T11 = new Node((1+1*i-(Units_X-1)*0.5)*ScaleX,	Depth/2,	                        (0.5+1*j-(Units_Z-1)*0.5)*ScaleZ,	"T11", i, j);
						
						//C2
						Node T12 = FindPoint("T11", i, j-1);

						
						Connection T2T11 = new Connection(T2,T11);
						Connection T2T12 = new Connection(T2, T12);
						
						Connection T11T12 = new Connection(T11,T12);
						
						
						Connection B1T11 = new Connection(B1, T11);
						
				
						
						pointList.add(T11);
						
						connectionList.add(T2T11);
						connectionList.add(T2T12);
						
						connectionList.add(T11T12);
						
						
						connectionList.add(B1T11);
						
					}
					
					
					// Both T9 and T11 were added by the two blocks just above, so the lookups
					// return this cell's own overhang nodes for the corner bar.
					if(j == Units_Z - 1 && i == Units_X - 1)
					{
						//C1
						Node T9 = FindPoint("T9", i, j);
						
						//C2
						Node T11 = FindPoint("T11", i, j);

						
						Connection T9T11 = new Connection(T9,T11);
						

						connectionList.add(T9T11);
						
					}
					

					
				}
				
				
			}
		}
		
	}
	@Override
	public void preCalculateForce(MainWindow.SupportType type, float load, boolean top, boolean bottom, boolean web, StringBuilder debug)
	{
		System.out.println(getClass().toString() + ".preCalculateForce()");
		double M,V,theta,Force;
		// All force work sits inside this test. A plan whose Size_X differs from Size_Z leaves
		// ForceTop, ForceBottom and ForceWeb unchanged. The unit count used in the formulas and in
		// the correction fits is n = Units_X * 2, for example 8 when Units_X = 4.
		if(Size_X == Size_Z)
		{
			if(debug != null)
				debug.append("\n\tNumber of units used in equations: " + (Units_X * 2.0f) + " by " + (Units_X * 2.0f));
		if(type == MainWindow.SupportType.CORNER || type == MainWindow.SupportType.PYRAMID || type == MainWindow.SupportType.TREE)
		{
			// Size_X / Units_X / 2 is half a cell width, and theta is the angle of a web rising
			// Depth over that width. Example: Size_X = 480, Units_X = 4 and load = 1000 give a
			// half cell of 60 and M = 0.153*1600*60*1/12*1.4142 ≈ 1731. With Depth = 60, theta =
			// atan(1) ≈ 0.785.
			M = 0.153*(Size_X/12.0)*(Size_X/12.0)*((Size_X / Units_X)/2.0)*(load / 1000.0)/12*Math.pow(2.0, 0.5);
			V = TotalArea*(load / 1000.0)/4;
			theta = Math.atan(Depth/((Size_X / Units_X)/2.0));
			
			
			
			if(top)
			{
				// Chord forces are 12*M over Depth, negative for the top and positive for the
				// bottom, with equal size. Continuing the example, ForceTop ≈ -346.2 and
				// ForceBottom ≈ 346.2.
				Force = -(12*M)/Depth;
				ForceTop = (float)Force;
				if(debug != null)
				{
					debug.append("\n\tM: " + M);
					debug.append("\n\tV: " + V);
					debug.append("\n\ttheta: " + theta);	
					debug.append("\n\tF(k): " + ForceTop);
				}
				
			}
			
			if(bottom)
			{
				Force = 12*M/Depth;
				ForceBottom = (float)Force;
				if(debug != null)
				{
					debug.append("\n\tM: " + M);
					debug.append("\n\tV: " + V);
					debug.append("\n\ttheta: " + theta);
					debug.append("\n\tF(k): " + Force);
				}
			}
			
			if(web)
			{
				// The shear V is divided by twice sin(theta) and negated. With V = 100 and theta ≈
				// 0.785, this gives about -70.7.
				Force = -V/(2*Math.sin(theta));
				ForceWeb = (float)Force;
				if(debug != null)
				{
					debug.append("\n\tM: " + M);
					debug.append("\n\tV: " + V);
					debug.append("\n\ttheta: " + theta);
					debug.append("\n\tF(k): " + Force);
				}
			}
		}
		
		else if(type == MainWindow.SupportType.EDGE)
		{
			// EDGE uses fixed divisors for M and V, and V scales with Size_X rather than
			// TotalArea. With Size_X = 480, Units_X = 4 and load = 1000: M = 8*1600*60/1168.909 ≈
			// 657.0 and V = 8*40*60/372.075 ≈ 51.6. With Depth = 60, theta = atan(1.41421) ≈
			// 0.955.
			M = 8*(Size_X/12.0)*(Size_X/12.0)*((Size_X / Units_X)/2.0)*(load / 1000.0)/1168.9090924080292;
			V = 8*(Size_X/12.0)*((Size_X / Units_X)/2.0)*(load / 1000.0)/372.07532016359784;
			theta = Math.atan((1.4142135623730951*Depth/((Size_X / Units_X)/2.0)));
			
			
			
			if(top)
			{
				Force = -(12*M)/Depth;
				ForceTop = (float)Force;
				if(debug != null)
				{
					debug.append("\n\tM: " + M);
					debug.append("\n\tV: " + V);
					debug.append("\n\ttheta: " + theta);	
					debug.append("\n\tF(k): " + ForceTop);
				}
				
			}
			
			if(bottom)
			{
				Force = 12*M/Depth;
				ForceBottom = (float)Force;
				if(debug != null)
				{
					debug.append("\n\tM: " + M);
					debug.append("\n\tV: " + V);
					debug.append("\n\ttheta: " + theta);
					debug.append("\n\tF(k): " + Force);
				}
			}
			
			if(web)
			{
				// Unlike the corner case, the web force has no factor 2. Continuing the EDGE
				// example, -51.6/sin(0.955) ≈ -63.2.
				Force = -V/Math.sin(theta);
				ForceWeb = (float)Force;
				if(debug != null)
				{
					debug.append("\n\tM: " + M);
					debug.append("\n\tV: " + V);
					debug.append("\n\ttheta: " + theta);	
					debug.append("\n\tF(k): " + Force);
				}
			}
			
		
		}
		
		
		// Correction factors: quadratic fits over the number of units, per support type
		double alpha1 = 1.0;
		double alpha2 = 1.0;
		
		double p2,p1,p0;
		
		// Each branch evaluates alpha1 = p2*n^2 + p1*n + p0 and multiplies the force set earlier
		// in this same call under the same flag, so a force is corrected once per call. The
		// support types here are exactly those that set base forces above.
		if(type == MainWindow.SupportType.CORNER)
		{
			
			if(top)
			{
				p2 = -0.002858;
				p1 = 0.093257;
				p0 = 0.430152;
				
				// For n = 8: -0.002858*64 + 0.093257*8 + 0.430152 ≈ 0.9933, so ForceTop drops by
				// under 1%.
				alpha1 = p2*(Units_X * 2.0)*(Units_X * 2.0) + p1*(Units_X * 2.0) + p0;
				if(debug != null)
				{
					debug.append("\n\tp2: " + p2);
					debug.append("\n\tp1: " + p1);
					debug.append("\n\tp0: " + p0);
					debug.append("\n\talpha1: " + alpha1);
				}
				if(debug != null)
					debug.append("\n\talpha2: " + alpha2);
				ForceTop = ForceTop * (float)alpha1 * (float)alpha2;
			}
			
			if(bottom)
			{
				p2 = -0.004849;
				p1 = 0.191792;
				p0 = 1.038103;
				// For n = 8: -0.3103 + 1.5343 + 1.0381 ≈ 2.262, more than doubling ForceBottom.
				alpha1 = p2*(Units_X * 2.0)*(Units_X * 2.0) + p1*(Units_X * 2.0) + p0;
				if(debug != null)
				{
					debug.append("\n\tp2: " + p2);
					debug.append("\n\tp1: " + p1);
					debug.append("\n\tp0: " + p0);
					debug.append("\n\talpha1: " + alpha1);
				}
				if(debug != null)
					debug.append("\n\talpha2: " + alpha2);
				ForceBottom = ForceBottom * (float)alpha1 * (float)alpha2;
			}
			
			if(web)
			{
				p2 = 0;
				p1 = 0.017232;
				p0 = 0.775116;
				
				// The linear web fit applies only while n is at most 10, that is Units_X up to 5.
				// Beyond that, alpha1 is 1 and ForceWeb keeps its base value. For n = 8:
				// 0.017232*8 + 0.775116 ≈ 0.9130.
				if(Units_X * 2.0 <= 10.0)
					alpha1 = p2*(Units_X * 2.0)*(Units_X * 2.0) + p1*(Units_X * 2.0) + p0;
				else
					alpha1 = 1.0;
				if(debug != null)
				{
					debug.append("\n\tp2: " + p2);
					debug.append("\n\tp1: " + p1);
					debug.append("\n\tp0: " + p0);
					debug.append("\n\talpha1: " + alpha1);
				}
				if(debug != null)
					debug.append("\n\talpha2: " + alpha2);
				ForceWeb = ForceWeb * (float)alpha1 * (float)alpha2;
			}
		}
		
		
		else if(type == MainWindow.SupportType.EDGE)
		{
			if(top)
			{
				p2 = -0.002412;
				p1 = 0.077541;
				p0 = 0.23127;
				
				// For n = 8: -0.1544 + 0.6203 + 0.2313 ≈ 0.6972.
				alpha1 = p2*(Units_X * 2.0)*(Units_X * 2.0) + p1*(Units_X * 2.0) + p0;
				if(debug != null)
				{
					debug.append("\n\tp2: " + p2);
					debug.append("\n\tp1: " + p1);
					debug.append("\n\tp0: " + p0);
					debug.append("\n\talpha1: " + alpha1);
				}
				if(debug != null)
					debug.append("\n\talpha2: " + alpha2);
				ForceTop = ForceTop * (float)alpha1 * (float)alpha2;
			}
			
			if(bottom)
			{
				p2 = -0.003695;
				p1 = 0.10029;
				p0 = 0.240641;
				// For n = 8: -0.2365 + 0.8023 + 0.2406 ≈ 0.8065.
				alpha1 = p2*(Units_X * 2.0)*(Units_X * 2.0) + p1*(Units_X * 2.0) + p0;
				if(debug != null)
				{
					debug.append("\n\tp2: " + p2);
					debug.append("\n\tp1: " + p1);
					debug.append("\n\tp0: " + p0);
					debug.append("\n\talpha1: " + alpha1);
				}
				if(debug != null)
					debug.append("\n\talpha2: " + alpha2);
				ForceBottom = ForceBottom * (float)alpha1 * (float)alpha2;
			}
			
			if(web)
			{
				p2 = 0.001381;
				p1 = -0.037643;
				p0 = 1.743915;
				
				// Unlike CORNER and PYRAMID/TREE, EDGE applies its web fit for every n. For n = 8:
				// 0.0884 - 0.3011 + 1.7439 ≈ 1.531.
				alpha1 = p2*(Units_X * 2.0)*(Units_X * 2.0) + p1*(Units_X * 2.0) + p0;
				if(debug != null)
				{
					debug.append("\n\tp2: " + p2);
					debug.append("\n\tp1: " + p1);
					debug.append("\n\tp0: " + p0);
					debug.append("\n\talpha1: " + alpha1);
				}
				if(debug != null)
					debug.append("\n\talpha2: " + alpha2);
				ForceWeb = ForceWeb * (float)alpha1 * (float)alpha2;
			}
		}
		
		else if(type == MainWindow.SupportType.PYRAMID || type == MainWindow.SupportType.TREE)
		{
			if(top)
			{
				p2 = -0.003795;
				p1 = 0.138424;
				p0 = -0.182087;
				
				// For n = 8: -0.2429 + 1.1074 - 0.1821 ≈ 0.6824. The negative p0 makes the factor
				// small for small n, about 0.080 at n = 2.
				alpha1 = p2*(Units_X * 2.0)*(Units_X * 2.0) + p1*(Units_X * 2.0) + p0;
				if(debug != null)
				{
					debug.append("\n\tp2: " + p2);
					debug.append("\n\tp1: " + p1);
					debug.append("\n\tp0: " + p0);
					debug.append("\n\talpha1: " + alpha1);
				}
				if(debug != null)
					debug.append("\n\talpha2: " + alpha2);
				ForceTop = ForceTop * (float)alpha1 * (float)alpha2;
			}
			
			if(bottom)
			{
				p2 = -0.004206;
				p1 = 0.178997;
				p0 = 0.393;
				// For n = 8: -0.2692 + 1.4320 + 0.393 ≈ 1.556.
				alpha1 = p2*(Units_X * 2.0)*(Units_X * 2.0) + p1*(Units_X * 2.0) + p0;
				if(debug != null)
				{
					debug.append("\n\tp2: " + p2);
					debug.append("\n\tp1: " + p1);
					debug.append("\n\tp0: " + p0);
					debug.append("\n\talpha1: " + alpha1);
				}
				if(debug != null)
					debug.append("\n\talpha2: " + alpha2);
				ForceBottom = ForceBottom * (float)alpha1 * (float)alpha2;
			}
			
			if(web)
			{
				p2 = 0;
				p1 = 0;
				p0 = 0.32596546;
				
				// With p1 and p2 at zero, the web factor is the constant 0.32596546 up to n = 10,
				// and 1 beyond.
				if(Units_X * 2.0 <= 10.0)
					alpha1 = p2*(Units_X * 2.0)*(Units_X * 2.0) + p1*(Units_X * 2.0) + p0;
				else
					alpha1 = 1.0;
				if(debug != null)
				{
					debug.append("\n\tp2: " + p2);
					debug.append("\n\tp1: " + p1);
					debug.append("\n\tp0: " + p0);
					debug.append("\n\talpha1: " + alpha1);
				}
				if(debug != null)
					debug.append("\n\talpha2: " + alpha2);
				ForceWeb = ForceWeb * (float)alpha1 * (float)alpha2;
			}
		}
		}
		
	}
	
	@Override
	public void Triangulate(boolean createRoof, boolean calcLoad) //Top triangles
	{
		System.out.println(getClass().toString() + ".Triangulate()");
		// Only top nodes are used, picked by names starting with "T" as processData names them.
		// triMemory holds every triangle already handled, and quadMemory every four-node panel
		// found. A shape reached from several of its corners is therefore emitted or recorded
		// once.
		ArrayList<Node> connectivityList;
		ArrayList<QuadMemory> quadMemory = new ArrayList();
		ArrayList<NodeMemory> triMemory = new ArrayList();
		boolean triangle = false;
		Node node_1;
		Node node_2;
		Node node_3;
		Node node_4;
		// Every top node in pointList is taken as node_1 in turn. Pairs of its top neighbours are
		// tried in both orders, which is why both memories are checked before anything is emitted.
		for (int currentIndex = 0; currentIndex < pointList.size(); currentIndex++) {
			node_1 = pointList.get(currentIndex);
				if(node_1.getName().startsWith("T"))
				{
				System.out.println("node " + currentIndex + ": " + node_1.getRow() + ", " + node_1.getColumn());
				triangle = false;
				connectivityList = node_1.getConnectivityList();
				
				//Find triangles among the top nodes
				for (int i = 0; i < connectivityList.size(); i++) {
					node_2 = connectivityList.get(i);
					if(node_2.getName().startsWith("T"))
					{
					for (int j = 0; j < connectivityList.size(); j++) {
						node_3 = connectivityList.get(j);
						if(node_3.getName().startsWith("T"))
						{
						if (node_2 != node_3) {
							ArrayList<Node> connectivityList_2 = node_2.getConnectivityList();
							for (int k = 0; k < connectivityList_2.size(); k++) {
								if(connectivityList_2.get(k).getName().startsWith("T"))
								{
								// node_3 is a neighbour of node_2 and both are neighbours of
								// node_1, so the three form a triangle. If the connectivity lists
								// follow processData's bars, T3, T5 and T6 of the first cell form
								// one.
								if (connectivityList_2.get(k) == node_3) {
									triangle = true;
									//top(start)(counterclockwise)
									boolean hasInMemory = false;
									for (int lm = 0; lm < triMemory.size(); ++lm) {
										NodeMemory mem = triMemory.get(lm);
										// The six tests cover every ordering of the three nodes.
										// The same triangle found from another corner, or with
										// node_2 and node_3 swapped, therefore counts as stored.
										if (((mem.n1 == node_1) && (mem.n2 == node_2) && (mem.n3 == node_3)) || ((mem.n1 == node_1) && (mem.n2 == node_3) && (mem.n3 == node_2)) || ((mem.n1 == node_2) && (mem.n2 == node_1) && (mem.n3 == node_3)) || ((mem.n1 == node_2) && (mem.n2 == node_3) && (mem.n3 == node_1)) || ((mem.n1 == node_3) && (mem.n2 == node_2) && (mem.n3 == node_1)) || ((mem.n1 == node_3) && (mem.n2 == node_1) && (mem.n3 == node_2))) {
										{
											hasInMemory = true;
											break;
										}
										}
									}
									if(!hasInMemory)
									{
									// With createRoof the triangle is sent to the scene twice with
									// opposite vertex order, giving one face for each side. With
									// calcLoad it is also passed once to AddLoadTri.
									triMemory.add(new NodeMemory(node_1, node_2, node_3));
									if(createRoof)
									AddTriangleToScene(node_1, node_2, node_3, 1, 0, 0);
									//top(finish)
									
									//bottom(start)(counterclockwise)
									if(createRoof)
									AddTriangleToScene(node_1, node_3, node_2, 1, 0, 0);
									//bottom(finish)
									
									if(calcLoad)
										AddLoadTri(node_1, node_2, node_3);
									}
								}
							}
						}
						}}
					}
					}}

				//Find quadrilaterals formed by two neighbouring top nodes sharing a fourth node
				for (int i = 0; i < connectivityList.size(); i++) {
					node_2 = connectivityList.get(i);
					if(node_2.getName().startsWith("T"))
					{
					for (int j = 0; j < connectivityList.size(); j++) {
						node_3 = connectivityList.get(j);
						if(node_3.getName().startsWith("T"))
						{
						if (node_2 != node_3) {
							ArrayList<Node> connectivityList_2 = node_2.getConnectivityList();
							ArrayList<Node> connectivityList_3 = node_3.getConnectivityList();
							for (int k = 0; k < connectivityList_2.size(); k++) {
								if(connectivityList_2.get(k).getName().startsWith("T"))
							{
								for (int l = 0; l < connectivityList_3.size(); l++) {
									if(connectivityList_3.get(l).getName().startsWith("T"))
									{
									// node_4 is a top node joined to both node_2 and node_3 and is
									// not node_1. node_1, node_2, node_4 and node_3 therefore
									// close a four-sided loop.
									if ((connectivityList_2.get(k) == connectivityList_3.get(l)) && (pointList.indexOf(connectivityList_2.get(k)) != pointList.indexOf(node_1)) && (pointList.indexOf(connectivityList_3.get(l)) != pointList.indexOf(node_1))) {
										node_4 = connectivityList_2.get(k);
										System.out.println("Comparing nodes (" + pointList.indexOf(node_1)+ "," + pointList.indexOf(node_4)+ ") in rows: " + node_1.getRow() + ", " + node_4.getRow());
										// Only when node_1 and node_4 differ by exactly 2 in
										// getRow is the loop split along the node_1 to node_4
										// diagonal into triangles (node_1, node_2, node_4) and
										// (node_1, node_3, node_4). Other loops are only recorded
										// as quads. These triangles share triMemory with the first
										// pass, so one already handled there is skipped.
										if ((node_1.getRow() == node_4.getRow() - 2) || (node_1.getRow() == node_4.getRow() + 2)) {
											//top(start)(counterclockwise)
											boolean hasInMemory = false;
											for (int lm = 0; lm < triMemory.size(); ++lm) {
												NodeMemory mem = triMemory.get(lm);
												if (((mem.n1 == node_1) && (mem.n2 == node_2) && (mem.n3 == node_4)) || ((mem.n1 == node_1) && (mem.n2 == node_4) && (mem.n3 == node_2)) || ((mem.n1 == node_2) && (mem.n2 == node_1) && (mem.n3 == node_4)) || ((mem.n1 == node_2) && (mem.n2 == node_4) && (mem.n3 == node_1)) || ((mem.n1 == node_4) && (mem.n2 == node_2) && (mem.n3 == node_1)) || ((mem.n1 == node_4) && (mem.n2 == node_1) && (mem.n3 == node_2))) {
												{
													hasInMemory = true;
													break;
												}
												}
											}
											if(!hasInMemory)
											{
											// These triangles use the 0,1,0 and 0,0,1 arguments
											// instead of 1,0,0 and never reach AddLoadTri.
											// calcLoad covers these panels only through quadMemory
											// and CalculateQuadLoad.
											triMemory.add(new NodeMemory(node_1, node_2, node_4));
											
											//Vertical(start)
											if(createRoof)
											AddTriangleToScene(node_1, node_4, node_2, 0, 1, 0);
											//Vertical(finish)																			
											//top(finish)
											
											//bottom(start)(counterclockwise)
											if(createRoof)
											AddTriangleToScene(node_1, node_2, node_4, 0, 0, 1);
											//bottom(finish)
											}
											// The flag is reset because the second triangle of the
											// split has its own entry to look for.
											hasInMemory = false;
											for (int lm = 0; lm < triMemory.size(); ++lm) {
												NodeMemory mem = triMemory.get(lm);
												if (((mem.n1 == node_1) && (mem.n2 == node_3) && (mem.n3 == node_4)) || ((mem.n1 == node_1) && (mem.n2 == node_4) && (mem.n3 == node_3)) || ((mem.n1 == node_3) && (mem.n2 == node_1) && (mem.n3 == node_4)) || ((mem.n1 == node_3) && (mem.n2 == node_4) && (mem.n3 == node_1)) || ((mem.n1 == node_4) && (mem.n2 == node_3) && (mem.n3 == node_1)) || ((mem.n1 == node_4) && (mem.n2 == node_1) && (mem.n3 == node_3))) {
												{
													hasInMemory = true;
													break;
												}
												}
											}
											if(!hasInMemory)
											{
											triMemory.add(new NodeMemory(node_1, node_3, node_4));
											
											//Vertical(start)
											if(createRoof)
											AddTriangleToScene(node_1, node_4, node_3, 0, 1, 0);
											//Vertical(finish)																			
											//top(finish)
											
											//bottom(start)(counterclockwise)
											if(createRoof)
											AddTriangleToScene(node_1, node_3, node_4, 0, 0, 1);
											//bottom(finish)
											}
										}
										
										//Vertical(start)								
										boolean hasInMemory = false;
										// A stored quad matches when each of its four nodes is one
										// of node_1 to node_4, so any ordering of the same corners
										// found from another start node counts as stored.
										for (int lm = 0; lm < quadMemory.size(); ++lm) {
											QuadMemory mem = quadMemory.get(lm);
											if (((mem.n1 == node_1) || (mem.n1 == node_2) || (mem.n1 == node_3) || (mem.n1 == node_4)) && ((mem.n2 == node_1) || (mem.n2 == node_2) || (mem.n2 == node_3) || (mem.n2 == node_4)) && ((mem.n3 == node_1) || (mem.n3 == node_2) || (mem.n3 == node_3) || (mem.n3 == node_4)) && ((mem.n4 == node_1) || (mem.n4 == node_2) || (mem.n4 == node_3) || (mem.n4 == node_4))) {
											{
												hasInMemory = true;
												break;
											}
											}
										}
										if(!hasInMemory)
										{
											quadMemory.add(new QuadMemory(node_1, node_2, node_3, node_4));
										}
										//Vertical(finish)
									}
								}
								}}
					}
					}}
			}
		}
		
		}
		}
		}
		// tesselateTriangles is an inherited field, and it is printed only when triangles were
		// sent to the scene.
		if(createRoof)
		System.out.println("Number of triangles (real): " + tesselateTriangles);
		// CalculateQuadLoad runs once, after every top node has been scanned, so it receives the
		// complete list of panels.
		if(calcLoad)
			CalculateQuadLoad(quadMemory, false);
	}
	
	
}
