/*
 * Builds a grid of truss modules centred on the x-z origin, with bottom nodes at y = -Depth/2 and
 * top nodes at y = +Depth/2, and derives design forces for the grid's chords and webs.
 * setNumberOfModules must run before processData, because every node coordinate uses the module
 * counts and the ScaleX and ScaleZ values it stores. processData fills the inherited pointList and
 * connectionList, sharing coincident nodes between neighbouring modules. Triangulate then walks
 * the top nodes through their connectivity lists to form roof triangles and load quads.
 * preCalculateForce does not read those lists: it works from size, depth, module count and load,
 * then scales the result by a fitted quadratic in twice the x module count.
 */
package org.brararix;

import java.util.ArrayList;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.cysazo.MainWindow;

/**
 * A module grid whose geometry, scale, depth and force fields all live in the Unit base class, so
 * every method here reads and writes inherited state.
 */
public class Unit7 extends Unit
{
    /**
     * Defaults to a scale of 12*12 = 144 and a depth of 144*0.5 = 72 until setNumberOfModules
     * replaces the scale from the grid size.
     */
    public Unit7()
    {
	super();

	System.out.println(this.getClass().toString() + ".Unit7()");

        setScale(12.0f*12.0f);
	// Must be assigned before the next line, whose setDepth argument reads this ratio.
	DefaultDepthRatio = 0.5f;
	setDepth(12.0f*12.0f*DefaultDepthRatio);
    }
    
    /**
     * Fixes the module counts and the spacing between module centres; processData needs both, so
     * call this first whenever the counts or Size_X and Size_Z change.
     */
    public void setNumberOfModules(int x, int z)
    {
	Units_X = x;
	Units_Z = z;
	float spansize = 1;
	// The loop leaves spansize equal to the count for any count of 1 or more, and at 1 for a count
	// of 0 or less, so the division below never divides by zero.
	for( int i = 1; i < Units_X; i++ )
	    spansize += 1.0f;
	// One module spacing is the full x size shared evenly, e.g. Size_X = 288 with 4 modules gives
	// a Scale of 288 / 4 = 72; Scale and ScaleX keep the same value.
	Scale = Size_X / spansize;
	ScaleX = Scale;
	// spansize is reset and reused for z, so from here on it holds the z span.
	spansize = 1;
	for( int i = 1; i < Units_Z; i++ )
	    spansize += 1.0f;
	// ScaleZ is derived separately, so modules can have different x and z spacing when Size_X
	// differs from Size_Z.
	ScaleZ = Size_Z / spansize;

	System.out.println("Modules: " + Units_X + ", " + Units_Z);
	// The span printed here is the z span, because the x value has been overwritten.
	System.out.println("Spansize:" + spansize);
	System.out.println("Scale:" + Scale);
    }

    public void exportX3D()
    {
	System.out.println(this.getClass().toString() + ".exportX3D()");

	// Uses the base-class export and tags the output with the name UNIT7.
	super.exportX3D("UNIT7");
    }

    /**
     * Rebuilds the whole node and bar model from Units_X, Units_Z, ScaleX, ScaleZ and Depth; with
     * a count of zero in either direction the loops do not run and both lists end up empty.
     */
    public void processData()
    {
	System.out.println(this.getClass().toString() + ".processData()");

        System.out.println("processing data for (" + Units_X + ", " + Units_Z + ")!");

        // The lists are created lazily, so this method also works when nothing has been built yet.
        if( connectionList == null ) connectionList = new ArrayList<Connection>();
        if( pointList == null ) pointList = new ArrayList<Node>();

        // Clearing first means repeated calls rebuild the model instead of appending a second
        // copy.
        pointList.clear();
        connectionList.clear();

        // Running i in the outer loop and j in the inner one guarantees that modules (i-1, j), (i,
        // j-1) and (i-1, j-1) already exist, which the shared-node lookups in the later branches
        // depend on.
        for( int i = 0; i < Units_X; i++ )
        {
            for( int j = 0; j < Units_Z; j++ )
            {
                // Module (0, 0) builds all eight bottom and eight top nodes. With Units_Z == 1 it
                // also adds T9 and T10, and with Units_X == 1 also T11 and T12.
                if( i == 0 && j == 0 )
                {
                    // Each x coordinate is (local offset + i - (Units_X-1)/2) * ScaleX, which
                    // centres the grid on the origin; e.g. with Units_X = 2, B1 of module 0 lies
                    // at (0.5 + 0 - 0.5) * ScaleX = 0, and B3 lies at -1 * ScaleX. The z
                    // coordinate works the same way with j and ScaleZ.
                    Node B1 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B1", i, j);
                    // The eight bottom nodes form a ring at offsets of -0.5, 0 and +0.5 around the
                    // module centre, with no node at the centre itself.
                    Node B2 = new Node(((0.0 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B2", i, j);
                    Node B3 = new Node(((-0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B3", i, j);
                    Node B4 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.0 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B4", i, j);
                    Node B5 = new Node(((-0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.0 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B5", i, j);
                    Node B6 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((-0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B6", i, j);
                    Node B7 = new Node(((0.0 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((-0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B7", i, j);
                    Node B8 = new Node(((-0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((-0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B8", i, j);

                    // T1 to T4 sit at the four edge midpoints of the module, at offsets (0, +0.5),
                    // (+0.5, 0), (-0.5, 0) and (0, -0.5), forming a diamond above the bottom ring.
                    Node T1 = new Node(((0.0 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T1", i, j);
                    Node T2 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.0 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T2", i, j);
                    Node T3 = new Node(((-0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.0 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T3", i, j);
                    Node T4 = new Node(((0.0 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((-0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T4", i, j);
                    // T5 and T6 lie a full module width out on the -x side, and T7 and T8 below
                    // lie a full width out on the -z side; only the first column and the first row
                    // create them, so they close the grid's outer -x and -z edges.
                    Node T5 = new Node(((-1 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T5", i, j);
                    Node T6 = new Node(((-1 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((-0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T6", i, j);
                    Node T7 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((-1 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T7", i, j);
                    Node T8 = new Node(((-0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((-1 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T8", i, j);

                    // Bottom chords go around the eight-node ring, two bars per side.
                    Connection B1B2 = new Connection(B1, B2);
                    Connection B2B3 = new Connection(B2, B3);

                    Connection B1B4 = new Connection(B1, B4);
                    Connection B3B5 = new Connection(B3, B5);

                    Connection B4B6 = new Connection(B4, B6);
                    Connection B5B8 = new Connection(B5, B8);

                    Connection B6B7 = new Connection(B6, B7);
                    Connection B7B8 = new Connection(B7, B8);


                    // Top chords join the diamond T1 to T4 to each other and to the outer -x and
                    // -z nodes.
                    Connection T1T2 = new Connection(T1, T2);
                    Connection T1T3 = new Connection(T1, T3);

                    Connection T2T4 = new Connection(T2, T4);
                    Connection T3T4 = new Connection(T3, T4);
                    Connection T3T5 = new Connection(T3, T5);
                    Connection T3T6 = new Connection(T3, T6);

                    Connection T4T7 = new Connection(T4, T7);
                    Connection T4T8 = new Connection(T4, T8);
                    Connection T6T8 = new Connection(T6, T8);
                    Connection T5T6 = new Connection(T5, T6);

                    Connection T7T8 = new Connection(T7, T8);


                    // Web bars join bottom and top nodes; together with the bars above, the first
                    // module holds 35 connections.
                    Connection B1T1 = new Connection(B1, T1);
                    Connection B1T2 = new Connection(B1, T2);

                    Connection B2T1 = new Connection(B2, T1);
                    Connection B3T1 = new Connection(B3, T1);
                    Connection B3T3 = new Connection(B3, T3);

                    Connection B4T2 = new Connection(B4, T2);
                    Connection B5T3 = new Connection(B5, T3);
                    Connection B6T2 = new Connection(B6, T2);
                    Connection B6T4 = new Connection(B6, T4);

                    Connection B7T4 = new Connection(B7, T4);
                    Connection B8T3 = new Connection(B8, T3);
                    Connection B8T4 = new Connection(B8, T4);

                    Connection B3T5 = new Connection(B3, T5);
                    Connection B8T6 = new Connection(B8, T6);
                    Connection B8T8 = new Connection(B8, T8);
                    Connection B6T7 = new Connection(B6, T7);

                    // The first module adds all 16 of its nodes; later modules add only the nodes
                    // they create, so each shared node appears in pointList exactly once.
                    pointList.add(B1);
                    pointList.add(B2);
                    pointList.add(B3);
                    pointList.add(B4);
                    pointList.add(B5);
                    pointList.add(B6);
                    pointList.add(B7);
                    pointList.add(B8);
                    pointList.add(T1);
                    pointList.add(T2);
                    pointList.add(T3);
                    pointList.add(T4);
                    pointList.add(T5);
                    pointList.add(T6);
                    pointList.add(T7);
                    pointList.add(T8);

                    connectionList.add(B1B2);
                    connectionList.add(B2B3);
                    connectionList.add(B1B4);
                    connectionList.add(B3B5);
                    connectionList.add(B4B6);
                    connectionList.add(B5B8);
                    connectionList.add(B6B7);
                    connectionList.add(B7B8);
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
                    connectionList.add(B1T1);
                    connectionList.add(B1T2);
                    connectionList.add(B2T1);
                    connectionList.add(B3T1);
                    connectionList.add(B3T3);
                    connectionList.add(B4T2);
                    connectionList.add(B5T3);
                    connectionList.add(B6T2);
                    connectionList.add(B6T4);
                    connectionList.add(B7T4);
                    connectionList.add(B8T3);
                    connectionList.add(B8T4);
                    connectionList.add(B3T5);
                    connectionList.add(B8T6);
                    connectionList.add(B8T8);
                    connectionList.add(B6T7);

		    // With one z row or one x column, this module is also the last one, so it closes the
		    // +z and +x sides as the later modules' edge blocks do.
		    if( j == Units_Z - 1 )
		    {
			// T9 and T10 lie a full module width out on the +z side, at x offsets of +0.5 and
			// -0.5.
			Node T9 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((1 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T9", i, j);
			Node T10 = new Node(((-0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((1 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T10", i, j);
			pointList.add(T9);
			pointList.add(T10);
			// These bars mirror T4-T7, T4-T8, T7-T8, T6-T8, B6-T4 and B8-T8 on the -z side, so the
			// +z edge is closed the same way.
			connectionList.add(new Connection(T1, T9));
			connectionList.add(new Connection(T1, T10));
			connectionList.add(new Connection(T9, T10));
			connectionList.add(new Connection(T5, T10));
			connectionList.add(new Connection(B1, T9));
			connectionList.add(new Connection(B3, T10));
		    }
		    if( i == Units_X - 1 )
		    {
			// T11 and T12 lie a full module width out on the +x side, at z offsets of +0.5 and
			// -0.5.
			Node T11 = new Node(((1 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T11", i, j);
			Node T12 = new Node(((1 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((-0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T12", i, j);
			pointList.add(T11);
			pointList.add(T12);
			connectionList.add(new Connection(T2, T11));
			connectionList.add(new Connection(T2, T12));
			connectionList.add(new Connection(T11, T12));
			connectionList.add(new Connection(T7, T12));
			connectionList.add(new Connection(B1, T11));
			connectionList.add(new Connection(B6, T12));
		    }
		    // FindPoint is used because the T9 and T11 locals went out of scope when their blocks
		    // closed; the bar braces the last corner between (+0.5, +1) and (+1, +0.5).
		    if( j == Units_Z - 1 && i == Units_X - 1 )
			connectionList.add(new Connection(FindPoint("T9", i, j), FindPoint("T11", i, j)));
                } 
          else if( i == 0 && j > 0 )
                {
                    // First-column module after the first row: B1 to B5, T1, T2, T3 and T5 are
                    // new.
                    Node B1 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B1", i, j);
                    Node B2 = new Node(((0.0 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B2", i, j);
                    Node B3 = new Node(((-0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B3", i, j);
                    Node B4 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.0 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B4", i, j);
                    Node B5 = new Node(((-0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.0 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B5", i, j);
                    // B1, B2 and B3 of module (i, j-1) lie at z offset (j-1) + 0.5 = j - 0.5,
                    // exactly where B6, B7 and B8 of this module would be, so the nodes are
                    // fetched instead of duplicated.
                    Node B6 = FindPoint("B1", i, j-1);
                    Node B7 = FindPoint("B2", i, j-1);
                    Node B8 = FindPoint("B3", i, j-1);


                    Node T1 = new Node(((0.0 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T1", i, j);
                    Node T2 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.0 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T2", i, j);
                    Node T3 = new Node(((-0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.0 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T3", i, j);
                    // T1 and T5 of module (i, j-1) coincide with T4 and T6 of this module; T7 and
                    // T8 are not needed because their positions are T2 and T3 of module (i, j-1).
                    Node T4 = FindPoint("T1", i, j-1);
                    Node T5 = new Node(((-1 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T5", i, j);
                    Node T6 = FindPoint("T5", i, j-1);

                    // Bars such as B6-B7, B6-T4 and B8-T6 are left out because module (i, j-1)
                    // already made them as B1-B2, B1-T1 and B3-T5.
                    Connection B1B2 = new Connection(B1, B2);
                    Connection B2B3 = new Connection(B2, B3);

                    Connection B1B4 = new Connection(B1, B4);
                    Connection B3B5 = new Connection(B3, B5);

                    Connection B4B6 = new Connection(B4, B6);
                    Connection B5B8 = new Connection(B5, B8);

                    Connection T1T2 = new Connection(T1, T2);
                    Connection T1T3 = new Connection(T1, T3);

                    Connection T2T4 = new Connection(T2, T4);
                    Connection T3T4 = new Connection(T3, T4);
                    Connection T3T5 = new Connection(T3, T5);
                    Connection T3T6 = new Connection(T3, T6);

                    Connection T5T6 = new Connection(T5, T6);

                    Connection B1T1 = new Connection(B1, T1);
                    Connection B1T2 = new Connection(B1, T2);

                    Connection B2T1 = new Connection(B2, T1);
                    Connection B3T1 = new Connection(B3, T1);
                    Connection B3T3 = new Connection(B3, T3);

                    Connection B4T2 = new Connection(B4, T2);
                    Connection B5T3 = new Connection(B5, T3);
                    Connection B6T2 = new Connection(B6, T2);

                    Connection B8T3 = new Connection(B8, T3);
                    Connection B3T5 = new Connection(B3, T5);

                    // Only nodes created in this branch are added; the fetched B6, B7, B8, T4 and
                    // T6 are already in pointList.
                    pointList.add(B1);
                    pointList.add(B2);
                    pointList.add(B3);
                    pointList.add(B4);
                    pointList.add(B5);
                    pointList.add(T1);
                    pointList.add(T2);
                    pointList.add(T3);
                    pointList.add(T5);

                    connectionList.add(B1B2);
                    connectionList.add(B2B3);
                    connectionList.add(B1B4);
                    connectionList.add(B3B5);
                    connectionList.add(B4B6);
                    connectionList.add(B5B8);
                    connectionList.add(T1T2);
                    connectionList.add(T1T3);
                    connectionList.add(T2T4);
                    connectionList.add(T3T4);
                    connectionList.add(T3T5);
                    connectionList.add(T3T6);
                    connectionList.add(T5T6);
                    connectionList.add(B1T1);
                    connectionList.add(B1T2);
                    connectionList.add(B2T1);
                    connectionList.add(B3T1);
                    connectionList.add(B3T3);
                    connectionList.add(B4T2);
                    connectionList.add(B5T3);
                    connectionList.add(B6T2);
                    connectionList.add(B8T3);
                    connectionList.add(B3T5);

		    if( j == Units_Z - 1 )
		    {
			// This module is the last in z, so it creates the +z edge nodes itself; no earlier
			// module in this column made them.
			Node T9 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((1 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T9", i, j);
			Node T10 = new Node(((-0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((1 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T10", i, j);

			// Same six edge bars as in the first module, because no neighbour in x exists to share
			// any of them.
			Connection T1T9 = new Connection(T1, T9);
			Connection T1T10 = new Connection(T1, T10);
			Connection T9T10 = new Connection(T9, T10);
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

		    // With one x column, this module is also the last in x: T12 is T11 of module (i, j-1).
		    if( i == Units_X - 1 )
		    {
			Node T11 = new Node(((1 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T11", i, j);
			Node T12 = FindPoint("T11", i, j-1);
			pointList.add(T11);
			// B6-T12 and T7-T12 are left out because module (i, j-1) already joined those same
			// node pairs as B1-T11 and T2-T11.
			connectionList.add(new Connection(T2, T11));
			connectionList.add(new Connection(T2, T12));
			connectionList.add(new Connection(T11, T12));
			connectionList.add(new Connection(B1, T11));
		    }
		    // T9 and T11 of this module are looked up again to close the +x,+z corner when this
		    // first-column module is also the last one in both directions.
		    if( j == Units_Z - 1 && i == Units_X - 1 )
			connectionList.add(new Connection(FindPoint("T9", i, j), FindPoint("T11", i, j)));
                }
        else if( i > 0 && j == 0 )
                {
                    // First-row module after the first column: B1, B2, B4, B6, B7, T1, T2, T4 and
                    // T7 are new.
                    Node B1 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B1", i, j);
                    Node B2 = new Node(((0.0 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B2", i, j);
                    // B1, B4 and B6 of module (i-1, j) lie at x offset (i-1) + 0.5 = i - 0.5,
                    // which is where B3, B5 and B8 of this module would be.
                    Node B3 = FindPoint("B1", i-1, j);
                    Node B4 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.0 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B4", i, j);
                    Node B5 = FindPoint("B4", i-1, j);
                    Node B6 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((-0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B6", i, j);
                    Node B7 = new Node(((0.0 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((-0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B7", i, j);
                    Node B8 = FindPoint("B6", i-1, j);


                    Node T1 = new Node(((0.0 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T1", i, j);
                    Node T2 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.0 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T2", i, j);
                    // T2 and T7 of module (i-1, j) coincide with T3 and T8 here; T5 and T6 are not
                    // needed because their positions are T1 and T4 of module (i-1, j).
                    Node T3 = FindPoint("T2", i-1, j);
                    Node T4 = new Node(((0.0 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((-0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T4", i, j);
                    Node T7 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((-1 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T7", i, j);
                    Node T8 = FindPoint("T7", i-1, j);

                    // B3-B5, B5-B8 and B3-T3 are left out because module (i-1, j) already made
                    // them as B1-B4, B4-B6 and B1-T2.
                    Connection B1B2 = new Connection(B1, B2);
                    Connection B2B3 = new Connection(B2, B3);

                    Connection B1B4 = new Connection(B1, B4);
                    Connection B4B6 = new Connection(B4, B6);

                    Connection B6B7 = new Connection(B6, B7);
                    Connection B7B8 = new Connection(B7, B8);


                    Connection T1T2 = new Connection(T1, T2);
                    Connection T1T3 = new Connection(T1, T3);

                    Connection T2T4 = new Connection(T2, T4);
                    Connection T3T4 = new Connection(T3, T4);

                    Connection T4T7 = new Connection(T4, T7);
                    Connection T4T8 = new Connection(T4, T8);

                    Connection T7T8 = new Connection(T7, T8);


                    Connection B1T1 = new Connection(B1, T1);
                    Connection B1T2 = new Connection(B1, T2);

                    Connection B2T1 = new Connection(B2, T1);
                    Connection B3T1 = new Connection(B3, T1);

                    Connection B4T2 = new Connection(B4, T2);

                    Connection B6T2 = new Connection(B6, T2);
                    Connection B6T4 = new Connection(B6, T4);

                    Connection B7T4 = new Connection(B7, T4);
                    Connection B8T4 = new Connection(B8, T4);

                    Connection B6T7 = new Connection(B6, T7);

                    // Shared nodes B3, B5, B8, T3 and T8 are not added again.
                    pointList.add(B1);
                    pointList.add(B2);
                    pointList.add(B4);
                    pointList.add(B6);
                    pointList.add(B7);
                    pointList.add(T1);
                    pointList.add(T2);
                    pointList.add(T4);
                    pointList.add(T7);

                    connectionList.add(B1B2);
                    connectionList.add(B2B3);
                    connectionList.add(B1B4);
                    connectionList.add(B4B6);
                    connectionList.add(B6B7);
                    connectionList.add(B7B8);
                    connectionList.add(T1T2);
                    connectionList.add(T1T3);
                    connectionList.add(T2T4);
                    connectionList.add(T3T4);
                    connectionList.add(T4T7);
                    connectionList.add(T4T8);
                    connectionList.add(T7T8);
                    connectionList.add(B1T1);
                    connectionList.add(B1T2);
                    connectionList.add(B2T1);
                    connectionList.add(B3T1);
                    connectionList.add(B4T2);
                    connectionList.add(B6T2);
                    connectionList.add(B6T4);
                    connectionList.add(B7T4);
                    connectionList.add(B8T4);
                    connectionList.add(B6T7);

		    if( i == Units_X - 1 )
		    {
			// This module is the last in x, so both +x edge nodes are new, and all six edge bars
			// are added because no earlier module in this row could have made them.
			Node T11 = new Node(((1 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T11", i, j);
			Node T12 = new Node(((1 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((-0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T12", i, j);

			Connection T2T11 = new Connection(T2, T11);
			Connection T2T12 = new Connection(T2, T12);
			Connection T11T12 = new Connection(T11, T12);
			Connection T7T12 = new Connection(T7, T12);
			Connection B1T11 = new Connection(B1, T11);
			Connection B6T12 = new Connection(B6, T12);

			pointList.add(T11);
			pointList.add(T12);

			connectionList.add(T2T11);
			connectionList.add(T2T12);
			connectionList.add(T11T12);
			connectionList.add(T7T12);
			connectionList.add(B1T11);
			connectionList.add(B6T12);
		    }

		    // With one z row, this module is also the last in z: T10 is T9 of module (i-1, j).
		    if( j == Units_Z - 1 )
		    {
			Node T9 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((1 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T9", i, j);
			Node T10 = FindPoint("T9", i-1, j);
			pointList.add(T9);
			// T5-T10 and B3-T10 are left out because module (i-1, j) already made the same node
			// pairs as T1-T9 and B1-T9.
			connectionList.add(new Connection(T1, T9));
			connectionList.add(new Connection(T1, T10));
			connectionList.add(new Connection(T9, T10));
			connectionList.add(new Connection(B1, T9));
		    }
		    // Closes the +x,+z corner when this first-row module is also the last one in both
		    // directions.
		    if( j == Units_Z - 1 && i == Units_X - 1 )
			connectionList.add(new Connection(FindPoint("T9", i, j), FindPoint("T11", i, j)));
                }
        else if( i > 0 && j > 0 )
                {
                    // Interior module: only B1, B2, B4, T1 and T2 are new, and it adds 14 bars;
                    // everything else comes from the three modules built before it.
                    Node B1 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B1", i, j);
                    Node B2 = new Node(((0.0 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B2", i, j);
                    // B3 and B5 come from the -x neighbour, B6 and B7 from the -z neighbour, and
                    // B8 from the diagonal neighbour (i-1, j-1), whose B1 lies at (i-0.5, j-0.5).
                    Node B3 = FindPoint("B1", i-1, j);
                    Node B4 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, (-Depth)/2, ((0.0 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "B4", i, j);
                    Node B5 = FindPoint("B4", i-1, j);
                    Node B6 = FindPoint("B1", i, j-1);
                    Node B7 = FindPoint("B2", i, j-1);
                    Node B8 = FindPoint("B1", i-1, j-1);


                    Node T1 = new Node(((0.0 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T1", i, j);
                    Node T2 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.0 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T2", i, j);
                    // T3 is T2 of the -x neighbour and T4 is T1 of the -z neighbour.
                    Node T3 = FindPoint("T2", i-1, j);
                    Node T4 = FindPoint("T1", i, j-1);


                    // Every other bar of the full module pattern already exists in a neighbour;
                    // for example, B2-B3 here is new, but B3-B5 is B1-B4 of module (i-1, j).
                    Connection B1B2 = new Connection(B1, B2);
                    Connection B2B3 = new Connection(B2, B3);

                    Connection B1B4 = new Connection(B1, B4);
                    Connection B4B6 = new Connection(B4, B6);


                    Connection T1T2 = new Connection(T1, T2);
                    Connection T1T3 = new Connection(T1, T3);

                    Connection T2T4 = new Connection(T2, T4);
                    Connection T3T4 = new Connection(T3, T4);


                    Connection B1T1 = new Connection(B1, T1);
                    Connection B1T2 = new Connection(B1, T2);

                    Connection B2T1 = new Connection(B2, T1);
                    Connection B3T1 = new Connection(B3, T1);

                    Connection B4T2 = new Connection(B4, T2);

                    Connection B6T2 = new Connection(B6, T2);

                    // The five new nodes are added once each, which keeps pointList free of
                    // duplicates.
                    pointList.add(B1);
                    pointList.add(B2);
                    pointList.add(B4);
                    pointList.add(T1);
                    pointList.add(T2);

                    connectionList.add(B1B2);
                    connectionList.add(B2B3);
                    connectionList.add(B1B4);
                    connectionList.add(B4B6);
                    connectionList.add(T1T2);
                    connectionList.add(T1T3);
                    connectionList.add(T2T4);
                    connectionList.add(T3T4);
                    connectionList.add(B1T1);
                    connectionList.add(B1T2);
                    connectionList.add(B2T1);
                    connectionList.add(B3T1);
                    connectionList.add(B4T2);
                    connectionList.add(B6T2);

		    if( j == Units_Z - 1 )
		    {
			// T10 is T9 of the -x neighbour on the same last row, so only T9 is new, and only the
			// four bars that neighbour could not have made are added.
			Node T9 = new Node(((0.5 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((1 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T9", i, j);
			Node T10 = FindPoint("T9", i-1, j);

			Connection T1T9 = new Connection(T1, T9);
			Connection T1T10 = new Connection(T1, T10);
			Connection T9T10 = new Connection(T9, T10);
			Connection B1T9 = new Connection(B1, T9);

			pointList.add(T9);
			
			connectionList.add(T1T9);
			connectionList.add(T1T10);
			connectionList.add(T9T10);
			connectionList.add(B1T9);
		    }

		    if( i == Units_X - 1 )
		    {
			// T12 is T11 of the -z neighbour in the same last column, so only T11 is new.
			Node T11 = new Node(((1 + 1.0*i) - (((double)Units_X-1)*0.5))*ScaleX, Depth/2, ((0.5 + 1.0*j) - (((double)Units_Z-1)*0.5))*ScaleZ, "T11", i, j);
			Node T12 = FindPoint("T11", i, j-1);

			Connection T2T11 = new Connection(T2, T11);
			Connection T2T12 = new Connection(T2, T12);
			Connection T11T12 = new Connection(T11, T12);
			Connection B1T11 = new Connection(B1, T11);

			pointList.add(T11);

			connectionList.add(T2T11);
			connectionList.add(T2T12);
			connectionList.add(T11T12);
			connectionList.add(B1T11);
		    }

		    if( j == Units_Z - 1 && i == Units_X - 1 )
		    {
			// Both corner nodes are fetched again because the T9 and T11 locals above are scoped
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

    /**
     * Sets ForceTop, ForceBottom and ForceWeb only for the members whose flag is true, and leaves
     * the others unchanged; debug may be null, and when it is given, every intermediate value is
     * appended to it.
     */
    public void preCalculateForce(MainWindow.SupportType type, float load, boolean top, boolean bottom, boolean web, StringBuilder debug)
    {
	System.out.println(this.getClass().toString() + ".preCalculateForce()");

	// Only square plans are handled; for any other plan the method returns before touching the
	// forces.
	if( Size_X != Size_Z )
	    return;

	// Both reported counts are Units_X * 2 written as floats, e.g. "8.0 by 8.0" for four modules.
	if( debug != null ) debug.append("\n\tNumber of units used in equations: " + (Units_X*2.0f) + " by " + (Units_X*2.0f));

	// First stage: a base moment M, shear V and web angle theta give unscaled forces; the second
	// stage below multiplies the forces set here.
	if( type == MainWindow.SupportType.CORNER || type == MainWindow.SupportType.PYRAMID || type == MainWindow.SupportType.TREE )
	{
	    // Size_X / Units_X / 2.0 is half a module spacing, e.g. 288 / 4 / 2 = 36; load is divided
	    // by 1000 before use.
	    double M = 0.153 * (Size_X/12.0) * (Size_X/12.0) * (Size_X/Units_X/2.0) * (load/1000.0) / 12.0 * Math.pow(2.0, 0.5);
	    // V is a quarter of the inherited TotalArea times the scaled load.
	    double V = TotalArea * (load/1000.0) / 4.0;
	    // theta is the web slope over half a module, e.g. Depth 72 over 36 gives atan(2), about
	    // 1.107 rad.
	    double theta = Math.atan(Depth/(Size_X/Units_X/2.0));

	    if( top )
	    {
		// Top and bottom get the same magnitude 12 * M / Depth with opposite signs, so the top
		// force is negative and the bottom force positive.
		double Ftop = -12*M / Depth;
		ForceTop = (float)Ftop;
		if( debug != null )
		{
		    debug.append("\n\tM: " + M);
		    debug.append("\n\tV: " + V);
		    debug.append("\n\ttheta: " + theta);
		    debug.append("\n\tF(k): " + ForceTop);
		}
	    }

	    if( bottom )
	    {
		double Fbottom = 12*M / Depth;
		ForceBottom = (float)Fbottom;
		if( debug != null )
		{
		    debug.append("\n\tM: " + M);
		    debug.append("\n\tV: " + V);
		    debug.append("\n\ttheta: " + theta);
		    debug.append("\n\tF(k): " + Fbottom);
		}
	    }

	    if( web )
	    {
		// With theta = atan(2), sin(theta) is about 0.894, so Fweb is about -V / 1.789.
		double Fweb = -V / (2 * Math.sin(theta));
		ForceWeb = (float)Fweb;
		if( debug != null )
		{
		    debug.append("\n\tM: " + M);
		    debug.append("\n\tV: " + V);
		    debug.append("\n\ttheta: " + theta);
		    debug.append("\n\tF(k): " + Fweb);
		}
	    }
	}
	else if( type == MainWindow.SupportType.EDGE )
	{
	    // The edge case scales M and V by its own constants; theta is derived exactly as in the
	    // other case.
	    double M = 8.0 * (Size_X/12.0) * (Size_X/12.0) * (Size_X/Units_X/2.0) * (load/1000.0) / 1168.9090924080292;
	    double V = 8.0 * (Size_X/12.0) * (Size_X/Units_X/2.0) * (load/1000.0) / 372.07532016359784;
	    double theta = Math.atan(Depth/(Size_X/Units_X/2.0));

	    if( top )
	    {
		double Ftop = -12*M / Depth;
		ForceTop = (float)Ftop;
		if( debug != null )
		{
		    debug.append("\n\tM: " + M);
		    debug.append("\n\tV: " + V);
		    debug.append("\n\ttheta: " + theta);
		    debug.append("\n\tF(k): " + ForceTop);
		}
	    }

	    if( bottom )
	    {
		double Fbottom = 12*M / Depth;
		ForceBottom = (float)Fbottom;
		if( debug != null )
		{
		    debug.append("\n\tM: " + M);
		    debug.append("\n\tV: " + V);
		    debug.append("\n\ttheta: " + theta);
		    debug.append("\n\tF(k): " + Fbottom);
		}
	    }

	    if( web )
	    {
		// Unlike the other case, V is divided by sin(theta) alone, giving twice the magnitude for
		// the same V and angle.
		double Fweb = -V / Math.sin(theta);
		ForceWeb = (float)Fweb;
		if( debug != null )
		{
		    debug.append("\n\tM: " + M);
		    debug.append("\n\tV: " + V);
		    debug.append("\n\ttheta: " + theta);
		    debug.append("\n\tF(k): " + Fweb);
		}
	    }
	}

	// Second stage: each flagged force is multiplied in place by alpha1 * alpha2, so it must
	// follow the first stage; a repeat call recomputes the base value first, so the factors do not
	// compound. Support types outside these groups skip both stages.
	if( type == MainWindow.SupportType.CORNER )
	{
	    double alpha1;

	    if( true )
	    {
		if( top )
		{
		    double p2 = -0.016822;
		    double p1 = 0.424140;
		    double p0 = -1.388234;

		    // With n = Units_X * 2 capped at 12, e.g. n = 8 gives -0.016822*64 + 0.42414*8 -
		    // 1.388234 = 0.928278; any n above 12 uses 12, giving 1.279078.
		    if( Units_X*2 <= 12 )
			alpha1 = p2 * (Units_X*2) * (Units_X*2) + p1 * (Units_X*2) + p0;
		    else
			alpha1 = p2 * (12) * (12) + p1 * (12) + p0;

		    if( debug != null )
		    {
			debug.append("\n\tp2: " + p2);
			debug.append("\n\tp1: " + p1);
			debug.append("\n\tp0: " + p0);
			debug.append("\n\talpha1: " + alpha1);
		    }

		    // alpha2 is 1, so the product equals alpha1.
		    double alpha2 = 1;

		    if( debug != null )
			debug.append("\n\talpha2: " + alpha2);

		    // Both factors are cast to float before they are multiplied, so the scaling is done in
		    // float precision.
		    ForceTop *= (float)alpha1 * (float)alpha2;
		}
		if( bottom )
		{
		    double p2 = -0.007977;
		    double p1 = 0.342053;
		    double p0 = 0.442736;

		    // The bottom factor has no cap on n; e.g. n = 8 gives -0.510528 + 2.736424 + 0.442736
		    // = 2.668632.
		    alpha1 = p2 * (Units_X*2) * (Units_X*2) + p1 * (Units_X*2) + p0;

		    if( debug != null )
		    {
			debug.append("\n\tp2: " + p2);
			debug.append("\n\tp1: " + p1);
			debug.append("\n\tp0: " + p0);
			debug.append("\n\talpha1: " + alpha1);
		    }

		    double alpha2 = 1;

		    if( debug != null )
			debug.append("\n\talpha2: " + alpha2);

		    ForceBottom *= (float)alpha1 * (float)alpha2;
		}
		if( web )
		{
		    double p2 = -0.001470;
		    double p1 = 0.041631;
		    double p0 = 0.671175;

		    // e.g. n = 8 gives -0.09408 + 0.333048 + 0.671175 = 0.910143.
		    alpha1 = p2 * (Units_X*2) * (Units_X*2) + p1 * (Units_X*2) + p0;

		    if( debug != null )
		    {
			debug.append("\n\tp2: " + p2);
			debug.append("\n\tp1: " + p1);
			debug.append("\n\tp0: " + p0);
			debug.append("\n\talpha1: " + alpha1);
		    }

		    double alpha2 = 1;

		    if( debug != null )
			debug.append("\n\talpha2: " + alpha2);

		    ForceWeb *= (float)alpha1 * (float)alpha2;
		}
	    }
	}
	else if( type == MainWindow.SupportType.EDGE )
	{
	    double alpha1;

	    if( true )
	    {
		if( top )
		{
		    double p2 = -0.005869;
		    double p1 = 0.142480;
		    double p0 = 0.053512;

		    // The same cap at n = 12 as for the corner top force; e.g. n = 8 gives -0.375616 +
		    // 1.13984 + 0.053512 = 0.817736.
		    if( Units_X*2 <= 12 )
			alpha1 = p2 * (Units_X*2) * (Units_X*2) + p1 * (Units_X*2) + p0;
		    else
			alpha1 = p2 * (12) * (12) + p1 * (12) + p0;

		    if( debug != null )
		    {
			debug.append("\n\tp2: " + p2);
			debug.append("\n\tp1: " + p1);
			debug.append("\n\tp0: " + p0);
			debug.append("\n\talpha1: " + alpha1);
		    }

		    double alpha2 = 1;

		    if( debug != null )
			debug.append("\n\talpha2: " + alpha2);

		    ForceTop *= (float)alpha1 * (float)alpha2;
		}
		if( bottom )
		{
		    double p2 = -0.007706;
		    double p1 = 0.213002;
		    double p0 = 0.328113;

		    // The bottom and web factors for edge supports use the uncapped n.
		    alpha1 = p2 * (Units_X*2) * (Units_X*2) + p1 * (Units_X*2) + p0;

		    if( debug != null )
		    {
			debug.append("\n\tp2: " + p2);
			debug.append("\n\tp1: " + p1);
			debug.append("\n\tp0: " + p0);
			debug.append("\n\talpha1: " + alpha1);
		    }

		    double alpha2 = 1;

		    if( debug != null )
			debug.append("\n\talpha2: " + alpha2);

		    ForceBottom *= (float)alpha1 * (float)alpha2;
		}
		if( web )
		{
		    double p2 = -0.005447;
		    double p1 = 0.149969;
		    double p0 = 1.698389;

		    alpha1 = p2 * (Units_X*2) * (Units_X*2) + p1 * (Units_X*2) + p0;

		    if( debug != null )
		   {
			debug.append("\n\tp2: " + p2);
			debug.append("\n\tp1: " + p1);
			debug.append("\n\tp0: " + p0);
			debug.append("\n\talpha1: " + alpha1);
		    }

		    double alpha2 = 1;

		    if( debug != null )
			debug.append("\n\talpha2: " + alpha2);

		    ForceWeb *= (float)alpha1 * (float)alpha2;
		}
	    }
	}
	else if( type == MainWindow.SupportType.PYRAMID || type == MainWindow.SupportType.TREE )
	{
	    // PYRAMID and TREE share one set of factors, and none of the three caps n.
	    double alpha1;

	    if( true )
	    {
		if( top )
		{
		    double p2 = -0.009779;
		    double p1 = 0.290140;
		    double p0 = -1.407255;

		    // e.g. a single module, n = 2, gives -0.039116 + 0.58028 - 1.407255 = -0.866091, which
		    // reverses the sign of ForceTop.
		    alpha1 = p2 * (Units_X*2) * (Units_X*2) + p1 * (Units_X*2) + p0;

		    if( debug != null )
		    {
			debug.append("\n\tp2: " + p2);
			debug.append("\n\tp1: " + p1);
			debug.append("\n\tp0: " + p0);
			debug.append("\n\talpha1: " + alpha1);
		    }

		    double alpha2 = 1;

		    if( debug != null )
			debug.append("\n\talpha2: " + alpha2);

		    ForceTop *= (float)alpha1 * (float)alpha2;
		}
		if( bottom )
		{
		    double p2 = -0.005113;
		    double p1 = 0.238769;
		    double p0 = -1.205041;

		    // e.g. n = 8 gives -0.327232 + 1.910152 - 1.205041 = 0.377879.
		    alpha1 = p2 * (Units_X*2) * (Units_X*2) + p1 * (Units_X*2) + p0;

		    if( debug != null )
		    {
		       debug.append("\n\tp2: " + p2);
		       debug.append("\n\tp1: " + p1);
		       debug.append("\n\tp0: " + p0);
		       debug.append("\n\talpha1: " + alpha1);
		    }

		    double alpha2 = 1;

		    if( debug != null )
			debug.append("\n\talpha2: " + alpha2);

		    ForceBottom *= (float)alpha1 * (float)alpha2;
		}
		if( web )
		{
		    double p2 = -0.004686;
		    double p1 = 0.146583;
		    double p0 = -0.540540;

		    // e.g. n = 8 gives -0.299904 + 1.172664 - 0.54054 = 0.33222.
		    alpha1 = p2 * (Units_X*2) * (Units_X*2) + p1 * (Units_X*2) + p0;

		    if( debug != null )
		    {
			debug.append("\n\tp2: " + p2);
			debug.append("\n\tp1: " + p1);
			debug.append("\n\tp0: " + p0);
			debug.append("\n\talpha1: " + alpha1);
		    }

		    double alpha2 = 1;

		    if( debug != null )
			debug.append("\n\talpha2: " + alpha2);

		    ForceWeb *= (float)alpha1 * (float)alpha2;
		}
	    }
	}
    }

    /**
     * Finds closed triangles of top nodes through the nodes' connectivity lists, draws them when
     * createRoof is set, sends them to the load code when calcLoad is set, and also collects
     * four-node quads of top nodes for the quad load.
     */
    public void Triangulate(boolean createRoof, boolean calcLoad)
    {
	System.out.println(this.getClass().toString() + ".Triangulate()");

	// Both memories are local to this call, so duplicates are suppressed only within one call;
	// calling again draws and loads every triangle again.
	ArrayList<QuadMemory> quadMemory = new ArrayList<QuadMemory>();
	ArrayList<NodeMemory> triMemory = new ArrayList<NodeMemory>();

	// Go through each node in the point array.
	for(int currentIndex = 0; currentIndex < pointList.size(); currentIndex++)
	{
	    Node node_1 = pointList.get( currentIndex );

	    // Only top nodes start a search, and the name checks below also keep node_2, node_3 and
	    // node_4 among top nodes, so bottom and web bars are ignored.
	    if( node_1.getName().startsWith("T") )
	    {
		System.out.println("node " + currentIndex + ": " + node_1.getRow() + ", " + node_1.getColumn());
		// Set once this node is found to be part of a triangle.
		boolean triangle = false;

		// Get all of the connectivity points for this node.
		ArrayList<Node> connectivityList = node_1.getConnectivityList();

		// Go through each node that was contained in this nodes connectivity list.
		for(int i = 0; i < connectivityList.size(); i++)
		{
		    // node_2 and node_3 range over every ordered pair of distinct top neighbours of
		    // node_1.
		    Node node_2 = connectivityList.get(i);
		    if( node_2.getName().startsWith("T") )
		    {
			for(int j = 0; j < connectivityList.size(); j++)
			{
			    Node node_3 = connectivityList.get(j);
			    if( node_3.getName().startsWith("T") && node_2 != node_3 )
			    {
				ArrayList<Node> connectivityList_2 = node_2.getConnectivityList();

				// Finding node_3 in node_2's list closes the loop node_1, node_2, node_3; the same
				// triangle is met again from each of its corners and in both orders.
				for(int k = 0; k < connectivityList_2.size(); k++)
				{
				    if( connectivityList_2.get(k).getName().startsWith("T") && (connectivityList_2.get(k) == node_3) )
				    {
					triangle = true;
					boolean hasInMemory = false;

					// The check uses reference equality over all six orderings, so one triangle is
					// stored once however it was reached.
					for( int lm = 0; lm < triMemory.size(); lm++ )
					{
					    NodeMemory mem = triMemory.get(lm);

					    if((mem.n1 == node_1) && (mem.n2 == node_2) && (mem.n3 == node_3) ||
					        (((mem.n1 == node_1) && (mem.n2 == node_3) && (mem.n3 == node_2))) ||
					        (((mem.n1 == node_2) && (mem.n2 == node_1) && (mem.n3 == node_3))) ||
					        (((mem.n1 == node_2) && (mem.n2 == node_3) && (mem.n3 == node_1))) ||
					        (((mem.n1 == node_3) && (mem.n2 == node_2) && (mem.n3 == node_1))) ||
					        (((mem.n1 == node_3) && (mem.n2 == node_1) && (mem.n3 == node_2))) )
					    {
						hasInMemory = true;
						break;
					    }
					}
					if( !hasInMemory )
					{
					    triMemory.add(new NodeMemory(node_1, node_2, node_3));

					    // The triangle is passed in both vertex orders with the same three
					    // trailing arguments.
					    if( createRoof )
						AddTriangleToScene(node_1, node_2, node_3, 1.0f, 0.0f, 0.0f);
					    if( createRoof )
						AddTriangleToScene(node_1, node_3, node_2, 1.0f, 0.0f, 0.0f);
					    // Only triangles from this first pass reach AddLoadTri; triangles made in
					    // the second pass below do not.
					    if( calcLoad )
						AddLoadTri(node_1, node_2, node_3);
					}
				    }
				}
			    }
			}
		    }
		}

		    // Look for a fourth top node shared by two top neighbours of this node.
		    for(int i = 0; i < connectivityList.size(); i++)
		    {
			Node node_2 = connectivityList.get(i);
			if( node_2.getName().startsWith("T") )
			{
			    for(int j = 0; j < connectivityList.size(); j++)
			    {
				Node node_3 = connectivityList.get(j);
				if( node_3.getName().startsWith("T") && node_2 != node_3 )
				{
				    ArrayList<Node> connectivityList_2 = node_2.getConnectivityList();
				    ArrayList<Node> connectivityList_3 = node_3.getConnectivityList();

				    for(int k = 0; k < connectivityList_2.size(); k++)
				    {
					if( connectivityList_2.get(k).getName().startsWith("T")  )
					{
					    for(int l = 0; l < connectivityList_3.size(); l++)
					    {
						if( connectivityList_3.get(l).getName().startsWith("T") )
						{
						    // node_4 must be a top neighbour of both node_2 and node_3, and must
						    // differ from node_1; the comparison uses positions in pointList
						    // rather than references.
						    if( (connectivityList_2.get(k) == connectivityList_3.get(l)) && (pointList.indexOf(connectivityList_2.get(k)) != pointList.indexOf(node_1)) && (pointList.indexOf(connectivityList_3.get(l)) != pointList.indexOf(node_1)) )
						    {
							    Node node_4 = connectivityList_2.get(k);

							    System.out.println("Comparing nodes (" + pointList.indexOf(node_1) + "," + pointList.indexOf(node_4) + ") in rows: " + node_1.getRow() + ", " + node_4.getRow());

							    // Check to see if it is two top nodes right beside each other.
							    if( (node_1.getRow() == node_4.getRow() - 2) || (node_1.getRow() == node_4.getRow() + 2) )
							    {
								// triMemory already holds the first-pass triangles, so a triangle
								// found there is not drawn a second time here.
								boolean hasInMemory = false;

								for( int lm = 0; lm < triMemory.size(); lm++ )
								{
								    NodeMemory mem = triMemory.get(lm);

								    if((mem.n1 == node_1) && (mem.n2 == node_2) && (mem.n3 == node_4) ||
								       (((mem.n1 == node_1) && (mem.n2 == node_4) && (mem.n3 == node_2))) ||
								       (((mem.n1 == node_2) && (mem.n2 == node_1) && (mem.n3 == node_4))) ||
								       (((mem.n1 == node_2) && (mem.n2 == node_4) && (mem.n3 == node_1))) ||
								       (((mem.n1 == node_4) && (mem.n2 == node_2) && (mem.n3 == node_1))) ||
								       (((mem.n1 == node_4) && (mem.n2 == node_1) && (mem.n3 == node_2))) )
								    {
									hasInMemory = true;
									break;
								    }
								}

								if( !hasInMemory )
								{
								    // Make a triangle from the three points.
								    triMemory.add(new NodeMemory(node_1, node_2, node_4));
								    // Unlike the first pass, the two vertex orders are drawn with
								    // different trailing arguments.
								    if( createRoof )
									AddTriangleToScene(node_1, node_4, node_2, 0.0f, 1.0f, 0.0f);
								    if( createRoof )
									AddTriangleToScene(node_1, node_2, node_4, 0.0f, 0.0f, 1.0f);
								}

								// Reset so the second triangle, node_1, node_3 and node_4, gets
								// its own duplicate check.
								hasInMemory = false;

								for( int lm = 0; lm < triMemory.size(); lm++ )
								{
								    NodeMemory mem = triMemory.get(lm);

								    if((mem.n1 == node_1) && (mem.n2 == node_3) && (mem.n3 == node_4) ||
								       (((mem.n1 == node_1) && (mem.n2 == node_4) && (mem.n3 == node_3))) ||
								       (((mem.n1 == node_3) && (mem.n2 == node_1) && (mem.n3 == node_4))) ||
								       (((mem.n1 == node_3) && (mem.n2 == node_4) && (mem.n3 == node_1))) ||
								       (((mem.n1 == node_4) && (mem.n2 == node_3) && (mem.n3 == node_1))) ||
								       (((mem.n1 == node_4) && (mem.n2 == node_1) && (mem.n3 == node_3))) )
								    {
									hasInMemory = true;
									break;
								    }
								}

								if( !hasInMemory )
								{
								    // Make a triangle from the three points.
								    triMemory.add(new NodeMemory(node_1, node_3, node_4));
								    if( createRoof )
									AddTriangleToScene(node_1, node_4, node_3, 0.0f, 1.0f, 0.0f);
								    if( createRoof )
									AddTriangleToScene(node_1, node_3, node_4, 0.0f, 0.0f, 1.0f);
								}
							    }

							    // The quad is recorded whether or not the row test above passed.
							    boolean hasInMemory = false;

							    for( int lm = 0; lm < quadMemory.size(); lm++ )
							    {
								QuadMemory mem = quadMemory.get(lm);

								// A stored quad matches when each of its four corners is one of
								// the four current nodes, so the same quad found in any order or
								// from any corner is kept only once.
								if( (mem.n1 == node_1 || mem.n1 == node_2 || mem.n1 == node_3 || mem.n1 == node_4 ) &&
								    (mem.n2 == node_1 || mem.n2 == node_2 || mem.n2 == node_3 || mem.n2 == node_4 ) &&
								    (mem.n3 == node_1 || mem.n3 == node_2 || mem.n3 == node_3 || mem.n3 == node_4 ) &&
								    (mem.n4 == node_1 || mem.n4 == node_2 || mem.n4 == node_3 || mem.n4 == node_4 ) )
								{
								   hasInMemory = true;
								   break;
								}
							    }

							    // Remember the quad formed by the four points if it is new.
							    if( !hasInMemory )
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
	}

	// tesselateTriangles is an inherited counter that this method only prints.
	if( createRoof )
	    System.out.println("Number of triangles (real): " + tesselateTriangles);

	// Quads go to the load calculation only after every node has been searched, so the list is
	// complete when it is passed on.
	if( calcLoad )
	    CalculateQuadLoad(quadMemory, false);
    }
}
