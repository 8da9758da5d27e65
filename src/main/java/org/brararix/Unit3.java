/*
 * Builds a space-truss grid of Units_X by Units_Z overlapping modules and estimates its member
 * forces. setNumberOfModules fixes ScaleX and ScaleZ so the whole top grid spans Size_X by Size_Z,
 * and processData uses those scales to fill pointList and connectionList with bottom nodes at y =
 * -Depth/2, top nodes at y = +Depth/2, and the lines between them. Nodes that coincide with a node
 * of an earlier module are fetched with FindPoint instead of being created again.
 * preCalculateForce turns a load into ForceTop, ForceBottom and ForceWeb for square layouts.
 * Triangulate walks the top nodes' connectivity to emit roof triangles and to collect quads for
 * load calculation.
 */
package org.brararix;

import java.util.ArrayList;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.cysazo.MainWindow;

/**
 * UNIT 3 MODULE
 */
public class Unit3 extends Unit {
	
	/**
	 * Calls setScale(216) and sets the depth to 216 * 0.150 = 32.4 through setDepth.
	 * setNumberOfModules later replaces the scale values but does not touch the depth.
	 */
	public Unit3() {
		System.out.println(this.getClass().toString() + ".Unit3()");
		
		setScale(216);
		
		DefaultDepthRatio = 0.150f;
		// Uses the literal 216 instead of reading the scale back, so both 216s must change
		// together to keep the depth at 0.150 of the scale.
		setDepth(216*DefaultDepthRatio);
	}

	/**
	 * Stores the module counts and derives scales so the full top grid fits Size_X by Size_Z.
	 * Neighbouring modules sit 2/3 of a scale unit apart and each module's top grid is one unit
	 * wide, so n modules span 1 + (n - 1) * 2/3 units. A count of 0 or 1 leaves the loop unrun and
	 * the span at 1.
	 */
	@Override
	public void setNumberOfModules(int x, int z) {
		Units_X = x;
		Units_Z = z;		

		// Example: Units_X = 3 gives 1 + 2/3 + 2/3 = 7/3, so with Size_X = 700 this yields Scale =
		// ScaleX = 300.
		float spansize = 1f;		
		for (int i = 1; i < Units_X; i++) {
			spansize += 2f/3f;
		}
		
		// Scale and ScaleX both carry the X result. ScaleZ is computed separately, so a non-square
		// layout gets different X and Z scales.
		Scale = Size_X/spansize;
		ScaleX = Scale;
		
		// The same variable is reused for Z, so the span printed below is the Z span, not the X
		// one.
		spansize = 1f;		
		for (int i = 1; i < Units_Z; i++) {
			spansize += 2f/3f;
		}
		
		ScaleZ = Size_Z/spansize;
		
		System.out.println("Modules: " + Units_X + ", " + Units_Z);
		System.out.println("Spansize:" + spansize);
		System.out.println("Scale:" + Scale);
	}

	/**
	 * Passes the label "UNIT3" to the inherited export.
	 */
	@Override
	public void exportX3D() {
		System.out.println(this.getClass().toString() + ".exportX3D()");
		
		super.exportX3D("UNIT3");
	}

	/**
	 * Rebuilds the node and line lists from scratch for the current Units_X, Units_Z, ScaleX,
	 * ScaleZ and Depth. A module (i, j) has up to nine bottom positions, B1–B9, and a 4 by 4 grid
	 * of top positions. The first module creates all of its nodes. Later modules create only the
	 * nodes not owned by the module before them in X, in Z or diagonally, and add only the lines
	 * those modules have not already added.
	 */
	@Override
	public void processData() {
		System.out.println(this.getClass().toString() + ".processData()");
		
		System.out.println("processing data for (" + Units_X +", " + Units_Z + ")!");
		
		// The lists may still be null on the first call; after that the same list objects are
		// reused.
		if (connectionList == null) {
			connectionList = new ArrayList<Connection>();
		}
		
		if (pointList == null) {
			pointList = new ArrayList<Node>();	
		}
		
		// Clearing first means a second call replaces the structure instead of appending a second
		// copy of the grid.
		pointList.clear();
		connectionList.clear();
		
		// i is the outer loop and j the inner one, so every FindPoint call below reaches only a
		// module with a smaller i, a smaller j or both, and this order has already visited that
		// module. With zero modules in either direction nothing is built and both lists stay
		// empty.
		for (int i = 0; i < Units_X; i++) {
			for (int j = 0; j < Units_Z; j++) {
				// The first module creates every node. Module centres step 2/3 apart and are
				// centred on the origin by subtracting (Units_X - 1)/3. For Units_X = 3 the
				// centres lie at -2/3, 0 and 2/3 times ScaleX.
				if (i == 0 && j == 0) {
					/* Bottom nodes */
					Node B1 = new Node((1.0/3.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (1.0/3.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B1", i, j);
					// Each coordinate is (local offset + module centre) times the axis scale.
					// Example: B2 at local (-1/3, 1/3) in module (0, 0) of a 3 by 3 layout with
					// ScaleX = ScaleZ = 300 lands at x = (-1/3 - 2/3) * 300 = -300 and z = (1/3 -
					// 2/3) * 300 = -100. Bottom nodes use local offsets of 0 and ±1/3.
					Node B2 = new Node((-1.0/3.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (1.0/3.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B2", i, j);
					Node B3 = new Node((0.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (0.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B3", i, j);
					Node B4 = new Node((1.0/3.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (-1.0/3.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B4", i, j);
					Node B5 = new Node((-1.0/3.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (-1.0/3.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B5", i, j);
					Node B6 = new Node((-1.0/3.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (0.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B6", i, j);
					Node B7 = new Node((0.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (-1.0/3.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B7", i, j);
					
					/* Top nodes */
					Node T1  = new Node((0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T1", i, j);
					// Top nodes lie at +Depth/2 on local offsets ±1/6 and ±1/2. T1 to T4 sit at z
					// = 1/2 and run from x = 1/2 to -1/2, and each later group of four sits one
					// row of 1/3 further toward negative z. For a row of 3 modules the outer top
					// nodes reach ±(2/3 + 1/2) = ±7/6, a width of 7/3, which matches the span from
					// setNumberOfModules.
					Node T2  = new Node((1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T2", i, j);
					Node T3  = new Node((-1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T3", i, j);
					Node T4  = new Node((-0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T4", i, j);
					Node T5  = new Node((0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T5", i, j);
					Node T6  = new Node((1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T6", i, j);
					Node T7  = new Node((-1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T7", i, j);
					Node T8  = new Node((-0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T8", i, j);
					Node T9  = new Node((0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (-1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T9", i, j);
					Node T10 = new Node((1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (-1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T10", i, j);
					Node T11 = new Node((-1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (-1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T11", i, j);
					Node T12 = new Node((-0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (-1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T12", i, j);
					Node T13 = new Node((0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (-0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T13", i, j);
					Node T14 = new Node((1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (-0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T14", i, j);
					Node T15 = new Node((-1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (-0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T15", i, j);
					Node T16 = new Node((-0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (-0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T16", i, j);

					/* Bottom lines */
					Connection B1B3 = new Connection(B1, B3);
					// B1, B2, B4 and B5 are each tied to the centre node B3. B6 joins B2 and B5,
					// and B7 joins B4 and B5.
					Connection B2B3 = new Connection(B2, B3);
					Connection B3B4 = new Connection(B3, B4);
					Connection B3B5 = new Connection(B3, B5);
					Connection B2B6 = new Connection(B2, B6);
					Connection B5B6 = new Connection(B5, B6);
					Connection B4B7 = new Connection(B4, B7);
					Connection B5B7 = new Connection(B5, B7);
					
					/* Top lines */
					Connection T1T2	  = new Connection(T1 , T2);
					// The 24 top lines are exactly the edges of the 4 by 4 grid, 12 along rows and
					// 12 along columns. There are no diagonals, so the top surface is made of
					// squares rather than triangles.
					Connection T1T5	  = new Connection(T1 , T5);
					Connection T2T3	  = new Connection(T2 , T3);
					Connection T2T6	  = new Connection(T2 , T6);
					Connection T3T4	  = new Connection(T3 , T4);
					Connection T3T7	  = new Connection(T3 , T7);
					Connection T4T8	  = new Connection(T4 , T8);
					Connection T5T6	  = new Connection(T5 , T6);
					Connection T5T9	  = new Connection(T5 , T9);
					Connection T6T7	  = new Connection(T6 , T7);
					Connection T6T10  = new Connection(T6 , T10);
					Connection T7T8	  = new Connection(T7 , T8);
					Connection T7T11  = new Connection(T7 , T11);
					Connection T8T12  = new Connection(T8 , T12);
					Connection T9T10  = new Connection(T9 , T10);
					Connection T9T13  = new Connection(T9 , T13);
					Connection T10T11 = new Connection(T10, T11);
					Connection T10T14 = new Connection(T10, T14);
					Connection T11T12 = new Connection(T11, T12);
					Connection T11T15 = new Connection(T11, T15);
					Connection T12T16 = new Connection(T12, T16);
					Connection T13T14 = new Connection(T13, T14);
					Connection T14T15 = new Connection(T14, T15);
					Connection T15T16 = new Connection(T15, T16);
					
					/* Bottom to top lines */
					Connection B1T1 = new Connection(B1, T1);
					// Each bottom node is joined to the four top nodes at the corners of the top
					// cell it sits under. B1 at (1/3, 1/3) lies under the cell bounded by 1/6 and
					// 1/2, whose corners are T1, T2, T5 and T6. Seven bottom nodes times four
					// gives 28 web lines.
					Connection B1T2 = new Connection(B1, T2);
					Connection B1T5 = new Connection(B1, T5);
					Connection B1T6 = new Connection(B1, T6);
					Connection B2T3 = new Connection(B2, T3);
					Connection B2T4 = new Connection(B2, T4);
					Connection B2T7 = new Connection(B2, T7);
					Connection B2T8 = new Connection(B2, T8);
					Connection B3T6 = new Connection(B3, T6);
					Connection B3T7 = new Connection(B3, T7);
					Connection B3T10 = new Connection(B3, T10);
					Connection B3T11 = new Connection(B3, T11);
					Connection B4T9 = new Connection(B4, T9);
					Connection B4T10 = new Connection(B4, T10);
					Connection B4T13 = new Connection(B4, T13);
					Connection B4T14 = new Connection(B4, T14);
					Connection B5T11 = new Connection(B5, T11);
					Connection B5T12 = new Connection(B5, T12);
					Connection B5T15 = new Connection(B5, T15);
					Connection B5T16 = new Connection(B5, T16);
					Connection B6T7 = new Connection(B6, T7);
					Connection B6T8 = new Connection(B6, T8);
					Connection B6T11 = new Connection(B6, T11);
					Connection B6T12 = new Connection(B6, T12);
					Connection B7T10 = new Connection(B7, T10);
					Connection B7T11 = new Connection(B7, T11);					
					Connection B7T14 = new Connection(B7, T14);
					Connection B7T15 = new Connection(B7, T15);
					
					// Only this module adds all 23 of its nodes. Later modules add only the nodes
					// they create, so fetched shared nodes are not added again.
					pointList.add(B1);
					pointList.add(B2);
					pointList.add(B3);
					pointList.add(B4);
					pointList.add(B5);
					pointList.add(B6);
					pointList.add(B7);
					
					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T3);
					pointList.add(T4);
					pointList.add(T5);
					pointList.add(T6);
					pointList.add(T7);
					pointList.add(T8);
					pointList.add(T9);
					pointList.add(T10);
					pointList.add(T11);
					pointList.add(T12);
					pointList.add(T13);
					pointList.add(T14);
					pointList.add(T15);
					pointList.add(T16);
					
					/* Bottom lines */
					connectionList.add(B1B3);
					connectionList.add(B2B3);
					connectionList.add(B3B4);
					connectionList.add(B3B5);
					connectionList.add(B2B6);
					connectionList.add(B5B6);
					connectionList.add(B4B7);
					connectionList.add(B5B7);
					
					/* Top lines */
					connectionList.add(T1T2);
					connectionList.add(T1T5);
					connectionList.add(T2T3);
					connectionList.add(T2T6);
					connectionList.add(T3T4);
					connectionList.add(T3T7);
					connectionList.add(T4T8);
					connectionList.add(T5T6);
					connectionList.add(T5T9);
					connectionList.add(T6T7);
					connectionList.add(T6T10);
					connectionList.add(T7T8);
					connectionList.add(T7T11);
					connectionList.add(T8T12);
					connectionList.add(T9T10);
					connectionList.add(T9T13);
					connectionList.add(T10T11);
					connectionList.add(T10T14);
					connectionList.add(T11T12);
					connectionList.add(T11T15);
					connectionList.add(T12T16);
					connectionList.add(T13T14);
					connectionList.add(T14T15);
					connectionList.add(T15T16);
					
					/* Bottom to top lines */
					connectionList.add(B1T1);
					connectionList.add(B1T2);
					connectionList.add(B1T5);
					connectionList.add(B1T6);
					connectionList.add(B2T3);
					connectionList.add(B2T4);
					connectionList.add(B2T7);
					connectionList.add(B2T8);
					connectionList.add(B3T6);
					connectionList.add(B3T7);
					connectionList.add(B3T10);
					connectionList.add(B3T11);
					connectionList.add(B4T9);
					connectionList.add(B4T10);
					connectionList.add(B4T13);
					connectionList.add(B4T14);
					connectionList.add(B5T11);
					connectionList.add(B5T12);
					connectionList.add(B5T15);
					connectionList.add(B5T16);
					connectionList.add(B6T7);
					connectionList.add(B6T8);
					connectionList.add(B6T11);
					connectionList.add(B6T12);
					connectionList.add(B7T10);
					connectionList.add(B7T11);
					connectionList.add(B7T14);
					connectionList.add(B7T15);
					
					// The module with the largest j gets an extra bottom node B8 at local (0, 1/3)
					// on its +Z side. B8 is joined to B1 and B2 beside it and to T2, T3, T6 and
					// T7, the corners of the cell above it. In a single-module layout both this
					// block and the B9 block run, giving 25 nodes.
					if (j == Units_Z-1) {
						/* Extra bottom node along the last module in Z */
						Node B8 = new Node((0.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (1.0/3.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B8", i, j);
						pointList.add(B8);
						connectionList.add(new Connection(B1, B8));
						connectionList.add(new Connection(B2, B8));
						connectionList.add(new Connection(B8, T2));
						connectionList.add(new Connection(B8, T3));
						connectionList.add(new Connection(B8, T6));
						connectionList.add(new Connection(B8, T7));
					}
					
					// The module with the largest i gets B9 at local (1/3, 0) on its +X side. B9
					// is joined to B1 and B4 and to T5, T6, T9 and T10, the corners of the cell
					// above it.
					if (i == Units_X-1) {
						/* Extra bottom node along the last module in X */
						Node B9 = new Node((1.0/3.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (0.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B9", i, j);
						pointList.add(B9);
						connectionList.add(new Connection(B1, B9));
						connectionList.add(new Connection(B4, B9));
						connectionList.add(new Connection(B9, T5));
						connectionList.add(new Connection(B9, T6));
						connectionList.add(new Connection(B9, T9));
						connectionList.add(new Connection(B9, T10));
					}
				}
				else if (i == 0 && j > 0) {
					/* Bottom nodes, B4 and B5 are shared with the previous module in Z */
					Node B1 = new Node((1.0/3.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (1.0/3.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B1", i, j);
					Node B2 = new Node((-1.0/3.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (1.0/3.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B2", i, j);
					Node B3 = new Node((0.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (0.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B3", i, j);
					// Module (i, j-1) is 2/3 lower in Z, so its B1 at z offset 1/3 sits at 1/3 -
					// 2/3 = -1/3 here, which is the B4 position. Its B2 likewise becomes B5.
					Node B4 = FindPoint("B1", i, j-1);
					Node B5 = FindPoint("B2", i, j-1);
					// No B7 is declared in this branch, so B4B7, B5B7 and B7's web lines are left
					// out.
					Node B6 = new Node((-1.0/3.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (0.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B6", i, j);
					
					/* Top nodes, T9 to T12 are shared with the previous module in Z */
					Node T1  = new Node((0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T1", i, j);
					Node T2  = new Node((1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T2", i, j);
					Node T3  = new Node((-1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T3", i, j);
					Node T4  = new Node((-0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T4", i, j);
					Node T5  = new Node((0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T5", i, j);
					Node T6  = new Node((1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T6", i, j);
					Node T7  = new Node((-1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T7", i, j);
					Node T8  = new Node((-0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T8", i, j);
					// The previous module's first top row at z = 1/2 lands at 1/2 - 2/3 = -1/6,
					// this module's third row, so its T1–T4 become T9–T12 here. Its second row
					// lands at -1/2, so T13–T16 are not declared at all.
					Node T9  = FindPoint("T1", i, j-1);
					Node T10 = FindPoint("T2", i, j-1);
					Node T11 = FindPoint("T3", i, j-1);
					Node T12 = FindPoint("T4", i, j-1);

					/* Bottom lines */
					Connection B1B3 = new Connection(B1, B3);
					Connection B2B3 = new Connection(B2, B3);
					Connection B3B4 = new Connection(B3, B4);
					Connection B3B5 = new Connection(B3, B5);
					Connection B2B6 = new Connection(B2, B6);
					Connection B5B6 = new Connection(B5, B6);
					
					/* Top lines */
					Connection T1T2	  = new Connection(T1 , T2);
					Connection T1T5	  = new Connection(T1 , T5);
					Connection T2T3	  = new Connection(T2 , T3);
					Connection T2T6	  = new Connection(T2 , T6);
					Connection T3T4	  = new Connection(T3 , T4);
					Connection T3T7	  = new Connection(T3 , T7);
					Connection T4T8	  = new Connection(T4 , T8);
					Connection T5T6	  = new Connection(T5 , T6);
					// T5T9 to T8T12 join the new rows to the shared row. The previous module
					// already added the lines along the shared row as its T1T2, T2T3 and T3T4, and
					// they are not added again.
					Connection T5T9	  = new Connection(T5 , T9);
					Connection T6T7	  = new Connection(T6 , T7);
					Connection T6T10  = new Connection(T6 , T10);
					Connection T7T8	  = new Connection(T7 , T8);
					Connection T7T11  = new Connection(T7 , T11);
					Connection T8T12  = new Connection(T8 , T12);
					Connection T9T10  = new Connection(T9 , T10);
					
					/* Bottom to top lines */
					Connection B1T1 = new Connection(B1, T1);
					Connection B1T2 = new Connection(B1, T2);
					Connection B1T5 = new Connection(B1, T5);
					Connection B1T6 = new Connection(B1, T6);
					Connection B2T3 = new Connection(B2, T3);
					Connection B2T4 = new Connection(B2, T4);
					Connection B2T7 = new Connection(B2, T7);
					Connection B2T8 = new Connection(B2, T8);
					Connection B3T6 = new Connection(B3, T6);
					Connection B3T7 = new Connection(B3, T7);
					// B3 sits at this module's centre, under the cell whose corners at z = -1/6
					// are the fetched T10 and T11.
					Connection B3T10 = new Connection(B3, T10);
					Connection B3T11 = new Connection(B3, T11);
					Connection B6T7 = new Connection(B6, T7);
					Connection B6T8 = new Connection(B6, T8);
					Connection B6T11 = new Connection(B6, T11);
					Connection B6T12 = new Connection(B6, T12);
					
					// Only the four bottom and eight top nodes created here are added; the fetched
					// ones are already in pointList.
					pointList.add(B1);
					pointList.add(B2);
					pointList.add(B3);
					pointList.add(B6);
					
					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T3);
					pointList.add(T4);
					pointList.add(T5);
					pointList.add(T6);
					pointList.add(T7);
					pointList.add(T8);
					
					/* Bottom lines */
					connectionList.add(B1B3);
					connectionList.add(B2B3);
					connectionList.add(B3B4);
					connectionList.add(B3B5);
					connectionList.add(B2B6);
					connectionList.add(B5B6);
					
					/* Top lines */
					connectionList.add(T1T2);
					connectionList.add(T1T5);
					connectionList.add(T2T3);
					connectionList.add(T2T6);
					connectionList.add(T3T4);
					connectionList.add(T3T7);
					connectionList.add(T4T8);
					connectionList.add(T5T6);
					connectionList.add(T5T9);
					connectionList.add(T6T7);
					connectionList.add(T6T10);
					connectionList.add(T7T8);
					connectionList.add(T7T11);
					connectionList.add(T8T12);
					
					/* Bottom to top lines */
					connectionList.add(B1T1);
					connectionList.add(B1T2);
					connectionList.add(B1T5);
					connectionList.add(B1T6);
					connectionList.add(B2T3);
					connectionList.add(B2T4);
					connectionList.add(B2T7);
					connectionList.add(B2T8);
					connectionList.add(B3T6);
					connectionList.add(B3T7);
					connectionList.add(B3T10);
					connectionList.add(B3T11);
					connectionList.add(B6T7);
					connectionList.add(B6T8);
					connectionList.add(B6T11);
					connectionList.add(B6T12);
					
					// Same B8 edge node and lines as in the first module, here built as named
					// locals before being added.
					if (j == Units_Z-1) {
						// Extra bottom node along the last module in Z
						Node B8 = new Node((0.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (1.0/3.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B8", i, j);
						Connection B1B8 = new Connection(B1, B8);
						Connection B2B8 = new Connection(B2, B8);
						
						Connection B8T2 = new Connection(B8, T2);
						Connection B8T3 = new Connection(B8, T3);
						Connection B8T6 = new Connection(B8, T6);
						Connection B8T7 = new Connection(B8, T7);
						
						pointList.add(B8);
						
						connectionList.add(B1B8);
						connectionList.add(B2B8);
						
						connectionList.add(B8T2);
						connectionList.add(B8T3);
						connectionList.add(B8T6);
						connectionList.add(B8T7);
					}
					
					// B4 here is the fetched B1 of module (i, j-1), so B4B9 ties this edge node to
					// that module's node.
					if (i == Units_X-1) {
						/* Extra bottom node along the last module in X */
						Node B9 = new Node((1.0/3.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (0.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B9", i, j);
						pointList.add(B9);
						connectionList.add(new Connection(B1, B9));
						connectionList.add(new Connection(B4, B9));
						connectionList.add(new Connection(B9, T5));
						connectionList.add(new Connection(B9, T6));
						connectionList.add(new Connection(B9, T9));
						connectionList.add(new Connection(B9, T10));
					}
				}
				else if (i > 0 && j == 0) {
					/* Bottom nodes, B2 and B5 are shared with the previous module in X */
					Node B1 = new Node((1.0/3.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (1.0/3.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B1", i, j);
					// Module (i-1, j) is 2/3 lower in X, so its B1 at x offset 1/3 lands at -1/3,
					// the B2 position, and its B4 lands at the B5 position.
					Node B2 = FindPoint("B1", i-1, j);
					Node B3 = new Node((0.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (0.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B3", i, j);
					Node B4 = new Node((1.0/3.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (-1.0/3.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B4", i, j);
					Node B5 = FindPoint("B4", i-1, j);
					// B7 is new here and no B6 is declared, so B2B6, B5B6 and B6's web lines are
					// left out in this branch.
					Node B7 = new Node((0.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (-1.0/3.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B7", i, j);
					
					/* Top nodes, T3, T7, T11 and T15 are shared with the previous module in X */
					Node T1  = new Node((0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T1", i, j);
					Node T2  = new Node((1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T2", i, j);
					// The previous module's x = 1/2 column lands at -1/6, so its T1, T5, T9 and
					// T13 become T3, T7, T11 and T15. Its x = 1/6 column lands at -1/2, so T4, T8,
					// T12 and T16 are not declared.
					Node T3  = FindPoint("T1", i-1, j);
					Node T5  = new Node((0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T5", i, j);
					Node T6  = new Node((1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T6", i, j);
					Node T7  = FindPoint("T5", i-1, j);
					Node T9  = new Node((0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (-1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T9", i, j);
					Node T10 = new Node((1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (-1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T10", i, j);
					Node T11 = FindPoint("T9", i-1, j);
					Node T13 = new Node((0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (-0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T13", i, j);
					Node T14 = new Node((1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (-0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T14", i, j);
					Node T15 = FindPoint("T13", i-1, j);

					/* Bottom lines */
					Connection B1B3 = new Connection(B1, B3);
					Connection B2B3 = new Connection(B2, B3);
					Connection B3B4 = new Connection(B3, B4);
					Connection B3B5 = new Connection(B3, B5);
					Connection B4B7 = new Connection(B4, B7);
					Connection B5B7 = new Connection(B5, B7);
					
					/* Top lines */
					Connection T1T2	  = new Connection(T1 , T2);
					Connection T1T5	  = new Connection(T1 , T5);
					// T2T3, T6T7, T10T11 and T14T15 join the new column to the shared one. The
					// lines along the shared column were added by the previous module as its T1T5,
					// T5T9 and T9T13.
					Connection T2T3	  = new Connection(T2 , T3);
					Connection T2T6	  = new Connection(T2 , T6);
					Connection T5T6	  = new Connection(T5 , T6);
					Connection T5T9	  = new Connection(T5 , T9);
					Connection T6T7	  = new Connection(T6 , T7);
					Connection T6T10  = new Connection(T6 , T10);
					Connection T9T10  = new Connection(T9 , T10);
					Connection T9T13  = new Connection(T9 , T13);
					Connection T10T11 = new Connection(T10, T11);
					Connection T10T14 = new Connection(T10, T14);
					Connection T13T14 = new Connection(T13, T14);
					Connection T14T15 = new Connection(T14, T15);
					
					/* Bottom to top lines */
					Connection B1T1 = new Connection(B1, T1);
					Connection B1T2 = new Connection(B1, T2);
					Connection B1T5 = new Connection(B1, T5);
					Connection B1T6 = new Connection(B1, T6);
					Connection B3T6 = new Connection(B3, T6);
					Connection B3T7 = new Connection(B3, T7);
					Connection B3T10 = new Connection(B3, T10);
					Connection B3T11 = new Connection(B3, T11);
					Connection B4T9 = new Connection(B4, T9);
					Connection B4T10 = new Connection(B4, T10);
					Connection B4T13 = new Connection(B4, T13);
					Connection B4T14 = new Connection(B4, T14);
					Connection B7T10 = new Connection(B7, T10);
					Connection B7T11 = new Connection(B7, T11);					
					Connection B7T14 = new Connection(B7, T14);
					Connection B7T15 = new Connection(B7, T15);
					
					// Four bottom and eight top nodes are new here, the same count as in the i ==
					// 0, j > 0 case.
					pointList.add(B1);
					pointList.add(B3);
					pointList.add(B4);
					pointList.add(B7);
					
					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T5);
					pointList.add(T6);
					pointList.add(T9);
					pointList.add(T10);
					pointList.add(T13);
					pointList.add(T14);
					
					/* Bottom lines */
					connectionList.add(B1B3);
					connectionList.add(B2B3);
					connectionList.add(B3B4);
					connectionList.add(B3B5);
					connectionList.add(B4B7);
					connectionList.add(B5B7);
					
					/* Top lines */
					connectionList.add(T1T2);
					connectionList.add(T1T5);
					connectionList.add(T2T3);
					connectionList.add(T2T6);
					connectionList.add(T5T6);
					connectionList.add(T5T9);
					connectionList.add(T6T7);
					connectionList.add(T6T10);
					connectionList.add(T9T10);
					connectionList.add(T9T13);
					connectionList.add(T10T11);
					connectionList.add(T10T14);
					connectionList.add(T13T14);
					connectionList.add(T14T15);
					
					/* Bottom to top lines */
					connectionList.add(B1T1);
					connectionList.add(B1T2);
					connectionList.add(B1T5);
					connectionList.add(B1T6);
					connectionList.add(B3T6);
					connectionList.add(B3T7);
					connectionList.add(B3T10);
					connectionList.add(B3T11);
					connectionList.add(B4T9);
					connectionList.add(B4T10);
					connectionList.add(B4T13);
					connectionList.add(B4T14);
					connectionList.add(B7T10);
					connectionList.add(B7T11);
					connectionList.add(B7T14);
					connectionList.add(B7T15);
					
					if (i == Units_X-1) {
						/* Extra bottom node along the last module in X */
						Node B9 = new Node((1.0/3.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (0.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B9", i, j);
						
						Connection B1B9 = new Connection(B1, B9);
						Connection B4B9 = new Connection(B4, B9);
						
						Connection B9T5 = new Connection(B9, T5);
						Connection B9T6 = new Connection(B9, T6);
						Connection B9T9 = new Connection(B9, T9);
						Connection B9T10 = new Connection(B9, T10);
						
						pointList.add(B9);

						connectionList.add(B1B9);
						connectionList.add(B4B9);
						
						connectionList.add(B9T5);
						connectionList.add(B9T6);
						connectionList.add(B9T9);
						connectionList.add(B9T10);
					}
					
					// B2, T3 and T7 are fetched from module (i-1, j), so B8's lines to them reach
					// into that module's nodes.
					if (j == Units_Z-1) {
						/* Extra bottom node along the last module in Z */
						Node B8 = new Node((0.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (1.0/3.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B8", i, j);
						pointList.add(B8);
						connectionList.add(new Connection(B1, B8));
						connectionList.add(new Connection(B2, B8));
						connectionList.add(new Connection(B8, T2));
						connectionList.add(new Connection(B8, T3));
						connectionList.add(new Connection(B8, T6));
						connectionList.add(new Connection(B8, T7));
					}
				}
				else if (i > 0 && j > 0) {
					/* Bottom nodes, B2, B4 and B5 are shared with neighbouring modules */
					Node B1 = new Node((1.0/3.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (1.0/3.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B1", i, j);
					// Only B1 and B3 are new. B2 is B1 of (i-1, j) at x = 1/3 - 2/3 = -1/3, B4 is
					// B1 of (i, j-1) at z = -1/3, and B5 is B1 of (i-1, j-1) at (-1/3, -1/3).
					Node B2 = FindPoint("B1", i-1, j);
					Node B3 = new Node((0.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (0.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B3", i, j);
					Node B4 = FindPoint("B1", i, j-1);
					Node B5 = FindPoint("B1", i-1, j-1);
					
					/* Top nodes, T3, T7, T9, T10 and T11 are shared with neighbouring modules */
					Node T1  = new Node((0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T1", i, j);
					Node T2  = new Node((1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (0.5 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T2", i, j);
					// T3 and T7 come from the module before in X: its T1 and T5 at x = 1/2 - 2/3 =
					// -1/6. T9 and T10 come from the module before in Z: its T1 and T2 at z =
					// -1/6. T11 comes from the diagonal module, whose T1 at (1/2, 1/2) shifts to
					// (-1/6, -1/6).
					Node T3  = FindPoint("T1", i-1, j);
					Node T5  = new Node((0.5 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T5", i, j);
					Node T6  = new Node((1.0/6.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, Depth/2f, (1.0/6.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "T6", i, j);
					Node T7  = FindPoint("T5", i-1, j);
					Node T9  = FindPoint("T1", i, j-1);
					Node T10 = FindPoint("T2", i, j-1);
					Node T11 = FindPoint("T1", i-1, j-1);

					/* Bottom lines */
					Connection B1B3 = new Connection(B1, B3);
					// B6 and B7 are absent in this branch, so only the four lines to the centre
					// node B3 are made.
					Connection B2B3 = new Connection(B2, B3);
					Connection B3B4 = new Connection(B3, B4);
					Connection B3B5 = new Connection(B3, B5);
					
					/* Top lines */
					Connection T1T2	  = new Connection(T1 , T2);
					// Of the top lines, only those touching T1, T2, T5 or T6 are new. Every line
					// between two fetched top nodes belongs to an earlier module.
					Connection T1T5	  = new Connection(T1 , T5);
					Connection T2T3	  = new Connection(T2 , T3);
					Connection T2T6	  = new Connection(T2 , T6);
					Connection T5T6	  = new Connection(T5 , T6);
					Connection T5T9	  = new Connection(T5 , T9);
					Connection T6T7	  = new Connection(T6 , T7);
					Connection T6T10  = new Connection(T6 , T10);
					
					/* Bottom to top lines */
					Connection B1T1 = new Connection(B1, T1);
					Connection B1T2 = new Connection(B1, T2);
					Connection B1T5 = new Connection(B1, T5);
					Connection B1T6 = new Connection(B1, T6);
					Connection B3T6 = new Connection(B3, T6);
					Connection B3T7 = new Connection(B3, T7);
					Connection B3T10 = new Connection(B3, T10);
					Connection B3T11 = new Connection(B3, T11);
					
					// Worked count for a 2 by 2 layout: 23 nodes from (0, 0), 12 each from (0, 1)
					// and (1, 0), and 6 from (1, 1). Adding B8 in both j = 1 modules and B9 in
					// both i = 1 modules gives 57 in total.
					pointList.add(B1);
					pointList.add(B3);
					
					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T5);
					pointList.add(T6);
					
					/* Bottom lines */
					connectionList.add(B1B3);
					connectionList.add(B2B3);
					connectionList.add(B3B4);
					connectionList.add(B3B5);
					
					/* Top lines */
					connectionList.add(T1T2);
					connectionList.add(T1T5);
					connectionList.add(T2T3);
					connectionList.add(T2T6);
					connectionList.add(T5T6);
					connectionList.add(T5T9);
					connectionList.add(T6T7);
					connectionList.add(T6T10);
					
					/* Bottom to top lines */
					connectionList.add(B1T1);
					connectionList.add(B1T2);
					connectionList.add(B1T5);
					connectionList.add(B1T6);
					connectionList.add(B3T6);
					connectionList.add(B3T7);
					connectionList.add(B3T10);
					connectionList.add(B3T11);
					
					// B2, T3 and T7 here are fetched nodes, so B8's lines reach into the module
					// before it in X.
					if (j == Units_Z-1) {
						/* Extra bottom node along the last module in Z */
						Node B8 = new Node((0.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (1.0/3.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B8", i, j);
						
						Connection B1B8 = new Connection(B1, B8);
						Connection B2B8 = new Connection(B2, B8);
						
						Connection B8T2 = new Connection(B8, T2);
						Connection B8T3 = new Connection(B8, T3);
						Connection B8T6 = new Connection(B8, T6);
						Connection B8T7 = new Connection(B8, T7);
						
						pointList.add(B8);

						connectionList.add(B1B8);
						connectionList.add(B2B8);
						
						connectionList.add(B8T2);
						connectionList.add(B8T3);
						
						connectionList.add(B8T6);
						connectionList.add(B8T7);
					}
					
					// B4, T9 and T10 are fetched from module (i, j-1), so B9's lines reach into
					// that module.
					if (i == Units_X-1) {
						/* Extra bottom node along the last module in X */
						Node B9 = new Node((1.0/3.0 + 2.0/3.0*i - (Units_X - 1.0)*(1.0/3.0))*ScaleX, -Depth/2f, (0.0 + 2.0/3.0*j - (Units_Z - 1.0)*(1.0/3.0))*ScaleZ, "B9", i, j);
						
						Connection B1B9 = new Connection(B1, B9);
						Connection B4B9 = new Connection(B4, B9);
						
						Connection B9T5 = new Connection(B9, T5);
						Connection B9T6 = new Connection(B9, T6);
						Connection B9T9 = new Connection(B9, T9);
						Connection B9T10 = new Connection(B9, T10);
						
						pointList.add(B9);

						connectionList.add(B1B9);
						connectionList.add(B4B9);
						
						connectionList.add(B9T5);
						connectionList.add(B9T6);
						connectionList.add(B9T9);
						connectionList.add(B9T10);
					}
				}
			}
		}
	}

	/**
	 * Sets ForceTop, ForceBottom and ForceWeb from the load, each only when its flag is set. Each
	 * base value comes from a closed-form estimate for the support type and is then multiplied by
	 * a correction factor fitted to n = Units_X * 2. Nothing is computed unless Size_X equals
	 * Size_Z. Types other than CORNER, PYRAMID, TREE and EDGE leave all three fields as they were.
	 * When debug is non-null the intermediate values are appended to it.
	 */
	@Override
	public void preCalculateForce(MainWindow.SupportType type, float load, boolean top, boolean bottom, boolean web, StringBuilder debug) {
		System.out.println(this.getClass().toString() + ".preCalculateForce()");
		
		// A non-square layout skips everything and leaves earlier force values in place.
		if (Size_X == Size_Z) {
			if (debug != null) {
				// The count printed is Units_X * 2, as a float, for both directions. The equations
				// below use Size_X and Units_X, not their Z counterparts.
				debug.append("\n\tNumber of units used in equations: " + (float)(Units_X*2) + " by " + (float)(Units_X*2));
			}

			// M and V are the same for CORNER, PYRAMID and TREE. Example: Size_X = 480, Units_X =
			// 2 and load = 1000 give (480/12)^2 = 1600, Size_X / Units_X / 2 = 120 and load/1000 =
			// 1, so M = 0.153 * 1600 * 120 / 12 = 2448. V is a quarter of TotalArea times
			// load/1000.
			if (type == MainWindow.SupportType.CORNER || type == MainWindow.SupportType.PYRAMID || type == MainWindow.SupportType.TREE) {
				/*****************************
				 * TOP/BOTTOM CHORD EQUATION *
				 *****************************/
				double M = 0.153*(Size_X/12d)*(Size_X/12d)*(Size_X/Units_X/2d)*(load/1000d)/12d;
					
				/***********************
				 * WEB MEMBER EQUATION *
				 ***********************/
				double V = TotalArea*(load/1000d)/4d;
					
				// theta is the angle whose tangent is sqrt(2) * Depth over Size_X / Units_X / 2.
				// With Depth = 32.4 and 120 this is atan(45.82 / 120) ≈ 0.365 rad.
				double theta = Math.atan( (Math.sqrt(2) * Depth) / (Size_X/Units_X/2d) );

				/*************
				 * Top chord *
				 *************/
				if (top) {
					// The top force is negative, and the bottom force below is its positive
					// mirror. With M = 2448 and Depth = 32.4, Fk = -12 * 2448 / 32.4 ≈ -906.7.
					double Fk = -12*M/Depth;
								
					// Each call assigns the base value afresh before the correction further down
					// multiplies it, so repeated calls do not compound the factor.
					ForceTop = (float)Fk;
								
					if (debug != null) {
						debug.append("\n\tM: " + M);
						debug.append("\n\tV: " + V);
						debug.append("\n\ttheta: " + theta);
						debug.append("\n\tF(k): " + ForceTop);
					}
				}

				/****************
				 * Bottom chord *
				 ****************/
				if (bottom) {
					// Same magnitude as the top chord, with the sign flipped.
					double Fk = 12*M/Depth;

					ForceBottom = (float)Fk;

					if (debug != null) {
						debug.append("\n\tM: " + M);
						debug.append("\n\tV: " + V);
						debug.append("\n\ttheta: " + theta);
						debug.append("\n\tF(k): " + Fk);
					}
				}
					
				/***************
				 * Web members *
				 ***************/
				if (web) {
					// With theta ≈ 0.365 rad, sin(theta) ≈ 0.357, so Fk ≈ -V / 0.714 ≈ -1.40 * V.
					double Fk = -V / (2*Math.sin(theta));

					ForceWeb = (float)Fk;
							
					if (debug != null) {
						debug.append("\n\tM: " + M);
						debug.append("\n\tV: " + V);
						debug.append("\n\ttheta: " + theta);
						debug.append("\n\tF(k): " + Fk);
					}
				}
			}
			else if (type == MainWindow.SupportType.EDGE) {
				/*****************************
				 * TOP/BOTTOM CHORD EQUATION *
				 *****************************/
				double M = 5.656854249492381*(Size_X/12d)*(Size_X/12d)*(Size_X/Units_X/2d)*(load/1000d)/1168.9090924080292;
					
				/***********************
				 * WEB MEMBER EQUATION *
				 ***********************/
				double V = 5.656854249492381*(Size_X/12d)*(Size_X/Units_X/2d)*(load/1000d)/372.07532016359784;
					
				// The EDGE case has its own M and V coefficients but the same theta formula as
				// above.
				double theta = Math.atan( (Math.sqrt(2) * Depth) / (Size_X/Units_X/2d) );

				/*************
				 * Top chord *
				 *************/
				if (top) {
					// The top force is the bottom one times -sqrt(2). For M = 2448 and Depth =
					// 32.4 that is about -1282.2 against +906.7.
					double Fk = -12*M/Depth*Math.sqrt(2);
								
					ForceTop = (float)Fk;
								
					if (debug != null) {
						debug.append("\n\tM: " + M);
						debug.append("\n\tV: " + V);
						debug.append("\n\ttheta: " + theta);
						debug.append("\n\tF(k): " + ForceTop);
					}
				}

				/****************
				 * Bottom chord *
				 ****************/
				if (bottom) {
					double Fk = 12*M/Depth;

					ForceBottom = (float)Fk;

					if (debug != null) {
						debug.append("\n\tM: " + M);
						debug.append("\n\tV: " + V);
						debug.append("\n\ttheta: " + theta);
						debug.append("\n\tF(k): " + Fk);
					}
				}
					
				/***************
				 * Web members *
				 ***************/
				if (web) {
					// Multiplication and division run left to right, so this equals -sqrt(2) * V /
					// sin(theta). The sqrt(2)/2 factor scales the quotient, not the sine.
					double Fk = -2*V / (Math.sin(theta))*(Math.sqrt(2)/2);

					ForceWeb = (float)Fk;
							
					if (debug != null) {
						debug.append("\n\tM: " + M);
						debug.append("\n\tV: " + V);
						debug.append("\n\ttheta: " + theta);
						debug.append("\n\tF(k): " + Fk);
					}
				}
			}
			
			// Each correction multiplies the base force assigned above for the same flag in this
			// call. alpha1 is a quadratic in n = Units_X * 2 with coefficients p2, p1 and p0, and
			// alpha2 is fixed at 1.0 in every branch.
			if (type == MainWindow.SupportType.CORNER) {
				/************************
				 * Top chord correction *
				 ************************/
				if (top) {
					// For CORNER, the top-chord alpha1 caps n at 14. Units_X = 2 gives n = 4 and
					// -0.00367 * 16 + 0.167825 * 4 + 0.1783 ≈ 0.7909. Units_X = 10 gives n = 20,
					// so the value at n = 14, ≈ 1.8085, is used instead.
					double p2 = -0.00367;
					double p1 = 0.1678250;
					double p0 = 0.1783;
					
					/** Limited to 14 cell modules */
					double alpha1 = (Units_X*2 <= 14) ? (p2*Units_X*2*Units_X*2 + p1*Units_X*2 + p0) : (p2*14*14 + p1*14 + p0);
					
					if (debug != null) {
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					if (debug != null) {
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1.0;
					
					if (debug != null) {
						debug.append("\n\talpha2: " + alpha2);
					}
					
					// The double factors are cast to float before multiplying the float field.
					ForceTop = ForceTop*(float)alpha1 * (float)alpha2;
				}
				
				/***************************
				 * Bottom chord correction *
				 ***************************/
				if (bottom) {
					// There is no cap here. n = 4 gives -0.002859 * 16 + 0.10682 * 4 + 0.572216 ≈
					// 0.9538, and the factor grows with n until the quadratic peaks near n = 18.7.
					double p2 = -0.002859;
					double p1 = 0.10682;
					double p0 = 0.572216;
					
					// p2*Units_X*2*Units_X*2 evaluates left to right as p2 * (2 * Units_X)^2. The
					// arithmetic is in double, because the first product already involves the
					// double p2.
					double alpha1 = p2*Units_X*2*Units_X*2 + p1*Units_X*2 + p0;
					
					if (debug != null) {
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1.0;
					
					if (debug != null) {
						debug.append("\n\talpha2: " + alpha2);
					}
					
					ForceBottom = ForceBottom*(float)alpha1 * (float)alpha2;
				}

				/**************************
				 * Web members correction *
				 **************************/
				if (web) {
					// n = 4 gives -0.0001041 * 16 + 0.033882 * 4 + 0.690091 ≈ 0.8240.
					double p2 = -0.0001041;
					double p1 = 0.033882;
					double p0 = 0.690091;
					
					double alpha1 = p2*Units_X*2*Units_X*2 + p1*Units_X*2 + p0;
					
					if (debug != null) {
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1.0;
					
					if (debug != null) {
						debug.append("\n\talpha2: " + alpha2);
					}
					
					ForceWeb = ForceWeb*(float)alpha1 * (float)alpha2;
				}
			}
			else if (type == MainWindow.SupportType.EDGE) {
				/************************
				 * Top chord correction *
				 ************************/
				if (top) {
					// With p2 = 0 the EDGE top factor is linear in n and capped at n = 10. n = 4
					// gives 0.017737 * 4 + 0.732 ≈ 0.8029, and any n of 10 or more gives ≈ 0.9094.
					double p2 = 0.0;
					double p1 = 0.017737;
					double p0 = 0.732;
					
					/** Limited to 10 cell modules */
					double alpha1 = (Units_X*2 <= 10) ? (p2*Units_X*2*Units_X*2 + p1*Units_X*2 + p0) : (p2*10*10 + p1*10 + p0);
					
					if (debug != null) {
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1.0;
					
					if (debug != null) {
						debug.append("\n\talpha2: " + alpha2);
					}
					
					ForceTop = ForceTop*(float)alpha1 * (float)alpha2;
				}
				
				/***************************
				 * Bottom chord correction *
				 ***************************/
				if (bottom) {
					// n = 4 gives -0.001775 * 16 + 0.061062 * 4 + 0.693248 ≈ 0.9091.
					double p2 = -0.001775;
					double p1 = 0.061062;
					double p0 = 0.693248;
					
					double alpha1 = p2*Units_X*2*Units_X*2 + p1*Units_X*2 + p0;
					
					if (debug != null) {
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1.0;
					
					if (debug != null) {
						debug.append("\n\talpha2: " + alpha2);
					}
					
					ForceBottom = ForceBottom*(float)alpha1 * (float)alpha2;
				}

				/**************************
				 * Web members correction *
				 **************************/
				if (web) {
					// n = 4 gives -0.000863 * 16 + 0.047814 * 4 + 0.613 ≈ 0.7904.
					double p2 = -0.000863;
					double p1 = 0.047814;
					double p0 = 0.613;
					
					double alpha1 = p2*Units_X*2*Units_X*2 + p1*Units_X*2 + p0;
					
					if (debug != null) {
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1.0;
					
					if (debug != null) {
						debug.append("\n\talpha2: " + alpha2);
					}
					
					ForceWeb = ForceWeb*(float)alpha1 * (float)alpha2;
				}
			}
			else if (type == MainWindow.SupportType.PYRAMID || type == MainWindow.SupportType.TREE) {
				/************************
				 * Top chord correction *
				 ************************/
				if (top) {
					// PYRAMID and TREE share these factors. Here p0 is negative, so the factor is
					// small for small n: n = 6 (Units_X = 3) gives -0.00228 * 36 + 0.151133 * 6 -
					// 0.338789 ≈ 0.4859.
					double p2 = -0.00228;
					double p1 = 0.1511330;
					double p0 = -0.338789;
					
					double alpha1 = p2*Units_X*2*Units_X*2 + p1*Units_X*2 + p0;
					
					if (debug != null) {
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1.0;
					
					if (debug != null) {
						debug.append("\n\talpha2: " + alpha2);
					}
					
					ForceTop = ForceTop*(float)alpha1 * (float)alpha2;
				}
				
				/***************************
				 * Bottom chord correction *
				 ***************************/
				if (bottom) {
					// n = 6 gives -0.004318 * 36 + 0.165032 * 6 - 0.224595 ≈ 0.6101.
					double p2 = -0.004318;
					double p1 = 0.165032;
					double p0 = -0.224595;
					
					double alpha1 = p2*Units_X*2*Units_X*2 + p1*Units_X*2 + p0;
					
					if (debug != null) {
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1.0;
					
					if (debug != null) {
						debug.append("\n\talpha2: " + alpha2);
					}
					
					ForceBottom = ForceBottom*(float)alpha1 * (float)alpha2;
				}

				/**************************
				 * Web members correction *
				 **************************/
				if (web) {
					// Linear again, with a cap at n = 10. n = 4 gives 0.039798 * 4 + 0.62 ≈
					// 0.7792, and any n of 10 or more gives ≈ 1.0180.
					double p2 = 0.0;
					double p1 = 0.039798;
					double p0 = 0.62;
					
					/** Limited to 10 cell modules */
					double alpha1 = (Units_X*2 <= 10) ? (p2*Units_X*2*Units_X*2 + p1*Units_X*2 + p0) : (p2*10*10 + p1*10 + p0);
					
					if (debug != null) {
						debug.append("\n\tp2: " + p2);
						debug.append("\n\tp1: " + p1);
						debug.append("\n\tp0: " + p0);
						debug.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1.0;
					
					if (debug != null) {
						debug.append("\n\talpha2: " + alpha2);
					}
					
					ForceWeb = ForceWeb*(float)alpha1 * (float)alpha2;
				}
			}
		}
	}

	/**
	 * Walks every top node (a name starting with "T") and its top neighbours to find faces of the
	 * top surface. A face closed by three mutual connections is recorded as a triangle; it is
	 * drawn when createRoof is set and loaded through AddLoadTri when calcLoad is set. If a node
	 * closes no triangle, four-node cycles through it are split into two triangles for drawing and
	 * collected as quads. When calcLoad is set, those quads go to CalculateQuadLoad at the end.
	 */
	@Override
	public void Triangulate(boolean createRoof, boolean calcLoad) {
		System.out.println(this.getClass().toString() + ".Triangulate()");
		
		// tMem holds every triangle recorded so far and qMem every quad. Both are local, so
		// duplicates are filtered only within one call.
		ArrayList<QuadMemory> qMem = new ArrayList<QuadMemory>();
		ArrayList<NodeMemory> tMem = new ArrayList<NodeMemory>();
		
		/* Looks for {node_1, node_2} which share a connection and {node_2, node_3} which share a connection and repeat for 4 points */
		for (int k = 0; k < pointList.size(); k++) {
			Node node_1 = pointList.get(k);
			
			if (node_1.getName().startsWith("T")) {
				// Set once any triangle through node_1 is found, even one already recorded from an
				// earlier node. The quad search below runs for this node only when it stays false.
				boolean isTriangle = false;
				
				ArrayList<Node> tempConnectivityList = node_1.getConnectivityList();
				
				for (int i = 0; i < tempConnectivityList.size(); i++) {
					Node node_2 = tempConnectivityList.get(i);
					
					if (node_2.getName().startsWith("T")) {
						// node_2 and node_3 run over all ordered pairs of distinct top neighbours,
						// so each triangle is met more than once and the tMem check filters the
						// repeats.
						for (int j = 0; j < tempConnectivityList.size(); j++) {
							Node node_3 = tempConnectivityList.get(j);
							
							if (node_3.getName().startsWith("T") && node_2 != node_3) {
								ArrayList<Node> ccl_2 = node_2.getConnectivityList();
								
								for (int l = 0; l < ccl_2.size(); l++) {
									if (ccl_2.get(l).getName().startsWith("T")) {
										// node_3 must be in node_2's own connectivity list, which
										// closes the third side; nodes are compared with ==.
										if (ccl_2.get(l) == node_3) {
											isTriangle = true;
											
											boolean shouldAdd = true;
											
											for (int m = 0; m < tMem.size(); m++) {
												NodeMemory mem = tMem.get(m);
												
												// The six alternatives cover every ordering of the
												// three nodes, so a triangle counts as recorded
												// whatever order it was stored in.
												if ((mem.n1 == node_1 && mem.n2 == node_2 && mem.n3 == node_3) || 
													(mem.n1 == node_1 && mem.n2 == node_3 && mem.n3 == node_2) || 
													(mem.n1 == node_2 && mem.n2 == node_1 && mem.n3 == node_3) || 
													(mem.n1 == node_2 && mem.n2 == node_3 && mem.n3 == node_1) || 
													(mem.n1 == node_3 && mem.n2 == node_2 && mem.n3 == node_1) ||
													(mem.n1 == node_3 && mem.n2 == node_1 && mem.n3 == node_2)) {
													
													shouldAdd = false;
													break;
												}
											}
											
											if (shouldAdd) {
												tMem.add(new NodeMemory(node_1, node_2, node_3));
																								
												if (createRoof) {
													// Drawing the triangle in both vertex orders gives
													// it both windings. The last three arguments are the
													// same for both calls here and differ in each branch
													// below.
													AddTriangleToScene(node_1, node_2, node_3, 1, 0, 0);
												}
												
												if (createRoof) {
													AddTriangleToScene(node_1, node_3, node_2, 1, 0, 0);
												}
												
												if (calcLoad) {
													// Only triangles found directly add load one at a
													// time; quads found below contribute load through
													// CalculateQuadLoad instead.
													AddLoadTri(node_1, node_2, node_3);
												}
											}
										}
									}
								}
							}
						}
					}
				}
				
				// When the top connections contain only squares, as the top lines from processData
				// do, no triangle is found and this search looks for a square node_1, node_2,
				// node_4, node_3.
				if (!isTriangle) {
					for (int i = 0; i < tempConnectivityList.size(); i++) {
						Node node_2 = tempConnectivityList.get(i);
						
						if (node_2.getName().startsWith("T")) {
							for (int j = 0; j < tempConnectivityList.size(); j++) {
								Node node_3 = tempConnectivityList.get(j);
								
								if (node_3.getName().startsWith("T") && node_2 != node_3) {
									ArrayList<Node> ccl_2 = node_2.getConnectivityList();
									ArrayList<Node> ccl_3 = node_3.getConnectivityList();
									
									for (int l = 0; l < ccl_2.size(); l++) {
										if (ccl_2.get(l).getName().startsWith("T")) {
											for (int m = 0; m < ccl_3.size(); m++) {
												// node_4 must be a top node in both node_2's and
												// node_3's lists and must differ from node_1,
												// checked by position in pointList, which makes it
												// the corner opposite node_1.
												if (ccl_3.get(m).getName().startsWith("T") && ccl_2.get(l) == ccl_3.get(m) && pointList.indexOf(ccl_2.get(l)) != pointList.indexOf(node_1) && pointList.indexOf(ccl_3.get(m)) != pointList.indexOf(node_1)) {
													
													Node node_4 = ccl_2.get(l);
													
													// The diagonal is chosen from getRow and getColumn.
													// If node_4 is strictly greater than node_1 in both,
													// or strictly less in both, the square is split
													// along node_1–node_4; otherwise it is split along
													// node_2–node_3.
													if ((node_1.getRow() > node_4.getRow() && node_1.getColumn() > node_4.getColumn()) || 
															(node_4.getRow() > node_1.getRow() && node_4.getColumn() > node_1.getColumn())) {
														boolean shouldAdd = true;
														
														for (int n = 0; n < tMem.size(); n++) {
															NodeMemory mem = tMem.get(n);
															
															if ((mem.n1 == node_1 && mem.n2 == node_2 && mem.n3 == node_4) || 
																(mem.n1 == node_1 && mem.n2 == node_4 && mem.n3 == node_2) || 
																(mem.n1 == node_2 && mem.n2 == node_1 && mem.n3 == node_4) || 
																(mem.n1 == node_2 && mem.n2 == node_4 && mem.n3 == node_1) || 
																(mem.n1 == node_4 && mem.n2 == node_2 && mem.n3 == node_1) ||
																(mem.n1 == node_4 && mem.n2 == node_1 && mem.n3 == node_2)) {
																
																shouldAdd = false;
																break;
															}
														}
														
														if (shouldAdd) {
															// Only node_1, node_2, node_4 is added here. The
															// other half, node_1, node_3, node_4, comes when the
															// j loop visits the same pair with node_2 and node_3
															// swapped.
															tMem.add(new NodeMemory(node_1, node_2, node_4));
															
															if (createRoof) {
																AddTriangleToScene(node_1, node_4, node_2, 0, 1, 0);
															}
															
															if (createRoof) {
																AddTriangleToScene(node_1, node_2, node_4, 0, 0, 1);
															}
														}
													}
													else {
														// Split along node_2–node_3 into node_1, node_2,
														// node_3 and node_2, node_3, node_4. Each half is
														// checked against tMem on its own, so one half can
														// be added while the other is already known.
														boolean shouldAdd = true;
														
														for (int n = 0; n < tMem.size(); n++) {
															NodeMemory mem = tMem.get(n);
															
															if ((mem.n1 == node_1 && mem.n2 == node_2 && mem.n3 == node_3) || 
																(mem.n1 == node_1 && mem.n2 == node_3 && mem.n3 == node_2) || 
																(mem.n1 == node_2 && mem.n2 == node_1 && mem.n3 == node_3) || 
																(mem.n1 == node_2 && mem.n2 == node_3 && mem.n3 == node_1) || 
																(mem.n1 == node_3 && mem.n2 == node_2 && mem.n3 == node_1) ||
																(mem.n1 == node_3 && mem.n2 == node_1 && mem.n3 == node_2)) {
																
																shouldAdd = false;
																break;
															}
														}
														
														if (shouldAdd) {
															tMem.add(new NodeMemory(node_1, node_2, node_3));
															
															if (createRoof) {
																AddTriangleToScene(node_1, node_2, node_3, 1, 1, 0);
															}
															
															if (createRoof) {
																AddTriangleToScene(node_1, node_3, node_2, 1, 1, 0);
															}
														}
														
														shouldAdd = true;
														
														for (int n = 0; n < tMem.size(); n++) {
															NodeMemory mem = tMem.get(n);
															
															if ((mem.n1 == node_4 && mem.n2 == node_2 && mem.n3 == node_3) || 
																(mem.n1 == node_4 && mem.n2 == node_3 && mem.n3 == node_2) || 
																(mem.n1 == node_2 && mem.n2 == node_4 && mem.n3 == node_3) || 
																(mem.n1 == node_2 && mem.n2 == node_3 && mem.n3 == node_4) || 
																(mem.n1 == node_3 && mem.n2 == node_2 && mem.n3 == node_4) ||
																(mem.n1 == node_3 && mem.n2 == node_4 && mem.n3 == node_2)) {
																
																shouldAdd = false;
																break;
															}
														}
														
														if (shouldAdd) {
															tMem.add(new NodeMemory(node_2, node_3, node_4));
															
															if (createRoof) {
																AddTriangleToScene(node_2, node_3, node_4, 0, 1, 1);
															}
															
															if (createRoof) {
																AddTriangleToScene(node_2, node_4, node_3, 0, 1, 1);
															}
														}
													}
													
													// The quad is recorded in either branch. The match
													// ignores order: a stored quad counts as the same
													// when each of its four nodes is one of the current
													// four.
													boolean shouldAdd = true;
													
													for (int n = 0; n < qMem.size(); n++) {
														QuadMemory mem = qMem.get(n);
														
														if ((mem.n1 == node_1 || mem.n1 == node_2 || mem.n1 == node_3 || mem.n1 == node_4) && 
															(mem.n2 == node_1 || mem.n2 == node_2 || mem.n2 == node_3 || mem.n2 == node_4) && 
															(mem.n3 == node_1 || mem.n3 == node_2 || mem.n3 == node_3 || mem.n3 == node_4) && 
															(mem.n4 == node_1 || mem.n4 == node_2 || mem.n4 == node_3 || mem.n4 == node_4)) {
															
															shouldAdd = false;
															break;
														}
													}
													
													if (shouldAdd) {
														qMem.add(new QuadMemory(node_1, node_2, node_3, node_4));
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
		
		if (createRoof) {
			// tesselateTriangles is an inherited counter; this method only prints it.
			System.out.println("Number of triangles (real): " + tesselateTriangles);
		}
		
		if (calcLoad) {
			// Quads are passed with false as the second argument. When calcLoad is set, the
			// triangles found directly have already had load added through AddLoadTri above.
			CalculateQuadLoad(qMem, false);
		}
	}
}
