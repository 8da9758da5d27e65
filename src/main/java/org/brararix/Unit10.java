/*
 * Builds a grid of truss modules, each a bottom and a top layer of nodes joined by in-plane
 * members and by vertical and diagonal webs. It then estimates member forces and splits the top
 * surface into triangles. setNumberOfModules stores the grid counts and the module spacing.
 * processData reads them to fill the inherited pointList and connectionList, reusing nodes it
 * already created for neighbouring modules. preCalculateForce turns span, depth and surface load
 * into top, bottom and web forces for square footprints, scaled by fitted quadratic factors.
 * Triangulate walks the top nodes in pointList, so it runs after processData.
 */
package org.brararix;

import java.util.ArrayList;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.cysazo.MainWindow;

/**
 * Subclass of Unit that keeps all geometry and results in inherited fields such as Units_X,
 * ScaleX, Depth, pointList, connectionList, ForceTop, ForceBottom and ForceWeb. Every method here
 * returns void, so the methods pass data to one another only through that shared state.
 */
public class Unit10 extends Unit
{
	/**
	 * Starts from a base module size of 12 * 12 = 144 and a depth ratio of 0.225, so a fresh
	 * instance has a depth of 144 * 0.225 = 32.4, in the same units as the scale.
	 */
	public Unit10()
	{
		System.out.println( getClass().toString() + ".Unit10()" );
		
		setScale( 12.0f * 12.0f ); // base module size
		// Assigned before the next line because the depth passed to setDepth is computed from this
		// ratio; swapping the two lines would use whatever ratio the field held before.
		DefaultDepthRatio = 0.225f;
		setDepth( 12.0f * 12.0f * DefaultDepthRatio );
	}
	
	/**
	 * Sets the grid to x by z modules and derives the per-module spacing from the inherited
	 * overall sizes Size_X and Size_Z. It creates no nodes, so processData has to run afterwards
	 * before pointList reflects the new counts.
	 */
	@Override
	public void setNumberOfModules( int x, int z )
	{
		// The counts are stored first because the loops below, processData and preCalculateForce
		// all read Units_X and Units_Z rather than the parameters.
		Units_X = x;
		Units_Z = z;
		
		// The loop leaves spansize equal to Units_X whenever Units_X is at least 1, and at 1.0 for
		// a count of zero or less, so the division below never divides by zero. For 4 modules it
		// runs for i = 1, 2, 3 and ends at 4.0.
		float spansize = 1.0f;
		for( int i = 1; i < Units_X; i++ )
			spansize += 1.0f;
		
		// Module width along X is the total X size shared evenly: Size_X 480 over 4 modules gives
		// Scale = ScaleX = 120. processData multiplies every local X offset by ScaleX.
		Scale = Size_X / spansize;
		ScaleX = Scale;
		
		// The same variable is reused for Z, so after this loop it holds the Z count, and the
		// Spansize line printed below reports the Z value, not the X value.
		spansize = 1.0f;
		for( int i = 1; i < Units_Z; i++ )
			spansize += 1.0f;
		
		// ScaleZ is worked out independently of ScaleX, so unequal sizes or unequal counts give
		// rectangular modules; Scale itself follows X only.
		ScaleZ = Size_Z / spansize;
		
		System.out.println( "Modules: " + Units_X + ", " + Units_Z );
		System.out.println( "Spansize:" + spansize );
		System.out.println( "Scale:" + Scale );
	}
	
	/**
	 * Exports by passing the tag UNIT10 to the inherited exporter; the geometry it writes is
	 * whatever processData left in the shared lists.
	 */
	@Override
	public void exportX3D()
	{
		System.out.println( getClass().toString() + ".exportX3D()" );
		
		super.exportX3D( "UNIT10" );
	}
	
	/**
	 * Rebuilds the whole structure for the current Units_X by Units_Z grid. Module (i, j) is
	 * centred at ((i - (Units_X-1)/2) * ScaleX, (j - (Units_Z-1)/2) * ScaleZ). Its bottom nodes B*
	 * sit at y = -Depth/2 and its top nodes T* at y = +Depth/2. One of four branches runs per
	 * module, chosen by whether it lies in the first column, the first row, both, or neither.
	 * Nodes already made by neighbours are fetched with FindPoint, and extra strips close the
	 * grid's left, right and top-of-Z edges.
	 */
	@Override
	public void processData()
	{
		System.out.println( getClass().toString() + ".processData()" );
		System.out.println( "processing data for (" + Units_X + ", " + Units_Z + ")!" );
		
		// The lists are created on first use and reused afterwards. With a zero or negative count,
		// the loops do not run and both lists stay empty.
		if( connectionList == null )
			connectionList = new ArrayList<Connection>();
		
		if( pointList == null )
			pointList = new ArrayList<Node>();
		
		// Clearing before building keeps a repeated call, for example after a change of module
		// count, from stacking a second copy of the grid on the first.
		pointList.clear(); 
		connectionList.clear();
		
		// The order, i outer and j inner, matters because a module at (i, j) looks up nodes of (i,
		// j-1), (i-1, j) and (i-1, j-1), and this order creates all three before it. For a 2 by 2
		// grid the visits run (0,0), (0,1), (1,0), (1,1).
		for( int i = 0; i < Units_X; i++ )
			for( int j = 0; j < Units_Z; j++ )
			{
				// corner
				if( i == 0 && j == 0 )
				{
					// Local offsets times ScaleX and ScaleZ give a six-node triangular pattern per
					// layer: B1, B2, B3 along z = +0.5 at x = +0.5, 0, -0.5; B4 and B5 at z = 0
					// with x = +0.25 and -0.25; B6 at x = 0, z = -0.5. Example with Units_X = 3,
					// ScaleX = 120, i = 0: B1 x = (0.5 + 0 - 1.0) * 120 = -60.
					Node B1 = new Node( (0.50 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B1", i, j );
					Node B2 = new Node( (0.00 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B2", i, j );
					Node B3 = new Node( (-0.50 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B3", i, j );
					Node B4 = new Node( (0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B4", i, j );
					Node B5 = new Node( (-0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B5", i, j );
					Node B6 = new Node( (0.00 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (-0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B6", i, j );
					
					// Top nodes repeat the bottom layout exactly, lifted to +Depth/2, so every B
					// node lies directly under the T node with the same number.
					Node T1 = new Node( (0.50 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T1", i, j );
					Node T2 = new Node( (0.00 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T2", i, j );
					Node T3 = new Node( (-0.50 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T3", i, j );
					Node T4 = new Node( (0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T4", i, j );
					Node T5 = new Node( (-0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T5", i, j );
					Node T6 = new Node( (0.00 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (-0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T6", i, j );
					
					// joists
					Connection B1B2 = new Connection( B1, B2 );
					// Nine bottom members triangulate the six bottom nodes: the z = +0.5 edge
					// B1-B2-B3, the middle pair B4-B5, and the slanted members from the upper row
					// to the middle row and down to B6.
					Connection B1B4 = new Connection( B1, B4 );
					Connection B2B3 = new Connection( B2, B3 );
					Connection B2B4 = new Connection( B2, B4 );
					Connection B2B5 = new Connection( B2, B5 );
					Connection B3B5 = new Connection( B3, B5 );
					Connection B4B5 = new Connection( B4, B5 );
					Connection B4B6 = new Connection( B4, B6 );
					Connection B5B6 = new Connection( B5, B6 );

					// The top layer gets seven in-plane members here against nine on the bottom.
					// T1T2 and T2T3 are added further down, either directly or, when this corner
					// is also the last module along Z, split through the extra nodes T18 and T19.
					Connection T1T4 = new Connection( T1, T4 );
					Connection T2T4 = new Connection( T2, T4 );
					Connection T2T5 = new Connection( T2, T5 );
					Connection T3T5 = new Connection( T3, T5 );
					Connection T4T5 = new Connection( T4, T5 );
					Connection T4T6 = new Connection( T4, T6 );
					Connection T5T6 = new Connection( T5, T6 );
					
					// webs
					Connection B1T1 = new Connection( B1, T1 );
					// Each of the six bottom nodes gets a vertical web to the top node with the
					// same number. The corner owns all six pairs, while later branches leave out
					// the verticals a neighbour has already supplied.
					Connection B2T2 = new Connection( B2, T2 );
					Connection B3T3 = new Connection( B3, T3 );
					Connection B4T4 = new Connection( B4, T4 );
					Connection B5T5 = new Connection( B5, T5 );
					Connection B6T6 = new Connection( B6, T6 );
					
					// Diagonal webs run from the z = +0.5 bottom row up to the middle top pair: B1
					// and B2 to T4, and B2 and B3 to T5.
					Connection B1T4 = new Connection( B1, T4 );
					Connection B2T4 = new Connection( B2, T4 );
					Connection B2T5 = new Connection( B2, T5 );
					Connection B3T5 = new Connection( B3, T5 );
					
					// The single lower bottom node B6 braces up to both middle top nodes, giving
					// the module six diagonals in all.
					Connection B6T4 = new Connection( B6, T4 );
					Connection B6T5 = new Connection( B6, T5 );
					
					// add to arraylist
					pointList.add( B1 ); pointList.add( B2 ); pointList.add( B3 ); pointList.add( B4 ); pointList.add( B5 ); pointList.add( B6 );
					// The corner has no neighbour to borrow from, so it lists all twelve of its
					// nodes and all 28 members built above (9 bottom, 7 top, 6 vertical, 6
					// diagonal).
					pointList.add( T1 ); pointList.add( T2 ); pointList.add( T3 ); pointList.add( T4 ); pointList.add( T5 ); pointList.add( T6 );
					connectionList.add( B1B2 ); connectionList.add( B1B4 ); 
					connectionList.add( B2B3 ); connectionList.add( B2B4 ); connectionList.add( B2B5 );
					connectionList.add( B3B5 ); connectionList.add( B4B5 ); connectionList.add( B4B6 ); connectionList.add( B5B6 );
					connectionList.add( T1T4 );
					connectionList.add( T2T4 ); connectionList.add( T2T5 ); connectionList.add( T3T5 );
					connectionList.add( T4T5 ); connectionList.add( T4T6 ); connectionList.add( T5T6 );
					
					connectionList.add( B1T1 ); connectionList.add( B2T2 ); connectionList.add( B3T3 );
					connectionList.add( B4T4 ); connectionList.add( B5T5 ); connectionList.add( B6T6 );
					connectionList.add( B1T4 );
					connectionList.add( B2T4 ); connectionList.add( B2T5 ); connectionList.add( B3T5 );
					connectionList.add( B6T4 ); connectionList.add( B6T5 );
					
					// last module along Z closes the outer edge
					if( j == Units_Z - 1 )
					{
						// Reached only when Units_Z is 1, since j is 0 in this branch. T18 and T19
						// lie on the top z = +0.5 edge at x offsets +0.25 and -0.25 and have no
						// bottom partners. The eight members below hang them between T1, T2 and T3
						// and tie each one to the two bottom nodes under its ends.
						Node T18 = new Node(  (0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T18", i, j );
						Node T19 = new Node(  (-0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T19", i, j );
						
						Connection T1T18 = new Connection( T1, T18 );
						Connection T2T18 = new Connection( T2, T18 );
						Connection T2T19 = new Connection( T2, T19 );
						Connection T3T19 = new Connection( T3, T19 );
						
						Connection B1T18 = new Connection( B1, T18 );
						Connection B2T18 = new Connection( B2, T18 );
						Connection B2T19 = new Connection( B2, T19 );
						Connection B3T19 = new Connection( B3, T19 );
						
						pointList.add( T18 ); pointList.add( T19 );
						connectionList.add( T1T18 ); connectionList.add( T2T18 ); connectionList.add( T2T19 ); connectionList.add( T3T19 );
						connectionList.add( B1T18 ); connectionList.add( B2T18 ); 	connectionList.add( B2T19 ); connectionList.add( B3T19 );
					}
					else
					{
						// For a corner with more modules along Z, the top edge closes with direct
						// members, and module (0, 1) then reuses this T2 as its T6.
						Connection T1T2 = new Connection( T1, T2 );
						Connection T2T3 = new Connection( T2, T3 );
						connectionList.add( T1T2 ); connectionList.add( T2T3 );
					}
					
					// Left-edge strip for the corner. B8 at local (-0.5, 0) and B10 at (-0.5,
					// -0.5), with their top twins, fill the space between B3, B5, B6 and the -X
					// boundary, and B10 is the outer corner of the grid. Five bottom, five top and
					// six web members are added.
					if( i == 0 && j == 0 )
					{
						Node B8 = new Node(  (-0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2, (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B8", i, j );
						Node B10 = new Node(  (-0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2, (-0.5 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B10", i, j );
						
						Node T8 = new Node(  (-0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2, (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T8", i, j );
						Node T10 = new Node(  (-0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2, (-0.5 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T10", i, j );
						
						Connection B3B8 = new Connection( B3, B8 );
						Connection B5B8 = new Connection( B5, B8 );
						Connection B5B10 = new Connection( B5, B10 );
						Connection B6B10 = new Connection( B6, B10 );
						Connection B8B10 = new Connection( B8, B10 );
						
						Connection T3T8 = new Connection( T3, T8 );
						Connection T5T8 = new Connection( T5, T8 );
						Connection T5T10 = new Connection( T5, T10 );
						Connection T6T10 = new Connection( T6, T10 );
						Connection T8T10 = new Connection( T8, T10 );
						
						// Webs of the strip: verticals at B8 and B10, plus four diagonals, each
						// rising from a bottom node to a neighbouring top node (B10 to T8, T5 and
						// T6; B3 to T8).
						Connection B8T8 = new Connection( B8, T8 );
						Connection B10T10 = new Connection( B10, T10 );
						Connection B10T8 = new Connection( B10, T8 );
						Connection B10T5 = new Connection( B10, T5 );
						Connection B3T8 = new Connection( B3, T8 );
						Connection B10T6 = new Connection( B10, T6 );
						
						pointList.add( B8 ); pointList.add( B10 );
						pointList.add( T8 ); pointList.add( T10 );
						connectionList.add( B3B8 ); connectionList.add( B5B8 ); connectionList.add( B5B10 ); connectionList.add( B6B10 ); connectionList.add( B8B10 );
						connectionList.add( T3T8 ); connectionList.add( T5T8 ); connectionList.add( T5T10 ); connectionList.add( T6T10 ); connectionList.add( T8T10 );
						connectionList.add( B8T8 );
						connectionList.add( B10T10 );
						connectionList.add( B10T8 );
						connectionList.add( B10T5 );
						connectionList.add( B3T8 );
						connectionList.add( B10T6 );
					}
					
					// Because i is 0 in this branch, this right-edge strip is built here only when
					// Units_X is 1, so a single-column grid still gets its +X side.
					if( i == Units_X - 1 && j == 0 )
					{
						// B7 at local (+0.5, 0) and B9 at (+0.5, -0.5) mirror B8 and B10 across x
						// = 0. Their members mirror the left strip, with B1 and B4 in place of B3
						// and B5.
						Node B7 = new Node( (0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2, (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B7", i, j );
						Node B9 = new Node( (0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2, (-0.5 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B9", i, j );
						
						Node T7 = new Node( (0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2, (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T7", i, j );
						Node T9 = new Node( (0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2, (-0.5 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T9", i, j );
						
						Connection B1B7 = new Connection( B1, B7 );
						Connection B4B7 = new Connection( B4, B7 );
						Connection B4B9 = new Connection( B4, B9 );
						Connection B6B9 = new Connection( B6, B9 );
						Connection B7B9 = new Connection( B7, B9 );
						
						Connection T1T7 = new Connection( T1, T7 );
						Connection T4T7 = new Connection( T4, T7 );
						Connection T4T9 = new Connection( T4, T9 );
						Connection T6T9 = new Connection( T6, T9 );
						Connection T7T9 = new Connection( T7, T9 );
						
						Connection B7T7 = new Connection( B7, T7 );
						Connection B9T9 = new Connection( B9, T9 );
						Connection B1T7 = new Connection( B1, T7 );
						Connection B9T4 = new Connection( B9, T4 );
						Connection B9T7 = new Connection( B9, T7 );
						Connection B9T6 = new Connection( B9, T6 );
						
						
						pointList.add( B7 ); pointList.add( B9 );
						pointList.add( T7 ); pointList.add( T9 );
						connectionList.add( B1B7 ); connectionList.add( B4B7 ); connectionList.add( B4B9 ); connectionList.add( B6B9 ); connectionList.add( B7B9 );
						connectionList.add( T1T7 ); connectionList.add( T4T7 ); connectionList.add( T4T9 ); connectionList.add( T6T9 ); connectionList.add( T7T9 );
						connectionList.add( B7T7 );
						connectionList.add( B9T9 );
						connectionList.add( B1T7 );
						connectionList.add( B9T4 );
						connectionList.add( B9T7 );
						connectionList.add( B9T6 );
					}
				}
				else if( i == 0 && j > 0 ) // first column, but not the corner
				{
					// First-column module above the corner. B1 to B5 are new because no module
					// lies to the left, while B6 and T6 come from the module below.
					Node B1 = new Node( (0.50 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B1", i, j );
					Node B2 = new Node( (0.00 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B2", i, j );
					Node B3 = new Node( (-0.50 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B3", i, j );
					
					Node B4 = new Node( (0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B4", i, j );
					Node B5 = new Node( (-0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B5", i, j );
					
					// B2 of module (i, j-1) sits at local (0, j-1+0.5) = (0, j-0.5), the exact
					// place of this module's B6. The node is therefore fetched rather than
					// duplicated, and the two modules share it.
					Node B6 = FindPoint( "B2", i, j-1 );
					
					Node T1 = new Node( (0.50 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T1", i, j );
					Node T2 = new Node( (0.00 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T2", i, j );
					Node T3 = new Node( (-0.50 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T3", i, j );

					Node T4 = new Node( (0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T4", i, j );
					Node T5 = new Node( (-0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T5", i, j );
					
					// Top counterpart of B6 by the same reasoning, so every joist and web below
					// that names B6 or T6 attaches to the lower module's nodes.
					Node T6 = FindPoint( "T2",i, j-1 );
					
					// joists
					Connection B1B2 = new Connection( B1, B2 );
					Connection B1B4 = new Connection( B1, B4 );
					Connection B2B3 = new Connection( B2, B3 );
					Connection B2B4 = new Connection( B2, B4 );
					Connection B2B5 = new Connection( B2, B5 );
					Connection B3B5 = new Connection( B3, B5 );
					Connection B4B5 = new Connection( B4, B5 );
					Connection B4B6 = new Connection( B4, B6 );
					Connection B5B6 = new Connection( B5, B6 );

					Connection T1T4 = new Connection( T1, T4 );
					Connection T2T4 = new Connection( T2, T4 );
					Connection T2T5 = new Connection( T2, T5 );
					Connection T3T5 = new Connection( T3, T5 );
					Connection T4T5 = new Connection( T4, T5 );
					Connection T4T6 = new Connection( T4, T6 );
					Connection T5T6 = new Connection( T5, T6 );
					
					// webs
					Connection B1T1 = new Connection( B1, T1 );
					Connection B2T2 = new Connection( B2, T2 );
					Connection B3T3 = new Connection( B3, T3 );
					Connection B4T4 = new Connection( B4, T4 );
					// The verticals stop at B5T5: B6 and T6 are the lower module's B2 and T2, and
					// its B2T2 already joins them.
					Connection B5T5 = new Connection( B5, T5 );
					
					Connection B1T4 = new Connection( B1, T4 );
					Connection B2T4 = new Connection( B2, T4 );
					Connection B2T5 = new Connection( B2, T5 );
					Connection B3T5 = new Connection( B3, T5 );
					
					Connection B6T4 = new Connection( B6, T4 );
					Connection B6T5 = new Connection( B6, T5 );
					
					// add to arraylist
					pointList.add( B1 ); pointList.add( B2 ); pointList.add( B3 ); pointList.add( B4 ); pointList.add( B5 );
					// Only the five new bottom and five new top nodes are listed; B6 and T6 were
					// listed by the module below when it created them.
					pointList.add( T1 ); pointList.add( T2 ); pointList.add( T3 ); pointList.add( T4 ); pointList.add( T5 );
					connectionList.add( B1B2 ); connectionList.add( B1B4 ); 
					connectionList.add( B2B3 ); connectionList.add( B2B4 ); connectionList.add( B2B5 );
					connectionList.add( B3B5 ); connectionList.add( B4B5 ); connectionList.add( B4B6 ); connectionList.add( B5B6 );
					connectionList.add( T1T4 );
					connectionList.add( T2T4 ); connectionList.add( T2T5 ); connectionList.add( T3T5 );
					connectionList.add( T4T5 ); connectionList.add( T4T6 ); connectionList.add( T5T6 );
					
					connectionList.add( B1T1 ); connectionList.add( B2T2 ); connectionList.add( B3T3 );
					connectionList.add( B4T4 ); connectionList.add( B5T5 );
					connectionList.add( B1T4 );
					connectionList.add( B2T4 ); connectionList.add( B2T5 ); connectionList.add( B3T5 );
					connectionList.add( B6T4 ); connectionList.add( B6T5 );

					// last module along Z gets extra diagonals to the top edge
					if( j == Units_Z - 1 )
					{
						// The last module of the column adds B1T2 and B3T2 besides the edge
						// members, bracing the outer z boundary where no further module along Z
						// attaches to T2.
						Connection T1T2 = new Connection( T1, T2 );
						Connection T2T3 = new Connection( T2, T3 );
						
						Connection B1T2 = new Connection( B1, T2 );
						Connection B3T2 = new Connection( B3, T2 );
						
						connectionList.add( T1T2 ); connectionList.add( T2T3 ); 
						connectionList.add( B1T2 ); connectionList.add( B3T2 );
					}
					else
					{
						// Otherwise only the two top edge members are added, and the module above
						// reuses this T2 as its T6.
						Connection T1T2 = new Connection( T1, T2 );
						Connection T2T3 = new Connection( T2, T3 );
						connectionList.add( T1T2 ); connectionList.add( T2T3 );
					}
					
					// The first column has no left neighbour, so it builds its own B8 and T8. B10 and
					// T10 are the B3 and T3 of the module below, whose B2B3, T2T3 and B3T3 already
					// stand where B6B10, T6T10 and B10T10 would.
					Node B8 = new Node(  (-0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2, (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B8", i, j );
					Node B10 = FindPoint( "B3", i, j-1 );
					
					Node T8 = new Node(  (-0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2, (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T8", i, j );
					Node T10 = FindPoint( "T3", i, j-1 );
					
					// Compared with the corner strip, this set has 4 bottom, 4 top and 5 web
					// members, 13 in place of 16, because three of the corner's links already
					// exist in the module below.
					Connection B3B8 = new Connection( B3, B8 );
					Connection B5B8 = new Connection( B5, B8 );
					Connection B5B10 = new Connection( B5, B10 );
					Connection B8B10 = new Connection( B8, B10 );
					
					Connection T3T8 = new Connection( T3, T8 );
					Connection T5T8 = new Connection( T5, T8 );
					Connection T5T10 = new Connection( T5, T10 );
					Connection T8T10 = new Connection( T8, T10 );
					
					Connection B8T8 = new Connection( B8, T8 );
					Connection B10T8 = new Connection( B10, T8 );
					Connection B10T5 = new Connection( B10, T5 );
					Connection B3T8 = new Connection( B3, T8 );
					Connection B10T6 = new Connection( B10, T6 );
					
					pointList.add( B8 ); pointList.add( T8 );
					connectionList.add( B3B8 ); connectionList.add( B5B8 ); connectionList.add( B5B10 ); connectionList.add( B8B10 );
					connectionList.add( T3T8 ); connectionList.add( T5T8 ); connectionList.add( T5T10 ); connectionList.add( T8T10 );
					connectionList.add( B8T8 );
					connectionList.add( B10T8 );
					connectionList.add( B10T5 );
					connectionList.add( B3T8 );
					connectionList.add( B10T6 );
					
					// The right-edge closure is repeated here for the case Units_X == 1. B9 and T9
					// are the B1 and T1 of the module below, which already holds B1B2, T1T2 and B1T1
					// where B6B9, T6T9 and B9T9 would stand.
					if( i == Units_X - 1 )
					{
						Node B7 = new Node( (0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2, (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B7", i, j );
						Node B9 = FindPoint( "B1", i, j-1 );
						
						Node T7 = new Node( (0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2, (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T7", i, j );
						Node T9 = FindPoint( "T1", i, j-1 );
						
						// Thirteen members (4 bottom, 4 top, 5 webs), the same set the interior
						// last-column module adds.
						Connection B1B7 = new Connection( B1, B7 );
						Connection B4B7 = new Connection( B4, B7 );
						Connection B4B9 = new Connection( B4, B9 );
						Connection B7B9 = new Connection( B7, B9 );
						
						Connection T1T7 = new Connection( T1, T7 );
						Connection T4T7 = new Connection( T4, T7 );
						Connection T4T9 = new Connection( T4, T9 );
						Connection T7T9 = new Connection( T7, T9 );
						
						Connection B7T7 = new Connection( B7, T7 );
						Connection B1T7 = new Connection( B1, T7 );
						Connection B9T4 = new Connection( B9, T4 );
						Connection B9T7 = new Connection( B9, T7 );
						Connection B9T6 = new Connection( B9, T6 );
						
						pointList.add( B7 ); pointList.add( T7 );
						connectionList.add( B1B7 ); connectionList.add( B4B7 ); connectionList.add( B4B9 ); connectionList.add( B7B9 );
						connectionList.add( T1T7 ); connectionList.add( T4T7 ); connectionList.add( T4T9 ); connectionList.add( T7T9 );
						connectionList.add( B7T7 );
						connectionList.add( B1T7 );
						connectionList.add( B9T4 );
						connectionList.add( B9T7 );
						connectionList.add( B9T6 );
					}
				}
				else if( i > 0 && j == 0 ) // first row, but not the corner
				{
					// First-row module to the right of the corner. B3 and T3 come from the left
					// neighbour, while B6 and T6 are created here because j is 0 and no module
					// lies below.
					Node B1 = new Node( (0.50 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B1", i, j );
					Node B2 = new Node( (0.00 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B2", i, j );
					// B1 of (i-1, j) sits at local x = i-1+0.5 = i-0.5 and z = +0.5, which is this
					// module's B3 position.
					Node B3 = FindPoint( "B1", i-1, j );
					
					Node B4 = new Node( (0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B4", i, j );
					Node B5 = new Node( (-0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B5", i, j );
					// Created here, at local (0, -0.5), because the first row has no lower module
					// whose B2 could be shared; it lies on the grid's -Z boundary.
					Node B6 = new Node( (0.00 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (-0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B6", i, j );
					
					Node T1 = new Node( (0.50 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T1", i, j );
					Node T2 = new Node( (0.00 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T2", i, j );
					Node T3 = FindPoint( "T1", i-1, j );

					Node T4 = new Node( (0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T4", i, j );
					Node T5 = new Node( (-0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T5", i, j );
					Node T6 = new Node( (0.00 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (-0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T6", i, j );
					
					// joists
					Connection B1B2 = new Connection( B1, B2 );
					Connection B1B4 = new Connection( B1, B4 );
					Connection B2B3 = new Connection( B2, B3 );
					Connection B2B4 = new Connection( B2, B4 );
					Connection B2B5 = new Connection( B2, B5 );
					Connection B3B5 = new Connection( B3, B5 );
					Connection B4B5 = new Connection( B4, B5 );
					Connection B4B6 = new Connection( B4, B6 );
					Connection B5B6 = new Connection( B5, B6 );

					Connection T1T4 = new Connection( T1, T4 );
					Connection T2T4 = new Connection( T2, T4 );
					Connection T2T5 = new Connection( T2, T5 );
					Connection T3T5 = new Connection( T3, T5 );
					Connection T4T5 = new Connection( T4, T5 );
					Connection T4T6 = new Connection( T4, T6 );
					Connection T5T6 = new Connection( T5, T6 );
					
					// webs
					Connection B1T1 = new Connection( B1, T1 );
					Connection B2T2 = new Connection( B2, T2 );
					// No B3T3 vertical: B3 and T3 are the left neighbour's B1 and T1, already
					// joined by its B1T1.
					Connection B4T4 = new Connection( B4, T4 );
					Connection B5T5 = new Connection( B5, T5 );
					Connection B6T6 = new Connection( B6, T6 );
					
					Connection B1T4 = new Connection( B1, T4 );
					Connection B2T4 = new Connection( B2, T4 );
					Connection B2T5 = new Connection( B2, T5 );
					Connection B3T5 = new Connection( B3, T5 );
					
					Connection B6T4 = new Connection( B6, T4 );
					Connection B6T5 = new Connection( B6, T5 );
					
					// add to arraylist
					pointList.add( B1 ); pointList.add( B2 ); pointList.add( B4 ); pointList.add( B5 ); pointList.add( B6 );
					// B3 and T3 are left out of the list because the left neighbour already listed
					// them under its own names.
					pointList.add( T1 ); pointList.add( T2 ); pointList.add( T4 ); pointList.add( T5 ); pointList.add( T6 );
					connectionList.add( B1B2 ); connectionList.add( B1B4 ); 
					connectionList.add( B2B3 ); connectionList.add( B2B4 ); connectionList.add( B2B5 );
					connectionList.add( B3B5 ); connectionList.add( B4B5 ); connectionList.add( B4B6 ); connectionList.add( B5B6 );
					connectionList.add( T1T4 );
					connectionList.add( T2T4 ); connectionList.add( T2T5 ); connectionList.add( T3T5 );
					connectionList.add( T4T5 ); connectionList.add( T4T6 ); connectionList.add( T5T6 );
					
					connectionList.add( B1T1 ); connectionList.add( B2T2 ); 
					connectionList.add( B4T4 ); connectionList.add( B5T5 ); connectionList.add( B6T6 );
					connectionList.add( B1T4 );
					connectionList.add( B2T4 ); connectionList.add( B2T5 ); connectionList.add( B3T5 );
					connectionList.add( B6T4 ); connectionList.add( B6T5 );
					
					// last module along Z gets extra diagonals to the top edge
					if( j == Units_Z - 1 )
					{
						Connection T1T2 = new Connection( T1, T2 );
						Connection T2T3 = new Connection( T2, T3 );
						
						Connection B1T2 = new Connection( B1, T2 );
						Connection B3T2 = new Connection( B3, T2 );
						
						connectionList.add( T1T2 ); connectionList.add( T2T3 );
						connectionList.add( B1T2 ); connectionList.add( B3T2 );
					}
					else
					{
						Connection T1T2 = new Connection( T1, T2 );
						Connection T2T3 = new Connection( T2, T3 );
						connectionList.add( T1T2 ); connectionList.add( T2T3 );
					}
					
					// One new node, B10 at local (-0.5, -0.5), fills the -Z edge between this
					// module and its left neighbour. It lies halfway between the left module's B6
					// at x = i-1 and this module's B6 at x = i.
					Node B10 = new Node(  (-0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2, (-0.5 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B10", i, j );
					// B4a is B4 of module (i-1, j), at x = i-0.75 and z = 0, so B5 at x = i-0.25
					// can link to it across the seam. B6a is that module's B6 at x = i-1.
					Node B4a = FindPoint( "B4", i-1, j );
					Node B6a = FindPoint( "B6", i-1, j );
					
					Node T10 = new Node(  (-0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2, (-0.5 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T10", i, j );
					Node T4a = FindPoint( "T4", i-1, j );
					Node T6a = FindPoint( "T6", i-1, j );
					
					// Bottom seam: B10 links to both neighbouring B6 nodes, to B5 and to B4a, and
					// B5B4a closes the middle row, giving five members. The top layer repeats the
					// same five.
					Connection B5B10 = new Connection( B5, B10 );
					Connection B6B10 = new Connection( B6, B10 );
					Connection B10B6a = new Connection( B10, B6a );
					
					Connection B5B4a = new Connection( B5, B4a );
					Connection B10B4a = new Connection( B10, B4a );
					
					Connection T5T10 = new Connection( T5, T10 );
					Connection T6T10 = new Connection( T6, T10 );
					Connection T6aT10 = new Connection( T6a, T10 );
					
					Connection T5T4a = new Connection( T5, T4a );
					Connection T10T4a = new Connection( T10, T4a );
					
					// Five webs tie B10 upward: a vertical to T10, and diagonals to T5, T6, T4a
					// and T6a.
					Connection B10T10 = new Connection( B10, T10 );
					Connection B10T5 = new Connection( B10, T5 );
					Connection B10T6 = new Connection( B10, T6 );
					Connection B10T4a = new Connection( B10, T4a );
					Connection B10T6a = new Connection( B10, T6a );
					
					pointList.add( B10 ); pointList.add( T10 );
					connectionList.add( B5B10 ); connectionList.add( B6B10 ); connectionList.add( B10B6a );
					connectionList.add( B5B4a ); connectionList.add( B10B4a );
					connectionList.add( T5T10 ); connectionList.add( T6T10 ); connectionList.add( T6aT10 );
					connectionList.add( T5T4a ); connectionList.add( T10T4a );
					connectionList.add( B10T10 ); connectionList.add( B10T5 ); connectionList.add( B10T6 ); connectionList.add( B10T4a ); connectionList.add( B10T6a );
					
					// A first-row module in the last column builds the full right strip with new
					// B9 and T9, four nodes and 16 members, since no module below offers nodes to
					// share.
					if( i == Units_X - 1 )
					{
						Node B7 = new Node( (0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2, (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B7", i, j );
						Node B9 = new Node( (0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2, (-0.5 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B9", i, j );
						
						Node T7 = new Node( (0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2, (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T7", i, j );
						Node T9 = new Node( (0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2, (-0.5 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T9", i, j );
						
						Connection B1B7 = new Connection( B1, B7 );
						Connection B4B7 = new Connection( B4, B7 );
						Connection B4B9 = new Connection( B4, B9 );
						Connection B6B9 = new Connection( B6, B9 );
						Connection B7B9 = new Connection( B7, B9 );
						
						Connection T1T7 = new Connection( T1, T7 );
						Connection T4T7 = new Connection( T4, T7 );
						Connection T4T9 = new Connection( T4, T9 );
						Connection T6T9 = new Connection( T6, T9 );
						Connection T7T9 = new Connection( T7, T9 );
						
						Connection B7T7 = new Connection( B7, T7 );
						Connection B9T9 = new Connection( B9, T9 );
						Connection B1T7 = new Connection( B1, T7 );
						Connection B9T4 = new Connection( B9, T4 );
						Connection B9T7 = new Connection( B9, T7 );
						Connection B9T6 = new Connection( B9, T6 );
						
						pointList.add( B7 ); pointList.add( B9 );
						pointList.add( T7 ); pointList.add( T9 );
						connectionList.add( B1B7 ); connectionList.add( B4B7 ); connectionList.add( B4B9 ); connectionList.add( B6B9 ); connectionList.add( B7B9 );
						connectionList.add( T1T7 ); connectionList.add( T4T7 ); connectionList.add( T4T9 ); connectionList.add( T6T9 ); connectionList.add( T7T9 );
						connectionList.add( B7T7 );
						connectionList.add( B9T9 );
						connectionList.add( B1T7 );
						connectionList.add( B9T4 );
						connectionList.add( B9T7 );
						connectionList.add( B9T6 );
					}
				}
				else if( i > 0 && j > 0 ) // everything excluding first row and column
				{
					// Interior module: B3 and T3 come from the left neighbour and B6 and T6 from
					// the one below. Only eight new nodes are created, and both the B3T3 and B6T6
					// verticals are left to those neighbours.
					Node B1 = new Node( (0.50 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B1", i, j );
					Node B2 = new Node( (0.00 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B2", i, j );
					Node B3 = FindPoint( "B1", i-1, j );
					
					Node B4 = new Node( (0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B4", i, j );
					Node B5 = new Node( (-0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B5", i, j );
					Node B6 = FindPoint( "B2", i, j-1 );
					
					Node T1 = new Node( (0.50 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T1", i, j );
					Node T2 = new Node( (0.00 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.50 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T2", i, j );
					Node T3 = FindPoint( "T1", i-1, j );

					Node T4 = new Node( (0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T4", i, j );
					Node T5 = new Node( (-0.25 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2,  (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T5", i, j );
					Node T6 = FindPoint( "T2", i, j-1 );
					
					// create joists
					Connection B1B2 = new Connection( B1, B2 );
					Connection B1B4 = new Connection( B1, B4 );
					Connection B2B3 = new Connection( B2, B3 );
					Connection B2B4 = new Connection( B2, B4 );
					Connection B2B5 = new Connection( B2, B5 );
					Connection B3B5 = new Connection( B3, B5 );
					Connection B4B5 = new Connection( B4, B5 );
					Connection B4B6 = new Connection( B4, B6 );
					Connection B5B6 = new Connection( B5, B6 );

					Connection T1T4 = new Connection( T1, T4 );
					Connection T2T4 = new Connection( T2, T4 );
					Connection T2T5 = new Connection( T2, T5 );
					Connection T3T5 = new Connection( T3, T5 );
					Connection T4T5 = new Connection( T4, T5 );
					Connection T4T6 = new Connection( T4, T6 );
					Connection T5T6 = new Connection( T5, T6 );
					
					// create webs
					Connection B1T1 = new Connection( B1, T1 );
					Connection B2T2 = new Connection( B2, T2 );
					Connection B4T4 = new Connection( B4, T4 );
					Connection B5T5 = new Connection( B5, T5 );
					
					Connection B1T4 = new Connection( B1, T4 );
					Connection B2T4 = new Connection( B2, T4 );
					Connection B2T5 = new Connection( B2, T5 );
					Connection B3T5 = new Connection( B3, T5 );
					
					Connection B6T4 = new Connection( B6, T4 );
					Connection B6T5 = new Connection( B6, T5 );
					
					// add to arraylist
					pointList.add( B1 ); pointList.add( B2 ); pointList.add( B4 ); pointList.add( B5 );
					// The eight new nodes are listed; the four borrowed ones were listed by the
					// modules that made them.
					pointList.add( T1 ); pointList.add( T2 ); pointList.add( T4 ); pointList.add( T5 );
					connectionList.add( B1B2 ); connectionList.add( B1B4 ); 
					connectionList.add( B2B3 ); connectionList.add( B2B4 ); connectionList.add( B2B5 );
					connectionList.add( B3B5 ); connectionList.add( B4B5 ); connectionList.add( B4B6 ); connectionList.add( B5B6 );
					connectionList.add( T1T4 );
					connectionList.add( T2T4 ); connectionList.add( T2T5 ); connectionList.add( T3T5 );
					connectionList.add( T4T5 ); connectionList.add( T4T6 ); connectionList.add( T5T6 );
					
					connectionList.add( B1T1 ); connectionList.add( B2T2 ); 
					connectionList.add( B4T4 ); connectionList.add( B5T5 );
					connectionList.add( B1T4 );
					connectionList.add( B2T4 ); connectionList.add( B2T5 ); connectionList.add( B3T5 );
					connectionList.add( B6T4 ); connectionList.add( B6T5 );

					// last module along Z gets extra diagonals to the top edge
					if( j == Units_Z - 1 )
					{
						Connection T1T2 = new Connection( T1, T2 );
						Connection T2T3 = new Connection( T2, T3 );
						
						Connection B1T2 = new Connection( B1, T2 );
						Connection B3T2 = new Connection( B3, T2 );
						
						connectionList.add( T1T2 ); connectionList.add( T2T3 ); 
						connectionList.add( B1T2 ); connectionList.add( B3T2 );
					}
					else
					{
						Connection T1T2 = new Connection( T1, T2 );
						Connection T2T3 = new Connection( T2, T3 );
						connectionList.add( T1T2 ); connectionList.add( T2T3 );
					}
					
					// B1 of (i-1, j-1) lies at (i-0.5, j-0.5), the point shared by four modules,
					// so no new node is made where the first row created B10.
					Node B10 = FindPoint( "B1", i-1, j-1 );
					Node B4a = FindPoint( "B4", i-1, j );
					
					Node T10 = FindPoint( "T1", i-1, j-1 );
					Node T4a = FindPoint( "T4", i-1, j );
					
					// The first row's B6B10 and B10B6a links here coincide with B2B3 of module (i,
					// j-1) and B1B2 of module (i-1, j-1). B10T10 coincides with the latter's B1T1.
					// That leaves these eight seam members.
					Connection B5B10 = new Connection( B5, B10 );
					Connection B5B4a = new Connection( B5, B4a );
					Connection B10B4a = new Connection( B10, B4a );
					
					Connection T5T10 = new Connection( T5, T10 );
					Connection T5T4a = new Connection( T5, T4a );
					Connection T10T4a = new Connection( T10, T4a );
					
					Connection B10T5 = new Connection( B10, T5 );
					Connection B10T4a = new Connection( B10, T4a );
					
					connectionList.add( B5B10 ); connectionList.add( B5B4a ); connectionList.add( B10B4a );
					connectionList.add( T5T10 ); connectionList.add( T5T4a ); connectionList.add( T10T4a );
					connectionList.add( B10T5 ); connectionList.add( B10T4a );
					
					// last module along X closes the outer edge with 2 more nodes and 13 more connections
					if( i == Units_X - 1 )
					{
						// B7 and B9 sit at x offset +0.5 and close the +X edge of the last column. B9
						// and T9 are the B1 and T1 of module (i, j-1), so its B1B2, T1T2 and B1T1
						// stand in for B6B9, T6T9 and B9T9.
						Node B7 = new Node( (0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, -Depth/2, (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "B7", i, j );
						Node B9 = FindPoint( "B1", i, j-1 );
						
						Node T7 = new Node( (0.5 + 1.0 * i - (Units_X - 1.0) * 0.5) * ScaleX, Depth/2, (0.00 + 1.0 * j - (Units_Z - 1.0) * 0.5) * ScaleZ, "T7", i, j );
						Node T9 = FindPoint( "T1", i, j-1 );
						
						Connection B1B7 = new Connection( B1, B7 );
						Connection B4B7 = new Connection( B4, B7 );
						Connection B4B9 = new Connection( B4, B9 );
						Connection B7B9 = new Connection( B7, B9 );
						
						Connection T1T7 = new Connection( T1, T7 );
						Connection T4T7 = new Connection( T4, T7 );
						Connection T4T9 = new Connection( T4, T9 );
						Connection T7T9 = new Connection( T7, T9 );
						
						Connection B7T7 = new Connection( B7, T7 );
						Connection B1T7 = new Connection( B1, T7 );
						Connection B9T4 = new Connection( B9, T4 );
						Connection B9T7 = new Connection( B9, T7 );
						Connection B9T6 = new Connection( B9, T6 );
						
						pointList.add( B7 ); pointList.add( T7 );
						connectionList.add( B1B7 ); connectionList.add( B4B7 ); connectionList.add( B4B9 ); connectionList.add( B7B9 );
						connectionList.add( T1T7 ); connectionList.add( T4T7 ); connectionList.add( T4T9 ); connectionList.add( T7T9 );
						connectionList.add( B7T7 );
						connectionList.add( B1T7 );
						connectionList.add( B9T4 );
						connectionList.add( B9T7 );
						connectionList.add( B9T6 );
					}
				}
			}
	}
	
	/**
	 * Sets ForceTop, ForceBottom and ForceWeb for whichever of the three flags are true, in two
	 * passes. The first pass gives a closed-form estimate from span, depth and load. The second
	 * multiplies that estimate by a factor alpha1, fitted as a quadratic in n = Units_X * 2. Both
	 * passes run only when Size_X equals Size_Z, and only for the support types named in each
	 * branch; otherwise the force fields keep earlier values. When debug is not null, every
	 * intermediate value is appended to it.
	 */
	@Override
	public void preCalculateForce( MainWindow.SupportType sptype, float lsurface, boolean calcTop, boolean calcBottom, boolean calcWeb, StringBuilder debug )
	{
		System.out.println( getClass().toString() + ".preCalculateForce()" );
		
		// The figure reported is Units_X * 2, the same n at which the correction quadratics below
		// are evaluated.
		if( debug != null )
			debug.append( "\n\tNumber of units used in equations: " + Units_X * 2.0f + " by " + Units_X * 2.0f );

		// A non-square footprint skips every calculation, leaving all three force fields as they
		// were.
		if( Size_X == Size_Z )
		{
			if( sptype == MainWindow.SupportType.CORNER || sptype == MainWindow.SupportType.PYRAMID || sptype == MainWindow.SupportType.TREE )
			{
				// M grows with the square of Size_X/12, with half a module width and with the load
				// lsurface/1000. Example: Size_X 480, Units_X 4, lsurface 100 gives 0.153 * 40 *
				// 40 * 60 * 0.1 / 12 = 122.4.
				double M = 0.153 * (Size_X/12.0) * (Size_X/12.0) * ( (Size_X / Units_X) / 2.0 ) * (lsurface/1000.0) / 12.0;
				// V is a quarter of TotalArea times lsurface/1000; this class only reads
				// TotalArea.
				double V = TotalArea * (lsurface / 1000.0) / 4.0;
				// theta is the web angle over a horizontal run of half a module. With the default
				// depth 32.4 and a 120-wide module, atan(32.4 / 60) is about 0.495 rad and its
				// sine about 0.475.
				double theta = Math.atan( Depth / ( (Size_X / Units_X) / 2.0 ) );
				
				if( calcTop )
				{	
					// Top and bottom share the magnitude 12M / Depth, with the top negative and
					// the bottom positive. Continuing the example, 12 * 122.4 / 32.4 is about
					// 45.33, so ForceTop is about -45.33 before correction. A zero Depth gives an
					// infinite float.
					double Ftop = -( 12.0 * M ) / Depth;
					ForceTop = (float) Ftop;
					
					if( debug != null )
					{
						debug.append( "\n\tM: " + M );
						debug.append( "\n\tV: " + V );
						debug.append( "\n\ttheta: " + theta );
						debug.append( "\n\tF(k): " + ForceTop );
					}
				}
				
				if( calcBottom )
				{	
					// Same magnitude as the top force with a positive sign; the two fields differ
					// only in sign before correction.
					double Fbottom = ( 12.0 * M ) / Depth;
					ForceBottom = (float) Fbottom;
					
					if( debug != null )
					{
						debug.append( "\n\tM: " + M );
						debug.append( "\n\tV: " + V );
						debug.append( "\n\ttheta: " + theta );
						debug.append( "\n\tF(k): " + Fbottom );
					}
				}
				
				if( calcWeb )
				{
					// The web force is -V divided by three times sin theta. With the example
					// angle, the divisor is about 1.43; a zero depth makes theta and its sine
					// zero, and the quotient infinite.
					double Fweb = -V / ( 3*Math.sin( theta ) );
					ForceWeb = (float) Fweb;
					
					if( debug != null )
					{
						debug.append( "\n\tM: " + M );
						debug.append( "\n\tV: " + V );
						debug.append( "\n\ttheta: " + theta );
						debug.append( "\n\tF(k): " + Fweb );
					}
				}
			}
			else if( sptype == MainWindow.SupportType.EDGE )
			{
				// Edge support uses its own fitted constants. M keeps the same dependence on
				// (Size_X/12) squared and half a module, but V is linear in Size_X/12 and does not
				// use TotalArea.
				double M = 13.856406460551018 * (Size_X/12.0) * (Size_X/12.0) * ( (Size_X / Units_X) / 2.0 ) * (lsurface/1000.0) / 3348.6778814723807;
				double V = 13.856406460551018 * (Size_X/12.0) * ( (Size_X / Units_X) / 2.0 ) * (lsurface / 1000.0) / 1065.9172753176508;
				// Here the horizontal run is the diagonal of a half-module by quarter-module
				// rectangle, sqrt(h*h + (h/2)*(h/2)) with h half a module. For h = 60 that is
				// about 67.08, and with depth 32.4, theta = atan(0.483), about 0.45 rad.
				double theta = Math.atan( Depth / Math.sqrt( (Size_X / Units_X)/2.0*((Size_X / Units_X)/2.0) + (Size_X / Units_X)/2.0/2.0*((Size_X / Units_X)/2.0/2.0) ) );
				
				if( calcTop )
				{	
					double Ftop = -( 12.0 * M ) / Depth;
					ForceTop = (float) Ftop;
					
					if( debug != null )
					{
						debug.append( "\n\tM: " + M );
						debug.append( "\n\tV: " + V );
						debug.append( "\n\ttheta: " + theta );
						debug.append( "\n\tF(k): " + ForceTop );
					}
				}
				
				if( calcBottom )
				{
					double Fbottom = ( 12.0 * M ) / Depth;
					ForceBottom = (float) Fbottom;
					
					if( debug != null )
					{
						debug.append( "\n\tM: " + M );
						debug.append( "\n\tV: " + V );
						debug.append( "\n\ttheta: " + theta );
						debug.append( "\n\tF(k): " + Fbottom );
					}
				}
				
				if( calcWeb )
				{
					// Edge webs take all of V, -V / sin theta, without the factor of three used
					// for the corner, pyramid and tree case.
					double Fweb = -V / Math.sin( theta );
					ForceWeb = (float) Fweb;
					
					if( debug != null )
					{
						debug.append( "\n\tM: " + M );
						debug.append( "\n\tV: " + V );
						debug.append( "\n\ttheta: " + theta );
						debug.append( "\n\tF(k): " + Fweb );
					}
				}
			}
			
			///// correction constants /////
			
			// quadratic correction coefficients
			double p2 = 0.0;
			// p2, p1, p0 and alpha1 are overwritten for each enabled force, so the values appended
			// to debug belong to the force just corrected. alpha2 is 1.0 in every branch and so
			// leaves the product unchanged.
			double p1 = 0.0;
			double p0 = 0.0;
			double alpha1 = 0.0;
			
			// The correction multiplies the field set above, so it must follow the first pass. For
			// a support type other than CORNER, EDGE, PYRAMID or TREE, neither pass changes the
			// fields.
			if( sptype == MainWindow.SupportType.CORNER )
			{
				if( calcTop )
				{
					p2 = -0.004715;
					p1 = 0.120017;
					p0 = 0.130026;

					// For CORNER top and bottom forces, n is capped by evaluating at 14 instead.
					// Example: Units_X 4 gives n 8 and alpha1 = -0.004715*64 + 0.120017*8 +
					// 0.130026, about 0.7884, so a base top force of -45.33 becomes about -35.74.
					// Units_X 10 gives n 20, which is evaluated as 14 for an alpha1 of about
					// 0.8861.
					if( Units_X * 2.0 <= 14.0 )
						alpha1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X*2.0) + p0;
					else
						alpha1 = p2 * 14.0 * 14.0 + p1 * (14.0) + p0;

					if( debug != null )
					{
						debug.append( "\n\tp2: " + p2 );
						debug.append( "\n\tp1: " + p1 );
						debug.append( "\n\tp0: " + p0 );
						debug.append( "\n\talpha1: " + alpha1 );
					}

					double alpha2 = 1.0;
					if( debug != null )
						debug.append( "\n\talpha2: " + alpha2 );			

					ForceTop = ForceTop * ((float) alpha1) * (float)alpha2;
				}
				
				if( calcBottom )
				{
					p2 = -0.000634;
					p1 = 0.017358;
					p0 = 0.792414;
					
					// Bottom factor at n 8: -0.000634*64 + 0.017358*8 + 0.792414, about 0.8907, so
					// the bottom force shrinks by about eleven percent.
					if( Units_X * 2.0 <= 14.0 )
						alpha1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X*2.0) + p0;
					else
						alpha1 = p2 * 14.0 * 14.0 + p1 * (14.0) + p0;
					
					if( debug != null )
					{
						debug.append( "\n\tp2: " + p2 );
						debug.append( "\n\tp1: " + p1 );
						debug.append( "\n\tp0: " + p0 );
						debug.append( "\n\talpha1: " + alpha1 );
					}

					double alpha2 = 1.0;
					if( debug != null )
						debug.append( "\n\talpha2: " + alpha2 );			

					ForceBottom = ForceBottom * ((float) alpha1) * (float)alpha2;
				}
				
				if( calcWeb )
				{
					p2 = 0.0;
					p1 = 0.0;
					p0 = 1.22369;
					
					// With p2 and p1 at zero, the corner web factor is the constant 1.22369 for
					// any module count, and no cap is needed.
					alpha1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X*2.0) + p0;
					
					if( debug != null )
					{
						debug.append( "\n\tp2: " + p2 );
						debug.append( "\n\tp1: " + p1 );
						debug.append( "\n\tp0: " + p0 );
						debug.append( "\n\talpha1: " + alpha1 );
					}
					
					double alpha2 = 1.0;
					if( debug != null )
						debug.append( "\n\talpha2: " + alpha2 );			

					ForceWeb = ForceWeb * ((float) alpha1) * (float)alpha2;
				}

			}
			
			else if( sptype == MainWindow.SupportType.EDGE )
			{
				if( calcTop )
				{
					p2 = 0.000814;
					p1 = -0.026201;
					p0 = 0.931214;
					
					// EDGE factors have no cap, so for large counts the sign of p2 sets the trend:
					// this top factor reaches its minimum near n = 0.026201 / (2 * 0.000814),
					// about 16, and rises again beyond it.
					alpha1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X*2.0) + p0;
					
					if( debug != null )
					{
						debug.append( "\n\tp2: " + p2 );
						debug.append( "\n\tp1: " + p1 );
						debug.append( "\n\tp0: " + p0 );
						debug.append( "\n\talpha1: " + alpha1 );
					}

					double alpha2 = 1.0;
					if( debug != null )
						debug.append( "\n\talpha2: " + alpha2 );			

					ForceTop = ForceTop * ((float) alpha1) * (float)alpha2;
				}
				
				if( calcBottom )
				{
					p2 = -0.000288;
					p1 = 0.003473;
					p0 = 0.731844;
					
					alpha1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X*2.0) + p0;
					
					if( debug != null )
					{
						debug.append( "\n\tp2: " + p2 );
						debug.append( "\n\tp1: " + p1 );
						debug.append( "\n\tp0: " + p0 );
						debug.append( "\n\talpha1: " + alpha1 );
					}

					double alpha2 = 1.0;
					if( debug != null )
						debug.append( "\n\talpha2: " + alpha2 );			

					ForceBottom = ForceBottom * ((float) alpha1) * (float)alpha2;
				}
				
				if( calcWeb )
				{
					p2 = -0.002183;
					p1 = 0.116776;
					p0 = 0.89013;
					
					// Example at n 8: -0.002183*64 + 0.116776*8 + 0.89013, about 1.6846, so the
					// edge web force grows by about 68 percent.
					alpha1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X*2.0) + p0;
					
					if( debug != null )
					{
						debug.append( "\n\tp2: " + p2 );
						debug.append( "\n\tp1: " + p1 );
						debug.append( "\n\tp0: " + p0 );
						debug.append( "\n\talpha1: " + alpha1 );
					}
					
					double alpha2 = 1.0;
					if( debug != null )
						debug.append( "\n\talpha2: " + alpha2 );			
					
					ForceWeb = ForceWeb * ((float) alpha1) * (float)alpha2;
				}
				
			}
			else if( sptype == MainWindow.SupportType.PYRAMID || sptype == MainWindow.SupportType.TREE )
			{
				if( calcTop )
				{
					// The PYRAMID and TREE top fit has a negative constant term, so small grids
					// get small factors. n 2 (Units_X 1) gives -0.015664 + 0.230112 - 0.112986,
					// about 0.1015, while n 8 gives about 0.5568.
					p2 = -0.003916;
					p1 = 0.115056;
					p0 = -0.112986;
					
					alpha1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X*2.0) + p0;
					
					if( debug != null )
					{
						debug.append( "\n\tp2: " + p2 );
						debug.append( "\n\tp1: " + p1 );
						debug.append( "\n\tp0: " + p0 );
						debug.append( "\n\talpha1: " + alpha1 );
					}

					double alpha2 = 1.0;
					if( debug != null )
						debug.append( "\n\talpha2: " + alpha2 );			

					ForceTop = ForceTop * ((float) alpha1) * (float)alpha2;
				}
				
				if( calcBottom )
				{
					p2 = -0.002914;
					p1 = 0.08801;
					p0 = 0.083251;
					
					alpha1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X*2.0) + p0;
					
					if( debug != null )
					{
						debug.append( "\n\tp2: " + p2 );
						debug.append( "\n\tp1: " + p1 );
						debug.append( "\n\tp0: " + p0 );
						debug.append( "\n\talpha1: " + alpha1 );
					}

					double alpha2 = 1.0;
					if( debug != null )
						debug.append( "\n\talpha2: " + alpha2 );			

					ForceBottom = ForceBottom * ((float) alpha1) * (float)alpha2;
				}
				
				if( calcWeb )
				{
					p2 = 0.0;
					p1 = 0.0;
					// Like the corner web case, the factor is a constant, 0.52109, which cuts the
					// web force to about half whatever the module count.
					p0 = 0.52109;
					
					alpha1 = p2 * (Units_X * 2.0) * (Units_X * 2.0) + p1 * (Units_X*2.0) + p0;
					
					if( debug != null )
					{
						debug.append( "\n\tp2: " + p2 );
						debug.append( "\n\tp1: " + p1 );
						debug.append( "\n\tp0: " + p0 );
						debug.append( "\n\talpha1: " + alpha1 );
					}
					
					double alpha2 = 1.0;
					if( debug != null )
						debug.append( "\n\talpha2: " + alpha2 );			

					ForceWeb = ForceWeb * ((float) alpha1) * (float)alpha2;
				}
			}
		}
	}
	
	// following the connectionlist from connection to connection to form a triangle
	@Override
	public void Triangulate( boolean visualize, boolean calcLoad )
	{
		// Covers the top surface with triangles using only nodes whose names start with T. A top
		// node that closes a triangle with two of its top neighbours yields that triangle. A top
		// node with no such triangle instead looks for a four-node ring and splits it into two
		// triangles around a chosen bottom and middle corner. Each triangle found either way is
		// recorded once in triMemory and, as the flags ask, sent to the scene in both windings and
		// to the load routine.
		System.out.println( getClass().toString() + ".Triangulate()" );
		
		Node node1, node2, node3;
		
		// Holds every triangle already emitted, so that the same three nodes, reached from each of
		// their corners, are emitted only once; the lookups compare node identity in all orders.
		ArrayList<NodeMemory> triMemory = new ArrayList<NodeMemory>();
		
		// Walks pointList by index, so triangles are found in the order processData added nodes,
		// starting at the corner module.
		for( int currentIndex = 0; currentIndex < pointList.size(); currentIndex++ )
		{
			node1 = pointList.get( currentIndex );
			boolean triangle = false;
			
			// Bottom nodes are never a starting point, and every neighbour tested below must also
			// be a T node, so bottom layers and webs play no part.
			if( node1.getName().startsWith( "T" ) )
			{
				// Neighbours come from each Node's own connectivity list; this method never reads
				// connectionList.
				ArrayList<Node> connectivityList = node1.getConnectivityList();
				for( int i = 0; i < connectivityList.size(); i++ )
				{
					node2 = connectivityList.get( i );

					if( node2.getName().startsWith( "T" ) )
					{
						for( int j = 0; j < connectivityList.size(); j++ )
						{
							node3 = connectivityList.get( j );
							// node2 and node3 range over ordered pairs of distinct top neighbours,
							// so each pair is tried in both orders, and the memory check drops the
							// second.
							if( node3.getName().startsWith( "T" ) && node2 != node3 )
							{
								// find closing edge between node2 and node3
								ArrayList<Node> connectivityList2 = node2.getConnectivityList();
								// Each start node costs its top degree squared times a neighbour's
								// degree, and each hit scans all of triMemory, so the running time
								// grows faster than the number of nodes.
								for( int k = 0; k < connectivityList2.size(); k++ )
								{
									if( connectivityList2.get( k ).getName().startsWith( "T" ) )
									{
											// node3 in node2's list closes the triangle. The flag
											// is set even when that triangle was already recorded
											// from another corner, so only top nodes lying on no
											// closed top triangle reach the fallback below.
											if( connectivityList2.get( k ) == node3 )
											{
												triangle = true;
												
												boolean hasInMemory = false;
												for( int lm = 0; lm < triMemory.size(); lm++ )
												{
													NodeMemory mem = triMemory.get( lm );
													
													// The six alternatives are all orderings of the
													// three nodes, so a triangle matches however it was
													// stored.
													if( ( ( mem.n1 == node1 ) && ( mem.n2 == node2 ) && ( mem.n3 == node3 ) ) ||
															( ( mem.n1 == node1 ) && ( mem.n2 == node3 ) && ( mem.n3 == node2 ) ) ||
															( ( mem.n1 == node2 ) && ( mem.n2 == node1 ) && ( mem.n3 == node3 ) ) ||
															( ( mem.n1 == node2 ) && ( mem.n2 == node3 ) && ( mem.n3 == node1 ) ) ||
															( ( mem.n1 == node3 ) && ( mem.n2 == node2 ) && ( mem.n3 == node1 ) ) ||
															( ( mem.n1 == node3 ) && ( mem.n2 == node1 ) && ( mem.n3 == node2 ) ) )
													{
														hasInMemory = true;
														break;
													}
												}
												
												if( !hasInMemory )
												{
													triMemory.add( new NodeMemory( node1, node2, node3 ) );

													// The triangle is submitted twice in red, with the
													// last two vertices swapped the second time, while
													// the load routine receives it once in stored order.
													if( visualize )
														AddTriangleToScene( node1, node2, node3, 1.0f, 0.0f, 0.0f );

													if( visualize )
														AddTriangleToScene( node1, node3, node2, 1.0f, 0.0f, 0.0f ); // double sided

													if( calcLoad )
														AddLoadTri( node1, node2, node3 );
												}
											}
									}
								}
							}
						}
					}
				}
				
				// Fallback for a top node on no closed top triangle: it searches for a ring
				// node1-node2-node4-node3 in which node4 is a top neighbour of both node2 and
				// node3.
				if( !triangle )
				// if it isn't a normal triangle
				// we must connect triangles using the neighboring diagonals
				{
					// split the quad into two triangles sharing the bottom and middle nodes
					
					Node bottom;
					
					for( int i = 0; i < connectivityList.size(); i++ )
					{
						node2 = connectivityList.get( i );

						if( node2.getName().startsWith( "T" ) )
						{
							for( int j = 0; j < connectivityList.size(); j++ )
							{
								node3 = connectivityList.get( j );
								if( node3.getName().startsWith( "T" ) && node2 != node3 )
								{
									// find quad
									ArrayList<Node> connectivityList2 = node2.getConnectivityList();
									ArrayList<Node> connectivityList3 = node3.getConnectivityList();

									for( int k = 0; k < connectivityList2.size(); k++ )
									{
										if( connectivityList2.get( k ).getName().startsWith( "T" ) )
										{
											for( int l = 0; l < connectivityList3.size(); l++ )
											{
												// node4 must appear in both neighbour lists and must
												// not have node1's position in pointList, which
												// keeps the ring from folding back to its starting
												// node.
												if( connectivityList3.get( l ).getName().startsWith( "T" ) && ( connectivityList2.get( k ) == connectivityList3.get( l ) ) && pointList.indexOf( connectivityList2.get( k ) ) != pointList.indexOf( node1 ) && pointList.indexOf( connectivityList3.get(  l ) ) != pointList.indexOf( node1 ) )
												{
													Node node4 = connectivityList2.get( k ); // quad
													
													// The ring is split only if three of its four
													// corners report the same row or, failing that,
													// three report the same column; any other ring is
													// skipped.
													if( node1.getRow() == node2.getRow() && node1.getRow() == node3.getRow() ||
														node1.getRow() == node2.getRow() && node1.getRow() == node4.getRow() ||
														node1.getRow() == node3.getRow() && node1.getRow() == node4.getRow() ||
														node2.getRow() == node3.getRow() && node2.getRow() == node4.getRow() )
													{
														Node middle;
														Node left;
														Node right;
														
														// The first three checks make bottom the one corner
														// outside a same-row triple; in the remaining case,
														// where node2, node3 and node4 share the row, node4
														// is assigned.
														if( node1.getRow() == node2.getRow() && node1.getRow() == node3.getRow() )
															bottom = node4;
														else if( node1.getRow() == node2.getRow() && node1.getRow() == node4.getRow() )
															bottom = node3;
														else if( node1.getRow() == node3.getRow() && node1.getRow() == node4.getRow() )
															bottom = node2;
														else
															bottom = node4;
														
														// middle is the first of node1, node2 and node3 that
														// shares bottom's column and is not bottom,
														// otherwise node4; left and right are the two
														// remaining corners in numbering order. Example:
														// rows r, r, r, r+1 for node1 to node4 make node4
														// bottom, and if node1 shares its column, node1 is
														// middle, node2 left and node3 right.
														if( node1.getColumn() == bottom.getColumn() && node1 != bottom )
														{
															if( bottom == node4 )
															{
																middle = node1;
																
																left = node2;
																right = node3;
															}
															else if( bottom == node3 )
															{
																middle = node1;
																
																left = node2;
																right = node4;
															}
															else
															{
																middle = node1;
																
																left = node3;
																right = node4;
															}
														}
														else if( node2.getColumn() == bottom.getColumn() && node2 != bottom )
														{
															if( bottom == node4 )
															{
																middle = node2;
																
																left = node1;
																right = node3;
															}
															else if( bottom == node3 )
															{
																middle = node2;
																
																left = node1;
																right = node4;
															}
															else
															{
																middle = node2;
																
																left = node3;
																right = node4;
															}
														}
														else if( node3.getColumn() == bottom.getColumn() && node3 != bottom )
														{
															if( bottom == node4 )
															{
																middle = node3;
																
																left = node1;
																right = node2;
															}
															else if( bottom == node2 )
															{
																middle = node3;
																
																left = node1;
																right = node4;
															}
															else
															{
																middle = node3;
																
																left = node2;
																right = node4;
															}
														}
														else
														{
															if( bottom == node3 )
															{
																middle = node4;
																
																left = node1;
																right = node2;
															}
															else if( bottom == node2 )
															{
																middle = node4;
																
																left = node1;
																right = node3;
															}
															else
															{
																middle = node4;
																
																left = node2;
																right = node3;
															}
														}
														
														// The two triangles share the edge bottom-middle,
														// and each is checked against triMemory on its own,
														// so a ring reached again from another corner adds
														// nothing.
														boolean hasInMemory = false;
														for( int lm = 0; lm < triMemory.size(); lm++ )
														{
															NodeMemory mem = triMemory.get( lm );
															
															if( ( ( mem.n1 == bottom ) && ( mem.n2 == left ) && ( mem.n3 == middle ) ) ||
																	( ( mem.n1 == bottom ) && ( mem.n2 == middle ) && ( mem.n3 == left ) ) ||
																	( ( mem.n1 == left ) && ( mem.n2 == bottom ) && ( mem.n3 == middle ) ) ||
																	( ( mem.n1 == left ) && ( mem.n2 == middle ) && ( mem.n3 == bottom ) ) ||
																	( ( mem.n1 == middle ) && ( mem.n2 == left ) && ( mem.n3 == bottom ) ) ||
																	( ( mem.n1 == middle ) && ( mem.n2 == bottom ) && ( mem.n3 == left ) ) )
															{
																hasInMemory = true;
																break;
															}
														}
														
														if( !hasInMemory )
														{
															// Stored as bottom, left, middle; the scene gets
															// both windings, one green and one blue, and the
															// load routine gets the stored order.
															triMemory.add( new NodeMemory( bottom, left, middle ) );
															
															if( visualize )
																AddTriangleToScene( bottom, middle, left, 0.0f, 1.0f, 0.0f );
															
															if( visualize )
																AddTriangleToScene( bottom, left, middle, 0.0f, 0.0f, 1.0f );
															
															if( calcLoad )
																AddLoadTri( bottom, left, middle );
														}
														
														hasInMemory = false;
														for( int lm = 0; lm < triMemory.size(); lm++ )
														{
															NodeMemory mem = triMemory.get( lm );
															
															if( ( ( mem.n1 == bottom ) && ( mem.n2 == right ) && ( mem.n3 == middle ) ) ||
																	( ( mem.n1 == bottom ) && ( mem.n2 == middle ) && ( mem.n3 == right ) ) ||
																	( ( mem.n1 == right ) && ( mem.n2 == bottom ) && ( mem.n3 == middle ) ) ||
																	( ( mem.n1 == right ) && ( mem.n2 == middle ) && ( mem.n3 == bottom ) ) ||
																	( ( mem.n1 == middle ) && ( mem.n2 == right ) && ( mem.n3 == bottom ) ) ||
																	( ( mem.n1 == middle ) && ( mem.n2 == bottom ) && ( mem.n3 == right ) ) )
															{
																hasInMemory = true;
																break;
															}
														}
														
														if( !hasInMemory )
														{
															triMemory.add( new NodeMemory( bottom, right, middle ) );
															
															if( visualize )
																AddTriangleToScene( bottom, middle, right, 0.0f, 1.0f, 0.0f );
															
															if( visualize )
																AddTriangleToScene( bottom, right, middle, 0.0f, 0.0f, 1.0f );
															
															if( calcLoad )
																AddLoadTri( bottom, right, middle );
														}
													}
													else if( node1.getColumn() == node2.getColumn() && node1.getColumn() == node3.getColumn() ||
															node1.getColumn() == node2.getColumn() && node1.getColumn() == node4.getColumn() ||
															node1.getColumn() == node3.getColumn() && node1.getColumn() == node4.getColumn() ||
															node2.getColumn() == node3.getColumn() && node2.getColumn() == node4.getColumn() )
													{
														// Column case: bottom comes from a same-column
														// triple by the same checks, but middle is chosen by
														// row adjacency instead of by column.
														Node middle;
														Node left;
														Node right;
														
														if( node1.getColumn() == node2.getColumn() && node1.getColumn() == node3.getColumn() )
															bottom = node4;
														else if( node1.getColumn() == node2.getColumn() && node1.getColumn() == node4.getColumn() )
															bottom = node3;
														else if( node1.getColumn() == node3.getColumn() && node1.getColumn() == node4.getColumn() )
															bottom = node2;
														else
															bottom = node4;
														
														// middle is the first of node1, node2 and node3
														// whose row is exactly one above or below bottom's,
														// otherwise node4; left and right follow the same
														// numbering rule as the row case.
														if( ( node1.getRow() == bottom.getRow() - 1 || node1.getRow() == bottom.getRow() + 1 ) && node1 != bottom )
														{
															if( bottom == node4 )
															{
																middle = node1;
																
																left = node2;
																right = node3;
															}
															else if( bottom == node3 )
															{
																middle = node1;
																
																left = node2;
																right = node4;
															}
															else
															{
																middle = node1;
																
																left = node3;
																right = node4;
															}
														}
														else if( ( node2.getRow() == bottom.getRow() - 1 || node2.getRow() == bottom.getRow() + 1 ) && node2 != bottom )
														{
															if( bottom == node4 )
															{
																middle = node2;
																
																left = node1;
																right = node3;
															}
															else if( bottom == node3 )
															{
																middle = node2;
																
																left = node1;
																right = node4;
															}
															else
															{
																middle = node2;
																
																left = node3;
																right = node4;
															}
														}
														else if( ( node3.getRow() == bottom.getRow() - 1 || node3.getRow() == bottom.getRow() + 1 ) && node3 != bottom )
														{
															if( bottom == node4 )
															{
																middle = node3;
																
																left = node1;
																right = node2;
															}
															else if( bottom == node2 )
															{
																middle = node3;
																
																left = node1;
																right = node4;
															}
															else
															{
																middle = node3;
																
																left = node2;
																right = node4;
															}
														}
														else
														{
															if( bottom == node3 )
															{
																middle = node4;
																
																left = node1;
																right = node2;
															}
															else if( bottom == node2 )
															{
																middle = node4;
																
																left = node1;
																right = node3;
															}
															else
															{
																middle = node4;
																
																left = node2;
																right = node3;
															}
														}
														
														boolean hasInMemory = false;
														for( int lm = 0; lm < triMemory.size(); lm++ )
														{
															NodeMemory mem = triMemory.get( lm );
															
															if( ( ( mem.n1 == bottom ) && ( mem.n2 == left ) && ( mem.n3 == middle ) ) ||
																	( ( mem.n1 == bottom ) && ( mem.n2 == middle ) && ( mem.n3 == left ) ) ||
																	( ( mem.n1 == left ) && ( mem.n2 == bottom ) && ( mem.n3 == middle ) ) ||
																	( ( mem.n1 == left ) && ( mem.n2 == middle ) && ( mem.n3 == bottom ) ) ||
																	( ( mem.n1 == middle ) && ( mem.n2 == left ) && ( mem.n3 == bottom ) ) ||
																	( ( mem.n1 == middle ) && ( mem.n2 == bottom ) && ( mem.n3 == left ) ) )
															{
																hasInMemory = true;
																break;
															}
														}
														
														if( !hasInMemory )
														{
															triMemory.add( new NodeMemory( bottom, left, middle ) );
															
															if( visualize )
																AddTriangleToScene( bottom, middle, left, 0.0f, 1.0f, 0.0f );
															
															if( visualize )
																AddTriangleToScene( bottom, left, middle, 0.0f, 0.0f, 1.0f );
															
															if( calcLoad )
																AddLoadTri( bottom, left, middle );
														}
														
														hasInMemory = false;
														for( int lm = 0; lm < triMemory.size(); lm++ )
														{
															NodeMemory mem = triMemory.get( lm );
															
															if( ( ( mem.n1 == bottom ) && ( mem.n2 == right ) && ( mem.n3 == middle ) ) ||
																	( ( mem.n1 == bottom ) && ( mem.n2 == middle ) && ( mem.n3 == right ) ) ||
																	( ( mem.n1 == right ) && ( mem.n2 == bottom ) && ( mem.n3 == middle ) ) ||
																	( ( mem.n1 == right ) && ( mem.n2 == middle ) && ( mem.n3 == bottom ) ) ||
																	( ( mem.n1 == middle ) && ( mem.n2 == right ) && ( mem.n3 == bottom ) ) ||
																	( ( mem.n1 == middle ) && ( mem.n2 == bottom ) && ( mem.n3 == right ) ) )
															{
																hasInMemory = true;
																break;
															}
														}
														
														if( !hasInMemory )
														{
															triMemory.add( new NodeMemory( bottom, right, middle ) );
															
															if( visualize )
																AddTriangleToScene( bottom, middle, right, 0.0f, 1.0f, 0.0f );
															
															if( visualize )
																AddTriangleToScene( bottom, right, middle, 0.0f, 0.0f, 1.0f );
															
															if( calcLoad )
																AddLoadTri( bottom, right, middle );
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
		}
		
		// The inherited tesselateTriangles count is printed only when triangles were sent to the
		// scene.
		if( visualize )
		{
			System.out.println( "Number of triangles (real): " + tesselateTriangles );
		}
	}
}
