/*
 * Builds a two-layer grid of nodes and connecting members, estimates chord and web forces for it,
 * and splits its top layer into triangles and quads. setNumberOfModules stores the module counts
 * and the per-module spacing. processData reads those values and rebuilds pointList and
 * connectionList cell by cell, reusing nodes that earlier cells created. Triangulate walks those
 * lists and so needs processData to have run first. preCalculateForce reads only sizes, depth,
 * area and counts, and writes ForceTop, ForceBottom and ForceWeb.
 */
package org.brararix;

import java.util.ArrayList;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.cysazo.MainWindow;

public class Unit9 extends Unit {
	/**
	 * Starts with a scale of 216 and a depth of 0.15 times that scale. DefaultDepthRatio must be
	 * set before setDepth, because the depth is computed from it.
	 */
	public Unit9() {
		System.out.println(getClass().toString() + ".Unit9()");
		setScale((float)12 * 18);
		DefaultDepthRatio = 0.15f;
		// With the ratio of 0.15 this gives a depth of 216 * 0.15 = 32.4.
		setDepth((float)12 * 18 * DefaultDepthRatio);
	}
	/**
	 * Records the module counts along x and z and derives the spacing of one module in each
	 * direction. processData uses these values for every node position, so it must run after this
	 * method.
	 */
	public void setNumberOfModules(int x, int z) {
		Units_X = x;
		Units_Z = z;
		float spansize = 1;
		// The loop adds one for each module after the first. spansize therefore ends equal to
		// Units_X when Units_X is at least 1, and stays 1 when Units_X is zero or negative.
		for (int i = 1; i < Units_X; i++) {
			spansize = spansize + 1;
		}
		// For example, Size_X 216 and Units_X 4 give spansize 4 and Scale 54. Scale and ScaleX
		// hold the same x spacing.
		Scale = Size_X / spansize;
		ScaleX = Scale;
		spansize = 1;
		for (int i = 1; i < Units_Z; i++) {
			spansize = spansize + 1;
		}
		// The z spacing is computed the same way from Size_Z and Units_Z.
		ScaleZ = Size_Z / spansize;
		System.out.println("Modules: " + Units_X + ", " + Units_Z);
		// spansize now holds the z count, because the second loop reused the variable, so the
		// printed value is the z span.
		System.out.println("Spansize:" + spansize);
		System.out.println("Scale:" + Scale);
	}
	public void exportX3D() {
		System.out.println(getClass().toString() + ".exportX3D()");
		// Delegates to the parent export with this unit's tag.
		super.exportX3D("UNIT9");
	}
	/**
	 * Rebuilds all nodes and members for a grid of Units_X by Units_Z cells. Each cell has bottom
	 * corners B1 to B4 at -Depth/2 and top edge midpoints T1 to T4 at +Depth/2. Cells with
	 * matching index parity also get a bottom centre node Bc. Perimeter cells add top nodes T5 to
	 * T12, which lie half a module outside the grid. Nodes on a boundary shared with an earlier
	 * cell are fetched with FindPoint rather than created again, so each position is added to
	 * pointList once.
	 */
	public void processData() {
		System.out.println(getClass().toString() + ".processData()");
		System.out.println("processing data for (" + Units_X + ", " + Units_Z + ")!");
		
		// The lists are created only on first use. On later calls the existing lists are reused.
		if (connectionList == null)
			connectionList = new ArrayList<Connection>();
		if (pointList == null)
			pointList = new ArrayList<Node>();
		
		// clear all lists
		pointList.clear();
		// Both lists are cleared so that a repeated call rebuilds the grid instead of appending a
		// second copy.
		connectionList.clear();
		
		// j runs inside i, so cells (i, j-1) and (i-1, j) are always built before cell (i, j). The
		// FindPoint lookups in the later branches depend on this order.
		for (int i = 0; i < Units_X; i++) {
			for (int j = 0; j < Units_Z; j++) {
				//////////////////// CREATE NODES AND CONNECTIONS ///////////////////
				////////////// calculate the special cases at the start ////////////////
				if (i == 0 && j == 0) {
					/////// corner ////////
					Node B1 = new Node(
							(((-0.5f+i-(Units_X-1d)*0.5f))*ScaleX),
							-Depth/2,
							(((0.5f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"B1", i, j);
					
					Node B2 = new Node(
							(((0.5f+i-(Units_X-1d)*0.5f))*ScaleX),
							-Depth/2,
							(((0.5f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"B2", i, j);
					
					Node B3 = new Node(
							(((-0.5f+i-(Units_X-1d)*0.5f))*ScaleX),
							-Depth/2,
							(((-0.5f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"B3", i, j);
					
					Node B4 = new Node(
							(((0.5f+i-(Units_X-1d)*0.5f))*ScaleX),
							-Depth/2,
							(((-0.5f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"B4", i, j);
					
					// Each top node sits at the midpoint of one cell edge: T1 at +z, T2 at +x, T3
					// at -x and T4 at -z.
					Node T1 = new Node(
							(((0f+i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((0.5f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T1", i, j);
					
					Node T2 = new Node(
							(((0.5f+i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((0f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T2", i, j);
					
					Node T3 = new Node(
							(((-0.5f+i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((0f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T3", i, j);
					
					Node T4 = new Node(
							(((0f+i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((-0.5f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T4", i, j);
					
					// Bottom chords are added only along the grid's outer boundary. This cell is
					// on the -x edge (B1-B3) and the -z edge (B3-B4). Later cells add the +z edge
					// (B1-B2) and the +x edge (B2-B4) only when they are last in that direction.
					Connection B1B3 = new Connection(B1, B3);
					Connection B3B4 = new Connection(B3, B4);
					
					// The four top members join the edge midpoints into a diamond inside the cell.
					Connection T1T2 = new Connection(T1, T2);
					Connection T1T3 = new Connection(T1, T3);
					Connection T2T4 = new Connection(T2, T4);
					Connection T3T4 = new Connection(T3, T4);
					
					// Each bottom corner is joined to the two top midpoints next to it.
					Connection B1T1 = new Connection(B1, T1);
					Connection B1T3 = new Connection(B1, T3);
					Connection B2T1 = new Connection(B2, T1);
					Connection B2T2 = new Connection(B2, T2);
					Connection B3T3 = new Connection(B3, T3);
					Connection B3T4 = new Connection(B3, T4);
					Connection B4T2 = new Connection(B4, T2);
					Connection B4T4 = new Connection(B4, T4);
					
					pointList.add(B1);
					pointList.add(B2);
					pointList.add(B3);
					pointList.add(B4);
					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T3);
					pointList.add(T4);
					
					connectionList.add(B1B3);
					connectionList.add(B3B4);
					
					connectionList.add(T1T2);
					connectionList.add(T1T3);
					connectionList.add(T2T4);
					connectionList.add(T3T4);
					
					connectionList.add(B1T1);
					connectionList.add(B1T3);
					connectionList.add(B2T1);
					connectionList.add(B2T2);
					connectionList.add(B3T3);
					connectionList.add(B3T4);
					connectionList.add(B4T2);
					connectionList.add(B4T4);
					
					// CENTER NODE ONLY
					if ((!(i%2 == 1 && j%2 == 0)) && 
						(!(i%2 == 0 && j%2 == 1))) {
						// The centre node sits at the cell centre on the bottom layer and is
						// joined to all four corners and all four top midpoints.
						Node Bc = new Node(
								(((0f+i-(Units_X-1d)*0.5f))*ScaleX),
								-Depth/2,
								(((0f+j-(Units_Z-1d)*0.5f))*ScaleZ),
								"Bc", i, j);
						
						Connection BcB1 = new Connection(Bc, B1);
						Connection BcB2 = new Connection(Bc, B2);
						Connection BcB3 = new Connection(Bc, B3);
						Connection BcB4 = new Connection(Bc, B4);
						
						Connection BcT1 = new Connection(Bc, T1);
						Connection BcT2 = new Connection(Bc, T2);
						Connection BcT3 = new Connection(Bc, T3);
						Connection BcT4 = new Connection(Bc, T4);
						
						pointList.add(Bc);
						
						connectionList.add(BcB1);
						connectionList.add(BcB2);
						connectionList.add(BcB3);
						connectionList.add(BcB4);
						connectionList.add(BcT1);
						connectionList.add(BcT2);
						connectionList.add(BcT3);
						connectionList.add(BcT4);
					}
					
					// create new Top 5 in either side
					Node T5 = new Node(
							(((-1f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((0.5f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T5", i, j);
					
					Node T6 = new Node(
							(((-1f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((-0.5f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T6", i, j);
					
					Node T7 = new Node(
							(((0.5f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((-1f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T7", i, j);
					
					Node T8 = new Node(
							(((-0.5f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((-1f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T8", i, j);
					
					// These members tie the outside top nodes to the cell's top midpoints and
					// bottom corners along the -x and -z sides.
					Connection T3T5 = new Connection(T3, T5);
					Connection T3T6 = new Connection(T3, T6);
					Connection T4T7 = new Connection(T4, T7);
					Connection T4T8 = new Connection(T4, T8);
					
					Connection T6T8 = new Connection(T6, T8);
					Connection T5T6 = new Connection(T5, T6);
					Connection T7T8 = new Connection(T7, T8);
					
					
					Connection B1T5 = new Connection(B1, T5);
					Connection B3T6 = new Connection(B3, T6);
					Connection B3T8 = new Connection(B3, T8);
					Connection B4T7 = new Connection(B4, T7);
					
					pointList.add(T5);
					pointList.add(T6);
					pointList.add(T7);
					pointList.add(T8);
					
					connectionList.add(T3T5);
					connectionList.add(T3T6);
					connectionList.add(T4T7);
					connectionList.add(T4T8);
					
					connectionList.add(T6T8);
					connectionList.add(T5T6);
					connectionList.add(T7T8);
					
					connectionList.add(B1T5);
					connectionList.add(B3T6);
					connectionList.add(B3T8);
					connectionList.add(B4T7);
					
					// With one z row or one x column, this cell is also the last one, so it closes
					// the +z and +x boundaries as the later cells do.
					if (j == Units_Z-1) {
						connectionList.add(new Connection(B1, B2));
						// T9 and T10 lie half a cell beyond the +z edge, mirroring T5 and T6 on
						// the opposite side.
						Node T9 = new Node(
								(((0.5f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
								Depth/2,
								(((1f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
								"T9", i, j);
						Node T10 = new Node(
								(((-0.5f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
								Depth/2,
								(((1f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
								"T10", i, j);
						pointList.add(T9);
						pointList.add(T10);
						connectionList.add(new Connection(T1, T9));
						connectionList.add(new Connection(T1, T10));
						connectionList.add(new Connection(T9, T10));
						connectionList.add(new Connection(T5, T10));
						connectionList.add(new Connection(B2, T9));
						connectionList.add(new Connection(B1, T10));
					}
					if (i == Units_X-1) {
						connectionList.add(new Connection(B2, B4));
						// T11 and T12 lie half a cell beyond the +x edge, mirroring T7 and T8.
						Node T11 = new Node(
								(((1f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
								Depth/2,
								(((0.5f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
								"T11", i, j);
						Node T12 = new Node(
								(((1f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
								Depth/2,
								(((-0.5f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
								"T12", i, j);
						pointList.add(T11);
						pointList.add(T12);
						connectionList.add(new Connection(T2, T11));
						connectionList.add(new Connection(T2, T12));
						connectionList.add(new Connection(T11, T12));
						connectionList.add(new Connection(T7, T12));
						connectionList.add(new Connection(B2, T11));
						connectionList.add(new Connection(B4, T12));
					}
					// T9 and T11 were declared inside the separate if blocks and are out of scope
					// here, so they are fetched again by name for the final corner member.
					if (j == Units_Z-1 && i == Units_X-1)
						connectionList.add(new Connection(FindPoint("T9", i, j), FindPoint("T11", i, j)));
				} else if (i == 0 && j > 0) {
					/////// z ////////
					Node B1 = new Node(
							(((-0.5f+i-(Units_X-1d)*0.5f))*ScaleX),
							-Depth/2,
							(((0.5f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"B1", i, j);
					
					Node B2 = new Node(
							(((0.5f+i-(Units_X-1d)*0.5f))*ScaleX),
							-Depth/2,
							(((0.5f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"B2", i, j);
					
					// B1 of the previous cell has the same coordinates as B3 here. For example, z
					// = (0.5 + (j-1)) equals z = (-0.5 + j).
					Node B3 = FindPoint("B1", i, j-1);
					
					Node B4 = FindPoint("B2", i, j-1);
					
					Node T1 = new Node(
							(((0f+i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((0.5f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T1", i, j);
					
					Node T2 = new Node(
							(((0.5f+i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((0f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T2", i, j);
					
					Node T3 = new Node(
							(((-0.5f+i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((0f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T3", i, j);
					
					// T4 at this cell's -z edge is the previous cell's T1 at its +z edge.
					Node T4 = FindPoint("T1", i, j-1);
					
					// Only the -x bottom chord is added here, because B3-B4 was already added by
					// an earlier cell.
					Connection B1B3 = new Connection(B1, B3);
					
					Connection T1T2 = new Connection(T1, T2);
					Connection T1T3 = new Connection(T1, T3);
					Connection T2T4 = new Connection(T2, T4);
					Connection T3T4 = new Connection(T3, T4);
					
					Connection B1T1 = new Connection(B1, T1);
					Connection B1T3 = new Connection(B1, T3);
					Connection B2T1 = new Connection(B2, T1);
					Connection B2T2 = new Connection(B2, T2);
					Connection B3T3 = new Connection(B3, T3);
					Connection B4T2 = new Connection(B4, T2);
					
					pointList.add(B1);
					pointList.add(B2);
					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T3);
					
					connectionList.add(B1B3);
					
					connectionList.add(T1T2);
					connectionList.add(T1T3);
					connectionList.add(T2T4);
					connectionList.add(T3T4);
					
					connectionList.add(B1T1);
					connectionList.add(B1T3);
					connectionList.add(B2T1);
					connectionList.add(B2T2);
					connectionList.add(B3T3);
					connectionList.add(B4T2);
					
					// CENTER NODE ONLY
					if ((!(i%2 == 1 && j%2 == 0)) && 
						(!(i%2 == 0 && j%2 == 1))) {
						Node Bc = new Node(
								(((0f+i-(Units_X-1d)*0.5f))*ScaleX),
								-Depth/2,
								(((0f+j-(Units_Z-1d)*0.5f))*ScaleZ),
								"Bc", i, j);
						
						Connection BcB1 = new Connection(Bc, B1);
						Connection BcB2 = new Connection(Bc, B2);
						Connection BcB3 = new Connection(Bc, B3);
						Connection BcB4 = new Connection(Bc, B4);
						
						Connection BcT1 = new Connection(Bc, T1);
						Connection BcT2 = new Connection(Bc, T2);
						Connection BcT3 = new Connection(Bc, T3);
						Connection BcT4 = new Connection(Bc, T4);
						
						pointList.add(Bc);
						
						connectionList.add(BcB1);
						connectionList.add(BcB2);
						connectionList.add(BcB3);
						connectionList.add(BcB4);
						
						connectionList.add(BcT1);
						connectionList.add(BcT2);
						connectionList.add(BcT3);
						connectionList.add(BcT4);
					}
					
					// create new Top 5 in either side
					Node T5 = new Node(
							(((-1f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((0.5f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T5", i, j);
					
					// The outside -x node below this cell is the previous cell's T5, so only T5 is
					// created here.
					Node T6 = FindPoint("T5", i, j-1);
					
					Connection T3T5 = new Connection(T3, T5);
					Connection T3T6 = new Connection(T3, T6);
					
					Connection T5T6 = new Connection(T5, T6);
					
					Connection B1T5 = new Connection(B1, T5);
					
					pointList.add(T5);
					
					connectionList.add(T3T5);
					connectionList.add(T3T6);
					
					connectionList.add(T5T6);
					
					connectionList.add(B1T5);
					
					// On the last z row this cell also closes the +z boundary with its own T9 and
					// T10.
					if (j == Units_Z-1) {
						Connection B1B2 = new Connection(B1, B2);
						connectionList.add(B1B2);
						
						Node T9 = new Node(
								(((0.5f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
								Depth/2,
								(((1f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
								"T9", i, j);
						
						Node T10 = new Node(
								(((-0.5f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
								Depth/2,
								(((1f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
								"T10", i, j);
						
						Connection T1T9 = new Connection(T1, T9);
						Connection T1T10 = new Connection(T1, T10);
						
						Connection T9T10 = new Connection(T9, T10);
						
						Connection T5T10 = new Connection(T5, T10);
						
						Connection B2T9 = new Connection(B2, T9);
						Connection B1T10 = new Connection(B1, T10);
						
						pointList.add(T9);
						pointList.add(T10);
						
						connectionList.add(T1T9);
						connectionList.add(T1T10);
						
						connectionList.add(T9T10);
						
						connectionList.add(T5T10);
						
						connectionList.add(B2T9);
						connectionList.add(B1T10);
					}
					// With one x column, this cell is also the last along x: T12 is the T11 of cell
					// j-1.
					if (i == Units_X-1) {
						// When this column is also the last along x, the +x bottom chord and
						// outside nodes are added too.
						connectionList.add(new Connection(B2, B4));
						Node T11 = new Node(
								(((1f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
								Depth/2,
								(((0.5f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
								"T11", i, j);
						Node T12 = FindPoint("T11", i, j-1);
						pointList.add(T11);
						connectionList.add(new Connection(T2, T11));
						connectionList.add(new Connection(T2, T12));
						connectionList.add(new Connection(T11, T12));
						connectionList.add(new Connection(B2, T11));
					}
					if (j == Units_Z-1 && i == Units_X-1)
						connectionList.add(new Connection(FindPoint("T9", i, j), FindPoint("T11", i, j)));
				} else if (i > 0 && j == 0) {
					/////// x ////////
					Node B1 = FindPoint("B2", i-1, j);
					
					Node B2 = new Node(
							(((0.5f+i-(Units_X-1d)*0.5f))*ScaleX),
							-Depth/2,
							(((0.5f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"B2", i, j);
					
					// B4 of the previous cell sits where B3 does here, at the shared -x corner on
					// the -z side.
					Node B3 = FindPoint("B4", i-1, j);
					
					Node B4 = new Node(
							(((0.5f+i-(Units_X-1d)*0.5f))*ScaleX),
							-Depth/2,
							(((-0.5f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"B4", i, j);
					
					Node T1 = new Node(
							(((0f+i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((0.5f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T1", i, j);
					
					Node T2 = new Node(
							(((0.5f+i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((0f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T2", i, j);
					
					// T3 at the -x edge is the previous cell's T2 at its +x edge.
					Node T3 = FindPoint("T2", i-1, j);
					
					Node T4 = new Node(
							(((0f+i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((-0.5f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T4", i, j);
					
					// Only the -z bottom chord is added here, because B1-B3 was already added by
					// the previous cell.
					Connection B3B4 = new Connection(B3, B4);
					
					Connection T1T2 = new Connection(T1, T2);
					Connection T1T3 = new Connection(T1, T3);
					Connection T2T4 = new Connection(T2, T4);
					Connection T3T4 = new Connection(T3, T4);
					
					Connection B1T1 = new Connection(B1, T1);
					Connection B2T1 = new Connection(B2, T1);
					Connection B2T2 = new Connection(B2, T2);
					Connection B3T4 = new Connection(B3, T4);
					Connection B4T2 = new Connection(B4, T2);
					Connection B4T4 = new Connection(B4, T4);
					
					pointList.add(B2);
					pointList.add(B4);
					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T4);
					
					connectionList.add(B3B4);
					
					connectionList.add(T1T2);
					connectionList.add(T1T3);
					connectionList.add(T2T4);
					connectionList.add(T3T4);
					
					connectionList.add(B1T1);
					connectionList.add(B2T1);
					connectionList.add(B2T2);
					connectionList.add(B3T4);
					connectionList.add(B4T2);
					connectionList.add(B4T4);
					
					// CENTER NODE ONLY
					if ((!(i%2 == 1 && j%2 == 0)) && 
						(!(i%2 == 0 && j%2 == 1))) {
						Node Bc = new Node(
								(((0f+i-(Units_X-1d)*0.5f))*ScaleX),
								-Depth/2,
								(((0f+j-(Units_Z-1d)*0.5f))*ScaleZ),
								"Bc", i, j);
						
						Connection BcB1 = new Connection(Bc, B1);
						Connection BcB2 = new Connection(Bc, B2);
						Connection BcB3 = new Connection(Bc, B3);
						Connection BcB4 = new Connection(Bc, B4);
						
						Connection BcT1 = new Connection(Bc, T1);
						Connection BcT2 = new Connection(Bc, T2);
						Connection BcT3 = new Connection(Bc, T3);
						Connection BcT4 = new Connection(Bc, T4);
						
						pointList.add(Bc);
						
						connectionList.add(BcB1);
						connectionList.add(BcB2);
						connectionList.add(BcB3);
						connectionList.add(BcB4);
						connectionList.add(BcT1);
						connectionList.add(BcT2);
						connectionList.add(BcT3);
						connectionList.add(BcT4);
					}
					
					// create new Top 7
					Node T7 = new Node(
							(((0.5f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((-1f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T7", i, j);
					
					// The outside -z node T8 is the previous cell's T7, so only T7 is new.
					Node T8 = FindPoint("T7", i-1, j);
					
					Connection T4T7 = new Connection(T4, T7);
					Connection T4T8 = new Connection(T4, T8);
					
					Connection T7T8 = new Connection(T7, T8);
					
					Connection B4T7 = new Connection(B4, T7);
					
					pointList.add(T7);
					
					connectionList.add(T4T7);
					connectionList.add(T4T8);
					
					connectionList.add(T7T8);
					
					connectionList.add(B4T7);
					
					// On the last x column this cell closes the +x boundary with new T11 and T12.
					// Both are new because no earlier cell on this row reaches that side.
					if (i == Units_X-1) {
						Connection B2B4 = new Connection(B2, B4);
						connectionList.add(B2B4);
						
						Node T11 = new Node(
								(((1f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
								Depth/2,
								(((0.5f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
								"T11", i, j);
						
						Node T12 = new Node(
								(((1f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
								Depth/2,
								(((-0.5f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
								"T12", i, j);
						
						Connection T2T11 = new Connection(T2, T11);
						Connection T2T12 = new Connection(T2, T12);
						
						Connection T11T12 = new Connection(T11, T12);
						
						Connection T7T12 = new Connection(T7, T12);
						
						Connection B2T11 = new Connection(B2, T11);
						Connection B4T12 = new Connection(B4, T12);
						
						pointList.add(T11);
						pointList.add(T12);
						
						connectionList.add(T2T11);
						connectionList.add(T2T12);
						
						connectionList.add(T11T12);
						
						connectionList.add(T7T12);
						
						connectionList.add(B2T11);
						connectionList.add(B4T12);
					}
					// With one z row, this cell is also the last along z: T10 is the T9 of cell i-1.
					if (j == Units_Z-1) {
						connectionList.add(new Connection(B1, B2));
						Node T9 = new Node(
								(((0.5f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
								Depth/2,
								(((1f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
								"T9", i, j);
						Node T10 = FindPoint("T9", i-1, j);
						pointList.add(T9);
						connectionList.add(new Connection(T1, T9));
						connectionList.add(new Connection(T1, T10));
						connectionList.add(new Connection(T9, T10));
						connectionList.add(new Connection(B2, T9));
					}
					if (j == Units_Z-1 && i == Units_X-1)
						connectionList.add(new Connection(FindPoint("T9", i, j), FindPoint("T11", i, j)));
				} else if (i > 0 && j > 0) {
					/////// xz ////////
					Node B1 = FindPoint("B2", i-1, j);
					
					Node B2 = new Node(
							(((0.5f+i-(Units_X-1d)*0.5f))*ScaleX),
							-Depth/2,
							(((0.5f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"B2", i, j);
					
					// The diagonal cell's B2 at its (+x, +z) corner coincides with this cell's
					// (-x, -z) corner B3.
					Node B3 = FindPoint("B2", i-1, j-1);
					
					Node B4 = FindPoint("B2", i, j-1);
					
					
					Node T1 = new Node(
							(((0f+i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((0.5f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T1", i, j);
					
					Node T2 = new Node(
							(((0.5f+i-(Units_X-1d)*0.5f))*ScaleX),
							Depth/2,
							(((0f+j-(Units_Z-1d)*0.5f))*ScaleZ),
							"T2", i, j);
					
					Node T3 = FindPoint("T2", i-1, j);
					
					Node T4 = FindPoint("T1", i, j-1);
					
					// No bottom chords are added for an interior cell. Here the bottom layer is
					// tied together only through the centre nodes and the perimeter chords.
					Connection T1T2 = new Connection(T1, T2);
					Connection T1T3 = new Connection(T1, T3);
					Connection T2T4 = new Connection(T2, T4);
					Connection T3T4 = new Connection(T3, T4);
					
					Connection B1T1 = new Connection(B1, T1);
					Connection B2T1 = new Connection(B2, T1);
					Connection B2T2 = new Connection(B2, T2);
					Connection B4T2 = new Connection(B4, T2);
					
					pointList.add(B2);
					pointList.add(T1);
					pointList.add(T2);
					
					connectionList.add(T1T2);
					connectionList.add(T1T3);
					connectionList.add(T2T4);
					connectionList.add(T3T4);
					
					connectionList.add(B1T1);
					connectionList.add(B2T1);
					connectionList.add(B2T2);
					connectionList.add(B4T2);
					
					// CENTER NODE ONLY
					if ((!(i%2 == 1 && j%2 == 0)) && 
							(!(i%2 == 0 && j%2 == 1))) {
						Node Bc = new Node(
								(((0f+i-(Units_X-1d)*0.5f))*ScaleX),
								-Depth/2,
								(((0f+j-(Units_Z-1d)*0.5f))*ScaleZ),
								"Bc", i, j);
						
						Connection BcB1 = new Connection(Bc, B1);
						Connection BcB2 = new Connection(Bc, B2);
						Connection BcB3 = new Connection(Bc, B3);
						Connection BcB4 = new Connection(Bc, B4);
						
						Connection BcT1 = new Connection(Bc, T1);
						Connection BcT2 = new Connection(Bc, T2);
						Connection BcT3 = new Connection(Bc, T3);
						Connection BcT4 = new Connection(Bc, T4);
						
						pointList.add(Bc);
						
						connectionList.add(BcB1);
						connectionList.add(BcB2);
						connectionList.add(BcB3);
						connectionList.add(BcB4);
						
						connectionList.add(BcT1);
						connectionList.add(BcT2);
						connectionList.add(BcT3);
						connectionList.add(BcT4);
					}
					// On the last z row the +z chord and T9 are added. T10 is reused from the
					// previous column's T9.
					if (j == Units_Z-1) {
						Connection B1B2 = new Connection(B1, B2);
						connectionList.add(B1B2);
						
						Node T9 = new Node(
								(((0.5f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
								Depth/2,
								(((1f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
								"T9", i, j);
						
						Node T10 = FindPoint("T9", i-1, j);
						
						Connection T1T9 = new Connection(T1, T9);
						Connection T1T10 = new Connection(T1, T10);
						
						Connection T9T10 = new Connection(T9, T10);
						
						Connection B2T9 = new Connection(B2, T9);
						
						pointList.add(T9);
						
						connectionList.add(T1T9);
						connectionList.add(T1T10);
						
						connectionList.add(T9T10);
						
						connectionList.add(B2T9);
					}
					// On the last x column the +x chord and T11 are added. T12 is reused from the
					// previous row's T11.
					if (i == Units_X-1) {
						Connection B2B4 = new Connection(B2, B4);
						connectionList.add(B2B4);
						
						Node T11 = new Node(
								(((1f+1f*i-(Units_X-1d)*0.5f))*ScaleX),
								Depth/2,
								(((0.5f+1f*j-(Units_Z-1d)*0.5f))*ScaleZ),
								"T11", i, j);
						
						Node T12 = FindPoint("T11", i, j-1);
						
						Connection T2T11 = new Connection(T2, T11);
						Connection T2T12 = new Connection(T2, T12);
						
						Connection T11T12 = new Connection(T11, T12);
						
						Connection B2T11 = new Connection(B2, T11);
						
						pointList.add(T11);
						
						connectionList.add(T2T11);
						connectionList.add(T2T12);
						
						connectionList.add(T11T12);
						
						connectionList.add(B2T11);
					}
					// Only the far corner cell joins its two outside top nodes, which closes the
					// outer ring of top members.
					if (j == Units_Z-1 && i == Units_X-1) {
						Node T9 = FindPoint("T9", i, j);
						
						Node T11 = FindPoint("T11", i, j);
						
						Connection T9T11 = new Connection(T9, T11);
						connectionList.add(T9T11);
					}
				}
			}
		}
	}
	/**
	 * Estimates top, bottom and web member forces for a support type and live load, then scales
	 * each by a fitted quadratic correction. A flag that is false leaves that force field
	 * unchanged. When buffer is not null, the intermediate values are appended to it.
	 */
	public void preCalculateForce(MainWindow.SupportType type, float LiveLoad, boolean FTOP, boolean FBOT, boolean FWEB, StringBuilder buffer) {
		System.out.println(getClass().toString() + ".preCalculateForce()");
		
		// Nothing is computed unless the plan is square. Otherwise the three force fields keep
		// whatever values they held before.
		if (Size_X == Size_Z) { 
			// base units multiplied to 4 sides
			if (buffer != null)
				buffer.append("\n\tNumber of units used in equations: " + Units_X * 2f * 2f + " by " + Units_X * 2f * 2f);
			
			// General calculations
			if (type == MainWindow.SupportType.CORNER || type == MainWindow.SupportType.PYRAMID || type == MainWindow.SupportType.TREE) {
				// For example, Size_X 216, Units_X 4 and LiveLoad 100 give M = 0.153 * 18 * 18 *
				// 13.5 * 0.1 / 12 = 5.57685.
				double M = (0.153 * ((double)Size_X/12d) * ((double)Size_X/12d) * (Size_X/Units_X/4d) * (LiveLoad / 1000d)) / 12d;
				// V is a quarter of TotalArea times the load divided by 1000.
				double V = (TotalArea * (LiveLoad / 1000d)) / 4d;
				// theta is the angle whose tangent is sqrt(2) * Depth over a quarter of the module
				// spacing. Depth must be nonzero, or the chord forces below divide by zero.
				double theta = Math.atan((Math.sqrt(2) * (double)Depth)/(Size_X/Units_X/4d));
				if (FTOP) {
					// The top force is negative and the bottom force positive with the same
					// magnitude. With M 5.57685 and Depth 32.4, Ftop = -66.9222 / 32.4, which is
					// about -2.0655.
					double Ftop = -(12d*M)/(double)Depth; 
					ForceTop = (float)Ftop;
					if (buffer != null) {
						buffer.append("\n\tM: " + M);
						buffer.append("\n\tV: " + V);
						buffer.append("\n\ttheta: " + theta);
						buffer.append("\n\tF(k): " + ForceTop);
					}
				}
				if (FBOT) {
					double Fbot = (12d*M)/(double)Depth;
					ForceBottom = (float)Fbot;
					if (buffer != null) {
						buffer.append("\n\tM: " + M);
						buffer.append("\n\tV: " + V);
						buffer.append("\n\ttheta: " + theta);
						buffer.append("\n\tF(k): " + Fbot);
					}
				}
				if (FWEB) {
					// The web force divides V by twice sin(theta), which is the force along the
					// inclined web.
					double Fweb = -V/(2d*Math.sin(theta));
					ForceWeb = (float)Fweb;
					if (buffer != null) {
						buffer.append("\n\tM: " + M);
						buffer.append("\n\tV: " + V);
						buffer.append("\n\ttheta: " + theta);
						buffer.append("\n\tF(k): " + Fweb);
					}
				}
			} else if (type == MainWindow.SupportType.EDGE) {
				// The EDGE case uses its own fixed divisors for M and V, and uses half, not a
				// quarter, of the module spacing in theta.
				double M = ((4d*Math.sqrt(2))*((double)Size_X/12d)*((double)Size_X/12d)*(Size_X/Units_X/4d) * (LiveLoad / 1000d))/1168.9090924080292d;
				double V = (8d * ((double)Size_X/12d) * (Size_X/Units_X/4d) * (LiveLoad / 1000d))/372.07532016359784d;
				double theta = Math.atan((Math.sqrt(2) * (double)Depth)/(Size_X/Units_X/2d));
				if (FTOP) {
					double Ftop = -(12d*M)/(double)Depth; 
					ForceTop = (float)Ftop;
					if (buffer != null) {
						buffer.append("\n\tM: " + M);
						buffer.append("\n\tV: " + V);
						buffer.append("\n\ttheta: " + theta);
						buffer.append("\n\tF(k): " + ForceTop);
					}
				}
				if (FBOT) {
					double Fbot = (12d*M)/(double)Depth;
					ForceBottom = (float)Fbot;
					if (buffer != null) {
						buffer.append("\n\tM: " + M);
						buffer.append("\n\tV: " + V);
						buffer.append("\n\ttheta: " + theta);
						buffer.append("\n\tF(k): " + Fbot);
					}
				}
				if (FWEB) {
					// EDGE divides V by 0.5 * sin(theta), not by 2 * sin(theta).
					double Fweb = -V/(0.5d*Math.sin(theta));
					ForceWeb = (float)Fweb;
					if (buffer != null) {
						buffer.append("\n\tM: " + M);
						buffer.append("\n\tV: " + V);
						buffer.append("\n\ttheta: " + theta);
						buffer.append("\n\tF(k): " + Fweb);
					}
				}
			}
			
			// Correction Functions using adjusted multiple regression
			// ###############################################################
			
			if (type == MainWindow.SupportType.CORNER) {
				// Each correction is a quadratic p2*n^2 + p1*n + p0, with n = Units_X * 4.
				// Correction runs only for flags that are set, so it multiplies the force the
				// block above has just written.
				if (FTOP) {
					double p2 = 0.001117;
					double p1 = -0.015798;
					double p0 = 1.477348;
					// With Units_X 4, n = 16: 0.001117 * 256 - 0.015798 * 16 + 1.477348 =
					// 1.510532.
					double alpha1 = p2 * ((float)Units_X*2f*2f) * ((float)Units_X*2f*2f) + p1 * ((float)Units_X*2f*2f) + p0;
					
					if (buffer != null) {
						buffer.append("\n\tp2: " + p2);
						buffer.append("\n\tp1: " + p1);
						buffer.append("\n\tp0: " + p0);
						buffer.append("\n\talpha1: " + alpha1);
					}
					
					// alpha2 is fixed at 1 and currently leaves the product unchanged.
					double alpha2 = 1;
					if (buffer != null) {
						buffer.append("\n\talpha2: " + alpha2);
					}
					
					// alteration of top compressive force
					ForceTop = ForceTop * (float)alpha1 * (float)alpha2;
				}
				// The bottom-force correction has its own coefficients. Its alpha1 can be negative
				// for some n, which would flip the sign of ForceBottom.
				if (FBOT) {
					double p2 = -0.011886;
					double p1 = 0.388594;
					double p0 = -0.186903;
					double alpha1 = p2 * ((double)Units_X*2f*2f) * ((double)Units_X*2f*2f) + p1 * ((double)Units_X*2f*2f) + p0;
					
					if (buffer != null) {
						buffer.append("\n\tp2: " + p2);
						buffer.append("\n\tp1: " + p1);
						buffer.append("\n\tp0: " + p0);
						buffer.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (buffer != null) {
						buffer.append("\n\talpha2: " + alpha2);
					}
					
					// alteration of bottom tension force
					ForceBottom = ForceBottom * (float)alpha1 * (float)alpha2;
				}
				if (FWEB) {
					double p2 = 0.00036;
					double p1 = -0.015269;
					double p0 = 1.202796;
					double alpha1 = p2 * ((float)Units_X*2f*2f) * ((float)Units_X*2f*2f) + p1 * ((float)Units_X*2f*2f) + p0;
					
					if (buffer != null) {
						buffer.append("\n\tp2: " + p2);
						buffer.append("\n\tp1: " + p1);
						buffer.append("\n\tp0: " + p0);
						buffer.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (buffer != null) {
						buffer.append("\n\talpha2: " + alpha2);
					}
					
					// alteration of web force
					ForceWeb = ForceWeb * (float)alpha1 * (float)alpha2;
				}
			}
			else if (type == MainWindow.SupportType.EDGE) {
				// EDGE supports use separate coefficient sets for each of the three forces.
				if (FTOP) {
					double p2 = -0.002043;
					double p1 = 0.084765;
					double p0 = 0.306271;
					double alpha1 = p2 * ((double)Units_X*2f*2f) * ((double)Units_X*2f*2f) + p1 * ((double)Units_X*2f*2f) + p0;
					
					if (buffer != null) {
						buffer.append("\n\tp2: " + p2);
						buffer.append("\n\tp1: " + p1);
						buffer.append("\n\tp0: " + p0);
						buffer.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (buffer != null) {
						buffer.append("\n\talpha2: " + alpha2);
					}
					
					// alteration of top compressive force
					ForceTop = ForceTop * (float)alpha1 * (float)alpha2;
				}
				if (FBOT) {
					double p2 = -0.019872;
					double p1 = 0.50979;
					double p0 = -0.953128;
					double alpha1;
					
					// When Units_X*4 exceeds 14, the quadratic is evaluated at 14 instead of
					// Units_X*4, which holds alpha1 constant for larger grids.
					if ((Units_X*2f*2f) <= 14) {
						alpha1 = p2 * ((double)Units_X*2f*2f) * ((double)Units_X*2f*2f) + p1 * ((double)Units_X*2f*2f) + p0;
					} else {
						alpha1 = p2 * (14f) * (14f) + p1 * (14f) + p0;
					}
					
					if (buffer != null) {
						buffer.append("\n\tp2: " + p2);
						buffer.append("\n\tp1: " + p1);
						buffer.append("\n\tp0: " + p0);
						buffer.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (buffer != null) {
						buffer.append("\n\talpha2: " + alpha2);
					}
					
					// alteration of bottom tension force
					ForceBottom = ForceBottom * (float)alpha1 * (float)alpha2;
				}
				if (FWEB) {
					double p2 = 0.007809;
					double p1 = -0.135667;
					double p0 = 1.576642;
					double alpha1 = p2 * ((float)Units_X*2f*2f) * ((float)Units_X*2f*2f) + p1 * ((float)Units_X*2f*2f) + p0;
					
					if (buffer != null) {
						buffer.append("\n\tp2: " + p2);
						buffer.append("\n\tp1: " + p1);
						buffer.append("\n\tp0: " + p0);
						buffer.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (buffer != null) {
						buffer.append("\n\talpha2: " + alpha2);
					}
					
					// alteration of web force
					ForceWeb = ForceWeb * (float)alpha1 * (float)alpha2;
				}
			}
			else if (type == MainWindow.SupportType.PYRAMID || type == MainWindow.SupportType.TREE) {
				// n is capped at 14, as in the EDGE bottom case. Units_X 3 gives n 12, which is
				// used directly. Units_X 4 gives n 16, so the quadratic is evaluated at 14:
				// -0.01744 * 196 + 0.492038 * 14 - 2.479306 = 0.990986.
				if (FTOP) {
					double p2 = -0.01744;
					double p1 = 0.492038;
					double p0 = -2.479306;
					double alpha1;
					
					if ((Units_X*2f*2f) <= 14) {
						alpha1 = p2 * ((double)Units_X*2f*2f) * ((double)Units_X*2f*2f) + p1 * ((double)Units_X*2f*2f) + p0;
					} else {
						alpha1 = p2 * (14f) * (14f) + p1 * (14f) + p0;
					}
					
					if (buffer != null) {
						buffer.append("\n\tp2: " + p2);
						buffer.append("\n\tp1: " + p1);
						buffer.append("\n\tp0: " + p0);
						buffer.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (buffer != null) {
						buffer.append("\n\talpha2: " + alpha2);
					}
					
					// alteration of top compressive force
					ForceTop = ForceTop * (float)alpha1 * (float)alpha2;
				}
				
				// Unlike the top and web corrections in this branch, the bottom correction has no
				// cap on n.
				if (FBOT) {
					double p2 = -0.008482;
					double p1 = 0.359596;
					double p0 = -1.541619;
					double alpha1 = p2 * ((double)Units_X*2f*2f) * ((double)Units_X*2f*2f) + p1 * ((double)Units_X*2f*2f) + p0;
					
					if (buffer != null) {
						buffer.append("\n\tp2: " + p2);
						buffer.append("\n\tp1: " + p1);
						buffer.append("\n\tp0: " + p0);
						buffer.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (buffer != null) {
						buffer.append("\n\talpha2: " + alpha2);
					}
					
					// alteration of bottom tension force
					ForceBottom = ForceBottom * (float)alpha1 * (float)alpha2;
				}
				
				// The web correction is capped at 14 like the top correction.
				if (FWEB) {
					double p2 = -0.007463;
					double p1 = 0.206791;
					double p0 = -0.762603;
					double alpha1;
					
					if ((Units_X*2f*2f) <= 14) {
						alpha1 = p2 * ((double)Units_X*2f*2f) * ((double)Units_X*2f*2f) + p1 * ((double)Units_X*2f*2f) + p0;
					} else {
						alpha1 = p2 * (14f) * (14f) + p1 * (14f) + p0;
					}
					
					if (buffer != null) {
						buffer.append("\n\tp2: " + p2);
						buffer.append("\n\tp1: " + p1);
						buffer.append("\n\tp0: " + p0);
						buffer.append("\n\talpha1: " + alpha1);
					}
					
					double alpha2 = 1;
					if (buffer != null) {
						buffer.append("\n\talpha2: " + alpha2);
					}
					
					// alteration of web force
					ForceWeb = ForceWeb * (float)alpha1 * (float)alpha2;
				}
			}
			
		}
	}
	/**
	 * Builds triangles from the top-layer connectivity, optionally drawing them and registering
	 * them for loading. For each T node it first looks for T neighbours that are joined to each
	 * other. If none exist, it looks for a fourth T node that closes a quad with two of its
	 * neighbours. pointList must be filled, so processData has to run first.
	 */
	public void Triangulate(boolean addTriangle, boolean NeedsUpdate) {
		System.out.println(getClass().toString() + ".Triangulate()");
		// create group of unique triangles
		ArrayList<QuadMemory> memory = new ArrayList<QuadMemory>();
		// memory2 holds the triangles already handled so that each one is processed once. memory
		// holds the quads found in the second search.
		ArrayList<NodeMemory> memory2 = new ArrayList<NodeMemory>();
		// Only nodes whose names start with "T" are examined. Bottom nodes and Bc are skipped at
		// every level.
		for (int i = 0; i < pointList.size(); i++) {
			Node node_1 = pointList.get(i);
			// we only deal with the "T" nodes
			if (node_1.getName().startsWith("T")) {
				System.out.println("node " + i + ": " + node_1.getRow() + ", " + node_1.getColumn());
				// The flag is reset for each node_1 and decides whether the quad search runs for
				// that node.
				boolean triangle = false;
				ArrayList<Node> cl_1 = node_1.getConnectivityList();
				// basic triangulation
				for (int j = 0; j < cl_1.size(); j++) {
					Node node_2 = cl_1.get(j);
					// we only deal with the "T" nodes
					if (node_2.getName().startsWith("T")) {
						// node_2 and node_3 range over every ordered pair of distinct T neighbours
						// of node_1. Each triangle is therefore found several times, and the
						// memory check below keeps only the first.
						for (int k = 0; k < cl_1.size(); k++) {
							Node node_3 = cl_1.get(k);
							// we only deal with the "T" nodes
							if (node_3.getName().startsWith("T") && node_2 != node_3) {
								ArrayList<Node> cl_2 = node_2.getConnectivityList();
								for (int l = 0; l < cl_2.size(); l++) {
									if (cl_2.get(l).getName().startsWith("T")) {
										// node_3 in node_2's list means all three nodes are joined
										// pairwise, which is a triangle.
										if (cl_2.get(l) == node_3) {
											triangle = true;
											
									    	boolean has_in_memory = false;
									    	for (int m = 0; m < memory2.size(); m++) {
									    		NodeMemory m_ = memory2.get(m);
									    		// All six orderings are compared by identity, so the
									    		// same three nodes in any order count as one
									    		// triangle.
									    		if ((((m_.n1 == node_1) && (m_.n2 == node_2) && (m_.n3 == node_3))) ||
									    				(((m_.n1 == node_1) && (m_.n2 == node_3) && (m_.n3 == node_2))) ||
									    				(((m_.n1 == node_2) && (m_.n2 == node_1) && (m_.n3 == node_3))) ||
									    				(((m_.n1 == node_2) && (m_.n2 == node_3) && (m_.n3 == node_1))) ||
									    				(((m_.n1 == node_3) && (m_.n2 == node_2) && (m_.n3 == node_1))) ||
									    				(((m_.n1 == node_3) && (m_.n2 == node_1) && (m_.n3 == node_2)))) {
									    			has_in_memory = true;
									    			break;
									    		}
									    	}
									    	if (!has_in_memory) {
									    		memory2.add(new NodeMemory(node_1, node_2, node_3));
									    		
									    		// Each triangle is added twice with opposite vertex
									    		// order, once per face. Both copies are red.
									    		if (addTriangle) {
									    			// upper layer
									    			AddTriangleToScene(node_1, node_2, node_3, 1f, 0f, 0f);
									    		}
									    		if (addTriangle) {
									    			// bottom layer
									    			AddTriangleToScene(node_1, node_3, node_2, 1f, 0f, 0f);
									    		}
									    		// Only the triangles from this first search are
									    		// registered with AddLoadTri. The quads go to
									    		// CalculateQuadLoad at the end.
									    		if (NeedsUpdate) {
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
				
				// if no basic triangle was found, attempt to find hidden top nodes
				if (!triangle) {
					// The fallback scans the same pairs again and, for each pair, looks for a T
					// node that both members reach.
					for (int j = 0; j < cl_1.size(); j++) {
						Node node_2 = cl_1.get(j);
						// we only deal with the "T" nodes
						if (node_2.getName().startsWith("T")) {
							for (int k = 0; k < cl_1.size(); k++) {
								Node node_3 = cl_1.get(k);
								// we only deal with the "T" nodes
								if (node_3.getName().startsWith("T") && node_2 != node_3) {
									ArrayList<Node> cl_2 = node_2.getConnectivityList();
									ArrayList<Node> cl_3 = node_3.getConnectivityList();
									for (int l = 0; l < cl_2.size(); l++) {
										if (cl_2.get(l).getName().startsWith("T")) {
											for (int m = 0; m < cl_3.size(); m++) {
												// common "T" neighbour of node_2 and node_3 other than node_1
												if (cl_3.get(m).getName().startsWith("T") && 
													cl_2.get(l) == cl_3.get(m) &&
													(pointList.indexOf(cl_2.get(l)) != pointList.indexOf(node_1)) &&
													(pointList.indexOf(cl_3.get(m)) != pointList.indexOf(node_1))) {
													Node node_4 = cl_2.get(l);
													System.out.println("Comparing nodes (" +
															pointList.indexOf(node_1) + "," +
															pointList.indexOf(node_4) + ") in rows: " +
															node_1.getRow() + ", " + node_4.getRow());
													
													// The quad is split into two triangles only when the
													// rows of node_1 and node_4 differ by exactly 2.
													// Those triangles are drawn green on one face and
													// blue on the other, and are not sent to AddLoadTri.
													if (node_1.getRow() == node_4.getRow() - 2 || 
															node_1.getRow() == node_4.getRow() + 2) {
												    	// check for possible three node symmetry in memory
														boolean has_in_memory = false;
												    	for (int r = 0; r < memory2.size(); r++) {
												    		NodeMemory m_ = memory2.get(r);
												    		if ((((m_.n1 == node_1) && (m_.n2 == node_2) && (m_.n3 == node_4))) ||
												    				(((m_.n1 == node_1) && (m_.n2 == node_4) && (m_.n3 == node_2))) ||
												    				(((m_.n1 == node_2) && (m_.n2 == node_1) && (m_.n3 == node_4))) ||
												    				(((m_.n1 == node_2) && (m_.n2 == node_4) && (m_.n3 == node_1))) ||
												    				(((m_.n1 == node_4) && (m_.n2 == node_2) && (m_.n3 == node_1))) ||
												    				(((m_.n1 == node_4) && (m_.n2 == node_1) && (m_.n3 == node_2)))) {
												    			has_in_memory = true;
												    			break;
												    		}
												    	}
												    	if (!has_in_memory) {
												    		// Both triangles of the split share node_1 and
												    		// node_4, so the quad's diagonal runs between those
												    		// two nodes.
												    		memory2.add(new NodeMemory(node_1, node_2, node_4));
												    		
												    		if (addTriangle) {
												    			// upper layer
												    			AddTriangleToScene(node_1, node_4, node_2, 0f, 1f, 0f);
												    		}
												    		if (addTriangle) {
												    			// bottom layer
												    			AddTriangleToScene(node_1, node_2, node_4, 0f, 0f, 1f);
												    		}
													    }
												    	// check for possible three node symmetry in memory
														has_in_memory = false;
												    	for (int r = 0; r < memory2.size(); r++) {
												    		NodeMemory m_ = memory2.get(r);
												    		if ((((m_.n1 == node_1) && (m_.n2 == node_3) && (m_.n3 == node_4))) ||
												    				(((m_.n1 == node_1) && (m_.n2 == node_4) && (m_.n3 == node_3))) ||
												    				(((m_.n1 == node_3) && (m_.n2 == node_1) && (m_.n3 == node_4))) ||
												    				(((m_.n1 == node_3) && (m_.n2 == node_4) && (m_.n3 == node_1))) ||
												    				(((m_.n1 == node_4) && (m_.n2 == node_3) && (m_.n3 == node_1))) ||
												    				(((m_.n1 == node_4) && (m_.n2 == node_1) && (m_.n3 == node_3)))) {
												    			has_in_memory = true;
												    			break;
												    		}
												    	}
												    	if (!has_in_memory) {
												    		memory2.add(new NodeMemory(node_1, node_3, node_4));
												    		
												    		if (addTriangle) {
												    			// upper layer
												    			AddTriangleToScene(node_1, node_4, node_3, 0f, 1f, 0f);
												    		}
												    		if (addTriangle) {
												    			// bottom layer
												    			AddTriangleToScene(node_1, node_3, node_4, 0f, 0f, 1f);
												    		}
													    }
														
													}
													
											    	// A quad matches a stored one when each of its four
											    	// stored nodes is among these four, so any ordering
											    	// counts as the same quad. A quad is recorded
											    	// whether or not it was split above.
											    	boolean has_in_memory = false;
											    	for (int p = 0; p < memory.size(); p++) {
											    		QuadMemory m_ = memory.get(p);
											    		if (((m_.n1 == node_1) || (m_.n1 == node_2) || (m_.n1 == node_3) || (m_.n1 == node_4))&&
											    				((m_.n2 == node_1) || (m_.n2 == node_2) || (m_.n2 == node_3) || (m_.n2 == node_4))&&
											    				((m_.n3 == node_1) || (m_.n3 == node_2) || (m_.n3 == node_3) || (m_.n3 == node_4))&&
											    				((m_.n4 == node_1) || (m_.n4 == node_2) || (m_.n4 == node_3) || (m_.n4 == node_4))) {
											    			has_in_memory = true;
											    			break;
											    		}
											    	}
											    	if (!has_in_memory) {
											    		memory.add(new QuadMemory(node_1, node_2, node_3, node_4));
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
		
		if (addTriangle)
			System.out.println("Number of triangles (real): " + tesselateTriangles);
		
		if (NeedsUpdate) {
			// The collected quads are passed to CalculateQuadLoad with its flag off, after every
			// node has been scanned.
			CalculateQuadLoad(memory, false);
		}
	}
}
