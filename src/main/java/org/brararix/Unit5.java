/*
 * Generates a rectangular space truss of Units_X by Units_Z square modules, then estimates member
 * forces and tessellates the top face. Each module is a 3-by-3 grid of nodes on a bottom face at
 * -Depth / 2 and on a top face at +Depth / 2. setNumberOfModules must run before processData,
 * because processData reads the module counts and the ScaleX and ScaleZ spacing it sets, and
 * rebuilds pointList and connectionList from them. processData builds modules with i outer and j
 * inner, creating only the nodes a module does not share and fetching shared ones through
 * FindPoint from modules built earlier. preCalculateForce writes ForceTop, ForceBottom and
 * ForceWeb from moment and shear formulas scaled by a quadratic in 2 * Units_X, and only for a
 * square plan. Triangulate reads the top-face nodes of pointList and their connectivity lists to
 * emit triangles and quads for the scene and the load routines.
 */
package org.brararix;

import java.util.ArrayList;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.cysazo.MainWindow;

/**
 * Sizes, scales, module counts, forces and the point and connection lists used here are fields
 * inherited from Unit; this class supplies the module layout, the force formulas and the
 * tessellation rules for this layout.
 */
public class Unit5 extends Unit {
	/**
	 * Starts from a 144-unit module scale; setNumberOfModules later overwrites Scale, ScaleX and
	 * ScaleZ from Size_X and Size_Z but leaves Depth as set here.
	 */
	public Unit5() {
		/*
		 * Default constructor for Unit 5;
		 */
		System.out.println(this.getClass().toString() + ".Unit5()");

		this.setScale(144.0f);
		DefaultDepthRatio = .3535f;
		// Depth is tied to the literal 144 rather than to the Scale field, so it comes to 144 *
		// 0.3535 = 50.904 whatever setScale stores.
		this.setDepth(144.0f * DefaultDepthRatio);
	} // end constructor

	/**
	 * Sets the module counts and derives the node spacing so the grid fills the plan exactly. Each
	 * loop counts up from 1 to the module count, so spansize ends equal to the count, or 1 when
	 * the count is 0 or negative. Example: x = 3 with Size_X = 144 gives spansize 3 and Scale =
	 * ScaleX = 48; processData then centres three 48-wide modules on the origin, reaching from -72
	 * to +72.
	 */
	@Override
	public void setNumberOfModules(int x, int z) {
		/*
		 * Change number of modules for Unit5
		 */
		Units_X = x;
		Units_Z = z;
		float spansize = 1;
		for (int i = 1; i < Units_X; i++)
			spansize = spansize + 1;
		Scale = Size_X / spansize;
		// Scale and ScaleX hold the same x spacing while ScaleZ is the only z spacing, so a
		// rectangular plan gives different node spacings in x and z.
		ScaleX = Scale;

		// Reset before the z count, so the Spansize line printed below shows the z module count,
		// not the x one.
		spansize = 1;
		for (int i = 1; i < Units_Z; i++)
			spansize = spansize + 1;
		ScaleZ = Size_Z / spansize;

		System.out.println("Modules: " + Units_X + ", " + Units_Z);
		System.out.println("Spansize:" + spansize);
		System.out.println("Scale:" + Scale);
	} // end setNumberOfModules

	/**
	 * Writes the X3D output through the inherited exporter, passing the UNIT5 label as its only
	 * argument.
	 */
	@Override
	public void exportX3D() {
		/*
		 * Export X3D for Unit5
		 */
		System.out.println(this.getClass().toString() + ".exportX3D()");
		super.exportX3D("UNIT5");
	}

	/**
	 * Rebuilds the whole node and member set from Units_X, Units_Z, ScaleX, ScaleZ and Depth, so
	 * setNumberOfModules has to be called first for the spacing to match the counts. With a module
	 * count of 0 or less the loops never run and both lists are left empty.
	 */
	@Override
	public void processData() {
		/*
		 * Data processing for Unit5
		 */
		System.out.println(this.getClass().toString() + ".processData()");
		System.out.println("processing data for (" + Units_X + ", " + Units_Z
				+ ")!");

		// The lists are created on first use and afterwards only cleared, never replaced, so any
		// holder of the same list objects sees the rebuilt contents.
		if (connectionList == null)
			connectionList = new ArrayList();
		if (pointList == null)
			pointList = new ArrayList();

		// Clearing drops every node and member from an earlier call, so a repeated call rebuilds
		// the frame rather than appending a second copy.
		pointList.clear();
		connectionList.clear();

		// With i outer and j inner, modules (i-1, j), (i, j-1) and (i-1, j-1) are always built
		// before (i, j), which every FindPoint lookup below depends on. Only new nodes are listed:
		// 18 for the first module, 12 for each later module on the i = 0 line and on the j = 0
		// line, and 8 elsewhere, giving 2 * (2X + 1) * (2Z + 1) nodes; for X = Z = 2 that is 18 +
		// 12 + 12 + 8 = 50.
		for (int i = 0; i < Units_X; i++) {
			for (int j = 0; j < Units_Z; j++) {
				/*
				 * Base Loop for all triangles
				 */

				if (i == 0 && j == 0) /* CASE 0 The FIRST Point */
				{
					// A node sits at (offset + index - (count - 1) / 2) * scale, with offsets
					// +0.5, 0 and -0.5 giving the three lines of the 3-by-3 grid, so module i is
					// centred at (i - (Units_X - 1) / 2) * ScaleX and the whole grid is centred on
					// the origin. Example: Units_X = 3, ScaleX = 48 and i = 0 put B1 at (0.5 - 1)
					// * 48 = -24 and B3 at -72.
					Node B1 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.5 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B1", i, j);
					// Nodes inside a module are half a scale apart; B1 to B3 share z offset +0.5,
					// B4 to B6 share 0 and B7 to B9 share -0.5, while B1, B4 and B7 share x offset
					// +0.5.
					Node B2 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.5 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B2", i, j);
					Node B3 = new Node((-0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.5 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B3", i, j);
					Node B4 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.0 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B4", i, j);
					Node B5 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.0 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B5", i, j);
					Node B6 = new Node((-0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.0 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B6", i, j);
					Node B7 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (-0.5 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B7", i, j);
					Node B8 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (-0.5 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B8", i, j);
					Node B9 = new Node((-0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (-0.5 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B9", i, j);

					// The top layer repeats the same nine x, z positions at y = +Depth / 2, so
					// each Tn sits directly above Bn.
					Node T1 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.5 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T1", i, j);
					Node T2 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.5 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T2", i, j);
					Node T3 = new Node((-0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.5 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T3", i, j);
					Node T4 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.0 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T4", i, j);
					Node T5 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.0 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T5", i, j);
					Node T6 = new Node((-0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.0 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T6", i, j);
					Node T7 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (-0.5 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T7", i, j);
					Node T8 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (-0.5 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T8", i, j);
					Node T9 = new Node((-0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (-0.5 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T9", i, j);

					/* Make the 9 vertex TRUSS UNIT */
					Connection B1B2 = new Connection(B1, B2);
					// Twelve grid edges per face join every node to its neighbour half a module
					// away in x or z; the T nodes below repeat the same pattern.
					Connection B1B4 = new Connection(B1, B4);

					Connection B2B3 = new Connection(B2, B3);
					Connection B2B5 = new Connection(B2, B5);

					Connection B3B6 = new Connection(B3, B6);

					Connection B4B5 = new Connection(B4, B5);
					Connection B4B7 = new Connection(B4, B7);

					Connection B5B6 = new Connection(B5, B6);
					Connection B5B8 = new Connection(B5, B8);

					Connection B6B9 = new Connection(B6, B9);

					Connection B7B8 = new Connection(B7, B8);

					Connection B8B9 = new Connection(B8, B9);

					Connection T1T2 = new Connection(T1, T2);
					Connection T1T4 = new Connection(T1, T4);

					Connection T2T3 = new Connection(T2, T3);
					Connection T2T5 = new Connection(T2, T5);

					Connection T3T6 = new Connection(T3, T6);

					Connection T4T5 = new Connection(T4, T5);
					Connection T4T7 = new Connection(T4, T7);

					Connection T5T6 = new Connection(T5, T6);
					Connection T5T8 = new Connection(T5, T8);

					Connection T6T9 = new Connection(T6, T9);

					Connection T7T8 = new Connection(T7, T8);

					Connection T8T9 = new Connection(T8, T9);

					/* Make Additional DIAGONALS */
					Connection T2T6 = new Connection(T2, T6);
					// These top-face diagonals join the mid-edge nodes T2, T4, T6 and T8, each
					// half a module from the centre T5; together with T2T4 they make a diamond
					// around T5.
					Connection T6T8 = new Connection(T6, T8);
					Connection T4T8 = new Connection(T4, T8);

					/* Make Additional VRTICALS */
					Connection B1T1 = new Connection(B1, T1);
					// Nine verticals tie each bottom node to the top node directly above it.
					Connection B2T2 = new Connection(B2, T2);
					Connection B3T3 = new Connection(B3, T3);
					Connection B4T4 = new Connection(B4, T4);
					Connection B5T5 = new Connection(B5, T5);
					Connection B6T6 = new Connection(B6, T6);
					Connection B7T7 = new Connection(B7, T7);
					Connection B8T8 = new Connection(B8, T8);
					Connection B9T9 = new Connection(B9, T9);

					/* TOP CORNERS */
					Connection B1T2 = new Connection(B1, T2);
					// Each bottom corner node braces up to the two top mid-edge nodes beside it,
					// and the bottom centre B5 braces up to all four, giving 12 bottom-to-top
					// diagonals per module.
					Connection B1T4 = new Connection(B1, T4);

					Connection B3T2 = new Connection(B3, T2);
					Connection B3T6 = new Connection(B3, T6);

					Connection B5T2 = new Connection(B5, T2);
					Connection B5T4 = new Connection(B5, T4);
					Connection B5T6 = new Connection(B5, T6);
					Connection B5T8 = new Connection(B5, T8);

					Connection B7T4 = new Connection(B7, T4);
					Connection B7T8 = new Connection(B7, T8);

					Connection B9T6 = new Connection(B9, T6);
					Connection B9T8 = new Connection(B9, T8);

					/* Add points to the array */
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
					pointList.add(T9);

					/* Add connections to the array */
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
					connectionList.add(T1T4);

					connectionList.add(T2T3);
					connectionList.add(T2T5);

					connectionList.add(T3T6);

					connectionList.add(T4T5);
					connectionList.add(T4T7);

					connectionList.add(T5T6);
					connectionList.add(T5T8);

					connectionList.add(T6T9);

					connectionList.add(T7T8);

					connectionList.add(T8T9);

					connectionList.add(T2T6);
					connectionList.add(T6T8);
					connectionList.add(T4T8);

					connectionList.add(B1T1);
					connectionList.add(B2T2);
					connectionList.add(B3T3);
					connectionList.add(B4T4);
					connectionList.add(B5T5);
					connectionList.add(B6T6);
					connectionList.add(B7T7);
					connectionList.add(B8T8);
					connectionList.add(B9T9);

					connectionList.add(B1T2);
					connectionList.add(B1T4);

					connectionList.add(B3T2);
					connectionList.add(B3T6);

					connectionList.add(B5T2);
					connectionList.add(B5T4);
					connectionList.add(B5T6);
					connectionList.add(B5T8);

					connectionList.add(B7T4);
					connectionList.add(B7T8);

					connectionList.add(B9T6);
					connectionList.add(B9T8);

					// With one module row or column, this module is also the last one and closes
					// the diamond on its open side.
					if (i == Units_X - 1 || j == Units_Z - 1)
						connectionList.add(new Connection(T2, T4));
				} // end if i == 0 and j == 0
				else if (i == 0 && j > 0) /* First Grid Line */
				{
					// Later modules on the i = 0 line share their -z row with module (0, j - 1):
					// B7, B8, B9 and T7, T8, T9 are that module's B1, B2, B3 and T1, T2, T3, so
					// only the other six nodes per face are created.
					Node B1 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.5 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B1", i, j);
					Node B2 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.5 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B2", i, j);
					Node B3 = new Node((-0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.5 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B3", i, j);
					Node B4 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.0 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B4", i, j);
					Node B5 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.0 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B5", i, j);
					Node B6 = new Node((-0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.0 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B6", i, j);

					// Example: module (0, 1) puts B7 at z offset -0.5 + 1 = 0.5, the same z as B1
					// of module (0, 0) at 0.5 + 0, and x matches because i is unchanged.
					Node B7 = FindPoint("B1", i, j - 1);
					Node B8 = FindPoint("B2", i, j - 1);
					Node B9 = FindPoint("B3", i, j - 1);

					Node T1 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.5 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T1", i, j);
					Node T2 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.5 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T2", i, j);
					Node T3 = new Node((-0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.5 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T3", i, j);
					Node T4 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.0 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T4", i, j);
					Node T5 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.0 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T5", i, j);
					Node T6 = new Node((-0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.0 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T6", i, j);

					Node T7 = FindPoint("T1", i, j - 1);
					Node T8 = FindPoint("T2", i, j - 1);
					Node T9 = FindPoint("T3", i, j - 1);

					/* Make the 9 vertex TRUSS UNIT */
					Connection B1B2 = new Connection(B1, B2);
					// Members lying wholly on the shared row are left out because module (0, j -
					// 1) already made them: B7B8, B8B9 and their T copies, the verticals on B7, B8
					// and B9, and the braces B7T8 and B9T8, which were its B1T2 and B3T2.
					Connection B1B4 = new Connection(B1, B4);

					Connection B2B3 = new Connection(B2, B3);
					Connection B2B5 = new Connection(B2, B5);

					Connection B3B6 = new Connection(B3, B6);

					Connection B4B5 = new Connection(B4, B5);
					Connection B4B7 = new Connection(B4, B7);

					Connection B5B6 = new Connection(B5, B6);
					Connection B5B8 = new Connection(B5, B8);

					Connection B6B9 = new Connection(B6, B9);

					Connection T1T2 = new Connection(T1, T2);
					Connection T1T4 = new Connection(T1, T4);

					Connection T2T3 = new Connection(T2, T3);
					Connection T2T5 = new Connection(T2, T5);

					Connection T3T6 = new Connection(T3, T6);

					Connection T4T5 = new Connection(T4, T5);
					Connection T4T7 = new Connection(T4, T7);

					Connection T5T6 = new Connection(T5, T6);
					Connection T5T8 = new Connection(T5, T8);

					Connection T6T9 = new Connection(T6, T9);

					/* Make Additional DIAGONALS */
					Connection T2T6 = new Connection(T2, T6);
					Connection T6T8 = new Connection(T6, T8);

					/* Make Additional VRTICALS */
					Connection B1T1 = new Connection(B1, T1);
					Connection B2T2 = new Connection(B2, T2);
					Connection B3T3 = new Connection(B3, T3);
					Connection B4T4 = new Connection(B4, T4);
					Connection B5T5 = new Connection(B5, T5);
					Connection B6T6 = new Connection(B6, T6);

					/* TOP CORNERS */
					Connection B1T2 = new Connection(B1, T2);
					Connection B1T4 = new Connection(B1, T4);

					Connection B3T2 = new Connection(B3, T2);
					Connection B3T6 = new Connection(B3, T6);

					Connection B5T2 = new Connection(B5, T2);
					Connection B5T4 = new Connection(B5, T4);
					Connection B5T6 = new Connection(B5, T6);
					Connection B5T8 = new Connection(B5, T8);

					Connection B7T4 = new Connection(B7, T4);
					Connection B9T6 = new Connection(B9, T6);

					/* Add points to the array */
					pointList.add(B1);
					pointList.add(B2);
					pointList.add(B3);
					pointList.add(B4);
					pointList.add(B5);
					pointList.add(B6);

					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T3);
					pointList.add(T4);
					pointList.add(T5);
					pointList.add(T6);

					/* Add connections to the array */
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
					connectionList.add(T1T4);

					connectionList.add(T2T3);
					connectionList.add(T2T5);

					connectionList.add(T3T6);

					connectionList.add(T4T5);
					connectionList.add(T4T7);

					connectionList.add(T5T6);
					connectionList.add(T5T8);

					connectionList.add(T6T9);

					connectionList.add(T2T6);
					connectionList.add(T6T8);

					connectionList.add(B1T1);
					connectionList.add(B2T2);
					connectionList.add(B3T3);
					connectionList.add(B4T4);
					connectionList.add(B5T5);
					connectionList.add(B6T6);

					connectionList.add(B1T2);
					connectionList.add(B1T4);

					connectionList.add(B3T2);
					connectionList.add(B3T6);

					connectionList.add(B5T2);
					connectionList.add(B5T4);
					connectionList.add(B5T6);
					connectionList.add(B5T8);

					connectionList.add(B7T4);
					connectionList.add(B9T6);

					// T2T4 is added only on the last module of the first column, or on each one when
					// that column is also the last, which adds T4T8 too. The other modules in that
					// column have T2T6 and T6T8 only.
					if (j == Units_Z - 1 || i == Units_X - 1) {
						/* Make Cantilever Diagonal */
						Connection T2T4 = new Connection(T2, T4);
						connectionList.add(T2T4);
					} // end if j == Units_Z - 1
					if (i == Units_X - 1)
						connectionList.add(new Connection(T4, T8));

				} // end if (i == 0 && j > 0) /* First Grid Line */
				else if (i > 0 && j == 0) /* First Row */
				{
					// Later modules on the j = 0 line share their -x column with module (i - 1,
					// 0): B3, B6, B9 and T3, T6, T9 are its B1, B4, B7 and T1, T4, T7. Example:
					// with ScaleX = 48 and Units_X = 3, B3 of module 1 sits at (-0.5 + 1 - 1) * 48
					// = -24, the same x as B1 of module 0.
					Node B1 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.5 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B1", i, j);
					Node B2 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.5 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B2", i, j);
					Node B3 = FindPoint("B1", i - 1, j);
					Node B4 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.0 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B4", i, j);
					Node B5 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.0 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B5", i, j);
					Node B6 = FindPoint("B4", i - 1, j);
					Node B7 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (-0.5 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B7", i, j);
					Node B8 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (-0.5 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B8", i, j);
					Node B9 = FindPoint("B7", i - 1, j);

					Node T1 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.5 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T1", i, j);
					Node T2 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.5 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T2", i, j);
					Node T3 = FindPoint("T1", i - 1, j);
					Node T4 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.0 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T4", i, j);
					Node T5 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.0 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T5", i, j);
					Node T6 = FindPoint("T4", i - 1, j);
					Node T7 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (-0.5 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T7", i, j);
					Node T8 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (-0.5 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T8", i, j);
					Node T9 = FindPoint("T7", i - 1, j);

					/* Make the 9 vertex TRUSS UNIT */
					Connection B1B2 = new Connection(B1, B2);
					// Members on the shared column are omitted because module (i - 1, 0) made
					// them: B3B6, B6B9 and their T copies, the verticals on B3, B6 and B9, and the
					// braces B3T6 and B9T6, which were its B1T4 and B7T4.
					Connection B1B4 = new Connection(B1, B4);

					Connection B2B3 = new Connection(B2, B3);
					Connection B2B5 = new Connection(B2, B5);

					Connection B4B5 = new Connection(B4, B5);
					Connection B4B7 = new Connection(B4, B7);

					Connection B5B6 = new Connection(B5, B6);
					Connection B5B8 = new Connection(B5, B8);

					Connection B7B8 = new Connection(B7, B8);

					Connection B8B9 = new Connection(B8, B9);

					Connection T1T2 = new Connection(T1, T2);
					Connection T1T4 = new Connection(T1, T4);

					Connection T2T3 = new Connection(T2, T3);
					Connection T2T5 = new Connection(T2, T5);

					Connection T4T5 = new Connection(T4, T5);
					Connection T4T7 = new Connection(T4, T7);

					Connection T5T6 = new Connection(T5, T6);
					Connection T5T8 = new Connection(T5, T8);

					Connection T7T8 = new Connection(T7, T8);

					Connection T8T9 = new Connection(T8, T9);

					/* Make Additional DIAGONALS */
					Connection T6T8 = new Connection(T6, T8);
					Connection T4T8 = new Connection(T4, T8);

					/* Make Additional VRTICALS */
					Connection B1T1 = new Connection(B1, T1);
					Connection B2T2 = new Connection(B2, T2);
					Connection B4T4 = new Connection(B4, T4);
					Connection B5T5 = new Connection(B5, T5);
					Connection B7T7 = new Connection(B7, T7);
					Connection B8T8 = new Connection(B8, T8);

					/* TOP CORNERS */
					Connection B1T2 = new Connection(B1, T2);
					Connection B1T4 = new Connection(B1, T4);

					Connection B3T2 = new Connection(B3, T2);

					Connection B5T2 = new Connection(B5, T2);
					Connection B5T4 = new Connection(B5, T4);
					Connection B5T6 = new Connection(B5, T6);
					Connection B5T8 = new Connection(B5, T8);
					Connection B7T4 = new Connection(B7, T4);
					Connection B7T8 = new Connection(B7, T8);
					Connection B9T8 = new Connection(B9, T8);

					/* Add points to the array */
					pointList.add(B1);
					pointList.add(B2);
					pointList.add(B4);
					pointList.add(B5);
					pointList.add(B7);
					pointList.add(B8);

					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T4);
					pointList.add(T5);
					pointList.add(T7);
					pointList.add(T8);

					/* Add connections to the array */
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
					connectionList.add(T1T4);

					connectionList.add(T2T3);
					connectionList.add(T2T5);

					connectionList.add(T4T5);
					connectionList.add(T4T7);

					connectionList.add(T5T6);
					connectionList.add(T5T8);

					connectionList.add(T7T8);

					connectionList.add(T8T9);

					connectionList.add(T6T8);
					connectionList.add(T4T8);

					connectionList.add(B1T1);
					connectionList.add(B2T2);
					connectionList.add(B4T4);
					connectionList.add(B5T5);
					connectionList.add(B7T7);
					connectionList.add(B8T8);

					connectionList.add(B1T2);
					connectionList.add(B1T4);

					connectionList.add(B3T2);

					connectionList.add(B5T2);
					connectionList.add(B5T4);
					connectionList.add(B5T6);
					connectionList.add(B5T8);

					connectionList.add(B7T4);
					connectionList.add(B7T8);

					connectionList.add(B9T8);

					// T2T4 is added only on the last module of the first row, or on each one when
					// that row is also the last, which adds T2T6 too. The other modules in that row
					// have T6T8 and T4T8 only.
					if (i == Units_X - 1 || j == Units_Z - 1) {
						/* Make Cantilever Diagonal */
						Connection T2T4 = new Connection(T2, T4);
						connectionList.add(T2T4);
					} // end if i == Units_X - 1
					if (j == Units_Z - 1)
						connectionList.add(new Connection(T2, T6));

				} // end if (i > 0 && j == 0) /* First Row */
				else if (i > 0 && j > 0) /* All subsequent triangles */
				{
					// Interior modules create only the four nodes per face whose x and z offsets
					// are both +0.5 or 0; the other five come from the three earlier neighbours.
					Node B1 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.5 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B1", i, j);
					Node B2 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.5 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B2", i, j);
					Node B3 = FindPoint("B1", i - 1, j);
					Node B4 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.0 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B4", i, j);
					Node B5 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, -Depth / 2, (0.0 + 1.0 * j
							- (Units_Z - 1) * 0.5)
							* ScaleZ, "B5", i, j);
					Node B6 = FindPoint("B4", i - 1, j);
					// B7 and B8 are the +z row of module (i, j - 1), and B9 is B1 of the diagonal
					// neighbour (i - 1, j - 1): x = 0.5 + (i - 1) = i - 0.5 and z = j - 0.5, the
					// -x, -z corner of this module, which module (i - 1, j) also reaches as its
					// own B7.
					Node B7 = FindPoint("B1", i, j - 1);
					Node B8 = FindPoint("B2", i, j - 1);
					Node B9 = FindPoint("B1", i - 1, j - 1);

					Node T1 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.5 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T1", i, j);
					Node T2 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.5 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T2", i, j);
					Node T3 = FindPoint("T1", i - 1, j);
					Node T4 = new Node((0.5 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.0 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T4", i, j);
					Node T5 = new Node((0.0 + 1.0 * i - (Units_X - 1)
							* 0.5)
							* ScaleX, Depth / 2, (0.0 + 1.0 * j - (Units_Z - 1) * 0.5)
							* ScaleZ, "T5", i, j);
					Node T6 = FindPoint("T4", i - 1, j);
					Node T7 = FindPoint("T1", i, j - 1);
					Node T8 = FindPoint("T2", i, j - 1);
					// The top corner T9 is found the same way as B9, as T1 of module (i - 1, j -
					// 1).
					Node T9 = FindPoint("T1", i - 1, j - 1);

					/* Make the 9 vertex TRUSS UNIT */
					Connection B1B2 = new Connection(B1, B2);
					// Only the 28 members that touch at least one new node are made here: 8 grid
					// edges per face, 4 verticals and 8 bottom-to-top braces; every member between
					// two shared nodes was already made by a neighbour.
					Connection B1B4 = new Connection(B1, B4);

					Connection B2B3 = new Connection(B2, B3);
					Connection B2B5 = new Connection(B2, B5);

					Connection B4B5 = new Connection(B4, B5);
					Connection B4B7 = new Connection(B4, B7);

					Connection B5B6 = new Connection(B5, B6);
					Connection B5B8 = new Connection(B5, B8);

					Connection T1T2 = new Connection(T1, T2);
					Connection T1T4 = new Connection(T1, T4);

					Connection T2T3 = new Connection(T2, T3);
					Connection T2T5 = new Connection(T2, T5);

					Connection T4T5 = new Connection(T4, T5);
					Connection T4T7 = new Connection(T4, T7);

					Connection T5T6 = new Connection(T5, T6);
					Connection T5T8 = new Connection(T5, T8);

					/* Make Additional VRTICALS */
					Connection B1T1 = new Connection(B1, T1);
					Connection B2T2 = new Connection(B2, T2);
					Connection B4T4 = new Connection(B4, T4);
					Connection B5T5 = new Connection(B5, T5);

					/* TOP CORNERS */
					Connection B1T2 = new Connection(B1, T2);
					Connection B1T4 = new Connection(B1, T4);

					Connection B3T2 = new Connection(B3, T2);

					Connection B5T2 = new Connection(B5, T2);
					Connection B5T4 = new Connection(B5, T4);
					Connection B5T6 = new Connection(B5, T6);
					Connection B5T8 = new Connection(B5, T8);
					Connection B7T4 = new Connection(B7, T4);

					/* Add points to the array */
					pointList.add(B1);
					pointList.add(B2);
					pointList.add(B4);
					pointList.add(B5);

					pointList.add(T1);
					pointList.add(T2);
					pointList.add(T4);
					pointList.add(T5);

					/* Add connections to the array */
					connectionList.add(B1B2);
					connectionList.add(B1B4);

					connectionList.add(B2B3);
					connectionList.add(B2B5);

					connectionList.add(B4B5);
					connectionList.add(B4B7);

					connectionList.add(B5B6);
					connectionList.add(B5B8);

					connectionList.add(T1T2);
					connectionList.add(T1T4);

					connectionList.add(T2T3);
					connectionList.add(T2T5);

					connectionList.add(T4T5);
					connectionList.add(T4T7);

					connectionList.add(T5T6);
					connectionList.add(T5T8);

					connectionList.add(B1T1);
					connectionList.add(B2T2);
					connectionList.add(B4T4);
					connectionList.add(B5T5);

					connectionList.add(B1T2);
					connectionList.add(B1T4);

					connectionList.add(B3T2);

					connectionList.add(B5T2);
					connectionList.add(B5T4);
					connectionList.add(B5T6);
					connectionList.add(B5T8);

					connectionList.add(B7T4);

					/* Make Cantilever Diagonal */
					if (j == Units_Z - 1 && i == Units_X - 1) {
						Connection T2T4 = new Connection(T2, T4);
						Connection T2T6 = new Connection(T2, T6);
						Connection T4T8 = new Connection(T4, T8);
						connectionList.add(T2T4);
						connectionList.add(T2T6);
						connectionList.add(T4T8);
					} else if (j == Units_Z - 1) {
						Connection T2T4 = new Connection(T2, T4);
						Connection T2T6 = new Connection(T2, T6);
						connectionList.add(T2T4);
						connectionList.add(T2T6);
					} else if (i == Units_X - 1) {
						Connection T2T4 = new Connection(T2, T4);
						Connection T4T8 = new Connection(T4, T8);
						connectionList.add(T2T4);
						connectionList.add(T4T8);
					}
				} // end if (i > 0 && j > 0) most cases
			} // end for int j
		} // end for int i
	} // end processData();

	/**
	 * Fills ForceTop, ForceBottom and ForceWeb for the members selected by doTop, doBottom and
	 * doWeb, and appends each intermediate value to debugString when one is given. All values come
	 * from Size_X and Units_X alone, and a non-square plan or a support type other than corner,
	 * edge, pyramid or tree leaves all three fields unchanged.
	 */
	@Override
	public void preCalculateForce(MainWindow.SupportType supportType, float units_Load,
			boolean doTop, boolean doBottom, boolean doWeb, StringBuilder debugString) {

		System.out.println(this.getClass().toString() + ".preCalculateForce()");

		// The test compares the two floats exactly; any difference, however small, skips the whole
		// calculation.
		if (Size_X == Size_Z) {
			// Logs n = 2 * Units_X, the value at which every correction polynomial below is
			// evaluated; it prints as a float, such as 4.0 for two modules.
			if (debugString != null)
				debugString.append("\n\tNumber of units used in equations: " + (2.0f * Units_X) + " by " + (2.0f * Units_X));

			double M = 0, V = 0;
			double theta = 0;

			// Corner, pyramid and tree supports share one moment and shear estimate and differ
			// only in the correction factors applied further down.
			if (supportType == MainWindow.SupportType.CORNER || supportType == MainWindow.SupportType.PYRAMID
					|| supportType == MainWindow.SupportType.TREE) {
				// Example: Size_X = 144, Units_X = 2 and units_Load = 1000 give (144 / 12)^2 =
				// 144, a half-module width of 144 / 2 / 2 = 36 and a load factor of 1, so M =
				// 0.153 * 144 * 36 * 1 / 12 = 66.096.
				M = .153 * (Size_X / 12.0) * (Size_X / 12.0) * (Size_X / Units_X / 2.0) * (units_Load / 1000.0) / 12.0;
				// V is a quarter of TotalArea times the scaled load; TotalArea is inherited state
				// and is not set in this method.
				V = TotalArea * (units_Load / 1000.0) / 4.0;
				// theta is the slope angle of a web member rising Depth over half a module width.
				// With Depth 50.904 and half-width 36, theta = atan(1.414), about 0.955 rad, with
				// sin(theta) about 0.816. A Depth of 0 makes theta 0, so the divisions by Depth
				// and by sin(theta) below give infinite or NaN results under double arithmetic.
				theta = Math.atan(Depth / (Size_X / Units_X / 2.0));
				if (doTop) // top
				{
					// Chord force is moment over depth with the factor 12 as written; the top
					// chord takes the negative sign and the bottom chord the positive one. With
					// the example values, Ftop = -(12 * 66.096) / 50.904, about -15.58.
					double Ftop = -(12.0 * M) / Depth;
					ForceTop = (float) Ftop;

					if (debugString != null) {
						debugString.append("\n\tM: " + M);
						debugString.append("\n\tV: " + V);
						debugString.append("\n\ttheta: " + theta);
						debugString.append("\n\tF(k): " + ForceTop);
					}
				} // end if (doTop)

				if (doBottom) // bottom
				{
					double Fbottom = 12.0 * M / Depth;
					ForceBottom = (float) Fbottom;

					if (debugString != null) {
						debugString.append("\n\tM: " + M);
						debugString.append("\n\tV: " + V);
						debugString.append("\n\ttheta: " + theta);
						debugString.append("\n\tF(k): " + Fbottom);
					}
				}

				if (doWeb) // web
				{
					// Dividing by 2 * sin(theta) turns the vertical shear into a force along the
					// sloped web member, halved; with sin(theta) about 0.816 the web force is
					// about -0.612 * V.
					double Fweb = -V / (2.0 * Math.sin(theta));
					ForceWeb = (float) Fweb;

					if (debugString != null) {
						debugString.append("\n\tM: " + M);
						debugString.append("\n\tV: " + V);
						debugString.append("\n\ttheta: " + theta);
						debugString.append("\n\tF(k): " + Fweb);
					}
				}
			} else if (supportType == MainWindow.SupportType.EDGE) // EDGE SUPPORTS
			{
				// Edge Supports
				M = 8 * (Size_X / 12.0) * (Size_X / 12.0) * (Size_X / Units_X / 2.0) * (units_Load / 1000.0) / 1168.9090924080292;
				// Edge supports use the same inputs as the branch above but with a leading factor
				// of 8 and the fixed divisors as written, and V here depends on Size_X and Units_X
				// rather than on TotalArea.
				V = 8 * (Size_X / 12.0) * (Size_X / Units_X / 2.0) * (units_Load / 1000.0) / 372.07532016359784;
				theta = Math.atan(Depth / (Size_X / Units_X / 2.0));

				if (doTop) // top
				{
					double Ftop = -(12.0 * M) / Depth;
					ForceTop = (float) Ftop;

					if (debugString != null) {
						debugString.append("\n\tM: " + M);
						debugString.append("\n\tV: " + V);
						debugString.append("\n\ttheta: " + theta);
						debugString.append("\n\tF(k): " + ForceTop);
					}
				} // end if (doTop)

				if (doBottom) // bottom
				{
					double Fbottom = 12.0 * M / Depth;
					ForceBottom = (float) Fbottom;

					if (debugString != null) {
						debugString.append("\n\tM: " + M);
						debugString.append("\n\tV: " + V);
						debugString.append("\n\ttheta: " + theta);
						debugString.append("\n\tF(k): " + Fbottom);
					}
				}

				if (doWeb) // web
				{
					// Unlike the corner branch, the whole shear V goes into the web member, with
					// no factor of 2 in the divisor.
					double Fweb = -V / Math.sin(theta);
					ForceWeb = (float) Fweb;

					if (debugString != null) {
						debugString.append("\n\tM: " + M);
						debugString.append("\n\tV: " + V);
						debugString.append("\n\ttheta: " + theta);
						debugString.append("\n\tF(k): " + Fweb);
					}
				}
			} // end if edge supports

			// Each correction below multiplies a force set earlier in this same call under the
			// same flag and the same support type, so a force is never scaled without first being
			// recomputed. alpha1 is the quadratic p2 * n^2 + p1 * n + p0 with n = 2 * Units_X, and
			// alpha2 is always 1.
			double p2, p1, p0;
			double alpha1 = 0;
			double alpha2 = 0;

			if (supportType == MainWindow.SupportType.CORNER) // CORNER SUPPORTS
			{
				// Correction Factor CORNER SUPPORTS
				if (doTop) {
					// Compute
					p2 = -0.00533;
					p1 = 0.19399;
					p0 = -0.220797;
					// Example: Units_X = 2 gives n = 4 and alpha1 = -0.00533 * 16 + 0.19399 * 4 -
					// 0.220797 = 0.469883, so the example top force drops from about -15.58 to
					// about -7.32.
					alpha1 = p2 * (2.0f * Units_X) * (2.0f * Units_X) + p1 * (2.0f * Units_X) + p0;

					if (debugString != null) {
						debugString.append("\n\tp2: " + p2);
						debugString.append("\n\tp1: " + p1);
						debugString.append("\n\tp0: " + p0);
						debugString.append("\n\talpha1: " + alpha1);
					}

					alpha2 = 1.0;

					if (debugString != null) {
						debugString.append("\n\talpha2: " + alpha2);
					}

					// Use
					ForceTop = ForceTop * ((float) alpha1) * ((float) alpha2);
				} // end if (doTop)

				if (doBottom) {
					// Compute
					p2 = -0.00647;
					p1 = 0.220106;
					p0 = 0.202263;
					// For n = 4 the corner bottom factor is -0.00647 * 16 + 0.220106 * 4 +
					// 0.202263 = 0.979167.
					alpha1 = p2 * (2.0f * Units_X) * (2.0f * Units_X) + p1 * (2.0f * Units_X) + p0;
					if (debugString != null) {
						debugString.append("\n\tp2: " + p2);
						debugString.append("\n\tp1: " + p1);
						debugString.append("\n\tp0: " + p0);
						debugString.append("\n\talpha1: " + alpha1);
					}

					alpha2 = 1.0;
					if (debugString != null) {
						debugString.append("\n\talpha2: " + alpha2);
					}

					// Use
					ForceBottom = ForceBottom * ((float) alpha1) * ((float) alpha2);
				} // end if (doBottom)

				if (doWeb) {
					// Compute
					p2 = 0;
					p1 = 0;
					p0 = 1;
					// With p2 and p1 zero and p0 one, alpha1 is 1 for any module count, so the
					// corner web force keeps its uncorrected value.
					alpha1 = p2 * (2.0f * Units_X) * (2.0f * Units_X) + p1 * (2.0f * Units_X) + p0;
					if (debugString != null) {
						debugString.append("\n\tp2: " + p2);
						debugString.append("\n\tp1: " + p1);
						debugString.append("\n\tp0: " + p0);
						debugString.append("\n\talpha1: " + alpha1);
					}

					alpha2 = 1.0;
					if (debugString != null) {
						debugString.append("\n\talpha2: " + alpha2);
					}

					// Use
					ForceWeb = ForceWeb * ((float) alpha1) * ((float) alpha2);
				} // end doWeb
			} else if (supportType == MainWindow.SupportType.EDGE) // EDGE SUPPORTS
			{
				if (doTop) {
					p2 = -0.002531;
					p1 = 0.071828;
					p0 = 0.360325;
					// Example: n = 4 gives an edge top factor of -0.002531 * 16 + 0.071828 * 4 +
					// 0.360325 = 0.607141.
					alpha1 = p2 * (2.0f * Units_X) * (2.0f * Units_X) + p1 * (2.0f * Units_X) + p0;
					if (debugString != null) {
						debugString.append("\n\tp2: " + p2);
						debugString.append("\n\tp1: " + p1);
						debugString.append("\n\tp0: " + p0);
						debugString.append("\n\talpha1: " + alpha1);
					}

					alpha2 = 1.0;
					if (debugString != null) {
						debugString.append("\n\talpha2: " + alpha2);
					}

					// Use
					ForceTop = ForceTop * ((float) alpha1) * ((float) alpha2);
				} // end doTop

				if (doBottom) {
					p2 = -0.001236;
					p1 = 0.033866;
					p0 = 0.663749;
					alpha1 = p2 * (2.0f * Units_X) * (2.0f * Units_X) + p1 * (2.0f * Units_X) + p0;
					if (debugString != null) {
						debugString.append("\n\tp2: " + p2);
						debugString.append("\n\tp1: " + p1);
						debugString.append("\n\tp0: " + p0);
						debugString.append("\n\talpha1: " + alpha1);
					}

					alpha2 = 1.0;
					if (debugString != null) {
						debugString.append("\n\talpha2: " + alpha2);
					}

					// Use
					ForceBottom = ForceBottom * ((float) alpha1) * ((float) alpha2);
				} // end doBottom

				if (doWeb) {
					p2 = -0.003286;
					p1 = 0.089823;
					p0 = 0.649161;
					// n is clamped at 10 for the edge web factor: up to Units_X = 5 the quadratic
					// uses n, and any larger count uses the n = 10 value, -0.3286 + 0.89823 +
					// 0.649161 = 1.218791.
					if ((2.0f * Units_X) <= 10)
						alpha1 = p2 * (2.0f * Units_X) * (2.0f * Units_X) + p1 * (2.0f * Units_X) + p0;
					else
						alpha1 = p2 * 10 * 10 + p1 * 10 + p0; // capped at 10 units
					if (debugString != null) {
						debugString.append("\n\tp2: " + p2);
						debugString.append("\n\tp1: " + p1);
						debugString.append("\n\tp0: " + p0);
						debugString.append("\n\talpha1: " + alpha1);
					}

					alpha2 = 1.0;
					if (debugString != null) {
						debugString.append("\n\talpha2: " + alpha2);
					}

					// Use
					ForceWeb = ForceWeb * ((float) alpha1) * ((float) alpha2);
				} // end doWeb
			} else if (supportType == MainWindow.SupportType.PYRAMID || supportType == MainWindow.SupportType.TREE) // PYRAMID
																													// &
																													// TREE
			{
				// Pyramid and tree supports share these factors, just as they share the moment and
				// shear formula above.
				if (doTop) {
					p2 = -0.001746;
					p1 = 0.094009;
					p0 = -0.161563;
					// Example: n = 4 gives a pyramid top factor of -0.001746 * 16 + 0.094009 * 4 -
					// 0.161563 = 0.186537.
					alpha1 = p2 * (2.0f * Units_X) * (2.0f * Units_X) + p1 * (2.0f * Units_X) + p0;
					if (debugString != null) {
						debugString.append("\n\tp2: " + p2);
						debugString.append("\n\tp1: " + p1);
						debugString.append("\n\tp0: " + p0);
						debugString.append("\n\talpha1: " + alpha1);
					}

					alpha2 = 1.0;
					if (debugString != null) {
						debugString.append("\n\talpha2: " + alpha2);
					}

					// Use
					ForceTop = ForceTop * ((float) alpha1) * ((float) alpha2);
				} // end doTop

				if (doBottom) {
					p2 = -0.003151;
					p1 = 0.131235;
					p0 = -0.246301;
					alpha1 = p2 * (2.0f * Units_X) * (2.0f * Units_X) + p1 * (2.0f * Units_X) + p0;
					if (debugString != null) {
						debugString.append("\n\tp2: " + p2);
						debugString.append("\n\tp1: " + p1);
						debugString.append("\n\tp0: " + p0);
						debugString.append("\n\talpha1: " + alpha1);
					}

					alpha2 = 1.0;
					if (debugString != null) {
						debugString.append("\n\talpha2: " + alpha2);
					}

					// Use
					ForceBottom = ForceBottom * ((float) alpha1) * ((float) alpha2);
				} // end doBottom

				if (doWeb) {
					p2 = 0;
					p1 = 0;
					p0 = 0.387855834;
					// With p2 and p1 zero, the web factor is the constant 0.387855834 for any
					// module count.
					alpha1 = p2 * (2.0f * Units_X) * (2.0f * Units_X) + p1 * (2.0f * Units_X) + p0;
					if (debugString != null) {
						debugString.append("\n\tp2: " + p2);
						debugString.append("\n\tp1: " + p1);
						debugString.append("\n\tp0: " + p0);
						debugString.append("\n\talpha1: " + alpha1);
					}

					alpha2 = 1.0;
					if (debugString != null) {
						debugString.append("\n\talpha2: " + alpha2);
					}

					// Use
					ForceWeb = ForceWeb * ((float) alpha1) * ((float) alpha2);
				} // end doWeb
			} // end if pyramid
		} // end if square
	}

	/**
	 * Builds surface triangles over top-face nodes only, using each node's connectivity list
	 * rather than connectionList. Triangles found at a top node through two connected top
	 * neighbours are emitted directly; a node with none is treated as a corner of four-sided
	 * cells, each cut into two triangles and recorded as a quad. doSceneChanges controls drawing,
	 * and doPostCorrections controls AddLoadTri and CalculateQuadLoad.
	 */
	@Override
	public void Triangulate(boolean doSceneChanges, boolean doPostCorrections) {
		System.out.println(this.getClass().toString() + ".Triangulate()");

		// Both memories live for this call only; they stop a triangle or quad from being emitted
		// twice when the nested loops reach the same shape from several nodes or through both
		// orders of a neighbour pair.
		ArrayList<QuadMemory> quadMemory = new ArrayList<QuadMemory>();
		ArrayList<NodeMemory> triMemory = new ArrayList<NodeMemory>();

		for (int currentIndex = 0; currentIndex < pointList.size(); currentIndex++) {
			Node node_1 = pointList.get(currentIndex);

			// Names starting with T mark top-face nodes, so bottom nodes are ignored here and in
			// every neighbour test below.
			if (node_1.getName().startsWith("T") == true) {
				boolean triangle = false;

				/* PROCESS TRIANGULATED MESH ONLY */
				ArrayList connectivityList = node_1.getConnectivityList();

				// Triangle pass: node_2 and node_3 are two different top neighbours of node_1, and
				// a triangle exists when node_3 also appears in node_2's list. Each pair is met
				// twice, once in each order, and the memory check drops the second.
				for (int i = 0; i < connectivityList.size(); i++) {
					Node node_2 = (Node) connectivityList.get(i);

					if (node_2.getName().startsWith("T") == true) {
						for (int j = 0; j < connectivityList.size(); j++) {
							Node node_3 = (Node) connectivityList.get(j);

							if (node_3.getName().startsWith("T") == true && node_2 != node_3) {
								ArrayList connectivityList_2 = node_2.getConnectivityList();

								for (int k = 0; k < connectivityList_2.size(); k++) {
									if (((Node) connectivityList_2.get(k)).getName().startsWith("T") == true
											&& ((Node) connectivityList_2.get(k)) == node_3) {

										// The flag is set before the memory check, so a node whose
										// triangles were all emitted earlier from other nodes
										// still skips the quad pass.
										triangle = true;

										boolean hasInMemory = false;
										for (int lm = 0; lm < triMemory.size(); lm++) {
											NodeMemory mem = triMemory.get(lm);

											// The match is by membership: every stored node must
											// be one of the three current nodes, so any ordering
											// of the same three nodes counts as a duplicate.
											if ((mem.n1 == node_1 || mem.n1 == node_2 || mem.n1 == node_3) && (mem.n2 == node_1 || mem.n2 == node_2 || mem.n2 == node_3)
													&& (mem.n3 == node_1 || mem.n3 == node_2 || mem.n3 == node_3)) {
												hasInMemory = true;
												break;
											}
										}

										if (hasInMemory == false) {
											// Each new triangle is added to the scene in both
											// vertex orders, red both times; only triangles found
											// in this pass go to AddLoadTri.
											triMemory.add(new NodeMemory(node_1, node_2, node_3));

											/* Add normal coloured triangle */
											if (doSceneChanges)
												AddTriangleToScene(node_1, node_2, node_3, 1.000f, 0.000f, 0.000f);

											if (doSceneChanges)
												AddTriangleToScene(node_1, node_3, node_2, 1.000f, 0.000f, 0.000f);

											if (doPostCorrections)
												AddLoadTri(node_1, node_2, node_3);
										}
									}
								} // end for k
							} // end if node_3 starts with T
						} // end for int j
					} // end if (node starts with T)
				} // end for i from 0 - connectionList.size()

				// Quad pass, run only for a top node that closed no triangle: node_2 and node_3
				// are distinct top neighbours, and any top node in both their lists is a candidate
				// opposite corner. The search covers every pair and every common neighbour, so its
				// work grows with the fourth power of a node's connection count.
				if (triangle == false) {
					for (int i = 0; i < connectivityList.size(); i++) {
						// Check only first layer number
						Node node_2 = (Node) connectivityList.get(i);

						if (node_2.getName().startsWith("T") == true) {

							for (int j = 0; j < connectivityList.size(); j++) {
								// Check second layer number without regards to
								// duplicates

								Node node_3 = (Node) connectivityList.get(j);
								if (node_3.getName().startsWith("T") == true && node_2 != node_3) {

									// The two neighbour lists are scanned against each other to
									// find every top node that node_2 and node_3 both connect to.
									ArrayList connectivityList_2 = node_2.getConnectivityList();
									ArrayList connectivityList_3 = node_3.getConnectivityList();

									for (int k = 0; k < connectivityList_2.size(); k++) {
										// Check third layer without regards to
										// duplicates
										if (((Node) connectivityList_2.get(k)).getName().startsWith("T") == true) {
											for (int l = 0; l < connectivityList_3.size(); l++) {
												// Check fourth layer without
												// regards to duplicates
												if (((Node) connectivityList_3.get(l)).getName().startsWith("T") == true && ((Node) connectivityList_2.get(k)) == ((Node) connectivityList_3
														.get(l))) {
													/*
													 * Processing logic for a
													 * diamond shape quad
													 */
													/* (Search VERY Deep) */
													/*
													 * Skip when the shared
													 * fourth node is the search
													 * node itself
													 */
													if (pointList.indexOf(((Node) connectivityList_2.get(k))) != pointList.indexOf(node_1)
															&& pointList.indexOf(((Node) connectivityList_3.get(l))) != pointList.indexOf(node_1)) {
														// Past the index test, node_4 is the corner opposite
														// node_1, so node_1, node_2, node_4 and node_3 run
														// around the cell; a common neighbour missing from
														// pointList has index -1 and is never taken for
														// node_1.
														Node node_4 = (Node) connectivityList_2.get(k);

														// The cut is chosen from the row and column values
														// the nodes report. When node_4 has greater row and
														// column than node_1, or smaller in both, the cell
														// is cut along node_1 to node_4; any other case,
														// including equal values, cuts along node_2 to
														// node_3. Example: node_1 at row 1, column 1 with
														// node_4 at 0, 0 takes the first branch, and node_4
														// at 0, 1 takes the second.
														if (node_1.getRow() > node_4.getRow() && node_1.getColumn() > node_4.getColumn()
																|| node_4.getRow() > node_1.getRow() && node_4.getColumn() > node_1.getColumn()) {
															boolean hasInMemory = false;
															for (int lm = 0; lm < triMemory.size(); lm++) {
																NodeMemory mem = triMemory.get(lm);

																// The six orderings of node_1, node_2 and node_4 are
																// tested one by one, so this check is
																// order-independent like the membership test in the
																// triangle pass.
																if (mem.n1 == node_1 && mem.n2 == node_2 && mem.n3 == node_4 || mem.n1 == node_1 && mem.n2 == node_4
																		&& mem.n3 == node_2 || mem.n1 == node_2 && mem.n2 == node_1 && mem.n3 == node_4
																		|| mem.n1 == node_2 && mem.n2 == node_4 && mem.n3 == node_1 || mem.n1 == node_4
																		&& mem.n2 == node_2 && mem.n3 == node_1 || mem.n1 == node_4 && mem.n2 == node_1
																		&& mem.n3 == node_2) {
																	hasInMemory = true;
																	break;
																}
															}

															if (hasInMemory == false) {
																// Only the half holding node_2 is made here; the
																// other half, node_1, node_3, node_4, is made when
																// the loops meet the same pair with node_2 and
																// node_3 swapped. The two vertex orders get
																// different colours, green and blue.
																triMemory.add(new NodeMemory(node_1, node_2, node_4));

																/*
																 * Add split
																 * coloured
																 * triangles 2
																 * sides
																 */
																if (doSceneChanges)
																	AddTriangleToScene(node_1, node_4, node_2, 0.000f, 1.000f, 0.000f);

																if (doSceneChanges)
																	AddTriangleToScene(node_1, node_2, node_4, 0.000f, 0.000f, 1.000f);
															} // end
																// if
																// hasInMemory
																// false

														} // end
															// if
															// diagonal
															// rows
															// and
															// columns
														else {
															// Cutting along node_2 to node_3 gives triangle
															// node_1, node_2, node_3 in yellow and triangle
															// node_2, node_3, node_4 in cyan, each checked
															// against the memory in all six orderings before it
															// is added.
															boolean hasInMemory = false;
															for (int lm = 0; lm < triMemory.size(); lm++) {
																NodeMemory mem = triMemory.get(lm);

																if (mem.n1 == node_1 && mem.n2 == node_2 && mem.n3 == node_3 || mem.n1 == node_1 && mem.n2 == node_3
																		&& mem.n3 == node_2 || mem.n1 == node_2 && mem.n2 == node_1 && mem.n3 == node_3
																		|| mem.n1 == node_2 && mem.n2 == node_3 && mem.n3 == node_1 || mem.n1 == node_3
																		&& mem.n2 == node_2 && mem.n3 == node_1 || mem.n1 == node_3 && mem.n2 == node_1
																		&& mem.n3 == node_2) {
																	hasInMemory = true;
																	break;
																}
															}

															if (hasInMemory == false) {
																triMemory.add(new NodeMemory(node_1, node_2, node_3));

																/* Add normal coloured triangle */
																if (doSceneChanges)
																	AddTriangleToScene(node_1, node_2, node_3, 1.000f, 1.000f, 0.000f);

																if (doSceneChanges)
																	AddTriangleToScene(node_1, node_3, node_2, 1.000f, 1.000f, 0.000f);
															} // end
																// if
																// hasInMemory
																// false

															hasInMemory = false;
															for (int lm = 0; lm < triMemory.size(); lm++) {
																NodeMemory mem = triMemory.get(lm);

																if (mem.n1 == node_4 && mem.n2 == node_2 && mem.n3 == node_3 || mem.n1 == node_4 && mem.n2 == node_3
																		&& mem.n3 == node_2 || mem.n1 == node_2 && mem.n2 == node_4 && mem.n3 == node_3
																		|| mem.n1 == node_2 && mem.n2 == node_3 && mem.n3 == node_4 || mem.n1 == node_3
																		&& mem.n2 == node_2 && mem.n3 == node_4 || mem.n1 == node_3 && mem.n2 == node_4
																		&& mem.n3 == node_2) {
																	hasInMemory = true;
																	break;
																}
															}

															if (hasInMemory == false) {
																triMemory.add(new NodeMemory(node_2, node_3, node_4));

																/* Add normal coloured triangle */
																if (doSceneChanges)
																	AddTriangleToScene(node_2, node_3, node_4, 0.000f, 1.000f, 1.000f);

																if (doSceneChanges)
																	AddTriangleToScene(node_2, node_4, node_3, 0.000f, 1.000f, 1.000f);
															} // end
																// if
																// hasInMemory
																// false
														} // end else split twice

														/* Remember each quad only once */
														boolean hasInMemory = false;
														// Quads are matched by membership of all four
														// corners, so a cell reached from another corner or
														// another pair order is stored once; this runs
														// whether or not doSceneChanges is set.
														for (int lm = 0; lm < quadMemory.size(); lm++) {
															QuadMemory mem = quadMemory.get(lm);

															if ((mem.n1 == node_1 || mem.n1 == node_2 || mem.n1 == node_3 || mem.n1 == node_4)
																	&& (mem.n2 == node_1 || mem.n2 == node_2 || mem.n2 == node_3 || mem.n2 == node_4)
																	&& (mem.n3 == node_1 || mem.n3 == node_2 || mem.n3 == node_3 || mem.n3 == node_4)
																	&& (mem.n4 == node_1 || mem.n4 == node_2 || mem.n4 == node_3 || mem.n4 == node_4)) {

																hasInMemory = true;
																break;
															}
														}

														// After the loops, quadMemory is passed to
														// CalculateQuadLoad with false when
														// doPostCorrections is set.
														if (hasInMemory == false) {
															quadMemory.add(new QuadMemory(node_1, node_2, node_3, node_4));
														} // end if hasInMemory ==
															// false
													} // end quad matching test
												} // end if k't list equals
													// j't list
											} // end for int l
										} // end if child l is T
									} // end for int k
								} // end if child 3 is T
							} // end for j = 0 .. connectivityList.size()

						} // end if child node_2 is T
					} // end for i = i.. connectivityList.size()
				} // end if no triangle
			} // end if node_1 currentIndex is T
		} // end for currentIndex = 0 .. pointList.size()

		// Print total triangles here
		if (doSceneChanges)
			System.out.println("Number of triangles (real): " + tesselateTriangles);

		// Load correction factor here
		if (doPostCorrections)
			CalculateQuadLoad(quadMemory, false);
	} // end Triangulate
}
