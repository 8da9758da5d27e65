package org.brararix;
import java.util.ArrayList;

import org.lornelia.Column;
import org.jallatix.ActionStack;
import org.jallatix.ActionStackEvent;
import org.jallatix.ActionStackItem;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.zenvatro.AISCFileDatabaseHandler;
import org.beltetro.Geometry;
import org.cysazo.MainWindow;
import org.selection.TouchConnectionSelection;
import org.selection.TouchNodeSelection;
import org.web3d.x3d.sai.SFColor;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DRoute;
import org.web3d.x3d.sai.X3DScene;

/**
 * Abstract base for a structure of Nodes and Connections drawn in an X3D scene, with undo and redo
 * stacks. A node's name prefix ("T" top, "B" bottom) decides its group, and a member is top,
 * bottom or web by the prefixes of its two ends. Columns are flagged on the connection itself.
 */
public abstract class Unit {

    public enum UnitState {

        EDITING, ANALYZING;
    };

    /**
     * Once true, setScale, setHeight, setDepth and setSize no longer change anything.
     */
    private boolean initialized;
    private MainWindow.Action action;

    //booleans to determine if Pavement, GroundPlane, Trees, and Humans need to be shown/hidden in the 3D rendering
    private boolean Pavement;
    private boolean GroundPlane;
    private boolean Trees;
    private boolean Humans;

    //Variables for number of trees and humans to keep track of number of tree-x and human-x when creating/destroying environment objects
    private int numTrees;
    private int numHumans;

    //boolean to determine if the loaded animation values are shown/hidden
    private boolean animationLoaded;
    private boolean deflected;

    //array to store routes
    private ArrayList<X3DRoute> route;

    //AISC database
    private AISCFileDatabaseHandler databaseHandler;

    //Variables to "relatively" control member opacity and hide/unhide
    private float sizeTop;
    private float sizeBot;
    private float[] opacity;

    //Points array
    protected ArrayList<Node> pointList;

    //Member array
    protected ArrayList<Connection> connectionList;

    //Variable used to keep track of the previous selected mouse coordinates on the x,y plane
    private int mouseCoordinates[];
    private int previousMouseCoordinates[];
    private int componentSize[];
    private boolean leftMouseButtonPressed;
    private int[][] selectionbox;

    //Store MainWindow parent
    private MainWindow mainWindow;

    private Unit mirror;
    private boolean compare;
    private boolean canChangeInteractionState;

    //flags for the glyphs currently shown
    private boolean showingLoadGlyph;
    private boolean showingForceGlyphCones;
    private boolean showingForceGlyphCylinders;

    protected float Scale;
    protected float ScaleX;
    protected float ScaleZ;
    protected float Depth;
    protected float Height;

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
    protected float MemberLengthWeb;
    protected float MemberLengthBottom;

    //Scene Variable
    protected X3DScene mainScene;

    protected int tesselateTriangles;

    //command stack
    private ActionStack undoStack;
    private ActionStack redoStack;

    //add Columns instance
    private Column column;
    private Geometry geometry;

    //touch selection of nodes and members
    private TouchNodeSelection touchNodeSelection;
    private TouchConnectionSelection touchConnectionSelection;

    private float viewtransforms[];
    private int bgoption;
    private String saveFilename;

    //callbacks (listeners)
    private touchisActiveTreatmentClass touchisActiveCallBack;
    private isActiveTreatmentClass isActiveCallBack;
    private isOverTreatmentClass isOverCallBack;
    private translationChangedTreatmentClass translationChangedCallBack;
    private orientationChangedTreatmentClass orientationChangedCallBack;

    public Unit() {

        System.out.println(getClass().toString() + ".Unit()");

        // These setters only act while initialized is false, which it is by default here, so the
        // calls must stay ahead of anything that sets it true.
        setSize(1.0f, 1.0f); //unit size of 1.0x1.0
        setScale(1.0f); //scale to multiply size by to get actual dimension
        setScaleFactor(10.0f); //definition of scale (initial or working)

        action = MainWindow.Action.MORPHING;
        tesselateTriangles = 0;
        CantileverRatio = -32768.0f; //initial canti ratio value (so it's different from actual)
        animationLoaded = false;
        deflected = false;
        initialized = false;
        route = null;

        //create AISC database
        databaseHandler = new AISCFileDatabaseHandler("resources/aisc_shapes_database.csv");
        // The CSV is read once for each Unit when it is built, and clear() unloads it again.
        databaseHandler.LoadDatabase();

        opacity = new float[]{1.0f, 1.0f, 1.0f};

        mainWindow = null;
        canChangeInteractionState = true;

        mirror = null;
        compare = false;
        saveFilename = null;
        bgoption = 0;
        selectionbox = new int[][]{new int[]{-1, -1}, new int[]{-1, -1}};
        viewtransforms = new float[5];

        SIDeadLoad = 0.0f;
        SnowLoad = 0.0f;

        //initialize Command Stack
        undoStack = new ActionStack();
        redoStack = new ActionStack();

        //used for tracking event
        mouseCoordinates = new int[2];
        previousMouseCoordinates = new int[2];
        leftMouseButtonPressed = false;
        componentSize = new int[2];
        //create listeners
        touchisActiveCallBack = new touchisActiveTreatmentClass();
        isActiveCallBack = new isActiveTreatmentClass();
        isOverCallBack = new isOverTreatmentClass();
        translationChangedCallBack = new translationChangedTreatmentClass();
        orientationChangedCallBack = new orientationChangedTreatmentClass();
    }

    public void clear() {

        System.out.println(getClass().toString() + ".clear()");

        //reset state
        ShowLoadGlyph(false);
        ShowForceGlyphCones(false);
        this.removeTesselateTriangles();
        this.removeDeflection();
        this.removeAnimation();

        // removeNodes reads mainScene, pointList and connectionList, so it must run before the
        // lists are cleared and mainScene is set to null below.
        this.removeNodes();
        this.removeListeners();

        //clear location array
        if (pointList != null) {
            pointList.clear();
        }
        //clear connection array
        if (connectionList != null) {
            connectionList.clear();
        }

        //clear Classes
        geometry = null;
        column = null;
        mainScene = null;

        //clear callbacks (listeners)
        touchisActiveCallBack = null;
        isActiveCallBack = null;
        isOverCallBack = null;
        translationChangedCallBack = null;
        orientationChangedCallBack = null;

        //destroy AISC database object
        databaseHandler.UnloadDatabase();
        // After this the handler is null, so a second clear(), or assignSizeToSelectedMembers or
        // calculateTotalWeight on the same instance, throws NullPointerException.
        databaseHandler = null;

        undoStack.ClearStack();
        redoStack.ClearStack();

        //clear Touch Nodes
        if (touchNodeSelection != null) {
            touchNodeSelection.clear();
        }
        touchNodeSelection = null;

        //clear Touch Members
        if (touchConnectionSelection != null) {
            touchConnectionSelection.clear();
        }
        touchConnectionSelection = null;
    }

    /**
     * Scene names are built from list indexes, so "connectionTransform-i" must belong to
     * connectionList.get(i) and "node_ext-i" to pointList.get(i). Reordering a list without
     * renaming its scene nodes breaks these lookups.
     */
    public void removeNodes() {

        System.out.println(getClass().toString() + ".removeNodes()");

        //remove all connections
        for (int i = 0; i < connectionList.size(); i++) {
            //get the TransformNodes which contain all of the component models from the point lists
            X3DNode connectionTransform = mainScene.getNamedNode("connectionTransform-" + i);
            //remove from the scene graph
            mainScene.removeRootNode(connectionTransform);
        }

        for (int i = 0; i < pointList.size(); i++) {
            // Nodes whose name starts with "U" are skipped, yet i still counts them, so
            // "node_ext-" suffixes follow the full list index rather than a count of the other
            // nodes.
            if (!pointList.get(i).getName().startsWith("U")) {
                X3DNode nodeExtTransform = mainScene.getNamedNode("node_ext-" + i);
                mainScene.removeRootNode(nodeExtTransform);
            }
        }

        if (Pavement) {
            X3DNode groundPavement = mainScene.getNamedNode("ground-pavement");
            mainScene.removeRootNode(groundPavement);
        }
        if (GroundPlane) {
            //the ground plane is looked up but stays in the scene
            mainScene.getNamedNode("ground");
        }
        if (Trees) {
            // numTrees and numHumans must equal the number of "tree-" and "human-" nodes created,
            // numbered from 0. A lower count leaves nodes in the scene.
            for (int i = 0; i < numTrees; i++) {
                X3DNode tree = mainScene.getNamedNode("tree-" + i);
                mainScene.removeRootNode(tree);
            }
        }
        if (Humans) {
            for (int i = 0; i < numHumans; i++) {
                X3DNode human = mainScene.getNamedNode("human-" + i);
                mainScene.removeRootNode(human);
            }
        }

    }

    public void removeSelected() {

        System.out.println(getClass().toString() + ".removeSelected()");

        if (canChangeInteractionState) {
            setInteractionState(UnitState.EDITING);
        }

        clearResults();
        // A new edit makes the redo history stale, so it is dropped before the undo event is
        // pushed.
        redoStack.ClearStack();

        //create undo event
        ActionStackEvent stackEvent = new ActionStackEvent(this);
        // The snapshot holds every node and connection with its list index. It is taken before
        // anything is deactivated, so the undo event holds the state from before this call.
        for (int i = 0; i < pointList.size(); i++) {
            ActionStackItem item = new ActionStackItem(pointList.get(i), i);
            stackEvent.AddItemToStack(item);
        }
        for (int i = 0; i < connectionList.size(); i++) {
            ActionStackItem item = new ActionStackItem(connectionList.get(i), i);
            stackEvent.AddItemToStack(item);
        }
        stackEvent.setEventType(ActionStackEvent.EventType.UNDO_EVENT);
        fireUndoEvent(stackEvent);

        // Connections are deactivated before nodes because the node pass below counts only active
        // connections. Swapping the two loops would keep nodes that are about to lose their last
        // member.
        for (int i = 0; i < connectionList.size(); i++) {
            Connection c = connectionList.get(i);
            //Get connection nodes
            Node p1 = c.getP1();
            Node p2 = c.getP2();
            //deactivate member and nodes if it is pointed to (selected) or one of its nodes is pointed to by a selected node
            if (c.isSelected() || p1.isSelected() || p2.isSelected()) {
                // Nothing is removed from the lists, only marked inactive. This keeps list
                // indexes, and the "member_material-" and "material-" names built from them, in
                // step.
                c.setActive(false);
                c.setSelected(false);
            }
        }
        // A node also goes inactive when no active connection touches it, so a node that had no
        // members beforehand is deactivated here even if it was never selected.
        for (int i = 0; i < pointList.size(); i++) {
            Node p = pointList.get(i);
            //deactivate node if it is selected or if it has no other members pointing to it (i.e., it's only used by the selected member)
            boolean hasConnections = false;
            for (int j = 0; j < connectionList.size(); j++) {
                Connection c = connectionList.get(j);
                if ((c.getP1() == p || c.getP2() == p) && c.isActive()) {
                    //set to true if it finds atleast on connection to the node
                    hasConnections = true;
                    break;
                }
            }
            if (p.isSelected() || !hasConnections) {
                p.setActive(false);
                p.setSelected(false);
            }
        }

        // Each visible glyph is switched off and on again so it is rebuilt for the members that
        // are still active.
        if (showingForceGlyphCones) {
            ShowForceGlyphCones(false);
            ShowForceGlyphCones(true);
        }
        if (showingForceGlyphCylinders) {
            ShowForceGlyphCylinders(false);
            ShowForceGlyphCylinders(true);
        }
        if (showingLoadGlyph) {
            ShowLoadGlyph(false);
            ShowLoadGlyph(true);
        }
        updateOpacity();
    }

    public void selectTopMembers(boolean state) {

        System.out.println(getClass().toString() + ".selectTopMembers()");

        //select all top members
        for (int i = 0; i < connectionList.size(); i++) {
            // The material name uses the index in connectionList, so "member_material-i" must
            // belong to connectionList.get(i). Only members with both ends named "T" are handled
            // here.
            Connection c = connectionList.get(i);
            //Get connection nodes
            Node p1 = c.getP1();
            Node p2 = c.getP2();
            //select it if both of its nodes start with "T"
            if (p1.getName().startsWith("T") && p2.getName().startsWith("T")) {
                //Get material from scene
                X3DNode material = mainScene.getNamedNode("member_material-" + i);
                //Get diffuseColor SFColor field, SFColor.setValue() function
                SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                //set color to selected color if state is true
                float newColor[] = new float[3];
                // Deselecting sets the top color on every top member, whether it was selected or
                // not.
                if (state) {
                    newColor = getSelectedColor();
                } else {
                    newColor = getTopColor();
                }
                diffuseColorField.setValue(newColor);
                c.setSelected(state);
            }
        }
    }

    public void selectBottomMembers(boolean state) {

        System.out.println(getClass().toString() + ".selectBottomMembers()");

        //select all bottom members
        for (int i = 0; i < connectionList.size(); i++) {
            Connection c = connectionList.get(i);
            //Get connection nodes
            Node p1 = c.getP1();
            Node p2 = c.getP2();
            //select it if both of its nodes start with "B"
            if (p1.getName().startsWith("B") && p2.getName().startsWith("B")) {
                //Get material from scene
                X3DNode material = mainScene.getNamedNode("member_material-" + i);
                //Get diffuseColor SFColor field, SFColor.setValue() function
                SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                //set color to selected color if state is true
                float newColor[] = new float[3];
                if (state) {
                    newColor = getSelectedColor();
                } else {
                    newColor = getBotColor();
                }
                diffuseColorField.setValue(newColor);
                c.setSelected(state);
            }
        }
    }

    public void selectWebMembers(boolean state) {

        System.out.println(getClass().toString() + ".selectWebMembers()");

        //select all web members
        for (int i = 0; i < connectionList.size(); i++) {
            Connection c = connectionList.get(i);
            //Get connection nodes
            Node p1 = c.getP1();
            Node p2 = c.getP2();
            //select it if its "to and from" nodes start with "T" & "B"
            if ((p1.getName().startsWith("T") && p2.getName().startsWith("B"))
                    || (p1.getName().startsWith("B") && p2.getName().startsWith("T"))) {
                //Get material from scene
                X3DNode material = mainScene.getNamedNode("member_material-" + i);
                //Get diffuseColor SFColor field, SFColor.setValue() function
                SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                //set color to selected color if state is true
                float newColor[] = new float[3];
                if (state) {
                    newColor = getSelectedColor();
                } else {
                    newColor = getWebColor();
                }
                diffuseColorField.setValue(newColor);
                c.setSelected(state);
            }
        }
    }

    public void selectAllMembers(boolean state) {

        System.out.println(getClass().toString() + ".selectAllMembers()");

        //unselect all selected members that are not columns
        for (int i = 0; i < connectionList.size(); i++) {
            Connection c = connectionList.get(i);
            if (state == false) {
                // Columns are not restored here and keep their selection. selectAll clears them
                // separately through selectAllColumns.
                if (c.isSelected() && !c.isColumn()) {
                    //Get connection nodes
                    Node p1 = c.getP1();
                    Node p2 = c.getP2();
                    //Get material from scene
                    X3DNode material = mainScene.getNamedNode("member_material-" + i);
                    //Get diffuseColor SFColor field, SFColor.setValue() function
                    SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                    //restore the color of the member type
                    float newColor[] = new float[3];
                    if (p1.getName().startsWith("T") && p2.getName().startsWith("T")) {
                        newColor = getTopColor();
                    } else if (p1.getName().startsWith("B") && p2.getName().startsWith("B")) {
                        newColor = getBotColor();
                    } else if ((p1.getName().startsWith("B") && p2.getName().startsWith("T"))
                            || (p1.getName().startsWith("T") && p2.getName().startsWith("B"))) {
                        newColor = getWebColor();
                    } else if (c.isColumn()) {
                        newColor = Column.getColumnColor();
                    }

                    diffuseColorField.setValue(newColor);
                    c.setSelected(state);
                }
            }
        }

        //select all unselected members that are not columns
        if (state == true) {
            for (int i = 0; i < connectionList.size(); i++) {
                Connection c = connectionList.get(i);
                c.getP1();
                c.getP2();
                // Columns are skipped here, so selectAllColumns is the only method shown that
                // selects them.
                if (c.isSelected() == false && c.isColumn() == false) {
                    //Get material from scene
                    X3DNode material = mainScene.getNamedNode("member_material-" + i);
                    //Get diffuseColor SFColor field, SFColor.setValue() function
                    SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                    //set color to selected color
                    float newColor[] = new float[3];
                    newColor = getSelectedColor();

                    diffuseColorField.setValue(newColor);
                    c.setSelected(state);
                }
            }
        }
    }

    public void selectTopNodes(boolean state) {

        System.out.println(getClass().toString() + ".selectTopNodes()");

        //select all top nodes
        for (int i = 0; i < pointList.size(); i++) {
            Node p = pointList.get(i);
            //select it if first character of name is "T"
            if (p.getName().startsWith("T")) {
                // Color and flag change only for nodes whose selection differs from state, so
                // repeated calls leave matching nodes untouched. Node materials are named
                // "material-i" after the pointList index, unlike members, which use
                // "member_material-i".
                if (state == false && p.isSelected()) {
                    //Get material from scene
                    X3DNode material = mainScene.getNamedNode("material-" + i);
                    //Get diffuseColor SFColor field, SFColor.setValue() function
                    SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                    //restore node color
                    float newColor[] = new float[3];
                    newColor = getNodeColor();
                    diffuseColorField.setValue(newColor);
                    p.setSelected(state);
                } else if (state == true && p.isSelected() == false) {
                    //Get material from scene
                    X3DNode material = mainScene.getNamedNode("material-" + i);
                    //Get diffuseColor SFColor field, SFColor.setValue() function
                    SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                    //set color to selected color if state is true
                    float newColor[] = new float[3];
                    newColor = getSelectedColor();
                    diffuseColorField.setValue(newColor);
                    p.setSelected(state);
                }
            }
        }
    }

    public void selectBottomNodes(boolean state) {

        System.out.println(getClass().toString() + ".selectBottomNodes()");

        //select all bottom nodes
        for (int i = 0; i < pointList.size(); i++) {
            Node p = pointList.get(i);
            //select it if first character of name is "B"
            if (p.getName().startsWith("B")) {
                if (state == false && p.isSelected()) {
                    //Get material from scene
                    X3DNode material = mainScene.getNamedNode("material-" + i);
                    //Get diffuseColor SFColor field, SFColor.setValue() function
                    SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                    //restore node color
                    float newColor[] = new float[3];
                    newColor = getNodeColor();
                    diffuseColorField.setValue(newColor);
                    p.setSelected(state);
                } else if (state == true && p.isSelected() == false) {
                    //Get material from scene
                    X3DNode material = mainScene.getNamedNode("material-" + i);
                    //Get diffuseColor SFColor field, SFColor.setValue() function
                    SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                    //set color to selected color if state is true
                    float newColor[] = new float[3];
                    newColor = getSelectedColor();
                    diffuseColorField.setValue(newColor);
                    p.setSelected(state);
                }
            }
        }
    }

    public void selectAllNodes(boolean state) {

        System.out.println(getClass().toString() + ".selectAllNodes()");

        //select all nodes
        for (int i = 0; i < pointList.size(); i++) {
            Node p = pointList.get(i);
            // Nodes whose names start with "UB" are left out and keep their color and selection
            // state whatever state is passed.
            if (!p.getName().startsWith("UB")) {
                if (state == false && p.isSelected()) {
                    //Get material from scene
                    X3DNode material = mainScene.getNamedNode("material-" + i);
                    //Get diffuseColor SFColor field, SFColor.setValue() function
                    SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                    //restore node color
                    float newColor[] = new float[3];
                    newColor = getNodeColor();
                    diffuseColorField.setValue(newColor);
                    p.setSelected(state);
                } else if (state == true && p.isSelected() == false) {
                    //Get material from scene
                    X3DNode material = mainScene.getNamedNode("material-" + i);
                    //Get diffuseColor SFColor field, SFColor.setValue() function
                    SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                    //set color to selected color if state is true
                    float newColor[] = new float[3];
                    newColor = getSelectedColor();
                    diffuseColorField.setValue(newColor);
                    p.setSelected(state);
                }
            }
        }
    }

    //select all columns

    public void selectAllColumns(boolean state) {

        System.out.println(getClass().toString() + ".selectAllColumns()");

        //unselect all selected columns
        for (int i = 0; i < connectionList.size(); i++) {
            Connection c = connectionList.get(i);

            if (state == false) {
                if (c.isSelected() && c.isColumn()) {
                    //Get connection nodes
                    Node p1 = c.getP1();
                    Node p2 = c.getP2();
                    //Get material from scene
                    X3DNode material = mainScene.getNamedNode("member_material-" + i);
                    //Get diffuseColor SFColor field, SFColor.setValue() function
                    SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                    //restore the color of the member type
                    float newColor[] = new float[3];
                    if (p1.getName().startsWith("T") && p2.getName().startsWith("T")) {
                        newColor = getTopColor();
                    } else if (p1.getName().startsWith("B") && p2.getName().startsWith("B")) {
                        newColor = getBotColor();
                    } else if ((p1.getName().startsWith("B") && p2.getName().startsWith("T"))
                            || (p1.getName().startsWith("T") && p2.getName().startsWith("B"))) {
                        newColor = getWebColor();
                    } else if (c.isColumn()) {
                        newColor = Column.getColumnColor();
                    }

                    diffuseColorField.setValue(newColor);
                    c.setSelected(state);
                }
            }
        }

        //select all unselected columns
        if (state == true) {
            for (int i = 0; i < connectionList.size(); i++) {
                Connection c = connectionList.get(i);
                c.getP1();
                c.getP2();
                if (c.isSelected() == false && c.isColumn() == true) {
                    //Get material from scene
                    X3DNode material = mainScene.getNamedNode("member_material-" + i);
                    //Get diffuseColor SFColor field, SFColor.setValue() function
                    SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                    //set color to selected color
                    float newColor[] = new float[3];
                    newColor = getSelectedColor();

                    diffuseColorField.setValue(newColor);
                    c.setSelected(state);
                }
            }
        }
    }

    public void selectTop(boolean state) {

        System.out.println(getClass().toString() + ".selectTop()");

        selectTopMembers(state);
        selectTopNodes(state);
    }

    public void selectBottom(boolean state) {

        System.out.println(getClass().toString() + ".selectBottom()");

        selectBottomMembers(state);
        selectBottomNodes(state);
    }

    public void selectWeb(boolean state) {

        System.out.println(getClass().toString() + ".selectWeb()");

        // Web members join a "T" node to a "B" node, so selecting the web also sets every top and
        // bottom node.
        selectWebMembers(state);
        selectTopNodes(state);
        selectBottomNodes(state);
    }

    public void selectAll(boolean state) {

        System.out.println(getClass().toString() + ".selectAll()");

        selectAllMembers(state);
        selectAllNodes(state);
        // Columns are cleared on deselect, but selecting everything leaves columns unselected
        // because selectAllMembers skips them.
        if (state == false) {
            selectAllColumns(state);
        }
    }

    /**
     * Both bounds are inclusive. With smin greater than smax nothing matches and false is
     * returned.
     */
    public boolean selectByStressRange(float smin, float smax, boolean t, boolean w, boolean b) {

        System.out.println(getClass().toString() + ".selectByStressRange()");

        int selected = 0;
        // Matching members are added to the current selection, while members outside the range
        // keep whatever selection they already had. Columns are never considered.
        for (int i = 0; i < connectionList.size(); i++) {
            Connection c = connectionList.get(i);
            //Get connection nodes
            Node p1 = c.getP1();
            Node p2 = c.getP2();
            //select it if it's not column and it falls in the range
            if (!c.isColumn()) {
                float stress = c.getStress();
                if (stress >= smin && stress <= smax) {
                    //check which member cases the selection wants to modify
                    if ((t && (p1.getName().startsWith("T") && p2.getName().startsWith("T")))
                            || (b && (p1.getName().startsWith("B") && p2.getName().startsWith("B")))
                            || (w && ((p1.getName().startsWith("T") && p2.getName().startsWith("B"))
                            || (p1.getName().startsWith("B") && p2.getName().startsWith("T"))))) {
                        // Members whose two ends are not each named with "T" or "B" never match,
                        // whatever t, w and b are.
                        c.setSelected(true);
                        //Get material from scene
                        X3DNode material = mainScene.getNamedNode("member_material-" + i);
                        //Get diffuseColor SFColor field, SFColor.setValue() function
                        SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                        //set color to selected color
                        float newColor[] = new float[3];
                        newColor = getSelectedColor();
                        diffuseColorField.setValue(newColor);
                        // Members that were already selected count too, so true means at least one
                        // member matched, not that the selection grew.
                        selected++;
                    }
                }
            }
        }
        //check if at least one member was selected
        if (selected == 0) {
            return false;
        }
        return true;
    }

    public void addColumnsToSelectedNodes() {

        System.out.println(getClass().toString() + ".addColumnsToSelectedNodes()");

        redoStack.ClearStack();

        //create undo event
        ActionStackEvent stackEvent = new ActionStackEvent(this);
        // The snapshot is pushed before any column is added, so it holds the node and connection
        // lists as they were.
        for (int i = 0; i < pointList.size(); i++) {
            ActionStackItem item = new ActionStackItem(pointList.get(i), i);
            stackEvent.AddItemToStack(item);
        }
        for (int i = 0; i < connectionList.size(); i++) {
            ActionStackItem item = new ActionStackItem(connectionList.get(i), i);
            stackEvent.AddItemToStack(item);
        }
        stackEvent.setEventType(ActionStackEvent.EventType.UNDO_EVENT);
        fireUndoEvent(stackEvent);

        //check all nodes for column creation
        for (int i = 0; i < pointList.size(); i++) {
            Node n = pointList.get(i);

            // Only nodes that are selected, active and named with "B" get a column.
            if (n.isSelected() && n.isActive()) {
                //try to add it if it's at the bottom
                if (n.getName().startsWith("B")) {
                    // column is null after clear(), so this must not run on a cleared unit.
                    column.addColumn(pointList.get(i), true);
                }
            }
        }

        //reset listeners & update transforms
        removeListeners();
        // Listeners are taken down and set up again after the columns are added and before the
        // scene graph is refreshed.
        initListeners();
        updateXj3DSceneGraph();
    }

    //This method assigns chosen size to all selected members
    public void assignSizeToSelectedMembers(int selectedRow) {

        System.out.println(getClass().toString() + ".assignSizeToSelectedMembers()");

        if (canChangeInteractionState) {
            setInteractionState(UnitState.EDITING);
        }

        // selectedRow is a row index into the AISC table. A non-numeric "rx" or "A" cell throws
        // NumberFormatException before any member is changed.
        float radius = Float.parseFloat(databaseHandler.GetColumn("rx", selectedRow));
        float area = Float.parseFloat(databaseHandler.GetColumn("A", selectedRow));
        String name = databaseHandler.GetColumn("EDI_Std_Nomenclature", selectedRow);

        //check which members are selected and assign selected radius/name
        for (int j = 0; j < connectionList.size(); j++) {
            Connection c = connectionList.get(j);
            //check if it's selected
            if (c.isSelected() && c.isActive()) {
                c.setRadius(radius);
                c.setArea(area);
                c.setEDIName(name);
            }
        }
        updateXj3DSceneGraph();
    }

    //calculate total weight

    public double calculateTotalWeight() {

        // Each active member adds getLength() / 12, taken as feet from inches, times its shape's
        // "W" weight per foot. A 240 in member with W of 10 adds 20 × 10 = 200 lb.
        System.out.println(getClass().toString() + ".calculateTotalWeight()");

        double total = 0;
        //check all members for their weights and return total
        for (int i = 0; i < connectionList.size(); i++) {
            Connection c = connectionList.get(i);
            //check if it's active
            if (c.isActive()) {
                // If no database row matches the member's EDI name, index stays 0 and the first
                // row's weight is used. A null EDI name throws in equals().
                int index = 0;
                //get the correct cell
                for (int j = 0; j < databaseHandler.GetNumberOfEntries(); j++) {
                    String standard = c.getEDIName();
                    if (standard.equals(databaseHandler.GetColumn("EDI_Std_Nomenclature", j))) {
                        index = j;
                        break;
                    }
                }
                //return total summation of weight in [lb]
                total += (c.getLength() / 12.0) * Double.parseDouble(databaseHandler.GetColumn("W", index));
            }
        }
        return total;
    }

    public void setScale(float scale) {
        // The scale, height, depth and size setters only act while initialized is false. Later
        // calls are ignored without notice.
        if (initialized == false) {
            Scale = scale;
        }
    }

    public float getScale() {
        return Scale;
    }

    public void setHeight(float height) {
        if (initialized == false) {
            Height = height;
        }
    }

    public float getHeight() {
        return Height;
    }

    public void setDepth(float depth) {
        if (initialized == false) {
            Depth = depth;
        }
    }

    public float getDepth() {
        return Depth;
    }

    public float getDefaultDepthRatio() {
        return DefaultDepthRatio;
    }

    public float getCantileverRatio() {
        return CantileverRatio;
    }

    public float getSizeBottom() {
        return sizeBot;
    }

    public float getSizeTop() {
        return sizeTop;
    }

    public void setSize(float size_x, float size_z) {
        if (initialized == false) {
            Size_X = size_x;
            Size_Z = size_z;
        }
    }

    public float[] getSize() {
        // A new array is returned on each call, so changing it does not affect Size_X or Size_Z.
        float retval[] = new float[]{Size_X, Size_Z};
        return retval;
    }
}
