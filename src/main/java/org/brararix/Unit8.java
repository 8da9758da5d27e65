/*
 * Builds a space-frame unit as a Units_X by Units_Z grid of rectangular modules, each with a
 * bottom and a top layer made of four corner nodes and a centre node. setNumberOfModules sizes the
 * modules from Size_X and Size_Z, and processData then fills the inherited pointList and
 * connectionList. Each module reuses the corner nodes it shares with modules built before it.
 * Triangulate walks the top-layer connectivity to emit roof triangles and load quads, and
 * preCalculateForce estimates chord and web forces for square plans. processData reads ScaleX and
 * ScaleZ, and Triangulate reads pointList, so the calls must run in that order.
 */
package org.brararix;

import java.util.ArrayList;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.cysazo.MainWindow;

/**
 * Keeps no fields of its own; every value it reads or writes (Scale, Depth, Units_X, pointList,
 * ForceTop and so on) belongs to Unit.
 */
public class Unit8 extends Unit
{
    /**
     * Starts from a 144 module scale and a depth ratio of 0.3535, so the depth begins at 144 *
     * 0.3535 = 50.904. setNumberOfModules later replaces Scale, ScaleX and ScaleZ but leaves Depth
     * alone, so this depth stays in force.
     */
    public Unit8()
    {
        System.out.println(this.getClass().toString() + ".Unit8()");

        setScale(144f);
        DefaultDepthRatio = 0.3535f;
        setDepth(144f * DefaultDepthRatio);
    }

    /**
     * Sets the grid size and derives the module spacing in each direction as the overall size
     * divided by the module count.
     */
    @Override
    public void setNumberOfModules(int x, int z)
    {
        Units_X = x;
        Units_Z = z;

        // The loop leaves spansize equal to Units_X when Units_X is at least 1, and at 1
        // otherwise, so a zero or negative count never divides by zero. For example, Size_X 288
        // with 4 modules gives ScaleX = 288 / 4 = 72.
        float spansize = 1;
        for (int i = 1; i < Units_X; i++) // ESCALA DINAMICA:
        {
            spansize += 1;
        }

        // Scale and ScaleX receive the same x spacing; only ScaleX and ScaleZ feed the node
        // coordinates in processData.
        Scale = Size_X / spansize;
        ScaleX = Scale;

        // spansize is reused for z, so after this loop it holds the z count, as does the value
        // printed below.
        spansize = 1;
        for (int i = 1; i < Units_Z; i++) // ESCALA DINAMICA:
        {
            spansize += 1;
        }

        ScaleZ = Size_Z / spansize;

        System.out.println("Modules: " + Units_X + ", " + Units_Z);
        System.out.println("Spansize:" + spansize);
        System.out.println("Scale:" + Scale);
    }

    //=================================================================
    // Override from parent:
    @Override
    public void exportX3D()
    {
        // Passes the fixed tag UNIT8 to the parent exporter; everything else about the export
        // comes from Unit.
        System.out.println(this.getClass().toString() + ".exportX3D()");
        super.exportX3D("UNIT8");
    }

    //=================================================================
    // Override from parent:
    @Override
    public void processData()
    {
        // Rebuilds the whole frame from Units_X, Units_Z, ScaleX, ScaleZ and Depth. Nodes B1, B2,
        // B4 and B5 sit at the module corners and B3 at its centre, all at y = -Depth/2. The T
        // nodes repeat this layout at y = +Depth/2.
        System.out.println(this.getClass().toString() + ".processData()");

        System.out.println("processing data for (" + Units_X + ", " + Units_Z + ")!");

        // The lists are created on first use and cleared on every call, so calling processData
        // again replaces the frame rather than appending a second copy.
        if(connectionList == null)
            connectionList = new ArrayList<>();

        if(pointList == null)
            pointList = new ArrayList<>();

        pointList.clear();
        connectionList.clear();

        // i runs outer and j inner, so when module (i, j) is built, module (i, j-1) and every
        // module in column i-1 already exist. The FindPoint lookups in the branches below depend
        // on this order.
        for(int i = 0; i < Units_X; i++)
        {
            for(int j = 0; j < Units_Z; j++)
            {
                // Only the first module creates all ten nodes. Every later module takes the
                // corners it shares from a neighbour, so each physical node appears once in
                // pointList.
                if((i == 0) && (j == 0))
                {
                    // Each x is (offset + i - (Units_X-1)/2) * ScaleX, which centres the grid on
                    // the origin. With Units_X 2 and ScaleX 72, module 0 has B1 at x 0 and B2 at x
                    // -72, while module 1 has B1 at x 72 and B2 at x 0. So B2 of module 1 lands
                    // exactly on B1 of module 0.
                    Node B1 = new Node( (0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, -Depth/2, (0.5 + 1*j- ((Units_Z - 1)*0.5)) * ScaleZ, "B1", i, j);
                    Node B2 = new Node((-0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, -Depth/2, (0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "B2", i, j);
                    Node B3 = new Node(( 0.0 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, -Depth/2, (0.0 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "B3", i, j);
                    Node B4 = new Node(( 0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, -Depth/2, (-0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "B4", i, j);
                    Node B5 = new Node((-0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, -Depth/2, (-0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "B5", i, j);
                    Node T1 = new Node( (0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, Depth/2, (0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "T1", i, j);
                    Node T2 = new Node((-0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, Depth/2, (0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "T2", i, j);
                    Node T3 = new Node(( 0.0 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, Depth/2, (0.0 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "T3", i, j);
                    Node T4 = new Node(( 0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, Depth/2, (-0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "T4", i, j);
                    Node T5 = new Node((-0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, Depth/2, (-0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "T5", i, j);

                    // Within each layer, the centre node acts as a hub tied to all four corners.
                    Connection B1B3 = new Connection(B1, B3);
                    Connection B2B3 = new Connection(B2, B3);
                    Connection B3B4 = new Connection(B3, B4);
                    Connection B3B5 = new Connection(B3, B5);

                    Connection T1T3 = new Connection(T1, T3);
                    Connection T2T3 = new Connection(T2, T3);
                    Connection T3T4 = new Connection(T3, T4);
                    Connection T3T5 = new Connection(T3, T5);

                    // Each module adds a vertical only for the corner nodes it creates. Across the
                    // grid, this gives every corner node exactly one vertical.
                    Connection B1T1 = new Connection(B1, T1);
                    Connection B2T2 = new Connection(B2, T2);
                    Connection B3T3 = new Connection(B3, T3);
                    Connection B4T4 = new Connection(B4, T4);
                    Connection B5T5 = new Connection(B5, T5);

                    // The web diagonals run from every bottom corner up to the top centre node T3.
                    Connection B1T3 = new Connection(B1, T3);
                    Connection B2T3 = new Connection(B2, T3);
                    Connection B4T3 = new Connection(B4, T3);
                    Connection B5T3 = new Connection(B5, T3);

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

                    connectionList.add(B1B3);
                    connectionList.add(B2B3);
                    connectionList.add(B3B4);
                    connectionList.add(B3B5);
                    connectionList.add(T1T3);
                    connectionList.add(T2T3);
                    connectionList.add(T3T4);
                    connectionList.add(T3T5);
                    connectionList.add(B1T1);
                    connectionList.add(B2T2);
                    connectionList.add(B3T3);
                    connectionList.add(B4T4);
                    connectionList.add(B5T5);

                    connectionList.add(B1T3);
                    connectionList.add(B2T3);
                    connectionList.add(B4T3);
                    connectionList.add(B5T3);

                    // Edge chords between corners are added only on sides that lie on the outer
                    // perimeter. This module is both the first column and the first row, so it
                    // adds its -x side (B2B5, T2T5) and its -z side (B4B5, T4T5), each with one
                    // diagonal.
                    Connection B2B5 = new Connection(B2, B5);
                    Connection B4B5 = new Connection(B4, B5);
                    Connection T2T5 = new Connection(T2, T5);
                    Connection T4T5 = new Connection(T4, T5);

                    Connection B2T5 = new Connection(B2, T5);
                    Connection B4T5 = new Connection(B4, T5);

                    connectionList.add(B2B5);
                    connectionList.add(B4B5);
                    connectionList.add(T2T5);
                    connectionList.add(T4T5);

                    connectionList.add(B2T5);
                    connectionList.add(B4T5);

                    // With one module in x or z, this module is also the last one and adds the +x
                    // or +z edge chords, with the even-parity diagonals B4T1 and B2T1.
                    if(i == Units_X - 1)
                    {
                        connectionList.add(new Connection(B1, B4));
                        connectionList.add(new Connection(T1, T4));
                        connectionList.add(new Connection(B4, T1));
                    }
                    if(j == Units_Z-1)
                    {
                        connectionList.add(new Connection(B1, B2));
                        connectionList.add(new Connection(T1, T2));
                        connectionList.add(new Connection(B2, T1));
                    }
                }
                else if((i == 0) && (j > 0))
                {
                    // Module in the first column beyond the first row: it creates B1, B2 and B3
                    // and their top copies, and takes its -z corners from module (0, j-1).
                    Node B1 =  new Node( (0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, -Depth/2, (0.5 + 1*j- ((Units_Z - 1)*0.5)) * ScaleZ, "B1", i, j);
                    Node B2 =  new Node((-0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, -Depth/2, (0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "B2", i, j);
                    Node B3 =  new Node(( 0.0 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, -Depth/2, (0.0 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "B3", i, j);
                    // The -z corners of module (0, j) coincide with the +z corners of module (0,
                    // j-1). That makes B4 the earlier module's B1 and B5 its B2, and the same
                    // holds for T4 and T5.
                    Node B4 =  FindPoint("B1", i, j-1);
                    Node B5 =  FindPoint("B2", i, j-1);

                    Node T1 = new Node( (0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, Depth/2, (0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ,"T1", i, j);
                    Node T2 = new Node((-0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, Depth/2, (0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ,"T2", i, j);
                    Node T3 = new Node(( 0.0 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, Depth/2, (0.0 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ,"T3", i, j);
                    Node T4 = FindPoint("T1", i, j-1);
                    Node T5 = FindPoint("T2", i, j-1);

                    Connection B1B3 = new Connection(B1, B3);
                    Connection B2B3 = new Connection(B2, B3);
                    Connection B3B4 = new Connection(B3, B4);
                    Connection B3B5 = new Connection(B3, B5);

                    Connection T1T3 = new Connection(T1, T3);
                    Connection T2T3 = new Connection(T2, T3);
                    Connection T3T4 = new Connection(T3, T4);
                    Connection T3T5 = new Connection(T3, T5);

                    // B4/T4 and B5/T5 already got their verticals from the earlier module, so only
                    // the new corners and the centre get one here.
                    Connection B1T1 = new Connection(B1, T1);
                    Connection B2T2 = new Connection(B2, T2);
                    Connection B3T3 = new Connection(B3, T3);

                    Connection B1T3 = new Connection(B1, T3);
                    Connection B2T3 = new Connection(B2, T3);
                    Connection B4T3 = new Connection(B4, T3);
                    Connection B5T3 = new Connection(B5, T3);

                    // The reused nodes are left out so that no node is listed twice.
                    pointList.add(B1);
                    pointList.add(B2);
                    pointList.add(B3);
                    pointList.add(T1);
                    pointList.add(T2);
                    pointList.add(T3);

                    connectionList.add(B1B3);
                    connectionList.add(B2B3);
                    connectionList.add(B3B4);
                    connectionList.add(B3B5);
                    connectionList.add(T1T3);
                    connectionList.add(T2T3);
                    connectionList.add(T3T4);
                    connectionList.add(T3T5);
                    connectionList.add(B1T1);
                    connectionList.add(B2T2);
                    connectionList.add(B3T3);

                    connectionList.add(B1T3);
                    connectionList.add(B2T3);
                    connectionList.add(B4T3);
                    connectionList.add(B5T3);

                    // The -x side lies on the perimeter, so it gets chords. The direction of its
                    // diagonal alternates with j: for even j it runs B2 to T5, for odd j B5 to T2.
                    // This keeps neighbouring perimeter panels crossed the opposite way.
                    if(j % 2 == 0)
                    {
                        Connection B2B5 = new Connection(B2, B5);
                        Connection T2T5 = new Connection(T2, T5);

                        Connection B2T5 = new Connection(B2, T5);

                        connectionList.add(B2B5);
                        connectionList.add(T2T5);

                        connectionList.add(B2T5);

                        // The last module in the column also closes the +z perimeter side. For
                        // even j its diagonal is B2T1, and the odd branch below uses B1T2.
                        if(j == Units_Z-1)
                        {
                            Connection B1B2 = new Connection(B1, B2);
                            Connection T1T2 = new Connection(T1, T2);

                            Connection B2T1 = new Connection(B2, T1);

                            connectionList.add(B1B2);
                            connectionList.add(T1T2);

                            connectionList.add(B2T1);
                        }

                    }
                    else if(j%2 ==1)
                    {
                        Connection B2B5 = new Connection(B2, B5);
                        Connection T2T5 = new Connection(T2, T5);

                        Connection B5T2 = new Connection(B5, T2);

                        connectionList.add(B2B5);
                        connectionList.add(T2T5);

                        connectionList.add(B5T2);

                        if(j == Units_Z-1)
                        {
                            Connection B1B2 = new Connection(B1, B2);
                            Connection T1T2 = new Connection(T1, T2);

                            Connection B1T2 = new Connection(B1, T2);

                            connectionList.add(B1B2);
                            connectionList.add(T1T2);

                            connectionList.add(B1T2);
                        }
                    }

                    // With one module in x, this column is also the last and adds the +x edge
                    // chords: B4T1 for even j, B1T4 for odd j.
                    if(i == Units_X - 1)
                    {
                        connectionList.add(new Connection(B1, B4));
                        connectionList.add(new Connection(T1, T4));
                        // Because i is 0, the j parity here equals the (i + j) parity that the
                        // interior branch uses, so the +x diagonals stay in step with the interior
                        // branch.
                        connectionList.add(j % 2 == 0 ? new Connection(B4, T1) : new Connection(B1, T4));
                    }
                }
                else if((i > 0) && (j == 0))
                {
                    // Module in the first row beyond the first column: it creates B1, B3 and B4
                    // and their top copies, and takes its -x corners from module (i-1, 0).
                    Node B1 =  new Node( (0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, -Depth/2, (0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "B1", i, j);
                    // B2 is the previous module's B1. B5 is that module's B4, which exists as its
                    // own node because first-row modules create their B4.
                    Node B2 =  FindPoint("B1", i-1, j);
                    Node B3 =  new Node(( 0.0 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, -Depth/2, (0.0 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "B3", i, j);
                    Node B4 =  new Node( (0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, -Depth/2, (-0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "B4", i, j);
                    Node B5 =  FindPoint("B4", i-1, j);

                    Node T1 = new Node( (0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, Depth/2, (0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ,"T1", i, j);
                    Node T2 = FindPoint("T1", i-1, j);
                    Node T3 = new Node(( 0.0 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, Depth/2, (0.0 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ,"T3", i, j);
                    Node T4 = new Node( (0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, Depth/2, (-0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ,"T4", i, j);
                    Node T5 = FindPoint("T4", i-1, j);

                    Connection B1B3 = new Connection(B1, B3);
                    Connection B2B3 = new Connection(B2, B3);
                    Connection B3B4 = new Connection(B3, B4);
                    Connection B3B5 = new Connection(B3, B5);

                    Connection T1T3 = new Connection(T1, T3);
                    Connection T2T3 = new Connection(T2, T3);
                    Connection T3T4 = new Connection(T3, T4);
                    Connection T3T5 = new Connection(T3, T5);

                    // B2 and B5 got their verticals from module (i-1, 0), so only B1, B3 and B4
                    // receive one here.
                    Connection B1T1 = new Connection(B1, T1);
                    Connection B3T3 = new Connection(B3, T3);
                    Connection B4T4 = new Connection(B4, T4);

                    Connection B1T3 = new Connection(B1, T3);
                    Connection B2T3 = new Connection(B2, T3);
                    Connection B4T3 = new Connection(B4, T3);
                    Connection B5T3 = new Connection(B5, T3);

                    pointList.add(B1);
                    pointList.add(B3);
                    pointList.add(B4);
                    pointList.add(T1);
                    pointList.add(T3);
                    pointList.add(T4);

                    connectionList.add(B1B3);
                    connectionList.add(B2B3);
                    connectionList.add(B3B4);
                    connectionList.add(B3B5);
                    connectionList.add(T1T3);
                    connectionList.add(T2T3);
                    connectionList.add(T3T4);
                    connectionList.add(T3T5);
                    connectionList.add(B1T1);
                    connectionList.add(B3T3);
                    connectionList.add(B4T4);

                    connectionList.add(B1T3);
                    connectionList.add(B2T3);
                    connectionList.add(B4T3);
                    connectionList.add(B5T3);

                    // The -z side of the first row is on the perimeter. For even i its diagonal
                    // runs B4 to T5, and for odd i B5 to T4.
                    if(i % 2 == 0)
                    {
                        Connection B4B5 = new Connection(B4, B5);
                        Connection T4T5 = new Connection(T4, T5);

                        Connection B4T5 = new Connection(B4, T5);

                        connectionList.add(B4B5);
                        connectionList.add(T4T5);

                        connectionList.add(B4T5);

                        // The last module in the row also closes the +x side. For even i it uses
                        // B4T1, and the odd branch uses B1T4.
                        if(i == Units_X - 1)
                        {
                            Connection B1B4 = new Connection(B1, B4);
                            Connection T1T4 = new Connection(T1, T4);

                            Connection B4T1 = new Connection(B4, T1);

                            connectionList.add(B1B4);
                            connectionList.add(T1T4);

                            connectionList.add(B4T1);
                        }

                    }
                    else if(i % 2 == 1)
                    {
                        Connection B4B5 = new Connection(B4, B5);
                        Connection T4T5 = new Connection(T4, T5);

                        Connection B5T4 = new Connection(B5, T4);

                        connectionList.add(B4B5);
                        connectionList.add(T4T5);

                        connectionList.add(B5T4);

                        if(i == Units_X - 1)
                        {
                            Connection B1B4 = new Connection(B1, B4);
                            Connection T1T4 = new Connection(T1, T4);

                            Connection B1T4 = new Connection(B1, T4);

                            connectionList.add(B1B4);
                            connectionList.add(T1T4);

                            connectionList.add(B1T4);
                        }
                    }

                    // With one module in z, this row is also the last and adds the +z edge
                    // chords: B2T1 for even i, B1T2 for odd i.
                    if(j == Units_Z-1)
                    {
                        connectionList.add(new Connection(B1, B2));
                        connectionList.add(new Connection(T1, T2));
                        connectionList.add(i % 2 == 0 ? new Connection(B2, T1) : new Connection(B1, T2));
                    }
                }
                else if((i > 0) && (j > 0))
                {
                    // Interior module: it creates only B1, B3, T1 and T3. The other three corners
                    // of each layer are the B1 or T1 nodes of the neighbours at (i-1, j), (i, j-1)
                    // and (i-1, j-1).
                    Node B1 =  new Node( (0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, -Depth/2, (0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "B1", i, j);
                    Node B2 =  FindPoint("B1", i-1, j);
                    Node B3 =  new Node(( 0.0 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, -Depth/2, (0.0 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ, "B3", i, j);
                    Node B4 =  FindPoint("B1", i, j-1);
                    // The corner at -x, -z is the +x, +z corner of the diagonal neighbour, so B5
                    // is that module's B1.
                    Node B5 =  FindPoint("B1", i-1, j-1);

                    Node T1 = new Node( (0.5 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, Depth/2, (0.5 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ,"T1", i, j);
                    Node T2 = FindPoint("T1", i-1, j);
                    Node T3 = new Node(( 0.0 + 1*i - ((Units_X - 1)*0.5)) * ScaleX, Depth/2, (0.0 + 1*j - ((Units_Z - 1)*0.5)) * ScaleZ,"T3", i, j);
                    Node T4 = FindPoint("T1", i, j-1);
                    Node T5 = FindPoint("T1", i-1, j-1);

                    Connection B1B3 = new Connection(B1, B3);
                    Connection B2B3 = new Connection(B2, B3);
                    Connection B3B4 = new Connection(B3, B4);
                    Connection B3B5 = new Connection(B3, B5);

                    Connection T1T3 = new Connection(T1, T3);
                    Connection T2T3 = new Connection(T2, T3);
                    Connection T3T4 = new Connection(T3, T4);
                    Connection T3T5 = new Connection(T3, T5);

                    // Only B1 and B3 get verticals, since the other corners already have theirs
                    // from the modules that created them.
                    Connection B1T1 = new Connection(B1, T1);
                    Connection B3T3 = new Connection(B3, T3);


                    Connection B1T3 = new Connection(B1, T3);
                    Connection B2T3 = new Connection(B2, T3);
                    Connection B4T3 = new Connection(B4, T3);
                    Connection B5T3 = new Connection(B5, T3);

                    pointList.add(B1);
                    pointList.add(B3);
                    pointList.add(T1);
                    pointList.add(T3);

                    // Both the -x and -z sides of this module border other modules, so no edge
                    // chords are added for them. Chords appear only if this module lies on the +x
                    // or +z perimeter.
                    connectionList.add(B1B3);
                    connectionList.add(B2B3);
                    connectionList.add(B3B4);
                    connectionList.add(B3B5);
                    connectionList.add(T1T3);
                    connectionList.add(T2T3);
                    connectionList.add(T3T4);
                    connectionList.add(T3T5);
                    connectionList.add(B1T1);
                    connectionList.add(B3T3);

                    connectionList.add(B1T3);
                    connectionList.add(B2T3);
                    connectionList.add(B4T3);
                    connectionList.add(B5T3);

                    // The paired parity tests reduce to checking whether i + j is even. When it
                    // is, the +x diagonal is B4T1, and otherwise B1T4, which matches the
                    // first-column rule. For example, module (2, 1) in a 3-wide grid has i + j =
                    // 3, which is odd, so it gets B1T4.
                    if((j % 2 == 0 && i % 2 == 0 && i == Units_X-1) || (j % 2 == 1 && i % 2 == 1 && i == Units_X-1))
                    {
                        Connection B1B4 = new Connection(B1, B4);
                        Connection T1T4 = new Connection(T1, T4);

                        Connection B4T1 = new Connection(B4, T1);

                        connectionList.add(B1B4);
                        connectionList.add(T1T4);

                        connectionList.add(B4T1);
                    }
                    else if((j % 2 == 1 && i % 2 == 0 && i == Units_X-1) || (j % 2 == 0 && i % 2 == 1 && i == Units_X-1))
                    {
                        Connection B1B4 = new Connection(B1, B4);
                        Connection T1T4 = new Connection(T1, T4);

                        Connection B1T4 = new Connection(B1, T4);

                        connectionList.add(B1B4);
                        connectionList.add(T1T4);

                        connectionList.add(B1T4);
                    }

                    // This is the same (i + j) parity rule for the +z perimeter side: B2T1 when i
                    // + j is even, B1T2 when it is odd.
                    if((j % 2 == 0 && i % 2 == 0 && j == Units_Z-1) || (j % 2 == 1 && i % 2 == 1 && j == Units_Z-1))
                    {
                        Connection B1B2 = new Connection(B1, B2);
                        Connection T1T2 = new Connection(T1, T2);

                        Connection B2T1 = new Connection(B2, T1);

                        connectionList.add(B1B2);
                        connectionList.add(T1T2);

                        connectionList.add(B2T1);
                    }
                    else if((j % 2 == 1 && i % 2 == 0 && j == Units_Z-1) || (j % 2 == 0 && i % 2 == 1 && j == Units_Z-1))
                    {
                        Connection B1B2 = new Connection(B1, B2);
                        Connection T1T2 = new Connection(T1, T2);

                        Connection B1T2 = new Connection(B1, T2);

                        connectionList.add(B1B2);
                        connectionList.add(T1T2);

                        connectionList.add(B1T2);
                    }
                }
            }
        }
    }

    /**
     * Computes a base moment M, shear V and web angle theta for the chosen support type, and turns
     * them into ForceTop, ForceBottom and ForceWeb. A second pass then scales each requested force
     * by support-specific factors alpha1 and alpha2. Each force is touched only when its calc flag
     * is set, and debug_str may be null.
     */
    @Override
    public void preCalculateForce(MainWindow.SupportType supportType, float load, boolean calcTop, boolean calcBottom, boolean calcWeb, StringBuilder debug_str)
    {
        System.out.println(this.getClass().toString() + ".preCalculateForce()");

        // Only square plans are handled. When Size_X differs from Size_Z, or the support type
        // matches none of the branches, nothing is assigned and the three forces keep whatever
        // values they held before.
        if(Size_X == Size_Z)
        {
            // The reported unit count is Units_X * 2 for both directions; the same n = Units_X * 2
            // drives the alpha1 polynomials below.
            if(debug_str != null)
                debug_str.append("\n\t" + "Number of units used in equations: " + Units_X*2f + " by " + Units_X*2f);

            if(supportType == MainWindow.SupportType.CORNER || supportType == MainWindow.SupportType.PYRAMID || supportType == MainWindow.SupportType.TREE)
            {
                // Size_X / Units_X / 2.0 is half a module span, and Size_X / 12.0 expresses the
                // size in the unit whose moment the trailing comment gives in kip*ft. For example,
                // Size_X 288, Units_X 4 and load 100 give 0.153 * 24 * 24 * 36 * 0.1 / 12 =
                // 26.4384.
                double M = 0.153 * (Size_X / 12.0) * (Size_X / 12.0) * (Size_X / Units_X/2.0) * (load/1000.0) / 12; // in kip*ft
                // The shear is a quarter of the load on TotalArea, with load divided by 1000 to
                // express it in kips.
                double V = (TotalArea) * (load/1000.0) / 4; // in Kip
                // theta depends only on Depth and the half module span, so the same angle is used
                // for every web member.
                double theta = Math.atan(Math.sqrt(2) * Depth/(Size_X / Units_X/2.0));

                if(calcTop)
                {
                    // Multiplying by 12 undoes the /12.0 applied to Size_X before dividing by
                    // Depth. The top chord takes the negative sign and the bottom chord the
                    // positive one. With M 26.4384 and the default depth 50.904, this gives about
                    // -6.23.
                    double Ftop = -12*M/Depth; // in Kip
                    ForceTop = (float)Ftop;
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "M: " + M);
                        debug_str.append("\n\t" + "V: " + V);
                        debug_str.append("\n\t" + "theta: " + theta);
                        debug_str.append("\n\t" + "F(k): " + ForceTop);
                    }
                }

                if(calcBottom)
                {
                    double Fbottom = 12*M/Depth;
                    ForceBottom = (float)Fbottom;
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "M: " + M);
                        debug_str.append("\n\t" + "V: " + V);
                        debug_str.append("\n\t" + "theta: " + theta);
                        debug_str.append("\n\t" + "F(k): " + Fbottom);
                    }
                }

                if(calcWeb)
                {
                    // In the corner, pyramid and tree case, the shear is split across two web
                    // members before resolving along theta.
                    double Fweb = (-V/ (2*Math.sin(theta)) );
                    ForceWeb = (float)Fweb;
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "M: " + M);
                        debug_str.append("\n\t" + "V: " + V);
                        debug_str.append("\n\t" + "theta: " + theta);
                        debug_str.append("\n\t" + "F(k): " + Fweb);
                    }
                }
            }
            else if(supportType == MainWindow.SupportType.EDGE)
            {
                // Edge support uses its own fixed divisors for M and V but the same half span, kip
                // conversion and theta as the case above.
                double M = (8 * (Size_X / 12.0) * (Size_X / 12.0) * (Size_X / Units_X/2.0) * (load/1000.0)) / 1168.9090924080292; // in kip*ft
                double V = (8 * (Size_X / 12.0) * (Size_X / Units_X/2.0) * (load/1000.0) / 372.07532016359784); // in Kip
                double theta = Math.atan(Math.sqrt(2) * Depth/(Size_X / Units_X/2.0));

                if(calcTop)
                {
                    double Ftop = -12*M/Depth; // in Kip
                    ForceTop = (float)Ftop;
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "M: " + M);
                        debug_str.append("\n\t" + "V: " + V);
                        debug_str.append("\n\t" + "theta: " + theta);
                        debug_str.append("\n\t" + "F(k): " + ForceTop);
                    }
                }

                if(calcBottom)
                {
                    double Fbottom = 12*M/Depth;
                    ForceBottom = (float)Fbottom;
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "M: " + M);
                        debug_str.append("\n\t" + "V: " + V);
                        debug_str.append("\n\t" + "theta: " + theta);
                        debug_str.append("\n\t" + "F(k): " + Fbottom);
                    }
                }

                if(calcWeb)
                {
                    // Unlike the corner case, the full shear is resolved onto one web member here.
                    double Fweb = -V/Math.sin(theta);
                    ForceWeb = (float)Fweb;
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "M: " + M);
                        debug_str.append("\n\t" + "V: " + V);
                        debug_str.append("\n\t" + "theta: " + theta);
                        debug_str.append("\n\t" + "F(k): " + Fweb);
                    }
                }
            }

            // This second pass multiplies the forces set just above, so it must run after them.
            // Because the base forces are recomputed on every call, repeated calls do not compound
            // the factors.
            if(supportType == MainWindow.SupportType.CORNER)
            {

                if(calcTop)
                {
                    final double p2 = 0;
                    final double p1 = 0;
                    final double p0 = 1.16;
                    // alpha1 is the quadratic p2*n^2 + p1*n + p0 with n = Units_X * 2. Here p2 and
                    // p1 are zero, so alpha1 is 1.16 for any grid. alpha2 is fixed at 1 in every
                    // branch.
                    double alpha1 = ( p2 * ( (Units_X*2) * (Units_X*2)) + p1 * (Units_X*2) + p0 );
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "p2: " + p2);
                        debug_str.append("\n\t" + "p1: " + p1);
                        debug_str.append("\n\t" + "p0: " + p0);
                        debug_str.append("\n\t" + "alpha1: " + alpha1);
                    }

                    double alpha2 = 1.00;
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "alpha2: " + alpha2);
                    }

                    ForceTop = ForceTop * (float)alpha1 * (float)alpha2;
                }

                if(calcBottom)
                {
                    final double p2 = -0.002161;
                    final double p1 = 0.103513;
                    final double p0 = 0.491013;
                    // For example, Units_X 4 gives n = 8, and -0.002161*64 + 0.103513*8 + 0.491013
                    // = 1.180813, so the bottom force grows by about 18 percent.
                    double alpha1 = ( p2 * ( (Units_X*2) * (Units_X*2)) + p1 * (Units_X*2) + p0 );
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "p2: " + p2);
                        debug_str.append("\n\t" + "p1: " + p1);
                        debug_str.append("\n\t" + "p0: " + p0);
                        debug_str.append("\n\t" + "alpha1: " + alpha1);
                    }

                    double alpha2 = 1.00;
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "alpha2: " + alpha2);
                    }

                    ForceBottom = ForceBottom * (float)alpha1 * (float)alpha2;
                }

                if(calcWeb)
                {
                    final double p2 = 0;
                    final double p1 = 0;
                    final double p0 = 1.305937119;
                    double alpha1;
                    double alpha2;

                    // For n above 14 the polynomial is held at its value for n = 14. With the zero
                    // p2 and p1 shown, both branches give 1.305937119, so the cap only takes
                    // effect if those coefficients are changed.
                    if(Units_X*2 <= 14)
                        alpha1 = ( p2 * ( (Units_X*2) * (Units_X*2)) + p1 * (Units_X*2) + p0 );
                    else
                        alpha1 = ( p2 * ( 14 * 14) + p1 * 14 + p0 );

                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "p2: " + p2);
                        debug_str.append("\n\t" + "p1: " + p1);
                        debug_str.append("\n\t" + "p0: " + p0);
                        debug_str.append("\n\t" + "alpha1: " + alpha1);
                    }

                    alpha2 = 1.00;
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "alpha2: " + alpha2);
                    }

                    ForceWeb = ForceWeb * (float)alpha1 * (float)alpha2;
                }
            }
            else if(supportType == MainWindow.SupportType.EDGE)
            {
                if(calcTop)
                {
                    final double p2 = 0;
                    final double p1 = 0;
                    final double p0 = 0.917;
                    double alpha1;
                    // n is capped at 14 here as well. Since p2 and p1 are zero, alpha1 is 0.917
                    // either way.
                    if(Units_X*2 <= 14)
                        alpha1 = ( p2 * ( (Units_X*2) * (Units_X*2)) + p1 * (Units_X*2) + p0 );
                    else
                        alpha1 = ( p2 * ( 14 * 14) + p1 * 14 + p0 );

                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "p2: " + p2);
                        debug_str.append("\n\t" + "p1: " + p1);
                        debug_str.append("\n\t" + "p0: " + p0);
                        debug_str.append("\n\t" + "alpha1: " + alpha1);
                    }

                    double alpha2 = 1.00;
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "alpha2: " + alpha2);
                    }

                    ForceTop = ForceTop * (float)alpha1 * (float)alpha2;
                }

                if(calcBottom)
                {
                    final double p2 = 0;
                    final double p1 = 0;
                    final double p0 = 0.8214;
                    // With only p0 non-zero, alpha1 is 0.8214 for every grid size.
                    double alpha1 = ( p2 * ( (Units_X*2) * (Units_X*2)) + p1 * (Units_X*2) + p0 );
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "p2: " + p2);
                        debug_str.append("\n\t" + "p1: " + p1);
                        debug_str.append("\n\t" + "p0: " + p0);
                        debug_str.append("\n\t" + "alpha1: " + alpha1);
                    }

                    double alpha2 = 1.00;
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "alpha2: " + alpha2);
                    }

                    ForceBottom = ForceBottom * (float)alpha1 * (float)alpha2;
                }

                if(calcWeb)
                {
                    final double p2 = 0;
                    final double p1 = 0;
                    final double p0 = 1.77454;
                    double alpha1;
                    double alpha2;

                    // When n is a multiple of 4, p0 is scaled by a second quadratic in n. For
                    // example, n = 8 gives -0.0028*64 + 0.0913*8 + 0.41 = 0.9612, so alpha1 is
                    // about 1.7057. Other n, such as 6, use p0 = 1.77454 unchanged.
                    if((Units_X*2)%4 == 0)
                        alpha1 = ( p0 * ( -0.0028 * ( (Units_X*2) * (Units_X*2)) + 0.0913 * (Units_X*2) + 0.41 ) );
                    else
                        alpha1 = ( p2 * ( (Units_X*2) * (Units_X*2)) + p1 * (Units_X*2) + p0 );

                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "p2: " + p2);
                        debug_str.append("\n\t" + "p1: " + p1);
                        debug_str.append("\n\t" + "p0: " + p0);
                        debug_str.append("\n\t" + "alpha1: " + alpha1);
                    }

                    alpha2 = 1.00;
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "alpha2: " + alpha2);
                    }

                    ForceWeb = ForceWeb * (float)alpha1 * (float)alpha2;
                }
            }
            else if(supportType == MainWindow.SupportType.PYRAMID || supportType == MainWindow.SupportType.TREE)
            {
                if(calcTop)
                {
                    final double p2 = -0.004916;
                    final double p1 = 0.167910;
                    final double p0 = -0.547927;
                    // The pyramid and tree top-chord factor varies with n. For n = 8 it is
                    // -0.004916*64 + 0.16791*8 - 0.547927 = 0.480729.
                    double alpha1 = ( p2 * ( (Units_X*2) * (Units_X*2)) + p1 * (Units_X*2) + p0 );
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "p2: " + p2);
                        debug_str.append("\n\t" + "p1: " + p1);
                        debug_str.append("\n\t" + "p0: " + p0);
                        debug_str.append("\n\t" + "alpha1: " + alpha1);
                    }

                    double alpha2 = 1.00;
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "alpha2: " + alpha2);
                    }

                    ForceTop = ForceTop * (float)alpha1 * (float)alpha2;
                }

                if(calcBottom)
                {
                    final double p2 = 0.000792;
                    final double p1 = 0.073880;
                    final double p0 = -0.172959;
                    // For example, n = 8 gives 0.000792*64 + 0.07388*8 - 0.172959 = 0.468769.
                    double alpha1 = ( p2 * ( (Units_X*2) * (Units_X*2)) + p1 * (Units_X*2) + p0 );
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "p2: " + p2);
                        debug_str.append("\n\t" + "p1: " + p1);
                        debug_str.append("\n\t" + "p0: " + p0);
                        debug_str.append("\n\t" + "alpha1: " + alpha1);
                    }

                    double alpha2 = 1.00;
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "alpha2: " + alpha2);
                    }

                    ForceBottom = ForceBottom * (float)alpha1 * (float)alpha2;

                }

                if(calcWeb)
                {
                    final double p2 = 0;
                    final double p1 = 0;
                    final double p0 = 0.537090;
                    double alpha1;
                    double alpha2;

                    // The same cap at n = 14 applies; with zero p2 and p1 the web factor is
                    // 0.53709.
                    if(Units_X*2 <= 14)
                        alpha1 = ( p2 * ( (Units_X*2) * (Units_X*2)) + p1 * (Units_X*2) + p0 );
                    else
                        alpha1 = ( p2 * ( 14 * 14) + p1 * 14 + p0 );

                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "p2: " + p2);
                        debug_str.append("\n\t" + "p1: " + p1);
                        debug_str.append("\n\t" + "p0: " + p0);
                        debug_str.append("\n\t" + "alpha1: " + alpha1);
                    }

                    alpha2 = 1.00;
                    if(debug_str != null)
                    {
                        debug_str.append("\n\t" + "alpha2: " + alpha2);
                    }

                    ForceWeb = ForceWeb * (float)alpha1 * (float)alpha2;
                }
            }
        }
    }

    //=================================================================
    // Override from parent:
    @Override
    public void Triangulate(boolean createRoof, boolean calcLoad)
    {
        // Walks every top node in pointList and reads its connectivity list to find closed top
        // triangles and four-node top cells. It can draw both as roof faces and, when calcLoad is
        // set, passes the triangles and quads to the load routines. The result depends on the
        // connectivity lists matching the connections built by processData.
        System.out.println(this.getClass().toString() + ".Triangulate()");

        // triMemory stops the same three nodes from being emitted twice. Every top triangle is
        // found once from each of its corners, so without it each face would be drawn and loaded
        // three times. quadMemory collects distinct four-node cells for CalculateQuadLoad.
        ArrayList<Unit.QuadMemory> quadMemory = new ArrayList<>();
        ArrayList<Unit.NodeMemory> triMemory = new ArrayList<>();

        for(int currentIndex = 0; currentIndex < pointList.size(); currentIndex++)
        {
            Node node_1 = pointList.get(currentIndex);

            // only top-layer nodes form the roof
            if(node_1.getName().startsWith("T"))
            {
                System.out.println("node " + currentIndex + ": " + node_1.getRow() + ", " + node_1.getColumn());

                boolean triangle = false;
                ArrayList<Node> connectivityList = node_1.getConnectivityList();

                // triangles: two top neighbours of node_1 that are also connected to each other
                for(int i = 0; i < connectivityList.size(); i++)
                {
                    Node node_2 = connectivityList.get(i);
                    if(node_2.getName().startsWith("T"))
                    {
                        for(int j = 0; j < connectivityList.size(); j++)
                        {
                            Node node_3 = connectivityList.get(j);
                            if(node_3.getName().startsWith("T") && node_2 != node_3)
                            {
                                // A triangle exists when node_3 is also a top neighbour of node_2,
                                // closing the loop node_1, node_2, node_3.
                                ArrayList<Node> connectivityList_2 = node_2.getConnectivityList();
                                for(int k = 0; k < connectivityList_2.size(); k++)
                                {
                                    if(connectivityList_2.get(k).getName().startsWith("T") && connectivityList_2.get(k) == node_3)
                                    {
                                        triangle = true;

                                        boolean hasInMemory = false;
                                        // Nodes are compared by identity in all six orderings, so
                                        // a triangle found from another corner or in a different
                                        // order counts as already stored.
                                        for(int lm = 0; lm < triMemory.size(); lm++)
                                        {
                                            Unit.NodeMemory mem = triMemory.get(lm);
                                            if((mem.n1 == node_1 && mem.n2 == node_2 && mem.n3 == node_3)
                                                    || (mem.n1 == node_1 && mem.n2 == node_3 && mem.n3 == node_2)
                                                    || (mem.n1 == node_2 && mem.n2 == node_1 && mem.n3 == node_3)
                                                    || (mem.n1 == node_2 && mem.n2 == node_3 && mem.n3 == node_1)
                                                    || (mem.n1 == node_3 && mem.n2 == node_2 && mem.n3 == node_1)
                                                    || (mem.n1 == node_3 && mem.n2 == node_1 && mem.n3 == node_2))
                                            {
                                                hasInMemory = true;
                                                break;
                                            }
                                        }

                                        if(!hasInMemory)
                                        {
                                            triMemory.add(new Unit.NodeMemory(node_1, node_2, node_3));

                                            // Each new triangle is added twice with opposite
                                            // vertex order, so it has a face on both sides; these
                                            // triangles are coloured red.
                                            if(createRoof)
                                                AddTriangleToScene(node_1, node_2, node_3, 1f, 0f, 0f);
                                            if(createRoof)
                                                AddTriangleToScene(node_1, node_3, node_2, 1f, 0f, 0f);

                                            // Only triangles closed directly by connections are
                                            // sent to AddLoadTri. Triangles produced by the quad
                                            // search below get no separate triangle load.
                                            if(calcLoad)
                                                AddLoadTri(node_1, node_2, node_3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // quads: two top neighbours of node_1 that share a further top node
                for(int i = 0; i < connectivityList.size(); i++)
                {
                    Node node_2 = connectivityList.get(i);
                    if(node_2.getName().startsWith("T"))
                    {
                        for(int j = 0; j < connectivityList.size(); j++)
                        {
                            Node node_3 = connectivityList.get(j);
                            if(node_3.getName().startsWith("T") && node_2 != node_3)
                            {
                                // A quad is node_1, two of its top neighbours, and a fourth top
                                // node node_4 that is connected to both of them but is not node_1
                                // itself.
                                ArrayList<Node> connectivityList_2 = node_2.getConnectivityList();
                                ArrayList<Node> connectivityList_3 = node_3.getConnectivityList();

                                for(int k = 0; k < connectivityList_2.size(); k++)
                                {
                                    if(connectivityList_2.get(k).getName().startsWith("T"))
                                    {
                                        for(int l = 0; l < connectivityList_3.size(); l++)
                                        {
                                            if(connectivityList_3.get(l).getName().startsWith("T")
                                                    && connectivityList_2.get(k) == connectivityList_3.get(l)
                                                    && pointList.indexOf(connectivityList_2.get(k)) != pointList.indexOf(node_1)
                                                    && pointList.indexOf(connectivityList_3.get(l)) != pointList.indexOf(node_1))
                                            {
                                                Node node_4 = connectivityList_2.get(k);

                                                System.out.println("Comparing nodes (" + pointList.indexOf(node_1) + "," + pointList.indexOf(node_4) + ") in rows: " + node_1.getRow() + ", " + node_4.getRow());

                                                // The cell is split into two triangles only when
                                                // node_1 and node_4 have row values two apart and
                                                // node_2 and node_3 share a row. Both halves are
                                                // checked against triMemory, which also holds the
                                                // red triangles found earlier.
                                                if((node_1.getRow() == node_4.getRow() - 2 || node_1.getRow() == node_4.getRow() + 2)
                                                        && node_2.getRow() == node_3.getRow())
                                                {
                                                    boolean hasInMemory = false;
                                                    for(int lm = 0; lm < triMemory.size(); lm++)
                                                    {
                                                        Unit.NodeMemory mem = triMemory.get(lm);
                                                        if((mem.n1 == node_1 && mem.n2 == node_2 && mem.n3 == node_4)
                                                                || (mem.n1 == node_1 && mem.n2 == node_4 && mem.n3 == node_2)
                                                                || (mem.n1 == node_2 && mem.n2 == node_1 && mem.n3 == node_4)
                                                                || (mem.n1 == node_2 && mem.n2 == node_4 && mem.n3 == node_1)
                                                                || (mem.n1 == node_4 && mem.n2 == node_2 && mem.n3 == node_1)
                                                                || (mem.n1 == node_4 && mem.n2 == node_1 && mem.n3 == node_2))
                                                        {
                                                            hasInMemory = true;
                                                            break;
                                                        }
                                                    }

                                                    if(!hasInMemory)
                                                    {
                                                        // Both halves are coloured green on one winding and
                                                        // blue on the other, so split cells can be told
                                                        // apart from directly connected triangles.
                                                        triMemory.add(new Unit.NodeMemory(node_1, node_2, node_4));

                                                        if(createRoof)
                                                            AddTriangleToScene(node_1, node_4, node_2, 0f, 1f, 0f);
                                                        if(createRoof)
                                                            AddTriangleToScene(node_1, node_2, node_4, 0f, 0f, 1f);
                                                    }

                                                    hasInMemory = false;
                                                    for(int lm = 0; lm < triMemory.size(); lm++)
                                                    {
                                                        Unit.NodeMemory mem = triMemory.get(lm);
                                                        if((mem.n1 == node_1 && mem.n2 == node_3 && mem.n3 == node_4)
                                                                || (mem.n1 == node_1 && mem.n2 == node_4 && mem.n3 == node_3)
                                                                || (mem.n1 == node_3 && mem.n2 == node_1 && mem.n3 == node_4)
                                                                || (mem.n1 == node_3 && mem.n2 == node_4 && mem.n3 == node_1)
                                                                || (mem.n1 == node_4 && mem.n2 == node_3 && mem.n3 == node_1)
                                                                || (mem.n1 == node_4 && mem.n2 == node_1 && mem.n3 == node_3))
                                                        {
                                                            hasInMemory = true;
                                                            break;
                                                        }
                                                    }

                                                    if(!hasInMemory)
                                                    {
                                                        triMemory.add(new Unit.NodeMemory(node_1, node_3, node_4));

                                                        if(createRoof)
                                                            AddTriangleToScene(node_1, node_4, node_3, 0f, 1f, 0f);
                                                        if(createRoof)
                                                            AddTriangleToScene(node_1, node_3, node_4, 0f, 0f, 1f);
                                                    }
                                                }

                                                // A stored quad counts as the same when each of its
                                                // four nodes is one of node_1 to node_4. The same
                                                // cell reached from another corner or in another
                                                // order is therefore kept only once.
                                                boolean hasInMemory = false;
                                                for(int lm = 0; lm < quadMemory.size(); lm++)
                                                {
                                                    Unit.QuadMemory mem = quadMemory.get(lm);
                                                    if((mem.n1 == node_1 || mem.n1 == node_2 || mem.n1 == node_3 || mem.n1 == node_4)
                                                            && (mem.n2 == node_1 || mem.n2 == node_2 || mem.n2 == node_3 || mem.n2 == node_4)
                                                            && (mem.n3 == node_1 || mem.n3 == node_2 || mem.n3 == node_3 || mem.n3 == node_4)
                                                            && (mem.n4 == node_1 || mem.n4 == node_2 || mem.n4 == node_3 || mem.n4 == node_4))
                                                    {
                                                        hasInMemory = true;
                                                        break;
                                                    }
                                                }

                                                if(!hasInMemory)
                                                    quadMemory.add(new Unit.QuadMemory(node_1, node_2, node_3, node_4));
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

        // Prints the tesselateTriangles count held by Unit, not the size of triMemory.
        if(createRoof)
            System.out.println("Number of triangles (real): " + tesselateTriangles);

        // Quad loads are computed once, after every cell has been collected, from the deduplicated
        // quadMemory.
        if(calcLoad)
            CalculateQuadLoad(quadMemory, false);
    }
}
