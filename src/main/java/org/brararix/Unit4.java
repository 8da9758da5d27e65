/*
 * Builds and analyses a two-layer truss laid out on a grid of square modules, with bottom nodes
 * named B and top nodes named T. setNumberOfModules turns the plan size into the per-module
 * spacings ScaleX and ScaleZ. processData then reads those spacings, the module counts and Depth,
 * and fills the inherited pointList and connectionList cell by cell, reusing nodes that earlier
 * cells created. Triangulate walks the top-node neighbour lists to emit roof triangles and to
 * collect quads for load calculation. preCalculateForce estimates top, bottom and web forces for
 * square plans from closed-form expressions scaled by fitted quadratic factors.
 */
package org.brararix;

import java.util.ArrayList;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.cysazo.MainWindow;

/**
 * This subclass contains the specific processes for a 4-way unit (BB Space Truss)
 * @see org.brararix.Unit
 */
public class Unit4 extends Unit
{
	/**
	 * Creates a new Unit4 object
	 */
	public Unit4()
	{
		// The starting module is 144 units square and the depth ratio is stored on the instance,
		// so Depth starts at 144 × 0.437721 ≈ 63.03.
		System.out.println(this.getClass().toString() + ".Unit4()");
		setScale(144.0f);
		DefaultDepthRatio = 0.437721f;
		// setNumberOfModules replaces the scales later but never touches Depth, so this depth
		// stays in force unless it is set again.
		setDepth(144.0f * DefaultDepthRatio);
	}
	
	/**
	 * Sets the number of modules for a computer representation of this unit
	 * 
	 * @param x integer to set to the number of units in the x direction
	 * @param z integer to set to the number of units in the z direction
	 */
	
	@Override
	public void setNumberOfModules(int x, int z)
	{
		// Each module spans one ScaleX by ScaleZ cell, found by dividing the plan length by the
		// module count; for example, Size_X = 720 with x = 5 gives ScaleX = 144.
		Units_X = x;
		Units_Z = z;
		float spansize = 1.0f;
		// The loop leaves spansize equal to Units_X as a float when Units_X is at least 1, and 1.0
		// when it is zero or negative, so the division below never divides by zero.
		for (int i = 1; i < Units_X; i++)
			spansize = spansize + 1.0f;
		Scale = Size_X / spansize;
		// adjusts Scale for the number of modules, as well as the size of the rectangle
		ScaleX = Scale;
		// spansize is reused for the z direction, so it must be reset to 1 before counting again.
		spansize = 1.0f;
		for (int i = 1; i < Units_Z; i++)
			spansize = spansize + 1.0f;
		ScaleZ = Size_Z / spansize;
		System.out.println("Modules: " + Units_X + ", " + Units_Z);
		// By this point spansize holds the z count, while the Scale printed next is the x value.
		System.out.println("Spansize:" + spansize);
		System.out.println("Scale:" + Scale);
	}
	
	@Override
	public void exportX3D()
	{
		System.out.println(this.getClass().toString() + ".exportX3D()");
		// All export work happens in the base class; this subclass only passes the tag that names
		// the unit type.
		super.exportX3D("UNIT4");
	}
	
	/**
	 * Adds all the nodes and connections for this type of unit, based on the geometry that is desired
	 */
	@Override
	public void processData()
	{
		System.out.println(this.getClass().toString() + ".processData()");
		System.out.println("processing data for (" + Units_X + ", " + Units_Z + ")!");
		// The lists are created on first use and emptied on every call, so running processData
		// again rebuilds the truss rather than appending a second copy.
		if (connectionList == null) {
			connectionList = new ArrayList<Connection>();
		}
		if (pointList == null) {
			pointList = new ArrayList<Node>();
		}
		pointList.clear();
		connectionList.clear();
		// Cells are visited with j innermost, so when cell (i, j) runs, cell (i, j-1) and every
		// cell of column i-1 already exist; every FindPoint lookup in the later branches depends
		// on this order.
		int i, j;
		for (i = 0; i < Units_X; i++) {
			for (j = 0; j < Units_Z; j++) {
				// Every coordinate has the form (offset + index - (count-1)/2) × scale, which
				// centres the grid on the origin. With Units_X = 2 and ScaleX = 144, the B1
				// corners land at x = 0 and 144 and the B2 of cell 0 at -144. Bottom nodes sit at
				// y = -Depth/2 and top nodes at +Depth/2.
				if (i == 0 && j == 0) // create ALL points for the first single plane (so this can be periodic)
				{
					// In the bottom layer, B3 is the cell centre and B1, B2, B4 and B5 are its
					// four corners at ±0.5 module.
					Node B1 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), -Depth / 2.0f,
							((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "B1", i, j);
					Node B2 = new Node(((-0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), -Depth / 2.0f,
							((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "B2", i, j);
					Node B3 = new Node(((0.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), -Depth / 2.0f,
							((0.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "B3", i, j);
					Node B4 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), -Depth / 2.0f,
							((-0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "B4", i, j);
					Node B5 = new Node(((-0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), -Depth / 2.0f,
							((-0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "B5", i, j);
					// In the top layer, T1 to T4 sit at the midpoints of the cell's four edges, at
					// offsets (0, 0.5), (0.5, 0), (-0.5, 0) and (0, -0.5).
					Node T1 = new Node(((0.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T1", i, j);
					Node T2 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((0.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T2", i, j);
					Node T3 = new Node(((-0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((0.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T3", i, j);
					Node T4 = new Node(((0.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((-0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T4", i, j);
					// T5 and T6 lie one module left of T1 and T4, and T7 and T8 one module back of
					// T2 and T3. That is where the absent cells at i-1 and j-1 would have placed
					// T1, T4, T2 and T3, so the first row and column supply the outer top nodes
					// that no earlier cell could.
					Node T5 = new Node(((-1.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T5", i, j);
					Node T6 = new Node(((-1.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((-0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T6", i, j);
					Node T7 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((-1.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T7", i, j);
					Node T8 = new Node(((-0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((-1.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T8", i, j);

					// Every cell links centre B3 to its corners. Only first-row cells add the
					// B4-B5 edge and only first-column cells add B2-B5, while the last row and
					// column add B1-B2 and B1-B4. Bottom edges therefore appear only on the
					// perimeter.
					Connection B1B3 = new Connection(B1, B3);
					Connection B2B3 = new Connection(B2, B3);
					Connection B3B4 = new Connection(B3, B4);
					Connection B3B5 = new Connection(B3, B5);
					Connection B2B5 = new Connection(B2, B5);
					Connection B4B5 = new Connection(B4, B5);

					// T1, T2, T4 and T3 form a closed diamond around the cell centre. The bars
					// reaching T5 to T8 close the matching part-diamonds outside the first column
					// and first row.
					Connection T1T2 = new Connection(T1, T2);
					Connection T2T4 = new Connection(T2, T4);
					Connection T4T3 = new Connection(T4, T3);
					Connection T3T1 = new Connection(T3, T1);
					Connection T3T5 = new Connection(T3, T5);
					Connection T3T6 = new Connection(T3, T6);
					Connection T4T7 = new Connection(T4, T7);
					Connection T4T8 = new Connection(T4, T8);
					Connection T6T8 = new Connection(T6, T8);
					Connection T5T6 = new Connection(T5, T6);
					Connection T7T8 = new Connection(T7, T8);

					// Web bars tie B3 to all four edge midpoints, and each corner to the midpoints
					// of the two edges meeting at it. The last four also reach the outer T nodes.
					Connection B1T1 = new Connection(B1, T1);
					Connection B1T2 = new Connection(B1, T2);
					Connection B2T1 = new Connection(B2, T1);
					Connection B2T3 = new Connection(B2, T3);
					Connection B3T1 = new Connection(B3, T1);
					Connection B3T2 = new Connection(B3, T2);
					Connection B3T3 = new Connection(B3, T3);
					Connection B3T4 = new Connection(B3, T4);
					Connection B4T2 = new Connection(B4, T2);
					Connection B4T4 = new Connection(B4, T4);
					Connection B5T3 = new Connection(B5, T3);
					Connection B5T4 = new Connection(B5, T4);
					Connection B2T5 = new Connection(B2, T5);
					Connection B5T6 = new Connection(B5, T6);
					Connection B5T8 = new Connection(B5, T8);
					Connection B4T7 = new Connection(B4, T7);

					// This cell creates all 13 nodes, so all of them are added; later cells add
					// only the nodes they create and reference the rest.
					pointList.add(B1);
					pointList.add(B2);
					pointList.add(B3);
					pointList.add(B4);
					pointList.add(B5);
					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T3);
					pointList.add(T4);
					pointList.add(T5);
					pointList.add(T6);
					pointList.add(T7);
					pointList.add(T8);

					connectionList.add(B1B3);
					connectionList.add(B2B3);
					connectionList.add(B3B4);
					connectionList.add(B3B5);
					connectionList.add(B2B5);
					connectionList.add(B4B5);

					connectionList.add(T1T2);
					connectionList.add(T2T4);
					connectionList.add(T4T3);
					connectionList.add(T3T1);
					connectionList.add(T3T5);
					connectionList.add(T3T6);
					connectionList.add(T4T7);
					connectionList.add(T4T8);
					connectionList.add(T6T8);
					connectionList.add(T5T6);
					connectionList.add(T7T8);

					connectionList.add(B1T1);
					connectionList.add(B1T2);
					connectionList.add(B2T1);
					connectionList.add(B2T3);
					connectionList.add(B3T1);
					connectionList.add(B3T2);
					connectionList.add(B3T3);
					connectionList.add(B3T4);
					connectionList.add(B4T2);
					connectionList.add(B4T4);
					connectionList.add(B5T3);
					connectionList.add(B5T4);
					connectionList.add(B2T5);
					connectionList.add(B5T6);
					connectionList.add(B5T8);
					connectionList.add(B4T7);

					// if this is the very last row
					if (j == Units_Z - 1) {
						// In the last row, T9 and T10 sit one module beyond T2 and T3 in z,
						// closing the top layer past the far edge, and B1-B2 closes the bottom
						// perimeter there.
						Node T9 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
								((1.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T9", i, j);
						Node T10 = new Node(((-0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
								((1.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T10", i, j);
						pointList.add(T9);
						pointList.add(T10);
						connectionList.add(new Connection(B1, B2));
						connectionList.add(new Connection(T1, T9));
						connectionList.add(new Connection(T1, T10));
						connectionList.add(new Connection(T9, T10));
						connectionList.add(new Connection(T5, T10));
						connectionList.add(new Connection(B1, T9));
						connectionList.add(new Connection(B2, T10));
					}

					// if this is the very last column
					if (i == Units_X - 1) {
						// In the last column, T11 and T12 sit one module beyond T1 and T4 in x,
						// mirroring T9 and T10 on the far x side.
						Node T11 = new Node(((1.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
								((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T11", i, j);
						Node T12 = new Node(((1.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
								((-0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T12", i, j);
						pointList.add(T11);
						pointList.add(T12);
						connectionList.add(new Connection(B1, B4));
						connectionList.add(new Connection(T2, T11));
						connectionList.add(new Connection(T2, T12));
						connectionList.add(new Connection(T11, T12));
						connectionList.add(new Connection(T7, T12));
						connectionList.add(new Connection(B1, T11));
						connectionList.add(new Connection(B4, T12));
					}

					// if this is the last row AND last column
					if (j == Units_Z - 1 && i == Units_X - 1) {
						// The corner bar needs both T9 and T11, so this check comes after both
						// edge blocks. In a 1 × 1 grid, all three blocks run in this one cell.
						connectionList.add(new Connection(FindPoint("T9", i, j), FindPoint("T11", i, j)));
					}
				}
				else if (i == 0 && j > 0) {
					// This branch covers the first column after its first cell, which adds B1, B2,
					// B3, T1, T2, T3 and T5. No T7 or T8 are needed, because the previous cell's
					// T2 and T3 already occupy those positions.
					Node B1 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), -Depth / 2.0f,
							((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "B1", i, j);
					Node B2 = new Node(((-0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), -Depth / 2.0f,
							((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "B2", i, j);
					Node B3 = new Node(((0.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), -Depth / 2.0f,
							((0.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "B3", i, j);
					// B4, B5, T4 and T6 are the B1, B2, T1 and T5 of the cell at j-1. Looking them
					// up by name and cell keeps one node per shared position.
					Node B4 = FindPoint("B1", i, j - 1);
					Node B5 = FindPoint("B2", i, j - 1);
					Node T1 = new Node(((0.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T1", i, j);
					Node T2 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((0.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T2", i, j);
					Node T3 = new Node(((-0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((0.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T3", i, j);
					Node T4 = FindPoint("T1", i, j - 1);
					Node T5 = new Node(((-1.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T5", i, j);
					Node T6 = FindPoint("T5", i, j - 1);

					Connection B1B3 = new Connection(B1, B3);
					Connection B2B3 = new Connection(B2, B3);
					Connection B3B4 = new Connection(B3, B4);
					Connection B3B5 = new Connection(B3, B5);
					Connection B2B5 = new Connection(B2, B5);

					Connection T1T2 = new Connection(T1, T2);
					Connection T2T4 = new Connection(T2, T4);
					Connection T4T3 = new Connection(T4, T3);
					Connection T3T1 = new Connection(T3, T1);
					Connection T3T5 = new Connection(T3, T5);
					Connection T3T6 = new Connection(T3, T6);
					Connection T5T6 = new Connection(T5, T6);

					Connection B1T1 = new Connection(B1, T1);
					Connection B1T2 = new Connection(B1, T2);
					Connection B2T1 = new Connection(B2, T1);
					Connection B2T3 = new Connection(B2, T3);
					Connection B3T1 = new Connection(B3, T1);
					Connection B3T2 = new Connection(B3, T2);
					Connection B3T3 = new Connection(B3, T3);
					Connection B3T4 = new Connection(B3, T4);
					Connection B4T2 = new Connection(B4, T2);
					Connection B5T3 = new Connection(B5, T3);
					Connection B2T5 = new Connection(B2, T5);

					pointList.add(B1);
					pointList.add(B2);
					pointList.add(B3);
					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T3);
					pointList.add(T5);

					connectionList.add(B1B3);
					connectionList.add(B2B3);
					connectionList.add(B3B4);
					connectionList.add(B3B5);
					connectionList.add(B2B5);

					connectionList.add(T1T2);
					connectionList.add(T2T4);
					connectionList.add(T4T3);
					connectionList.add(T3T1);
					connectionList.add(T3T5);
					connectionList.add(T3T6);
					connectionList.add(T5T6);

					connectionList.add(B1T1);
					connectionList.add(B1T2);
					connectionList.add(B2T1);
					connectionList.add(B2T3);
					connectionList.add(B3T1);
					connectionList.add(B3T2);
					connectionList.add(B3T3);
					connectionList.add(B3T4);
					connectionList.add(B4T2);
					connectionList.add(B5T3);
					connectionList.add(B2T5);

					// if this is the very last row
					if (j == Units_Z - 1) {
						Node T9 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
								((1.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T9", i, j);
						Node T10 = new Node(((-0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
								((1.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T10", i, j);
						Connection B1B2 = new Connection(B1, B2);
						Connection T1T9 = new Connection(T1, T9);
						Connection T1T10 = new Connection(T1, T10);
						Connection T9T10 = new Connection(T9, T10);
						Connection T5T10 = new Connection(T5, T10);
						Connection B1T9 = new Connection(B1, T9);
						Connection B2T10 = new Connection(B2, T10);

						pointList.add(T9);
						pointList.add(T10);

						connectionList.add(B1B2);

						connectionList.add(T1T9);
						connectionList.add(T1T10);
						connectionList.add(T9T10);
						connectionList.add(T5T10);

						connectionList.add(B1T9);
						connectionList.add(B2T10);
					}

					// if this is the very last column
					if (i == Units_X - 1) {
						Node T11 = new Node(((1.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
								((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T11", i, j);
						// T12 is the T11 of the cell at j-1, so only T11 is new. The bars that
						// would be T7-T12 and B4-T12 already exist as that cell's T2-T11 and
						// B1-T11.
						Node T12 = FindPoint("T11", i, j - 1);
						pointList.add(T11);
						connectionList.add(new Connection(B1, B4));
						connectionList.add(new Connection(T2, T11));
						connectionList.add(new Connection(T2, T12));
						connectionList.add(new Connection(T11, T12));
						connectionList.add(new Connection(B1, T11));
					}

					// if this is the last row AND last column
					if (j == Units_Z - 1 && i == Units_X - 1) {
						// In a single-column grid this runs for the final cell, after both T9 and
						// T11 have been added above.
						connectionList.add(new Connection(FindPoint("T9", i, j), FindPoint("T11", i, j)));
					}
				}
				else if (i > 0 && j == 0) {
					// This branch covers the first row after its first cell, which adds B1, B3,
					// B4, T1, T2, T4 and T7. The left-hand nodes B2, B5, T3 and T8 are the B1, B4,
					// T2 and T7 of cell (i-1, 0).
					Node B1 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), -Depth / 2.0f,
							((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "B1", i, j);
					Node B2 = FindPoint("B1", i - 1, j);
					Node B3 = new Node(((0.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), -Depth / 2.0f,
							((0.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "B3", i, j);
					Node B4 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), -Depth / 2.0f,
							((-0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "B4", i, j);
					Node B5 = FindPoint("B4", i - 1, j);
					Node T1 = new Node(((0.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T1", i, j);
					Node T2 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((0.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T2", i, j);
					Node T3 = FindPoint("T2", i - 1, j);
					Node T4 =
							new Node(((0.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
									((-0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T4", i, j);
					Node T7 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((-1.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T7", i, j);
					Node T8 = FindPoint("T7", i - 1, j);

					Connection B1B3 = new Connection(B1, B3);
					Connection B2B3 = new Connection(B2, B3);
					Connection B3B4 = new Connection(B3, B4);
					Connection B3B5 = new Connection(B3, B5);
					Connection B4B5 = new Connection(B4, B5);

					Connection T1T2 = new Connection(T1, T2);
					Connection T2T4 = new Connection(T2, T4);
					Connection T4T3 = new Connection(T4, T3);
					Connection T3T1 = new Connection(T3, T1);
					Connection T4T7 = new Connection(T4, T7);
					Connection T4T8 = new Connection(T4, T8);
					Connection T7T8 = new Connection(T7, T8);

					Connection B1T1 = new Connection(B1, T1);
					Connection B1T2 = new Connection(B1, T2);
					Connection B2T1 = new Connection(B2, T1);
					Connection B3T1 = new Connection(B3, T1);
					Connection B3T2 = new Connection(B3, T2);
					Connection B3T3 = new Connection(B3, T3);
					Connection B3T4 = new Connection(B3, T4);
					Connection B4T2 = new Connection(B4, T2);
					Connection B4T4 = new Connection(B4, T4);
					Connection B5T4 = new Connection(B5, T4);
					Connection B4T7 = new Connection(B4, T7);

					pointList.add(B1);
					pointList.add(B3);
					pointList.add(B4);
					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T4);
					pointList.add(T7);

					connectionList.add(B1B3);
					connectionList.add(B2B3);
					connectionList.add(B3B4);
					connectionList.add(B3B5);
					connectionList.add(B4B5);

					connectionList.add(T1T2);
					connectionList.add(T2T4);
					connectionList.add(T4T3);
					connectionList.add(T3T1);
					connectionList.add(T4T7);
					connectionList.add(T4T8);
					connectionList.add(T7T8);

					connectionList.add(B1T1);
					connectionList.add(B1T2);
					connectionList.add(B2T1);
					connectionList.add(B3T1);
					connectionList.add(B3T2);
					connectionList.add(B3T3);
					connectionList.add(B3T4);
					connectionList.add(B4T2);
					connectionList.add(B4T4);
					connectionList.add(B5T4);
					connectionList.add(B4T7);

					// if this is the very last column
					if (i == Units_X - 1) {
						// T12 is created here rather than looked up, because this is the first
						// cell of its column and no earlier cell reaches z = -0.5 on the far x
						// side.
						Node T11 = new Node(((1.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
								((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T11", i, j);
						Node T12 = new Node(((1.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
								((-0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T12", i, j);

						Connection B1B4 = new Connection(B1, B4);
						Connection T2T11 = new Connection(T2, T11);
						Connection T2T12 = new Connection(T2, T12);
						Connection T11T12 = new Connection(T11, T12);
						Connection T7T12 = new Connection(T7, T12);
						Connection B1T11 = new Connection(B1, T11);
						Connection B4T12 = new Connection(B4, T12);

						pointList.add(T11);
						pointList.add(T12);

						connectionList.add(B1B4);

						connectionList.add(T2T11);
						connectionList.add(T2T12);
						connectionList.add(T11T12);
						connectionList.add(T7T12);

						connectionList.add(B1T11);
						connectionList.add(B4T12);
					}

					// if this is the very last row
					if (j == Units_Z - 1) {
						Node T9 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
								((1.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T9", i, j);
						// T10 is the left neighbour's T9, so only T9 is added. The neighbour's
						// T1-T9 and B1-T9 bars already stand in for T5-T10 and B2-T10.
						Node T10 = FindPoint("T9", i - 1, j);
						pointList.add(T9);
						connectionList.add(new Connection(B1, B2));
						connectionList.add(new Connection(T1, T9));
						connectionList.add(new Connection(T1, T10));
						connectionList.add(new Connection(T9, T10));
						connectionList.add(new Connection(B1, T9));
					}

					// if this is the last row AND last column
					if (j == Units_Z - 1 && i == Units_X - 1) {
						// In a single-row grid this runs once, for the last cell, after T11 and T9
						// both exist.
						connectionList.add(new Connection(FindPoint("T9", i, j), FindPoint("T11", i, j)));
					}
				}
				else if (i > 0 && j > 0) {
					// For an interior cell only B1, B3, T1 and T2 are new. It adds four bottom,
					// four top and eight web bars, and no bottom edges, since those exist only on
					// the perimeter.
					Node B1 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), -Depth / 2.0f,
							((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "B1", i, j);
					Node B2 = FindPoint("B1", i - 1, j);
					Node B3 = new Node(((0.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), -Depth / 2.0f,
							((0.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "B3", i, j);
					Node B4 = FindPoint("B1", i, j - 1);
					// B5, the diagonal corner, is the B1 of cell (i-1, j-1), which the visiting
					// order guarantees was already built.
					Node B5 = FindPoint("B1", i - 1, j - 1);
					Node T1 = new Node(((0.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T1", i, j);
					Node T2 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
							((0.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T2", i, j);
					Node T3 = FindPoint("T2", i - 1, j);
					Node T4 = FindPoint("T1", i, j - 1);

					Connection B1B3 = new Connection(B1, B3);
					Connection B2B3 = new Connection(B2, B3);
					Connection B3B4 = new Connection(B3, B4);
					Connection B3B5 = new Connection(B3, B5);

					Connection T1T2 = new Connection(T1, T2);
					Connection T2T4 = new Connection(T2, T4);
					Connection T4T3 = new Connection(T4, T3);
					Connection T3T1 = new Connection(T3, T1);

					Connection B1T1 = new Connection(B1, T1);
					Connection B1T2 = new Connection(B1, T2);
					Connection B2T1 = new Connection(B2, T1);
					Connection B3T1 = new Connection(B3, T1);
					Connection B3T2 = new Connection(B3, T2);
					Connection B3T3 = new Connection(B3, T3);
					Connection B3T4 = new Connection(B3, T4);
					Connection B4T2 = new Connection(B4, T2);

					pointList.add(B1);
					pointList.add(B3);
					pointList.add(T1);
					pointList.add(T2);

					connectionList.add(B1B3);
					connectionList.add(B2B3);
					connectionList.add(B3B4);
					connectionList.add(B3B5);

					connectionList.add(T1T2);
					connectionList.add(T2T4);
					connectionList.add(T4T3);
					connectionList.add(T3T1);

					connectionList.add(B1T1);
					connectionList.add(B1T2);
					connectionList.add(B2T1);
					connectionList.add(B3T1);
					connectionList.add(B3T2);
					connectionList.add(B3T3);
					connectionList.add(B3T4);
					connectionList.add(B4T2);

					// if this is the very last row
					if (j == Units_Z - 1) {
						Node T9 = new Node(((0.5 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
								((1.0 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T9", i, j);
						// As in the first row, T10 comes from the left neighbour, so only T9 and
						// its five bars are new.
						Node T10 = FindPoint("T9", i - 1, j);
						Connection B1B2 = new Connection(B1, B2);
						Connection T1T9 = new Connection(T1, T9);
						Connection T1T10 = new Connection(T1, T10);
						Connection T9T10 = new Connection(T9, T10);
						Connection B1T9 = new Connection(B1, T9);

						pointList.add(T9);

						connectionList.add(B1B2);

						connectionList.add(T1T9);
						connectionList.add(T1T10);
						connectionList.add(T9T10);
						connectionList.add(B1T9);
					}

					// if this is the very last column
					if (i == Units_X - 1) {
						Node T11 = new Node(((1.0 + (1.0 * i) - ((Units_X - 1.0) * 0.5)) * ScaleX), Depth / 2.0f,
								((0.5 + (1.0 * j) - ((Units_Z - 1.0) * 0.5)) * ScaleZ), "T11", i, j);
						// T12 is the T11 of the cell at j-1, so only T11 is added.
						Node T12 = FindPoint("T11", i, j - 1);
						Connection B1B4 = new Connection(B1, B4);
						Connection T2T11 = new Connection(T2, T11);
						Connection T2T12 = new Connection(T2, T12);
						Connection T11T12 = new Connection(T11, T12);
						Connection B1T11 = new Connection(B1, T11);

						pointList.add(T11);

						connectionList.add(B1B4);

						connectionList.add(T2T11);
						connectionList.add(T2T12);
						connectionList.add(T11T12);

						connectionList.add(B1T11);
					}

					// if this is the last row AND last column
					if (j == Units_Z - 1 && i == Units_X - 1) {
						// These are found by name because the T9 and T11 locals above are scoped
						// to their own blocks.
						Node T9 = FindPoint("T9", i, j);
						Node T11 = FindPoint("T11", i, j);
						Connection T9T11 = new Connection(T9, T11);
						connectionList.add(T9T11);
					}
				}
			}
		}
	}
	
	@Override
	public void preCalculateForce(MainWindow.SupportType support, float current_load, boolean top, boolean bot, boolean web, StringBuilder info)
	{
		System.out.println(this.getClass().toString() + ".preCalculateForce()");
		// Nothing runs unless Size_X and Size_Z are exactly equal as floats. Otherwise ForceTop,
		// ForceBottom and ForceWeb keep whatever values they held before the call.
		if (Size_X == Size_Z) // if it is a square				
		{
			// The reported count is n = 2 × Units_X in both directions, the same n the fitted
			// factors use further down.
			if (info != null)
				info.append("\n\tNumber of units used in equations: " + ((float) Units_X * 2.0f) + " by " + ((float) Units_X * 2.0f));
			// The method works in two stages: a support family first sets raw forces from M, V and
			// theta, and a quadratic factor then scales them. The top, bot and web flags choose
			// which components are computed; unselected force fields are left untouched. A support
			// type outside these branches leaves every force unchanged.
			if (support == MainWindow.SupportType.CORNER || support == MainWindow.SupportType.PYRAMID || support == MainWindow.SupportType.TREE) // corner support
			{
				// Size_X / Units_X / 2.0 is half a module length, the same horizontal run used for
				// theta below.
				double M = 0.153 * (Size_X / 12.0) * (Size_X / 12.0) * (Size_X / Units_X / 2.0) * (current_load / 1000.0) / 12.0 * Math.pow(2.0, 0.5); // Moment
				// - find the maximum negative moment for the top components (converted to ft)
				double V = TotalArea * (current_load / 1000.0) / 4.0; // Shear					
				// Math.atan returns radians, which Math.sin then takes as input. For example,
				// Size_X = 720, Units_X = 5 and Depth ≈ 63.03 give atan(1.414 × 63.03 / 72) ≈
				// atan(1.238) ≈ 0.891.
				double theta = Math.atan((1.0f * Math.sqrt(2.0f)) * Depth / (Size_X / Units_X / 2.0f)); // Angle of web/vertical members, given in the system
				if (top) {
					// The top and bottom forces have the same magnitude, 12·M / Depth, with
					// opposite signs: negative for the top and positive for the bottom. A deeper
					// truss lowers both.
					double Ftop = -12.0f * M / (Depth);
					ForceTop = (float) Ftop; // Force in top component
					if (info != null) {
						info.append("\n\tM: " + M);
						info.append("\n\tV: " + V);
						info.append("\n\ttheta: " + theta);
						info.append("\n\tF(k): " + ForceTop);
					}
				}
				if (bot) {
					// info is only appended to, never read, so passing null simply skips the
					// report.
					double Fbottom = 12.0f * M / (Depth);
					ForceBottom = (float) Fbottom; // Force in bottom component
					if (info != null) {
						info.append("\n\tM: " + M);
						info.append("\n\tV: " + V);
						info.append("\n\ttheta: " + theta);
						info.append("\n\tF(k): " + Fbottom);
					}
				}
				if (web) {
					// The web force is V divided by 2·sin(theta), made negative. As Depth falls
					// toward zero, sin(theta) shrinks and the force grows without bound.
					double Fweb = -1.0f * V / (2.0f * Math.sin(theta)); // Force in web components;
					ForceWeb = (float) Fweb;
					if (info != null) {
						info.append("\n\tM: " + M);
						info.append("\n\tV: " + V);
						info.append("\n\ttheta: " + theta);
						info.append("\n\tF(k): " + Fweb);
					}
				}
			}
			else if (support == MainWindow.SupportType.EDGE)
			{
				// The edge constants are used exactly as given. The moment still scales with the
				// square of the plan size times half a module and the load, just as the corner
				// moment does.
				double M = 5.656854249492381 * (Size_X / 12.0) * (Size_X / 12.0) * (Size_X / Units_X / 2.0) * (current_load / 1000.0) / 1168.9090924080292; // Moment
				// - find the maximum negative moment for the top components (converted to ft)
				double V = 5.656854249492381 * (Size_X / 12.0) * (Size_X / Units_X / 2.0) * (current_load / 1000.0) / 372.07532016359784; // Shear					
				double theta = Math.atan((1.0f * Math.sqrt(2.0f)) * Depth / (Size_X / Units_X / 2.0f)); // Angle of web/vertical members, given in the system
				if (top) {
					double Ftop = -12.0f * M / (Depth);
					ForceTop = (float) Ftop; // Force in top component
					if (info != null) {
						info.append("\n\tM: " + M);
						info.append("\n\tV: " + V);
						info.append("\n\ttheta: " + theta);
						info.append("\n\tF(k): " + ForceTop);
					}
				}
				if (bot) {
					double Fbottom = 12.0f * M / (Depth);
					ForceBottom = (float) Fbottom; // Force in bottom component
					if (info != null) {
						info.append("\n\tM: " + M);
						info.append("\n\tV: " + V);
						info.append("\n\ttheta: " + theta);
						info.append("\n\tF(k): " + Fbottom);
					}
				}
				if (web) {
					// The edge web force is -2·V·√2 / sin(theta), which differs from the corner
					// web expression above.
					double Fweb = -2.0f * V / (Math.sin(theta)) * Math.sqrt(2.0f); // Force in web components;
					ForceWeb = (float) Fweb;
					if (info != null) {
						info.append("\n\tM: " + M);
						info.append("\n\tV: " + V);
						info.append("\n\ttheta: " + theta);
						info.append("\n\tF(k): " + Fweb);
					}
				}
			}

			// Second stage: alpha1 = p2·n² + p1·n + p0 with n = 2 × Units_X, and the force is
			// multiplied by alpha1 and alpha2. It multiplies the fields set above, so the same
			// flag must have been true in the first stage for the product to be meaningful.
			if (support == MainWindow.SupportType.CORNER) {
				if (top) {
					double p2 = 0.0;
					double p1 = 0.0;
					double p0 = 1.0;
					// With p2 = p1 = 0 and p0 = 1, alpha1 is 1 for any n, so corner top and web
					// forces pass through unchanged and only the bottom force is scaled.
					double a1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X * 2.0) + p0;
					if (info != null) {
						info.append("\n\tp2: " + p2);
						info.append("\n\tp1: " + p1);
						info.append("\n\tp0: " + p0);
						info.append("\n\talpha1: " + a1);
					}
					// alpha2 is fixed at 1 in every branch, so it never changes a result; it is
					// only reported.
					double a2 = 1.0f; // scale adjustment
					if (info != null)
						info.append("\n\talpha2: " + a2);
					ForceTop = ForceTop * (float) a1 * (float) a2;
				}
				if (bot) {
					double p2 = -0.00347;
					double p1 = 0.109707;
					double p0 = 0.42527;
					// For example, Units_X = 3 gives n = 6, so alpha1 = -0.00347·36 + 0.109707·6 +
					// 0.42527 ≈ 0.9586, and ForceBottom drops by about 4%.
					double a1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X * 2.0) + p0;
					if (info != null) {
						info.append("\n\tp2: " + p2);
						info.append("\n\tp1: " + p1);
						info.append("\n\tp0: " + p0);
						info.append("\n\talpha1: " + a1);
					}
					double a2 = 1.0f; // scale adjustment
					if (info != null)
						info.append("\n\talpha2: " + a2);
					ForceBottom = ForceBottom * (float) a1 * (float) a2;
				}
				if (web) {
					double p2 = 0.0;
					double p1 = 0.0;
					double p0 = 1.0;
					double a1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X * 2.0) + p0;
					if (info != null) {
						info.append("\n\tp2: " + p2);
						info.append("\n\tp1: " + p1);
						info.append("\n\tp0: " + p0);
						info.append("\n\talpha1: " + a1);
					}
					double a2 = 1.0f; // scale adjustment
					if (info != null)
						info.append("\n\talpha2: " + a2);
					ForceWeb = ForceWeb * (float) a1 * (float) a2;
				}
			}
			else if (support == MainWindow.SupportType.EDGE)
			{
				if (top) {
					double p2 = -0.000784;
					double p1 = 0.051319;
					double p0 = 0.549733;
					// The edge top and bottom factors have no clamp, so they apply the quadratic
					// at every n.
					double a1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X * 2.0) + p0;
					if (info != null) {
						info.append("\n\tp2: " + p2);
						info.append("\n\tp1: " + p1);
						info.append("\n\tp0: " + p0);
						info.append("\n\talpha1: " + a1);
					}
					double a2 = 1.0f; // scale adjustment
					if (info != null)
						info.append("\n\talpha2: " + a2);
					ForceTop = ForceTop * (float) a1 * (float) a2;
				}
				if (bot) {
					double p2 = -0.001497;
					double p1 = 0.0613;
					double p0 = 0.560588;
					double a1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X * 2.0) + p0;
					if (info != null) {
						info.append("\n\tp2: " + p2);
						info.append("\n\tp1: " + p1);
						info.append("\n\tp0: " + p0);
						info.append("\n\talpha1: " + a1);
					}
					double a2 = 1.0f; // scale adjustment
					if (info != null)
						info.append("\n\talpha2: " + a2);
					ForceBottom = ForceBottom * (float) a1 * (float) a2;
				}
				if (web) {
					double p2 = 0.0;
					double p1 = 0.016526;
					double p0 = 0.710858;

					// only works to 10 Units
					double a1;
					// n is capped at 10, so any larger grid uses alpha1 = 0.016526·10 + 0.710858 =
					// 0.876118. For example, Units_X = 8 (n = 16) takes that capped value.
					if (Units_X * 2.0 <= 10.0)
						a1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X * 2.0) + p0;
					else
						a1 = p2 * 10.0 * 10.0 + p1 * 10.0 + p0;

					if (info != null) {
						info.append("\n\tp2: " + p2);
						info.append("\n\tp1: " + p1);
						info.append("\n\tp0: " + p0);
						info.append("\n\talpha1: " + a1);
					}
					double a2 = 1.0f; // scale adjustment
					if (info != null)
						info.append("\n\talpha2: " + a2);
					ForceWeb = ForceWeb * (float) a1 * (float) a2;
				}
			}
			else if (support == MainWindow.SupportType.PYRAMID || support == MainWindow.SupportType.TREE)
			{
				if (top) {
					double p2 = -0.018931;
					double p1 = 0.459028;
					double p0 = -1.163716;

					double a1; // only works to 14 Units
					// n is capped at 14 for this factor. Units_X = 3 (n = 6) gives -0.018931·36 +
					// 0.459028·6 - 1.163716 ≈ 0.909, while every n above 14 uses the n = 14 value,
					// about 1.552.
					if (Units_X * 2.0 <= 14.0)
						a1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X * 2.0) + p0;
					else
						a1 = p2 * 14.0 * 14.0 + p1 * 14.0 + p0;

					if (info != null) {
						info.append("\n\tp2: " + p2);
						info.append("\n\tp1: " + p1);
						info.append("\n\tp0: " + p0);
						info.append("\n\talpha1: " + a1);
					}
					double a2 = 1.0f; // scale adjustment
					if (info != null)
						info.append("\n\talpha2: " + a2);
					ForceTop = ForceTop * (float) a1 * (float) a2;
				}
				if (bot) {
					double p2 = -0.003465;
					double p1 = 0.111387;
					double p0 = -0.290098;
					// This factor has no cap and grows or shrinks with n freely.
					double a1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X * 2.0) + p0;
					if (info != null) {
						info.append("\n\tp2: " + p2);
						info.append("\n\tp1: " + p1);
						info.append("\n\tp0: " + p0);
						info.append("\n\talpha1: " + a1);
					}
					double a2 = 1.0f; // scale adjustment
					if (info != null)
						info.append("\n\talpha2: " + a2);
					ForceBottom = ForceBottom * (float) a1 * (float) a2;
				}
				if (web) {
					double p2 = -0.014512;
					double p1 = 0.322015;
					double p0 = -1.186901;

					// only works to 10 Units
					double a1;
					// The pyramid and tree web factor is capped at n = 10, like the edge web
					// factor, so larger grids reuse the n = 10 value, about 0.582.
					if (Units_X * 2.0 <= 10.0)
						a1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X * 2.0) + p0;
					else
						a1 = p2 * 10.0 * 10.0 + p1 * 10.0 + p0;

					if (info != null) {
						info.append("\n\tp2: " + p2);
						info.append("\n\tp1: " + p1);
						info.append("\n\tp0: " + p0);
						info.append("\n\talpha1: " + a1);
					}
					double a2 = 1.0f; // scale adjustment
					if (info != null)
						info.append("\n\talpha2: " + a2);
					ForceWeb = ForceWeb * (float) a1 * (float) a2;
				}
			}
		}
	}
	
	@Override
	public void Triangulate(boolean createRoof, boolean calcLoad)
	{
		// Only nodes whose names start with "T" take part. Triangles come from three top nodes
		// that are all connected to each other. Quads come from two top neighbours of node_1 that
		// share a further top neighbour.
		System.out.println(this.getClass().toString() + ".Triangulate()");
		// cycle through rows, looking for quads (except at the end)
		ArrayList<QuadMemory> quadMemory = new ArrayList<QuadMemory>();
		// triMemory records every triangle emitted, so the same triangle reached from another
		// start node or in another neighbour order is not emitted again. quadMemory plays the same
		// role for quads.
		ArrayList<NodeMemory> triMemory = new ArrayList<NodeMemory>();
		for (int currentIndex = 0; currentIndex < this.pointList.size(); currentIndex++)
		{
			// get node #1 to start with. Cycle through each of its connections. Then repeat, in a nested loop (to test all possible triangle combos)
			Node node_1 = this.pointList.get(currentIndex);
			if (node_1.getName().startsWith("T"))
			{
				System.out.println("node " + currentIndex + ": " + node_1.getRow() + ", " + node_1.getColumn());
				boolean triangle = false; // true if we found one below
				// All searches rely on each node's neighbour list from getConnectivityList;
				// membership is tested by reference, not by name or position.
				ArrayList<Node> connectivityList = node_1.getConnectivityList();
				// check if these form a triangle
				for (int i = 0; i < connectivityList.size(); i++)
				{
					// node_2 and node_3 both run over node_1's neighbour list, so each pair of
					// neighbours is met twice, as (a, b) and (b, a); the memory check absorbs the
					// repeat.
					Node node_2 = connectivityList.get(i);
					if (node_2.getName().startsWith("T"))
						for (int j = 0; j < connectivityList.size(); j++)
						{
							Node node_3 = connectivityList.get(j);
							// check and see if the two are connected - if so, this is a triangle!
							if (node_3.getName().startsWith("T") && node_2 != node_3)
							{
								// go through the first list again - explicitly grab each node2?
								ArrayList<Node> connectivityList_2 = node_2.getConnectivityList();
								for (int k = 0; k < connectivityList_2.size(); k++)
								{
									if (connectivityList_2.get(k).getName().startsWith("T"))
									{
										// Finding node_3 in node_2's list closes the loop
										// node_1-node_2-node_3, which makes a triangle.
										if (connectivityList_2.get(k) == node_3)
										{
											triangle = true;
											boolean hasInMemory = false;
											// The six conditions cover every ordering of the three
											// nodes, so a stored triangle matches whichever corner
											// found it first.
											for (int lm = 0; lm < triMemory.size(); lm++)
											{
												NodeMemory mem = triMemory.get(lm);
												// here are all the possibilities for this order being in the list
												if ((mem.n1 == node_1 && mem.n2 == node_2 && mem.n3 == node_3) ||
														(mem.n1 == node_1 && mem.n2 == node_3 && mem.n3 == node_2) ||
														(mem.n1 == node_2 && mem.n2 == node_1 && mem.n3 == node_3) ||
														(mem.n1 == node_2 && mem.n2 == node_3 && mem.n3 == node_1) ||
														(mem.n1 == node_3 && mem.n2 == node_2 && mem.n3 == node_1) ||
														(mem.n1 == node_3 && mem.n2 == node_1 && mem.n3 == node_2))
												{
													hasInMemory = true;
													break;
												}
											}
											// only add it if it hasn't been found somewhere else
											if (!hasInMemory)
											{
												// Only triangles found in this loop reach
												// AddLoadTri; the quad splits below are added to the
												// scene but not to the load. With createRoof, the
												// triangle is added in both vertex orders.
												triMemory.add(new NodeMemory(node_1, node_2, node_3));
												// if we want this in the scene
												if (createRoof)
													this.AddTriangleToScene(node_1, node_2, node_3, 1.0f, 0.0f, 0.0f);
												if (createRoof)
													this.AddTriangleToScene(node_1, node_3, node_2, 1.0f, 0.0f, 0.0f);
												if (calcLoad)
													this.AddLoadTri(node_1, node_2, node_3);
											}
										}
									}
								}
							}
						}
				}
				// see if these can create a rectangle, by finding other options for node_3
				for (int i = 0; i < connectivityList.size(); i++)
				{
					// The quad search looks for a top node node_4 that neighbours both node_2 and
					// node_3, giving the cycle node_1-node_2-node_4-node_3.
					Node node_2 = connectivityList.get(i);
					if (node_2.getName().startsWith("T"))
						for (int j = 0; j < connectivityList.size(); j++)
						{
							Node node_3 = connectivityList.get(j);
							if (node_3.getName().startsWith("T") && node_2 != node_3)
							{
								ArrayList<Node> connectivityList_2 = node_2.getConnectivityList();
								ArrayList<Node> connectivityList_3 = node_3.getConnectivityList();
								for (int k = 0; k < connectivityList_2.size(); k++)
								{
									if (connectivityList_2.get(k).getName().startsWith("T"))
									{
										for (int l = 0; l < connectivityList_3.size(); l++)
											if (connectivityList_3.get(l).getName().startsWith("T"))
											{
												// we know 1&2, and 1&3 are all connected. Now we just need to find where 2 and 3 have the same connection, so we can create a 4th
												if (connectivityList_2.get(k) == connectivityList_3.get(l) && this.pointList.indexOf(connectivityList_2.get(k)) != this.pointList.indexOf(node_1) && this.pointList.indexOf(connectivityList_3.get(l)) != this.pointList.indexOf(node_1))
												{
													// The index tests rule out node_1 itself as the
													// fourth corner, so only a genuinely different
													// shared neighbour counts.
													Node node_4 = connectivityList_2.get(k);
													System.out.println("Comparing nodes (" + this.pointList.indexOf(node_1) + "," + this.pointList.indexOf(node_4) + ") in rows: " + node_1.getRow() + ", " + node_4.getRow());
													// make sure that n4 is only two rows away from n1, otherwise that isn't a rectangle
													if (node_1.getRow() == node_4.getRow() - 2 || node_1.getRow() == node_4.getRow() + 2)
													{
														// The quad is split along the node_1-node_4 diagonal
														// only when the rows differ by exactly two. Each
														// half is checked against triMemory separately,
														// since one half may already exist from an earlier
														// start node.
														boolean hasInMemory = false;
														for (int lm = 0; lm < triMemory.size(); lm++)
														{
															NodeMemory mem = triMemory.get(lm);
															if ((mem.n1 == node_1 && mem.n2 == node_2 && mem.n3 == node_4) ||
																	(mem.n1 == node_1 && mem.n2 == node_4 && mem.n3 == node_2) ||
																	(mem.n1 == node_2 && mem.n2 == node_1 && mem.n3 == node_4) ||
																	(mem.n1 == node_2 && mem.n2 == node_4 && mem.n3 == node_1) ||
																	(mem.n1 == node_4 && mem.n2 == node_2 && mem.n3 == node_1) ||
																	(mem.n1 == node_4 && mem.n2 == node_1 && mem.n3 == node_2))
															{
																hasInMemory = true;
																break;
															}
														}
														// only add it if it hasn't been found somewhere else
														if (!hasInMemory)
														{
															// Storing the split triangle keeps later start nodes
															// from adding it again. With createRoof it goes to
															// the scene in both vertex orders.
															triMemory.add(new NodeMemory(node_1, node_2, node_4));
															// if we want this in the scene
															if (createRoof)
																this.AddTriangleToScene(node_1, node_4, node_2, 0.0f, 1.0f, 0.0f);
															if (createRoof)
																this.AddTriangleToScene(node_1, node_2, node_4, 0.0f, 0.0f, 1.0f);
														}
														// The flag must be cleared because the second half
														// runs its own independent search.
														hasInMemory = false;
														// have to do it a second time for this triangle
														for (int lm = 0; lm < triMemory.size(); lm++)
														{
															NodeMemory mem = triMemory.get(lm);
															// here are all the possibilities for this order being in the list
															if ((mem.n1 == node_1 && mem.n2 == node_3 && mem.n3 == node_4) ||
																	(mem.n1 == node_1 && mem.n2 == node_4 && mem.n3 == node_3) ||
																	(mem.n1 == node_3 && mem.n2 == node_1 && mem.n3 == node_4) ||
																	(mem.n1 == node_3 && mem.n2 == node_4 && mem.n3 == node_1) ||
																	(mem.n1 == node_4 && mem.n2 == node_3 && mem.n3 == node_1) ||
																	(mem.n1 == node_4 && mem.n2 == node_1 && mem.n3 == node_3))
															{
																hasInMemory = true;
																break;
															}
														}
														// only add it if it hasn't been found somewhere else
														if (!hasInMemory)
														{
															triMemory.add(new NodeMemory(node_1, node_3, node_4));
															// if we want this in the scene
															if (createRoof)
																this.AddTriangleToScene(node_1, node_4, node_3, 0.0f, 1.0f, 0.0f);
															if (createRoof)
																this.AddTriangleToScene(node_1, node_3, node_4, 0.0f, 0.0f, 1.0f); 
														}
													}
													// remember each quadrilateral once, in any node order
													boolean hasInMemory = false;
													// The quad is recorded even when the row test above
													// fails. The match ignores order: a stored quad
													// matches when each of its four nodes is one of
													// node_1 to node_4.
													for (int lm = 0; lm < quadMemory.size(); lm++)
													{
														QuadMemory mem = quadMemory.get(lm);
														if ((mem.n1 == node_1 || mem.n1 == node_2 || mem.n1 == node_3 || mem.n1 == node_4) &&
																(mem.n2 == node_1 || mem.n2 == node_2 || mem.n2 == node_3 || mem.n2 == node_4) &&
																(mem.n3 == node_1 || mem.n3 == node_2 || mem.n3 == node_3 || mem.n3 == node_4) &&
																(mem.n4 == node_1 || mem.n4 == node_2 || mem.n4 == node_3 || mem.n4 == node_4))
														{
															hasInMemory = true;
															break;
														}
													}
													if (!hasInMemory)
													{
														// this should create all of the relationships we would expect, for each quadrilateral. 
														// This memory is automatically pulled from again for each n1 point as we work our way through the triangulations.			
														quadMemory.add(new QuadMemory(node_1, node_2, node_3, node_4));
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
		if(createRoof)
			System.out.println("Number of triangles (real): " + tesselateTriangles);
		// Only the collected quads go to CalculateQuadLoad; the triangles were already passed to
		// AddLoadTri during the walk.
		if (calcLoad)
			this.CalculateQuadLoad(quadMemory, false);
	}
}
