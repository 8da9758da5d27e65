/*
 * Builds a two-layer grid of Node and Connection objects for a rectangular plan, then derives
 * member forces and roof triangles from it. setNumberOfModules must run before processData,
 * because it sets Units_X, Units_Z, ScaleX, ScaleZ and UnitScale_Z, and processData uses all of
 * these to place nodes. processData fills the inherited pointList and connectionList one cell at a
 * time. Later cells take the nodes on shared positions from earlier cells through FindPoint
 * instead of creating them again. preCalculateForce sets ForceTop, ForceBottom and ForceWeb from
 * the plan size, the load and the support type. Triangulate walks the connectivity lists of the T
 * nodes to emit roof and load triangles.
 */
package org.brararix;

import java.util.ArrayList;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.cysazo.MainWindow;

/**
 * Each grid cell (i, j) has bottom nodes at y = −Depth/2 and top nodes at y = +Depth/2. Their
 * labels start with B and T followed by a number, and every node also records the i and j of the
 * cell that made it.
 */
public class Unit11 extends Unit{

	/**
	 * Sets a default scale of 144 and a depth of 144 × 0.225 = 32.4. setNumberOfModules later
	 * assigns Scale, ScaleX and ScaleZ directly from Size_X and Size_Z.
	 */
	public Unit11(){
		super();
		System.out.println(this.getClass().toString() + ".Unit11()");
		this.setScale(144);
		this.DefaultDepthRatio = 0.225f;
		this.setDepth(144 * this.DefaultDepthRatio);
	}
	
	/**
	 * Turns the requested module counts into grid cells and scale factors. Along x, every module
	 * past the first adds two cells, so x modules become 2x − 1 cells, while z is used as given.
	 * Every extra cell along an axis widens that axis's span by half a cell, and the scale divides
	 * the plan size by that span.
	 */
	@Override
	public void setNumberOfModules(int x, int z){
		// For x = 3 this gives Units_X = 1 + 2 × 2 = 5. An x of 1 or less passes through
		// unchanged, so 0 or a negative value leaves processData with no cells to build.
		if (x > 1){
			this.Units_X = 1 + (x - 1) * 2;
		}
		else{
			this.Units_X = x;
		}
		this.Units_Z = z;
		
		// spansize ends as 1 + 0.5 × (Units_X − 1). With Units_X = 5 it is 3, and with Units_X of
		// 1 or less the loop does not run and it stays 1.
		float spansize = 1;
		for (int i = 1; i < Units_X; i++)
			spansize += 0.5f;
		// Node x offsets run from −0.5 to +0.5 around cell centres that are spaced 0.5 apart. The
		// grid therefore spans 1 + 0.5 × (Units_X − 1) = spansize units along x, and dividing
		// Size_X by spansize makes that span equal Size_X once it is multiplied by ScaleX.
		Scale = Size_X/spansize; 
		ScaleX = Scale;
		
		spansize = 1;
		for (int i = 1; i < Units_Z; i++)
			spansize += 0.5f;
		// The z span uses the same half-step count. For Units_Z = 3, spansize = 2 and ScaleZ =
		// Size_Z / 2.
		ScaleZ = Size_Z/spansize; 
		
		UnitScale_X = 1;
		// At this point spansize holds the z value, so for a non-zero Size_X this reduces to
		// (spansizeZ − 0.5) / spansizeX. With 5 by 3 cells that is (2 − 0.5) / 3 = 0.5.
		// processData multiplies every node's z by this factor after the build, while x stays
		// unchanged because UnitScale_X is 1.
		UnitScale_Z = Scale/(Size_X/(spansize-0.5f));
		
		System.out.println("Modules: "+Units_X+", "+Units_Z);
		System.out.println("Spansize:"+spansize);
		System.out.println("Scale:"+Scale);
	}	
	
	/**
	 * Hands the label UNIT11 to the inherited exporter.
	 */
	@Override
	public void exportX3D(){
		System.out.println(this.getClass().toString() + ".exportX3D()");
		super.exportX3D("UNIT11");
	}

	/**
	 * Rebuilds pointList and connectionList for the current Units_X by Units_Z grid. Each cell
	 * takes one of four branches, depending on whether it is in the first column, the first row,
	 * both, or neither. The nodes on positions shared with earlier cells are fetched by FindPoint,
	 * so each lookup depends on the neighbouring cell having been built already.
	 */
	@Override
	public void processData() {
		System.out.println(this.getClass().toString() + ".processData()");
		System.out.println("processing data for ("+Units_X+", "+Units_Z+")!");
		// Creates a list only when it is missing; an existing list is kept and emptied below.
		if (this.connectionList == null)
			this.connectionList = new ArrayList <Connection>();
		if (this.pointList == null)
			this.pointList = new ArrayList <Node>();

		// Clearing first makes every call a full rebuild, so a second call does not stack another
		// copy of the grid onto the first.
		this.pointList.clear();
		this.connectionList.clear();
		
		// i is the outer loop, so every row of column i − 1, including row j + 1, is finished
		// before column i starts. The FindPoint calls on (i − 1, j + 1), (i − 1, j) and (i, j − 1)
		// below depend on this order.
		for (int i = 0; i < Units_X ; i++){
			for (int j = 0; j < Units_Z; j++){
				// The first cell creates all nine of its nodes, because no earlier cell exists to
				// share them. This branch has none of the left, right, lower or bottom-right edge
				// blocks that the other branches carry.
				if (i == 0 && j == 0){
					System.out.println("1");
					// x = (offset + 0.5·i − 0.25·(Units_X − 1))·ScaleX centres the columns: with
					// Units_X = 5, cell 0 sits at −1.0 and cell 4 at +1.0 before scaling. z =
					// (offset + j − 0.5·(Units_Z − 1))·ScaleZ centres the rows the same way, with
					// a step of one.
					Node B1 = new Node((0.0+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (0.25+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ,"B1", i, j);
					Node B2 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (-0.25+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ,"B2", i, j);
					Node B3 = new Node((-0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (-0.25+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B3", i, j);
					Node T1 = new Node((0.0+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.5+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T1", i, j);
					Node T2 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T2", i, j);
					Node T3 = new Node((-0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T3", i, j);
					Node T4 = new Node((0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (-0.5+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T4", i, j);
					Node T5 = new Node((0.0+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (-0.5+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T5", i, j);
					Node T6 = new Node((-0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (-0.5+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ,"T6", i, j);
					
					// B1 to B3 form a bottom triangle and T1 to T6 a top patch. The B–T links tie
					// each bottom node to the nearby top nodes.
					Connection B1B2 = new Connection(B1, B2);
					Connection B1B3 = new Connection(B1, B3);
					Connection B2B3 = new Connection(B2, B3);
					Connection T1T2 = new Connection(T1, T2);
					Connection T1T3 = new Connection(T1, T3);
					Connection T2T3 = new Connection(T2, T3);
					Connection T2T4 = new Connection(T2, T4);
					Connection T2T5 = new Connection(T2, T5);
					Connection T3T5 = new Connection(T3, T5);
					Connection T3T6 = new Connection(T3, T6);
					Connection T4T5 = new Connection(T4, T5);
					Connection T5T6 = new Connection(T5, T6);
					Connection B1T1 = new Connection(B1, T1);
					Connection B1T2 = new Connection(B1, T2);
					Connection B1T3 = new Connection(B1, T3);
					Connection B2T2 = new Connection(B2, T2);
					Connection B2T4 = new Connection(B2, T4);
					Connection B2T5 = new Connection(B2, T5);
					Connection B3T3 = new Connection(B3, T3);
					Connection B3T5 = new Connection(B3, T5);
					Connection B3T6 = new Connection(B3, T6);
					
					pointList.add(B1);
					pointList.add(B2);
					pointList.add(B3);
					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T3);
					pointList.add(T4);
					pointList.add(T5);
					pointList.add(T6);
					
					connectionList.add(B1B2);
					connectionList.add(B1B3);
					connectionList.add(B2B3);
					connectionList.add(T1T2);
					connectionList.add(T1T3);
					connectionList.add(T2T3);
					connectionList.add(T2T4);
					connectionList.add(T2T5);
					connectionList.add(T3T5);
					connectionList.add(T3T6);
					connectionList.add(T4T5);
					connectionList.add(T5T6);
					connectionList.add(B1T1);
					connectionList.add(B1T2);
					connectionList.add(B1T3);
					connectionList.add(B2T2);
					connectionList.add(B2T4);
					connectionList.add(B2T5);
					connectionList.add(B3T3);
					connectionList.add(B3T5);
					connectionList.add(B3T6);
				}
				else if (i == 0 && j > 0){
					// First column, rows after the first: the cell is built like the first cell,
					// but it also adds the left-edge nodes, and possibly the right-edge and end
					// nodes, between itself and row j − 1.
					System.out.println("2");
										
					Node B1 = new Node((0.0+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (0.25+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B1", i, j);
					Node B2 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (-0.25+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B2", i, j);
					Node B3 = new Node((-0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (-0.25+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B3", i, j);
					Node T1 = new Node((0.0+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.5+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T1", i, j);
					Node T2 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T2", i, j);
					Node T3 = new Node((-0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T3", i, j);
					Node T4 = new Node((0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (-0.5+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T4", i, j);
					// T1 of cell (0, j − 1) lies at x offset 0 and z −0.5 + j, which is exactly
					// where this cell's T5 belongs, so that node is reused instead of created.
					Node T5 = FindPoint("T1",i,j-1);
					Node T6 = new Node((-0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (-0.5+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T6", i, j);
					
					Connection B1B2 = new Connection(B1, B2);
					Connection B1B3 = new Connection(B1, B3);
					Connection B2B3 = new Connection(B2, B3);
					Connection T1T2 = new Connection(T1, T2);
					Connection T1T3 = new Connection(T1, T3);
					Connection T2T3 = new Connection(T2, T3);
					Connection T2T4 = new Connection(T2, T4);
					Connection T2T5 = new Connection(T2, T5);
					Connection T3T5 = new Connection(T3, T5);
					Connection T3T6 = new Connection(T3, T6);
					Connection T4T5 = new Connection(T4, T5);
					Connection T5T6 = new Connection(T5, T6);
					Connection B1T1 = new Connection(B1, T1);
					Connection B1T2 = new Connection(B1, T2);
					Connection B1T3 = new Connection(B1, T3);
					Connection B2T2 = new Connection(B2, T2);
					Connection B2T4 = new Connection(B2, T4);
					Connection B2T5 = new Connection(B2, T5);
					Connection B3T3 = new Connection(B3, T3);
					Connection B3T5 = new Connection(B3, T5);
					Connection B3T6 = new Connection(B3, T6);
					
					// T5 is not added here, because the earlier row has already added the node at
					// that spot to pointList.
					pointList.add(B1);
					pointList.add(B2);
					pointList.add(B3);
					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T3);
					pointList.add(T4);
					pointList.add(T6);
					
					connectionList.add(B1B2);
					connectionList.add(B1B3);
					connectionList.add(B2B3);
					connectionList.add(T1T2);
					connectionList.add(T1T3);
					connectionList.add(T2T3);
					connectionList.add(T2T4);
					connectionList.add(T2T5);
					connectionList.add(T3T5);
					connectionList.add(T3T6);
					connectionList.add(T4T5);
					connectionList.add(T5T6);
					connectionList.add(B1T1);
					connectionList.add(B1T2);
					connectionList.add(B1T3);
					connectionList.add(B2T2);
					connectionList.add(B2T4);
					connectionList.add(B2T5);
					connectionList.add(B3T3);
					connectionList.add(B3T5);
					connectionList.add(B3T6);
					
					// left
					if (i == 0 && j > 0){
						// Inside this branch the test is always true. Every first-column cell
						// after row 0 therefore adds B8 and T13, halfway in z between its own B3
						// and T6 and the B3 and T6 of cell (0, j − 1).
						Node B8 = new Node((-0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (-0.75+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B8", i, j);
						Node B1a = FindPoint("B1",i,j-1);
						Node B3a = FindPoint("B3",i,j-1);
						Node T13 = new Node((-0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (-1.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T13", i, j);
						Node T3a = FindPoint("T3",i,j-1);
						Node T6a = FindPoint("T6",i,j-1);
						
						Connection B3B8 = new Connection(B3, B8);
						Connection B1aB8 = new Connection(B1a, B8);
						Connection B3aB8 = new Connection(B3a, B8);
						Connection B1aB3 = new Connection(B1a, B3);
						Connection T6T13 = new Connection(T6, T13);
						Connection T3aT6 = new Connection(T3a, T6);
						Connection T3aT13 = new Connection(T3a, T13);
						Connection T6aT13 = new Connection(T6a, T13);
						Connection B3T13 = new Connection(B3, T13);
						Connection B8T13 = new Connection(B8, T13);
						Connection B3aT13 = new Connection(B3a, T13);
						
						pointList.add(B8);
						pointList.add(T13);
						
						connectionList.add(B3B8);
						connectionList.add(B1aB8);
						connectionList.add(B3aB8);
						connectionList.add(B1aB3);
						connectionList.add(T6T13);
						connectionList.add(T3aT6);
						connectionList.add(T3aT13);
						connectionList.add(T6aT13);
						connectionList.add(B3T13);
						connectionList.add(B8T13);
						connectionList.add(B3aT13);
					}
					
					// right
					if (i == Units_X-1 && j > 0){
						// Here i is 0, so this holds only when Units_X is 1. The single column
						// then also gets B9 and T14 on its right edge, mirroring B8 and T13.
						Node B9 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (-0.75+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B8", i, j);
						Node B1a = FindPoint("B1",i,j-1);
						Node B2a = FindPoint("B2",i,j-1);
						Node T14 = new Node((0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (-1.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T14", i, j);
						Node T2a = FindPoint("T2",i,j-1);
						Node T4a = FindPoint("T4",i,j-1);
						
						Connection B2B9 = new Connection(B2, B9);
						Connection B1aB9 = new Connection(B1a, B9);
						Connection B2aB9 = new Connection(B2a, B9);
						Connection B1aB2 = new Connection(B1a, B2);
						Connection T4T14 = new Connection(T4, T14);
						Connection T2aT4 = new Connection(T2a, T4);
						Connection T2aT14 = new Connection(T2a, T14);
						Connection T4aT14 = new Connection(T4a, T14);
						Connection B9T14 = new Connection(B9, T14);
						
						pointList.add(B9);
						pointList.add(T14);
						
						connectionList.add(B2B9);
						connectionList.add(B1aB9);
						connectionList.add(B2aB9);
						connectionList.add(B1aB2);
						connectionList.add(T4T14);
						connectionList.add(T2aT4);
						connectionList.add(T2aT14);
						connectionList.add(T4aT14);
						connectionList.add(B9T14);
					}
					
					// lower
					if (i == 0 && j == Units_Z-1){
						// Last row of the first column: B4, B5 and T7 to T9 are added on the left
						// edge and past the last row. T9, at z offset +1.0, lies beyond the cell's
						// own top nodes.
						Node B4 = new Node((-0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (0.25+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ,"B4", i, j);
						Node B5 = new Node((-0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (0.75+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B5", i, j);
						Node T7 = new Node((-0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.5+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T7", i, j);
						Node T8 = new Node((-0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T8", i, j);
						Node T9 = new Node((-0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (1.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T9", i, j);
						
						Connection B1B4 = new Connection(B1, B4);
						Connection B3B4 = new Connection(B3, B4);
						Connection B1B5 = new Connection(B1, B5);
						Connection B4B5 = new Connection(B4, B5);
						Connection T1T7 = new Connection(T1, T7);
						Connection T3T7 = new Connection(T3, T7);
						Connection T3T8 = new Connection(T3, T8);
						Connection T6T8 = new Connection(T6, T8);
						Connection T7T8 = new Connection(T7, T8);
						Connection T1T9 = new Connection(T1, T9);
						Connection T7T9 = new Connection(T7, T9);
						Connection B4T8 = new Connection(B4, T8);
						Connection B5T7 = new Connection(B5, T7);
						Connection B5T1 = new Connection(B5, T1);
						Connection B5T9 = new Connection(B5, T9);
						Connection B3T8 = new Connection(B3, T8);
						Connection B5T8 = new Connection(B5, T8);

						pointList.add(B4);
						pointList.add(B5);
						pointList.add(T7);
						pointList.add(T8);
						pointList.add(T9);
						
						connectionList.add(B1B4);
						connectionList.add(B3B4);
						connectionList.add(B1B5);
						connectionList.add(B4B5);
						connectionList.add(T1T7);
						connectionList.add(T3T7);
						connectionList.add(T3T8);
						connectionList.add(T6T8);
						connectionList.add(T7T8);
						connectionList.add(T1T9);
						connectionList.add(T7T9);
						connectionList.add(B4T8);
						connectionList.add(B5T7);
						connectionList.add(B5T1);
						connectionList.add(B5T9);
						connectionList.add(B3T8);
						connectionList.add(B5T8);
					}
					
					// bottom-right
					if (i == Units_X-1 && j == Units_Z-1){
						// From this branch it is reached only when Units_X is 1, which makes
						// column 0 also the last column. B6, B7 and T10 to T12 mirror the lower
						// block's nodes on the right side.
						Node B6 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (0.25+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B6", i, j);
						Node B7 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (0.75+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B7", i, j);
						Node T10 = new Node((0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.5+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T10", i, j);
						Node T11 = new Node((0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T11", i, j);
						Node T12 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (1.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T12", i, j);
						
						Connection B1B6 = new Connection(B1, B6);
						Connection B2B6 = new Connection(B2, B6);
						Connection B1B7 = new Connection(B1, B7);
						Connection B6B7 = new Connection(B6, B7);
						Connection T1T10 = new Connection(T1, T10);
						Connection T2T10 = new Connection(T2, T10);
						Connection T2T11 = new Connection(T2, T11);
						Connection T4T11 = new Connection(T4, T11);
						Connection T10T11 = new Connection(T10, T11);
						Connection T1T12 = new Connection(T1, T12);
						Connection T10T12 = new Connection(T10, T12);
						Connection B6T11 = new Connection(B6, T11);
						Connection B7T10 = new Connection(B7, T10);
						Connection B7T1 = new Connection(B7, T1);
						Connection B7T12 = new Connection(B7, T12);
						
						pointList.add(B6);
						pointList.add(B7);
						pointList.add(T10);
						pointList.add(T11);
						pointList.add(T12);
						
						connectionList.add(B1B6);
						connectionList.add(B2B6);
						connectionList.add(B1B7);
						connectionList.add(B6B7);
						connectionList.add(T1T10);
						connectionList.add(T2T10);
						connectionList.add(T2T11);
						connectionList.add(T4T11);
						connectionList.add(T10T11);
						connectionList.add(T1T12);
						connectionList.add(T10T12);
						connectionList.add(B6T11);
						connectionList.add(B7T10);
						connectionList.add(B7T1);
						connectionList.add(B7T12);
					}
					
				}
				else if (i > 0 && j == 0){
					// First row, later columns: the left part of the cell is shared with column i
					// − 1. Only B1, B2, T2 and T4 are new, plus T1 on the last row, and no T6 is
					// made.
					System.out.println("3");
					Node B1 = new Node((0.0+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (0.25+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B1", i, j);
					Node B2 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (-0.25+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B2", i, j);
					// B2 of cell (i − 1, 0) sits at x −0.25 + 0.5·i and z offset −0.25, exactly
					// where this cell's B3 would go.
					Node B3 = FindPoint("B2",i-1,j);
					// Takes T1 from row j+1 of column i-1 while such a row exists. With a single
					// row there is none, so T1 is created here and added to pointList below.
					Node T1;
					if (j < Units_Z-1)
						T1 = FindPoint("T4", i-1, j+1);
					else
						T1 = new Node((0.0+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.5+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T1", i, j);
					Node T2 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T2", i, j);
					// T3 and T5 also come from the previous column. Its T2 sits at this cell's x
					// offset −0.25, and its T4 sits at offset 0 with z −0.5.
					Node T3 = FindPoint("T2", i-1, j);
					Node T4 = new Node((0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (-0.5+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T4", i, j);
					Node T5 = FindPoint("T4", i-1, j);
					FindPoint("T5", i-1, j);
					
					Connection B1B2 = new Connection(B1, B2);
					Connection B1B3 = new Connection(B1, B3);
					Connection B2B3 = new Connection(B2, B3);
					Connection T1T2 = new Connection(T1, T2);
					Connection T1T3 = new Connection(T1, T3);
					Connection T2T3 = new Connection(T2, T3);
					Connection T2T4 = new Connection(T2, T4);
					Connection T2T5 = new Connection(T2, T5);
					Connection T4T5 = new Connection(T4, T5);
					Connection B1T1 = new Connection(B1, T1);
					Connection B1T2 = new Connection(B1, T2);
					Connection B1T3 = new Connection(B1, T3);
					Connection B2T2 = new Connection(B2, T2);
					Connection B2T4 = new Connection(B2, T4);
					Connection B2T5 = new Connection(B2, T5);
					
					pointList.add(B1);
					pointList.add(B2);
					if (j == Units_Z-1)
						pointList.add(T1);
					pointList.add(T2);
					pointList.add(T4);
					
					connectionList.add(B1B2);
					connectionList.add(B1B3);
					connectionList.add(B2B3);
					connectionList.add(T1T2);
					connectionList.add(T1T3);
					connectionList.add(T2T3);
					connectionList.add(T2T4);
					connectionList.add(T2T5);
					connectionList.add(T4T5);
					connectionList.add(B1T1);
					connectionList.add(B1T2);
					connectionList.add(B1T3);
					connectionList.add(B2T2);
					connectionList.add(B2T4);
					connectionList.add(B2T5);
					
					// bottom-right
					if (i == Units_X-1 && j == Units_Z-1){
						// From this branch it is reached only when Units_Z is 1 and this is the
						// last column.
						Node B6 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (0.25+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B6", i, j);
						Node B7 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (0.75+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B7", i, j);
						Node T10 = new Node((0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.5+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T10", i, j);
						Node T11 = new Node((0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T11", i, j);
						Node T12 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (1.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T12", i, j);
						
						Connection B1B6 = new Connection(B1, B6);
						Connection B2B6 = new Connection(B2, B6);
						Connection B1B7 = new Connection(B1, B7);
						Connection B6B7 = new Connection(B6, B7);
						Connection T1T10 = new Connection(T1, T10);
						Connection T2T10 = new Connection(T2, T10);
						Connection T2T11 = new Connection(T2, T11);
						Connection T4T11 = new Connection(T4, T11);
						Connection T10T11 = new Connection(T10, T11);
						Connection T1T12 = new Connection(T1, T12);
						Connection T10T12 = new Connection(T10, T12);
						Connection B6T11 = new Connection(B6, T11);
						Connection B7T10 = new Connection(B7, T10);
						Connection B7T1 = new Connection(B7, T1);
						Connection B7T12 = new Connection(B7, T12);
						
						pointList.add(B6);
						pointList.add(B7);
						pointList.add(T10);
						pointList.add(T11);
						pointList.add(T12);
						
						connectionList.add(B1B6);
						connectionList.add(B2B6);
						connectionList.add(B1B7);
						connectionList.add(B6B7);
						connectionList.add(T1T10);
						connectionList.add(T2T10);
						connectionList.add(T2T11);
						connectionList.add(T4T11);
						connectionList.add(T10T11);
						connectionList.add(T1T12);
						connectionList.add(T10T12);
						connectionList.add(B6T11);
						connectionList.add(B7T10);
						connectionList.add(B7T1);
						connectionList.add(B7T12);
					}
					
				}
				else if (i > 0 && j > 0){
					// Later rows of later columns: nodes are shared as in the first-row branch,
					// and B3 is also tied to the bottom nodes of row j − 1.
					System.out.println("4");
					Node B1 = new Node((0.0+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (0.25+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B1", i, j);
					Node B2 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (-0.25+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B2", i, j);
					Node B3 = FindPoint("B2",i-1,j);
					Node T1, T2, T3, T4;
					// T4 of cell (i − 1, j + 1) sits at x 0.5·i and z 0.5 + j, which is this
					// cell's T1 position. Only the last row has no such cell to take it from.
					if (j < Units_Z-1)
						T1 = FindPoint("T4", i-1, j+1);
					else
						T1 = new Node((0.0+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.5+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T1", i, j);
					T2 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T2", i, j);
					T3 = FindPoint("T2", i-1, j);
					T4 = new Node((0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (-0.5+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T4", i, j);
					Node T5 = FindPoint("T4", i-1, j);
					FindPoint("T5", i-1, j);
					
					Connection B1B2 = new Connection(B1, B2);
					Connection B1B3 = new Connection(B1, B3);
					Connection B2B3 = new Connection(B2, B3);
					Connection T1T2 = new Connection(T1, T2);
					Connection T1T3 = new Connection(T1, T3);
					Connection T2T3 = new Connection(T2, T3);
					Connection T2T4 = new Connection(T2, T4);
					Connection T2T5 = new Connection(T2, T5);
					Connection T4T5 = new Connection(T4, T5);
					Connection B1T1 = new Connection(B1, T1);
					Connection B1T2 = new Connection(B1, T2);
					Connection B1T3 = new Connection(B1, T3);
					Connection B2T2 = new Connection(B2, T2);
					Connection B2T4 = new Connection(B2, T4);
					Connection B2T5 = new Connection(B2, T5);
					
					pointList.add(B1);
					pointList.add(B2);
					if (j == Units_Z-1)
						pointList.add(T1);
					pointList.add(T2);
					pointList.add(T4);
					
					connectionList.add(B1B2);
					connectionList.add(B1B3);
					connectionList.add(B2B3);
					connectionList.add(T1T2);
					connectionList.add(T1T3);
					connectionList.add(T2T3);
					connectionList.add(T2T4);
					connectionList.add(T2T5);
					connectionList.add(T4T5);
					connectionList.add(B1T1);
					connectionList.add(B1T2);
					connectionList.add(B1T3);
					connectionList.add(B2T2);
					connectionList.add(B2T4);
					connectionList.add(B2T5);
					
					// finally connect B3 in
					Node B1a = FindPoint("B1", i, j-1);
					Node B1b = FindPoint("B1", i-1, j-1);
										
					// B1 of (i, j − 1) and B1 of (i − 1, j − 1) both lie at z −0.75 + j, on either
					// side of B3 at −0.25 + j. These three links form a bottom triangle between
					// the two rows.
					Connection B3B1a = new Connection(B3, B1a);
					Connection B3B1b = new Connection(B3, B1b);
					Connection B1aB1b = new Connection(B1a, B1b);
					
					connectionList.add(B3B1a);
					connectionList.add(B3B1b);
					connectionList.add(B1aB1b);
					
					// right
					if (i == Units_X-1 && j > 0){
						// Last column, rows after the first: B9 and T14 fill the right edge
						// between this row and the previous one. Compared with the same block in
						// the first-column branch, this one also adds B2a–T14 and B2–T14.
						Node B9 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (-0.75+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B8", i, j);
						Node B1a1 = FindPoint("B1",i,j-1);
						Node B2a = FindPoint("B2",i,j-1);
						Node T14 = new Node((0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (-1.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T14", i, j);
						Node T2a = FindPoint("T2",i,j-1);
						Node T4a = FindPoint("T4",i,j-1);
						
						Connection B2B9 = new Connection(B2, B9);
						Connection B1aB9 = new Connection(B1a1, B9);
						Connection B2aB9 = new Connection(B2a, B9);
						Connection B1aB2 = new Connection(B1a1, B2);
						Connection T4T14 = new Connection(T4, T14);
						Connection T2aT4 = new Connection(T2a, T4);
						Connection T2aT14 = new Connection(T2a, T14);
						Connection T4aT14 = new Connection(T4a, T14);
						Connection B2aT14 = new Connection(B2a, T14);
						Connection B9T14 = new Connection(B9, T14);
						Connection B2T14 = new Connection(B2, T14);
						
						pointList.add(B9);
						pointList.add(T14);
						
						connectionList.add(B2B9);
						connectionList.add(B1aB9);
						connectionList.add(B2aB9);
						connectionList.add(B1aB2);
						connectionList.add(T4T14);
						connectionList.add(T2aT4);
						connectionList.add(T2aT14);
						connectionList.add(T4aT14);
						connectionList.add(B2aT14);
						connectionList.add(B9T14);
						connectionList.add(B2T14);
					}
					
					// lower
					if (i > 0 && j == Units_Z-1){
						// Last row, later columns: B5 and T9 lie past the last row and are chained
						// to the B5 and T9 of cell (i − 1, j). That cell's lower block must
						// therefore already have run, which the column order ensures.
						Node B5 = new Node((-0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (0.75+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B5", i, j);
						Node B1a1 = FindPoint("B1", i-1, j);
						Node B5a = FindPoint("B5", i-1, j);
						Node T9 = new Node((-0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (1.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T9", i, j);
						// T1 of (i − 1, j) can be found because cells on the last row create their
						// own T1 and add it to pointList.
						Node T1a = FindPoint("T1", i-1, j);
						Node T9a = FindPoint("T9", i-1, j);
						
						Connection B1B1a = new Connection(B1, B1a1);
						Connection B1B5 = new Connection(B1, B5);
						Connection B1aB5 = new Connection(B1a1, B5);
						Connection B5B5a = new Connection(B5, B5a);
						Connection T1T1a = new Connection(T1, T1a);
						Connection T1T9 = new Connection(T1, T9);
						Connection T1aT9 = new Connection(T1a, T9);
						Connection T9T9a = new Connection(T9, T9a);
						Connection B5T1 = new Connection(B5, T1);
						Connection B5T1a = new Connection(B5, T1a);
						Connection B5T9 = new Connection(B5, T9);
						
						pointList.add(B5);
						pointList.add(T9);
						
						connectionList.add(B1B1a);
						connectionList.add(B1B5);
						connectionList.add(B1aB5);
						connectionList.add(B5B5a);
						connectionList.add(T1T1a);
						connectionList.add(T1T9);
						connectionList.add(T1aT9);
						connectionList.add(T9T9a);
						connectionList.add(B5T1);
						connectionList.add(B5T1a);
						connectionList.add(B5T9);
					}
					
					// bottom-right
					if (i == Units_X-1 && j == Units_Z-1){
						
						System.out.println("number of nodes before: "+pointList.size());
						
						// Last cell of a grid with at least two rows and two columns. Besides the
						// right-end nodes made in the other branches, it links B7 to this cell's
						// B5 and T12 to this cell's T9, and adds B2–T11 and B7–T11.
						Node B6 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (0.25+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B6", i, j);
						Node B7 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, -Depth/2, (0.75+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "B7", i, j);
						// B5 of this cell, made by its lower block; B7 is its neighbour on the last row.
						Node B5a = FindPoint("B5",i,j);
						Node T10 = new Node((0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.5+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T10", i, j);
						Node T11 = new Node((0.5+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (0.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T11", i, j);
						Node T12 = new Node((0.25+0.5*i-(Units_X-1.0)*0.25)*ScaleX, Depth/2, (1.0+1.0*j-(Units_Z-1.0)*0.5)*ScaleZ, "T12", i, j);
						// The lower block just above made this cell's T9 and B5, and its test is
						// always true whenever this block runs.
						Node T9a = FindPoint("T9",i,j);
						
						Connection B1B6 = new Connection(B1, B6);
						Connection B2B6 = new Connection(B2, B6);
						Connection B1B7 = new Connection(B1, B7);
						Connection B6B7 = new Connection(B6, B7);
						Connection B7B5a = new Connection(B7, B5a);
						Connection T1T10 = new Connection(T1, T10);
						Connection T2T10 = new Connection(T2, T10);
						Connection T2T11 = new Connection(T2, T11);
						Connection T4T11 = new Connection(T4, T11);
						Connection T10T11 = new Connection(T10, T11);
						Connection T1T12 = new Connection(T1, T12);
						Connection T10T12 = new Connection(T10, T12);
						Connection T12T9a = new Connection(T12, T9a);
						Connection B6T11 = new Connection(B6, T11);
						Connection B7T10 = new Connection(B7, T10);
						Connection B7T1 = new Connection(B7, T1);
						Connection B7T12 = new Connection(B7, T12);
						Connection B2T11 = new Connection(B2, T11);
						Connection B7T11 = new Connection(B7, T11);
						
						pointList.add(B6);
						pointList.add(B7);
						pointList.add(T10);
						pointList.add(T11);
						pointList.add(T12);
						
						connectionList.add(B1B6);
						connectionList.add(B2B6);
						connectionList.add(B1B7);
						connectionList.add(B6B7);
						connectionList.add(B7B5a);
						connectionList.add(T1T10);
						connectionList.add(T2T10);
						connectionList.add(T2T11);
						connectionList.add(T4T11);
						connectionList.add(T10T11);
						connectionList.add(T1T12);
						connectionList.add(T10T12);
						connectionList.add(T12T9a);
						connectionList.add(B6T11);
						connectionList.add(B7T10);
						connectionList.add(B7T1);
						connectionList.add(B7T12);
						connectionList.add(B2T11);
						connectionList.add(B7T11);
					}
					
				}
			}
		}

		// Runs after all lookups, once the grid is complete. Nodes taken from earlier cells are
		// not added again, so each position appears once in pointList and is scaled once. With
		// UnitScale_X = 1 only z changes: for example, z = 1.0 with a factor of 0.5 becomes 0.5.
		for (int i = 0; i < pointList.size(); i++){
			Node n = pointList.get(i);
			n.setX(n.getX() * UnitScale_X);
			n.setZ(n.getZ() * UnitScale_Z);
		}
	}	
	
	/**
	 * Sets the forces of the members chosen by top, bottom and web in two steps. First it computes
	 * a base force from a moment M, a shear V and a web angle theta for the support type. Then it
	 * multiplies that force by alpha1, a quadratic in n = Units_Z × 2. Intermediate values are
	 * appended to debug when debug is non-null, and a member whose flag is false keeps its
	 * previous force.
	 */
	@Override
	public void preCalculateForce(MainWindow.SupportType type, float load, boolean top, boolean bottom, boolean web, StringBuilder debug){
		System.out.println(this.getClass().toString() + ".preCalculateForce()");
		
		// Only square plans are handled; when Size_X differs from Size_Z, no force is assigned.
		if (Size_X == Size_Z){
			// Both directions in the equations use Units_Z × 2, and Units_X is not read anywhere
			// in this method.
			if (debug != null)
				debug.append("\n\tNumber of units used in equations: "+Units_Z*2.0f+" by "+Units_Z*2.0f);
			
			// CORNER, PYRAMID and TREE share these base equations and differ only in their alpha1
			// coefficients later, where PYRAMID and TREE again share one set.
			if (type == MainWindow.SupportType.CORNER || type == MainWindow.SupportType.PYRAMID || type == MainWindow.SupportType.TREE){
				// For Size_X = 144 and Units_Z = 3: Size_X / Units_Z / 2 is 24 and (Size_X / 12)²
				// is 144. That gives M = 0.153 × 144 × 24 × (load / 1000) / 12 = 44.064 × load /
				// 1000.
				double M = 0.153 * (Size_X/12.0)*(Size_X/12.0) * (Size_X/Units_Z/2.0) * (load/1000.0) / 12.0;
				// V is a quarter of TotalArea × load / 1000, so it follows the inherited TotalArea
				// rather than Size_X.
				double V = this.TotalArea * (load/1000.0) / 4.0;
				// theta = atan(Depth / (2/3 × Size_X / Units_Z / 2)). With the constructor's depth
				// of 32.4 and the 24 above, this is atan(32.4 / 16) ≈ 1.11 rad, whose sine is
				// about 0.90.
				double theta = Math.atan(Depth/(2.0/3.0*(Size_X/Units_Z/2.0)));
				
				if (top){
					// Top members get −12·M/Depth and bottom members +12·M/Depth, so the two
					// layers start with equal and opposite base forces.
					ForceTop = (float) (-12.0 * M / Depth);
					if (debug != null){
						debug.append("\n\tM: " + M);
						debug.append("\n\tV: " + V);
						debug.append("\n\ttheta: " + theta);
						debug.append("\n\tF(k): " + ForceTop);
					}
				}
				if (bottom){
					double Fbottom = 12.0 * M / Depth;
					ForceBottom = (float) Fbottom;
					if (debug != null){
						debug.append("\n\tM: " + M);
						debug.append("\n\tV: " + V);
						debug.append("\n\ttheta: " + theta);
						debug.append("\n\tF(k): " + Fbottom);
					}
				}
				if (web){
					// V is split three ways and divided by sin theta. With sin theta ≈ 0.90, the
					// result is about −V / 2.69.
					double Fweb = -V / (3.0 * Math.sin(theta));
					ForceWeb = (float) Fweb;
					if (debug != null){
						debug.append("\n\tM: " + M);
						debug.append("\n\tV: " + V);
						debug.append("\n\ttheta: " + theta);
						debug.append("\n\tF(k): " + Fweb);
					}
				}
				
			}
			else if (type == MainWindow.SupportType.EDGE){
				// EDGE uses its own fixed constants for M and V, and its V is built from Size_X
				// instead of TotalArea.
				double M = 13.856406460551018 * (Size_X/12.0)*(Size_X/12.0) * (Size_X/Units_Z/2.0) * (load/1000.0) / 3348.6778814723807;
				double V = 13.856406460551018 * (Size_X/12.0) * (Size_X/Units_Z/2.0) * (load/1000.0) / 1065.9172753176508;
				double theta = Math.atan(Depth/(2.0/3.0*(Size_X/Units_Z/2.0)));
				if (top){
					ForceTop = (float) (-12.0 * M / Depth);
					if (debug != null){
						debug.append("\n\tM: " + M);
						debug.append("\n\tV: " + V);
						debug.append("\n\ttheta: " + theta);
						debug.append("\n\tF(k): " + ForceTop);
					}
				}
				if (bottom){
					double Fbottom = 12.0 * M / Depth;
					ForceBottom = (float) Fbottom;
					if (debug != null){
						debug.append("\n\tM: " + M);
						debug.append("\n\tV: " + V);
						debug.append("\n\ttheta: " + theta);
						debug.append("\n\tF(k): " + Fbottom);
					}
				}
				if (web){
					// Unlike the first group of types, the web force here is −V / sin theta,
					// without the division by three.
					double Fweb = -V / (1.0 * Math.sin(theta));
					ForceWeb = (float) Fweb;
					if (debug != null){
						debug.append("\n\tM: " + M);
						debug.append("\n\tV: " + V);
						debug.append("\n\ttheta: " + theta);
						debug.append("\n\tF(k): " + Fweb);
					}
				}
			}
			
			// This second chain multiplies the base forces just set by alpha1 × alpha2, and alpha2
			// is 1 in every branch. It covers the same four support types as the first chain, so
			// any other type leaves all three forces unchanged.
			if (type == MainWindow.SupportType.CORNER){
				if (top){
					double alpha1;
					double p2 = 0.0;
					double p1 = 0.0;
					double p0 = 0.874;
					// alpha1 = p2·n² + p1·n + p0. Because p2 and p1 are zero, the corner top
					// factor is the constant 0.874.
					alpha1 = p2*(Units_Z*2)*(Units_Z*2) + p1*(Units_Z*2) + p0;
					if (debug != null){
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (debug != null) debug.append("\n\talpha2: " + alpha2);
					
					ForceTop = ForceTop * (float)alpha1 * (float)alpha2;
				}
				if (bottom){
					double alpha1;
					double p2 = 0;
					double p1 = 0.009853;
					double p0 = 0.838454;
					// n is capped at 10 here. For Units_Z = 3, n = 6 and alpha1 = 0.009853 × 6 +
					// 0.838454 ≈ 0.8976. For Units_Z = 8, the cap gives 0.09853 + 0.838454 ≈
					// 0.9370.
					if (Units_Z*2 <= 10) 
						alpha1 = p2*(Units_Z*2)*(Units_Z*2) + p1*(Units_Z*2) + p0;
					else
						alpha1 = p2*10*10 + p1*10 + p0;
					
					if (debug != null){
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (debug != null) debug.append("\n\talpha2: " + alpha2);
					
					ForceBottom = ForceBottom * (float)alpha1 * (float)alpha2;
				}
				if (web){
					double p2 = 0.0017;
					double p1 = -0.054032;
					double p0 = 1.221748;
					// The corner web factor has no cap. With n = 6 it is 0.0017 × 36 − 0.054032 ×
					// 6 + 1.221748 ≈ 0.9588.
					double alpha1 = p2*(Units_Z*2)*(Units_Z*2) + p1*(Units_Z*2) + p0;
					if (debug != null){
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (debug != null) debug.append("\n\talpha2: " + alpha2);
					
					ForceWeb = ForceWeb * (float)alpha1 * (float)alpha2;
				}
			}
			else if (type == MainWindow.SupportType.EDGE){
				if (top){
					double alpha1;
					double p2 = -0.000183;
					double p1 = 0.001745;
					double p0 = 0.629347;
					// With n = 6, alpha1 = −0.000183 × 36 + 0.001745 × 6 + 0.629347 ≈ 0.6332.
					alpha1 = p2*(Units_Z*2)*(Units_Z*2) + p1*(Units_Z*2) + p0;
					if (debug != null){
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (debug != null) debug.append("\n\talpha2: " + alpha2);
					
					ForceTop = ForceTop * (float)alpha1 * (float)alpha2;
				}
				if (bottom){
					double alpha1;
					double p2 = 0.0;
					double p1 = 0.0;
					double p0 = 0.691;
					alpha1 = p2*(Units_Z*2)*(Units_Z*2) + p1*(Units_Z*2) + p0;
					if (debug != null){
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (debug != null) debug.append("\n\talpha2: " + alpha2);
					
					ForceBottom = ForceBottom * (float)alpha1 * (float)alpha2;
				}
				if (web){
					double p2 = -0.006811;
					double p1 = 0.195153;
					double p0 = 1.378851;
					// With n = 6, alpha1 = −0.006811 × 36 + 0.195153 × 6 + 1.378851 ≈ 2.3046, so
					// for that grid the edge web force more than doubles.
					double alpha1 = p2*(Units_Z*2)*(Units_Z*2) + p1*(Units_Z*2) + p0;
					if (debug != null){
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (debug != null) debug.append("\n\talpha2: " + alpha2);
					
					ForceWeb = ForceWeb * (float)alpha1 * (float)alpha2;
				}
			}
			else if (type == MainWindow.SupportType.PYRAMID || type == MainWindow.SupportType.TREE){
				if (top){
					double alpha1;
					double p2 = -0.00139;
					double p1 = 0.053306;
					double p0 = 0.214423;
					// With n = 6, alpha1 = −0.00139 × 36 + 0.053306 × 6 + 0.214423 ≈ 0.4842.
					alpha1 = p2*(Units_Z*2)*(Units_Z*2) + p1*(Units_Z*2) + p0;
					if (debug != null){
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (debug != null) debug.append("\n\talpha2: " + alpha2);
					
					ForceTop = ForceTop * (float)alpha1 * (float)alpha2;
				}
				if (bottom){
					double alpha1;
					double p2 = -0.000424;
					double p1 = 0.119818;
					double p0 = -0.110251;
					// The constant term is negative, so small grids get small factors. With
					// Units_Z = 1, n = 2 gives about 0.1277, and n = 6 gives about 0.5934.
					alpha1 = p2*(Units_Z*2)*(Units_Z*2) + p1*(Units_Z*2) + p0;
					if (debug != null){
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (debug != null) debug.append("\n\talpha2: " + alpha2);
					
					ForceBottom = ForceBottom * (float)alpha1 * (float)alpha2;
				}
				if (web){
					double alpha1;
					double p2 = 0.0;
					double p1 = 0.004725;
					double p0 = 0.31649;
					// This factor is capped at n = 10 like the corner bottom one: n = 6 gives
					// 0.004725 × 6 + 0.31649 ≈ 0.3448, and any n of 10 or more gives ≈ 0.3637.
					if (Units_Z*2 <= 10) 
						alpha1 = p2*(Units_Z*2)*(Units_Z*2) + p1*(Units_Z*2) + p0;
					else
						alpha1 = p2*10*10 + p1*10 + p0;
					if (debug != null){
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (debug != null) debug.append("\n\talpha2: " + alpha2);
					
					ForceWeb = ForceWeb * (float)alpha1 * (float)alpha2;
				}
			}
		}
	}
	
	/**
	 * Finds roof faces among the nodes whose labels start with T. Each face goes once to
	 * AddTriangleToScene when createRoof is set, and to AddLoadTri when calcLoad is set. A first
	 * search looks for three mutually connected top nodes around each top node. Only a top node
	 * that belongs to no such triangle goes on to a second search, which looks for four-node loops
	 * and splits each one into two triangles.
	 */
	@Override
	public void Triangulate(boolean createRoof, boolean calcLoad){
		System.out.println(this.getClass().toString()+".Triangulate()");
		// Every triangle is met from each of its three corners, with node_2 and node_3 in both
		// orders, so it would be emitted up to six times without this record of triangles already
		// handled.
		ArrayList<NodeMemory> triMemory = new ArrayList<NodeMemory>();
		for (int currentIndex = 0; currentIndex < this.pointList.size(); currentIndex++){
			Node node_1 = this.pointList.get(currentIndex);
			if (node_1.getName().startsWith("T")){
				boolean triangle = false;
				ArrayList<Node> connectivityList = node_1.getConnectivityList();
				for (int i = 0; i < connectivityList.size(); i++){
					Node node_2 = connectivityList.get(i);
					if (node_2.getName().startsWith("T")){
						for (int j = 0; j < connectivityList.size(); j++){
							Node node_3 = connectivityList.get(j);
							// node_2 and node_3 are two different top neighbours of node_1. The
							// loop below checks whether node_2 also lists node_3, which would
							// close a triangle.
							if (node_3.getName().startsWith("T") && node_2 != node_3){
								ArrayList<Node> connectivityList_2 = node_2.getConnectivityList();
								for (int k = 0; k < connectivityList_2.size(); k++){
									// connected to node_1 and node_2 and node_3
									if (connectivityList_2.get(k).getName().startsWith("T") && connectivityList_2.get(k) == node_3){
										// The flag is set even when this triangle is already in
										// triMemory. A node whose triangles were all emitted from
										// another corner therefore still skips the quad search.
										triangle = true;
										boolean hasInMemory = false;
										for (int lm = 0; lm < triMemory.size(); lm++){
											NodeMemory mem = triMemory.get(lm);
											// Matches the stored triple in any of its six orders,
											// comparing node identity only.
											if ((mem.n1 == node_1 && mem.n2 == node_2 && mem.n3 == node_3)
													||
												(mem.n1 == node_1 && mem.n2 == node_3 && mem.n3 == node_2)
													||
												(mem.n1 == node_2 && mem.n2 == node_1 && mem.n3 == node_3)
													||
												(mem.n1 == node_2 && mem.n2 == node_3 && mem.n3 == node_1)
													||
												(mem.n1 == node_3 && mem.n2 == node_2 && mem.n3 == node_1)
													||
												(mem.n1 == node_3 && mem.n2 == node_1 && mem.n3 == node_2)
													)
											{
												hasInMemory = true;
												break;
											}
										}
										if (!hasInMemory){
											triMemory.add(new NodeMemory(node_1, node_2, node_3));
											// The same face is added twice, with opposite vertex
											// orders, so both orientations are present in the
											// scene.
											if (createRoof)
												this.AddTriangleToScene(node_1, node_2, node_3, 1, 0, 0);
											if (createRoof)
												this.AddTriangleToScene(node_1, node_3, node_2, 1, 0, 0);
											// AddLoadTri gets each triangle once, whether or not
											// createRoof is set.
											if (calcLoad)
												this.AddLoadTri(node_1,node_2,node_3);
										}
									}
								}
							}
						}
					}
				}
				// Quad search for a top node that has no triangle: node_2 and node_3 are its top
				// neighbours, and node_4 is a top node connected to both, which gives the loop
				// node_1–node_2–node_4–node_3.
				if (!triangle){
					for (int i = 0; i < connectivityList.size(); i++){
						Node node_2 = connectivityList.get(i);
						if (node_2.getName().startsWith("T")){
							for (int j = 0; j < connectivityList.size(); j++){
								Node node_3 = connectivityList.get(j);
								if (node_3.getName().startsWith("T") && node_2 != node_3){
									ArrayList<Node> connectivityList_2 = node_2.getConnectivityList();
									ArrayList<Node> connectivityList_3 = node_3.getConnectivityList();
									for (int k = 0; k < connectivityList_2.size(); k++){
										
										if (connectivityList_2.get(k).getName().startsWith("T")){
											
											for (int l = 0; l < connectivityList_3.size(); l++){
												// node_1 is itself a common neighbour of node_2 and
												// node_3, so the pointList index test excludes it.
												// The same node_4 is reached again later with node_2
												// and node_3 swapped.
												if (connectivityList_3.get(l).getName().startsWith("T") 
														&& connectivityList_2.get(k) == connectivityList_3.get(l)
														&& (this.pointList.indexOf(connectivityList_2.get(k)) != this.pointList.indexOf(node_1))
														&& (this.pointList.indexOf(connectivityList_3.get(l)) != this.pointList.indexOf(node_1))){
													Node node_4 = connectivityList_2.get(k);
													
													// This branch runs when node_4 lies past node_1 in
													// both row and column, in either direction. It emits
													// only node_1, node_2, node_4 and skips the rest of
													// the step with continue. The swapped pass then
													// emits node_1, node_3, node_4, so the loop is cut
													// along the node_1–node_4 diagonal.
													if ((node_1.getRow() > node_4.getRow() && node_1.getColumn() > node_4.getColumn()) || 
															(node_4.getRow() > node_1.getRow() && node_4.getColumn() > node_1.getColumn())){
														
														boolean hasInMemory = false;
														for (int lm = 0; lm < triMemory.size(); lm++){
															NodeMemory mem = triMemory.get(lm);
															if ((mem.n1 == node_1 && mem.n2 == node_2 && mem.n3 == node_4)
																	||
																(mem.n1 == node_1 && mem.n2 == node_4 && mem.n3 == node_2)
																	||
																(mem.n1 == node_2 && mem.n2 == node_1 && mem.n3 == node_4)
																	||
																(mem.n1 == node_2 && mem.n2 == node_4 && mem.n3 == node_1)
																	||
																(mem.n1 == node_4 && mem.n2 == node_2 && mem.n3 == node_1)
																	||
																(mem.n1 == node_4 && mem.n2 == node_1 && mem.n3 == node_2)
																	)
															{
																hasInMemory = true;
																break;
															}
														}
														if (!hasInMemory){
															triMemory.add(new NodeMemory(node_1, node_2, node_4));
															if (createRoof)
																this.AddTriangleToScene(node_1, node_4, node_2, 0, 1, 0);
															if (createRoof)
																this.AddTriangleToScene(node_1, node_2, node_4, 0, 0, 1);
															if (calcLoad)
																this.AddLoadTri(node_1,node_2,node_4);
														}
														continue;
													}
													
													// Otherwise the loop is cut along node_2–node_3 into
													// the triangles node_1, node_2, node_3 and node_2,
													// node_3, node_4, each checked against triMemory on
													// its own.
													boolean hasInMemory = false;
													for (int lm = 0; lm < triMemory.size(); lm++){
														NodeMemory mem = triMemory.get(lm);
														if ((mem.n1 == node_1 && mem.n2 == node_2 && mem.n3 == node_3)
																||
															(mem.n1 == node_1 && mem.n2 == node_3 && mem.n3 == node_2)
																||
															(mem.n1 == node_2 && mem.n2 == node_1 && mem.n3 == node_3)
																||
															(mem.n1 == node_2 && mem.n2 == node_3 && mem.n3 == node_1)
																||
															(mem.n1 == node_3 && mem.n2 == node_2 && mem.n3 == node_1)
																||
															(mem.n1 == node_3 && mem.n2 == node_1 && mem.n3 == node_2)
																)
														{
															hasInMemory = true;
															break;
														}
													}
													if (!hasInMemory){
														triMemory.add(new NodeMemory(node_1, node_2, node_3));
														if (createRoof)
															this.AddTriangleToScene(node_1, node_2, node_3, 1, 1, 0);
														if (createRoof)
															this.AddTriangleToScene(node_1, node_3, node_2, 1, 1, 0);
														if (calcLoad)
															this.AddLoadTri(node_1,node_2,node_3);
													}
													
													hasInMemory = false;
													for (int lm = 0; lm < triMemory.size(); lm++){
														NodeMemory mem = triMemory.get(lm);
														if ((mem.n1 == node_4 && mem.n2 == node_2 && mem.n3 == node_3)
																||
															(mem.n1 == node_4 && mem.n2 == node_3 && mem.n3 == node_2)
																||
															(mem.n1 == node_2 && mem.n2 == node_4 && mem.n3 == node_3)
																||
															(mem.n1 == node_2 && mem.n2 == node_3 && mem.n3 == node_4)
																||
															(mem.n1 == node_3 && mem.n2 == node_2 && mem.n3 == node_4)
																||
															(mem.n1 == node_3 && mem.n2 == node_4 && mem.n3 == node_2)
																)
														{
															hasInMemory = true;
															break;
														}
													}
													if (!hasInMemory){
														triMemory.add(new NodeMemory(node_2, node_3, node_4));
														if (createRoof)
															this.AddTriangleToScene(node_2, node_3, node_4, 0, 1, 1);
														if (createRoof)
															this.AddTriangleToScene(node_2, node_4, node_3, 0, 1, 1);
														if (calcLoad)
															this.AddLoadTri(node_2,node_3,node_4);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		// Reports the inherited tesselateTriangles value after the pass, and only when faces were
		// sent to the scene.
		if (createRoof){
			System.out.println("Number of triangles (real): " + this.tesselateTriangles);
		}
	}
}
