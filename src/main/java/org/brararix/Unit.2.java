package org.brararix;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.lornelia.Column;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.math.Quaternion;
import org.cysazo.MainWindow;
import org.selection.TouchConnectionSelection;
import org.selection.TouchNodeSelection;
import org.web3d.x3d.sai.SFBool;
import org.web3d.x3d.sai.SFRotation;
import org.web3d.x3d.sai.SFString;
import org.web3d.x3d.sai.SFVec3f;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DScene;

/**
 * Base for a space-frame unit: nodes and connections live in pointList and connectionList, and
 * scene nodes are looked up by name plus list position ("node-3", "connectionTransform-3").
 * Reordering either list after the scene graph is built breaks that pairing.
 */
public abstract class Unit
{

    public enum UnitState
    {

        EDITING, ANALYZING
    };
    protected ArrayList<Node> pointList;
    protected ArrayList<Connection> connectionList;
    protected float Depth;
    protected float Height;
    protected float Size_X,  Size_Z;
    protected float UnitScale_X,  UnitScale_Z;
    protected X3DScene mainScene;
    private boolean initialized;
    private float sizeTop;
    private float sizeBot;
    private MainWindow.SupportType initialSupportType;
    private float cycleInterval;
    private boolean canChangeInteractionState;
    private boolean compare;
    private int bgoption;
    private StringBuilder designDebug;
    /**
     * Connections start at half this value (radius 5) in init().
     */
    private static float initialNodeRadius = 10f;
    private Column column;
    private TouchNodeSelection touchNodeSelection;
    private TouchConnectionSelection touchConnectionSelection;
    private touchisActiveTreatmentClass touchisActiveCallBack;
    private isActiveTreatmentClass isActiveCallBack;
    private isOverTreatmentClass isOverCallBack;
    private translationChangedTreatmentClass translationChangedCallBack;
    private orientationChangedTreatmentClass orientationChangedCallBack;

    /**
     * Linear search; returns the first node that matches name, i and j all at once, or null when
     * none does.
     */
    public Node FindPoint(String name, int i, int j)
    {
        System.out.println(getClass().toString() + ".FindPoint()");
        int p;
        for (p = 0; p < pointList.size(); p++)
        {
            Node p1 = (Node) pointList.get(p);
            if (p1.getName().equals(name) && p1.getI() == i && p1.getJ() == j)
            {
                return p1;
            }
        }
        return null;
    }

    public void exportX3D(String filename)
    {
        System.out.println(getClass().toString() + ".exportX3D()");
        // Exporting before finishInit()/finishInitViewOnly() has completed silently does nothing.
        if (!initialized)
        {
            return;
        }
        try
        {
            org.io.X3DHandler.Export(filename, this, pointList, connectionList);
        }
        catch (FileNotFoundException ex)
        {
            Logger.getLogger(Unit.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void exportSAPFile(String filename, String name)
    {
        System.out.println(getClass().toString() + ".exportSAPFile()");
        if (!initialized)
        {
            return;
        }
        org.io.SAPHandler.Export(filename, name, this, pointList, connectionList);
        // The save name is recorded only after the export call returns.
        this.setSaveFilename(name);
    }

    public boolean importSAPFile(String filename, StringBuilder debug)
    {
        System.out.println(getClass().toString() + ".importSAPFile()");
        int i;

        try
        {
            // A false result or any exception returns false; the interaction state is then left
            // unchanged.
            boolean res = org.io.SAPHandler.ImportSAP2000(filename, this, true, pointList, connectionList);
            if (!res)
            {
                return false;
            }
            // Groups are chosen by name prefix: B-B bottom chord, T-T top chord, T-B either way
            // web. A group with no members reports -1.
            double max_t = -1;
            double max_b = -1;
            double max_w = -1;
            for (i = 0; i < connectionList.size(); i++)
            {
                if (((Connection) connectionList.get(i)).getP1().getName().startsWith("B") && ((Connection) connectionList.get(i)).getP2().getName().startsWith("B") && Math.abs(((Connection) connectionList.get(i)).getForce()) > max_b)
                {
                    max_b = Math.abs(((Connection) connectionList.get(i)).getForce());
                }
                else
                {
                    if (((Connection) connectionList.get(i)).getP1().getName().startsWith("T") && ((Connection) connectionList.get(i)).getP2().getName().startsWith("T") && Math.abs(((Connection) connectionList.get(i)).getForce()) > max_t)
                    {
                        max_t = Math.abs(((Connection) connectionList.get(i)).getForce());
                    }
                    else
                    {
                        if (((((Connection) connectionList.get(i)).getP1().getName().startsWith("T") && ((Connection) connectionList.get(i)).getP2().getName().startsWith("B")) || (((Connection) connectionList.get(i)).getP1().getName().startsWith("B") && ((Connection) connectionList.get(i)).getP2().getName().startsWith("T"))) && Math.abs(((Connection) connectionList.get(i)).getForce()) > max_w)
                        {
                            max_w = Math.abs(((Connection) connectionList.get(i)).getForce());
                        }
                    }
                }
            }
            if (debug != null)
            {
                debug.append("\n\nRESULTS FROM SAP IV");
                debug.append("\nTOP Maximum force (absolute): " + max_t);
                debug.append("\nBOTTOM Maximum force (absolute): " + max_b);
                debug.append("\nWEB Maximum force (absolute): " + max_w);
            }
            // The switch to ANALYZING happens only when allowed; results are reported either way.
            if (canChangeInteractionState)
            {
                setInteractionState(UnitState.ANALYZING);
            }
            return true;
        }
        catch (FileNotFoundException ex)
        {
            Logger.getLogger(Unit.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        catch (Exception e)
        {
            Logger.getLogger(Unit.class.getName()).log(Level.SEVERE, null, e);
            return false;
        }
    }

    public void init(X3DScene scene)
    {
        System.out.println(getClass().toString() + ".init()");
        Connection c;
        mainScene = scene;
        // Radii are set after processData() and before the scene graph is populated, so every
        // connection present then gets radius 10 / 2 = 5.
        processData();
        for (int i = 0; i < connectionList.size(); i++)
        {
            c = (Connection) connectionList.get(i);
            c.setRadius(initialNodeRadius / 2f);
        }
        PopulateXj3DSceneGraph();
    }

    /**
     * Stores only the scene and the flag. With compare true, initListeners() attaches hover
     * (isOver) listeners only, so nothing can be clicked or dragged.
     */
    public void initCompare(X3DScene scene, boolean c)
    {
        System.out.println(getClass().toString() + ".initCompare()");
        mainScene = scene;
        compare = c;
    }

    /**
     * Returns false, leaving the unit uninitialized, when checkDesign() rejects the design. Steps
     * run in this order: place columns, rescale, check, copy the web section, then build listeners
     * and views.
     */
    public boolean finishInit(MainWindow.SupportType type)
    {
        System.out.println(getClass().toString() + ".finishInit()");
        String webEDI = "";
        int i;
        float minX,  maxX;
        float minZ,  maxZ;
        float webradius = 0;
        float webarea = 0;
        initialSupportType = type;
        // Bounds cover bottom chord ("B") nodes only. With no such node they keep these start
        // values and no column matches.
        minX = 32768;
        maxX = -32768;
        minZ = 32768;
        maxZ = -32768;
        //Bottom chord dimensions
        for (i = 0; i < pointList.size(); i++)
        {
            Node n = (Node) pointList.get(i);
            if (n.getName().startsWith("B"))
            {
                if (n.getX() < minX)
                {
                    minX = (float) n.getX();
                }
                if (n.getX() > maxX)
                {
                    maxX = (float) n.getX();
                }
                if (n.getZ() < minZ)
                {
                    minZ = (float) n.getZ();
                }
                if (n.getZ() > maxZ)
                {
                    maxZ = (float) n.getZ();
                }
            }
        }
        // CORNER, PYRAMID and TREE all put columns on bottom nodes within 0.1 of the four
        // bounding-box corners. EDGE takes every bottom node within 0.1 of any side. Any other
        // type adds no columns.
        if (initialSupportType == MainWindow.SupportType.CORNER)
        {
            for (i = 0; i < pointList.size(); i++)
            {
                Node n = (Node) pointList.get(i);
                if (n.getName().startsWith("B") &&
                        ((n.getX() >= minX - .1 && n.getX() <= minX + .1 &&
                        n.getZ() >= minZ - .1 && n.getZ() <= minZ + .1) ||
                        (n.getX() >= minX - .1 && n.getX() <= minX + .1 &&
                        n.getZ() >= maxZ - .1 && n.getZ() <= maxZ + .1) ||
                        (n.getX() >= maxX - .1 && n.getX() <= maxX + .1 &&
                        n.getZ() >= minZ - .1 && n.getZ() <= minZ + .1) ||
                        (n.getX() >= maxX - .1 && n.getX() <= maxX + .1 &&
                        n.getZ() >= maxZ - .1 && n.getZ() <= maxZ + .1)))
                {
                    column.addColumn((Node) pointList.get(i));
                }
            }
        }
        else
        {
            if (initialSupportType == MainWindow.SupportType.PYRAMID ||
                    MainWindow.SupportType.TREE == initialSupportType)
            {
                for (i = 0; i < pointList.size(); i++)
                {
                    Node n = (Node) pointList.get(i);
                    if (n.getName().startsWith("B") &&
                            ((n.getX() >= minX - .1 && n.getX() <= minX + .1 &&
                            n.getZ() >= minZ - .1 && n.getZ() <= minZ + .1) ||
                            (n.getX() >= minX - .1 && n.getX() <= minX +
                            .1 && n.getZ() >= maxZ - .1 &&
                            n.getZ() <= maxZ + .1) ||
                            (n.getX() >= maxX - .1 && n.getX() <= maxX + .1 &&
                            n.getZ() >= minZ - .1 && n.getZ() <= minZ + .1) ||
                            (n.getX() >= maxX - .1 && n.getX() <= maxX + .1 &&
                            n.getZ() >= maxZ - .1 && n.getZ() <= maxZ + .1)))
                    {
                        column.addColumn((Node) pointList.get(i));
                    }
                }
            }
            else
            {
                if (initialSupportType == MainWindow.SupportType.EDGE)
                {
                    for (i = 0; i < pointList.size(); i++)
                    {
                        Node n = (Node) pointList.get(i);
                        if (n.getName().startsWith("B") &&
                                ((n.getX() >= minX - .1 && n.getX() <= minX + .1) ||
                                (n.getZ() >= minZ - .1 && n.getZ() <= minZ + .1) ||
                                (n.getZ() >= maxZ - .1 && n.getZ() <= maxZ + .1) ||
                                (n.getX() >= maxX - .1 && n.getX() <= maxX + .1)))
                        {
                            column.addColumn((Node) pointList.get(i));
                        }
                    }
                }
            }
        }
        calculateCantileverRatio();
        // Columns were already attached to node objects, so they follow the nodes through this
        // rescale.
        if (sizeBot != Size_X)
        {
            // Local variables, not the fields of the same name. X and Z both get sizeTop /
            // sizeBot, e.g. 12 / 10 = 1.2; Y is unchanged.
            float UnitScale_X = sizeTop / sizeBot;
            float UnitScale_Z = sizeTop / sizeBot;
            System.out.println("Unit scale:" + UnitScale_X);
            for (i = 0; i < pointList.size(); i++)
            {
                Node n = (Node) pointList.get(i);
                n.setX(n.getX() * UnitScale_X);
                n.setZ(n.getZ() * UnitScale_Z);
            }
            //Bottom chord dimensions
            for (i = 0; i < pointList.size(); i++)
            {
                Node n = (Node) pointList.get(i);
                if (n.getName().startsWith("B"))
                {
                    if (n.getX() < minX)
                    {
                        minX = (float) n.getX();
                    }
                    if (n.getX() > maxX)
                    {
                        maxX = (float) n.getX();
                    }
                    if (n.getZ() < minZ)
                    {
                        minZ = (float) n.getZ();
                    }
                    if (n.getZ() > maxZ)
                    {
                        maxZ = (float) n.getZ();
                    }
                }
            }
            calculateCantileverRatio();
            System.out.println("X: (" + minX + "," + maxX + ")    " + "Z: (" +
                    minZ + "," + maxZ + ")");
        }
        // A fresh buffer on each call; designDebug holds only the last check's messages.
        designDebug = new StringBuilder();
        if (!checkDesign(designDebug))
        {
            return false;
        }
        //Take the section of the first web diagonal (top to bottom chord)
        for (i = 0; i < connectionList.size(); i++)
        {
            Connection caux = (Connection) connectionList.get(i);
            Node paux1 = caux.getP1();
            Node paux2 = caux.getP2();
            if ((paux1.getName().startsWith("T") && paux2.getName().startsWith("B")) || (paux1.getName().startsWith("B") && paux2.getName().startsWith("T")))
            {

                webEDI = caux.getEDIName();
                webradius = caux.getRadius();
                webarea = caux.getArea();
                break;
            }
        }

        //Give that section to the members between UB1 and bottom chord nodes
        for (i = 0; i < connectionList.size(); i++)
        {
            Connection caux = (Connection) connectionList.get(i);
            Node paux1 = caux.getP1();
            Node paux2 = caux.getP2();
            if ((paux1.getName().startsWith("UB1") && paux2.getName().startsWith("B")) || (paux1.getName().startsWith("B") && paux2.getName().startsWith("UB1")))
            {

                caux.setEDIName(webEDI);
                caux.setRadius(webradius);
                caux.setArea(webarea);
            }
        }
        realizeUnitindices();
        initListeners();
        // Set only after the design check passed, which enables the exports.
        initialized = true;
        processLoad();
        createViewPoints();
        updateXj3DSceneGraph();
        updateOpacity();
        updateColor();
        updateAxisArrow(0, 0, 0, 0, 1600);
        updateViewMatrix(0, 0, 0, 0, 1600);
        cycleInterval = 3;
        // Lowers "inlinetransform" by Height + Depth / 2, e.g. Height 100 and Depth 40 give y =
        // -120. Any failure here is swallowed and the method still returns true.
        if (bgoption > 2)
        {
            try
            {
                X3DNode nodeTransformScene = (X3DNode) (mainScene.getNamedNode("inlinetransform"));
                SFVec3f translationField = (SFVec3f) (nodeTransformScene.getField("translation"));
                float[] translation =
                {
                    0.0f,
                    (float) ((-Height - Depth / (double) 2.0)),
                    0.0f
                };
                translationField.setValue(translation);
            }
            catch (Exception e)
            {
            }
        }
        return true;
    }

    /**
     * Adopts the caller's lists as they are: no columns, no rescaling, no design check. The scene
     * graph is populated before the view steps run.
     */
    public void finishInitViewOnly(ArrayList< Node> pl, ArrayList< Connection> cl)
    {
        System.out.println(getClass().toString() + ".finishInitViewOnly()");
        pointList = pl;
        connectionList = cl;
        PopulateXj3DSceneGraph();
        calculateCantileverRatio();
        realizeUnitindices();
        initListeners();
        initialized = true;
        processLoad();
        createViewPoints();
        updateXj3DSceneGraph();
        updateOpacity();
        updateColor();
        updateAxisArrow(0, 0, 0, 0, 1600);
        updateViewMatrix(0, 0, 0, 0, 1600);
        cycleInterval = 3;
    }

    public TouchNodeSelection getTouchNodeSelection()
    {
        return touchNodeSelection;
    }

    public TouchConnectionSelection getTouchConnectionSelection()
    {
        return touchConnectionSelection;
    }

    /**
     * Each call adds two more Viewpoint root nodes; the named entries point to the newest pair.
     */
    public void createViewPoints()
    {
        System.out.println(getClass().toString() + ".createViewPoints()");
        float[] orientation;
        float[] position;
        SFVec3f positionField;
        SFString descriptionField;
        SFRotation orientationField;
        float distance;

        // Distance from the larger of the two horizontal sizes
        if (Size_X > Size_Z)
        {
            distance = (float) Size_X;
        }
        else
        {
            distance = (float) Size_Z;
        }

        // Front viewpoint
        X3DNode frontViewpoint = mainScene.createNode("Viewpoint");
        positionField = (SFVec3f) frontViewpoint.getField("position");
        position = new float[ 3];
        position[0] = 0.0f;
        position[1] = 0.0f;
        position[2] = 1.4f * distance;
        positionField.setValue(position);
        orientationField = (SFRotation) frontViewpoint.getField("orientation");
        orientation = new float[ 4];
        orientation[0] = 1.0f;
        orientation[1] = 0.0f;
        orientation[2] = 0.0f;
        orientation[3] = 0.0f;
        orientationField.setValue(orientation);
        descriptionField = (SFString) frontViewpoint.getField("description");
        String description = "Front view";
        descriptionField.setValue(description);

        // Top viewpoint
        X3DNode topViewpoint = mainScene.createNode("Viewpoint");
        positionField = (SFVec3f) topViewpoint.getField("position");
        position = new float[ 3];
        position[0] = 0.0f;
        position[1] = 1.4f * distance;
        position[2] = 0.0f;
        positionField.setValue(position);
        orientationField = (SFRotation) topViewpoint.getField("orientation");
        orientation = new float[ 4];
        orientation[0] = 1.0f;
        orientation[1] = 0.0f;
        orientation[2] = 0.0f;
        // Rotating -π/2 about X turns the default view (looking down -Z) to look straight down
        // from +Y.
        orientation[3] = -(float) Math.PI / 2.0f;
        orientationField.setValue(orientation);
        descriptionField = (SFString) topViewpoint.getField("description");
        String description1 = "Top view";
        descriptionField.setValue(description1);

        // Add front viewpoint and top viewpoint
        mainScene.addRootNode(frontViewpoint);
        mainScene.addRootNode(topViewpoint);
        mainScene.updateNamedNode("frontViewpoint", frontViewpoint);
        mainScene.updateNamedNode("topViewpoint", topViewpoint);
    }

    /**
     * Recomputes every member's position, rotation and length, and every node's size, from the
     * current coordinates. Requires the named nodes built for the same list positions.
     */
    public void updateXj3DSceneGraph()
    {
        System.out.println(getClass().toString() + ".updateXj3DSceneGraph()");
        float[] rotxy;
        float[] scale;
        float[] translation;
        float largestRadius = 0.0f;
        for (int i = 0; i < connectionList.size(); i++)
        {
            Connection c = (Connection) connectionList.get(i);
            Node p1 = (Node) c.getP1();
            Node p2 = (Node) c.getP2();
            // Example p1 (0,0,0), p2 (3,4,0): xyLength 5, vecLength 5, zAngle -acos(4/5) ≈ -0.644,
            // xAngle acos(1) = 0.
            double xyLength = Math.sqrt((p2.getX() - p1.getX()) * (p2.getX() - p1.getX()) + (p2.getY() - p1.getY()) * (p2.getY() - p1.getY()));
            double vecLength = Math.sqrt((p2.getX() - p1.getX()) * (p2.getX() - p1.getX()) + (p2.getY() - p1.getY()) * (p2.getY() - p1.getY()) + (p2.getZ() - p1.getZ()) * (p2.getZ() - p1.getZ()));
            double zAngle;
            // A member with no XY extent (running along Z) gets a fixed ±π about Z instead of
            // dividing by zero.
            if (xyLength == 0.0)
            {
                if (p2.getX() - p1.getX() > 0)
                {
                    zAngle = -Math.PI;
                }
                else
                {
                    zAngle = Math.PI;
                }
            }
            else
            {
                zAngle = -Math.acos((p2.getY() - p1.getY()) / xyLength);
            }
            // Two nodes at the same position make this 0/0, giving NaN.
            double xAngle = Math.acos(xyLength / vecLength);
            X3DNode sensorTransform = (X3DNode) (mainScene.getNamedNode("connectionTransform-" + i));
            SFVec3f translationField = (SFVec3f) (sensorTransform.getField("translation"));
            translation = new float[3];
            translation[0] = new Float((p1.getX() + p2.getX()) / 2.0).floatValue();
            translation[1] = new Float((p1.getY() + p2.getY()) / 2.0).floatValue();
            translation[2] = new Float((p1.getZ() + p2.getZ()) / 2.0).floatValue();
            translationField.setValue(translation);

            Quaternion qz,  qx;
            // The sign of the turn follows the direction of the member along X (for Z rotation)
            // and along Z (for X rotation).
            if (p2.getX() - p1.getX() > 0)
            {
                qz = new Quaternion((float) zAngle, new float[] {0, 0, 1
                        });
            }
            else
            {
                qz = new Quaternion((float) - zAngle, new float[] {0, 0, 1
                        });
            }
            if (p2.getZ() - p1.getZ() > 0)
            {
                qx = new Quaternion((float) xAngle, new float[] {1, 0, 0
                        });
            }
            else
            {
                qx = new Quaternion((float) - xAngle, new float[] {1, 0, 0
                        });
            }

            qz.Accum(qx.GetQuat());

            sensorTransform = (X3DNode) (mainScene.getNamedNode("connectionRotationXZ-" + i));
            SFRotation rotXZField = (SFRotation) (sensorTransform.getField("rotation"));
            rotxy = qz.GetAxisAngle();
            rotXZField.setValue(rotxy);
            sensorTransform = (X3DNode) (mainScene.getNamedNode("connectionScaleY-" + i));
            SFVec3f scaleField = (SFVec3f) (sensorTransform.getField("scale"));
            scale = new float[3];
            // Y scales by the full member length; X and Z by the radius.
            scale[0] = (float) c.getRadius();
            scale[1] = (float) vecLength;
            scale[2] = (float) c.getRadius();
            scaleField.setValue(scale);
            // Only active connections set the node size.
            if (c.getRadius() > largestRadius && c.isActive())
            {
                largestRadius = (float) c.getRadius();
            }
        }
        // Node spheres never shrink below 2 × 3.5 = 7.
        if (largestRadius < 3.5f)
        {
            largestRadius = 3.5f;
        }
        for (int i = 0; i < pointList.size(); i++)
        {
            // "U" nodes get no transform update, but the index i still counts them, so "node-i"
            // matches the list position.
            if (!pointList.get(i).getName().startsWith("U"))
            {
                X3DNode sensorTransform = (X3DNode) (mainScene.getNamedNode("node-" + i));
                SFVec3f translationField = (SFVec3f) (sensorTransform.getField("translation"));
                translation = new float[3];
                translation[0] = new Float(pointList.get(i).getX()).floatValue();
                translation[1] = new Float(pointList.get(i).getY()).floatValue();
                translation[2] = new Float(pointList.get(i).getZ()).floatValue();
                translationField.setValue(translation);
                SFVec3f scaleField = (SFVec3f) (sensorTransform.getField("scale"));
                scale = new float[3];
                scale[0] = largestRadius * 2f;
                scale[1] = largestRadius * 2f;
                scale[2] = largestRadius * 2f;
                scaleField.setValue(scale);
            }
        }
    }

    /**
     * Makes new selection helpers on each call. Listeners are added, never removed, so a second
     * call on the same scene fields adds duplicates.
     */
    public void initListeners()
    {
        System.out.println(getClass().toString() + ".initListeners()");
        Connection c;
        X3DNode sensor;
        SFBool isOver,  isActive;
        SFVec3f translation;
        SFRotation orientation;
        touchNodeSelection = new TouchNodeSelection();
        touchNodeSelection.InitScene(mainScene);
        touchNodeSelection.InitLists(pointList, connectionList);
        touchConnectionSelection = new TouchConnectionSelection();
        touchConnectionSelection.InitScene(mainScene);
        touchConnectionSelection.InitLists(pointList, connectionList);
        X3DNode proxsensor = (X3DNode) (mainScene.getNamedNode("proxsensor"));
        orientation = (SFRotation) proxsensor.getField("orientation_changed");
        // Each event's user data is the Connection or Node itself, so one callback object, such as
        // touchisActiveCallBack, serves both kinds.
        orientation.addX3DEventListener(orientationChangedCallBack);
        for (int i = 0; i < connectionList.size(); i++)
        {
            c = (Connection) connectionList.get(i);
            c.getP1();
            c.getP2();
            sensor = (X3DNode) (mainScene.getNamedNode("touchsensor_connection-" + i));
            // Click listeners only outside compare mode; hover listeners are always attached.
            if (!compare)
            {
                isActive = (SFBool) sensor.getField("isActive");
                isActive.addX3DEventListener(touchisActiveCallBack);
                isActive.setUserData(c);
            }
            isOver = (SFBool) sensor.getField("isOver");
            isOver.addX3DEventListener(isOverCallBack);
            isOver.setUserData(c);
        }
        for (int i = 0; i < pointList.size(); i++)
        {
            Node p = pointList.get(i);
            // nodes whose names start with "U" get no sensors
            if (!p.getName().startsWith("U"))
            {
                // Each node has two sensors: "sensor-i" handles dragging (translation and
                // isActive), "touchsensor_node-i" handles click and hover.
                sensor = (X3DNode) (mainScene.getNamedNode("sensor-" + i));
                if (!compare)
                {
                    translation = (SFVec3f) sensor.getField("translation_changed");
                    translation.addX3DEventListener(translationChangedCallBack);
                    translation.setUserData(p);
                    isActive = (SFBool) sensor.getField("isActive");
                    isActive.addX3DEventListener(isActiveCallBack);
                    isActive.setUserData(p);
                }
                sensor = (X3DNode) (mainScene.getNamedNode("touchsensor_node-" + i));
                if (!compare)
                {
                    isActive = (SFBool) sensor.getField("isActive");
                    isActive.addX3DEventListener(touchisActiveCallBack);
                    isActive.setUserData(p);
                }
                isOver = (SFBool) sensor.getField("isOver");
                isOver.addX3DEventListener(isOverCallBack);
                isOver.setUserData(p);
            }
        }
    }
}
