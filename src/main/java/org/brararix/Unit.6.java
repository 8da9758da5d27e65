package org.brararix;
import java.util.ArrayList;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.zenvatro.AISCFileDatabaseHandler;
import org.cysazo.MainWindow;
import org.web3d.x3d.sai.MFInt32;
import org.web3d.x3d.sai.MFVec3f;
import org.web3d.x3d.sai.SFColor;
import org.web3d.x3d.sai.SFFloat;
import org.web3d.x3d.sai.SFNode;
import org.web3d.x3d.sai.SFRotation;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DRoute;
import org.web3d.x3d.sai.X3DScene;

public abstract class Unit
{

    protected ArrayList<Node> pointList;
    protected ArrayList<Connection> connectionList;
    protected float Scale;
    protected float Depth;
    protected float DefaultDepthRatio;
    protected float Size_X;
    protected float Size_Z;
    protected float UnitScale_X;
    protected float UnitScale_Z;
    protected int Units_X;
    protected int Units_Z;
    protected float TotalArea;
    protected float SIDeadLoad;
    protected float SnowLoad;
    protected float ForceTop;
    protected float ForceWeb;
    protected float ForceBottom;
    protected float CantileverRatio;
    protected float CantileverA;
    protected float CantileverB;
    protected float MemberLengthTop;
    protected X3DScene mainScene;
    protected int tesselateTriangles;
    private float min_stress;
    private float max_stress;
    private float min_force;
    private float max_force;
    private float min_force_top;
    private float max_force_top;
    private float min_force_bottom;
    private float max_force_bottom;
    private float min_force_web;
    private float max_force_web;
    private float scale_factor;
    private boolean deflected;
    private ArrayList<X3DRoute> route;
    private  AISCFileDatabaseHandler databaseHandler;
    private double[] At;
    private float sizeTop;
    private float sizeBot;
    private MainWindow.SupportType initialSupportType;
    private float cycleInterval;

    /**
     * Dynamic
     * Removes any deflection/animation that is being played
     */
    public void removeDeflection()
    {
        System.out.println(this.getClass().toString() + ".removeDeflection()");
        // Nothing is removed unless a deflection is active. This also keeps a second call from
        // reaching the route list, which is set to null below.
        if(deflected)
        {
            // Routes are taken from the list in a fixed order: one for each point whose name does
            // not start with "U", then three for each connection. The list must have been filled
            // in exactly that order, or the wrong route is removed.
            int routeCounter = 0;
            //animate points
            for(int i = 0; i < pointList.size(); i++)
            {
                Node p = pointList.get(i);
                // Points named "U..." own no interpolator or route, so they must not advance the
                // route counter.
                if(!(p.getName().startsWith("U")))
                {
                    mainScene.removeRoute(route.get(routeCounter++));
                    X3DNode pointPositionInterpolator = mainScene.getNamedNode("pointPositionInterpolator-" + i);
                    mainScene.removeRootNode(pointPositionInterpolator);

                }
            }
            //animate connections
            for(int i = 0; i < connectionList.size(); i++)
            {
                mainScene.removeRoute(route.get(routeCounter++));
                X3DNode connectionPositionInterpolator = mainScene.getNamedNode("connectionPositionInterpolator-" + i);
                mainScene.removeRootNode(connectionPositionInterpolator);

                mainScene.removeRoute(route.get(routeCounter++));
                X3DNode orientationInterpolatorXZ = mainScene.getNamedNode("orientationInterpolatorXZ-" + i);
                mainScene.removeRootNode(orientationInterpolatorXZ);

                mainScene.removeRoute(route.get(routeCounter++));
                X3DNode connectionScaleInterpolator = mainScene.getNamedNode("connectionScaleInterpolator-" + i);
                mainScene.removeRootNode(connectionScaleInterpolator);

                // The rotation parent is kept in the scene, not removed. Its rotation is reset to
                // angle 0 about the y axis so the member returns to its undeflected orientation.
                X3DNode rotxz = mainScene.getNamedNode("connectionRotationParent-" + i);
                SFRotation rotationField = (SFRotation) rotxz.getField("rotation");
                rotationField.setValue(new float[]{0,1,0,0});
            }
            route.clear();
            // Nulling the list means the next deflection must build a new one.
            route = null;
            deflected = false;
            // The scene graph is refreshed only after every route and interpolator is gone and the
            // flag is cleared.
            this.updateXj3DSceneGraph();
        }
    }

    /**
     * Dynamic
     * Changes the animation cycle interval
     * @param time the cycle interval
     */
    public void changeCycleInterval(float time)
    {
        System.out.println(this.getClass().toString() + ".changeCycleInterval()");
        this.cycleInterval = time;
    }

    /**
     * Dynamic deflection type, represent stress value
     * @param s value of stress
     */
    public void setMinStress(float s)
    {
        this.min_stress = s;
    }
    
    /**
     * Dynamic deflection type, represent stress value
     * @param s value of stress
     */
    public void setMaxStress(float s)
    {
        this.max_stress = s;
    }
    
    /**
     * Dynamic deflection type, represent force value
     * @param f value of force
     */
    public void setMinForce(float f)
    {
        this.min_force = f;
    }
    
    /**
     * Dynamic deflection type, represent force value
     * @param f value of force
     */
    public void setMaxForce(float f)
    {
        this.max_force = f;
    }
    
    /**
     * Dynamic deflection type, represent force value
     * @param f value of force
     */
    public void setMinForceTop(float f)
    {
        this.min_force_top = f;
    }
    
    /**
     * Dynamic deflection type, represent force value
     * @param f value of force
     */
    public void setMaxForceTop(float f)
    {
        this.max_force_top = f;
    }
    
    /**
     * Dynamic deflection type, represent force value
     * @param f value of force
     */
    public void setMinForceBottom(float f)
    {
        this.min_force_bottom = f;
    }
    
    /**
     * Dynamic deflection type, represent force value
     * @param f value of force
     */
    public void setMaxForceBottom(float f)
    {
        this.max_force_bottom = f;
    }
    
    /**
     * Dynamic deflection type, represent force value
     * @param f value of force
     */
    public void setMinForceWeb(float f)
    {
        this.min_force_web = f;

    }
    
    /**
     * Dynamic deflection type, represent force value
     * @param f value of force
     */
    public void setMaxForceWeb(float f)
    {
        this.max_force_web = f;
    }
    
    /**
     * Dynamic deflection type
     * @param s value of scale factor
     */
    public void setScaleFactor(float s)
    {
        this.scale_factor = s;
    }
    
    /**
     * Dynamic deflection type
     * @return scale factor
     */
    public float getScaleFactor()
    {
        return this.scale_factor;
    }

    /**
     *
     * @return boolean <b>true</b> if two nodes (x,y,z) are the same, <b>false</b> otherwise
     */
    public boolean findDuplicates()
    {
        System.out.println(this.getClass().toString() + ".findDuplicates()");
        // Each pair is compared once, so the cost grows with the square of the node count. The
        // first matching pair is logged and stops the search.
        for(int i = 0; i < pointList.size(); i++)
        {
            for(int j = i+1; j < pointList.size(); j++)
            {
                if (Node.compare(pointList.get(i), pointList.get(j)))
                {
                    System.out.println("Duplicate nodes: " + pointList.get(i).getName() + "("
                            + pointList.get(i).getI() + "," + pointList.get(i).getJ() + ") == " +
                            pointList.get(j).getName() + "(" + pointList.get(j).getI() + "," + pointList.get(j).getJ() + ")");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Computes the cantilever ratio, the top layer area and the layer sizes
     * from the x extents of the top, column and bottom nodes
     */
    public void calculateCantileverRatio()
    {
        System.out.println(this.getClass().toString() + ".calculateCantileverRatio()");
        // The extents start from the sentinels 2^15 = 32768 and (-2)^15 = -32768. A prefix with no
        // nodes keeps both sentinel values.
        float minTop = (float)Math.pow(2, 15);
        float maxTop = (float)Math.pow(-2, 15);

        float minCol = (float)Math.pow(2, 15);
        float maxCol = (float)Math.pow(-2, 15);

        float minBot = (float)Math.pow(2, 15);
        float maxBot = (float)Math.pow(-2, 15);

        for(int currentIndex = 0; currentIndex < pointList.size(); currentIndex++)
        {            
            Node node_1 = pointList.get(currentIndex);         
            // Only the first letter of a node name decides its layer. Names starting with none of
            // "T", "U" or "B" are ignored.
            if(node_1.getName().startsWith("T"))
            {
                float x = (float)node_1.getX();
                if (x < minTop)
                    minTop = x;
                if (x > maxTop)
                    maxTop = x;
            }
            else if(node_1.getName().startsWith("U"))
            {
                float x = (float)node_1.getX();
                if (x < minCol)
                    minCol = x;
                if (x > maxCol)
                    maxCol = x;
            }
            else if(node_1.getName().startsWith("B"))
            {
                float x = (float)node_1.getX();
                if (x < minBot)
                    minBot = x;
                if (x > maxBot)
                    maxBot = x;
            }
            
        }
        // When the layer reaches below zero, min becomes its absolute value and max becomes the
        // full span. For example, top x from -60 to 60 gives minTop 60 and maxTop 120.
        if (minTop < 0)
        {
            minTop = Math.abs(minTop);
            maxTop = minTop + maxTop;
        }
        if (minCol < 0)
        {
            minCol = Math.abs(minCol);
            maxCol = minCol + maxCol;
        }
        if (minBot < 0)
        {
            minBot = Math.abs(minBot);
            maxBot = minBot + maxBot;
        }

        System.out.println("minTop: " + minTop + "   maxTop: " + maxTop);
        System.out.println("minCol: " + minCol + "   maxCol: " + maxCol);
        System.out.println("minBot: " + minBot + "   maxBot: " + maxBot);

        // Worked example: top -60..60 gives 60 and 120; bottom -48..48 gives 48 and 96. That
        // yields A = (180 - 144) / 2 = 18, B = 144 and a ratio of 0.125.
        CantileverA = ((minTop + maxTop) - (minBot + maxBot)) / 2;
        CantileverB = minBot + maxBot;
        CantileverRatio = CantileverA / CantileverB;        
        // With maxTop 120 this gives (120/12)^2 = 100.
        TotalArea = (float)(((maxTop/12) * (maxTop/12)));
        
        System.out.println("CantileverRatio: " + CantileverA + " / " + CantileverB + " = " + CantileverRatio);        
        
        sizeTop = maxTop;
        sizeBot = maxBot;
        
        // When the top and bottom extents match there is no overhang, so the ratio is forced to 0
        // after the division.
        if((minTop == minBot) && (maxTop == maxBot))
        {
            CantileverRatio = 0;
        }

    }

    /**
     * Checks that the design meets maximum capacity specifications given definition
     * @param debug if not null will contain the log information
     * @return boolean <b>true</b> if design meets specifications, <b>false</b> otherwise
     */
    public boolean checkDesign(StringBuilder debug)
    {
        System.out.println(this.getClass().toString() + ".checkDesign()");
        
        // The database is loaded again on every design check, before any entry is read.
        databaseHandler.LoadDatabase();
        
        // The ratio is recalculated here only when it still holds the -32768 sentinel. Any other
        // value, including 0, is used as it stands.
        if(CantileverRatio == (float)Math.pow(-2, 15))
        {
            calculateCantileverRatio();
        }
        
        if ( debug != null )
        {
            debug.append("Checking design...");
            debug.append("\n\nInput data:");
            debug.append("\n\tInitial Unit Size: " + Scale);
            debug.append("\n\tDepth: " + Depth);
            debug.append("\n\tSize(x): " + Size_X);
            debug.append("\n\tSize(z): " + Size_Z);
            debug.append("\n\tNumber of Modules(x): " + Units_X);
            debug.append("\n\tNumber of Modules(z): " + Units_Z);
            debug.append("\n\nPre-calculated data:");
            debug.append("\n\tUnit Scale(x): " + UnitScale_X);
            debug.append("\n\tUnit Scale(z): " + UnitScale_Z);
            debug.append("\n\tDefault unit size/depth ratio: " + DefaultDepthRatio);
            debug.append("\n\tArea of Top Layer: " + TotalArea);
            debug.append("\n\tCantilever Ratio: " + CantileverRatio);
            debug.append("\n\tSuper Imposed Dead Load (area): " + SIDeadLoad);
            debug.append("\n\tSnow Load (projected area): " + SnowLoad);
        }
        
        //iterative locals
        float load = SIDeadLoad + SnowLoad;
        At = new double[3];
        int maxit;
        double A0;
        double A2;
        double A1;
        double Fa;
        double Cc;
        double r;
        double klr;
        double k;
        double selfWeight;
        // -1 marks a layer with no section chosen yet. Chosen entries carry over from one outer
        // pass to the next.
        int[] selectedEntry = {-1,-1,-1};
        double[] memberWeight;
        float Force; 
        int location;
        
        // Three fixed passes. The first uses only the superimposed dead load plus snow load. Each
        // later pass adds the self-weight computed from the sections chosen in the previous pass.
        for(int it = 0; it < 3; it++)
        {
            memberWeight = new double[3];

            for ( location = 0; location < 3; location++ )
            {
                //retrieve Force for current location (Top, Bottom, Web)
                if ( location == 0 )
                {
                if ( debug != null)
                    debug.append("\n\nTOP LAYER (iteration " + it + ")");
                // The boolean flags select which layer force is computed. The matching force field
                // is read on the next line.
                preCalculateForce(initialSupportType, load, true, false, false, debug);
                Force = ForceTop;
                }
                else if ( location == 1 )
                {
                if ( debug != null)
                    debug.append("\n\nBOTTOM LAYER (iteration " + it + ")");
                preCalculateForce(initialSupportType, load, false, true, false, debug);
                Force = ForceBottom;
                }
                else // location == 2
                {
                if ( debug != null)
                    debug.append("\n\nWEB LAYER (iteration " + it + ")");
                preCalculateForce(initialSupportType, load, false, false, true, debug);
                Force = ForceWeb;
                }
        
                if ( debug != null )
                {
                    debug.append("\n\tLoad: " + load);
                    debug.append("\n\tCalculated Force: " + Force);
                }

                //if force calculated from api is negative(compression) check over-loaded
                if(Force < 0)
                {
                    if ( debug != null )
                        debug.append("\n\tCompression Algorithm");
                    // This is the starting area guess for compression. It is replaced by the
                    // required area A2 whenever the chosen section is too small.
                    A0 = (Math.abs(Force))/ 25.2;
                    if ( debug != null )
                        debug.append("\n\t\tA0: " + A0);
                    // At most 10 tries. If none satisfies A1 >= A2, the last section tried is kept
                    // anyway.
                    maxit = 10;
                    do
                    {
                        if ( debug != null )
                            debug.append("\n\tIteration: " + (10 - maxit));
                        A1 = Double.MAX_VALUE;

                        //find database entry tht closest matches A0
                        for(int i = 0; i < databaseHandler.GetNumberOfEntries(); i++)
                        {
                            String value = databaseHandler.GetColumn("A", i);
                            if(value != null)
                            {
                                double parsedValue = (double) Double.parseDouble(value);
                                // Compression picks the smallest listed area that is greater than
                                // or equal to the target. Rows with no "A" value are skipped.
                                if(parsedValue >= A0)
                                {
                                    if(parsedValue <  A1)
                                    {
                                        A1 = parsedValue; // this is the value that closest matches A0
                                        selectedEntry[location] = i; //this is the point entry of the closest matching value                                                                            
                                    }
                                }
                            }
                        }
                        // No listed section is large enough, so the whole check fails at once and
                        // no connection is updated.
                        if (A1 == Double.MAX_VALUE)
                        {
                            return false;
                        }
                        if ( debug != null )
                            debug.append("\n\t\t\tA1: " + A1);
                        Cc = 116.74525128133669;
                        if ( debug != null )
                            debug.append("\n\t\t\tCc: " + Cc);
                        //formula for calculating r (radius of gyration)
                        String value = databaseHandler.GetColumn("Ix", selectedEntry[location]);
                        // Radius of gyration is taken as sqrt(Ix / A) from the chosen row, not
                        // from the "rx" column that is later copied onto the connections.
                        r = Math.sqrt(Double.parseDouble(value) / A1);
                        if ( debug != null )
                            debug.append("\n\t\t\tr: " + r);

                        k = 1;
                        // The effective length factor is 1, and the top member length is used for
                        // all three layers.
                        klr = (k * MemberLengthTop) / r;                                            
                        if ( debug != null )
                            debug.append("\n\t\t\tk*l/r: " + klr);

                        // Below Cc the allowable stress Fa uses the first branch; at or above Cc
                        // it uses the second branch. Cc itself stays the same on every pass.
                        if(klr < Cc)
                        {
                            if ( debug != null )
                                debug.append("\n\t\t\tk*l/r < Cc");
                            double numerator = 42.0 * (1 - (klr * klr) / (2 * (Cc * Cc)));
                            double denominator = ((5.0/3.0) + ((3 * klr)/(8 * Cc)) - ((klr * klr * klr)/(8*Cc*8*Cc*8*Cc)));
                            Fa = numerator / denominator;
                            if ( debug != null )
                                debug.append("\n\t\t\tFa: " + Fa);
                        }
                        else
                        {
                            if ( debug != null )
                                debug.append("\n\t\t\tk*l/r > Cc");
                            double numerator = 3.434622331579097E09;
                            double denominator = (23.0 * (klr * klr));
                            Fa = numerator / denominator;
                            if ( debug != null )
                                debug.append("\n\t\t\tFa: " + Fa);
                        }
                        // A2 is the area needed under the allowable stress of the section just
                        // chosen. The section passes once its own area covers that.
                        A2 = (Math.abs(Force) / Fa);
                        if ( debug != null )
                            debug.append("\n\t\t\tA2: " + A2);
                        if(A1 >= A2)
                        {
                            break;
                        }
                        // A2 becomes the next minimum, so the next try picks a larger or equal
                        // section.
                        A0 = A2;
                    }
                    while(--maxit > 0);
                    //set At (minimum area required)
                    At[location] = A1;
                    if ( debug != null )
                    {
                        debug.append("\n\t\tAt end: " + At[location]);
                        debug.append("\n\t\t" + location + "  " + databaseHandler.GetColumn("EDI_Std_Nomenclature", selectedEntry[location]));
                    }
                }
                //if positive force
                else
                {
                    if ( debug != null )
                        debug.append("\n\tTension Algorithm");
                    At[location] = (Math.abs(Force) / 25.2);
                    if ( debug != null )
                        debug.append("\n\t\tAt: " + At[location]);
                    //find first database entry higher than At[*]
                    A1 = Double.MAX_VALUE;
                    for(int i = 0; i < databaseHandler.GetNumberOfEntries(); i++)
                    {
                        String value = databaseHandler.GetColumn("A", i);
                        if(value != null)
                        {
                            double parsedValue = (double) Double.parseDouble(value);
                            // Tension uses a strict greater-than, unlike the greater-than-or-equal
                            // used for compression. An exact area match is therefore skipped.
                            if(parsedValue > At[location])
                            {
                                if(parsedValue <  A1)
                                {
                                    A1 = parsedValue; // this is the value that closest matches A0
                                    selectedEntry[location] = i; //this is the point entry of the closest matching value                                                                            
                                }
                            }
                            
                        }
                    }

                    if (A1 == Double.MAX_VALUE)
                    {
                        return false;
                    }

                    At[location] = A1;
                    if ( debug != null )
                    {
                        debug.append("\n\t\tAt end: " + At[location]);
                        debug.append("\n\t\t" + location + "  " + databaseHandler.GetColumn("EDI_Std_Nomenclature", selectedEntry[location]));
                    }
                }

                //get and store member weight from database
                memberWeight[location] = (float) Double.parseDouble(databaseHandler.GetColumn("W", selectedEntry[location]));
                if ( debug != null )
                    debug.append("\n\t\tMember weight: " + memberWeight[location]);
            }
            //calculate self-weight ratio using returned weights
                selfWeight = 0;
                // Only non-column members whose two ends are both "T", both "B", or one of each
                // contribute to self-weight. Other connections add nothing.
                for(int j = 0; j < connectionList.size(); j++)
                {
                    //top-top
                    if((!connectionList.get(j).isColumn())
                            && (connectionList.get(j).getP1().getName().startsWith("T") && connectionList.get(j).getP2().getName().startsWith("T")))
                    {
                        Connection c = connectionList.get(j);
                        // Length / 12 times member weight. For example, a 120-long top member with
                        // weight 10 adds 100.
                        selfWeight += (c.getLength()/12.0 * memberWeight[0]);
                    }
                    //bottom bottom
                    else if((!connectionList.get(j).isColumn())
                            && (connectionList.get(j).getP1().getName().startsWith("B") && connectionList.get(j).getP2().getName().startsWith("B")))
                    {
                        Connection c = connectionList.get(j);
                        selfWeight += (c.getLength()/12.0 * memberWeight[1]);
                    }
                    //top bottom
                    else if ((!connectionList.get(j).isColumn())
                           && ((connectionList.get(j).getP1().getName().startsWith("T") && connectionList.get(j).getP2().getName().startsWith("B"))
                            || (connectionList.get(j).getP1().getName().startsWith("B") && connectionList.get(j).getP2().getName().startsWith("T"))))
                    {
                        Connection c = connectionList.get(j);
                        selfWeight += (c.getLength()/12.0 * memberWeight[2]);
                    }
                }

                // Self-weight is spread over the top area, so it is added as a per-area load like
                // the other two.
                selfWeight /= TotalArea;
                load = SIDeadLoad + SnowLoad + (float)selfWeight;
                if ( debug != null )
                    debug.append("\n\t\tSelf-weight for iteration " +  it + ": " + selfWeight);
        }
        
        //give connections the selected name, radius and area
        System.out.println("selected entries: [" + selectedEntry[0] + "," + selectedEntry[1] + "," + selectedEntry[2] + "]");
        
        // Sections are written to connections only when all three layers have a chosen entry.
        if((selectedEntry[0] != -1) && (selectedEntry[1] != -1) && (selectedEntry[2] != -1))
        {
            String name;
            float radius;
            float area;
            
            // Every matching non-column connection gets the name, "rx" radius and area of its
            // layer's selected row. Connections that match no layer keep their old values.
            for(int j = 0; j < connectionList.size(); j++)
            {
                Connection c = connectionList.get(j);
                //top->top
                if((!c.isColumn()) && (c.getP1().getName().startsWith("T") && c.getP2().getName().startsWith("T")))
                {                    
                    name =  databaseHandler.GetColumn("EDI_Std_Nomenclature", selectedEntry[0]); 
                    c.setEDIName(name);
                    radius = Float.parseFloat(databaseHandler.GetColumn("rx", selectedEntry[0])); 
                    c.setRadius(radius);
                    area = Float.parseFloat(databaseHandler.GetColumn("A", selectedEntry[0])); 
                    c.setArea(area);
                }
                //bottom->bottom
                else if((!c.isColumn()) && (c.getP1().getName().startsWith("B") && c.getP2().getName().startsWith("B")))
                {
                    name =  databaseHandler.GetColumn("EDI_Std_Nomenclature", selectedEntry[1]); 
                    c.setEDIName(name);
                    radius = Float.parseFloat(databaseHandler.GetColumn("rx", selectedEntry[1])); 
                    c.setRadius(radius);
                    area = Float.parseFloat(databaseHandler.GetColumn("A", selectedEntry[1])); 
                    c.setArea(area);
                }
                //W-web
                else if((!c.isColumn()) && ((c.getP1().getName().startsWith("T") && c.getP2().getName().startsWith("B"))
                           || (c.getP1().getName().startsWith("B") && c.getP2().getName().startsWith("T"))))
                {
                    name =  databaseHandler.GetColumn("EDI_Std_Nomenclature", selectedEntry[2]); 
                    c.setEDIName(name);
                    radius = Float.parseFloat(databaseHandler.GetColumn("rx", selectedEntry[2])); 
                    c.setRadius(radius);
                    area = Float.parseFloat(databaseHandler.GetColumn("A", selectedEntry[2])); 
                    c.setArea(area);
                }
            }
        }
        else
        {
            return false;
        }
        
        return true;        
    }
    
    /**
     * Gets the results of the desgin checker in terms of EDI_Std_Nomenclature
     * @return the names for the top, bottom and web members
     */
    public String[] getDesignCheckerResults()
    {
        // Slots stay null when no connection of that kind exists.
        String[] result = new String[3];
        
        for(int j =0; j < connectionList.size(); j++)
            {
                Connection c = connectionList.get(j);
                //top->top
                if((!c.isColumn()) && (c.getP1().getName().startsWith("T") && c.getP2().getName().startsWith("T")))
                {
                    // The last matching connection wins. This gives one name per layer only
                    // because the design check writes the same name to every member of a layer.
                    result[0] = c.getEDIName(); 
                } 
                //bottom->bottom
                else if((!c.isColumn()) && (c.getP1().getName().startsWith("B") && c.getP2().getName().startsWith("B")))
                {
                    result[1] = c.getEDIName(); 
                }
                //W-web
                else if((!c.isColumn()) && ((c.getP1().getName().startsWith("T") && c.getP2().getName().startsWith("B"))
                           || (c.getP1().getName().startsWith("B") && c.getP2().getName().startsWith("T"))))
                {
                    result[2] = c.getEDIName(); 
                }

            }
        return result;
    }

    /**
     * Draws a gray triangle between given nodes N1, N2, and N3
     * @param N1 the first node
     * @param N2 the second node
     * @param N3 the third node
     */
    protected void AddTriangleToScene(Node N1, Node N2, Node N3)
    {
        System.out.println(this.getClass().toString() + ".AddTriangleToScene()");
        AddTriangleToScene(N1, N2, N3, 0.5F, 0.5F, 0.5F);
    }

    /**
     * Draws a triangle between given points N1, N2, and N3.
     * The color arguments are overridden; the triangle is always gray.
     * @param N1 the first node
     * @param N2 the second node
     * @param N3 the third node
     * @param r the red amount of the color, in the range [0..1]
     * @param g the green amount of the color, in the range [0..1]
     * @param b the blue amount of the color, in the range [0..1]
     */
    protected void AddTriangleToScene(Node N1, Node N2, Node N3, float r, float g, float b)
    {
        System.out.println(this.getClass().toString() + ".AddTriangleToScene()");
        // The passed color is overwritten, so every triangle is 0.5 gray whatever the caller asks.
        r = 0.5F;
        g = 0.5F;
        b = 0.5F;

        //Create a Shape
        X3DNode shape = mainScene.createNode("Shape");
        SFNode shape_geometry = (SFNode)shape.getField("geometry");
        //Create an IndexedFaceSet
        X3DNode indexedFaceSet = mainScene.createNode("IndexedFaceSet");
        MFInt32 indexField = (MFInt32)indexedFaceSet.getField("coordIndex");
        int[] indexValue = {0, 1, 2};
        indexField.setValue(3, indexValue);
        //Create a coordinate
        X3DNode Coordinate = mainScene.createNode("Coordinate");
        MFVec3f mPoint = (MFVec3f)Coordinate.getField("point");
        // The positions of the nodes in pointList are stored with the coordinates. A node not in
        // the list is stored as -1.
        int[] indices = {pointList.indexOf(N1), pointList.indexOf(N2), pointList.indexOf(N3)};
        mPoint.setUserData(indices);
        // The coordinates are copied at creation time, so later node moves do not change this
        // triangle.
        float mfValues[][] = {{(float)N1.getX(), (float)N1.getY(), (float)N1.getZ()},{(float)N2.getX(), (float)N2.getY(), (float)N2.getZ()},{(float)N3.getX(), (float)N3.getY(), (float)N3.getZ()}};
        mPoint.setValue(3, mfValues);
        SFNode coordField = (SFNode)indexedFaceSet.getField("coord");
        coordField.setValue(Coordinate);
        //Set the geometry
        shape_geometry.setValue(indexedFaceSet);

        //Create appearance
        SFNode shape_appearance = (SFNode)shape.getField("appearance");
        X3DNode appearance = mainScene.createNode("Appearance");
        SFNode material_appearance = (SFNode)appearance.getField("material");
        //Create the material
        X3DNode material = mainScene.createNode("Material");
        SFFloat ambientIntensity_material = (SFFloat)material.getField("ambientIntensity");
        SFFloat shininess_material = (SFFloat)material.getField("shininess");
        SFColor diffuseColor_material = (SFColor)material.getField("diffuseColor");
        ambientIntensity_material.setValue(0.2F);
        shininess_material.setValue(0.2F);
        float color[] = {r, g, b};
        diffuseColor_material.setValue(color);

        material_appearance.setValue(material);
        shape_appearance.setValue(appearance);

        //Append the new shape to the root of the scene graph
        mainScene.addRootNode(shape);
        // Names are keyed by the triangle counter, so each call registers a new set of names. The
        // counter must advance only after all three names are set.
        mainScene.updateNamedNode("shape-" + tesselateTriangles, shape);
        mainScene.updateNamedNode("indexedTriangleSet-" + tesselateTriangles, indexedFaceSet);
        mainScene.updateNamedNode("coordinate-" + tesselateTriangles, Coordinate);

        tesselateTriangles++;
    }
}
