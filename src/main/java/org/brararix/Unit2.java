/*
 * Builds and analyses a space-frame grid of modules, each with a ring of eight bottom nodes and a
 * four-by-four grid of top nodes joined by bottom, top and web members. setNumberOfModules must
 * run before processData, because it sets Units_X, Units_Z, ScaleX and ScaleZ, which processData
 * uses to place every node so the grid is centred on the origin. processData fills the inherited
 * pointList and connectionList. It visits modules in X-then-Z order so that each module can reuse
 * the coinciding nodes of neighbours already built. preCalculateForce derives top, bottom and web
 * member forces from size, load and support type, then scales them by fitted quadratics in the
 * grid count. Triangulate walks the top nodes, whose names start with "T", to emit roof triangles
 * and collect load quads.
 */
package org.brararix;

import java.util.ArrayList;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.cysazo.MainWindow;

/**
 * All state these methods share, such as Units_X, the scales, Depth, the two lists and the Force
 * and MemberLength fields, lives in Unit; Unit2 declares no fields of its own.
 */
public class Unit2 extends Unit
{   
    /**
     * Starts from a module scale of 216 and a depth of 0.15 of it, 216 × 0.15 = 32.4.
     * DefaultDepthRatio must be assigned before the setDepth call because that call reads it.
     */
    public Unit2()
    {
        super();
        System.out.println(getClass().toString() + ".Unit2()");
        setScale(216.0f);   
        DefaultDepthRatio = 0.15f;
        setDepth(216.0f * DefaultDepthRatio);
    }
    
    /**
     * Records the module counts and sizes one module so the grid fills Size_X by Size_Z. Adjacent
     * modules overlap: each spans one scale unit but starts 2/3 of a unit after the previous one,
     * so n modules span 1 + (n − 1)·2/3 units. Example: Size_X = 216 and x = 4 give spansize 3 and
     * Scale 72. A count of 1, 0 or below leaves the loop unrun, so spansize stays 1 and Scale
     * equals Size_X.
     */
    public void setNumberOfModules(int x, int z)
    {
        Units_X = x;
        Units_Z = z;
        float spansize = 1;   // initialize with one module
        for (int i=1; i<Units_X; i++)
        {
            // 2/3.f is float division. Written with two integer operands it would be 0 and the
            // span would never grow.
            spansize = spansize + (2/3.f);
        }
        // Scale and ScaleX both come from the X span only. ScaleZ is computed separately, so a
        // non-square grid gets a different scale on each axis.
        Scale = Size_X / spansize;
        ScaleX = Scale;
        // spansize is reused for the Z axis, so it must be reset to one module before the second
        // loop. The value printed afterwards is the Z span, not the X one.
        spansize = 1;
        for (int i=1; i<Units_Z; i++)
        {
            spansize = spansize + (2/3.f);
        }
        // Example: Size_Z = 216 and z = 3 give spansize 7/3 and ScaleZ ≈ 92.57.
        ScaleZ = Size_Z / spansize;        
        System.out.println("Modules: " + Units_X + ", " + Units_Z);
        System.out.println("Spansize:" + spansize);
        System.out.println("Scale:" + Scale);
    }
    
    // exporting points and connections to an X3D file
    public void exportX3D()
    {
        System.out.println(getClass().toString() + ".exportX3D()");
        // The points and connections exported are whatever processData last put into the lists, so
        // exporting before processData has run gives whatever the lists held then.
        super.exportX3D("UNIT2");
    }

    /**
     * Rebuilds the node and member lists from scratch, one module per (X_Index, Z_Index). Each
     * coordinate is (offset + (2/3)·index − (count − 1)/3) × ScaleX or ScaleZ, which centres the
     * grid. Example with Units_X = 3 and Size_X = 216: ScaleX = 216 / (7/3) ≈ 92.57, and T1 of the
     * last module lands at (1/2 + 4/3 − 2/3) × 92.57 = 108, exactly Size_X/2. The same algebra
     * puts the outermost top nodes at ±Size_X/2 for any count. Bottom nodes get −Depth/2 and top
     * nodes +Depth/2 as the second coordinate.
     */
    public void processData()
    {
        System.out.println(getClass().toString() + ".processData()");
        
        System.out.println("processing data for (" + Units_X + ", " + Units_Z + "), Scale (" + Scale + ")!");
        // The lists are created here if null, so processData can be the first method to use them.
        if (connectionList == null)
            connectionList = new ArrayList<>();
        if (pointList == null)
            pointList = new ArrayList<>();
        Node B1, B2, B3, B4, B5, B6, B7, B8, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16;
        Node NodeA;
        // These locals are reassigned for every module. In the merging branches some stay
        // unassigned and are never read there. Java's definite-assignment rules accept this only
        // because each use follows an assignment in the same branch, so adding a member that uses
        // a node the branch does not assign will not compile.
        Connection B1B2, B2B3, B3B4, B4B5, B5B6, B6B7, B7B8, B8B1, // 8 bottoms
                           T1T2, T1T5, T2T3, T2T6, T3T4, T3T7, T4T8, T5T6, T5T9, T6T7, T6T10, T7T8, T7T11, T8T12, T9T10, T9T13, T10T11, T10T14, T11T12, T11T15, T12T16, T13T14, T14T15, T15T16, // 24 tops 
                           B1T1, B1T2, B1T5, B1T6, B2T2, B2T3, B2T6, B2T7, B3T3, B3T4, B3T7, B3T8, B4T7, B4T8, B4T11, B4T12, B5T11, B5T12, B5T15, B5T16, B6T10, B6T11, B6T14,  B6T15,   B7T9, B7T10, B7T13, B7T14, B8T5, B8T6, B8T9, B8T10 // 32 webs
                           ;
        // Clearing both lists makes a repeated call replace the previous grid instead of appending
        // to it. It must come before the loop because the merging branches ask FindPoint for nodes
        // created earlier in this same call.
        pointList.clear(); connectionList.clear();
        // X is the outer loop and Z the inner one. When module (X, Z) is built, every module with
        // a smaller X and module (X, Z − 1) already exist, and the merging branches rely on this
        // order to look up their −X and −Z neighbours. Counts below one build nothing.
        for (int X_Index = 0; X_Index < Units_X; X_Index++)
        for (int Z_Index = 0; Z_Index < Units_Z; Z_Index++)
        {   
            // The first module creates all 24 nodes and 64 members. The other three branches
            // create only what earlier neighbours have not, so a shared node or member is never
            // added twice.
            if (X_Index == 0 && Z_Index == 0)
            {    // initializing unit
                // Bottom offsets are ±1/3 or 0, forming an eight-node ring with no centre node: B1
                // (1/3, 1/3), B2 (0, 1/3), B3 (−1/3, 1/3), then B4 (−1/3, 0), B5 (−1/3, −1/3), B6
                // (0, −1/3), B7 (1/3, −1/3) and B8 (1/3, 0).
                B1 = new Node((((1 / 3.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((1 / 3.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B1", X_Index, Z_Index);
                B2 = new Node((((0.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((1 / 3.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B2", X_Index, Z_Index);
                B3 = new Node((((-1 / 3.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((1 / 3.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B3", X_Index, Z_Index);
                B4 = new Node((((-1 / 3.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((0.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B4", X_Index, Z_Index);
                B5 = new Node((((-1 / 3.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((-1 / 3.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B5", X_Index, Z_Index);
                B6 = new Node((((0.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((-1 / 3.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B6", X_Index, Z_Index);
                B7 = new Node((((1 / 3.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((-1 / 3.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B7", X_Index, Z_Index);
                B8 = new Node((((1 / 3.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((0.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B8", X_Index, Z_Index);
                
                // Top offsets are ±1/2 and ±1/6, forming a 4 × 4 grid. T1–T4 share the row at 1/2
                // with x falling from 1/2 to −1/2, T5–T8 sit at 1/6, T9–T12 at −1/6 and T13–T16 at
                // −1/2. The grid is one scale unit wide, matching spansize 1 for a single module.
                T1 = new Node((((1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T1", X_Index, Z_Index);
                T2 = new Node((((1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T2", X_Index, Z_Index);
                T3 = new Node((((-1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T3", X_Index, Z_Index);
                T4 = new Node((((-1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T4", X_Index, Z_Index);
                T5 = new Node((((1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T5", X_Index, Z_Index); 
                T6 = new Node((((1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T6", X_Index, Z_Index);
                T7 = new Node((((-1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T7", X_Index, Z_Index);
                T8 = new Node((((-1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T8", X_Index, Z_Index);                       
                T9 = new Node((((1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((-1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T9", X_Index, Z_Index); 
                T10 = new Node((((1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((-1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T10", X_Index, Z_Index);
                T11 = new Node((((-1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((-1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T11", X_Index, Z_Index);
                T12 = new Node((((-1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((-1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T12", X_Index, Z_Index);
                T13 = new Node((((1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((-1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T13", X_Index, Z_Index);
                T14 = new Node((((1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((-1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T14", X_Index, Z_Index);
                T15 = new Node((((-1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((-1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T15", X_Index, Z_Index);
                T16 = new Node((((-1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((-1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T16", X_Index, Z_Index);
                
                // Bottoms
                B1B2 = new Connection(B1, B2);      B2B3 = new Connection(B2, B3);      B3B4 = new Connection(B3, B4);      B4B5 = new Connection(B4, B5);
                // The eight bottom members follow the ring order, and B8B1 closes it back to the
                // first node.
                B5B6 = new Connection(B5, B6);      B6B7 = new Connection(B6, B7);      B7B8 = new Connection(B7, B8);      B8B1 = new Connection(B8, B1);

                // Tops
                T1T2 = new Connection(T1, T2);      T1T5 = new Connection(T1, T5);      T2T3 = new Connection(T2, T3);      T2T6 = new Connection(T2, T6);      T3T4 = new Connection(T3, T4);      T3T7 = new Connection(T3, T7);      T4T8 = new Connection(T4, T8);
                // Each top node is joined to its next neighbour along X (T1T2, T2T3, …) and along
                // Z (T1T5, T5T9, …), 12 members each way; no diagonal top members are made.
                T5T6 = new Connection(T5, T6);      T5T9 = new Connection(T5, T9);      T6T7 = new Connection(T6, T7);      T6T10 = new Connection(T6, T10);    T7T8 = new Connection(T7, T8);      T7T11 = new Connection(T7, T11);    T8T12 = new Connection(T8, T12);
                T9T10 = new Connection(T9, T10);    T9T13 = new Connection(T9, T13);    T10T11 = new Connection(T10, T11);  T10T14 = new Connection(T10, T14);  T11T12 = new Connection(T11, T12);  T11T15 = new Connection(T11, T15);  T12T16 = new Connection(T12, T16);
                T13T14 = new Connection(T13, T14);  T14T15 = new Connection(T14, T15);  T15T16 = new Connection(T15, T16);                                    

                // Webs
                B1T1 = new Connection(B1, T1);      B1T2 = new Connection(B1, T2);      B1T5 = new Connection(B1, T5);      B1T6 = new Connection(B1, T6); 
                // Each bottom node gets four webs to the 2 × 2 block of top nodes around it. For
                // example, B1 at (1/3, 1/3) reaches T1, T2, T5 and T6, which sit at ±1/6 from it
                // on each axis.
                B2T2 = new Connection(B2, T2);      B2T3 = new Connection(B2, T3);      B2T6 = new Connection(B2, T6);      B2T7 = new Connection(B2, T7);
                B3T3 = new Connection(B3, T3);      B3T4 = new Connection(B3, T4);      B3T7 = new Connection(B3, T7);      B3T8 = new Connection(B3, T8);
                B4T7 = new Connection(B4, T7);      B4T8 = new Connection(B4, T8);      B4T11 = new Connection(B4, T11);    B4T12 = new Connection(B4, T12);
                B5T11 = new Connection(B5, T11);    B5T12 = new Connection(B5, T12);    B5T15 = new Connection(B5, T15);    B5T16 = new Connection(B5, T16);
                B6T10 = new Connection(B6, T10);    B6T11 = new Connection(B6, T11);    B6T14 = new Connection(B6, T14);    B6T15 = new Connection(B6, T15);
                B7T9 = new Connection(B7, T9);      B7T10 = new Connection(B7, T10);    B7T13 = new Connection(B7, T13);    B7T14 = new Connection(B7, T14);
                B8T5 = new Connection(B8, T5);      B8T6 = new Connection(B8, T6);      B8T9 = new Connection(B8, T9);      B8T10 = new Connection(B8, T10);

                // The merging branches later look these nodes up by name and module index, so the
                // names given here must match the ones they ask for.
                pointList.add(B1); pointList.add(B2); pointList.add(B3); pointList.add(B4); pointList.add(B5); pointList.add(B6); pointList.add(B7); pointList.add(B8); 
                pointList.add(T1); pointList.add(T2); pointList.add(T3); pointList.add(T4); pointList.add(T5); pointList.add(T6); pointList.add(T7); pointList.add(T8); pointList.add(T9); pointList.add(T10); pointList.add(T11); pointList.add(T12); pointList.add(T13); pointList.add(T14); pointList.add(T15); pointList.add(T16);

                connectionList.add(B1B2); connectionList.add(B2B3); connectionList.add(B3B4); connectionList.add(B4B5); connectionList.add(B5B6); connectionList.add(B6B7); connectionList.add(B7B8); connectionList.add(B8B1);
                connectionList.add(T1T2); connectionList.add(T1T5); connectionList.add(T2T3); connectionList.add(T2T6); connectionList.add(T3T4); connectionList.add(T3T7); connectionList.add(T4T8); connectionList.add(T5T6); connectionList.add(T5T9); connectionList.add(T6T7); connectionList.add(T6T10); connectionList.add(T7T8); connectionList.add(T7T11); connectionList.add(T8T12); connectionList.add(T9T10); connectionList.add(T9T13); connectionList.add(T10T11); connectionList.add(T10T14); connectionList.add(T11T12); connectionList.add(T11T15); connectionList.add(T12T16); connectionList.add(T13T14); connectionList.add(T14T15); connectionList.add(T15T16);
                connectionList.add(B1T1); connectionList.add(B1T2); connectionList.add(B1T5); connectionList.add(B1T6); connectionList.add(B2T2); connectionList.add(B2T3); connectionList.add(B2T6); connectionList.add(B2T7); connectionList.add(B3T3); connectionList.add(B3T4); connectionList.add(B3T7); connectionList.add(B3T8); connectionList.add(B4T7); connectionList.add(B4T8); connectionList.add(B4T11); connectionList.add(B4T12);  connectionList.add(B5T11); connectionList.add(B5T12); connectionList.add(B5T15); connectionList.add(B5T16); connectionList.add(B6T10); connectionList.add(B6T11); connectionList.add(B6T14); connectionList.add(B6T15); connectionList.add(B7T9); connectionList.add(B7T10); connectionList.add(B7T13); connectionList.add(B7T14); connectionList.add(B8T5); connectionList.add(B8T6); connectionList.add(B8T9); connectionList.add(B8T10);
                    
                // Member lengths are sampled from the first module only. Every module uses the
                // same offsets and scales, so these three members stand for all bottom, top and
                // web members. Only this branch assigns them, so they keep their earlier values
                // when no module is built.
                MemberLengthBottom = (float)B1B2.getLength();
                MemberLengthTop = (float)T1T2.getLength();
                MemberLengthWeb = (float)B1T1.getLength();                            
   
            }
            else if (X_Index ==0 && Z_Index > 0)
            {   // merging unit
                // A module further along Z in the first column shares its −Z side with module (0,
                // Z − 1), which sits 2/3 lower. That module's B3, B2 and B1 fall on this module's
                // B5, B6 and B7, and its top row T1–T4 falls on this module's T9–T12. Only B1–B4,
                // B8 and T1–T8 are new here.
                B1 = new Node((((1 / 3.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((1 / 3.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B1", X_Index, Z_Index);
                B2 = new Node((((0.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((1 / 3.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B2", X_Index, Z_Index);
                B3 = new Node((((-1 / 3.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((1 / 3.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B3", X_Index, Z_Index);
                B4 = new Node((((-1 / 3.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((0.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B4", X_Index, Z_Index);
                
                // Reusing the neighbour's Node objects instead of creating new ones at the same
                // place makes members from both modules meet at a single node.
                B5 = FindPoint("B3", X_Index, Z_Index-1);
                NodeA = FindPoint("B2", X_Index, Z_Index-1);
                B7 = FindPoint("B1", X_Index, Z_Index-1);                
                B8 = new Node((((1 / 3.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((0.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B8", X_Index, Z_Index);                                
                T1 = new Node((((1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T1", X_Index, Z_Index);
                T2 = new Node((((1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T2", X_Index, Z_Index);
                T3 = new Node((((-1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T3", X_Index, Z_Index);
                T4 = new Node((((-1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T4", X_Index, Z_Index);
                T5 = new Node((((1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T5", X_Index, Z_Index); 
                T6 = new Node((((1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T6", X_Index, Z_Index);
                T7 = new Node((((-1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T7", X_Index, Z_Index);
                T8 = new Node((((-1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T8", X_Index, Z_Index);                       
                
                // T9–T12 come from the neighbour's first top row. T13–T16 would coincide with its
                // second row and are not needed, because every member touching them was already
                // made with that neighbour.
                T9 = FindPoint("T1", X_Index, Z_Index-1);
                T10 = FindPoint("T2", X_Index, Z_Index-1);
                T11 = FindPoint("T3", X_Index, Z_Index-1);
                T12 = FindPoint("T4", X_Index, Z_Index-1);

                // Bottoms
                B1B2 = new Connection(B1, B2);      B2B3 = new Connection(B2, B3);      B3B4 = new Connection(B3, B4);      B4B5 = new Connection(B4, B5);
                // B5B6 and B6B7 are left out because they lie on the neighbour's B3B2 and B2B1.
                // B4B5 and B7B8 are kept because each joins a new node to an inherited one.
                B7B8 = new Connection(B7, B8);      B8B1 = new Connection(B8, B1);

                // Tops
                T1T2 = new Connection(T1, T2);      T1T5 = new Connection(T1, T5);      T2T3 = new Connection(T2, T3);      T2T6 = new Connection(T2, T6);      T3T4 = new Connection(T3, T4);      T3T7 = new Connection(T3, T7);      T4T8 = new Connection(T4, T8);
                // Top members reach into the inherited row through T5T9, T6T10, T7T11 and T8T12;
                // T9T10 and the rows below it belong to the neighbour.
                T5T6 = new Connection(T5, T6);      T5T9 = new Connection(T5, T9);      T6T7 = new Connection(T6, T7);      T6T10 = new Connection(T6, T10);    T7T8 = new Connection(T7, T8);      T7T11 = new Connection(T7, T11);    T8T12 = new Connection(T8, T12);

                // Webs
                B1T1 = new Connection(B1, T1);      B1T2 = new Connection(B1, T2);      B1T5 = new Connection(B1, T5);      B1T6 = new Connection(B1, T6); 
                B2T2 = new Connection(B2, T2);      B2T3 = new Connection(B2, T3);      B2T6 = new Connection(B2, T6);      B2T7 = new Connection(B2, T7);
                B3T3 = new Connection(B3, T3);      B3T4 = new Connection(B3, T4);      B3T7 = new Connection(B3, T7);      B3T8 = new Connection(B3, T8);
                B4T7 = new Connection(B4, T7);      B4T8 = new Connection(B4, T8);      B4T11 = new Connection(B4, T11);    B4T12 = new Connection(B4, T12);
                // Webs from B5, B6 and B7 are skipped because they lie on the neighbour's webs
                // from B3, B2 and B1. B4 and B8 still reach into the inherited row (B4T11, B4T12,
                // B8T9, B8T10).
                B8T5 = new Connection(B8, T5);      B8T6 = new Connection(B8, T6);      B8T9 = new Connection(B8, T9);      B8T10 = new Connection(B8, T10);

                // Only the 13 new nodes are added, so each shared node appears in pointList once,
                // under the module that created it.
                pointList.add(B1); pointList.add(B2); pointList.add(B3); pointList.add(B4);
                pointList.add(B8); 
                pointList.add(T1); pointList.add(T2); pointList.add(T3); pointList.add(T4); pointList.add(T5); pointList.add(T6); pointList.add(T7); pointList.add(T8);

                // 40 members are added here, 6 bottom, 14 top and 20 web, against 64 for a full
                // module.
                connectionList.add(B1B2); connectionList.add(B2B3); connectionList.add(B3B4); connectionList.add(B4B5);
                connectionList.add(B7B8); connectionList.add(B8B1);
                connectionList.add(T1T2); connectionList.add(T1T5); connectionList.add(T2T3); connectionList.add(T2T6); connectionList.add(T3T4); connectionList.add(T3T7); connectionList.add(T4T8); connectionList.add(T5T6); connectionList.add(T5T9); connectionList.add(T6T7); connectionList.add(T6T10); connectionList.add(T7T8); connectionList.add(T7T11); connectionList.add(T8T12);
                connectionList.add(B1T1); connectionList.add(B1T2); connectionList.add(B1T5); connectionList.add(B1T6); connectionList.add(B2T2); connectionList.add(B2T3); connectionList.add(B2T6); connectionList.add(B2T7); connectionList.add(B3T3); connectionList.add(B3T4); connectionList.add(B3T7); connectionList.add(B3T8); connectionList.add(B4T7); connectionList.add(B4T8); connectionList.add(B4T11); connectionList.add(B4T12);  
                connectionList.add(B8T5); connectionList.add(B8T6); connectionList.add(B8T9); connectionList.add(B8T10);             
            }
            else if (X_Index > 0 && Z_Index ==0)
            {   // merging unit
                // A module further along X in the first row shares its −X side with module (X − 1,
                // 0). That module's B1 and B7 fall on this module's B3 and B5, and its top column
                // T1, T5, T9, T13 falls on this module's T3, T7, T11, T15. New here are B1, B2,
                // B6, B7, B8 and the top columns at x = 1/2 and 1/6.
                B1 = new Node((((1 / 3.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((1 / 3.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B1", X_Index, Z_Index);
                B2 = new Node((((0.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((1 / 3.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B2", X_Index, Z_Index);
                
                B3 = FindPoint("B1", X_Index-1, Z_Index);
                B8 = FindPoint("B8", X_Index-1, Z_Index);                
                B5 = FindPoint("B7", X_Index-1, Z_Index);
                B6 = new Node((((0.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((-1 / 3.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B6", X_Index, Z_Index);
                B7 = new Node((((1 / 3.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((-1 / 3.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B7", X_Index, Z_Index);
                B8 = new Node((((1 / 3.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((0.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B8", X_Index, Z_Index);                                                
                
                
                T1 = new Node((((1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T1", X_Index, Z_Index);
                T2 = new Node((((1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T2", X_Index, Z_Index);
                // T4, T8, T12 and T16 would sit on the neighbour's T2, T6, T10 and T14, and no
                // member made in this branch touches them.
                T3 = FindPoint("T1", X_Index-1, Z_Index);
                T5 = new Node((((1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T5", X_Index, Z_Index); 
                T6 = new Node((((1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T6", X_Index, Z_Index);
                T7 = FindPoint("T5", X_Index-1, Z_Index);
                T9 = new Node((((1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((-1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T9", X_Index, Z_Index); 
                T10 = new Node((((1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((-1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T10", X_Index, Z_Index);
                T11 = FindPoint("T9", X_Index-1, Z_Index);
                T13 = new Node((((1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((-1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T13", X_Index, Z_Index);
                T14 = new Node((((1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((-1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T14", X_Index, Z_Index);
                T15 = FindPoint("T13", X_Index-1, Z_Index);

                // Bottoms
                B1B2 = new Connection(B1, B2);      B2B3 = new Connection(B2, B3);      B5B6 = new Connection(B5, B6);      B6B7 = new Connection(B6, B7);
                // B3B4 and B4B5 are omitted because they lie on the neighbour's B1B8 and B8B7.
                // B2B3 and B5B6 join new nodes to inherited ones.
                B7B8 = new Connection(B7, B8);      B8B1 = new Connection(B8, B1);

                // Tops
                T1T2 = new Connection(T1, T2);      T1T5 = new Connection(T1, T5);      T2T3 = new Connection(T2, T3);      T2T6 = new Connection(T2, T6);
                // Top members run along the two new columns and into the inherited x = −1/6 column
                // through T2T3, T6T7, T10T11 and T14T15, 14 members in all.
                T5T6 = new Connection(T5, T6);      T5T9 = new Connection(T5, T9);      T6T7 = new Connection(T6, T7);      T6T10 = new Connection(T6, T10);
                T9T10 = new Connection(T9, T10);    T9T13 = new Connection(T9, T13);    T10T11 = new Connection(T10, T11);  T10T14 = new Connection(T10, T14);
                T13T14 = new Connection(T13, T14);  T14T15 = new Connection(T14, T15);

                // Webs
                B1T1 = new Connection(B1, T1);      B1T2 = new Connection(B1, T2);      B1T5 = new Connection(B1, T5);      B1T6 = new Connection(B1, T6); 
                B2T2 = new Connection(B2, T2);      B2T3 = new Connection(B2, T3);      B2T6 = new Connection(B2, T6);      B2T7 = new Connection(B2, T7);
                // Webs are made only from the new bottom nodes B1, B2, B6, B7 and B8, 20 in all.
                // Those of B3, B4 and B5 lie on the neighbour's B1, B8 and B7 webs.
                B6T10 = new Connection(B6, T10);    B6T11 = new Connection(B6, T11);    B6T14 = new Connection(B6, T14);    B6T15 = new Connection(B6, T15);
                B7T9 = new Connection(B7, T9);      B7T10 = new Connection(B7, T10);    B7T13 = new Connection(B7, T13);    B7T14 = new Connection(B7, T14);
                B8T5 = new Connection(B8, T5);      B8T6 = new Connection(B8, T6);      B8T9 = new Connection(B8, T9);      B8T10 = new Connection(B8, T10);

                // 13 nodes are added: 5 bottom and 8 top.
                pointList.add(B1); pointList.add(B2); pointList.add(B6); pointList.add(B7); pointList.add(B8); 
                pointList.add(T1); pointList.add(T2); pointList.add(T5); pointList.add(T6); pointList.add(T9); pointList.add(T10); pointList.add(T13); pointList.add(T14);

                connectionList.add(B1B2); connectionList.add(B2B3); connectionList.add(B5B6); connectionList.add(B6B7); connectionList.add(B7B8); connectionList.add(B8B1);
                connectionList.add(T1T2); connectionList.add(T1T5); connectionList.add(T2T3); connectionList.add(T2T6); connectionList.add(T5T6); connectionList.add(T5T9); connectionList.add(T6T7); connectionList.add(T6T10); connectionList.add(T9T10); connectionList.add(T9T13); connectionList.add(T10T11); connectionList.add(T10T14); connectionList.add(T13T14); connectionList.add(T14T15);
                connectionList.add(B1T1); connectionList.add(B1T2); connectionList.add(B1T5); connectionList.add(B1T6); connectionList.add(B2T2); connectionList.add(B2T3); connectionList.add(B2T6); connectionList.add(B2T7); connectionList.add(B6T10); connectionList.add(B6T11); connectionList.add(B6T14); connectionList.add(B6T15); connectionList.add(B7T9); connectionList.add(B7T10); connectionList.add(B7T13); connectionList.add(B7T14);
                connectionList.add(B8T5); connectionList.add(B8T6); connectionList.add(B8T9); connectionList.add(B8T10);
            }
            else if (X_Index > 0 && Z_Index > 0)
            {   // merging unit
                // An interior module has both neighbours built. B3, T3 and T7 come from the −X
                // module, and B7, T9 and T10 from the −Z module. That leaves only B1, B2, B8, T1,
                // T2, T5 and T6 to create, 7 nodes per interior module.
                B1 = new Node((((1 / 3.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((1 / 3.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B1", X_Index, Z_Index);
                B2 = new Node((((0.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((1 / 3.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B2", X_Index, Z_Index);
                B3 = FindPoint("B1", X_Index-1, Z_Index);
                B7 = FindPoint("B1", X_Index, Z_Index-1);                
                B8 = new Node((((1 / 3.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, -Depth/2, (((0.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "B8", X_Index, Z_Index);
                
                T1 = new Node((((1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T1", X_Index, Z_Index);
                T2 = new Node((((1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 2.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T2", X_Index, Z_Index);
                T3 = FindPoint("T1", X_Index-1, Z_Index);
                T5 = new Node((((1 / 2.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T5", X_Index, Z_Index); 
                T6 = new Node((((1 / 6.0) + (2 / 3.0) * X_Index) - ((Units_X-1)*(1/3.0))) * ScaleX, +Depth/2, (((1 / 6.0) + (2 / 3.0) * Z_Index) - ((Units_Z-1)*(1/3.0))) * ScaleZ, "T6", X_Index, Z_Index);
                T7 = FindPoint("T5", X_Index-1, Z_Index);
                        
                // The −Z module's T1 and T2 sit 2/3 lower, at this module's (1/2, −1/6) and (1/6,
                // −1/6), the T9 and T10 positions.
                T9 = FindPoint("T1", X_Index, Z_Index-1);       
                T10 = FindPoint("T2", X_Index, Z_Index-1);                                                        
                NodeA = FindPoint("T1", X_Index-1, Z_Index-1);                                        
                

               // Every member made here touches at least one new node: 4 bottom, 8 top and 12 web,
               // 24 in all. Members that would join only inherited positions are left to the
               // modules that own them.
               B1B2 = new Connection(B1, B2);      B2B3 = new Connection(B2, B3);      B7B8 = new Connection(B7, B8);      B8B1 = new Connection(B8, B1);
               T1T2 = new Connection(T1, T2);      T1T5 = new Connection(T1, T5);      T2T3 = new Connection(T2, T3);      T2T6 = new Connection(T2, T6);      T5T6 = new Connection(T5, T6);      T5T9 = new Connection(T5, T9);      T6T7 = new Connection(T6, T7);      T6T10 = new Connection(T6, T10); 
               B1T1 = new Connection(B1, T1);      B1T2 = new Connection(B1, T2);      B1T5 = new Connection(B1, T5);      B1T6 = new Connection(B1, T6); 
               B2T2 = new Connection(B2, T2);      B2T3 = new Connection(B2, T3);      B2T6 = new Connection(B2, T6);      B2T7 = new Connection(B2, T7); 
               B8T5 = new Connection(B8, T5);      B8T6 = new Connection(B8, T6);      B8T9 = new Connection(B8, T9);      B8T10 = new Connection(B8, T10);

               // Only the 7 new nodes are added; the inherited ones are already in pointList from
               // their own modules.
               pointList.add(B1); pointList.add(B2);
               pointList.add(B8);
               pointList.add(T1); pointList.add(T2);
               pointList.add(T5); pointList.add(T6);

               connectionList.add(B1B2); connectionList.add(B2B3); connectionList.add(B7B8); connectionList.add(B8B1);
               connectionList.add(T1T2); connectionList.add(T1T5); connectionList.add(T2T3); connectionList.add(T2T6);
               connectionList.add(T5T6); connectionList.add(T5T9); connectionList.add(T6T7); connectionList.add(T6T10);
               connectionList.add(B1T1); connectionList.add(B1T2); connectionList.add(B1T5); connectionList.add(B1T6); connectionList.add(B2T2); connectionList.add(B2T3); connectionList.add(B2T6); connectionList.add(B2T7);
               connectionList.add(B8T5); connectionList.add(B8T6); connectionList.add(B8T9); connectionList.add(B8T10);  
            }
         
        }     // end of unit 
    }
    
    /**
     * Sets ForceTop, ForceBottom and ForceWeb for the members chosen by top, bottom and web in two
     * stages. First comes a base force from a moment M and shear V for the support type, then a
     * multiplication by alpha1, a fitted quadratic in n = Units_X·2, and alpha2. Support types
     * other than CORNER, EDGE, PYRAMID and TREE leave every force untouched. Both stages cover the
     * same four types, so each chosen force is overwritten before it is scaled, and repeated calls
     * do not compound. debug may be null; otherwise intermediate values are appended to it.
     */
    @SuppressWarnings({"empty-statement","empty-statement"})
    public void preCalculateForce(MainWindow.SupportType type, float load, boolean top, boolean bottom, boolean web, StringBuilder debug)
    {
        System.out.println(getClass().toString() + ".preCalculateForce()");
        
        // The exact float comparison means nothing is computed unless the plan is square. The
        // equations use Units_X for both directions, and the debug line prints Units_X·2 twice,
        // for example 8 by 8 when Units_X = 4.
        if (Size_X == Size_Z)
        {
            if (debug != null)
                debug.append("\n\tNumber of units used in equations: " + Units_X*2.f + " by " + Units_X*2.f);
            
            if (type == MainWindow.SupportType.CORNER || 
                type == MainWindow.SupportType.PYRAMID || type == MainWindow.SupportType.TREE)
            {
                // Size_X/Units_X/2, half a module span, appears in both M and theta. Example with
                // Size_X = 216, Units_X = 4 and load = 100: the half span is 27, and M = 0.153 ×
                // 18² × 27 × 0.1 / 12 ≈ 11.15.
                double M = 0.153*(Size_X/12.0)*(Size_X/12.0)*(Size_X/Units_X/2.0)*(load/1000.0)/12.0;
                // V is TotalArea times load/1000, divided by four, so for these types it depends
                // on the area field rather than on the span.
                double V = (double)(TotalArea)*(load/1000.0)/4.0;
                // theta is atan(√2·Depth / half span), and its sine later resolves V into the web
                // force. With Depth = 32.4 and a half span of 27, this is atan(1.697) ≈ 1.04 rad.
                double theta = Math.atan(Math.sqrt(2)*Depth / (Size_X/Units_X/2.0));
                if (top)
                {
                    // Continuing the example, −12 × 11.15 / 32.4 ≈ −4.13. The top force is
                    // negative and the bottom force positive.
                    double Ftop = -(12*M)/(Depth);
                    ForceTop = (float)Ftop;
                    if (debug != null)
                    {
                        debug.append("\n\tM: " + M);
                        debug.append("\n\tV: " + V);
                        debug.append("\n\ttheta: " + theta);
                        debug.append("\n\tF(k): " + ForceTop);
                    }
                }
                if (bottom)
                {
                    // The bottom force is twice the magnitude of the top one with the opposite
                    // sign, about +8.26 in the example.
                    double Fbottom = (12 * M / Depth)*2;
                    ForceBottom = (float)Fbottom;
                    if (debug != null)
                    {
                        debug.append("\n\tM: " + M);
                        debug.append("\n\tV: " + V);
                        debug.append("\n\ttheta: " + theta);
                        debug.append("\n\tF(k): " + Fbottom);
                    }
                }
                if (web)
                {
                    // V is divided by three times sin(theta); the EDGE branch below uses two
                    // instead.
                    double Fweb = -V/(3*Math.sin(theta));
                    ForceWeb = (float)Fweb;
                    if (debug != null)
                    {
                        debug.append("\n\tM: " + M);
                        debug.append("\n\tV: " + V);
                        debug.append("\n\ttheta: " + theta);
                        debug.append("\n\tF(k): " + Fweb);
                    }
                }
            }
            else if (type == MainWindow.SupportType.EDGE)
            {
                // For EDGE, M uses a factor of 8 and a fixed divisor in place of 0.153/12, and V
                // is built from the span instead of TotalArea. theta and the top and bottom
                // formulas are the same as in the branch above.
                double M = 8.0*(Size_X/12.0)*(Size_X/12.0)*(Size_X/Units_X/2.0)*(load/1000.0)/1168.9090924080292;
                double V = 8.0*(Size_X/12.0)*(Size_X/Units_X/2.0)*(load/1000.0)/372.07532016359784;
                double theta = Math.atan(Math.sqrt(2)*Depth / (Size_X/Units_X/2.0));
                if (top)
                {
                    double Ftop = -(12*M)/(Depth);
                    ForceTop = (float)Ftop;
                    if (debug != null)
                    {
                        debug.append("\n\tM: " + M);
                        debug.append("\n\tV: " + V);
                        debug.append("\n\ttheta: " + theta);
                        debug.append("\n\tF(k): " + ForceTop);
                    }
                }
                if (bottom)
                {
                    double Fbottom = (12 * M / Depth)*2;
                    ForceBottom = (float)Fbottom;
                    if (debug != null)
                    {
                        debug.append("\n\tM: " + M);
                        debug.append("\n\tV: " + V);
                        debug.append("\n\ttheta: " + theta);
                        debug.append("\n\tF(k): " + Fbottom);
                    }
                }
                if (web)
                {
                    double Fweb = -V/(2*Math.sin(theta));
                    ForceWeb = (float)Fweb;
                    if (debug != null)
                    {
                        debug.append("\n\tM: " + M);
                        debug.append("\n\tV: " + V);
                        debug.append("\n\ttheta: " + theta);
                        debug.append("\n\tF(k): " + Fweb);
                    }
                }
            }

            // Scales the forces with fitted factors depending on the number of units
            if (type == MainWindow.SupportType.CORNER)
            {
                // Each alpha1 below is p2·n² + p1·n + p0 with n = Units_X·2. For CORNER top
                // members and Units_X = 4 (n = 8): −0.005226 × 64 + 0.174961 × 8 + 0.203199 ≈
                // 1.2684. Above n = 16 the value is held at its n = 16 level, ≈ 1.6647. The
                // parabola peaks near n ≈ 16.7, so the cap keeps alpha1 from turning down for
                // larger grids.
                if (top)
                {
                    double p2 = -0.005226;
                    double p1 = 0.174961;
                    double p0 = 0.203199;
                    
                    double alpha1;
                    if(Units_X*2.0 <= 16.0)
                        alpha1 = (p2 * (Units_X*2) * (Units_X*2)) + (p1 * (Units_X*2)) + p0;
                    else
                        alpha1 = (p2 * (16) * (16)) + (p1 * (16)) + p0;
                    
                    if (debug != null)
                    {
                        debug.append("\n\tp2: " + p2);
                        debug.append("\n\tp1: " + p1);
                        debug.append("\n\tp0: " + p0);
                        debug.append("\n\talpha1: " + alpha1);
                    }
                    
                    // alpha2 is fixed at 1.0 here and in every branch below, so only alpha1
                    // changes the force; alpha2 is still written to debug.
                    double alpha2 = 1.0;
                    if (debug != null)
                    {
                        debug.append("\n\talpha2: " + alpha2);
                    }
                    // The scale multiplies the base force set in the first stage, with each factor
                    // cast to float, so the product is computed in float precision.
                    ForceTop = ForceTop*(float)alpha1 * (float)alpha2;
                }
                if (bottom)
                {
                    double p2 = -0.003466;
                    double p1 = 0.136398;
                    double p0 = 0.186657;
                    
                    double alpha1;
                    // CORNER bottom members cap n at 19, with the peak near 19.7. At n = 8:
                    // −0.221824 + 1.091184 + 0.186657 ≈ 1.0560.
                    if(Units_X*2.0 <= 19.0)
                        alpha1 = (p2 * (Units_X*2) * (Units_X*2)) + (p1 * (Units_X*2)) + p0;
                    else
                        alpha1 = (p2 * (19) * (19)) + (p1 * (19)) + p0;
                    
                    if (debug != null)
                    {
                        debug.append("\n\tp2: " + p2);
                        debug.append("\n\tp1: " + p1);
                        debug.append("\n\tp0: " + p0);
                        debug.append("\n\talpha1: " + alpha1);
                    }
                    
                    double alpha2 = 1.0;
                    if (debug != null)
                    {
                        debug.append("\n\talpha2: " + alpha2);
                    }
                    ForceBottom = ForceBottom*(float)alpha1 * (float)alpha2;
                }
                if (web)
                {
                    double p2 = 0;
                    double p1 = 0;
                    double p0 = 1.305937119;
                    
                    // With p2 and p1 both zero, the CORNER web factor is the constant 1.305937119
                    // for every grid size.
                    double alpha1 = (p2 * (Units_X*2) * (Units_X*2)) + (p1 * (Units_X*2)) + p0;
                    if (debug != null)
                    {
                        debug.append("\n\tp2: " + p2);
                        debug.append("\n\tp1: " + p1);
                        debug.append("\n\tp0: " + p0);
                        debug.append("\n\talpha1: " + alpha1);
                    }
                    
                    double alpha2 = 1.0;
                    if (debug != null)
                    {
                        debug.append("\n\talpha2: " + alpha2);
                    }
                    ForceWeb = ForceWeb*(float)alpha1 * (float)alpha2;
                }
            }
            else if (type == MainWindow.SupportType.EDGE)
            {
                if (top)
                {
                    double p2 = -0.000528;
                    double p1 = 0.015009;
                    double p0 = 0.805703;
                    
                    double alpha1;
                    // EDGE top members cap n at 14, with the peak near 14.2. At n = 8: −0.033792 +
                    // 0.120072 + 0.805703 ≈ 0.8920.
                    if(Units_X*2.0 <= 14.0)
                        alpha1 = (p2 * (Units_X*2) * (Units_X*2)) + (p1 * (Units_X*2)) + p0;
                    else
                        alpha1 = (p2 * (14) * (14)) + (p1 * (14)) + p0;
                        
                    
                    if (debug != null)
                    {
                        debug.append("\n\tp2: " + p2);
                        debug.append("\n\tp1: " + p1);
                        debug.append("\n\tp0: " + p0);
                        debug.append("\n\talpha1: " + alpha1);
                    }
                    
                    double alpha2 = 1.0;
                    if (debug != null)
                    {
                        debug.append("\n\talpha2: " + alpha2);
                    }
                    ForceTop = ForceTop*(float)alpha1 * (float)alpha2;
                }
                if (bottom)
                {
                    double p2 = -0.003656;
                    double p1 = 0.099908;
                    double p0 = 0.190311;
                    
                    // EDGE bottom members have no cap, and with negative p2 the factor falls again
                    // beyond n ≈ 13.7. At n = 8: −0.233984 + 0.799264 + 0.190311 ≈ 0.7556.
                    double alpha1 = (p2 * (Units_X*2) * (Units_X*2)) + (p1 * (Units_X*2)) + p0;
                    if (debug != null)
                    {
                        debug.append("\n\tp2: " + p2);
                        debug.append("\n\tp1: " + p1);
                        debug.append("\n\tp0: " + p0);
                        debug.append("\n\talpha1: " + alpha1);
                    }
                    
                    double alpha2 = 1.0;
                    if (debug != null)
                    {
                        debug.append("\n\talpha2: " + alpha2);
                    }
                    ForceBottom = ForceBottom*(float)alpha1 * (float)alpha2;
                }
                if (web)
                {
                    double p2 = 0;
                    double p1 = 0;
                    double p0 = 1.92862612;
                    
                    double alpha1;
                    // Units_X*2 % 4 groups as (Units_X*2) % 4, so this branch runs when Units_X is
                    // even. In that case p0 is scaled by a second quadratic: at n = 8, −0.1792 +
                    // 0.7304 + 0.41 = 0.9612, giving alpha1 ≈ 1.8538. For odd Units_X, such as n =
                    // 6, the else branch reduces to p0 = 1.92862612.
                    if(Units_X*2 % 4 == 0)
                    {
                        double a1 = -0.0028, a2 = 0.0913, a3 = 0.41;
                        alpha1 = (p0) * ((a1 * (Units_X*2) * (Units_X*2)) + (a2 * (Units_X*2)) + a3);
                    }
                    else
                    {
                        alpha1 = (p2 * (Units_X*2) * (Units_X*2)) + (p1 * (Units_X*2)) + p0;
                    }
                    
                    if (debug != null)
                    {
                        debug.append("\n\tp2: " + p2);
                        debug.append("\n\tp1: " + p1);
                        debug.append("\n\tp0: " + p0);
                        debug.append("\n\talpha1: " + alpha1);
                    }
                    
                    double alpha2 = 1.0;
                    if (debug != null)
                    {
                        debug.append("\n\talpha2: " + alpha2);
                    }
                    ForceWeb = ForceWeb*(float)alpha1 * (float)alpha2;
                }
            }
            else if (type == MainWindow.SupportType.PYRAMID || type == MainWindow.SupportType.TREE)
            {
                if (top)
                {
                    double p2 = 0.0006;
                    double p1 = 0.0829;
                    double p0 = -0.403;
                    
                    // PYRAMID and TREE top members use an uncapped quadratic with positive p2 and
                    // p1, so alpha1 grows with n. At n = 8: 0.0384 + 0.6632 − 0.403 = 0.2986.
                    double alpha1 = (p2 * (Units_X*2) * (Units_X*2)) + (p1 * (Units_X*2)) + p0;
                    if (debug != null)
                    {
                        debug.append("\n\tp2: " + p2);
                        debug.append("\n\tp1: " + p1);
                        debug.append("\n\tp0: " + p0);
                        debug.append("\n\talpha1: " + alpha1);
                    }
                    
                    double alpha2 = 1.0;
                    if (debug != null)
                    {
                        debug.append("\n\talpha2: " + alpha2);
                    }
                    ForceTop = ForceTop*(float)alpha1 * (float)alpha2;
                }
                if (bottom)
                {
                    double p2 = 0.0005;
                    double p1 = 0.0666;
                    double p0 = -0.3172;
                    
                    // At n = 8 the bottom factor is 0.032 + 0.5328 − 0.3172 = 0.2476.
                    double alpha1 = (p2 * (Units_X*2) * (Units_X*2)) + (p1 * (Units_X*2)) + p0;
                    if (debug != null)
                    {
                        debug.append("\n\tp2: " + p2);
                        debug.append("\n\tp1: " + p1);
                        debug.append("\n\tp0: " + p0);
                        debug.append("\n\talpha1: " + alpha1);
                    }
                    
                    double alpha2 = 1.0;
                    if (debug != null)
                    {
                        debug.append("\n\talpha2: " + alpha2);
                    }
                    
                    ForceBottom = ForceBottom*(float)alpha1 * (float)alpha2;
                }
                if (web)
                {
                    double p2 = -0.0043;
                    double p1 = 0.1125;
                    double p0 = -0.2346;
                    
                    double alpha1;
                    // The web factor is capped at n = 10, where it is ≈ 0.4604. At n = 8: −0.2752
                    // + 0.9 − 0.2346 = 0.3902.
                    if(Units_X*2.0 <= 10.0)
                        alpha1 = (p2 * (Units_X*2) * (Units_X*2)) + (p1 * (Units_X*2)) + p0;
                    else
                        alpha1 = (p2 * (10) * (10)) + (p1 * (10)) + p0;
                    
                    if (debug != null)
                    {
                        debug.append("\n\tp2: " + p2);
                        debug.append("\n\tp1: " + p1);
                        debug.append("\n\tp0: " + p0);
                        debug.append("\n\talpha1: " + alpha1);
                    }
                    
                    double alpha2 = 1.0;
                    if (debug != null)
                    {
                        debug.append("\n\talpha2: " + alpha2);
                    }
                    ForceWeb = ForceWeb*(float)alpha1 * (float)alpha2;
                }
            }
        }
    }
    
    /**
     * Triangulate tries to fill the triangles when possible
     */
    public void Triangulate(boolean createRoof, boolean calcLoad)
    {
        // Uses every top node A as a corner and first looks for triangles A–B–C whose three sides
        // are all connections. Only when A has none does it look for four-node cycles A–B–D–C and
        // split each along a diagonal. triMemory keeps each triangle once whatever its vertex
        // order, and quadMemory keeps each quad once whatever its corner order. Both are needed
        // because the nested loops reach the same shape through every ordered neighbour pair and
        // from several corners. Roof triangles are added only when createRoof is set, and loads
        // only when calcLoad is set.
        System.out.println(getClass().toString() + ".Triangulate()");
        ArrayList<QuadMemory> quadMemory = new ArrayList<>();
        ArrayList<NodeMemory> triMemory = new ArrayList<>();
        
        for (int currentIndex = 0; currentIndex < pointList.size(); currentIndex++)
        {
            // GOING OVER EACH POINT TO TRY TO TRIANGULATE
            Node node_1 = pointList.get(currentIndex);
            // Only nodes named with a leading "T", the top nodes created in processData, serve as
            // corners or neighbours here, so bottom nodes and web members never take part.
            if (node_1.getName().startsWith("T"))
            {
                boolean triangle = false;
                ArrayList<Node> connectivityList = node_1.getConnectivityList();  // Gets a list of points that are connected to the current node
                for (int i = 0; i<connectivityList.size(); i++)
                {   // Going over member connected to the current point (node)
                    Node node_2 = connectivityList.get(i);         // GETTING A SECONDARY POINT
                    if (node_2.getName().startsWith("T"))
                    {   // Checking if the current point has top connections
                        // point B is connected to A -- A -> B  
                        // point C is connected to B and A -- A -> B -> C
                        for (int j = 0; j<connectivityList.size(); j++)
                        {   // Checking another point that is top and connected to the first point A!
                            Node node_3 = connectivityList.get(j);
                            // B and C are two distinct top neighbours of A. Each unordered pair is
                            // seen twice, as (B, C) and (C, B), which is why the memory check
                            // below compares every ordering.
                            if (node_3.getName().startsWith("T") && node_2 != node_3)
                            {   // Checking if the nodes are unique!
                                ArrayList<Node> connectivityList_2 = node_2.getConnectivityList();
                                for (int k = 0; k < connectivityList_2.size(); k++)
                                {
                                    // A triangle exists when C is also in B's own connectivity
                                    // list. The test uses reference equality, so it depends on
                                    // shared positions being a single Node object.
                                    if (connectivityList_2.get(k).getName().startsWith("T")
                                     && connectivityList_2.get(k) == node_3) 
                                    {   // Point B started from A, and connects to C, which is also connected to A!
                                        // a cycle of three points was created!
                                        // A -> B -> C -> A
                                        triangle = true;
                                        boolean hasInMemory = false;
                                        for (int lm = 0; lm < triMemory.size(); lm++)
                                        {
                                            NodeMemory mem = triMemory.get(lm);
                                            // All six permutations are compared by reference, so
                                            // an A–B–C triangle found from any corner or in any
                                            // direction matches the single stored entry.
                                            if ((mem.n1 == node_1 && mem.n2 == node_2 && mem.n3 == node_3) ||
                                                (mem.n1 == node_1 && mem.n2 == node_3 && mem.n3 == node_2) ||
                                                (mem.n1 == node_2 && mem.n2 == node_1 && mem.n3 == node_3) ||
                                                (mem.n1 == node_2 && mem.n2 == node_3 && mem.n3 == node_1) ||
                                                (mem.n1 == node_3 && mem.n2 == node_2 && mem.n3 == node_1) ||
                                                (mem.n1 == node_3 && mem.n2 == node_1 && mem.n3 == node_2))
                                            {   // Got this triangle in memory already
                                                hasInMemory = true;
                                                break;
                                            }
                                        }
                                        if (!hasInMemory)
                                        {
                                            triMemory.add(new NodeMemory(node_1, node_2, node_3));   // Adding it to memory!                                            
                                            // The triangle goes to the scene twice, in the orders
                                            // A, B, C and A, C, B, so both windings exist; both
                                            // copies use the same trailing values.
                                            if (createRoof)
                                                AddTriangleToScene(node_1, node_2, node_3, 1.0f, 0.0f, 0.0f);                                            
                                            if (createRoof)
                                                AddTriangleToScene(node_1, node_3, node_2, 1.0f, 0.0f, 0.0f);
                                            // Load is added once per triangle, not once per
                                            // winding, and only for triangles found in this first
                                            // pass.
                                            if (calcLoad)
                                                AddLoadTri(node_1, node_2, node_3);                                                                                             
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The quad search runs only for a corner with no triangle at all; a node that
                // touches even one triangle contributes no quads.
                if (triangle == false)
                {   // didn't find a triangle... trying a square ;-)
                    for (int i = 0; i<connectivityList.size(); i++)
                    {   // Going over member connected to the current point (node)
                        Node node_2 = connectivityList.get(i);
                            if (node_2.getName().startsWith("T"))
                        {   // Checking if the current point has top connections
                            // point B is connected to A -- A --> B  
                            // point C is connected to B and A -- A --> B --> C
                            for (int j = 0; j<connectivityList.size(); j++)
                            {   // Checking another point that is top and connected to the first point!
                                Node node_3 = connectivityList.get(j);
                                if (node_3.getName().startsWith("T") && node_2 != node_3)
                                {   // Checking if the nodes are unique!
                                    ArrayList<Node> connectivityList_2 = node_2.getConnectivityList();
                                    ArrayList<Node> connectivityList_3 = node_3.getConnectivityList();
                                    for (int k = 0; k < connectivityList_2.size(); k++)
                                    {
                                        if (connectivityList_2.get(k).getName().startsWith("T"))
                                        {
                                            for (int l = 0; l< connectivityList_3.size(); l++)
                                            {
                                                // D is a top node found in both B's and C's lists,
                                                // which closes the cycle A–B–D–C. The pointList
                                                // index check drops the case where D is A itself.
                                                if (connectivityList_3.get(l).getName().startsWith("T") &&
                                                     connectivityList_2.get(k) == connectivityList_3.get(l))
                                                {   // found a cycle of four points!
                                                    // A -> B, A -> C, B -> D, C -> D
                                                    
                                                    if (pointList.indexOf(connectivityList_2.get(k)) != pointList.indexOf(node_1) &&
                                                        pointList.indexOf(connectivityList_3.get(l)) != pointList.indexOf(node_1))
                                                    {
                                                        // When row and column both rise, or both fall, from
                                                        // A to D, the quad is cut along A–D and this branch
                                                        // records triangle A–B–D; the matching A–C–D comes
                                                        // when the loops reach the pair (C, B). Otherwise
                                                        // the cut runs along B–C, which gives A–B–C and
                                                        // B–C–D.
                                                        Node node_4 = connectivityList_2.get(k);         // GETTING THE 4 PONT

                                                        // The direction of the diagonal A -> D decides how the quad is split into triangles
                                                        if ((node_1.getRow() > node_4.getRow() && node_1.getColumn() > node_4.getColumn()) ||
                                                            (node_4.getRow() > node_1.getRow() && node_4.getColumn() > node_1.getColumn()))
                                                        {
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
                                                                {   // Got this triangle in memory already
                                                                    hasInMemory = true;
                                                                    break;
                                                                }

                                                            }
                                                            if (!hasInMemory)
                                                            {
                                                                // Triangles from quads are stored in triMemory so
                                                                // that other corners do not add them again, but they
                                                                // never call AddLoadTri; their load is handled
                                                                // through quadMemory instead.
                                                                triMemory.add(new NodeMemory(node_1, node_2, node_4));
                                                                // Unlike the other triangles, the two windings here
                                                                // use different trailing values, (0, 1, 0) and (0,
                                                                // 0, 1).
                                                                if (createRoof)
                                                                    AddTriangleToScene(node_1, node_4, node_2, 0.0f, 1.0f, 0.0f);
                                                                if (createRoof)    
                                                                    AddTriangleToScene(node_1, node_2, node_4, 0.0f, 0.0f, 1.0f);                                            
                                                            }
                                                        }
                                                        else
                                                        {
                                                            boolean hasInMemory = false;
                                                            for (int lm = 0; lm < triMemory.size(); lm++)
                                                            {
                                                                NodeMemory mem = triMemory.get(lm);
                                                                if ((mem.n1 == node_1 && mem.n2 == node_2 && mem.n3 == node_3) ||
                                                                    (mem.n1 == node_1 && mem.n2 == node_3 && mem.n3 == node_2) ||
                                                                    (mem.n1 == node_2 && mem.n2 == node_1 && mem.n3 == node_3) ||
                                                                    (mem.n1 == node_2 && mem.n2 == node_3 && mem.n3 == node_1) ||
                                                                    (mem.n1 == node_3 && mem.n2 == node_2 && mem.n3 == node_1) ||
                                                                    (mem.n1 == node_3 && mem.n2 == node_1 && mem.n3 == node_2))
                                                                {   // Got this triangle in memory already
                                                                    hasInMemory = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (!hasInMemory)
                                                            {
                                                                triMemory.add(new NodeMemory(node_1, node_2, node_3));
                                                                if (createRoof)
                                                                    AddTriangleToScene(node_1, node_2, node_3, 1.0f, 1.0f, 0.0f);                                            
                                                                if (createRoof)    
                                                                    AddTriangleToScene(node_1, node_3, node_2, 1.0f, 1.0f, 0.0f);
                                                            }

                                                            // hasInMemory is reset because B–C–D is checked on
                                                            // its own: it may already have been stored from
                                                            // another corner even when A–B–C was new.
                                                            hasInMemory = false;
                                                            for (int lm = 0; lm < triMemory.size(); lm++)
                                                            {
                                                                NodeMemory mem = triMemory.get(lm);
                                                                if ((mem.n1 == node_4 && mem.n2 == node_2 && mem.n3 == node_3) ||
                                                                    (mem.n1 == node_4 && mem.n2 == node_3 && mem.n3 == node_2) ||
                                                                    (mem.n1 == node_2 && mem.n2 == node_4 && mem.n3 == node_3) ||
                                                                    (mem.n1 == node_2 && mem.n2 == node_3 && mem.n3 == node_4) ||
                                                                    (mem.n1 == node_3 && mem.n2 == node_2 && mem.n3 == node_4) ||
                                                                    (mem.n1 == node_3 && mem.n2 == node_4 && mem.n3 == node_2))
                                                                {   // Got this triangle in memory already
                                                                    hasInMemory = true;
                                                                    break;
                                                                }

                                                            }
                                                            if (!hasInMemory)
                                                            {
                                                                triMemory.add(new NodeMemory(node_2, node_3, node_4));
                                                                if (createRoof)
                                                                    AddTriangleToScene(node_2, node_3, node_4, 0.0f, 1.0f, 1.0f);                                            
                                                                if (createRoof)   
                                                                    AddTriangleToScene(node_2, node_4, node_3, 0.0f, 1.0f, 1.0f);
                                                            }
                                                        }


                                                        // The quad is recorded in either diagonal case. A
                                                        // stored quad matches when each of its corners is
                                                        // one of the four current nodes, so any rotation or
                                                        // reflection of the same quad counts as a duplicate.
                                                        boolean hasInMemory = false;
                                                        for (int lm = 0; lm < quadMemory.size(); lm++)
                                                        {                                               
                                                            QuadMemory mem = quadMemory.get(lm);

                                                            if ((mem.n1 == node_1    || mem.n1 == node_2    || mem.n1 == node_3    || mem.n1 == node_4) &&
                                                                (mem.n2 == node_1    || mem.n2 == node_2    || mem.n2 == node_3    || mem.n2 == node_4) &&
                                                                (mem.n3 == node_1    || mem.n3 == node_2    || mem.n3 == node_3    || mem.n3 == node_4) &&
                                                                (mem.n4 == node_1    || mem.n4 == node_2    || mem.n4 == node_3    || mem.n4 == node_4))
                                                            {   // Got this quad in memory already
                                                                hasInMemory = true;
                                                                break;
                                                            }

                                                        }
                                                        if (!hasInMemory)
                                                        {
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
            }
        }
        
        // tesselateTriangles is only read here; its value comes from outside this method.
        if (createRoof)
            System.out.println("Number of triangles (real): " + tesselateTriangles);        
        // Quad loads are computed after the walk, so CalculateQuadLoad receives the complete list
        // with each quad appearing once.
        if (calcLoad)
            CalculateQuadLoad(quadMemory, false);               // Quad load...
    }
}
