package org.brararix;
import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.lornelia.Column;
import org.jallatix.ActionStack;
import org.jallatix.ActionStackEvent;
import org.jallatix.ActionStackEvent.EventType;
import org.jallatix.ActionStackItem;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.zenvatro.AISCFileDatabaseHandler;
import org.math.Point;
import org.math.Quaternion;
import org.math.Vector;
import org.beltetro.Geometry;
import org.cysazo.MainWindow;
import org.cysazo.MainWindow.Action;
import org.cysazo.MainWindow.SupportType;
import org.selection.TouchConnectionSelection;
import org.selection.TouchNodeSelection;
import org.web3d.x3d.sai.InvalidNodeException;
import org.web3d.x3d.sai.MFFloat;
import org.web3d.x3d.sai.MFInt32;
import org.web3d.x3d.sai.MFNode;
import org.web3d.x3d.sai.MFRotation;
import org.web3d.x3d.sai.MFString;
import org.web3d.x3d.sai.MFVec2f;
import org.web3d.x3d.sai.MFVec3f;
import org.web3d.x3d.sai.SFBool;
import org.web3d.x3d.sai.SFColor;
import org.web3d.x3d.sai.SFFloat;
import org.web3d.x3d.sai.SFInt32;
import org.web3d.x3d.sai.SFNode;
import org.web3d.x3d.sai.SFRotation;
import org.web3d.x3d.sai.SFString;
import org.web3d.x3d.sai.SFTime;
import org.web3d.x3d.sai.SFVec2f;
import org.web3d.x3d.sai.SFVec3f;
import org.web3d.x3d.sai.X3DFieldEvent;
import org.web3d.x3d.sai.X3DFieldEventListener;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DRoute;
import org.web3d.x3d.sai.X3DScene;

/**
 * Abstract base for a structure of Nodes and Connections drawn in an X3D scene, with undo and redo
 * stacks. A node's name prefix ("T" top, "B" bottom) decides its group, and a member is top,
 * bottom or web by the prefixes of its two ends. Columns are flagged on the connection itself.
 * <p>
 * Base for a space-frame unit: nodes and connections live in pointList and connectionList, and
 * scene nodes are looked up by name plus list position ("node-3", "connectionTransform-3").
 * Reordering either list after the scene graph is built breaks that pairing.
 * <p>
 * This class manages the elements that describe the Unit (Points and Connections):
It holds the loads, scale, geometry and column that are represented in the scene.
It also registers the mouse sensors of the scene and handles their events.
 * <p>
 * Builds the X3D scene for a structure: one bar per connection, one draggable sphere per point,
 * and an optional ground, terrain, trees and people. Each node is registered under a name.
 * <p>
 * <p>Title: Unit </p>
 *
 * <p>Description: This abstract class is the ancestor of the unit elements
 * and implements functionality common to them</p>
 *
 * <p>
 * Works on pointList: nodes whose names start with "T" receive load, spread over roof quads and
 * triangles and drawn as load arrows in mainScene.
 * <p>
 * Base for a structure of nodes and connections drawn in an X3D scene. Scene nodes are named by
 * list index, so list order must match the names the scene was built with.
 * <p>
 * This class is the superclass to all units. It handles the rendering
 * of nodes and connections, including force glyphs.
 * <p>
 * Base for a scene view that drives named X3D nodes in mainScene. The nodes are looked up by fixed
 * names plus a list index, so pointList and connectionList order must match the order in which the
 * scene nodes were named.
 * <p>
 * Class:	Unit
 * Description:	Represents the base settings for an abstract unit: its nodes,
 * connections, rendering scene, viewpoint and interaction state.
 * <p>
 * Base for a structure made of nodes and connections shown in an X3D scene. It owns the undo and
 * redo stacks and the X3D callbacks that turn sensor events into base placement, morphing or
 * selection. Subclasses supply triangulation, force pre-calculation, data processing and export.
 * <p>
 * Base for a structure made of nodes and connecting members shown in an X3D scene. Its listeners
 * keep the HUD tooltip, the hover selection and the node markers in step with the pointer and the
 * view.
 */
public abstract class Unit {

  /**
   * Possible behavior when the mouse is pressed in the universe 
   * <p>
	 * While EDITING, the force colour and force glyph methods return at once.
   * <p>
     * EDITING and ANALYZING choose which values the tooltips show.
   */  
  public enum UnitState {
    /** User can design structures, do selection, etc. */
    EDITING,
    /** Displays geometry and stress, user can't change configuration or do selection. */
    ANALYZING
  };

    /**
     * Indicates if the unit has been initialized
     * <p>
     * Once true, setScale, setHeight, setDepth and setSize no longer change anything.
     */
    //Initialization completed
    private boolean initialized;
    //Cursor 
  /** Action being realized with left mouse button pressed */
    private MainWindow.Action action;

    //booleans to determine if Pavement, GroundPlane, Trees, and Humans need to be shown/hidden in the 3D rendering
  /** Displays pavement */
    private boolean Pavement;
  /** Displays ground plane */
    private boolean GroundPlane;
  /** Displays trees */
    private boolean Trees;
  /** Displays persons */
    private boolean Humans;

    //Variables for number of trees and humans to keep track of number of tree-x and human-x when creating/destroying environment objects
  /** Indicates the set number of trees in the scene */
    private int numTrees;
  /** Indicates the set number of humans in the scene */
    private int numHumans;

    //boolean to determine if the loaded animation values are shown/hidden
    // has animation been loaded
  /** Indicates if the structure is being animated or not */
    private boolean animationLoaded;
  /** Indicates if the structure is being deflected or not */
    private boolean deflected;

    //array to store routes
    // the animations route
  /** Route for transformation interpolator in X3D */
    private ArrayList<X3DRoute> route;

    //AISC database
    //--- Database
    //Database handler
  /** AISC file database handler */
    private AISCFileDatabaseHandler databaseHandler;

    //Variables to "relatively" control member opacity and hide/unhide
  /** Size of the top chord */
    private float sizeTop;
  /** Size of the bottom chord */ 
    private float sizeBot;
    /**
     * Array indicating the level of opacity of each single element in the truss
     * <p>
     * opacity[0] applies to "T" items, opacity[1] to "B" items and opacity[2] to mixed T/B
     * connections. Each value minus one becomes a Switch whichChoice, so 0 gives -1 (no child
     * shown) and 3 gives child 2.
     */
    private float[] opacity;

    //Points array
    // PROPRIETÀ
    // basic Objekt list
  /** List of points representing a structure */
    protected ArrayList<Node> pointList;

    //Member array
  /** List of connections representing a structure */  
    protected ArrayList<Connection> connectionList;

    //Variable used to keep track of the previous selected mouse coordinates on the x,y plane
    //Current (x,y) position of the mouse in x,y coordinates
  /** Array of actual mouse coordinates */
    private int mouseCoordinates[];
    //Previous (x,y) position of the mouse in x,y coordinates
  /** Previous mouse coordinates */
    private int previousMouseCoordinates[];
    //current size of the component being rendered
    /**
     * Dimension of the viewing window
     * <p>
     * Holds width at index 0 and height at index 1. The axis widget uses them for its aspect
     * ratio.
     */
    private int componentSize[];
    //--- Selection
    //State of the left mouse button
  /** Mouse buttons being pressed */
    private boolean leftMouseButtonPressed;
	private boolean			middleMouseButtonPressed;	//State of the middle mouse button
	private boolean			rightMouseButtonPressed;	//State of the right mouse button
    //Coordinates of the selection box 2D (x,y), reset to (-1,-1)
  /** Selection box for selection of many elements at the same time using the mouse */
    private int[][] selectionbox;

    //Store MainWindow parent
    //--- UI
  /** Pointer to the main window */
    private MainWindow mainWindow;

    //--- Viewpoint Handling
    //This is a mirrored unit so mirror any viewpoint changes to it
  /** Unit mirrored in compare mode */
    private Unit mirror;
  /** Compare mode indicator */
    private boolean compare;
  /** Flag indicating if the interaction state can be changed */
    private boolean canChangeInteractionState;

    //flags for the glyphs currently shown
  /** Show Load glyph indicator */
    private boolean showingLoadGlyph;
  /** Shows force cones indicator */
    private boolean showingForceGlyphCones;
  /** Shows force cylinders indicator */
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
  /** Number of modules in the unit (X) */
    protected int Units_X;
  /** Number of modules in the unit (Z) */  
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
    //--- Rendering
    //The currently rendering scene object
  /** Scene for the column */
    protected X3DScene mainScene;

  /** Number of triangles of the tesselation */
    protected int tesselateTriangles;

    //command stack
  //Undo-redo stack objects
  /** Undo Actions stack */
    private ActionStack undoStack;
  /** Redo Actions stack */
    private ActionStack redoStack;

    //add Columns instance
  /** Column handling the base placement */
    private Column column;
  /** Geometry engine for the column generation */
    private Geometry geometry;

    //touch selection of nodes and members
  /** Touch-Node selection */
    private TouchNodeSelection touchNodeSelection;
  /** Touch-Connection selection */
    private TouchConnectionSelection touchConnectionSelection;

    //Cache of the current viewpoint transforms
  /** View transforms */
    private float viewtransforms[];
  /** Background option selected */
    private int bgoption;
    //--- File Saving
    //Filename that the unit is currently using
  /** Filename to be used in the saving operation */
    private String saveFilename;

    //callbacks (listeners)
	// CAMPI PER GESTIONE MOUSE ----------------------------------------------------------------------------------------------------------------------------
  //X3D event callbacks
  /** TouchSensor isActive callback */
    private touchisActiveTreatmentClass touchisActiveCallBack;
  /** PlaneSensor isActive callback */
    private isActiveTreatmentClass isActiveCallBack;
  /** isOver callback */
    private isOverTreatmentClass isOverCallBack;
  /** PlaneSensor translation_changed callback */
    private translationChangedTreatmentClass translationChangedCallBack;
  /** Orientation changed callback */
    private orientationChangedTreatmentClass orientationChangedCallBack;

  /** Support type */
  private MainWindow.SupportType initialSupportType;

  //Graphical elements
	//---Enumerated colors for all rendering objects
    //purple
    /**
     * Top Color
     * <p>
     * The colours are RGB in 0..1, as X3D SFColor expects.
     * <p>
     * RGB channels in 0..1 for top chord, bottom chord and web members when force colours are off.
     * <p>
     * These arrays are passed straight to setValue. Changing an element changes the color that
     * every later update writes.
     */
	private static float[] topColor = {0.48f,0.19f,0.58f};
    //green 
	 /** Bottom Color */ 
	private static float[] botColor = {0.0f,0.53f,0.21f};
    //gray
	 /** Web Color */
	private static float[] webColor = {0.6f,0.6f,0.6f};
    //gray
	 /** Node Color */ 
	private static float[] nodeColor = {0.3f,0.3f,0.3f};
	/** Load Color */
	private static float[] loadGlyphColor = {0.7f,0.0f,0.0f};
    //selected nodes/members
	/** Selected elements color */
  private static float[] selectedColor = {0.6f, 0.0f, 0.0f};
    //highlighted nodes/members
  /** Highlight color */
  private static float[] highlightColor = {0.6f, 0.6f, 0.0f};  
  /** Tension forces color */	
	private static float[] tensionColor = {0.0f, 0.0f, 0.6f};
  /** Without forces color */ 
	private static float[] noForceColor = {0.6f, 0.6f, 0.6f};
	/** Compression forces color */
  private static float[] compressionColor = {0.6f, 0.0f, 0.0f};

    /**
     * Default node radius
     * <p>
     * Connections start at half this value (radius 5) in init().
     * <p>
     * This is the uniform scale applied to every joint sphere of radius 1.
     * <p>
     * Base size for glyphs: cone height is twice this, cone offsets equal it, and cylinders leave
     * this much at each end.
     * <p>
     * Base cone radius and half the cone height. Influence then adds up to 20 to the radius.
     */
  private static float initialNodeRadius = 10.0f; 

  /** Default connection radius */
  private static float initialConnectionRadius = 5.0f;

    //--- State and Mode
  /** Possible interaction modes according to the state of the analysis */  
  protected UnitState interactionState;  

  /** Displays textured geometry instead of solid color */
  private boolean Textured;

  /** Indicates if the geometry engine has been parameterized and initialized */
  private boolean geometryInitialized;

  /** Show Load color indicator */
  private boolean showingLoadColor;
  
  /** Shows force color indicator */
  private boolean showingForceColor;
  
  /** Shows maximum force color indicator */
  private boolean showingMaxForceColor;

  /** Shows maximum force cones indicator */
  private boolean showingMaxForceGlyphCones;
  
  /** Shows maximum force cylinders indicator */
  private boolean showingMaxForceGlyphCylinders;

  /** Constant for the use of floating point comparison with epsilon */
  public static float epsilon = 0.0001f;  
  
  /** Stress magnitude range (min) */  
  private float min_stress;
  
  /** Stress magnitude range (max) */
  private float max_stress;

    /**
     * Force magnitude range (min)
     * <p>
     * Divisor for compressive forces, paired with max_force for tensile ones.
     */
  private float min_force;

  /** Force magnitude range (max) */
  private float max_force;

  /** Force magnitude range (min) for top chord */
  private float min_force_top;
  
  /** Force magnitude range (max) for top chord */
  private float max_force_top;

  /** Force magnitude range (min) for bottom chord */ 
  private float min_force_bottom;
  
  /** Force magnitude range (max) for bottom chord */
  private float max_force_bottom;
  
  /** Force magnitude range (min) for webs */  
  private float min_force_web;
  
  /** Force magnitude range (max) for webs */
  private float max_force_web;
  
  /**  
    * Scale factor used for truss deformation
    */
  private float scale_factor;

  /** Cross section area for column calculations  */
  private double[] At;

    protected double min_load;

	/**
	 * Divisor for node load colours.
	 */
	protected double max_load;

    /**
     * Designates if mouse is over (one of the) geometrical figures
     * <p>
     * Counts overlapping hovers, from 0 to 2; the tooltip is cleared only when it reaches 0.
     */
  private int mouseOverCount;

  /** Mouse button's pressed confirmation */
  private boolean mouseButtonPressed;

    // the cycle interval of the animation
  /** Cycle interval */
  private float cycleInterval;

  /** Output debug information about the design */
  private StringBuilder designDebug;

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
            Node p1 = pointList.get(p);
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
                if (connectionList.get(i).getP1().getName().startsWith("B") && connectionList.get(i).getP2().getName().startsWith("B") && Math.abs(connectionList.get(i).getForce()) > max_b)
                {
                    max_b = Math.abs(connectionList.get(i).getForce());
                }
                else
                {
                    if (connectionList.get(i).getP1().getName().startsWith("T") && connectionList.get(i).getP2().getName().startsWith("T") && Math.abs(connectionList.get(i).getForce()) > max_t)
                    {
                        max_t = Math.abs(connectionList.get(i).getForce());
                    }
                    else
                    {
                        if (((connectionList.get(i).getP1().getName().startsWith("T") && connectionList.get(i).getP2().getName().startsWith("B")) || (connectionList.get(i).getP1().getName().startsWith("B") && connectionList.get(i).getP2().getName().startsWith("T"))) && Math.abs(connectionList.get(i).getForce()) > max_w)
                        {
                            max_w = Math.abs(connectionList.get(i).getForce());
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
            c = connectionList.get(i);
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
            Node n = pointList.get(i);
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
                Node n = pointList.get(i);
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
                    column.addColumn(pointList.get(i));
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
                    Node n = pointList.get(i);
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
                        column.addColumn(pointList.get(i));
                    }
                }
            }
            else
            {
                if (initialSupportType == MainWindow.SupportType.EDGE)
                {
                    for (i = 0; i < pointList.size(); i++)
                    {
                        Node n = pointList.get(i);
                        if (n.getName().startsWith("B") &&
                                ((n.getX() >= minX - .1 && n.getX() <= minX + .1) ||
                                (n.getZ() >= minZ - .1 && n.getZ() <= minZ + .1) ||
                                (n.getZ() >= maxZ - .1 && n.getZ() <= maxZ + .1) ||
                                (n.getX() >= maxX - .1 && n.getX() <= maxX + .1)))
                        {
                            column.addColumn(pointList.get(i));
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
                Node n = pointList.get(i);
                n.setX(n.getX() * UnitScale_X);
                n.setZ(n.getZ() * UnitScale_Z);
            }
            //Bottom chord dimensions
            for (i = 0; i < pointList.size(); i++)
            {
                Node n = pointList.get(i);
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
            Connection caux = connectionList.get(i);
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
            Connection caux = connectionList.get(i);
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
                X3DNode nodeTransformScene = mainScene.getNamedNode("inlinetransform");
                SFVec3f translationField = (SFVec3f) (nodeTransformScene.getField("translation"));
                float[] translation =
                {
                    0.0f,
                    (float) ((-Height - Depth / 2.0)),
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
            distance = Size_X;
        }
        else
        {
            distance = Size_Z;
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
            Connection c = connectionList.get(i);
            Node p1 = c.getP1();
            Node p2 = c.getP2();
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
            X3DNode sensorTransform = mainScene.getNamedNode("connectionTransform-" + i);
            SFVec3f translationField = (SFVec3f) (sensorTransform.getField("translation"));
            translation = new float[3];
            translation[0] = (float) ((p1.getX() + p2.getX()) / 2.0);
            translation[1] = (float) ((p1.getY() + p2.getY()) / 2.0);
            translation[2] = (float) ((p1.getZ() + p2.getZ()) / 2.0);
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

            sensorTransform = mainScene.getNamedNode("connectionRotationXZ-" + i);
            SFRotation rotXZField = (SFRotation) (sensorTransform.getField("rotation"));
            rotxy = qz.GetAxisAngle();
            rotXZField.setValue(rotxy);
            sensorTransform = mainScene.getNamedNode("connectionScaleY-" + i);
            SFVec3f scaleField = (SFVec3f) (sensorTransform.getField("scale"));
            scale = new float[3];
            // Y scales by the full member length; X and Z by the radius.
            scale[0] = c.getRadius();
            scale[1] = (float) vecLength;
            scale[2] = c.getRadius();
            scaleField.setValue(scale);
            // Only active connections set the node size.
            if (c.getRadius() > largestRadius && c.isActive())
            {
                largestRadius = c.getRadius();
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
                X3DNode sensorTransform = mainScene.getNamedNode("node-" + i);
                SFVec3f translationField = (SFVec3f) (sensorTransform.getField("translation"));
                translation = new float[3];
                translation[0] = (float) pointList.get(i).getX();
                translation[1] = (float) pointList.get(i).getY();
                translation[2] = (float) pointList.get(i).getZ();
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
        X3DNode proxsensor = mainScene.getNamedNode("proxsensor");
        orientation = (SFRotation) proxsensor.getField("orientation_changed");
        // Each event's user data is the Connection or Node itself, so one callback object, such as
        // touchisActiveCallBack, serves both kinds.
        orientation.addX3DEventListener(orientationChangedCallBack);
        for (int i = 0; i < connectionList.size(); i++)
        {
            c = connectionList.get(i);
            c.getP1();
            c.getP2();
            sensor = mainScene.getNamedNode("touchsensor_connection-" + i);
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
                sensor = mainScene.getNamedNode("sensor-" + i);
                if (!compare)
                {
                    translation = (SFVec3f) sensor.getField("translation_changed");
                    translation.addX3DEventListener(translationChangedCallBack);
                    translation.setUserData(p);
                    isActive = (SFBool) sensor.getField("isActive");
                    isActive.addX3DEventListener(isActiveCallBack);
                    isActive.setUserData(p);
                }
                sensor = mainScene.getNamedNode("touchsensor_node-" + i);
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

	
	public void removeListeners(){
		System.out.println(this.getClass().toString() + ".removeListeners()");
		if (touchNodeSelection!=null) touchNodeSelection.clear();
		touchNodeSelection=null;
		if (touchConnectionSelection!=null) touchConnectionSelection.clear();
		touchConnectionSelection=null;
		// Nodes named with "U" are skipped. Every other node at list index i is looked up by the
		// names "sensor-i" and "touchsensor_node-i".
		for (int i = 0; i<pointList.size();i++){
			if (!pointList.get(i).getName().startsWith("U")){
				X3DNode sensor = mainScene.getNamedNode("sensor" + "-" + i);
				// When compare is set, only the isOver listeners are detached from node and
				// connection sensors.
				if (!compare){
					SFVec3f translation = (SFVec3f)sensor.getField("translation_changed");
					translation.removeX3DEventListener(translationChangedCallBack);
					translation.setUserData(null);
					SFBool isActive = (SFBool)sensor.getField("isActive");
					isActive.removeX3DEventListener(isActiveCallBack);
					isActive.setUserData(null);
					}
				sensor = mainScene.getNamedNode("touchsensor_node" + "-" + i);
				if (!compare){
					SFBool isActive = (SFBool)sensor.getField("isActive");
					isActive.removeX3DEventListener(touchisActiveCallBack);
					isActive.setUserData(null);
					}
				SFBool isOver = (SFBool)sensor.getField("isOver");
				isOver.removeX3DEventListener(isOverCallBack);
				isOver.setUserData(null);
				}
			}
		for (int i = 0; i<connectionList.size();i++){
			Connection connection = connectionList.get(i);
			connection.getP1();
			connection.getP2();
			X3DNode sensor = mainScene.getNamedNode("touchsensor_connection"+ "-" + i);
			if (!compare){				
				SFBool isActive = (SFBool)sensor.getField("isActive");
				isActive.removeX3DEventListener(touchisActiveCallBack);
				isActive.setUserData(null);
				}
			SFBool isOver = (SFBool)sensor.getField("isOver");
			isOver.removeX3DEventListener(isOverCallBack);
			isOver.setUserData(null);
			}
		// The proximity sensor listener is removed in every mode.
		X3DNode proxsensor = mainScene.getNamedNode("proxsensor");
		SFRotation orientation = (SFRotation)proxsensor.getField("orientation_changed");
		orientation.removeX3DEventListener(orientationChangedCallBack);
		}
	
	public void applyTo(int influence){
		System.out.println(this.getClass().toString() + ".applyTo()");
		// With no geometry set, the influence is ignored.
		if (geometry!=null) {
			geometry.SetInfluence(influence);
			return;
			}
		}
	
	public void setColumn(Column col){
		if (column!=null) column.clear();
		column=null;
		column=col;
		// col must not be null. It receives the same lists, scale, scene and database as the unit.
		column.InitLists(pointList, connectionList);
		column.InitScale(Scale,Depth,Height);
		column.InitScene(mainScene);
		column.InitDatabase(databaseHandler);
		column.SetRadius((float)2.5);
		}
	
	public void setGeometry(Geometry geo) {
		// -1 means there was no previous geometry. The old geometry's influence carries over to
		// the new one unless that influence was itself -1.
		int influence=-1;
		if (geometry!=null) {
			influence = geometry.GetInfluence();
			geometry.clear();
			}
		geometry=null;
		geometry=geo;
		geometry.InitLists(pointList,connectionList);
		geometry.InitScale(Scale,Depth,Height);
		geometry.InitScene(mainScene);
		if (influence!=-1) geometry.SetInfluence(influence);
		}
	
	public Geometry getGeometry() {
		return geometry;
		}
	
	public void setAction(int actionIndex){
		// actionIndex must be a valid ordinal of MainWindow.Action, or the array lookup throws.
		action=MainWindow.Action.values()[actionIndex];
		if (action==MainWindow.Action.MORPHING){
			for (int i=0; i<pointList.size();i++){
				if (!pointList.get(i).getName().startsWith("U")){
					X3DNode sensor=mainScene.getNamedNode("sensor"+ "-" + i);
					SFVec2f maxPositionField = (SFVec2f)sensor.getField("maxPosition");
					float[] pos = new float[2];
					pos[0] = 0;
					// For an X3D PlaneSensor, a maxPosition component below minPosition leaves
					// that axis unclamped, so a y of -1 can free vertical dragging while x stays
					// bounded.
					pos[1] = -1;
					maxPositionField.setValue(pos);
					}
				}
			}
		else {
			for (int i=0; i<pointList.size(); i++)
				if (!pointList.get(i).getName().startsWith("U")){
					X3DNode sensor=mainScene.getNamedNode("sensor"+ "-" + i);
					SFVec2f maxPositionField = (SFVec2f)sensor.getField("maxPosition");
					float[] pos = new float[2];
					pos[0] = 0;
					pos[1] = 0;
					maxPositionField.setValue(pos);
					}
			}
		}
	
	public void setSuperImposedDeadLoad(float deadLoad) {
		// Old results are cleared before the load changes. The state goes back to EDITING only
		// when state changes are allowed. Until the unit is initialized, the value is only stored.
		clearResults();
		if (canChangeInteractionState) setInteractionState(UnitState.EDITING);
		SIDeadLoad=deadLoad;
		if (initialized) processLoad();
		}
	
	public float getSuperImposedDeadLoad() {
		return SIDeadLoad;
		}
	
	public void setSnowLoad(float snowLoad) {
		clearResults();
		if (canChangeInteractionState) setInteractionState(UnitState.EDITING);
		SnowLoad=snowLoad;
		if (initialized) processLoad();
		}
	
	public float getSnowLoad() {
		return SnowLoad;
		}
	
	class NodeMemory {
		public Node n1;
		public Node n2;
		public Node n3;
		public NodeMemory(Node N1,Node N2,Node N3) {
			n1=N1;
			n2=N2;
			n3=N3;
			}
		}
	
	/**
	 * The four corner nodes of one roof quad, in any order.
	 */
	class QuadMemory {
		public Node n1, n2, n3, n4;
		
		public QuadMemory(Node N1, Node N2, Node N3, Node N4) {
			this.n1 = N1;
			this.n2 = N2;
			this.n3 = N3;
			this.n4 = N4;
		}
	}
	
	// assigns grid column/row indices to top ("T") and bottom ("B") nodes from their sorted X and Z coordinates
	private void realizeUnitindices() {
		System.out.println(this.getClass().toString() + ".realizeUnitindices()");
		ArrayList<Float> X_List=new ArrayList<Float>() ;
		ArrayList<Float> Y_List=new ArrayList<Float>() ;
		for (int i=0;i<pointList.size();i++)
			if (pointList.get(i).getName().startsWith("T")) {
				// The match is exact float equality after the cast, so coordinates that differ
				// only by rounding get separate indices.
				if (!X_List.contains((float)pointList.get(i).getX())) X_List.add((float)pointList.get(i).getX());
				if (!Y_List.contains((float)pointList.get(i).getZ())) Y_List.add((float)pointList.get(i).getZ());
				}
		
		Collections.sort(X_List);
		Collections.sort(Y_List);

		for (int i=0;i<pointList.size();i++)
			if (pointList.get(i).getName().startsWith("T")) {
				pointList.get(i).setColumn(X_List.indexOf((float)pointList.get(i).getX()));
				pointList.get(i).setRow(Y_List.indexOf((float)pointList.get(i).getZ()));
				}
		
		X_List=new ArrayList<Float>() ;
		Y_List=new ArrayList<Float>() ;
		for (int i=0;i<pointList.size();i++)
			if (pointList.get(i).getName().startsWith("B")) {
				if (!X_List.contains((float)pointList.get(i).getX())) X_List.add((float)pointList.get(i).getX());
				if (!Y_List.contains((float)pointList.get(i).getZ())) Y_List.add((float)pointList.get(i).getZ());
				}
		
		Collections.sort(X_List);
		Collections.sort(Y_List);

		for (int i=0;i<pointList.size();i++)
			if (pointList.get(i).getName().startsWith("B")) {
				pointList.get(i).setColumn(X_List.indexOf((float)pointList.get(i).getX()));
				pointList.get(i).setRow(Y_List.indexOf((float)pointList.get(i).getZ()));
				}
			
		} 
	
	public void removeTesselateTriangles(){
		System.out.println(this.getClass().toString() + ".removeTesselateTriangles()");
		// Shapes are named "shape-i" for i below the count. A missing node is logged and skipped.
		// Resetting the count makes a repeat call do nothing.
		if (tesselateTriangles>0){
			for (int i=0;i<tesselateTriangles;i++){
				try {
					X3DNode shape = mainScene.getNamedNode("shape" + "-" + i);
					mainScene.removeRootNode(shape);
				} catch (InvalidNodeException e) {
					System.out.println(e);
					}
				}
			tesselateTriangles=0;
			}
		}
	
	public void Tesselate(boolean selected){
		System.out.println(this.getClass().toString() + ".Tesselate()");
		// Outside EDITING the triangles are always removed. In EDITING they are rebuilt only when
		// selected is true.
		if (interactionState==UnitState.EDITING) {
			removeTesselateTriangles();
			if (selected) tesselate();
			}
		else removeTesselateTriangles();
		}
	

	public void PopulateXj3DSceneGraph()
	{
		System.out.println(this.getClass().toString() + ".PopulateXj3DSceneGraph()");
		
		// The interaction state is set before any nodes are added, and only when the unit allows
		// it to change.
		if (canChangeInteractionState)
		setInteractionState(UnitState.EDITING);
		
		
		// bgoption selects the backdrop: 0 is pavement only, 1 adds textured terrain, and 2 adds
		// trees as well. Any other value builds no backdrop.
		if(bgoption == 0) //pavement option
		{
	Pavement = true;
	GroundPlane = false;
	Textured = false;
	Trees = false;
	Humans = false;
		}
		else if(bgoption == 1) //pavement and terrain option
		{
	Pavement = true;
	GroundPlane = true;
	Textured = true;
	Trees = false;
	Humans = false;
		}
		else if(bgoption == 2) //pavement, terrain and trees option
		{
	Pavement = true;
	GroundPlane = true;
	Textured = true;
	Trees = true;
	Humans = false;
		}
		else //any other option: no background models, no texture
		{
	Pavement = false;
	GroundPlane = false;
	Textured = false;
	Trees = false;
	Humans = false;
		}

		for(int i = 0; i < connectionList.size(); ++i)
		{
			Connection c = connectionList.get(i);
			Node p1 = c.getP1();
			Node p2 = c.getP2();
			double xyLength = Math.sqrt(
					(p2.getX() - p1.getX()) * 
					(p2.getX() - p1.getX()) +
					(p2.getY() - p1.getY()) *
					(p2.getY() - p1.getY()));
			double vecLength = Math.sqrt(
					(p2.getX() - p1.getX()) * 
					(p2.getX() - p1.getX()) +
					(p2.getY() - p1.getY()) *
					(p2.getY() - p1.getY()) +
					(p2.getZ() - p1.getZ()) *
					(p2.getZ() - p1.getZ()));
			double zAngle;
			// Only a member lying along the z axis has no x-y projection. Then dx is 0, so zAngle
			// is π, and the π/2 tilt from xAngle is what turns the bar off the y axis.
			if (xyLength == 0.0)
			{
				zAngle = (p2.getX() - p1.getX() > 0.0 ? -Math.PI : Math.PI);
			}
			else
			{
				// acos only returns 0..π, so it cannot tell left from right; the sign is restored
				// from dx when qz is built. For example, p1 (0,0,0) and p2 (10,0,0) give -π/2
				// about z, which turns the cylinder's +y axis onto +x.
				zAngle = -Math.acos((p2.getY() - p1.getY()) / xyLength);
			}
			// xAngle is the member's tilt out of the x-y plane, from 0 for a flat member to π/2
			// for one along z. Its sign comes from dz when qx is built. Coincident endpoints give
			// vecLength 0, so this divides 0 by 0 and the angle is NaN.
			double xAngle = Math.acos(xyLength / vecLength);
	
			c.setHeight(vecLength);
			
			// Make new transform for each connection, scale bar by vecLength & rotate
			X3DNode connectionTransform = mainScene.createNode("Transform");
			SFVec3f translationField = (SFVec3f) connectionTransform.getField("translation");
			// The X3D cylinder is centred on its origin, so the bar is placed at the midpoint. For
			// p1 (0,0,0) and p2 (0,10,0), the translation is (0,5,0) and the scaled bar spans y
			// 0..10.
			translationField.setValue(new float[]
			            { (float)((p1.getX()+p2.getX())/2.0), (float)((p1.getY()+p2.getY())/2.0), (float)((p1.getZ()+p2.getZ())/2.0) });
			MFNode connectionTransformChildrenField = (MFNode) connectionTransform.getField("children");
			
			// Make new transform node for rotation around axis
			X3DNode connectionRotationParent = mainScene.createNode("Transform");
			MFNode connectionRotationParentChildrenField = (MFNode) connectionRotationParent.getField("children");
			Quaternion qz = new Quaternion(
					(float) ((p2.getX() - p1.getX() > 0.0 ? zAngle : -zAngle)),
					new float[] {0.0f, 0.0f, 1.0f}
					);
			Quaternion qx = new Quaternion(
					(float) (p2.getZ() - p1.getZ() > 0.0 ? xAngle : -xAngle),
					new float[] {1.0f, 0.0f, 0.0f});
			// The two rotations are combined into one SFRotation. Rotations do not commute, so
			// swapping qz and qx points the bar in a different direction.
			qz.Accum(qx.GetQuat());
			X3DNode connectionRotationXZ = mainScene.createNode("Transform");
			SFRotation rotXZField = (SFRotation) connectionRotationXZ.getField("rotation");
			rotXZField.setValue(qz.GetAxisAngle());
			MFNode connectionRotationXZChildrenField = (MFNode) connectionRotationXZ.getField("children");
	
			X3DNode connectionScaleY = mainScene.createNode("Transform");
			SFVec3f scaleField = (SFVec3f) connectionScaleY.getField("scale");
			// This scale sits inside the rotation, so it stretches the unit cylinder along its own
			// y axis before it is turned. Height 1 times vecLength gives the member length, and
			// radius 1 times c.getRadius() gives the bar thickness.
			scaleField.setValue(new float[]{ c.getRadius(), (float)vecLength, c.getRadius() });
			MFNode connectionScaleYChildrenField = (MFNode) connectionScaleY.getField("children");
			
			X3DNode touchSensor = mainScene.createNode("TouchSensor");
	 
			X3DNode switchNode = mainScene.createNode("Switch");
			SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
			// whichChoice 0 shows the shape. Per X3D, -1 would show no child.
			choiceField.setValue(0);
	
			// Create element shape
			MFNode switchNodeChildrenField = (MFNode) switchNode.getField("children");
			X3DNode shape = mainScene.createNode("Shape");
			SFNode shape_geometry = (SFNode)shape.getField("geometry");
			X3DNode cylinder = mainScene.createNode("Cylinder");
			SFFloat cylinder_radius = (SFFloat)cylinder.getField("radius");
			cylinder_radius.setValue(1.0f);
			SFFloat cylinder_height = (SFFloat)cylinder.getField("height");
			cylinder_height.setValue(1.0f);
			shape_geometry.setValue(cylinder);
			SFNode shape_appearance = (SFNode)shape.getField("appearance");
			X3DNode appearance = mainScene.createNode("Appearance");
			SFNode material_appearance = (SFNode)appearance.getField("material");
			X3DNode material = mainScene.createNode("Material");
			SFFloat ambientIntensity_material = (SFFloat)material.getField("ambientIntensity");
			ambientIntensity_material.setValue(0.4f);
			SFFloat shininess_material = (SFFloat)material.getField("shininess");
			shininess_material.setValue(0.6f);
			SFColor diffuseColor_material = (SFColor)material.getField("diffuseColor");
			// A member whose endpoints both start with "B" is bottom-coloured, and one whose
			// endpoints both start with "T" is top-coloured. Anything mixed is coloured as web.
			if (p1.getName().startsWith("B") && p2.getName().startsWith("B"))
				diffuseColor_material.setValue(botColor);
			else if (p1.getName().startsWith("T") && p2.getName().startsWith("T"))
				diffuseColor_material.setValue(topColor);
			else
				diffuseColor_material.setValue(webColor);
			material_appearance.setValue(material);
			shape_appearance.setValue(appearance);
	 
			switchNodeChildrenField.setValue(1, new X3DNode[] { shape });
			connectionScaleYChildrenField.setValue(1, new X3DNode[] { switchNode });
			connectionRotationXZChildrenField.setValue(1, new X3DNode[] { connectionScaleY });
			connectionRotationParentChildrenField.setValue(1, new X3DNode[] { connectionRotationXZ });
			// The touch sensor is a sibling of the rotation parent, so it reacts to clicks on this
			// bar.
			connectionTransformChildrenField.setValue(2, new X3DNode[] { connectionRotationParent, touchSensor });
			
			mainScene.addRootNode(connectionTransform);
	
			// Add NamedNodes
			mainScene.updateNamedNode("connectionTransform-"+i, connectionTransform);
			mainScene.updateNamedNode("connectionRotationParent-"+i, connectionRotationParent);
			mainScene.updateNamedNode("connectionRotationXZ-"+i, connectionRotationXZ);
			mainScene.updateNamedNode("connectionScaleY-"+i, connectionScaleY);
			mainScene.updateNamedNode("touchsensor_connection-"+i, touchSensor);
			mainScene.updateNamedNode("switch_connection-"+i, switchNode);
			mainScene.updateNamedNode("cylinder-"+i, cylinder);
			mainScene.updateNamedNode("member_material-"+i, material);
		}
		
		for(int i = 0; i < pointList.size(); ++i)
		{
			Node p1 = pointList.get(i);
			// Points whose name starts with "UB" get no sphere and no sensors. The names keep the
			// pointList index, so skipped points leave gaps in the numbering.
			if (!p1.getName().startsWith("UB"))
			{
				//##Interaction Layer
				//This portion sets up the structure in order to allow a joint to
				//move using click and drag. 
				X3DNode nodeExtTransform = mainScene.createNode("Transform");
		        MFNode nodeExtTransformChildrenField = (MFNode)nodeExtTransform.getField("children");
		        X3DNode touchSensor = mainScene.createNode("TouchSensor");
		        X3DNode planeSensor = mainScene.createNode("PlaneSensor");
		        
		        //'float[] pos' is the array that is used for all 'setValue()'s
		        //it is redundant to re-init 'float[] pos' for every 'setValue()'
		        float[] pos = new float[2];
		        
		        SFVec2f minPosition = (SFVec2f)planeSensor.getField("minPosition");        
		        pos[0] = 0;
		        pos[1] = 0;
		        // Per X3D, a PlaneSensor dimension whose minPosition exceeds its maxPosition is
		        // left unclamped. Min (0,0) against max (-1,-1) therefore lets the joint be
		        // dragged freely in both x and y.
		        minPosition.setValue(pos);
		        
		        SFVec2f maxPosition = (SFVec2f)planeSensor.getField("maxPosition");        
		        pos[0] = -1;
		        pos[1] = -1;
		        maxPosition.setValue(pos);
		        
		        //end Interaction Layer
		        
				X3DNode nodeInvTransform = mainScene.createNode("Transform");
				MFNode nodeInvTransformChildrenField = (MFNode) nodeInvTransform.getField("children");
		
				// Make new transform node for translation & scale at node position
				X3DNode nodeTransform = mainScene.createNode("Transform");
				SFVec3f nodeTranslationField = (SFVec3f) nodeTransform.getField("translation");
				nodeTranslationField.setValue(new float[]
				{ (float)p1.getX(), (float)p1.getY(), (float)p1.getZ() });
				SFVec3f nodeScaleField = (SFVec3f) nodeTransform.getField("scale");
				// The sphere has radius 1 and this scale is 10, so the drawn joint has radius 10.
				// The Node itself stores the unscaled radius of 1.
				nodeScaleField.setValue(new float[]{ initialNodeRadius, initialNodeRadius, initialNodeRadius });
				MFNode nodeTransformChildrenField = (MFNode) nodeTransform.getField("children");
				
				
				// Create node spheres
				X3DNode switchNode = mainScene.createNode("Switch");
				SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
				choiceField.setValue(0);
				MFNode switchNodeChildrenField = (MFNode) switchNode.getField("children");
				X3DNode shape = mainScene.createNode("Shape");
				SFNode shape_geometry = (SFNode)shape.getField("geometry");
				X3DNode sphere = mainScene.createNode("Sphere");
				SFFloat sphere_radius = (SFFloat)sphere.getField("radius");
				float radius = 1.0f;
				p1.setRadius(radius);
				sphere_radius.setValue(radius);
				shape_geometry.setValue(sphere);
				SFNode shape_appearance = (SFNode)shape.getField("appearance");
				X3DNode appearance = mainScene.createNode("Appearance");
				SFNode material_appearance = (SFNode)appearance.getField("material");
				X3DNode material = mainScene.createNode("Material");
				SFFloat ambientIntensity_material = (SFFloat)material.getField("ambientIntensity");
				SFFloat shininess_material = (SFFloat)material.getField("shininess");
				SFColor diffuseColor_material = (SFColor)material.getField("diffuseColor");
				ambientIntensity_material.setValue(0.4f);
				shininess_material.setValue(0.4f);
				diffuseColor_material.setValue(nodeColor);
				material_appearance.setValue(material);
				shape_appearance.setValue(appearance);
		 
		 
				switchNodeChildrenField.setValue(1, new X3DNode[] { shape });
				nodeTransformChildrenField.setValue(1, new X3DNode[] { switchNode });
				nodeInvTransformChildrenField.setValue(1, new X3DNode[] { nodeTransform });
				// Pointing sensors react to the geometry of their siblings. The touch and plane
				// sensors sit beside nodeInvTransform, so dragging this sphere is what drives
				// them.
				nodeExtTransformChildrenField.setValue(3, new X3DNode[] { nodeInvTransform, touchSensor, planeSensor });
				mainScene.addRootNode(nodeExtTransform);
		
				// Add NamedNodes
				mainScene.updateNamedNode("node_inv-"+i, nodeInvTransform);
				mainScene.updateNamedNode("touchsensor_node-"+i, touchSensor);
				mainScene.updateNamedNode("sensor-"+i, planeSensor);
				mainScene.updateNamedNode("node_ext-"+i, nodeExtTransform);
				mainScene.updateNamedNode("node-"+i, nodeTransform);
				mainScene.updateNamedNode("switch_node-"+i, switchNode);
				mainScene.updateNamedNode("appearance-"+i, appearance);
				mainScene.updateNamedNode("material-"+i, material);
			}
		}
		
		if (Pavement) // pavement
		{
			//Ground
			X3DNode ground = mainScene.createNode("Transform");
			SFVec3f groundTranslationField = (SFVec3f) ground.getField("translation");
			groundTranslationField.setValue(new float[]
					{ 0f, -getDepth()/2.0f - getHeight(), 0f });
			MFNode groundChildrenField = (MFNode) ground.getField("children");
			// A DirectionalLight only lights nodes under its own parent, so this downward light
			// affects the ground shape alone.
			X3DNode light1 = mainScene.createNode("DirectionalLight");
			SFVec3f directionField = (SFVec3f) light1.getField("direction");
			directionField.setValue(new float[]
				                  { 0f, -1f, 0f });
			X3DNode shape = mainScene.createNode("Shape");
			SFNode shape_geometry = (SFNode)shape.getField("geometry");
			X3DNode indexedFaceSet = mainScene.createNode("IndexedFaceSet");
			MFInt32 indexField = (MFInt32) indexedFaceSet.getField("coordIndex");
			indexField.setValue(4, new int[]
					{ 0, 1, 2, 3 }); 
			X3DNode Coordinate = mainScene.createNode("Coordinate");
			MFVec3f mPoint = (MFVec3f) Coordinate.getField("point");
			// The pavement reaches 288 units past each side of the footprint. With a size of [400,
			// 300], it spans x ±488 and z ±438.
			mPoint.setValue(4,new float[][]	{{-getSize()[0]/2.0f-288.0f, 0, -getSize()[1]/2.0f-288.0f},{-getSize()[0]/2.0f-288.0f,0,getSize()[1]/2.0f+288.0f},{getSize()[0]/2.0f+288.0f,0,getSize()[1]/2.0f+288.0f},{getSize()[0]/2.0f+288.0f,0, -getSize()[1]/2.0f-288.0f}} );
			SFNode coordField = (SFNode) indexedFaceSet.getField("coord");
			coordField.setValue(Coordinate);
			X3DNode texCoordinate = mainScene.createNode("TextureCoordinate");
			MFVec2f tcoord = (MFVec2f) texCoordinate.getField("point");
			tcoord.setValue(4, new float[][] {{0, 0}, {0, 1},{1, 1},{1, 0}});
			SFNode texCoordField = (SFNode) indexedFaceSet.getField("texCoord");
			texCoordField.setValue(texCoordinate);
			SFNode shape_appearance = (SFNode)shape.getField("appearance");
			X3DNode appearance_ground = mainScene.createNode("Appearance");
			
			// Create new ground appearance and material nodes
			if(Textured)
			{
			SFNode texture = (SFNode) appearance_ground.getField("texture");
			X3DNode image_texture = mainScene.createNode("ImageTexture");
			MFString string_texture = (MFString) image_texture.getField("url");
			string_texture.setValue(1, new String [] { "concrete1.JPG"});
			texture.setValue(image_texture);			
			SFNode material_appearance = (SFNode)appearance_ground.getField("material");
			X3DNode material_ground = mainScene.createNode("Material");
			SFFloat ambientIntensity_material = (SFFloat)material_ground.getField("ambientIntensity");
			SFFloat shininess_material = (SFFloat)material_ground.getField("shininess");
			SFColor diffuseColor_material = (SFColor)material_ground.getField("diffuseColor");
			ambientIntensity_material.setValue(0.2f);
			shininess_material.setValue(0.2f);
			float[] color= {1.0f,1.0f,1.0f};
			diffuseColor_material.setValue(color);
			material_appearance.setValue(material_ground);
			mainScene.updateNamedNode("material-ground-pavement", material_ground);
			}
			
			else
			{
			SFNode material_appearance = (SFNode)appearance_ground.getField("material");
			X3DNode material_ground = mainScene.createNode("Material");
			SFFloat ambientIntensity_material = (SFFloat)material_ground.getField("ambientIntensity");
			SFFloat shininess_material = (SFFloat)material_ground.getField("shininess");
			SFColor diffuseColor_material = (SFColor)material_ground.getField("diffuseColor");
			ambientIntensity_material.setValue(0.4f);
			shininess_material.setValue(0.4f);
			float[] color= {0.6f,0.6f,0.6f};
			diffuseColor_material.setValue(color);
			material_appearance.setValue(material_ground);
			mainScene.updateNamedNode("material-ground-pavement", material_ground);
			}
			
			shape_geometry.setValue(indexedFaceSet);
	        shape_appearance.setValue(appearance_ground);
		     
			groundChildrenField.setValue(2, new X3DNode[] {light1, shape});
			mainScene.addRootNode(ground);
			// Add NamedNodes
			mainScene.updateNamedNode("ground-pavement", ground);
			mainScene.updateNamedNode("Light1-pavement", light1);
			mainScene.updateNamedNode("appearance-ground-pavement", appearance_ground);
			
		}// end if pavement (ground)
		
		
		
		if (GroundPlane) // ground floor model
		{
			//Ground
			X3DNode ground = mainScene.createNode("Transform");
			SFVec3f groundTranslationField = (SFVec3f) ground.getField("translation");
			groundTranslationField.setValue(new float[]
					{ 0f, -getDepth()/2.0f - (getHeight()+4.0f), 0f });
			MFNode groundChildrenField = (MFNode) ground.getField("children");
			X3DNode light1 = mainScene.createNode("DirectionalLight");
			SFVec3f directionField = (SFVec3f) light1.getField("direction");
			directionField.setValue(new float[]
				                  { 0f, -1f, 0f });
			X3DNode shape = mainScene.createNode("Shape");
			SFNode shape_geometry = (SFNode)shape.getField("geometry");
			X3DNode indexedFaceSet = mainScene.createNode("IndexedFaceSet");
			MFInt32 indexField = (MFInt32) indexedFaceSet.getField("coordIndex");
			indexField.setValue(4, new int[]
					{ 0, 1, 2, 3 }); 
			X3DNode Coordinate = mainScene.createNode("Coordinate");
			MFVec3f mPoint = (MFVec3f) Coordinate.getField("point");
			// The half-extent is 4.5 times the footprint, so the plane is 9 times the structure's
			// size. With a size of [400, 300], it spans x ±1800 and z ±1350.
			mPoint.setValue(4,new float[][]	{{-getSize()[0]*4.5f, 0, -getSize()[1]*4.5f},{-getSize()[0]*4.5f,0,getSize()[1]*4.5f},{getSize()[0]*4.5f,0,getSize()[1]*4.5f},{getSize()[0]*4.5f,0,-getSize()[1]*4.5f}} );
			SFNode coordField = (SFNode) indexedFaceSet.getField("coord");
			coordField.setValue(Coordinate);
			
			if(Textured)
			{
			X3DNode texCoordinate = mainScene.createNode("TextureCoordinate");
			MFVec2f tcoord = (MFVec2f) texCoordinate.getField("point");
			tcoord.setValue(4, new float[][] {{0, 0}, {0, 1},{1, 1},{1, 0}});
			SFNode texCoordField = (SFNode) indexedFaceSet.getField("texCoord");
			texCoordField.setValue(texCoordinate);
			}
			
			SFNode shape_appearance = (SFNode)shape.getField("appearance");
			X3DNode appearance_ground = mainScene.createNode("Appearance");
			
			// Create new ground appearance and material nodes
			if(Textured)
			{
			SFNode texture = (SFNode) appearance_ground.getField("texture");
			X3DNode image_texture = mainScene.createNode("ImageTexture");
			MFString string_texture = (MFString) image_texture.getField("url");
			string_texture.setValue(1, new String [] { "ground_grass_1024_tile.jpg"});
			texture.setValue(image_texture);
			}
			SFNode transform = (SFNode) appearance_ground.getField("textureTransform");
			X3DNode texture_transform = mainScene.createNode("TextureTransform");
			SFVec2f scale = (SFVec2f) texture_transform.getField("scale");
			// The scale is the size divided by 100, so the texture repeats once per 100 units.
			// With a size of [400, 300], it tiles 4 by 3 times.
			scale.setValue(new float[] {getSize()[0]/100.0f,getSize()[1]/100.0f});
			transform.setValue(texture_transform);
			SFNode material_appearance = (SFNode)appearance_ground.getField("material");
			X3DNode material_ground = mainScene.createNode("Material");
			SFFloat ambientIntensity_material = (SFFloat)material_ground.getField("ambientIntensity");
			SFFloat shininess_material = (SFFloat)material_ground.getField("shininess");
			SFColor diffuseColor_material = (SFColor)material_ground.getField("diffuseColor");
			ambientIntensity_material.setValue(0.2f);
			shininess_material.setValue(0.2f);
			float[] color= {0.5f,0.5f,0.5f};
			diffuseColor_material.setValue(color);
			material_appearance.setValue(material_ground);
			
			shape_geometry.setValue(indexedFaceSet);
	        shape_appearance.setValue(appearance_ground);
		     
			groundChildrenField.setValue(2, new X3DNode[] {light1, shape});
			mainScene.addRootNode(ground);
			// Add NamedNodes
			mainScene.updateNamedNode("ground", ground);
			mainScene.updateNamedNode("Light1", light1);
			mainScene.updateNamedNode("appearance-ground", appearance_ground);
			mainScene.updateNamedNode("material-ground", material_ground);
			
		}// end if ground plane
		
		
		
		
		// Start trees
		
    if(Trees) // trees
    {
        // Four tree shapes are built once and shared by all tree billboards.
        X3DNode[] shape = new X3DNode[4];
        for(int i = 0; i<4;i++){ 
        	
        	shape[i] =  mainScene.createNode("Shape");
    		SFNode shape_geometry = (SFNode)shape[i].getField("geometry");
    		X3DNode indexedFaceSet = mainScene.createNode("IndexedFaceSet");
    		SFBool solid = (SFBool) indexedFaceSet.getField("solid");
    		// solid is false so the quad is drawn from both sides whichever way the billboard
    		// faces.
    		solid.setValue(false);
    		MFInt32 indexField = (MFInt32) indexedFaceSet.getField("coordIndex");
    		indexField.setValue(4, new int[]
    				{ 0, 1, 2, 3 }); 
    		X3DNode Coordinate = mainScene.createNode("Coordinate");
    		MFVec3f mPoint = (MFVec3f) Coordinate.getField("point");
    		// Each tree quad stands on y = 0 in its own frame, so the tree's translation puts its
    		// base at ground-plane height.
    		if( i+1 == 1)
    		mPoint.setValue(4,new float[][]	{{-47, 0, 0},{47,0,0},{47,115,0},{-47,115,0}} );
    		else if( i+1== 2)
    		mPoint.setValue(4,new float[][]	{{-60, 0, 0},{60,0,0},{60,125,0},{-60,125,0}} );
    		else if( i+1 == 3)
    		mPoint.setValue(4,new float[][]	{{-36, 0, 0},{36,0,0},{36,85,0},{-36,85,0}} );
    		else if( i+1 == 4)
    		mPoint.setValue(4,new float[][]	{{-66, 0, 0},{66,0,0},{66,135,0},{-66,135,0}} );
    		
    		SFNode coordField = (SFNode) indexedFaceSet.getField("coord");
    		coordField.setValue(Coordinate);
    		X3DNode texCoordinate = mainScene.createNode("TextureCoordinate");
    		MFVec2f tcoord = (MFVec2f) texCoordinate.getField("point");
    		tcoord.setValue(4, new float[][] {{1, 0}, {0, 0},{0, 1},{1, 1}});
    		SFNode texCoordField = (SFNode) indexedFaceSet.getField("texCoord");
    		texCoordField.setValue(texCoordinate);
    		SFNode shape_appearance = (SFNode)shape[i].getField("appearance");
    		X3DNode appearance_billboard = mainScene.createNode("Appearance");
    		SFNode texture = (SFNode) appearance_billboard.getField("texture");
    		X3DNode image_texture = mainScene.createNode("ImageTexture");
    		MFString string_texture = (MFString) image_texture.getField("url");
    		string_texture.setValue(1, new String [] { "tree"+(i+1)+".png"});
    		texture.setValue(image_texture);			
    		SFNode material_appearance = (SFNode)appearance_billboard.getField("material");
    		X3DNode material_billboard = mainScene.createNode("Material");
    		SFFloat ambientIntensity_material = (SFFloat)material_billboard.getField("ambientIntensity");
    		SFFloat shininess_material = (SFFloat)material_billboard.getField("shininess");
    		SFColor diffuseColor_material = (SFColor)material_billboard.getField("diffuseColor");
    		ambientIntensity_material.setValue(0.2f);
    		shininess_material.setValue(0.2f);
    		float[] color= {0.5f,0.5f,0.5f};
    		diffuseColor_material.setValue(color);
    		material_appearance.setValue(material_billboard);
    		
    		shape_geometry.setValue(indexedFaceSet);
    		shape_appearance.setValue(appearance_billboard);
        }
        
        
        numTrees = 0;
    	Random generator = new Random();
    	// This walks a 3x3 block of cells around the structure and skips the centre cell, so no
    	// trees land on the structure itself.
    	for(int ii=-1;ii<2;ii++) {
    		  for(int jj=-1;jj<2;jj++) {
    			  
    			  if (ii != 0 || jj != 0)
    			  {			
    			  // Centre-strip cells get 6 positions along that axis and outer cells get 20.
    			  // That gives 4·400 + 4·120 = 2080 candidate spots.
    			  int max_i = 6 + (ii==0?0:14);
    			  int max_j = 6 + (jj==0?0:14);
    				
    			  for(int i=0;i<max_i;i++) {
    				  for(int j=0;j<max_j;j++) {
    			  
    			  // Make new transform for each tree
    			  
    			  float[] translation = new float[3];
    			  // For the centre strip (ii == 0), the factor (1.4 - 2(i+1)/5) runs 1.0, 0.6 ...
    			  // -1.0, covering the structure's width. For outer strips, it runs from 1.4 to
    			  // 9.0 half-sizes, so with a size of 400 that is x from 280 to 1800, the edge of
    			  // the ground plane.
    			  translation[0] = ii==0?getSize()[0]/2.0f*(1.4f-2.0f*((float)(i+1)/5.0f)):ii*(getSize()[0]/2.0f*(1.4f+(float)i/5.0f*2.0f));
    			  translation[1] = -getDepth()/2.0f - (getHeight()+4.0f);
    			  translation[2] = jj==0?getSize()[1]/2.0f*(1.4f-2.0f*((float)(j+1)/5.0f)):jj*(getSize()[1]/2.0f*(1.4f+(float)j/5.0f*2.0f));
    			  
        		  // The cut-off radius is 4.5 times the larger footprint side, matching the ground
        		  // plane's half-extent. This trims the square grid to a disc.
        		  float radius = getSize()[0]>getSize()[1]?getSize()[0]*4.5f:(float)(getSize()[1]*4.5);
        		  
    			  // Create a tree with 40% chance, only if its euclidean distance from origin is less than radius
        		  if(generator.nextInt(100)<40 && Math.sqrt(Math.pow(translation[0],2)+Math.pow(translation[2],2))<radius )
        		  {
        			  // Math.random() * 4 truncated lies in 0..3, so rand is 1..4 and selects one
        			  // of the four tree shapes.
        			  int rand = 1 + (int)(Math.random() * ((4 - 1) + 1));

    			  X3DNode Transform2 = mainScene.createNode("Transform");
    			  SFVec3f translationField2 = (SFVec3f) Transform2.getField("translation");
    			  translationField2.setValue(translation);
    			  MFNode transform2ChildrenField = (MFNode) Transform2.getField("children");

    			  X3DNode billboard2 = mainScene.createNode("Billboard");
    			  MFNode billboard2ChildrenField =  (MFNode) billboard2.getField("children");

    			  // The same Shape node is placed under many Billboards. Changing one tree's shape
    			  // or appearance changes every tree of that kind.
    			  billboard2ChildrenField.setValue(1, new X3DNode[] {shape[rand-1]});
    			  transform2ChildrenField.setValue(1, new X3DNode[] {billboard2});
    			  mainScene.addRootNode(Transform2);
    			  // numTrees only counts trees actually placed, so the names run tree-0 to
    			  // tree-(numTrees-1) with no gaps.
    			  mainScene.updateNamedNode("tree-"+numTrees, Transform2);
					
    			  
    			  numTrees++;
        		  }
    				  }
    			  }
    			  }
    		  }
    	}
    }// end if Trees
        
        
    	// Create the human billboard
    	
    	if(Humans)
    	{
    	   // Two human billboards are added, named human-0 and human-1.
    	   numHumans = 2;
    	   
			//First Human
			X3DNode Transform = mainScene.createNode("Transform");
			SFVec3f translationField = (SFVec3f) Transform.getField("translation");
			float[] translation = new float[3];
			translation[0] = 0;
			translation[1] = -getDepth()/2.0f - (getHeight()+4.0f);
			translation[2] = (getSize()[1]/2.0f*1.3f);
			translationField.setValue(translation);
			MFNode transformChildrenField = (MFNode) Transform.getField("children");

			X3DNode billboard = mainScene.createNode("Billboard");
			MFNode billboardChildrenField =  (MFNode) billboard.getField("children");
			
			X3DNode shape3 =  mainScene.createNode("Shape");
    		SFNode shape_geometry3 = (SFNode)shape3.getField("geometry");
    		X3DNode indexedFaceSet3 = mainScene.createNode("IndexedFaceSet");
    		SFBool solid3 = (SFBool) indexedFaceSet3.getField("solid");
    		solid3.setValue(false);
    		MFInt32 indexField3 = (MFInt32) indexedFaceSet3.getField("coordIndex");
    		indexField3.setValue(4, new int[]
    				{ 0, 1, 2, 3 }); 
    		X3DNode Coordinate3 = mainScene.createNode("Coordinate");
    		MFVec3f mPoint3 = (MFVec3f) Coordinate3.getField("point");
    		
    		mPoint3.setValue(4,new float[][]	{{-13, 0, 0},{13,0,0},{13,62,0},{-13,62,0}} );
    		
    		SFNode coordField3 = (SFNode) indexedFaceSet3.getField("coord");
    		coordField3.setValue(Coordinate3);
    		X3DNode texCoordinate3 = mainScene.createNode("TextureCoordinate");
    		MFVec2f tcoord3 = (MFVec2f) texCoordinate3.getField("point");
    		tcoord3.setValue(4, new float[][] {{1, 0}, {0, 0},{0, 1},{1, 1}});
    		SFNode texCoordField3 = (SFNode) indexedFaceSet3.getField("texCoord");
    		texCoordField3.setValue(texCoordinate3);
    		SFNode shape_appearance3 = (SFNode)shape3.getField("appearance");
    		X3DNode appearance_billboard3 = mainScene.createNode("Appearance");
    		SFNode texture3 = (SFNode) appearance_billboard3.getField("texture");
    		X3DNode image_texture3 = mainScene.createNode("ImageTexture");
    		MFString string_texture3 = (MFString) image_texture3.getField("url");
    		string_texture3.setValue(1, new String [] { "ladyfrn2.png"});
    		texture3.setValue(image_texture3);			
    		SFNode material_appearance3 = (SFNode)appearance_billboard3.getField("material");
    		X3DNode material_billboard3 = mainScene.createNode("Material");
    		SFFloat ambientIntensity_material3 = (SFFloat)material_billboard3.getField("ambientIntensity");
    		SFFloat shininess_material3 = (SFFloat)material_billboard3.getField("shininess");
    		SFColor diffuseColor_material3 = (SFColor)material_billboard3.getField("diffuseColor");
    		ambientIntensity_material3.setValue(0.2f);
    		shininess_material3.setValue(0.2f);
    		float[] color3= {0.5f,0.5f,0.5f};
    		diffuseColor_material3.setValue(color3);
    		material_appearance3.setValue(material_billboard3);
    		
    		shape_geometry3.setValue(indexedFaceSet3);
    		shape_appearance3.setValue(appearance_billboard3);
			
    		
			billboardChildrenField.setValue(1, new X3DNode[]{shape3 });
			transformChildrenField.setValue(1, new X3DNode[] {billboard});
			mainScene.addRootNode(Transform);
			mainScene.updateNamedNode("human-"+0, Transform);
			// These names are registered again for the second human. After this block they refer
			// to the second human's nodes.
			mainScene.updateNamedNode("billboard", billboard);
			mainScene.updateNamedNode("appearance-billboard", appearance_billboard3);
			mainScene.updateNamedNode("material-billboard", material_billboard3);
			
			
			//Second Human
			X3DNode Transform2 = mainScene.createNode("Transform");
			SFVec3f translationField2 = (SFVec3f) Transform2.getField("translation");
			float[] translation2 = new float[3];
			translation2[0] = -1*(getSize()[0]/2.0f*1.2f);
			translation2[1] = -getDepth()/2.0f - (getHeight()+4.0f);
			translation2[2] = 0;
			translationField2.setValue(translation2);
			MFNode transformChildrenField2 = (MFNode) Transform2.getField("children");

			X3DNode billboard2 = mainScene.createNode("Billboard");
			MFNode billboardChildrenField2 =  (MFNode) billboard2.getField("children");
			
			X3DNode shape4 =  mainScene.createNode("Shape");
    		SFNode shape_geometry4 = (SFNode)shape4.getField("geometry");
    		X3DNode indexedFaceSet4 = mainScene.createNode("IndexedFaceSet");
    		SFBool solid4 = (SFBool) indexedFaceSet4.getField("solid");
    		solid4.setValue(false);
    		MFInt32 indexField4 = (MFInt32) indexedFaceSet4.getField("coordIndex");
    		indexField4.setValue(4, new int[]
    				{ 0, 1, 2, 3 }); 
    		X3DNode Coordinate4 = mainScene.createNode("Coordinate");
    		MFVec3f mPoint4 = (MFVec3f) Coordinate4.getField("point");
    		
    		mPoint4.setValue(4,new float[][]	{{-15, 0, 0},{15,0,0},{15,67,0},{-15,67,0}} );
    		
    		SFNode coordField4 = (SFNode) indexedFaceSet4.getField("coord");
    		coordField4.setValue(Coordinate4);
    		X3DNode texCoordinate4 = mainScene.createNode("TextureCoordinate");
    		MFVec2f tcoord4 = (MFVec2f) texCoordinate4.getField("point");
    		tcoord4.setValue(4, new float[][] {{1, 0}, {0, 0},{0, 1},{1, 1}});
    		SFNode texCoordField4 = (SFNode) indexedFaceSet4.getField("texCoord");
    		texCoordField4.setValue(texCoordinate4);
    		SFNode shape_appearance4 = (SFNode)shape4.getField("appearance");
    		X3DNode appearance_billboard4 = mainScene.createNode("Appearance");
    		SFNode texture4 = (SFNode) appearance_billboard4.getField("texture");
    		X3DNode image_texture4 = mainScene.createNode("ImageTexture");
    		MFString string_texture4 = (MFString) image_texture4.getField("url");
    		string_texture4.setValue(1, new String [] { "manfr.png"});
    		texture4.setValue(image_texture4);			
    		SFNode material_appearance4 = (SFNode)appearance_billboard4.getField("material");
    		X3DNode material_billboard4 = mainScene.createNode("Material");
    		SFFloat ambientIntensity_material4 = (SFFloat)material_billboard4.getField("ambientIntensity");
    		SFFloat shininess_material4 = (SFFloat)material_billboard4.getField("shininess");
    		SFColor diffuseColor_material4 = (SFColor)material_billboard4.getField("diffuseColor");
    		ambientIntensity_material4.setValue(0.2f);
    		shininess_material4.setValue(0.2f);
    		float[] color4= {0.5f,0.5f,0.5f};
    		diffuseColor_material4.setValue(color4);
    		material_appearance4.setValue(material_billboard4);
    		
    		shape_geometry4.setValue(indexedFaceSet4);
    		shape_appearance4.setValue(appearance_billboard4);
			
    		
			billboardChildrenField2.setValue(1, new X3DNode[]{shape4 });
			transformChildrenField2.setValue(1, new X3DNode[] {billboard2});
			mainScene.addRootNode(Transform2);
			mainScene.updateNamedNode("human-"+1, Transform2);
			mainScene.updateNamedNode("billboard", billboard2);
			mainScene.updateNamedNode("appearance-billboard", appearance_billboard4);
			mainScene.updateNamedNode("material-billboard", material_billboard4);

    	}// end if Humans
	
	}


    public void loadAnimation() {
        System.out.println(this.getClass().toString() + ".loadAnimation()");
        // In EDITING state the scene is left untouched, so animation only happens while ANALYZING.
        if (interactionState == UnitState.EDITING) return;

        // first remove automatically any deflected mode that is present
        // and then remove any previous animation
        removeDeflection();
        // removeAnimation pulls routes out of the route list by position. The list is therefore
        // rebuilt from empty here, and the order in which routes are added below must match the
        // order in which removeAnimation consumes them.
        removeAnimation();
        this.Tesselate(false);
        route = new ArrayList<>();
        // This flag makes removeAnimation and pauseAnimation act on the TimeSensor registered
        // below. It is set before any node exists, so it stays true if building fails partway.
        animationLoaded = true;

        // First create the node that will time, or control the animation
        // create a time sensor node
        X3DNode timeSensor = mainScene.createNode("TimeSensor");
        // set the loop field of the timesensorX3D node to true in order
        // to repeat discretely the animation
        SFBool loopField = (SFBool) timeSensor.getField("loop");
        loopField.setValue(true);

        // set the cycleInterval field, essentially the anmation speed
        SFTime ci = (SFTime) timeSensor.getField("cycleInterval");
        // X3D requires a positive cycleInterval. Each cycle runs once through the keys 0, 0.5 and
        // 1.
        ci.setValue(cycleInterval);

        // first add this time sensor to the root so that x3d can refer
        // to it by name
        mainScene.addRootNode(timeSensor);
        // removeAnimation and pauseAnimation look up the sensor by this name. They find only the
        // most recently registered one.
        mainScene.updateNamedNode("myTimeSensor", timeSensor);

        // animate the points with the timesensor
        for (int i = 0; i < pointList.size(); i++) {
            // p is the current place for the point
            Node p = pointList.get(i);

            // skip points whose name starts with "U"
            if (!p.getName().startsWith("U")) {
                // M O R P H   P O I N T S

                float[] translation0 = {(float) p.getX(), (float) p.getY(), (float) p.getZ()};
                // Displaced position = rest position + displacement * scale_factor. For example, x
                // = 2, displacement 0.5 and scale 10 give 7.
                float[] translation1 = {(float) (p.getX() + p.getXDisplacement()*scale_factor), 
                                        (float) (p.getY() + p.getYDisplacement()*scale_factor), 
                                        (float) (p.getZ() + p.getZDisplacement()*scale_factor)};

                // create an x3d position interpolator node for the point
                X3DNode positionInterpolator = mainScene.createNode("PositionInterpolator");
                // set the key field
                MFFloat key = (MFFloat) positionInterpolator.getField("key");
                // The keys pair with the three key values: rest, displaced, rest. Each cycle moves
                // out and back, so the looping animation has no jump at the wrap.
                float[] _key = {0f, 0.5f, 1f};
                key.setValue(_key.length, _key);

                // set the actual point displacement values for each key value
                MFVec3f keyValue = (MFVec3f) positionInterpolator.getField("keyValue");
                float[] _keyValue = {translation0[0], translation0[1], translation0[2],
                                     translation1[0], translation1[1], translation1[2],
                                     translation0[0], translation0[1], translation0[2]};
                // The count is the number of SFVec3f values, 9 floats / 3 = 3, one per key.
                keyValue.setValue(_keyValue.length/3, _keyValue);

                // add to the root
                mainScene.addRootNode(positionInterpolator);
                // i is the index in pointList, not a count of animated points. The point's
                // transform must be named "node-" + i, and skipping "U" points leaves gaps in the
                // numbering.
                X3DNode translationNode = mainScene.getNamedNode("node-" + i);
                // give it a name so that it can be referenced later
                mainScene.updateNamedNode("pointPositionInterpolator-" + i, positionInterpolator);

                // link the interpolator with the animation through a route,
                // from the fraction_changed field to the set_fraction
                route.add(mainScene.addRoute(timeSensor, "fraction_changed", positionInterpolator, "set_fraction"));
                // Each animated point adds exactly two routes, sensor→interpolator then
                // interpolator→translation. removeAnimation relies on this count and order.
                route.add(mainScene.addRoute(positionInterpolator, "value_changed", translationNode, "translation"));

            } // endif user named points only
        } // end of for each point

        // animate the connections with the timesensor and the needed
        // transformation nodes so that they move along correctly with their
        // point
        for (int i = 0; i < connectionList.size(); i++) {
            // The named nodes of a connection are looked up by its index in connectionList. The
            // list order must match the order used when those nodes were named.
            Connection c = connectionList.get(i);
            Node p1 = c.getP1();
            Node p2 = c.getP2();
            // V I S U A L   C O N N E C T I O N S
            // first find the middle point between them and find the
            // displaced position for the connection
            X3DNode pos = mainScene.getNamedNode("connectionTransform-" + i);

            // create an X3D position interpolator node for the connection.
            float[] translation0 = {(float) ((p1.getX() + p2.getX()) / 2), 
                                    (float) ((p1.getY() + p2.getY()) / 2), 
                                    (float) ((p1.getZ() + p2.getZ()) / 2)};
            // This is the midpoint of the two displaced ends. For example, x 0 and 4 with
            // displacements 1 and 1 at scale 1 give (1 + 5) / 2 = 3.
            float[] translation1 = {(float) (p1.getX() + p1.getXDisplacement()*scale_factor + p2.getX()+p2.getXDisplacement()*scale_factor) /2, 
                                    (float) (p1.getY() + p1.getYDisplacement()*scale_factor + p2.getY()+p2.getYDisplacement()*scale_factor) /2, 
                                    (float) (p1.getZ() + p1.getZDisplacement()*scale_factor + p2.getZ()+p2.getZDisplacement()*scale_factor) /2};

            // create the interpolator node
            X3DNode positionInterpolator = mainScene.createNode("PositionInterpolator");
            // set the key field
            MFFloat key = (MFFloat) positionInterpolator.getField("key");
            float[] _key = {0f, 0.5f, 1f};
            key.setValue(_key.length, _key);
            // set the key value field
            MFVec3f keyValue = (MFVec3f) positionInterpolator.getField("keyValue");
            float[] _keyValue = {translation0[0], translation0[1], translation0[2],
                                 translation1[0], translation1[1], translation1[2],
                                 translation0[0], translation0[1], translation0[2]};
            
            keyValue.setValue(_keyValue.length/3, _keyValue);
            mainScene.addRootNode(positionInterpolator);
            // give name to the interpolator for later access.
            mainScene.updateNamedNode("connectionPositionInterpolator-" + i, positionInterpolator);

            // last, place a route between the interpolator and the
            // translation of the connections' transform
            route.add(mainScene.addRoute(timeSensor, "fraction_changed", positionInterpolator, "set_fraction"));
            route.add(mainScene.addRoute(positionInterpolator, "value_changed", pos, "translation"));

            // C O N N E C T I O N   R O T A T I O N

            double p1x = (p1.getX() + p1.getXDisplacement()*scale_factor);
            double p1y = (p1.getY() + p1.getYDisplacement()*scale_factor);
            double p1z = (p1.getZ() + p1.getZDisplacement()*scale_factor);
            double p2x = (p2.getX() + p2.getXDisplacement()*scale_factor);
            double p2y = (p2.getY() + p2.getYDisplacement()*scale_factor);
            double p2z = (p2.getZ() + p2.getZDisplacement()*scale_factor);
            double angleZ;
            double xyLength = Math.sqrt(((p2x - p1x) * (p2x - p1x)) + ((p2y - p1y) * (p2y - p1y)));
            // Length of the displaced connection. It becomes the Y scale below; ends differing by
            // (3, 4, 0) give 5.
            double vecLength = Math.sqrt(((p2x - p1x) * (p2x - p1x)) + ((p2y - p1y) * (p2y - p1y)) + ((p2z - p1z) * (p2z - p1z)));
            if (xyLength == 0) {
                if (p2x - p1x > 0) {
                    angleZ = -Math.PI;
                } else {
                    angleZ = Math.PI;
                }
           } else {
                angleZ = -Math.acos((p2y - p1y) / xyLength);
            }
            double angleX = Math.acos(xyLength / vecLength);

            X3DNode rotxz = mainScene.getNamedNode("connectionRotationParent-" + i);
            // The rest direction is built from the undisplaced ends and the deflected direction
            // from the displaced ends. Both are normalized, so only the change of direction drives
            // the rotation, and the change of length is left to the Y scale.
            Vector original = new Vector((float)p2.getX() - (float)p1.getX(), 
                                         (float)p2.getY() - (float)p1.getY(), 
                                         (float)p2.getZ() - (float)p1.getZ());
            Vector deflected = new Vector((float)p2x - (float)p1x, 
                                          (float)p2y - (float)p1y, 
                                          (float)p2z - (float)p1z);
            original.Normalize();
            deflected.Normalize();
            Vector axis = original.CrossProduct(deflected);
            // An angle of 0 about any axis is no rotation, so the rest and return keys leave the
            // connection unrotated.
            float[] rotation0 = {axis.getX(), axis.getY(), axis.getZ(), 0f};
            float[] rotation1 = {axis.getX(), axis.getY(), axis.getZ(), 
                                 original.Angle(deflected)};
            
            // create an x3d orientation interpolator node for the connection.
            X3DNode orientationInterpolator = mainScene.createNode("OrientationInterpolator");
            // set the key
            MFFloat key1 = (MFFloat) orientationInterpolator.getField("key");
            float[] _key1 = {0f, 0.5f, 1f};
            key1.setValue(_key1.length, _key1);
            // set the actual keyValue
            MFRotation keyValue1 = (MFRotation) orientationInterpolator.getField("keyValue");
            float[] _keyValue1 = { rotation0[0], rotation0[1], rotation0[2], rotation0[3],
                                   rotation1[0], rotation1[1], rotation1[2], rotation1[3],
                                   rotation0[0], rotation0[1], rotation0[2], rotation0[3]};
            // The count is the number of SFRotation values, 12 floats / 4 = 3, one per key.
            keyValue1.setValue(_keyValue1.length/4, _keyValue1);
            mainScene.addRootNode(orientationInterpolator);
            mainScene.updateNamedNode("orientationInterpolatorXZ-" + i, orientationInterpolator);

            route.add(mainScene.addRoute(timeSensor, "fraction_changed", orientationInterpolator, "set_fraction"));
            // A connection adds six routes in a fixed order: position, orientation, then scale,
            // each as sensor→interpolator then interpolator→target. removeAnimation consumes them
            // in the same order.
            route.add(mainScene.addRoute(orientationInterpolator, "value_changed", rotxz, "rotation"));

            // C O N N E C T I O N   S C A L E
            // Y axis scale changes with the length of the displaced vector
            X3DNode scale = mainScene.getNamedNode("connectionScaleY-" + i);
            // get the values of the initial scale
            SFVec3f scaleField = (SFVec3f)scale.getField("scale");
            float[] scale0 = new float[3];  
            // The current scale is read so that the X and Z factors are kept and only Y is
            // animated.
            scaleField.getValue(scale0);
            // Y at the middle key is the displaced length itself, not scale0[1] multiplied by a
            // ratio.
            float[] scale1 = {scale0[0], (float)vecLength, scale0[2]};
            
            // create an x3d scale interpolator node for the connection.
            X3DNode scaleInterpolator = mainScene.createNode("PositionInterpolator");
            // set the key
            MFFloat key2 = (MFFloat) scaleInterpolator.getField("key");
            float[] _key2 = {0f, 0.5f, 1f};
            key2.setValue(_key2.length, _key2);
            // set the actual keyValue
            MFVec3f keyValue2 = (MFVec3f) scaleInterpolator.getField("keyValue");
            float[] _keyValue2 = { scale0[0], scale0[1], scale0[2],
                                   scale1[0], scale1[1], scale1[2],
                                   scale0[0], scale0[1], scale0[2]};
            keyValue2.setValue(_keyValue2.length/3, _keyValue2);
            mainScene.addRootNode(scaleInterpolator);
            mainScene.updateNamedNode("connectionScaleInterpolator-" + i, scaleInterpolator);

            route.add(mainScene.addRoute(timeSensor, "fraction_changed", scaleInterpolator, "set_fraction"));
            route.add(mainScene.addRoute(scaleInterpolator, "value_changed", scale, "scale"));
            
        }

    }

    /*
     * This method removes any running or paused animation loaded on the 
     * X3D scene by the unit.
     * The idea is to remove all route nodes created for the animation and 
     * then all interpolators and finally the timer node
     */
    public void removeAnimation() {
        System.out.println(this.getClass().toString() + ".removeAnimation()");
        if (animationLoaded) {
            X3DNode timeSensor = mainScene.getNamedNode("myTimeSensor");
            SFBool active = (SFBool) timeSensor.getField("isActive");
            // check first if the animation is running, if so, then pause it
            // and wait until it has been paused
            if (active.getValue() == true) { 
                // pauseAnimation toggles the sensor. This call is reached only while the sensor is
                // active, to pause it before its routes are removed.
                pauseAnimation();
                SFBool paused = (SFBool) timeSensor.getField("isPaused");
                // The wait ends only when isPaused reads true. An interrupt is logged and the wait
                // continues.
                while (paused.getValue() == false) {
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(Unit.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            
            // Routes are read back in the exact order loadAnimation added them: two per non-"U"
            // point, then six per connection. Any change to the skip rule or the route count has
            // to be made in both methods.
            int routeCounter = 0;
            for (int i = 0; i < pointList.size(); i++) {
                Node p = pointList.get(i);
                if (!p.getName().startsWith("U")) {
                    mainScene.removeRoute(route.get(routeCounter++));
                    mainScene.removeRoute(route.get(routeCounter++));
                    X3DNode pointPositionInterpolator = mainScene.getNamedNode("pointPositionInterpolator-" + i);
                    mainScene.removeRootNode(pointPositionInterpolator);
                }
            }
            for (int i = 0; i < connectionList.size(); i++) {
                mainScene.removeRoute(route.get(routeCounter++));
                mainScene.removeRoute(route.get(routeCounter++));
                X3DNode connectionPositionInterpolator = mainScene.getNamedNode("connectionPositionInterpolator-" + i);
                mainScene.removeRootNode(connectionPositionInterpolator);
                mainScene.removeRoute(route.get(routeCounter++));
                mainScene.removeRoute(route.get(routeCounter++));
                X3DNode orientationInterpolatorXZ = mainScene.getNamedNode("orientationInterpolatorXZ-" + i);
                mainScene.removeRootNode(orientationInterpolatorXZ);
                mainScene.removeRoute(route.get(routeCounter++));
                mainScene.removeRoute(route.get(routeCounter++));
                X3DNode connectionScaleInterpolator = mainScene.getNamedNode("connectionScaleInterpolator-" + i);
                mainScene.removeRootNode(connectionScaleInterpolator);
                // reset the rotation of the connection
                X3DNode rotxz = mainScene.getNamedNode("connectionRotationParent-" + i);
                SFRotation rotationField = (SFRotation) rotxz.getField("rotation");
                // The last interpolated rotation would otherwise stay on the node. A zero angle
                // about Y restores the unrotated pose. Only rotation is reset here.
                rotationField.setValue(new float[]{0f,1f,0f,0f});
            }
            // The sensor is removed after every route that reads from it is gone.
            mainScene.removeRootNode(timeSensor);
            // clear the route ArrayList
            route.clear();
            // loadAnimation and setFractionAnimation create a fresh list before adding routes.
            route = null;
            animationLoaded = false;
            // Last refresh the scene graph
            this.updateXj3DSceneGraph();
        }
    } // end removeAnimation()

    /**
     * This toggles the sensor: a paused sensor is resumed and a running one is paused.
     */
    public void pauseAnimation() {
        System.out.println(this.getClass().toString() + ".pauseAnimation()");
        if (animationLoaded) {
            // get the animation node
            X3DNode timeSensor = mainScene.getNamedNode("myTimeSensor");
            // first get if it's paused
            SFBool paused = (SFBool) timeSensor.getField("isPaused");
            // The sensor's current time is used as the pause or resume moment, so the change takes
            // effect at once.
            SFTime currentTime = (SFTime) timeSensor.getField("time");

            if (paused.getValue()) {
                // to restart it the field pauseTime should get a zero
                // and resumeTime the current time
                SFTime pauseTime = (SFTime) timeSensor.getField("pauseTime");
                // A TimeSensor resumes when resumeTime is reached and is later than pauseTime.
                // pauseTime is cleared first so that it cannot hold the sensor paused.
                pauseTime.setValue(0);
                SFTime resumeTime = (SFTime) timeSensor.getField("resumeTime");
                resumeTime.setValue(currentTime.getValue());
            } else {
                // to pause it, write in the pauseTime the value of the now
                // currentTime; resumeTime should get 0
                SFTime resumeTime = (SFTime) timeSensor.getField("resumeTime");
                // resumeTime is cleared first so that a leftover value cannot resume the sensor
                // straight after the pause.
                resumeTime.setValue(0);
                SFTime pauseTime = (SFTime) timeSensor.getField("pauseTime");
                pauseTime.setValue(currentTime.getValue());
            }
        }
    }

    /**
     * Freezes the unit at one point of the cycle instead of running it. No TimeSensor is created;
     * each interpolator gets set_fraction directly. fractionValue follows the keys: 0 and 1 are
     * the rest pose, 0.5 is full displacement, and 0.25 is halfway out.
     */
    public void setFractionAnimation(float fractionValue) {
        if (interactionState == UnitState.EDITING) return;

        // first remove automatically any deflected mode that is present
        // and then remove any previous animation
        removeDeflection();
        removeAnimation();
        this.Tesselate(false);
        // The frozen pose is marked as deflected, and animationLoaded stays false.
        this.deflected = true;
        // Only interpolator→target routes are added here: one per point and three per connection.
        route = new ArrayList<>();

        // set the points to the given animation fraction
        for (int i = 0; i < pointList.size(); i++) {
            // p is the current place for the point
            Node p = pointList.get(i);

            // skip points whose name starts with "U"
            if (!p.getName().startsWith("U")) {
                // M O R P H   P O I N T S

                float[] translation0 = {(float) p.getX(), (float) p.getY(), (float) p.getZ()};
                float[] translation1 = {(float) (p.getX() + p.getXDisplacement()*scale_factor), 
                                        (float) (p.getY() + p.getYDisplacement()*scale_factor), 
                                        (float) (p.getZ() + p.getZDisplacement()*scale_factor)};

                // create an x3d position interpolator node for the point
                X3DNode positionInterpolator = mainScene.createNode("PositionInterpolator");
                // set the key field
                MFFloat key = (MFFloat) positionInterpolator.getField("key");
                float[] _key = {0f, 0.5f, 1f};
                key.setValue(_key.length, _key);

                // set the actual point displacement values for each key value
                MFVec3f keyValue = (MFVec3f) positionInterpolator.getField("keyValue");
                float[] _keyValue = {translation0[0], translation0[1], translation0[2],
                                     translation1[0], translation1[1], translation1[2],
                                     translation0[0], translation0[1], translation0[2]};
                keyValue.setValue(_keyValue.length/3, _keyValue);

                // add to the root
                mainScene.addRootNode(positionInterpolator);
                X3DNode translationNode = mainScene.getNamedNode("node-" + i);
                // give it a name so that it can be referenced later
                mainScene.updateNamedNode("pointPositionInterpolator-" + i, positionInterpolator);

                // route the interpolator output to the point's translation
                // and set the fraction directly
                route.add(mainScene.addRoute(positionInterpolator, "value_changed", translationNode, "translation"));
                // This is the interpolator registered just above under this name.
                X3DNode pointPositionInterpolator = mainScene.getNamedNode("pointPositionInterpolator-" + i);
                SFFloat fraction = (SFFloat) pointPositionInterpolator.getField("set_fraction");
                fraction.setValue(fractionValue);
            } // endif user named points only
        } // end of for each point

        // set the connections and the needed transformation nodes to the
        // given fraction so that they move along correctly with their
        // point
        for (int i = 0; i < connectionList.size(); i++) {
            Connection c = connectionList.get(i);
            Node p1 = c.getP1();
            Node p2 = c.getP2();
            // V I S U A L   C O N N E C T I O N S
            // first find the middle point between them and find the
            // displaced position for the connection
            X3DNode pos = mainScene.getNamedNode("connectionTransform-" + i);

            // create an X3D position interpolator node for the connection.
            float[] translation0 = {(float) ((p1.getX() + p2.getX()) / 2), 
                                    (float) ((p1.getY() + p2.getY()) / 2), 
                                    (float) ((p1.getZ() + p2.getZ()) / 2)};
            float[] translation1 = {(float) (p1.getX() + p1.getXDisplacement()*scale_factor + p2.getX()+p2.getXDisplacement()*scale_factor) /2, 
                                    (float) (p1.getY() + p1.getYDisplacement()*scale_factor + p2.getY()+p2.getYDisplacement()*scale_factor) /2, 
                                    (float) (p1.getZ() + p1.getZDisplacement()*scale_factor + p2.getZ()+p2.getZDisplacement()*scale_factor) /2};

            // create the interpolator node
            X3DNode positionInterpolator = mainScene.createNode("PositionInterpolator");
            // set the key field
            MFFloat key = (MFFloat) positionInterpolator.getField("key");
            float[] _key = {0f, 0.5f, 1f};
            key.setValue(_key.length, _key);
            // set the key value field
            MFVec3f keyValue = (MFVec3f) positionInterpolator.getField("keyValue");
            float[] _keyValue = {translation0[0], translation0[1], translation0[2],
                                 translation1[0], translation1[1], translation1[2],
                                 translation0[0], translation0[1], translation0[2]};
            
            keyValue.setValue(_keyValue.length/3, _keyValue);
            mainScene.addRootNode(positionInterpolator);
            // give name to the interpolator for later access.
            mainScene.updateNamedNode("connectionPositionInterpolator-" + i, positionInterpolator);

            // last, place a route between the interpolator and the
            // translation of the connections' transform
            route.add(mainScene.addRoute(positionInterpolator, "value_changed", pos, "translation"));

            // C O N N E C T I O N   R O T A T I O N

            double p1x = (p1.getX() + p1.getXDisplacement()*scale_factor);
            double p1y = (p1.getY() + p1.getYDisplacement()*scale_factor);
            double p1z = (p1.getZ() + p1.getZDisplacement()*scale_factor);
            double p2x = (p2.getX() + p2.getXDisplacement()*scale_factor);
            double p2y = (p2.getY() + p2.getYDisplacement()*scale_factor);
            double p2z = (p2.getZ() + p2.getZDisplacement()*scale_factor);
            double angleZ;
            double xyLength = Math.sqrt(((p2x - p1x) * (p2x - p1x)) + ((p2y - p1y) * (p2y - p1y)));
            double vecLength = Math.sqrt(((p2x - p1x) * (p2x - p1x)) + ((p2y - p1y) * (p2y - p1y)) + ((p2z - p1z) * (p2z - p1z)));
            if (xyLength == 0) {
                if (p2x - p1x > 0) {
                    angleZ = -Math.PI;
                } else {
                    angleZ = Math.PI;
                }
           } else {
                angleZ = -Math.acos((p2y - p1y) / xyLength);
            }
            double angleX = Math.acos(xyLength / vecLength);

            X3DNode rotxz = mainScene.getNamedNode("connectionRotationParent-" + i);
            Vector original = new Vector((float)p2.getX() - (float)p1.getX(), 
                                         (float)p2.getY() - (float)p1.getY(), 
                                         (float)p2.getZ() - (float)p1.getZ());
            Vector deflected = new Vector((float)p2x - (float)p1x, 
                                          (float)p2y - (float)p1y, 
                                          (float)p2z - (float)p1z);
            original.Normalize();
            deflected.Normalize();
            Vector axis = original.CrossProduct(deflected);
            float[] rotation0 = {axis.getX(), axis.getY(), axis.getZ(), 0f};
            float[] rotation1 = {axis.getX(), axis.getY(), axis.getZ(), 
                                 original.Angle(deflected)};
            
            // create an x3d orientation interpolator node for the connection.
            X3DNode orientationInterpolator = mainScene.createNode("OrientationInterpolator");
            // set the key
            MFFloat key1 = (MFFloat) orientationInterpolator.getField("key");
            float[] _key1 = {0f, 0.5f, 1f};
            key1.setValue(_key1.length, _key1);
            // set the actual keyValue
            MFRotation keyValue1 = (MFRotation) orientationInterpolator.getField("keyValue");
            float[] _keyValue1 = { rotation0[0], rotation0[1], rotation0[2], rotation0[3],
                                   rotation1[0], rotation1[1], rotation1[2], rotation1[3],
                                   rotation0[0], rotation0[1], rotation0[2], rotation0[3]};
            keyValue1.setValue(_keyValue1.length/4, _keyValue1);
            mainScene.addRootNode(orientationInterpolator);
            mainScene.updateNamedNode("orientationInterpolatorXZ-" + i, orientationInterpolator);

            route.add(mainScene.addRoute(orientationInterpolator, "value_changed", rotxz, "rotation"));

            // C O N N E C T I O N   S C A L E
            // Y axis scale changes with the length of the displaced vector
            X3DNode scale = mainScene.getNamedNode("connectionScaleY-" + i);
            // get the values of the initial scale
            SFVec3f scaleField = (SFVec3f)scale.getField("scale");
            float[] scale0 = new float[3];  
            scaleField.getValue(scale0);
            // Y at the middle key is the displaced length itself, as in loadAnimation.
            float[] scale1 = {scale0[0], (float)vecLength, scale0[2]};
            
            // create an x3d scale interpolator node for the connection.
            X3DNode scaleInterpolator = mainScene.createNode("PositionInterpolator");
            // set the key
            MFFloat key2 = (MFFloat) scaleInterpolator.getField("key");
            float[] _key2 = {0f, 0.5f, 1f};
            key2.setValue(_key2.length, _key2);
            // set the actual keyValue
            MFVec3f keyValue2 = (MFVec3f) scaleInterpolator.getField("keyValue");
            float[] _keyValue2 = { scale0[0], scale0[1], scale0[2],
                                   scale1[0], scale1[1], scale1[2],
                                   scale0[0], scale0[1], scale0[2]};
            keyValue2.setValue(_keyValue2.length/3, _keyValue2);
            mainScene.addRootNode(scaleInterpolator);
            mainScene.updateNamedNode("connectionScaleInterpolator-" + i, scaleInterpolator);

            route.add(mainScene.addRoute(scaleInterpolator, "value_changed", scale, "scale"));
            
            // A P P L Y   T H E   F R A C T I O N   C H A N G E   I N   A L L   I N T E R P O
            X3DNode connectionPositionInterpolator = mainScene.getNamedNode("connectionPositionInterpolator-" + i);
            SFFloat fraction = (SFFloat) connectionPositionInterpolator.getField("set_fraction");
            fraction.setValue(fractionValue);

            X3DNode orientationInterpolatorXZ = mainScene.getNamedNode("orientationInterpolatorXZ-" + i);
            fraction = (SFFloat) orientationInterpolatorXZ.getField("set_fraction");
            fraction.setValue(fractionValue);

            X3DNode connectionScaleInterpolator = mainScene.getNamedNode("connectionScaleInterpolator-" + i);
            fraction = (SFFloat) connectionScaleInterpolator.getField("set_fraction");
            fraction.setValue(fractionValue);
            
        } ///end for each connection

    } // end of setFractionAnimation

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
        TotalArea = ((maxTop/12) * (maxTop/12));
        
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
                                double parsedValue = Double.parseDouble(value);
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
                            double denominator = ((5.0/3.0) + ((3 * klr)/(8 * Cc)) - ((klr * klr * klr)/(8*Cc*Cc*Cc)));
                            Fa = numerator / denominator;
                            if ( debug != null )
                                debug.append("\n\t\t\tFa: " + Fa);
                        }
                        else
                        {
                            if ( debug != null )
                                debug.append("\n\t\t\tk*l/r > Cc");
                            double numerator = 3.434622331579097E06;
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
                            double parsedValue = Double.parseDouble(value);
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

	protected void AddTriangleToScene(Point N1, Point N2, Point N3, float r, float g, float b) {
		System.out.println(this.getClass().toString() + ".AddTriangleToScene()");
		// The requested color is overridden by a fixed gray
		r = 0.5f;
		g = 0.5f;
		b = 0.5f;

		X3DNode shape = mainScene.createNode("Shape");
		SFNode shape_geometry = (SFNode) shape.getField("geometry");
		
			X3DNode indexedFaceSet = mainScene.createNode("IndexedFaceSet");
			// Both faces are drawn, so the triangle's winding order does not matter.
			SFBool solidField = (SFBool) indexedFaceSet.getField("solid");
			solidField.setValue(false);
			MFInt32 indexField = (MFInt32) indexedFaceSet.getField("coordIndex");
			int indexValue[] = { 0, 1, 2 };
			indexField.setValue(3, indexValue);
			
				X3DNode Coordinate = mainScene.createNode("Coordinate");
				MFVec3f mPoint = (MFVec3f) Coordinate.getField("point");
				int[] indices = { pointList.indexOf(N1), pointList.indexOf(N2), pointList.indexOf(N3) };
				mPoint.setUserData(indices);
				float[][] mfValues = {
					{ N1.getX(), N1.getY(), N1.getZ() },
					{ N2.getX(), N2.getY(), N2.getZ() },
					{ N3.getX(), N3.getY(), N3.getZ() }
					};
				mPoint.setValue(3, mfValues);
			
			SFNode coordField = (SFNode) indexedFaceSet.getField("coord");
			coordField.setValue(Coordinate);
		
		shape_geometry.setValue(indexedFaceSet);
		
		SFNode shape_appearance = (SFNode) shape.getField("appearance");
		
			X3DNode appearance = mainScene.createNode("Appearance");
			SFNode material_appearance = (SFNode) appearance.getField("material");
				
				X3DNode material = mainScene.createNode("Material");
				
				SFFloat ambientIntensity_material = (SFFloat) material.getField("ambientIntensity");
				SFFloat shininess_material = (SFFloat) material.getField("shininess");
				SFColor diffuseColor_material = (SFColor) material.getField("diffuseColor");

				ambientIntensity_material.setValue(0.2f);
				shininess_material.setValue(0.2f);
				float[] color = { r, g, b };
				diffuseColor_material.setValue(color);
				
			material_appearance.setValue(material);
		
		shape_appearance.setValue(appearance);
		
		mainScene.addRootNode(shape);
		
		// tesselateTriangles gives each triangle unique names. It is only ever incremented here.
		mainScene.updateNamedNode("shape-" + tesselateTriangles, shape);
		mainScene.updateNamedNode("indexedTriangleSet-" + tesselateTriangles, indexedFaceSet);
		mainScene.updateNamedNode("coordinate-" + tesselateTriangles, Coordinate);
		
		tesselateTriangles++;
	}
	
	protected void AddLoadTri(Node N1, Node N2, Node N3) {
		System.out.println(this.getClass().toString() + ".AddLoadTri()");
		// Triangle area by Heron's formula, side lengths divided by 12
		float a = (float) (Math.sqrt(Math.pow(N2.getX()-N1.getX(),2.0)+Math.pow(N2.getY()-N1.getY(),2.0)+Math.pow(N2.getZ()-N1.getZ(),2.0))/12);
		float b = (float) (Math.sqrt(Math.pow(N3.getX()-N1.getX(),2.0)+Math.pow(N3.getY()-N1.getY(),2.0)+Math.pow(N3.getZ()-N1.getZ(),2.0))/12);
		float c = (float) (Math.sqrt(Math.pow(N2.getX()-N3.getX(),2.0)+Math.pow(N2.getY()-N3.getY(),2.0)+Math.pow(N2.getZ()-N3.getZ(),2.0))/12);
		float s = (a + b + c) / 2;
		float A = (float)Math.sqrt(s*(s-a)*(s-b)*(s-c));
		
		// The area is split evenly, a third to each corner.
		N1.addLoad(SIDeadLoad * A / 3);
		N2.addLoad(SIDeadLoad * A / 3);
		N3.addLoad(SIDeadLoad * A / 3);
		
		// Snow load uses the area projected onto the XZ plane
		a = (float) (Math.sqrt(Math.pow(N2.getX()-N1.getX(),2.0)+Math.pow(N2.getZ()-N1.getZ(),2.0))/12);
		b = (float) (Math.sqrt(Math.pow(N3.getX()-N1.getX(),2.0)+Math.pow(N3.getZ()-N1.getZ(),2.0))/12);
		c = (float) (Math.sqrt(Math.pow(N2.getX()-N3.getX(),2.0)+Math.pow(N2.getZ()-N3.getZ(),2.0))/12);
		s = (a + b + c) / 2;
		A = (float)Math.sqrt(s*(s-a)*(s-b)*(s-c));
		
		N1.addLoad(SnowLoad * A / 3);
		N2.addLoad(SnowLoad * A / 3);
		N3.addLoad(SnowLoad * A / 3);
	}
	
	protected void AddLoadQuad(Node N, Point N1, Point N2, Point N3) {
		System.out.println(this.getClass().toString() + ".AddLoadQuad()");
		// Triangle area by Heron's formula, side lengths divided by 12
		float a = (float)(Math.sqrt(Math.pow(N2.getX()-N1.getX(),2.0)+Math.pow(N2.getY()-N1.getY(),2.0)+Math.pow(N2.getZ()-N1.getZ(),2.0))/12);
		float b = (float)(Math.sqrt(Math.pow(N3.getX()-N1.getX(),2.0)+Math.pow(N3.getY()-N1.getY(),2.0)+Math.pow(N3.getZ()-N1.getZ(),2.0))/12);
		float c = (float)(Math.sqrt(Math.pow(N2.getX()-N3.getX(),2.0)+Math.pow(N2.getY()-N3.getY(),2.0)+Math.pow(N2.getZ()-N3.getZ(),2.0))/12);
		float s = (a + b + c) / 2;
		float A = (float)Math.sqrt(s*(s-a)*(s-b)*(s-c));
		
		// The whole area goes to N, because the triangle is already N's own share of the quad,
		// unlike AddLoadTri, which splits among three corners.
		N.addLoad(SIDeadLoad * A);

		// Snow load uses the area projected onto the XZ plane
		a = (float) (Math.sqrt(Math.pow(N2.getX()-N1.getX(),2.0)+Math.pow(N2.getZ()-N1.getZ(),2.0))/12);
		b = (float) (Math.sqrt(Math.pow(N3.getX()-N1.getX(),2.0)+Math.pow(N3.getZ()-N1.getZ(),2.0))/12);
		c = (float) (Math.sqrt(Math.pow(N2.getX()-N3.getX(),2.0)+Math.pow(N2.getZ()-N3.getZ(),2.0))/12);
		s = (a + b + c) / 2;
		A = (float)Math.sqrt(s*(s-a)*(s-b)*(s-c));

		N.addLoad(SnowLoad * A);
	}
	
	protected void CalculateQuadLoad(ArrayList<QuadMemory> quadMemory, boolean createRoof) {
		System.out.println(this.getClass().toString() + ".CalculateQuadLoad()");
        
        for(int i=0; i<pointList.size(); i++)
        	{
        	Node n1 = pointList.get(i);

        	if(n1.getName().startsWith("T") && n1.isActive()) {
				for(int lm=0; lm<quadMemory.size(); lm++)
					{
					QuadMemory mem = quadMemory.get(lm);
				    
				    // A quad adds load only while all four corners are active. A quad listed twice
				    // in quadMemory adds its load twice.
				    if(n1==mem.n1 || n1==mem.n2 || n1==mem.n3 || n1==mem.n4)
				    	if(mem.n1.isActive() 
				    		&& mem.n2.isActive()
				    				&& mem.n3.isActive()
				    						&& mem.n4.isActive()) {
				    		
				    		Node n2 = null;
				    		Node n3 = null;
				    		Node n4 = null;
				    		
				    		// n2 and n3 are the quad corners connected to n1, n4 the opposite one
				    		if(n1.getConnectivityList().contains(mem.n1))
				    			n2 = mem.n1;
				    		else if(n1.getConnectivityList().contains(mem.n2))
				    			n2 = mem.n2;
				    		else if(n1.getConnectivityList().contains(mem.n3))
				    			n2 = mem.n3;
				    		else if(n1.getConnectivityList().contains(mem.n4))
				    			n2 = mem.n4;

				    		if(n1.getConnectivityList().contains(mem.n1) && n2 != mem.n1)
				    			n3 = mem.n1;
				    		else if(n1.getConnectivityList().contains(mem.n2) && n2 != mem.n2)
				    			n3 = mem.n2;
				    		else if(n1.getConnectivityList().contains(mem.n3) && n2 != mem.n3)
				    			n3 = mem.n3;
				    		else if(n1.getConnectivityList().contains(mem.n4) && n2 != mem.n4)
				    			n3 = mem.n4;

				    		if(n1 != mem.n1 && n2 != mem.n1 && n3 != mem.n1)
				    			n4 = mem.n1;
				    		else if(n1 != mem.n2 && n2 != mem.n2 && n3 != mem.n2)
				    			n4 = mem.n2;
				    		else if(n1 != mem.n3 && n2 != mem.n3 && n3 != mem.n3)
				    			n4 = mem.n3;
				    		else if(n1 != mem.n4 && n2 != mem.n4 && n3 != mem.n4)
				    			n4 = mem.n4;
				    		
					    	Point p1, p2, p3, p4;
					    	p1 = new Point((float) n1.getX(),(float) n1.getY(),(float) n1.getZ()); 
					    	p2 = new Point(((float) n1.getX()+(float) n2.getX())/2,((float) n1.getY()+(float) n2.getY())/2,((float) n1.getZ()+(float) n2.getZ())/2); 
					    	p3 = new Point(((float) n1.getX()+(float) n3.getX())/2,((float) n1.getY()+(float) n3.getY())/2,((float) n1.getZ()+(float) n3.getZ())/2); 
					    	// p2 and p3 are the midpoints of the edges to the two neighbours and
					    	// p4 is the quad centroid, so the two triangles below cover n1's
					    	// corner of the quad. For a 12 by 12 square each has scaled area
					    	// 0.125, giving 0.25, a quarter of the quad.
					    	p4 = new Point(((float) n1.getX()+(float) n2.getX()+(float) n3.getX()+(float) n4.getX())/4,((float) n1.getY()+(float) n2.getY()+(float) n3.getY()+(float) n4.getY())/4,((float) n1.getZ()+(float) n2.getZ()+(float) n3.getZ()+(float) n4.getZ())/4);
					    	
					    	AddLoadQuad(n1, p1, p2, p4);
					    	AddLoadQuad(n1, p1, p3, p4);
							// add triangles to scene to visualize roof
					    	if(createRoof)
					    		AddTriangleToScene(p1, p2, p4, 0, 0, 1);
					    	if(createRoof)
					    		AddTriangleToScene(p1, p3, p4, 0, 1, 0);

							p1 = null;
							p2 = null;
							p3 = null;
							p4 = null;

					    	}
					}
        		}
        	}
	}
	
	public void tesselate() {
		System.out.println(this.getClass().toString() + ".tesselate()");

		// -1 marks min and max as not computed. Only processLoad fills them.
		min_load = -1;
		max_load = -1;

		for(int currentIndex=0; currentIndex<pointList.size(); currentIndex++)
			{
			Node node = pointList.get(currentIndex);
			if(node.getName().startsWith("T"))
				node.resetLoad();
			}
		
		Triangulate(true, true);
	}
	
	public void processLoad() {
		System.out.println(this.getClass().toString() + ".processLoad()");

		// Sentinels: a node load below 32768 replaces min_load and one above -32768 replaces
		// max_load. With no "T" nodes both keep these values.
		min_load = 32768.0d;
		max_load = -32768.0d;

		// Only nodes whose names start with "T" carry load. They are reset before Triangulate so
		// that loads are recomputed from zero.
		for(int currentIndex=0; currentIndex<pointList.size(); currentIndex++)
			{
			Node node = pointList.get(currentIndex);
			if(node.getName().startsWith("T"))
				node.resetLoad();
			}
		
		Triangulate(false, true);
		
		for(int currentIndex=0; currentIndex<pointList.size(); currentIndex++)
			{
			Node node = pointList.get(currentIndex);
			if(node.getName().startsWith("T"))
				{
				if(node.getLoad() < min_load)
					min_load = node.getLoad();
				if(node.getLoad() > max_load)
					max_load = node.getLoad();
				}
			}
	}
	
	
	public void ShowLoadGlyph(boolean state) {
		System.out.println(this.getClass().toString() + ".ShowLoadGlyph()");
		// Show glyphs based on node load
		
		// update load of nodes
		processLoad();

		// visibility of load glyph
		showingLoadGlyph = state;
		
		if(state)
		{
		Node p1;
		Vector p2;
		for(int i=0; i<pointList.size(); i++)
			{
			p1 = pointList.get(i);
			// p2 is the node position moved by its load vector with x and z negated. Only the
			// direction from p1 to p2 is used, to orient the arrow.
			p2 = new Vector((float) p1.getX() - p1.getExtraLoadVector(0), (float) p1.getY() + (p1.getExtraLoadVector(1) + p1.getLoad()), (float) p1.getZ() - p1.getExtraLoadVector(2));
			
			if(p1.getName().startsWith("T") && p1.isActive())
				{
				// Scene node names follow pointList positions, so "node-" + i must belong to the
				// same node as pointList.get(i).
				X3DNode nodeTransformScene =  mainScene.getNamedNode("node-" + i);
			    
			    // Rotation to indicate force direction
				double xyLength = Math.sqrt(((p2.getX() - p1.getX()) * (p2.getX() - p1.getX())) + ((p2.getY() - p1.getY()) * (p2.getY() - p1.getY())));
				double vecLength = Math.sqrt(((p2.getX() - p1.getX()) * (p2.getX() - p1.getX())) + ((p2.getY() - p1.getY()) * (p2.getY() - p1.getY())) + ((p2.getZ() - p1.getZ()) * (p2.getZ() - p1.getZ())));
				double zAngle;
				
				// With no XY component the vector lies on the Z axis and acos(dy / xyLength) would
				// divide by zero, so a fixed angle of pi is used.
				if(xyLength == 0.0d)
					if(p2.getX() - p1.getX() > 0.0d)
						zAngle = -Math.PI;
					else
						zAngle = (+Math.PI);
				else
					zAngle = (-Math.acos((p2.getY() - p1.getY()) / xyLength));
				// Elevation of the load direction out of the XY plane, applied about X after the Z
				// rotation.
				double xAngle = Math.acos(xyLength / vecLength);
				
				Quaternion qz = new Quaternion((float) (p2.getX() - p1.getX() > 0.0d ? zAngle : -zAngle), new float[]{0.0f, 0.0f, 1.0f});
				Quaternion qx = new Quaternion((float) (p2.getZ() - p1.getZ() > 0.0d ? xAngle : -xAngle), new float[]{1.0f, 0.0f, 0.0f});
				qz.Accum(qx.GetQuat());
				
				SFRotation rotXZField = (SFRotation) nodeTransformScene.getField("rotation");
				
				float rotxz[] = qz.GetAxisAngle();
				rotXZField.setValue(rotxz);
				
				// Force magnitude vector
				Vector p_vec = new Vector(p1.getExtraLoadVector(0), p1.getLoad() + p1.getExtraLoadVector(1), p1.getExtraLoadVector(2));
				float magnitude = p_vec.Length();
				// The largest load gets an arrow shaft 5% of Size_X long and smaller loads scale
				// linearly; with Size_X = 1000, max_load gives 50 and half of it gives 25. abs
				// keeps the height positive if max_load is negative.
				float size = Math.abs(magnitude / (float) max_load * (0.05f * Size_X));
				
				// Cancel the scale of the node transform
				SFVec3f scaleField = (SFVec3f) nodeTransformScene.getField("scale");
				// Multiplying by the inverse of the node transform's scale cancels it, so the
				// arrow size does not depend on that scale. A zero component gives an infinite
				// factor.
				float[] scale = new float[3];
				scaleField.getValue(scale);
				
				for(int j=0; j<3; j++)
					scale[j] = 1/scale[j];
				
				int k = 0;
				
				MFNode nodeTransformSceneChildrenField = (MFNode) nodeTransformScene.getField("children");
				X3DNode shapeScene = nodeTransformSceneChildrenField.get1Value(k);

				X3DNode nodeScaleTransform = mainScene.createNode("Transform");
				MFNode nodeScaleTransformChildrenField = (MFNode) nodeScaleTransform.getField("children");
				SFVec3f nodeScaleField = (SFVec3f) nodeScaleTransform.getField("scale");
				nodeScaleField.setValue(scale);

				X3DNode nodeTransform = mainScene.createNode("Transform");
				MFNode nodeTransformChildrenField = (MFNode) nodeTransform.getField("children");
				SFVec3f nodeTranslationField = (SFVec3f) nodeTransform.getField("translation");

				// Arrow shaft (cylinder)
				float translation[] = new float[3];
				translation[0] = 0.0f;
				// Lifting the group by size/2 + r puts the arrow tip at initialNodeRadius from the
				// node centre whatever the arrow length is.
				translation[1] = size/2 + initialNodeRadius;
				translation[2] = 0.0f;
				nodeTranslationField.setValue(translation);

				X3DNode nodeTransformCylinder = mainScene.createNode("Transform");
				MFNode nodeTransformCylinderChildrenField = (MFNode) nodeTransformCylinder.getField("children");
				SFVec3f nodeTranslationCylinderField = (SFVec3f) nodeTransformCylinder.getField("translation");
				float transl[] = new float[3];
				transl[0] = 0.0f;
				transl[1] = initialNodeRadius * 2;
				transl[2] = 0.0f;
				nodeTranslationCylinderField.setValue(transl);

				X3DNode shape1 = mainScene.createNode("Shape");

					SFNode shape_geometry = (SFNode) shape1.getField("geometry");
					
					X3DNode cylinder = mainScene.createNode("Cylinder");
					
					SFFloat cylinder_radius = (SFFloat) cylinder.getField("radius");

					cylinder_radius.setValue(initialNodeRadius/2);

					SFFloat cylinder_height = (SFFloat) cylinder.getField("height");
					cylinder_height.setValue(size);

				shape_geometry.setValue(cylinder);
				
				SFNode shape_appearance = (SFNode) shape1.getField("appearance");
				X3DNode appearance = mainScene.createNode("Appearance");
				SFNode material_appearance = (SFNode) appearance.getField("material");
					X3DNode material = mainScene.createNode("Material");
					SFFloat ambientIntensity_material = (SFFloat) material.getField("ambientIntensity");
					ambientIntensity_material.setValue( 1.0f );
					SFFloat shininess_material = (SFFloat) material.getField("shininess");
					shininess_material.setValue(0.6f);
					SFFloat transparency_material = (SFFloat) material.getField("transparency");
					transparency_material.setValue(0.2f);
					SFColor diffuseColor_material = (SFColor) material.getField("diffuseColor");
					diffuseColor_material.setValue(loadGlyphColor);
				material_appearance.setValue(material);
				shape_appearance.setValue(appearance);

				// Arrow head (cone)
				X3DNode nodeTransformCone = mainScene.createNode("Transform");
				MFNode nodeTransformConeChildrenField = (MFNode) nodeTransformCone.getField("children");
				SFVec3f nodeTranslationConeField = (SFVec3f) nodeTransformCone.getField("translation");
				float trans[] = new float[3];
				trans[0] = 0.0f;
				// Flipped by pi about X, the cone points down. With r = 10 and size = 50 the group
				// sits at y = 35, the cone spans 10..30 from the node centre and the shaft spans
				// 30..80, so the tip rests at distance r and the cone base meets the shaft.
				trans[1] = -size/2 + initialNodeRadius;
				trans[2] = 0.0f;
				nodeTranslationConeField.setValue(trans);
				
				SFRotation nodeRotationField = (SFRotation) nodeTransformCone.getField("rotation");
				float rot[] = new float[4];
				rot[0] = 1.0f;
				rot[1] = 0.0f;
				rot[2] = 0.0f;
				rot[3] = (float) Math.PI;
				nodeRotationField.setValue(rot);
				
				X3DNode shape2 = mainScene.createNode("Shape");

					SFNode shape_geometry1 = (SFNode) shape2.getField("geometry");
					
					X3DNode cone = mainScene.createNode("Cone");
					
					SFFloat cone_radius = (SFFloat) cone.getField("bottomRadius");

					cone_radius.setValue(initialNodeRadius);

					SFFloat cone_height = (SFFloat) cone.getField("height");
					cone_height.setValue(initialNodeRadius * 2);

				shape_geometry1.setValue(cone);
				
				SFNode shape_appearance1 = (SFNode) shape2.getField("appearance");
				X3DNode appearance1 = mainScene.createNode("Appearance");
				SFNode material_appearance1 = (SFNode) appearance1.getField("material");
					X3DNode material1 = mainScene.createNode("Material");

					SFFloat ambientIntensity_material1 = (SFFloat) material1.getField("ambientIntensity");
					ambientIntensity_material1.setValue( 1.0f );

					SFFloat shininess_material1 = (SFFloat) material1.getField("shininess");
					shininess_material1.setValue(0.6f);

					SFFloat transparency_material1 = (SFFloat) material1.getField("transparency");
					transparency_material1.setValue(0.2f);

					SFColor diffuseColor_material1 = (SFColor) material1.getField("diffuseColor");
					diffuseColor_material1.setValue(loadGlyphColor);

				material_appearance1.setValue(material1);

				shape_appearance1.setValue(appearance1);

				nodeTransformCylinderChildrenField.setValue(1, new X3DNode[]{shape1});
				nodeTransformConeChildrenField.setValue(1, new X3DNode[]{shape2});
				nodeTransformChildrenField.setValue(2, new X3DNode[]{ nodeTransformCylinder, nodeTransformCone });
				nodeScaleTransformChildrenField.setValue(1, new X3DNode[]{nodeTransform});
		    	// Child 0 is taken to be the node's own shape. Replacing the children with shape
		    	// plus arrow, rather than appending, keeps repeated calls from stacking arrows.
		    	nodeTransformSceneChildrenField.setValue(2, new X3DNode[]{shapeScene, nodeScaleTransform});

				mainScene.updateNamedNode("loadarrow-" + i, nodeTransform);
				
				} 
			}
		}	
		else
		{
		// keep only the node's own shape, dropping the load arrow
		for(int i=0; i<pointList.size(); i++)
			{
			Node p1 = pointList.get(i);
			if(p1.getName().startsWith("T"))
				{
				X3DNode nodeTransformScene = mainScene.getNamedNode("node-" + i);
				int k = 0;
					MFNode nodeTransformSceneChildrenField = (MFNode) nodeTransformScene.getField("children");
					X3DNode shapeScene = nodeTransformSceneChildrenField.get1Value(k);
						nodeTransformSceneChildrenField.setValue(1, new X3DNode[]{shapeScene});
				}
			}
		}
		
		removeListeners();
		initListeners();
		updateXj3DSceneGraph();
		updateOpacity();
		updateColor();
	}

	public void ShowLoadColor(boolean state)
	{
		System.out.println(this.getClass().toString() + ".ShowLoadColor()");

		// Runs on both branches, before any colouring.
		processLoad();
		showingLoadColor = state;

		if (state == true)
		{
			for (int i = 0; i < pointList.size(); i++)
			{
				Node p =  pointList.get(i);
				// Only nodes whose name starts with "T" are recoloured. Others keep their
				// material.
				if (p.getName().startsWith("T"))	{

					// Materials are named "material-"+i, where i is the node's position in
					// pointList.
					X3DNode material = mainScene.getNamedNode("material-"+i);

					SFColor diffuseColorField = (SFColor)material.getField("diffuseColor");

					float[] newColor = new float[3];
					// Load is scaled by max_load. Load 50 with max_load 200 gives 0.25 and colour
					// (1, 0.75, 0.75). Green and blue stay within 0..1 only while |load| is at
					// most max_load.
					float load_fraction = Math.abs(p.getLoad() / (float)max_load);

					// fades from red at full load to white at no load
					newColor[0] = 1.0f;
					newColor[1] = 1.0f - load_fraction;
					newColor[2] = 1.0f - load_fraction;

					diffuseColorField.setValue(newColor);

				}
			}
		} else {

			for (int i = 0; i < pointList.size(); i++)
			{
				Node p =  pointList.get(i);
				if (p.getName().startsWith("T"))	{

					X3DNode material = mainScene.getNamedNode("material-"+i);

					SFColor diffuseColorField = (SFColor)material.getField("diffuseColor");

					float[] newColor = getNodeColor();
					diffuseColorField.setValue(newColor);

				}
			}

		}

		// Run after both branches, once every scene edit above is done.
		removeListeners();
		initListeners();
		updateXj3DSceneGraph();
		updateOpacity();
		updateColor();
	}

	public void ShowForceGlyphCones(boolean state)
	{
		System.out.println(this.getClass().toString() + ".ShowForceGlyphCones()");

		// force glyphs are not shown while the unit is editable
		if (interactionState == UnitState.EDITING )
			return;


		// Stored only outside EDITING, because the check above returns first.
		showingForceGlyphCones = state;

		// The flag is stored before this check, so it is kept. The max-force highlight then owns
		// the glyphs, and neither building, removing nor listener refresh runs here.
		if (showingMaxForceGlyphCones == true)
		{
			// max force highlighting is shown with cone glyphs
			HighlightForceGlyphCones(true,false);
			return;
		}

		// show the glyphs
		if (state == true)
		{
			for (int i = 0; i < connectionList.size(); i++)
			{
				Connection c = connectionList.get(i);
				c.getP1();
				c.getP2();

				if (!c.isColumn()  && c.isActive())
				{
					try
					{
						float influence = 0;

						// Tension is scaled by max_force and compression by min_force. Force 30
						// with max_force 60 gives influence 0.5. Zero force counts as tension and
						// gives 0.
						if (c.getForce() >= 0)
							influence = c.getForce() / max_force;
						else
							influence = c.getForce() / min_force;

						// add the stress cones to this member's transform

						SFFloat cylinder_radius , cylinder_height;
						X3DNode cylinder;
						SFVec3f  memberTranslationField;
						SFRotation nodeRotationField;
						SFInt32 choiceField;

						// Glyphs are found by list position: the transform named
						// "connectionRotationXZ-"+i must belong to connectionList entry i, and its
						// first child must be the member's own shape, since that child is kept and
						// everything after it is replaced.
						X3DNode memberTransformScene = 	mainScene.getNamedNode("connectionRotationXZ-"+i);
						MFNode memberTransformSceneChildrenField = (MFNode)(memberTransformScene.getField("children"));
						X3DNode shapeScene = memberTransformSceneChildrenField.get1Value(0);

						X3DNode memberTransform = mainScene.createNode("Transform");
						MFNode memberTransformChildrenField = (MFNode)(memberTransform.getField("children"));

						// translation is 0,0,0
						memberTranslationField = (SFVec3f)memberTransform.getField("translation");
						float[] translation = new float[3];
						translation[0] = 0;
						translation[1] = 0;
						translation[2] = 0;
						memberTranslationField.setValue(translation);

						X3DNode switchNode = mainScene.createNode("Switch");

						// whichChoice 0 selects the switch's only child, so the glyph starts
						// visible.
						choiceField = (SFInt32)(switchNode.getField("whichChoice"));
						choiceField.setValue(0);

						MFNode switchNodeChildrenField = (MFNode)(switchNode.getField("children"));
						// make a transform for both cones on each end
						X3DNode nodeTransformCones = mainScene.createNode("Transform");
						MFNode nodeTransformConesChildrenField = (MFNode)(nodeTransformCones.getField("children"));

						X3DNode nodeTransformCylinder = mainScene.createNode("Transform");
						MFNode nodeTransformCylinderChildrenField = (MFNode)(nodeTransformCylinder.getField("children"));
						SFVec3f nodeTranslationCylinderField = (SFVec3f) nodeTransformCylinder.getField("translation");
						float[] transl = new float[3];
						transl[0] = 0;
						// Cone 1 sits at +10 under tension and at -10 under compression. The
						// cone's height is 20, so its tip is at +20 (outward) or at 0 (toward the
						// member centre).
						transl[1] = (c.getForce() < 0) ? -initialNodeRadius : initialNodeRadius;
						transl[2] = 0;
						nodeTranslationCylinderField.setValue(transl);


						//create first solid cone
						X3DNode shape = mainScene.createNode("Shape");
						SFNode shape_geometry =  (SFNode) shape.getField("geometry");
						cylinder = mainScene.createNode("Cone");
						cylinder_radius = (SFFloat)cylinder.getField("bottomRadius");
						// Both cones use the same base radius: 10 at influence 0, 20 at 0.5 and 30
						// at 1.
						cylinder_radius.setValue(initialNodeRadius + influence * 20);
						cylinder_height = (SFFloat)cylinder.getField("height");
						cylinder_height.setValue(initialNodeRadius*2);
						shape_geometry.setValue(cylinder);

						SFNode shape_appearance =  (SFNode) shape.getField("appearance");
							X3DNode appearance = mainScene.createNode("Appearance");
							SFNode material_appearance =  (SFNode) appearance.getField("material");
								X3DNode material = mainScene.createNode("Material");
								SFFloat ambientIntensity_material =  (SFFloat) material.getField("ambientIntensity");
								ambientIntensity_material.setValue(1.0f);
								SFFloat shininess_material = (SFFloat) material.getField("shininess");
								shininess_material.setValue(0.6f);
								SFColor diffuseColor_material =  (SFColor) material.getField("diffuseColor");
								float[] newColor = new float[3];
								newColor[0] = 0.9f;
								newColor[1] = 0.5f;
								newColor[2] = 0.1f;
								diffuseColor_material.setValue(newColor);
							material_appearance.setValue(material);
						shape_appearance.setValue(appearance);

						X3DNode nodeTransformCone = mainScene.createNode("Transform");
						MFNode nodeTransformConeChildrenField = (MFNode)(nodeTransformCone.getField("children"));
						SFVec3f nodeTranslationConeField = (SFVec3f) nodeTransformCone.getField("translation");
						float[] trans = new float[3];
						trans[0] = 0;
						// Cone 2 is mirrored by the half-turn about X. Under tension it sits at
						// -10 with its tip at -20. Under compression it sits at +10 with its tip
						// at 0, so both tips meet at the centre.
						trans[1] = (c.getForce() < 0) ? initialNodeRadius : -initialNodeRadius;
						trans[2] = 0;
						nodeTranslationConeField.setValue(trans);
						nodeRotationField = (SFRotation)nodeTransformCone.getField("rotation");
						float[] rot = new float[4];
						rot[0] = 1;
						rot[1] = 0;
						rot[2] = 0;
						rot[3] = (float)Math.PI;
						nodeRotationField.setValue(rot);

						//create second solid cone
						X3DNode shape2 = mainScene.createNode("Shape");
						 shape_geometry =  (SFNode) shape2.getField("geometry");
						cylinder = mainScene.createNode("Cone");
						cylinder_radius = (SFFloat)cylinder.getField("bottomRadius");
						cylinder_radius.setValue(initialNodeRadius + influence * 20);
						cylinder_height = (SFFloat)cylinder.getField("height");
						cylinder_height.setValue(initialNodeRadius*2);
						shape_geometry.setValue(cylinder);

						shape_appearance =  (SFNode) shape2.getField("appearance");
							appearance = mainScene.createNode("Appearance");
							material_appearance =  (SFNode) appearance.getField("material");
								material = mainScene.createNode("Material");
								ambientIntensity_material =  (SFFloat) material.getField("ambientIntensity");
								ambientIntensity_material.setValue(1.0f);
								shininess_material = (SFFloat) material.getField("shininess");
								shininess_material.setValue(0.6f);
								diffuseColor_material =  (SFColor) material.getField("diffuseColor");
								newColor = new float[3];


								newColor[0] = 0.9f;
								newColor[1] = 0.5f;
								newColor[2] = 0.1f;

								diffuseColor_material.setValue(newColor);

							material_appearance.setValue(material);
						shape_appearance.setValue(appearance);


						//add first cone to nodeTransformCylinder
						nodeTransformCylinderChildrenField.setValue(1, new X3DNode[] {shape,});
						//add second cone to nodeTransformCone
						nodeTransformConeChildrenField.setValue(1, new X3DNode[] {shape2,});
						// add both cone transforms to the cones group
						nodeTransformConesChildrenField.setValue(2, new X3DNode[] {nodeTransformCylinder, nodeTransformCone});

						// set this group to children field of switch
						switchNodeChildrenField.setValue(1, new X3DNode[] {nodeTransformCones,});



						// set this switch to children field of the glyph transform
						memberTransformChildrenField.setValue(1, new X3DNode[] {switchNode,});

						// put member shape and glyph into the scene transform
						memberTransformSceneChildrenField.setValue(2, new X3DNode[] {shapeScene, memberTransform,});


						// Rebinds both names to the new nodes on every show, so later lookups by
						// name reach the current glyph.
						mainScene.updateNamedNode("stressglyph-"+i, memberTransform);
						mainScene.updateNamedNode("switch_glyph-"+i, switchNode);

					} catch (Exception e) {
						e.printStackTrace();
					}


				}
			}
		}
		// hide the glyphs
		else {
			for (int i = 0; i < connectionList.size(); i++)
			{
				Connection c = connectionList.get(i);

				// Clears every non-column member, including inactive ones. Trimming to the one
				// shape changes nothing where no glyph was added.
				if (!c.isColumn())
				{
					try
					{
						X3DNode memberTransformScene = 	mainScene.getNamedNode("connectionRotationXZ-"+i);

						MFNode memberTransformSceneChildrenField = (MFNode)(memberTransformScene.getField("children"));

						X3DNode shapeScene = memberTransformSceneChildrenField.get1Value(0);

						// delete each group that was added
						memberTransformSceneChildrenField.setValue( 1, new X3DNode[] {shapeScene} );

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

		removeListeners();
		initListeners();
		updateXj3DSceneGraph();
		updateOpacity();
		updateColor();
	}

	public void ShowForceGlyphCylinders(boolean state)
	{
		System.out.println(this.getClass().toString() + ".ShowForceGlyphCylinders()");

		// force glyphs are not shown while the unit is editable
		if (interactionState == UnitState.EDITING )
			return;



		showingForceGlyphCylinders = state;

		// Gated on the cylinder highlight flag, the same way the cone method is gated on the cone
		// highlight flag.
		if (showingMaxForceGlyphCylinders == true)
		{
			// max force highlighting is shown with cylinder glyphs
			HighlightForceGlyphCylinders(true,false);
			return;
		}

		// show the glyphs
		if (state == true)
		{
			for (int i = 0; i < connectionList.size(); i++)
			{
				Connection c = connectionList.get(i);
				c.getP1();
				c.getP2();

				if (!c.isColumn()  && c.isActive() )
				{
					try
					{
						float influence = 0;

						if (c.getForce() >= 0)
							influence = c.getForce() / max_force;
						else
							influence = c.getForce() / min_force;

						// want to add stress cylinder to this transform

						SFFloat cylinder_radius , cylinder_height;
						X3DNode cylinder;
						SFVec3f memberTranslationField;
						SFInt32 choiceField;

						X3DNode memberTransformScene = 	mainScene.getNamedNode("connectionRotationXZ-"+i);
						MFNode memberTransformSceneChildrenField = (MFNode)(memberTransformScene.getField("children"));
						X3DNode shapeScene = memberTransformSceneChildrenField.get1Value(0);

						X3DNode memberTransform = mainScene.createNode("Transform");
						MFNode memberTransformChildrenField = (MFNode)(memberTransform.getField("children"));

						// translation is 0,0,0
						memberTranslationField = (SFVec3f)memberTransform.getField("translation");
						float[] translation = new float[3];
						translation[0] = 0;
						translation[1] = 0;
						translation[2] = 0;
						memberTranslationField.setValue(translation);


						// transform that holds the cylinder
						X3DNode nodeTransformCylinder = mainScene.createNode("Transform");
						MFNode nodeTransformCylinderChildrenField = (MFNode)(nodeTransformCylinder.getField("children"));
						SFVec3f nodeTranslationCylinderField = (SFVec3f) nodeTransformCylinder.getField("translation");
						float[] transl = new float[3];
						transl[0] = 0;
						transl[1] = 0;
						transl[2] = 0;
						nodeTranslationCylinderField.setValue(transl);



						X3DNode switchNode = mainScene.createNode("Switch");
						choiceField = (SFInt32)(switchNode.getField("whichChoice"));
						choiceField.setValue(0);


						MFNode switchNodeChildrenField = (MFNode)(switchNode.getField("children"));
							//create solid cylinder
							X3DNode shape = mainScene.createNode("Shape");
							SFNode shape_geometry =  (SFNode) shape.getField("geometry");
								cylinder = mainScene.createNode("Cylinder");
								cylinder_radius = (SFFloat)cylinder.getField("radius");
								// The radius is 6 at zero force and 31 at influence 1. Force -15
								// with min_force -60 gives 0.25 and radius 12.25.
								cylinder_radius.setValue(initialNodeRadius-4 + influence * 25);
								cylinder_height = (SFFloat)cylinder.getField("height");
								// Leaves one node radius clear at each end of the centred
								// cylinder. A member 100 long gets height 80. A length of 20 or
								// less gives a height of zero or below.
								cylinder_height.setValue((float)c.getLength() - initialNodeRadius*2);
								shape_geometry.setValue(cylinder);



							SFNode shape_appearance =  (SFNode) shape.getField("appearance");
								X3DNode appearance = mainScene.createNode("Appearance");
								SFNode material_appearance =  (SFNode) appearance.getField("material");
									X3DNode material = mainScene.createNode("Material");
									SFFloat ambientIntensity_material =  (SFFloat) material.getField("ambientIntensity");
									ambientIntensity_material.setValue(1.0f);
									SFFloat shininess_material = (SFFloat) material.getField("shininess");
									shininess_material.setValue(0.6f);
									SFColor diffuseColor_material =  (SFColor) material.getField("diffuseColor");
									float[] newColor = new float[3];
									// Zero force takes the tension colour.
									if (c.getForce() >= 0) {

										newColor[0] = Unit.getTensionColor()[0];
										newColor[1] = Unit.getTensionColor()[1];
										newColor[2] = Unit.getTensionColor()[2];
									}
									else{

										newColor[0] = Unit.getCompressionColor()[0];
										newColor[1] = Unit.getCompressionColor()[1];
										newColor[2] = Unit.getCompressionColor()[2];
									}
									diffuseColor_material.setValue(newColor);

								material_appearance.setValue(material);
							shape_appearance.setValue(appearance);



						//set the cylinder as a child of the switch
						switchNodeChildrenField.setValue(1, new X3DNode[] {shape,});

						//add the switch to this transform
						nodeTransformCylinderChildrenField.setValue(1, new X3DNode[] {switchNode,});

						// add the cylinder transform to the glyph transform
						memberTransformChildrenField.setValue(1, new X3DNode[] {nodeTransformCylinder,});

						// put member shape and glyph into the scene transform
						memberTransformSceneChildrenField.setValue(2, new X3DNode[] {shapeScene, memberTransform,});


						mainScene.updateNamedNode("stressglyph-"+i, memberTransform);
						mainScene.updateNamedNode("switch_glyph-"+i, switchNode);

					} catch (Exception e) {
						e.printStackTrace();
					}


				}
			}
		}
		// hide the glyphs
		else {
			for (int i = 0; i < connectionList.size(); i++)
			{
				Connection c = connectionList.get(i);

				if (!c.isColumn())
				{
					try
					{
						X3DNode memberTransformScene = 	mainScene.getNamedNode("connectionRotationXZ-"+i);

						MFNode memberTransformSceneChildrenField = (MFNode)(memberTransformScene.getField("children"));

						X3DNode shapeScene = memberTransformSceneChildrenField.get1Value(0);

						// delete each group that was added
						memberTransformSceneChildrenField.setValue( 1, new X3DNode[] {shapeScene} );

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

		removeListeners();
		initListeners();
		updateXj3DSceneGraph();
		updateOpacity();
		updateColor();
	}
	public void ShowForceColor(boolean state)
	{
		System.out.println(this.getClass().toString() + ".ShowForceColor()");

		// force colors are not shown while the unit is editable
		if (interactionState == UnitState.EDITING )
			return;

		showingForceColor = state;

		if (showingMaxForceColor == true)
		{
			// max force highlighting takes over the coloring
			HighlightForceColor(true,false);
			return;
		}
		// if true, color according to forces
		for (int i = 0; i < connectionList.size(); i++)
		{
			// Every connection is recoloured, columns and inactive ones too. Materials are named
			// "member_material-"+i by list position.
			Connection c = connectionList.get(i);
			Node p1 = c.getP1();
			Node p2 = c.getP2();

				X3DNode material = mainScene.getNamedNode("member_material-"+i);

				SFColor diffuseColorField = (SFColor)material.getField("diffuseColor");

				float[] newColor = new float[3];

				if (state == true)
				{

					if (c.getForce() >= 0)
					{
						// Linear blend from the no-force colour to the tension colour. Influence
						// 0.5 gives the midpoint of each channel.
						float influence = Math.abs(c.getForce() / max_force);
						newColor[0] = (1.0f-influence) * getNoForceColor()[0] + influence * getTensionColor()[0];
						newColor[1] = (1.0f-influence) * getNoForceColor()[1] + influence * getTensionColor()[1];
						newColor[2] = (1.0f-influence) * getNoForceColor()[2] + influence * getTensionColor()[2];
					}
					else
					{
						// The absolute value makes the fraction positive whichever sign min_force
						// has.
						float influence = Math.abs(c.getForce() / min_force);
						newColor[0] = (1.0f-influence) * getNoForceColor()[0] + influence * getCompressionColor()[0];
						newColor[1] = (1.0f-influence) * getNoForceColor()[1] + influence * getCompressionColor()[1];
						newColor[2] = (1.0f-influence) * getNoForceColor()[2] + influence * getCompressionColor()[2];
					}
				}
				// else use default X3DColors
				else {

					// draw lower chord members
					if (p1.getName().startsWith("B") && p2.getName().startsWith("B"))
						newColor = botColor;
					// draw upper chord members
					else if (p1.getName().startsWith("T") && p2.getName().startsWith("T"))
						newColor = topColor;
					// draw web members
					else if ( (p1.getName().startsWith("T") && p2.getName().startsWith("B")) || (p1.getName().startsWith("B") && p2.getName().startsWith("T"))  )
						newColor = webColor;
					else if ( c.isColumn() )
						newColor = Column.getColumnColor();


				}
				diffuseColorField.setValue(newColor);
		}

		removeListeners();
		initListeners();
		updateXj3DSceneGraph();
		updateOpacity();

	}


	public void HighlightForceGlyphCones(boolean state, boolean minimum)
	{
		System.out.println(this.getClass().toString() + ".HighlightMaximumForceGlyphCones()");

		// In EDITING nothing changes, not even the highlight flag.
		if (interactionState == UnitState.EDITING)
			return;

		showingMaxForceGlyphCones = state;

		// Turning this highlight off while plain force cones are on redraws those cones instead.
		// This path returns early, so the cleanup below and the listener and scene refresh at the
		// end are not run here.
		if ( (!showingMaxForceGlyphCones) && (showingForceGlyphCones) )
		{
			ShowForceGlyphCones(true);
			return;
		}

		if (state)
		{
			// Smallest positive forces per lamella start at the maximum forces
			float min_pos_force_bottom = max_force_bottom, min_pos_force_top = max_force_top,
					min_pos_force_web = max_force_web;

			// Smallest negative forces per lamella start at the minimum forces
			float min_neg_force_bottom = min_force_bottom, min_neg_force_top = min_force_top,
					min_neg_force_web = min_force_web;

			// Minimum mode needs, per lamella, the positive force nearest zero and the negative
			// force nearest zero. If a lamella has no positive force, min_pos stays at
			// max_force_*, so the later denominator is zero; 0/0 gives NaN, the test is false, and
			// that lamella's positive side gets no cones.
			if (minimum)
			{
				// This scan does not check isColumn, so column forces also count toward the
				// minima, although columns are skipped when drawing.
				for (int i = 0; i < connectionList.size(); i++)
				{
					Connection connection = connectionList.get(i);
					Node startNode = connection.getP1();
					Node endNode = connection.getP2();

					// The lamella comes from name prefixes: B-B is bottom, T-T is top, and B-T in
					// either order is web. Connections with other prefixes are ignored.
					if ( (startNode.getName().startsWith("B")) && (endNode.getName().startsWith("B"))
							&& (connection.getForce() >= 0) )
					{
						if (connection.getForce() < min_pos_force_bottom)
							min_pos_force_bottom = connection.getForce();
					}

					if ( (startNode.getName().startsWith("B")) && (endNode.getName().startsWith("B"))
							&& (connection.getForce() < 0) )
					{
						if (connection.getForce() > min_neg_force_bottom)
							min_neg_force_bottom = connection.getForce();
					}

					if ( (startNode.getName().startsWith("T")) && (endNode.getName().startsWith("T"))
							&& (connection.getForce() >= 0) )
					{
						if (connection.getForce() < min_pos_force_top)
							min_pos_force_top = connection.getForce();
					}

					if ( (startNode.getName().startsWith("T")) && (endNode.getName().startsWith("T"))
							&& (connection.getForce() < 0) )
					{
						if (connection.getForce() > min_neg_force_top)
							min_neg_force_top = connection.getForce();
					}

					if ((((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("T")))
							|| ((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("B"))))
							&& (connection.getForce() >= 0))
					{
						if (connection.getForce() < min_pos_force_web)
							min_pos_force_web = connection.getForce();
					}

					if ((((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("T")))
							|| ((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("B"))))
							&& (connection.getForce() < 0))
					{
						if (connection.getForce() > min_neg_force_web)
							min_neg_force_web = connection.getForce();
					}
				}
			}

			for (int i = 0; i < connectionList.size(); i++)
			{
				Connection connection = connectionList.get(i);
				Node startNode = connection.getP1();
				Node endNode = connection.getP2();

				// Columns never get highlight cones, and the removal branch leaves them alone too.
				if (!connection.isColumn())
				{
					try
					{
						// Non-minimum mode selects forces within 0.5% of their lamella's extreme.
						// With max_force_bottom = 200, a force of 199.5 gives 0.9975 and is drawn,
						// but 199 gives exactly 0.995 and is not. Negative forces are compared by
						// magnitude against min_force_bottom the same way.
						if 
						(
							(
								((!minimum) &&			
									// Bottom
									(
										(
											(startNode.getName().startsWith("B")) && (endNode.getName().startsWith("B")) 
												&& (
														((connection.getForce() >= 0) 
															&& (connection.getForce() / max_force_bottom > 0.995f))
														|| 
														((connection.getForce() < 0) 
															&& (Math.abs(connection.getForce() / min_force_bottom) > 0.995f))
													)
										)
										|| 
										// Top
										(
											(startNode.getName().startsWith("T")) && (endNode.getName().startsWith("T")) 
												&& (
														((connection.getForce() >= 0) 
															&& (connection.getForce() / max_force_top > 0.995f))
														|| 
														((connection.getForce() < 0) 
															&& (Math.abs(connection.getForce() / min_force_top) > 0.995f))
													)
										)
										|| 
										// Web
										(	
											(
												((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("T")))
												|| 
												((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("B")))
											)
											&&
											(
													((connection.getForce() >= 0) 
														&& (connection.getForce() / max_force_web > 0.995f))
													|| 
													((connection.getForce() < 0) 
														&& (Math.abs(connection.getForce() / min_force_web) > 0.995f))
											)
										)
									)
								) 
								|| 
								((minimum) &&			
									// Bottom
									(
										(
											(startNode.getName().startsWith("B")) && (endNode.getName().startsWith("B")) && 
												(
														((connection.getForce() >= 0) 
															&& (
																	((connection.getForce() - min_pos_force_bottom)
																			/ (max_force_bottom -
																					min_pos_force_bottom)) < 0.005f))
														|| 
														((connection.getForce() < 0) 
															&& (
																	Math.abs((connection.getForce() - min_neg_force_bottom)
																			/ (min_force_bottom - min_neg_force_bottom)) < 0.005f))
												)
										)
										|| 
										// Top
										(
											(startNode.getName().startsWith("T")) && (endNode.getName().startsWith("T")) && 
												(
														((connection.getForce() >= 0) 
															&& (
																	((connection.getForce() - min_pos_force_top) / (max_force_top
																			- min_pos_force_top)) < 0.005f))
														|| 
														((connection.getForce() < 0) 
															&& (
																	Math.abs((connection.getForce() - min_neg_force_top)
																			/ (min_force_top - min_neg_force_top)) < 0.005f))
												)
										)
										|| 
										// Web
										(	
											(
												((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("T")))
												|| 
												((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("B")))
											)
												&& 
												(
														((connection.getForce() >= 0) 
															&& (
																	((connection.getForce() - min_pos_force_web) / (max_force_web
																			- min_pos_force_web)) < 0.005f))
														|| 
														((connection.getForce() < 0) 
															&& (
																	Math.abs((connection.getForce() - min_neg_force_web)
																			/ (min_force_web - min_neg_force_web)) < 0.005f))
												)
										)
									)
								)
						))
						{
							// Influence uses the global max_force/min_force, not the lamella's own
							// extremes. A negative force divided by the negative min_force is also
							// positive, so both signs grow the cones. With influence 0.5,
							// bottomRadius is 10 + 0.5 * 20 = 20.
							float influence = 0f;

							if (connection.getForce() >= 0)
								influence = connection.getForce() / max_force;
							else
								influence = connection.getForce() / min_force;

							// Get the old transform type node for the member direction and position
							// Add and modify scene rotation
							X3DNode memberTransformScene = mainScene.getNamedNode("connectionRotationXZ-" + i);
							// Get the old transform node for the members rotation
							MFNode memberTransformSceneChildrenField = (MFNode) memberTransformScene.getField("children");
							X3DNode shapeScene = memberTransformSceneChildrenField.get1Value(0);

							// Arrowheads
							// Create a new transform type node for the member
							// But set the members start position for the member in this transform
							X3DNode memberTransform = mainScene.createNode("Transform");
							MFNode memberTransformChildrenField = (MFNode) memberTransform.getField("children");
							SFVec3f memberTranslationField = (SFVec3f) memberTransform.getField("translation");
							float[] translation = { 0f, 0f, 0f };
							memberTranslationField.setValue(translation);

							// Switch node holding both cone transforms
							X3DNode switchNode = mainScene.createNode("Switch");
							SFInt32 choiceField = (SFInt32) switchNode.getField("whichChoice");
							// whichChoice 0 renders only nodeTransformCone1. The second cone is
							// built but stays hidden until the choice changes.
							choiceField.setValue(0);

							MFNode switchNodeChildrenField = (MFNode) switchNode.getField("children");

							// Create a transform child node under the member geometry transform node
							X3DNode nodeTransformCone1 = mainScene.createNode("Transform");
							MFNode nodeTransformCylinderChildrenField = (MFNode) nodeTransformCone1.getField("children");
							SFVec3f nodeTranslationCylinderField = (SFVec3f) nodeTransformCone1.getField("translation");
							// The X3D Cone is centred on its origin with the apex at +height/2,
							// and height here is 20. For tension, cone1 sits at y = +10 with its
							// apex at +20, pointing outward. For compression it sits at -10 with
							// its apex at 0, pointing toward the member centre.
							float[] transl = { 0f, connection.getForce() < 0 ? -initialNodeRadius : initialNodeRadius, 0f };
							nodeTranslationCylinderField.setValue(transl);

							// Create a shape child node under this transform node
							X3DNode shape1 = mainScene.createNode("Shape");
							// Supply this shape with a geometry type node -
							// Cone
							SFNode shape_geometry = (SFNode) shape1.getField("geometry");
							X3DNode cylinder = mainScene.createNode("Cone");
							// Radius and height of the 3D cone
							SFFloat cylinder_radius = (SFFloat) cylinder.getField("bottomRadius");
							cylinder_radius.setValue(initialNodeRadius + (influence * 20.0f));
							SFFloat cylinder_height = (SFFloat) cylinder.getField("height");
							cylinder_height.setValue(initialNodeRadius * 2.0f);
							shape_geometry.setValue(cylinder);

							// Create a shape appearance for the member
							SFNode shape_appearance = (SFNode) shape1.getField("appearance");
							X3DNode appearance = mainScene.createNode("Appearance");
							SFNode material_appearance = (SFNode) appearance.getField("material");
							X3DNode material = mainScene.createNode("Material");

							// Create the material appearance for this member
							SFFloat ambientIntensity_material = (SFFloat) material.getField("ambientIntensity");
							ambientIntensity_material.setValue(1.0f);
							SFFloat shininess_material = (SFFloat) material.getField("shininess");
							shininess_material.setValue(0.6f);
							SFFloat transparency_material = (SFFloat) material.getField("transparency");
							// Opacity per lamella: top, bottom, web
							if ((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("T")))
								transparency_material.setValue(1 - opacity[0]);
							else if ((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("B")))
								transparency_material.setValue(1 - opacity[1]);
							else if ( ((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("B")))
									|| ((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("T"))) )
								transparency_material.setValue(1 - opacity[2]);

							// Give the cone a fixed color
							SFColor diffuseColor_material = (SFColor) material.getField("diffuseColor");
							float[] newColor = null;
							{
								newColor = new float[]
								{ 0.9f, 0.5f, 0.1f };
							}
							diffuseColor_material.setValue(newColor);

							// Assign this material to this current shape
							material_appearance.setValue(material);
							// Assign the appearance to the current shape
							shape_appearance.setValue(appearance);

							// Create a transform child node under the member arrowhead transform node
							X3DNode nodeTransformCone2 = mainScene.createNode("Transform");
							MFNode nodeTransformConeChildrenField = (MFNode) nodeTransformCone2.getField("children");
							SFVec3f nodeTranslationConeField = (SFVec3f) nodeTransformCone2.getField("translation");
							// Mirrors cone1: opposite offset and, below, a 180 degree turn. The
							// two apexes therefore meet at y = 0 under compression and point away
							// from each other under tension.
							float[] trans = { 0f, connection.getForce() < 0 ? initialNodeRadius : -initialNodeRadius, 0f };
							nodeTranslationConeField.setValue(trans);

							// Rotate 180 degrees around the x-axis
							SFRotation nodeRotationField = (SFRotation) nodeTransformCone2.getField("rotation");
							// Axis-angle rotation: x axis, pi radians.
							float[] rot = { 1.0f, 0f, 0f, (float) Math.PI };
							nodeRotationField.setValue(rot);

							// Create a shape child node under this transform node
							X3DNode shape2 = mainScene.createNode("Shape");
							// Supply this shape with a geometry type node -
							// Cone
							SFNode shape_geometry1 = (SFNode) shape2.getField("geometry");
							X3DNode cylinder1 = mainScene.createNode("Cone");
							// Radius and height of the 3D cone
							SFFloat cylinder_radius1 = (SFFloat) cylinder1.getField("bottomRadius");
							cylinder_radius1.setValue(initialNodeRadius + (influence * 20.0f));
							SFFloat cylinder_height1 = (SFFloat) cylinder1.getField("height");
							cylinder_height1.setValue(initialNodeRadius * 2.0f);
							shape_geometry1.setValue(cylinder1);

							// Create a shape appearance for the member
							SFNode shape_appearance1 = (SFNode) shape2.getField("appearance");
							X3DNode appearance1 = mainScene.createNode("Appearance");
							SFNode material_appearance1 = (SFNode) appearance1.getField("material");
							X3DNode material1 = mainScene.createNode("Material");

							// Create the material appearance for this member
							SFFloat ambientIntensity_material1 = (SFFloat) material1.getField("ambientIntensity");
							ambientIntensity_material1.setValue(1.0f);
							SFFloat shininess_material1 = (SFFloat) material1.getField("shininess");
							shininess_material1.setValue(0.6f);
							SFFloat transparency_material1 = (SFFloat) material1.getField("transparency");
							// Opacity per lamella: top, bottom, web
							if ((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("T")))
								transparency_material1.setValue(1 - opacity[0]);
							else if ((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("B")))
								transparency_material1.setValue(1 - opacity[1]);
							else if ( ((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("B")))
									|| ((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("T"))) )
								transparency_material1.setValue(1 - opacity[2]);

							// Give the cone a fixed color
							SFColor diffuseColor_material1 = (SFColor) material1.getField("diffuseColor");
							float[] newColor1 = null;
							{
								{
									newColor1 = new float[]
									{ 0.9f, 0.5f, 0.1f };
								}
							}
							diffuseColor_material1.setValue(newColor1);

							// Assign this material to this current shape
							material_appearance1.setValue(material1);
							// Assign the appearance to the current shape
							shape_appearance1.setValue(appearance1);

							// Add the shape to transformDraw
							nodeTransformCylinderChildrenField.setValue(1, new X3DNode[]
							{ shape1 });
							nodeTransformConeChildrenField.setValue(1, new X3DNode[]
							{ shape2 });

							// Add the members transform geometry to the rotation transform
							switchNodeChildrenField.setValue(2, new X3DNode[]
							{ nodeTransformCone1, nodeTransformCone2 });

							// Add member transform to the grand current
							// transform node representing the x3d Shape
							memberTransformChildrenField.setValue(1, new X3DNode[]
							{ switchNode });

							// Add member rotation and position transform to the memberSceneRotation
							memberTransformSceneChildrenField.setValue(2, new X3DNode[]
							{ shapeScene, memberTransform });

							// Register the new nodes under per-index names so they can be looked
							// up later by name.
							mainScene.updateNamedNode("stressglyph-" + i, memberTransform);
							mainScene.updateNamedNode("switch_glyph-" + i, switchNode);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			for (int i = 0; i < connectionList.size(); i++)
			{
				Connection connection = connectionList.get(i);

				if (!connection.isColumn())
				{
					try
					{
						// Get the old transform member position cube
						// Add and modify scene rotation
						X3DNode memberTransformScene = mainScene.getNamedNode("connectionRotationXZ-" + i);
						// Get the old transform node for the members rotation
						MFNode memberTransformSceneChildrenField = (MFNode) memberTransformScene.getField("children");
						X3DNode shapeScene = memberTransformSceneChildrenField.get1Value(0);

						// Keep only the member geometry, dropping the glyph cones
						memberTransformSceneChildrenField.setValue(1, new X3DNode[]
						{ shapeScene });
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		// Runs after both the show and the hide paths, refreshing listeners, the scene graph,
		// opacity and colour.
		removeListeners();
		initListeners();
		updateXj3DSceneGraph();
		updateOpacity();
		updateColor();
	}

    /**
     * Draws an extra cylinder around each non-column member whose force is at the extreme of its
     * group: the maximum when minimum is false, the value nearest zero when it is true. Groups
     * come from the first letter of the two end node names: both "B" is bottom, both "T" is top,
     * one of each is web. Nothing happens while editing.
     */
    public void HighlightForceGlyphCylinders(boolean state, boolean minimum) {
        System.out.println(getClass().toString() + ".HighlightForceGlyphCylinders()");
        if (interactionState == UnitState.EDITING) {
            return;
        }
        showingMaxForceGlyphCylinders = state;
        // Switching the highlight off while plain glyphs are on hands over to
        // ShowForceGlyphCylinders and returns, so the listener and scene refresh at the end of
        // this method is skipped.
        if (!showingMaxForceGlyphCylinders && showingForceGlyphCylinders) {
            ShowForceGlyphCylinders(true);
            return;
        }
        if (state) {
            // Positive candidates start at the group maximum and negative ones at the group
            // minimum, so the scan can only move them toward zero.
            float min_pos_force_bottom = this.max_force_bottom;
            float min_pos_force_top = this.max_force_top;
            float min_pos_force_web = this.max_force_web;
            float min_neg_force_bottom = this.min_force_bottom;
            float min_neg_force_top = this.min_force_top;
            float min_neg_force_web = this.min_force_web;

            if (minimum) {
                // Finds, per group, the smallest non-negative force and the negative force closest
                // to zero. Bottom forces {-50, -5, 3, 40} with max_force_bottom 40 and
                // min_force_bottom -50 give 3 and -5.
                for (int i = 0; i < connectionList.size(); i++) {
                    Connection c = connectionList.get(i);
                    Node p1 = c.getP1();
                    Node p2 = c.getP2();

                    if (p1.getName().startsWith("B") && p2.getName().startsWith("B") && c.getForce() >= 0 && c.getForce() < min_pos_force_bottom) {
                        min_pos_force_bottom = c.getForce();
                    }
                    if (p1.getName().startsWith("B") && p2.getName().startsWith("B") && c.getForce() < 0 && c.getForce() > min_neg_force_bottom) {
                        min_neg_force_bottom = c.getForce();
                    }
                    if (p1.getName().startsWith("T") && p2.getName().startsWith("T") && c.getForce() >= 0 && c.getForce() < min_pos_force_top) {
                        min_pos_force_top = c.getForce();
                    }
                    if (p1.getName().startsWith("T") && p2.getName().startsWith("T") && c.getForce() < 0 && c.getForce() > min_neg_force_top) {
                        min_neg_force_top = c.getForce();
                    }
                    if ((p1.getName().startsWith("B") && p2.getName().startsWith("T") || p1.getName().startsWith("T") && p2.getName().startsWith("B")) && c.getForce() >= 0 && c.getForce() < min_pos_force_web) {
                        min_pos_force_web = c.getForce();
                    }
                    if ((p1.getName().startsWith("B") && p2.getName().startsWith("T") || p1.getName().startsWith("T") && p2.getName().startsWith("B")) && c.getForce() < 0 && c.getForce() > min_neg_force_web) {
                        min_neg_force_web = c.getForce();
                    }
                }
            }

            for (int i = 0; i < connectionList.size(); i++) {
                Connection c = connectionList.get(i);
                Node p1 = c.getP1();
                Node p2 = c.getP2();
                if (!c.isColumn()) {
                    // Each member has its own try block, so a missing named node or field for one
                    // member prints a trace and the remaining members are still processed.
                    try {
                        // Maximum mode keeps members within 0.5% of the group extreme: with
                        // max_force_top 200, only tension above 199 qualifies. Minimum mode maps
                        // each force onto the span from the nearest-to-zero value to the extreme
                        // and keeps those in the lowest 0.5%: with span 3 to 40, only forces below
                        // 3.185 qualify.
                        if (!minimum && ((p1.getName().startsWith("B") && p2.getName().startsWith("B")
                                && ((c.getForce() >= 0 && c.getForce() / max_force_bottom > 0.995f) || (c.getForce() < 0 && Math.abs(c.getForce() / min_force_bottom) > 0.995f)))
                                || (p1.getName().startsWith("T") && p2.getName().startsWith("T")
                                && ((c.getForce() >= 0 && c.getForce() / max_force_top > 0.995f) || (c.getForce() < 0 && Math.abs(c.getForce() / min_force_top) > 0.995f)))
                                || ((p1.getName().startsWith("B") && p2.getName().startsWith("T") || p1.getName().startsWith("T") && p2.getName().startsWith("B"))
                                && ((c.getForce() >= 0 && c.getForce() / max_force_web > 0.995f) || (c.getForce() < 0 && Math.abs(c.getForce() / min_force_web) > 0.995f))))
                                || (minimum && ((p1.getName().startsWith("B") && p2.getName().startsWith("B")
                                && ((c.getForce() >= 0 && (c.getForce() - min_pos_force_bottom) / (max_force_bottom - min_pos_force_bottom) < 0.005f)
                                || (c.getForce() < 0 && Math.abs((c.getForce() - min_neg_force_bottom) / (min_force_bottom - min_neg_force_bottom)) < 0.005f)))
                                || (p1.getName().startsWith("T") && p2.getName().startsWith("T")
                                && ((c.getForce() >= 0 && (c.getForce() - min_pos_force_top) / (max_force_top - min_pos_force_top) < 0.005f)
                                || (c.getForce() < 0 && Math.abs((c.getForce() - min_neg_force_top) / (min_force_top - min_neg_force_top)) < 0.005f)))
                                || ((p1.getName().startsWith("B") && p2.getName().startsWith("T") || p1.getName().startsWith("T") && p2.getName().startsWith("B"))
                                && ((c.getForce() >= 0 && (c.getForce() - min_pos_force_web) / (max_force_web - min_pos_force_web) < 0.005f)
                                || (c.getForce() < 0 && Math.abs((c.getForce() - min_neg_force_web) / (min_force_web - min_neg_force_web)) < 0.005f)))))) {

                            // Scaled against the overall extremes, not the group ones. Compression
                            // divides two negatives, so influence stays positive. Force -30 with
                            // min_force -60 gives 0.5.
                            float influence = 0;
                            if (c.getForce() >= 0) {
                                influence = c.getForce() / max_force;
                            } else {
                                influence = c.getForce() / min_force;
                            }

                            // Scene nodes are looked up by list index. connectionList order must
                            // match the indices used when the scene nodes were named.
                            X3DNode memberTransformScene = mainScene.getNamedNode("connectionRotationXZ-" + i);
                            MFNode memberTransformSceneChildrenField = (MFNode) memberTransformScene.getField("children");
                            X3DNode shapeScene = memberTransformSceneChildrenField.get1Value(0);

                            //create the force indicator glyph
                            X3DNode memberTransform = mainScene.createNode("Transform");
                            MFNode memberTransformChildrenField = (MFNode) memberTransform.getField("children");
                            SFVec3f memberTranslationField = (SFVec3f) memberTransform.getField("translation");
                            float translation[] = new float[3];
                            translation[0] = 0;
                            translation[1] = 0;
                            translation[2] = 0;
                            memberTranslationField.setValue(translation);

                            X3DNode nodeTransformCone1 = mainScene.createNode("Transform");
                            MFNode nodeTransformCylinderChildrenField = (MFNode) nodeTransformCone1.getField("children");
                            SFVec3f nodeTranslationCylinderField = (SFVec3f) nodeTransformCone1.getField("translation");
                            float transl[] = new float[3];
                            transl[0] = 0;
                            transl[1] = 0;
                            transl[2] = 0;
                            nodeTranslationCylinderField.setValue(transl);

                            //switch node
                            X3DNode switchNode = mainScene.createNode("Switch");
                            SFInt32 choiceField = (SFInt32) switchNode.getField("whichChoice");
                            choiceField.setValue(0);
                            MFNode switchNodeChildrenField = (MFNode) switchNode.getField("children");

                            X3DNode shape1 = mainScene.createNode("Shape");
                            SFNode shape_geometry = (SFNode) shape1.getField("geometry");
                            X3DNode cylinder = mainScene.createNode("Cylinder");
                            SFFloat cylinder_radius = (SFFloat) cylinder.getField("radius");
                            // Radius grows linearly with influence: 0 gives 6, 0.5 gives 18.5, 1
                            // gives 31.
                            cylinder_radius.setValue(initialNodeRadius - 4 + influence * 25);
                            SFFloat cylinder_height = (SFFloat) cylinder.getField("height");
                            // Shortened by two node radii, 20 units in total, so a member of
                            // length 300 gets a 280-high glyph.
                            cylinder_height.setValue(((float) c.getLength() - initialNodeRadius * 2));
                            shape_geometry.setValue(cylinder);

                            SFNode shape_appearance = (SFNode) shape1.getField("appearance");
                            X3DNode appearance = mainScene.createNode("Appearance");
                            SFNode material_appearance = (SFNode) appearance.getField("material");
                            X3DNode material = mainScene.createNode("Material");
                            SFFloat ambientIntensity_material = (SFFloat) material.getField("ambientIntensity");
                            ambientIntensity_material.setValue(1f);
                            SFFloat shininess_material = (SFFloat) material.getField("shininess");
                            shininess_material.setValue(0.6f);
                            SFFloat transparency_material = (SFFloat) material.getField("transparency");
                            // opacity holds top, bottom and web in indices 0, 1 and 2, the same
                            // slots the set*Opacity methods write.
                            if (p1.getName().startsWith("T") && p2.getName().startsWith("T")) {
                                transparency_material.setValue(1 - opacity[0]);
                            } else if (p1.getName().startsWith("B") && p2.getName().startsWith("B")) {
                                transparency_material.setValue(1 - opacity[1]);
                            } else if ((p1.getName().startsWith("T") && p2.getName().startsWith("B")) || (p1.getName().startsWith("B") && p2.getName().startsWith("T"))) {
                                transparency_material.setValue(1 - opacity[2]);
                            }
                            SFColor diffuseColor_material = (SFColor) material.getField("diffuseColor");
                            float[] newColor = new float[3];
                            if (c.getForce() >= 0) {
                                newColor[0] = getTensionColor()[0];
                                newColor[1] = getTensionColor()[1];
                                newColor[2] = getTensionColor()[2];
                            } else {
                                newColor[0] = getCompressionColor()[0];
                                newColor[1] = getCompressionColor()[1];
                                newColor[2] = getCompressionColor()[2];
                            }
                            diffuseColor_material.setValue(newColor);

                            material_appearance.setValue(material);
                            shape_appearance.setValue(appearance);

                            switchNodeChildrenField.setValue(1, new X3DNode[]{shape1});

                            nodeTransformCylinderChildrenField.setValue(1, new X3DNode[]{switchNode});
                            memberTransformChildrenField.setValue(1, new X3DNode[]{nodeTransformCone1});
                            // Child 0 is always kept as the member shape and the glyph goes in
                            // slot 1. Calling this again replaces the glyph instead of adding a
                            // second one.
                            memberTransformSceneChildrenField.setValue(1 + 1, new X3DNode[]{shapeScene, memberTransform});

                            mainScene.updateNamedNode("stressglyph-" + i, memberTransform);
                            mainScene.updateNamedNode("switch_glyph-" + i, switchNode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            for (int i = 0; i < connectionList.size(); i++) {
                Connection c = connectionList.get(i);
                if (!c.isColumn()) {
                    try {
                        X3DNode memberTransformScene = mainScene.getNamedNode("connectionRotationXZ-" + i);
                        MFNode memberTransformSceneChildrenField = (MFNode) memberTransformScene.getField("children");
                        X3DNode shapeScene = memberTransformSceneChildrenField.get1Value(0);
                        // Cuts the children back to the member shape alone, which drops any glyph
                        // put in slot 1.
                        memberTransformSceneChildrenField.setValue(1, new X3DNode[]{shapeScene});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Apply the new changes to the XJ3D scene graph
        removeListeners();
        // Listeners are removed before being added again so each one stays registered once after
        // the scene nodes change.
        initListeners();
        updateXj3DSceneGraph();
        updateOpacity();
        updateColor();
    }

    /**
     * Recolors members: extreme tension and compression get their own colors, and everything else
     * in a group gets the no-force color. With state false, members go back to their group colors.
     * Unlike the glyph method, minimum here compares force / extreme directly against 0.005, with
     * no nearest-to-zero offset.
     */
    public void HighlightForceColor(boolean state, boolean minimum) {
        System.out.println(getClass().toString() + ".HighlightForceColor()");
        if (interactionState == UnitState.EDITING) {
            return;
        }
        showingMaxForceColor = state;
        // Switching off while plain force colors are shown hands over to ShowForceColor and
        // returns before the refresh below.
        if (!showingMaxForceColor && showingForceColor) {
            ShowForceColor(true);
            return;
        }
        for (int i = 0; i < connectionList.size(); i++) {
            Connection c = connectionList.get(i);
            Node p1 = c.getP1();
            Node p2 = c.getP2();

            X3DNode material = mainScene.getNamedNode("member_material-" + i);
            SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
            float[] newColor = new float[3];
            if (p1.getName().startsWith("B") && p2.getName().startsWith("B")) {
                if (state) {
                    if (!minimum && ((c.getForce() >= 0 && c.getForce() / max_force_bottom > 0.995f)) || (minimum && (c.getForce() >= 0 && c.getForce() / max_force_bottom < 0.005f))) {
                        newColor = getTensionColor();
                    } else if ((!minimum && c.getForce() < 0 && Math.abs(c.getForce() / min_force_bottom) > 0.995f) || (minimum && (c.getForce() < 0 && Math.abs(c.getForce() / min_force_bottom) < 0.005f))) {
                        newColor = getCompressionColor();
                    } else {
                        newColor = getNoForceColor();
                    }
                } else {
                    newColor = botColor;
                }
            } else if (p1.getName().startsWith("T") && p2.getName().startsWith("T")) {
                if (state) {
                    if ((!minimum && (c.getForce() >= 0 && c.getForce() / max_force_top > 0.995f)) || (minimum && (c.getForce() >= 0 && c.getForce() / max_force_top < 0.005f))) {
                        newColor = getTensionColor();
                    } else if ((!minimum && c.getForce() < 0 && Math.abs(c.getForce() / min_force_top) > 0.995f) || (minimum && (c.getForce() < 0 && Math.abs(c.getForce() / min_force_top) < 0.005f))) {
                        newColor = getCompressionColor();
                    } else {
                        newColor = getNoForceColor();
                    }
                } else {
                    newColor = topColor;
                }
            } else if ((p1.getName().startsWith("B") && p2.getName().startsWith("T") || p1.getName().startsWith("T") && p2.getName().startsWith("B"))) {
                if (state) {
                    if ((!minimum && (c.getForce() >= 0 && c.getForce() / max_force_web > 0.995f)) || (minimum && (c.getForce() >= 0 && c.getForce() / max_force_web < 0.005f))) {
                        newColor = getTensionColor();
                    } else if ((!minimum && c.getForce() < 0 && Math.abs(c.getForce() / min_force_web) > 0.995f) || (minimum && (c.getForce() < 0 && Math.abs(c.getForce() / min_force_web) < 0.005f))) {
                        newColor = getCompressionColor();
                    } else {
                        newColor = getNoForceColor();
                    }
                } else {
                    newColor = webColor;
                }
            } else if (c.isColumn()) {
                newColor = Column.getColumnColor();
            }
            diffuseColorField.setValue(newColor);
        }
        // Apply the new changes to the XJ3D scene graph
        removeListeners();
        initListeners();
        updateXj3DSceneGraph();
        updateOpacity();
    }

    /**
     * Saves the current nodes and connections, with their list indices, to the redo stack before
     * popping the undo stack. It then either drops items added since that snapshot or copies the
     * stored values back in place. Selection is always cleared afterwards.
     */
    public void undo() {
        System.out.println(getClass().toString() + ".undo()");
        if (canChangeInteractionState && getInteractionState() == UnitState.ANALYZING) {
            setInteractionState(UnitState.EDITING);
        }
        System.out.println("undo()");

        /* Add current state to the redo stack */
        ActionStackEvent stackEvent = new ActionStackEvent(this);
        for (int i = 0; i < pointList.size(); i++) {
            ActionStackItem item = new ActionStackItem(pointList.get(i), i);
            stackEvent.AddItemToStack(item);
        }
        for (int i = 0; i < connectionList.size(); i++) {
            ActionStackItem item = new ActionStackItem(connectionList.get(i), i);
            stackEvent.AddItemToStack(item);
        }
        // This happens before the pop, so an empty undo stack (PopAction returning null) restores
        // nothing but still pushes the current state onto redo.
        fireRedoEvent(stackEvent);

        /* Get the old state from the undo stack */
        ArrayList<ActionStackItem> actionList = undoStack.PopAction();
        if (actionList != null) {

            // A shorter snapshot means items were added since it was taken. Those extra items are
            // removed rather than restored, and no values are copied back in this branch.
            if (actionList.size() < connectionList.size() + pointList.size()) {
                //items have been deleted

                ArrayList<Connection> connectionDelList = new ArrayList<Connection>();
                ArrayList<Node> nodeDelList = new ArrayList<Node>();

                // first, look for all the deleted connections and nodes
                for (int j = 0; j < this.connectionList.size(); j++) {
                    boolean found = false;
                    Connection c = connectionList.get(j);
                    for (int i = 0; i < actionList.size(); i++) {
                        ActionStackItem item = actionList.get(i);
                        Connection connection = item.GetConnection();
                        if (connection != null) {
                            // Connections are matched by endpoint identity, not by value, so a
                            // connection with copied endpoint nodes counts as missing.
                            if (connection.getP1() == c.getP1() && connection.getP2() == c.getP2()) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        // The scene node name uses index j in the current numbering. That is why
                        // removal from the lists waits until both scans are done: removing earlier
                        // would shift later indices.
                        X3DNode connectionTransform = mainScene.getNamedNode("connectionTransform-" + j);
                        mainScene.removeRootNode(connectionTransform);
                        connectionDelList.add(c);
                    }
                }

                for (int j = 0; j < this.pointList.size(); j++) {
                    boolean found = false;
                    Node n = pointList.get(j);
                    for (int i = 0; i < actionList.size(); i++) {
                        ActionStackItem item = actionList.get(i);
                        Node node = item.GetNode();
                        if (node != null) {
                            if (Node.compare(node, n)) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        // Nodes whose names start with "U" have no "node_ext-" scene node, so only
                        // the list entry is dropped.
                        if (!n.getName().startsWith("U")) {
                            X3DNode nodeExtTransform = mainScene.getNamedNode("node_ext-" + j);
                            mainScene.removeRootNode(nodeExtTransform);
                        }
                        nodeDelList.add(n);
                    }
                }

                // Then remove them from the connectionList and pointList
                for (int i = 0; i < connectionDelList.size(); i++) {
                    connectionList.remove(connectionDelList.get(i));
                }
                for (int i = 0; i < nodeDelList.size(); i++) {
                    pointList.remove(nodeDelList.get(i));
                }
            } else {
                for (int i = 0; i < actionList.size(); i++) {
                    ActionStackItem item = actionList.get(i);
                    Node node = item.GetNode();
                    Connection connection = item.GetConnection();
                    if (node != null) {
                        // Copies into the object already at the stored index, so list order must
                        // be unchanged since the snapshot was taken.
                        pointList.get(item.GetPositionInVector()).Clone(node);
                    } else if (connection != null) {
                        connectionList.get(item.GetPositionInVector()).Clone(connection);
                    }
                }
            }
            // Apply the new changes to the XJ3D scene graph
            updateXj3DSceneGraph();
            updateOpacity();
            updateColor();
        }
        selectAll(false);
    }

    /**
     * The mirror of undo: saves the current state to the undo stack, then copies redo values back
     * by index. It has no branch for added or removed items, so list sizes must match the
     * snapshot.
     */
    public void redo() {
        System.out.println(getClass().toString() + ".redo()");
        if (canChangeInteractionState && getInteractionState() == UnitState.ANALYZING) {
            setInteractionState(UnitState.EDITING);
        }
        /* Add current state to the undo stack */
        ActionStackEvent stackEvent = new ActionStackEvent(this);
        for (int i = 0; i < pointList.size(); i++) {
            ActionStackItem item = new ActionStackItem(pointList.get(i), i);
            stackEvent.AddItemToStack(item);
        }
        for (int i = 0; i < connectionList.size(); i++) {
            ActionStackItem item = new ActionStackItem(connectionList.get(i), i);
            stackEvent.AddItemToStack(item);
        }
        fireUndoEvent(stackEvent);

        /* Get the old state from the redo stack */
        ArrayList<ActionStackItem> actionList = redoStack.PopAction();
        if (actionList != null) {
            for (int i = 0; i < actionList.size(); i++) {
                ActionStackItem item = actionList.get(i);
                Node node = item.GetNode();
                Connection connection = item.GetConnection();
                if (node != null) {
                    pointList.get(item.GetPositionInVector()).Clone(node);
                } else if (connection != null) {
                    connectionList.get(item.GetPositionInVector()).Clone(connection);
                }
            }
            // Apply the new changes to the XJ3D scene graph
            updateXj3DSceneGraph();
            updateOpacity();
            updateColor();
        }
        selectAll(false);
    }

    /**
     * Slot 0 is top, 1 is bottom and 2 is web. The same slots pick the glyph transparency, which
     * is 1 - opacity.
     */
    public void setTopOpacity(float o) {
        opacity[0] = o;
        updateOpacity();
    }

    public void setBottomOpacity(float o) {
        opacity[1] = o;
        updateOpacity();
    }

    public void setWebOpacity(float o) {
        opacity[2] = o;
        updateOpacity();
    }

    /**
     * Resets node and member colors to selection or group colors. Each part is skipped while load
     * colors or force colors are shown, so those views are not overwritten.
     */
    private void updateColor() {
        System.out.println(getClass().toString() + ".updateColor()");
        if (!showingLoadColor) {
            for (int i = 0; i < pointList.size(); i++) {
                Node p = pointList.get(i);
                // "U" nodes have no "material-" scene node to color.
                if (!p.getName().startsWith("U")) {
                    X3DNode material = mainScene.getNamedNode("material-" + i);
                    SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                    float newColor[] = new float[3];
                    if (p.isSelected()) {
                        newColor = getSelectedColor();
                    } else {
                        newColor = nodeColor;
                    }
                    diffuseColorField.setValue(newColor);
                }
            }
        }
        if (!showingForceColor && !showingMaxForceColor) {
            for (int i = 0; i < connectionList.size(); i++) {
                X3DNode material = mainScene.getNamedNode("member_material-" + i);
                SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                diffuseColorField.setValue(memberColor(connectionList.get(i)));
            }
        }
    }

    /**
     * The color of a member when no force color is shown: the selected color, else its group's
     * (B-B bottom, T-T top, T-B web, else column), else a fresh (black) color.
     */
    public static float[] memberColor(Connection c) {
        Node p1 = c.getP1();
        Node p2 = c.getP2();
        float newColor[] = new float[3];
        // Selection takes priority over the group color.
        if (c.isSelected()) {
            newColor = getSelectedColor();
        } else if (p1.getName().startsWith("B") && p2.getName().startsWith("B")) {
            newColor = botColor;
        } else if (p1.getName().startsWith("T") && p2.getName().startsWith("T")) {
            newColor = topColor;
        } else if (p1.getName().startsWith("T") && p2.getName().startsWith("B") || p1.getName().startsWith("B") && p2.getName().startsWith("T")) {
            newColor = webColor;
        } else if (c.isColumn()) {
            newColor = Column.getColumnColor();
        }
        return newColor;
    }

    /**
     * Sets the switch_node, switch_connection and switch_glyph choices from opacity, matched by
     * list index i. Nodes whose name starts with "U" are never touched.
     */
    private void updateOpacity(){
        System.out.println(this.getClass().toString() + ".updateOpacity()");
        for(int i=0; i<pointList.size(); i++){
            Node p = pointList.get(i);
            if( !p.getName().startsWith("U") && p.isActive()){
                X3DNode material = mainScene.getNamedNode("material-" + i); 
                SFFloat transparency_material = (SFFloat)material.getField("transparency");  
                // A "T" node shows the larger of its own level and the mixed level, so it stays
                // visible while a mixed connection uses it. For example, opacity {1,2,3} selects
                // child 2.
                if(p.getName().startsWith("T")){ 
                    if(opacity[0]>opacity[2]){
                        X3DNode switchNode = mainScene.getNamedNode("switch_node-" + i);
                        SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
                        choiceField.setValue((int)(opacity[0]-1)); 
                    }
                    else{
                        X3DNode switchNode = mainScene.getNamedNode("switch_node-" + i);
                        SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
                        choiceField.setValue((int)(opacity[2]-1)); 
                    }
                }
                else if(p.getName().startsWith("B")){ 
                    if(opacity[1]>opacity[2]){
                        X3DNode switchNode = mainScene.getNamedNode("switch_node-" + i);
                        SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
                        choiceField.setValue((int)(opacity[1]-1));  
                    }
                    else{
                        X3DNode switchNode = mainScene.getNamedNode("switch_node-" + i);
                        SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
                        choiceField.setValue((int)(opacity[2]-1));  
                    }
                }
            }
            else if( !p.getName().startsWith("U") && p.isActive()==false){
                X3DNode switchNode = mainScene.getNamedNode("switch_node-" + i);
                SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
                choiceField.setValue(-1);
            }
        }
        for(int i=0; i<connectionList.size(); i++){
            Connection c = connectionList.get(i);
            Node p1 = c.getP1(); 
            Node p2 = c.getP2(); 
            if(c.isActive()){
                if(p1.getName().startsWith("T") && p2.getName().startsWith("T")){
                    X3DNode switchNode = mainScene.getNamedNode("switch_connection-" + i);
                    SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
                    choiceField.setValue((int)(opacity[0]-1)); 
                }
                else if(p1.getName().startsWith("B") && p2.getName().startsWith("B")){
                    X3DNode switchNode = mainScene.getNamedNode("switch_connection-" + i);
                    SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
                    choiceField.setValue((int)(opacity[1]-1)); 
                }
                else if( (p1.getName().startsWith("T") && p2.getName().startsWith("B")) ||
                        (p1.getName().startsWith("B") && p2.getName().startsWith("T")) ){ 
                    X3DNode switchNode = mainScene.getNamedNode("switch_connection-" + i);
                    SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
                    choiceField.setValue((int)(opacity[2]-1));  
                }
            } 
            
            else{
                X3DNode switchNode = mainScene.getNamedNode("switch_connection-" + i);
                SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
                choiceField.setValue(-1);
            }
            // Glyph switches are updated only while some force glyph mode is on, and never for
            // column connections.
            if( (showingMaxForceGlyphCones || showingForceGlyphCones ||
                        showingForceGlyphCylinders ||
                        showingMaxForceGlyphCylinders ) && 
                        !c.isColumn() && c.isActive() ){
                try{
                if(c.isActive()){
                    if(p1.getName().startsWith("T") && p2.getName().startsWith("T")){
                        X3DNode switchNode = mainScene.getNamedNode("switch_glyph-" + i);
                        SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
                        choiceField.setValue((int)(opacity[0]-1)); 
                    }
                    else if(p1.getName().startsWith("B") && p2.getName().startsWith("B")){
                        X3DNode switchNode = mainScene.getNamedNode("switch_glyph-" + i);
                        SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
                        choiceField.setValue((int)(opacity[1]-1)); 
                    }
                    else if( (p1.getName().startsWith("T") && p2.getName().startsWith("B")) ||
                            (p1.getName().startsWith("B") && p2.getName().startsWith("T")) ){ 
                        X3DNode switchNode = mainScene.getNamedNode("switch_glyph-" + i);
                        SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
                        choiceField.setValue((int)(opacity[2]-1));  
                    }
                } 

                else{
                    X3DNode switchNode = mainScene.getNamedNode("switch_glyph-" + i);
                    SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
                    choiceField.setValue(-1);
                }
                }
                catch(Exception e){}
            }
        }
    }
 
    /**
     * A height of 0 makes the aspect ratio in updateAxisArrow a float infinity rather than an
     * exception.
     */
    public void setComponentSize(int w, int h){
        this.componentSize[0] = w;
        this.componentSize[1] = h;
        updateHUD();
    }
    
    public void resetViewpoint(){
        System.out.println(this.getClass().toString() + ".resetViewpoint()");
        X3DNode transform = mainScene.getNamedNode("ViewpointTranslate");
        SFVec3f translationField = (SFVec3f)transform.getField("translation");  
        // The distance 1600 is the same one setViewpoint passes to updateAxisArrow and
        // updateViewMatrix.
        float translate[] = new float[]{0.0f,0.0f,1600}; 
        translationField.setValue(translate);
        // The axis widget and the box-selection view matrix follow the camera back, keeping
        // the current rotations.
        float[] rotateY = new float[4];
        ((SFRotation)mainScene.getNamedNode("ViewpointY").getField("rotation")).getValue(rotateY);
        float[] rotateX = new float[4];
        ((SFRotation)mainScene.getNamedNode("ViewpointX").getField("rotation")).getValue(rotateX);
        updateAxisArrow(rotateY[3],rotateX[3],0.0f,0.0f,1600);
        updateViewMatrix(rotateY[3],rotateX[3],0.0f,0.0f,1600);
    }

    /**
     * Presets are 0 with no rotation, 1 with pi about Y, 2 with -pi/2 about Y, 3 with +pi/2 about
     * Y, and 4 with -pi/2 about X. Any other v only resets the translation and refreshes the HUD,
     * leaving both rotations unchanged.
     */
    public void setViewpoint(int v){
        // The reset must come first so the translation agrees with the (0,0,1600) given to the
        // update calls below.
        resetViewpoint();
        switch(v){
            case 0:
            {
                X3DNode transformY = mainScene.getNamedNode("ViewpointY");
                SFRotation rotationFieldY = (SFRotation)transformY.getField("rotation");  
                float rotateY[] = new float[]{0,1,0,0}; 
                rotationFieldY.setValue(rotateY);
                X3DNode transformX = mainScene.getNamedNode("ViewpointX");
                SFRotation rotationFieldX = (SFRotation)transformX.getField("rotation");  
                float rotateX[] = new float[]{1,0,0,0}; 
                rotationFieldX.setValue(rotateX);
                updateAxisArrow(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                updateViewMatrix(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                break;
            }   
            case 1:
            {
                X3DNode transformY = mainScene.getNamedNode("ViewpointY");
                SFRotation rotationFieldY = (SFRotation)transformY.getField("rotation");  
                float rotateY[] = new float[]{0,1,0,3.14159265f}; 
                rotationFieldY.setValue(rotateY);
                X3DNode transformX = mainScene.getNamedNode("ViewpointX");
                SFRotation rotationFieldX = (SFRotation)transformX.getField("rotation");  
                float rotateX[] = new float[]{1,0,0,0}; 
                rotationFieldX.setValue(rotateX);
                updateAxisArrow(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                updateViewMatrix(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                break;
            }
            case 2:
            {
                X3DNode transformY = mainScene.getNamedNode("ViewpointY");
                SFRotation rotationFieldY = (SFRotation)transformY.getField("rotation");  
                float rotateY[] = new float[]{0,1,0,-1.57079632f}; 
                rotationFieldY.setValue(rotateY);
                X3DNode transformX = mainScene.getNamedNode("ViewpointX");
                SFRotation rotationFieldX = (SFRotation)transformX.getField("rotation");  
                float rotateX[] = new float[]{1,0,0,0}; 
                rotationFieldX.setValue(rotateX);
                updateAxisArrow(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                updateViewMatrix(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                break;
            }
            case 3:
            {
                X3DNode transformY = mainScene.getNamedNode("ViewpointY");
                SFRotation rotationFieldY = (SFRotation)transformY.getField("rotation");  
                float rotateY[] = new float[]{0,1,0,1.57079632f}; 
                rotationFieldY.setValue(rotateY);
                X3DNode transformX = mainScene.getNamedNode("ViewpointX");
                SFRotation rotationFieldX = (SFRotation)transformX.getField("rotation");  
                float rotateX[] = new float[]{1,0,0,0}; 
                rotationFieldX.setValue(rotateX);
                updateAxisArrow(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                updateViewMatrix(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                break;
            }
            case 4:
            {
                X3DNode transformY = mainScene.getNamedNode("ViewpointY");
                SFRotation rotationFieldY = (SFRotation)transformY.getField("rotation");  
                float rotateY[] = new float[]{0,1,0,0}; 
                rotationFieldY.setValue(rotateY);
                X3DNode transformX = mainScene.getNamedNode("ViewpointX");
                SFRotation rotationFieldX = (SFRotation)transformX.getField("rotation");  
                float rotateX[] = new float[]{1,0,0,-1.57079632f}; 
                rotationFieldX.setValue(rotateX);
                updateAxisArrow(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                updateViewMatrix(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                break;
            }
        }
        updateHUD();
    }


    /**
     * Keeps the axis widget aligned with the camera. The widget gets the combined yaw and pitch
     * rotation, and its child gets the inverse rotation.
     */
    private void updateAxisArrow(float ry, float rx, float tx, float ty, float tz){
        System.out.println(this.getClass().toString() + ".updateAxisArrow()");
        Quaternion rotationY = new Quaternion(ry, new float[]{0.0f, 1.0f, 0.0f}); 
        Quaternion rotationX = new Quaternion(rx, new float[]{1.0f, 0.0f, 0.0f}); 
        // The yaw and pitch are combined into one rotation. The same combination is used in
        // validateViewpoint, so the two must stay in step.
        rotationY.Accum(rotationX.GetQuat()); 
        float rot[] = rotationY.GetAxisAngle();
        float transl[] = new float[]{tx,ty,tz}; 
        transl = rotationY.Transform(transl); 
        X3DNode group = mainScene.getNamedNode("AxisWidgetGroup");
        SFVec3f translation = (SFVec3f)group.getField("translation");
        translation.setValue(transl);
        SFRotation rotation = (SFRotation)group.getField("rotation");
        rotation.setValue(rot); 
        
        // rot is negated only after it has been written to the group rotation. Moving this line
        // earlier would give the group the inverse rotation.
        rot[3] = -rot[3]; // Invert angle for inv_rotation
        X3DNode node = mainScene.getNamedNode("AxisWidgetInvertRot");
        SFRotation inv_rotation = (SFRotation)node.getField("rotation");  
        inv_rotation.setValue(rot);

        float cameraNear = 5.5f ;
        float ratio = (float)componentSize[0] / (float)componentSize[1] ;
        float yfov = 45.0f;
        float xfov = ratio * yfov;
        // ymax = near * tan(yfov/2). With near 5.5 and yfov 45, tan(22.5 deg) is about 0.4142, so
        // ymax is about 2.278. At a 4:3 ratio xmin is about -3.038, which puts the widget at about
        // (-2.688, -1.928, 0).
        float ymax = cameraNear * (float)Math.tan(yfov * Math.PI / 360);
        float ymin = -ymax;
        float xmax = ymax * ratio;
        float xmin = ymin * ratio;
        X3DNode transform = mainScene.getNamedNode("AxisWidgetXYOffset");
        SFVec3f translationField = (SFVec3f)transform.getField("translation");  
        float translate[] = new float[]{xmin+0.35f,ymin+0.35f,0}; 
        translationField.setValue(translate);
    }
    
    /**
     * Returns whether a camera pose is allowed. The translation is rotated by the combined yaw and
     * pitch, the same way as in updateAxisArrow, and the result is tested against the height
     * bound.
     */
    private boolean validateViewpoint(float ry, float rx, float tx, float ty, float tz){
        System.out.println(this.getClass().toString() + ".validateViewpoint()");
        if(rx < -1.6) return false; // Reject pitch below roughly -90 degrees
        Quaternion rotationY = new Quaternion(ry, new float[]{0.0f, 1.0f, 0.0f}); 
        Quaternion rotationX = new Quaternion(rx, new float[]{1.0f, 0.0f, 0.0f}); 
        rotationY.Accum(rotationX.GetQuat()); 
        float translate[] = new float[]{tx,ty,tz}; 
        translate = rotationY.Transform(translate); 
        rotationX=null;
        rotationY=null;
        if(translate[1] > -(getHeight()+ getDepth()/2) ){  // Camera must stay above this height bound
            return true;
        }
        return false;
    }
    
    /**
     * dx and dy are mouse deltas. Each is halved and treated as degrees, so dx = 10 adds 5 degrees
     * (about 0.0873 rad) of yaw.
     */
    private void rotateViewpoint(int dx, int dy){
        System.out.println(this.getClass().toString() + ".rotateViewpoint()");
        X3DNode viewpointY = mainScene.getNamedNode("ViewpointY");
        SFRotation viewpointYField = (SFRotation)viewpointY.getField("rotation");  
        float[] rotateY = new float[4];  
        viewpointYField.getValue(rotateY); 
        
        X3DNode viewpointX = mainScene.getNamedNode("ViewpointX");
        SFRotation viewpointXField = (SFRotation)viewpointX.getField("rotation");  
        float[] rotateX = new float[4];  
        viewpointXField.getValue(rotateX); 
        
        X3DNode viewpointTranslate = mainScene.getNamedNode("ViewpointTranslate");
        SFVec3f viewpointTranslateField = (SFVec3f)viewpointTranslate.getField("translation");  
        float[] translate = new float[3];  
        viewpointTranslateField.getValue(translate);

        // The axis is forced back to +Y so the stored angle always means a yaw about Y.
        rotateY[0]=0;
        rotateY[1]=1;
        rotateY[2]=0;
        rotateY[3]+=(float)dx/2*3.14159265f/180;
        // Yaw is checked against the current pitch. If it is rejected, rotateY is re-read from the
        // field, so the pitch check below uses the yaw that was actually kept.
        if(validateViewpoint(rotateY[3],rotateX[3],translate[0],translate[1],translate[2])){
            viewpointYField.setValue(rotateY); 
        }
        else viewpointYField.getValue(rotateY);
        
        rotateX[0]=1;
        rotateX[1]=0;
        rotateX[2]=0;
        rotateX[3]+=(float)dy/2*3.14159265f/180;
        // Pitch is checked together with the yaw accepted above, so each axis can be accepted or
        // rejected on its own.
        if(validateViewpoint(rotateY[3],rotateX[3],translate[0],translate[1],translate[2])){
            viewpointXField.setValue(rotateX); 
        }
        else viewpointXField.getValue(rotateX);
        
        updateAxisArrow(rotateY[3],rotateX[3],translate[0],translate[1],translate[2]);
        
        updateViewMatrix(rotateY[3],rotateX[3],translate[0],translate[1],translate[2]);
        translate=null;
        rotateX=null;
        rotateY=null;
    }
        
    /**
     * Moves the camera translation by half the mouse delta. dx is added to x and dy is subtracted
     * from y. z is unchanged.
     */
    private void panViewpoint(int dx, int dy){
        System.out.println(this.getClass().toString() + ".panViewpoint()");
        X3DNode viewpointY = mainScene.getNamedNode("ViewpointY");
        SFRotation viewpointYField = (SFRotation)viewpointY.getField("rotation");  
        float[] rotateY = new float[4];  
        viewpointYField.getValue(rotateY); 
        
        X3DNode viewpointX = mainScene.getNamedNode("ViewpointX");
        SFRotation viewpointXField = (SFRotation)viewpointX.getField("rotation");  
        float[] rotateX = new float[4];  
        viewpointXField.getValue(rotateX); 
        
        X3DNode viewpointTranslate = mainScene.getNamedNode("ViewpointTranslate");
        SFVec3f viewpointTranslateField = (SFVec3f)viewpointTranslate.getField("translation");  
        float[] translate = new float[3];  
        viewpointTranslateField.getValue(translate);

        translate[0]+=(float)dx/2;
        translate[1]-=(float)dy/2;
        translate[2]=translate[2];
        // The new translation is written to the field only if the pose is valid.
        if(validateViewpoint(rotateY[3],rotateX[3],translate[0],translate[1],translate[2])){
            viewpointTranslateField.setValue(translate);
        }
        
        updateAxisArrow(rotateY[3],rotateX[3],translate[0],translate[1],translate[2]);
        
        updateViewMatrix(rotateY[3],rotateX[3],translate[0],translate[1],translate[2]);
        translate=null;
        rotateX=null;
        rotateY=null;
    }

	/**
	 * Method:		 updateSelectionBox(bool)
	 * Description:	 Takes the current selectionbox 2D coordinates and converts them
	 * 				 into a selection box in 3D space.	It will then adjust the geometric
	 * 				 transformations to align and expand the HUD selection box to
	 * 				 properly highlight the points and members included in its area.
	 * 				 The selection consists of nodes and members that exist within
	 * 				 the view frustum.
	 * @param boolean select - boolean indicating the finalization of the selection
	 */
	public void updateSelectionBox(boolean select)
	{
		System.out.println(this.getClass().toString()+".updateSelectionBox()");
		float zNear=5.0f;
		
		// Float division, so a zero height gives Infinity or NaN rather than an exception. The
		// near plane sits at z=5 with a 45 degree vertical field of view, so nearYMax =
		// 5*tan(22.5°) ≈ 2.071.
		float nearRatioWH=(float)componentSize[0]/(float)componentSize[1];
		
		float fovy=45;
		float fovx=fovy*nearRatioWH;
		
		float nearYMax=zNear*(float)Math.tan((fovy)*Math.PI/360.0);
		float nearYMin=-nearYMax;
		float nearXMax=((nearYMax)*nearRatioWH);
		float nearXMin=((nearYMin)*nearRatioWH);
		
		// Pixel corners are mapped to near-plane units as pixel*2*nearXMax/width, so 0..width
		// becomes 0..2*nearXMax. At 800x600, nearXMax is about 2.761 and pixel x=400 maps to
		// 2.761. Row 0 takes the smaller coordinate and row 1 the larger, so a box dragged in any
		// direction gives the same result.
		double[][] boxn=new double[][]
		{
			{((selectionbox[0][0]>selectionbox[1][0])?selectionbox[1][0]:selectionbox[0][0])*nearXMax*2.0/(float)componentSize[0],
			((selectionbox[0][1]>selectionbox[1][1])?selectionbox[1][1]:selectionbox[0][1])*nearYMax*2.0/(float)componentSize[1]},//top left
			{((selectionbox[0][0]>selectionbox[1][0])?selectionbox[0][0]:selectionbox[1][0])*nearXMax*2.0/(float)componentSize[0],
			((selectionbox[0][1]>selectionbox[1][1])?selectionbox[0][1]:selectionbox[1][1])*nearYMax*2.0/(float)componentSize[1]}//bottom right
		};
		
		//Adjust the HUD Selection Box to be the correct size and location
		X3DNode box=mainScene.getNamedNode("HUDSelectionBox");
		SFVec3f translationField=((SFVec3f)(box.getField("translation")));
		// The box centre is shifted by nearXMin so the HUD is centred on the view. Y is negated
		// because screen y grows downward. z=-5 places the box on the near plane.
		float[] translate=new float[]{nearXMin+(float)(boxn[0][0]+(boxn[1][0]-boxn[0][0])/2.0),-nearYMin-(float)(boxn[0][1]+(boxn[1][1]-boxn[0][1])/2.0),-5.0f};
		translationField.setValue(translate);
		SFVec3f sizeField=((SFVec3f)(box.getField("scale")));
		float[] size=new float[]{(float)(boxn[1][0]-boxn[0][0]),(float)(boxn[1][1]-boxn[0][1]),0.0001f};
		sizeField.setValue(size);
		
		
		Point P[]=new Point[8];
		//--- Even entries are the corners of the selection box, odd entries are derived from them via Vector.Adjust
		P[0]=new Point(-(float)(nearXMin+boxn[0][0]),-(float)(-nearYMin-boxn[0][1]),5.0f);
		P[2]=new Point(-(float)(nearXMin+boxn[0][0]),-(float)(-nearYMin-boxn[1][1]),5.0f);
		P[4]=new Point(-(float)(nearXMin+boxn[1][0]),-(float)(-nearYMin-boxn[1][1]),5.0f);
		P[6]=new Point(-(float)(nearXMin+boxn[1][0]),-(float)(-nearYMin-boxn[0][1]),5.0f);
		P[1]=Vector.Adjust(P[0],6.0f);
		P[3]=Vector.Adjust(P[2],6.0f);
		P[5]=Vector.Adjust(P[4],6.0f);
		P[7]=Vector.Adjust(P[6],6.0f);
		
		//--- Apply the cached viewpoint rotation (y-axis then x-axis) and translation to the box points
		Quaternion rotationY=new Quaternion(viewtransforms[0],new float[]{0,1,0});
		Quaternion rotationX=new Quaternion(viewtransforms[1],new float[]{1,0,0});
		rotationY.Accum(rotationX.GetQuat());
		rotationY.GetAxisAngle();
		float[] transl=new float[]{viewtransforms[2],viewtransforms[3],viewtransforms[4]};
		transl=rotationY.Transform(transl);
		
		for(int i=0;i<8;i++)
		{
			P[i]=rotationY.Transform(P[i]);
			P[i].setX(P[i].getX()+transl[0]);
			P[i].setY(P[i].getY()+transl[1]);
			P[i].setZ(P[i].getZ()+transl[2]);
		}
		
		Vector[] Frustum=new Vector[4];

		// Each side plane normal is the cross product of two adjacent corner edges. A point is
		// inside the selection only when its dot product with all four normals is not positive.
		Frustum[0]=Vector.CrossProduct(new Vector(P[1],P[0]),new Vector(P[3],P[2]));
		Frustum[1]=Vector.CrossProduct(new Vector(P[3],P[2]),new Vector(P[5],P[4]));
		Frustum[2]=Vector.CrossProduct(new Vector(P[5],P[4]),new Vector(P[7],P[6]));
		Frustum[3]=Vector.CrossProduct(new Vector(P[7],P[6]),new Vector(P[1],P[0]));

		
		for(int i=0;i<4;i++)
		{
			Frustum[i].Normalize();
		}
	
		
		////////////////////////////////////////////////////////
		//Update the nodes and members contained in the frustum
		for(int i=0;i<pointList.size();i++)
		{
			Node p=pointList.get(i);
			// Nodes named with a leading "U", inactive nodes, and nodes whose layer is hidden are
			// skipped. opacity[0] controls "T" nodes and opacity[1] controls "B" nodes. opacity
			// must be set before this runs.
			if((p.getName().startsWith("U"))||(!p.isActive())||!(((opacity[0]!=0)&&(p.getName().startsWith("T")))||((opacity[1]!=0)&&(p.getName().startsWith("B")))))
				continue;
			int x;
			// If the loop ends with x==4, no plane rejected the point, so it lies inside the box.
			for(x=0;x<4;x++)
			{
				float fDot=Vector.DotProduct(new Vector(P[x*2],new Point((float)(p.getX()),(float)(p.getY()),(float)(p.getZ()))),Frustum[x]);
				if(fDot>0)
					break;
			}
			if(select)
			{
				if(x==4)
					p.setSelected(true);
			}
			else
			{
				// The material is found by list index, so pointList order must match the
				// "material-<i>" names in the scene.
				X3DNode material=mainScene.getNamedNode("material-"+i);
				SFColor diffuseColorField=((SFColor)(material.getField("diffuseColor")));
				float[] newColor=new float[3];
				// A selected node keeps the selected colour even while it is inside the dragged
				// box.
				if(p.isSelected())
					newColor=selectedColor;
				else if(x==4)
					newColor=highlightColor;
				else
					newColor=nodeColor;
				diffuseColorField.setValue(newColor);
			}
		}
		for(int i=0;i<connectionList.size();i++)
		{
			// colored records that p1 already selected or highlighted the member. p2 is tested
			// only when it did not, so one endpoint inside the box is enough.
			boolean colored=false;
			Connection c=connectionList.get(i);
			Node p1=c.getP1();
			Node p2=c.getP2();
			// Members are shown only when their layer is visible: T-T by opacity[0], B-B by
			// opacity[1], and T-B or B-T (web) by opacity[2].
			if(!(((opacity[0]!=0)&&(p1.getName().startsWith("T"))&&(p2.getName().startsWith("T")))||
			   ((opacity[1]!=0)&&(p1.getName().startsWith("B"))&&(p2.getName().startsWith("B")))||
			   ((opacity[2]!=0)&&(((p1.getName().startsWith("T"))&&(p2.getName().startsWith("B")))||
					              ((p1.getName().startsWith("B"))&&(p2.getName().startsWith("T")))))))
				continue;
			int x;
			
			if(p1.isActive())
			{
				for(x=0;x<4;x++)
				{
					float fDot=Vector.DotProduct(new Vector(P[x*2],new Point((float)(p1.getX()),(float)(p1.getY()),(float)(p1.getZ()))),Frustum[x]);
					if(fDot>0)
						break;
				}
				if(select)
				{
					if(x==4)
					{
						c.setSelected(true);
						colored=true;
					}
				}
				else
				{
					// Members use "member_material-<i>", so connectionList order must match the
					// scene names.
					X3DNode material=mainScene.getNamedNode("member_material-"+i);
					SFColor diffuseColorField=((SFColor)(material.getField("diffuseColor")));
					float[] newColor=new float[3];
					if(c.isSelected())
					{
						newColor=selectedColor;
					}
					else if(x==4)
					{
						newColor=highlightColor;
						colored=true;
					}
					else
					{
						if((p1.getName().startsWith("B"))&&(p2.getName().startsWith("B")))
							newColor=botColor;
						else if((p1.getName().startsWith("T"))&&(p2.getName().startsWith("T")))
							newColor=topColor;
						else if(((p1.getName().startsWith("T"))&&(p2.getName().startsWith("B")))||
								((p1.getName().startsWith("B"))&&(p2.getName().startsWith("T"))))
							newColor=webColor;
						else if(c.isColumn())
						{
							newColor=Column.getColumnColor();
						}
					}
					diffuseColorField.setValue(newColor);
				}
			}
			// When p1 is outside or inactive, this test can overwrite the default colour set above
			// with the highlight colour.
			if((!colored)&&(p2.isActive()))
			{
				for(x=0;x<4;x++)
				{
					float fDot=Vector.DotProduct(new Vector(P[x*2],new Point((float)(p2.getX()),(float)(p2.getY()),(float)(p2.getZ()))),Frustum[x]);
					if(fDot>0)
						break;
				}
				if(select)
				{
					if(x==4)
					{
						c.setSelected(true);
						colored=true;
					}
				}
				else
				{
					X3DNode material=mainScene.getNamedNode("member_material-"+i);
					SFColor diffuseColorField=((SFColor)(material.getField("diffuseColor")));
					float[] newColor=new float[3];
					if(c.isSelected())
					{
						newColor=selectedColor;
					}
					else if(x==4)
					{
						newColor=highlightColor;
						colored=true;
					}
					else
					{
						if((p1.getName().startsWith("B"))&&(p2.getName().startsWith("B")))
							newColor=botColor;
						else if((p1.getName().startsWith("T"))&&(p2.getName().startsWith("T")))
							newColor=topColor;
						else if(((p1.getName().startsWith("T"))&&(p2.getName().startsWith("B")))||
								((p1.getName().startsWith("B"))&&(p2.getName().startsWith("T"))))
							newColor=webColor;
						else if(c.isColumn())
						{
							newColor=Column.getColumnColor();
						}
					}
					diffuseColorField.setValue(newColor);
				}
			}
		}
		// updateColor runs once after all selection flags are set, not once per element.
		if(select)
			updateColor();
	}
	
	
	/**
	 * Method:		 updateViewMatrix()
	 * Description:	 Stores the last set viewport transformations that are
	 * 				 applied to members and nodes in order for the highlight color
	 * 				 changes to occur based on the location in the HUD of the cursor.
	 * @param float ry - current y-axis rotation
	 * @param float rx - current x-axis rotation
	 * @param float tx - current x-axis translation
	 * @param float ty - current y-axis translation
	 * @param float tz - current z-axis translation
	 */
	public void updateViewMatrix(float ry,float rx,float tx,float ty,float tz)
	{
		// viewtransforms holds [ry, rx, tx, ty, tz], and updateSelectionBox reads it in that
		// order. The array needs at least five entries.
		System.out.println(this.getClass().toString()+".updateViewMatrix()");
		viewtransforms[0]=ry;
		viewtransforms[1]=rx;
		viewtransforms[2]=tx;
		viewtransforms[3]=ty;
		viewtransforms[4]=tz;
	}
	
	
	/**
	 * Method:		 setLeftMouseButtonState(bool)
	 * Description:	 Sets the current state representing the pressed or non-pressed 
	 * 				 status of the left mouse button.	If the left mouse button has recently
	 * 				 been pressed then set the selectionbox coordinates to the current
	 * 				 displayed mouse coordinates.	If the left mouse button has recently
	 * 				 been released then finalize the boundaries of the selection box and
	 * 				 check for the points and members that have been selected.
	 * @param boolean pressed - indicates the state of the left mouse button (t=pressed,f=non-pressed)
	 */
	public void setLeftMouseButtonState(boolean pressed)
	{
		System.out.println("setLeftMouseButtonState("+pressed+")");
		leftMouseButtonPressed=pressed;
		// A press anchors both corners at the cursor, giving a zero-size box that drags then
		// extend.
		if(pressed)
		{
			selectionbox[0][0]=mouseCoordinates[0];
			selectionbox[0][1]=mouseCoordinates[1];
			
			selectionbox[1][0]=mouseCoordinates[0];
			selectionbox[1][1]=mouseCoordinates[1];
		}
		else if((selectionbox[0][0]!=selectionbox[1][0])||(selectionbox[0][1]!=selectionbox[1][1]))
		{
			updateSelectionBox(true);

			//reset the selection box coordinates
			selectionbox[0][0]=-1;
			selectionbox[0][1]=-1;
			selectionbox[1][0]=-1;
			selectionbox[1][1]=-1;
			
			//Reset the HUD selectionbox to a near zero sized scale and a translation to the middle
			X3DNode box=mainScene.getNamedNode("HUDSelectionBox");
			SFVec3f translationField=((SFVec3f)(box.getField("translation")));
			float[] translate=new float[]{0.0f,0.0f,-5.0f};
			translationField.setValue(translate);
			SFVec3f sizeField=((SFVec3f)(box.getField("scale")));
			float[] size=new float[]{0.0001f,0.0001f,0.0001f};
			sizeField.setValue(size);
		}
	}
	
	
	/**
	 * Method:		 setMiddleMouseButtonState(bool)
	 * Description:	 Sets the current state representing the pressed or non-pressed 
	 * 				 status of the middle mouse button.
	 * @param boolean pressed - indicates the state of the middle mouse button (t=pressed,f=non-pressed)
	 */
	public void setMiddleMouseButtonState(boolean pressed)
	{
		this.middleMouseButtonPressed=pressed;
	}
	
	
	/**
	 * Method:		 setRightMouseButtonState(bool)
	 * Description:	 Sets the current state representing the pressed or non-pressed 
	 * 				 status of the right mouse button
	 * @param boolean pressed - indicates the state of the right mouse button (t=pressed,f=non-pressed)
	 */
	public void setRightMouseButtonState(boolean pressed)
	{
		this.rightMouseButtonPressed=pressed;
	}
	
	
	/**
	 * Method:		 setMouseCoordinates()
	 * Description:	 Sets the current mouse coordinates and calls the proper handler methods
	 * 				 depending on the currently pressed mouse buttons: the left button drags
	 * 				 the selection box, the right button pans (with shift) or rotates the
	 * 				 viewpoint.	Then updates the HUD and any mirrored unit.
	 * @param int x - x value of the mouse coordinates
	 * @param int y - y value of the mouse coordinates
	 * @param boolean shiftDown - pan instead of rotate while the right button is pressed
	 */
	public void setMouseCoordinates(int x,int y,boolean shiftDown)
	{
		// Mouse moves are ignored until initialization completes, because the scene nodes may not
		// be available yet.
		if(!initialized)
			return;
		mouseCoordinates[0]=x;
		mouseCoordinates[1]=y;
		// Drag handling below runs only while mouseButtonPressed is false. The flag is cleared
		// here once every button is up.
		if((!leftMouseButtonPressed)&&(!rightMouseButtonPressed)&&(!middleMouseButtonPressed)&&((mouseButtonPressed)))
			mouseButtonPressed=false;
		// Left beats middle and middle beats right, so only one drag action runs per move. The
		// middle button does nothing.
		if((leftMouseButtonPressed)&&(!mouseButtonPressed))
		{
			selectionbox[1][0]=mouseCoordinates[0];
			selectionbox[1][1]=mouseCoordinates[1];
			updateSelectionBox(false);
		}
		else if(((middleMouseButtonPressed)&&(!mouseButtonPressed)))
		{
		}
		else if((rightMouseButtonPressed)&&(!mouseButtonPressed))
		{
			if(shiftDown)
			{
				// The deltas come from the previous move event. Previous coordinates are stored on
				// every call, even with no button down, so a drag starts from the last seen
				// position.
				panViewpoint(mouseCoordinates[0]-previousMouseCoordinates[0],mouseCoordinates[1]-previousMouseCoordinates[1]);
			}
			else
			{
					rotateViewpoint(mouseCoordinates[0]-previousMouseCoordinates[0],mouseCoordinates[1]-previousMouseCoordinates[1]);
			}
		}
		previousMouseCoordinates[0]=mouseCoordinates[0];
		previousMouseCoordinates[1]=mouseCoordinates[1];
		
		updateHUD();
		// Called only with a mirror set, because updateMirroredView dereferences mirror without a
		// check.
		if(mirror!=null)
			updateMirroredView();
	}
	
	
	public void setUnitToMirror(Unit u)
	{
		mirror=u;
	}
	
	
	/**
	 * Copies this unit's translation and both rotations onto the mirror. The mirror's setViewpoint
	 * does not propagate further, so two units that mirror each other do not recurse.
	 */
	public void updateMirroredView()
	{
		System.out.println(this.getClass().toString()+".updateMirroredView()");
		X3DNode transform=mainScene.getNamedNode("ViewpointTranslate");
		SFVec3f translationField=((SFVec3f)(transform.getField("translation")));
		float[] translate=new float[3];
		translationField.getValue(translate);
		
		X3DNode viewpointY=mainScene.getNamedNode("ViewpointY");
		SFRotation viewpointYField=((SFRotation)(viewpointY.getField("rotation")));
		float[] rotateY=new float[4];
		viewpointYField.getValue(rotateY);
		
		X3DNode viewpointX=mainScene.getNamedNode("ViewpointX");
		SFRotation viewpointXField=((SFRotation)(viewpointX.getField("rotation")));
		float[] rotateX=new float[4];
		viewpointXField.getValue(rotateX);
		
		mirror.setViewpoint(translate,rotateY,rotateX);
		
		translate=null;
		rotateY=null;
		rotateX=null;
	}
	
	
	/**
	 * Only writes the scene fields. viewtransforms and the axis arrow of this unit are not
	 * touched.
	 */
	public void setViewpoint(float[] translate,float[] rotateY,float[] rotateX)
	{
		X3DNode transform=mainScene.getNamedNode("ViewpointTranslate");
		SFVec3f translationField=((SFVec3f)(transform.getField("translation")));
		translationField.setValue(translate);
		
		X3DNode viewpointY=mainScene.getNamedNode("ViewpointY");
		SFRotation viewpointYField=((SFRotation)(viewpointY.getField("rotation")));
		viewpointYField.setValue(rotateY);
		
		X3DNode viewpointX=mainScene.getNamedNode("ViewpointX");
		SFRotation viewpointXField=((SFRotation)(viewpointX.getField("rotation")));
		viewpointXField.setValue(rotateX);
	}
	
	
	
	public void updateHUD()
	{
		float zNear=5.0f;
		float nearRatioWH=(float)componentSize[0]/(float)componentSize[1];
		float fovy=45;
		float nearYMax=zNear*(float)Math.tan((fovy)*Math.PI/360.0);
		float nearYMin=-nearYMax;
		float nearXMax=((nearYMax)*nearRatioWH);
		float nearXMin=((nearYMin)*nearRatioWH);
	
		X3DNode transform=mainScene.getNamedNode("HUDOffset");
		SFVec3f translationField=((SFVec3f)(transform.getField("translation")));
		// Keeps the HUD at the top-right corner. It shifts left by the larger of 1.2*ratio and
		// 1.85. At 1920x1080 (ratio 1.778), x = 3.682 - 2.133 = 1.549.
		float[] translate=new float[]{nearXMax-((1.2f*nearRatioWH>1.85f)?1.2f*nearRatioWH:1.85f),nearYMax,-5.0f};
		translationField.setValue(translate);
		SFVec3f scaleField=((SFVec3f)(transform.getField("scale")));
		// The HUD is scaled by ratio*0.65 only when the aspect ratio exceeds 1.48 (1.85/1.25),
		// otherwise by 1. At ratio 1.778 the scale is about 1.156.
		float[] scale=new float[]{(1.25f*nearRatioWH>1.85f)?(nearRatioWH*0.65f):1.0f,(1.25f*nearRatioWH>1.85f)?(nearRatioWH*0.65f):1.0f,1.0f};
		scaleField.setValue(scale);
		// The filename label is drawn at the top-left corner and only after a filename has been
		// set.
		if(saveFilename!=null)
		{
			X3DNode text=mainScene.getNamedNode("HUDStringFilename");
			MFString stringField=((MFString)(text.getField("string")));
			String[] string=new String[]{"File \""+saveFilename+"\""};
			stringField.setValue(string.length,string);
			
			X3DNode transform1=mainScene.getNamedNode("HUDOffsetFilename");
			SFVec3f translationField1=((SFVec3f)(transform1.getField("translation")));
			float[] translate2=new float[]{-nearXMax,nearYMax,-5.0f};
			translationField1.setValue(translate2);
			SFVec3f scaleField1=((SFVec3f)(transform1.getField("scale")));
			float[] scale1=new float[]{(1.25f*nearRatioWH>1.85f)?(nearRatioWH*0.65f):1.0f,(1.25f*nearRatioWH>1.85f)?(nearRatioWH*0.65f):1.0f,1.0f};
			scaleField1.setValue(scale1);
		}
	}
	
	
	public void setSaveFilename(String filename)
	{
		saveFilename=filename;
	}
	
	
	
	/**
	 * Method:		 zoomIn()
	 * Description:	 Zooms into the part of the rendering view currently at the mouse
	 * 				 coordinates passed in to this method.
	 * @param int x - x value of the mouse coordinates
	 * @param int y - y value of the mouse coordinates
	 * @param int units - amount of zoom in units
	 */
	public void zoomIn(int x,int y,int units)
	{
		System.out.println(this.getClass().toString()+".zoomIn()");
		mouseCoordinates[0]=x;
		mouseCoordinates[1]=y;
		// zNear is negative, so the extents are negative too, and Math.abs is used below. Each
		// unit moves 5 along z, and units=0 leaves the view unchanged.
		float zNear=-5.0f*units;
		float nearRatioWH=(float)componentSize[0]/(float)componentSize[1];
		
		float fovy=45;
		float nearYMax=zNear*(float)Math.tan((fovy)*Math.PI/360.0);
		float nearYMin=-nearYMax;
		float nearXMax=((nearYMax)*nearRatioWH);
		float nearXMin=((nearYMin)*nearRatioWH);
	
		X3DNode transform=mainScene.getNamedNode("ViewpointTranslate");
		SFVec3f translationField=((SFVec3f)(transform.getField("translation")));
		float[] translate=new float[3];
		translationField.getValue(translate);
		
		// Maps the mouse onto [-|nearXMax|, |nearXMax|] by [-|nearYMax|, |nearYMax|] with y
		// flipped, so zooming heads toward the cursor. At the centre with units=1 the step is (0,
		// 0, -5).
		float[] direction=new float[] {(Math.abs(nearXMax)*2.0f)*((float)mouseCoordinates[0]/(float)(componentSize[0]))-Math.abs(nearXMax),(1.0f-(float)(mouseCoordinates[1])/(float)(componentSize[1]))*(Math.abs(nearYMax)*2.0f)-Math.abs(nearYMax),zNear};
		translate[0]+=direction[0];
		translate[1]+=direction[1];
		translate[2]+=direction[2];
		
		X3DNode viewpointY=mainScene.getNamedNode("ViewpointY");
		SFRotation viewpointYField=((SFRotation)(viewpointY.getField("rotation")));
		float[] rotateY=new float[4];
		viewpointYField.getValue(rotateY);
		
		X3DNode viewpointX=mainScene.getNamedNode("ViewpointX");
		SFRotation viewpointXField=((SFRotation)(viewpointX.getField("rotation")));
		float[] rotateX=new float[4];
		viewpointXField.getValue(rotateX);
		
		// Element 3 of an X3D SFRotation is the angle. The axes are taken as fixed Y and X,
		// matching the quaternions in updateSelectionBox.
		if(validateViewpoint(rotateY[3],rotateX[3],translate[0],translate[1],translate[2]))
			translationField.setValue(translate);
		updateAxisArrow(rotateY[3],rotateX[3],translate[0],translate[1],translate[2]);
		updateViewMatrix(rotateY[3],rotateX[3],translate[0],translate[1],translate[2]);
		
		translate=null;
		rotateX=null;
		rotateY=null;
		direction=null;
	}
	
	
	/**
	 * Method:		 zoomOut()
	 * Description:	 Zooms out of the part of the rendering view currently at the mouse
	 * 				 coordinates passed in to this method.
	 * @param int x - x value of the mouse coordinates
	 * @param int y - y value of the mouse coordinates
	 * @param int units - amount of zoom out units
	 */
	public void zoomOut(int x,int y,int units)
	{
		System.out.println(this.getClass().toString()+".zoomOut()");
		mouseCoordinates[0]=x;
		mouseCoordinates[1]=y;
		float zNear=-5.0f*units;
		float nearRatioWH=(float)componentSize[0]/(float)componentSize[1];
		
		float fovy=45;
		float nearYMax=zNear*(float)Math.tan((fovy)*Math.PI/360.0);
		float nearYMin=-nearYMax;
		float nearXMax=((nearYMax)*nearRatioWH);
		float nearXMin=((nearYMin)*nearRatioWH);
	
		X3DNode transform=mainScene.getNamedNode("ViewpointTranslate");
		SFVec3f translationField=((SFVec3f)(transform.getField("translation")));
		float[] translate=new float[3];
		translationField.getValue(translate);
		
		float[] direction=new float[] {(Math.abs(nearXMax)*2.0f)*((float)mouseCoordinates[0]/(float)(componentSize[0]))-Math.abs(nearXMax),(1.0f-(float)(mouseCoordinates[1])/(float)(componentSize[1]))*(Math.abs(nearYMax)*2.0f)-Math.abs(nearYMax),zNear};
		// Subtracts the same vector zoomIn adds, so zoomIn then zoomOut at the same cursor
		// position and units gives back the starting translation when both are accepted.
		translate[0]-=direction[0];
		translate[1]-=direction[1];
		translate[2]-=direction[2];
		
		X3DNode viewpointY=mainScene.getNamedNode("ViewpointY");
		SFRotation viewpointYField=((SFRotation)(viewpointY.getField("rotation")));
		float[] rotateY=new float[4];
		viewpointYField.getValue(rotateY);
		
		X3DNode viewpointX=mainScene.getNamedNode("ViewpointX");
		SFRotation viewpointXField=((SFRotation)(viewpointX.getField("rotation")));
		float[] rotateX=new float[4];
		viewpointXField.getValue(rotateX);
		
		if(validateViewpoint(rotateY[3],rotateX[3],translate[0],translate[1],translate[2]))
			translationField.setValue(translate);
		updateAxisArrow(rotateY[3],rotateX[3],translate[0],translate[1],translate[2]);
		updateViewMatrix(rotateY[3],rotateX[3],translate[0],translate[1],translate[2]);
		
		translate=null;
		rotateX=null;
		rotateY=null;
		direction=null;
	}
	
	
	
	
	public AISCFileDatabaseHandler getDatabase()
	{
		return databaseHandler;
	}
	
	
	
	public void setMainWindow(MainWindow mw)
	{
		mainWindow=mw;
		// The switch to EDITING happens only when canChangeInteractionState allows it. It runs the
		// ANALYZING-to-EDITING cleanup if the unit is currently analyzing.
		if(canChangeInteractionState)
			setInteractionState(UnitState.EDITING);
	}
	
	
	public void setInteractionState(UnitState is)
	{
		// Work happens only on an actual transition. Setting the same state, or passing null, just
		// stores the value. Leaving ANALYZING clears force colours, glyphs, deflection and
		// animation before the state changes.
		if((interactionState==UnitState.EDITING)&&(is==UnitState.ANALYZING))
		{
			Tesselate(false);
		}
		else if((interactionState==UnitState.ANALYZING)&&(is==UnitState.EDITING))
		{
			ShowForceColor(false);
			ShowForceGlyphCones(false);
			ShowForceGlyphCylinders(false);
			this.removeDeflection();
			this.removeAnimation();
			this.HighlightForceColor(false,false);
			this.HighlightForceGlyphCones(false,false);
			this.HighlightForceGlyphCylinders(false,false);
		}
		interactionState=is;
		// The window is told the new state only once it is attached, so states set earlier are not
		// shown until the next change.
		if(mainWindow!=null)
			mainWindow.setUnitStatus(interactionState);
	}
	
	
	public UnitState getInteractionState()
	{
		return interactionState;
	}
	
	/**
	 * Returns the live list. Reordering it breaks the index-based material names used during
	 * selection.
	 */
	public ArrayList<Node> getPointList()
	{
		return pointList;
	}
	
	public ArrayList<Connection> getConnectionList()
	{
		return connectionList;
	}

	/**
	 * The static color getters return the shared array itself, so a caller that writes into it
	 * changes that color for every unit.
	 */
	public static float[] getTopColor() {
	  return topColor;
	}

	public static float[] getBotColor() {
	  return botColor;
	}

	public static float[] getWebColor() {
	  return webColor;
	}

	public static float[] getNodeColor() {
	  return nodeColor;
	}

	public static float[] getArrowColor() {
	  return loadGlyphColor;
	}

	public static float[] getSelectedColor() {
	  return selectedColor;
	}
	
	public static float[] getHighlightColor() {
	  return highlightColor;
	}

	public static float[] getTensionColor() {
	  return tensionColor;
	}

	public static float[] getCompressionColor() {
	  return compressionColor;
	}

	public static float[] getNoForceColor() {
	  return noForceColor;
	}

	/**  
   * Simple event-memory mechanism-firing method. It is possible to undo the last Action.
   * 
   * @param evt	Action Event. */
  public void fireUndoEvent(ActionStackEvent evt) 
  {
  	// The type is forced to UNDO_EVENT whatever the caller set, so every event pushed here lands
  	// as an undo entry.
  	System.out.println(this.getClass().toString()+".fireUndoEvent()");
    evt.setEventType(EventType.UNDO_EVENT);
    undoStack.EventOccurred(evt);
  }

  
  /**  
   * Simple event-non-memory redoing mechanism-firing method. It is possible to redo the last Action.
   * 
   * @param evt Action Event. */
  public void fireRedoEvent(ActionStackEvent evt) 
  {
  	System.out.println(this.getClass().toString()+".fireRedoEvent()");
    evt.setEventType(EventType.REDO_EVENT);
    redoStack.EventOccurred(evt);
  }


  /**                            Callback classes                        */
    
  /** Treatment class for X3D event callbacks. */
  class touchisActiveTreatmentClass implements X3DFieldEventListener
  {
    /**
    * Treatment function for X3D event callbacks. 
    * 
    * @param evt X3d field event */
    public void readableFieldChanged(X3DFieldEvent evt) 
    {
      // TouchSensor events are ignored while an animation is loaded or while interaction is
      // locked. The lock is set briefly during the listener rebuild in the isActive callback.
      if(!animationLoaded && canChangeInteractionState)
      {
      	SFBool aux_sfBool  =(SFBool)evt.getSource();
        // The previous pressed flag is read before anything changes it. A release is the
        // transition from true (set by the PlaneSensor isActive callback) to false.
        boolean oldButtonPressed = mouseButtonPressed;
        boolean buttonPressed = aux_sfBool.getValue();
        
        if(aux_sfBool.getUserData() instanceof Node)
        {
	        Node selectedNode = (Node)aux_sfBool.getUserData();
	        int selectedIndex = pointList.indexOf(selectedNode);
	        // Node actions run only on release after a recorded press, not on the press itself.
	        if(!buttonPressed && oldButtonPressed)
	        {
	      	  mouseButtonPressed = false;
	      	  
	      	  // If the button was released, then remove the mouseOver increase.
	          if(mouseOverCount>0)
	          {
	      	  	// The counter is only decremented while positive, so it never drops below zero.
	      	  	mouseOverCount-=1;
	          }
	          
		          if(action == Action.BASE_PLACEMENT)
		          {
		        	  for(int i = 0; i<pointList.size(); i++)
		        	  {
		        		  // Every node whose name does not start with "U" gets minPosition (0,0)
		        		  // above maxPosition (-1,-1). X3D treats that as no clamping on its
		        		  // PlaneSensor.
		        		  if(!pointList.get(i).getName().startsWith("U"))
		        		  {
									X3DNode sensor = mainScene.getNamedNode("sensor-"+i);
								  float[] pos = new float[2];
								  SFVec2f Value = (SFVec2f)sensor.getField("minPosition");
								  pos[0]	= 0.0f;
								  pos[1]	= 0.0f;
								  Value.setValue(pos);
								  Value = (SFVec2f)sensor.getField("maxPosition");
								  pos[0]	= -1.0f;
								  pos[1]	= -1.0f;
								  Value.setValue(pos);
							  }
			        }
		        	// After base placement the hover count is reset outright rather than
		        	// decremented.
		        	mouseOverCount = 0;
		        	updateXj3DSceneGraph();
		          }
		          else if(action == Action.MORPHING) //A morphing node was selected
		          {            
		          	// Clearing this flag makes the next morphing press take a fresh undo snapshot.
		          	geometryInitialized = false;
		          	geometry.isActive(Units_X,false);  
		          }
		          else if (action == Action.SELECTION)
		          {
		          }
		          
		          // Load indicators are switched off and on again so they are redrawn against the
		          // changed geometry.
		          if(showingLoadColor)
		          {
		          	ShowLoadColor(false);  
		          	ShowLoadColor(true);
		          }
		          
		          if(showingLoadGlyph)
		          {
		          	ShowLoadGlyph(false);
		          	ShowLoadGlyph(true);
		          }
	        }
        }
        else if(aux_sfBool.getUserData() instanceof Connection)
        {
        	Connection selectedConnection = (Connection)aux_sfBool.getUserData();
        	int selectedIndex = connectionList.indexOf(selectedConnection);
        	if(action == Action.SELECTION)
	        {
	          // Connections react on the press edge, while nodes here react on the release edge.
	          if(buttonPressed && !oldButtonPressed)
	          {
	        	  touchConnectionSelection.isActive(selectedIndex);
	          }
	        }          
        }
      }
    }
  }


  /** Treatment class for X3D event callbacks. */
  class isActiveTreatmentClass implements X3DFieldEventListener
  {
    /**
    * Treatment function for X3D event callbacks. 
    * 
    * @param evt X3d field event */
    public void readableFieldChanged(X3DFieldEvent evt) 
    {
    	if(!animationLoaded && canChangeInteractionState)
      {
	      SFBool aux_sfBool  =(SFBool)evt.getSource();
	      
	      boolean isActive	= aux_sfBool.getValue();
	      // Only the first activation while no press is recorded is handled. Repeated
	      // isActive=true events during the same press are ignored.
	      if(isActive && mouseButtonPressed == false)
	      {
	      	mouseButtonPressed = true;       
		      if(aux_sfBool.getUserData() instanceof Node)
		      {	
		      	Node selectedNode = (Node)aux_sfBool.getUserData();
		      	int selectedIndex = pointList.indexOf(selectedNode);      	
		        // Base placement accepts only nodes whose name starts with "B".
		        if(action == Action.BASE_PLACEMENT && pointList.get(selectedIndex).getName().startsWith(new String("B")))
		        {  //Only a base node can be selected here. 
		        	
      	  	// Results are zeroed before the snapshot, so undo restores the structure without
      	  	// analysis results.
      	  	clearResults();
      	  	
      	  	//Sets up Undo actions
					  redoStack.ClearStack();
					  ActionStackEvent stackEvent = new ActionStackEvent(this);
					  
					  //Add nodes into the stack
					  for(int i =0; i < pointList.size(); i ++)
					  {
						  // Each item stores the element with its list index so undo can put it
						  // back at the same position.
						  ActionStackItem item = new ActionStackItem(pointList.get(i), i);
						  stackEvent.AddItemToStack(item);
					  }
					  
					  //Add conections into stack
					  for(int i =0; i< connectionList.size(); i ++)
					  {
						  ActionStackItem item = new ActionStackItem(connectionList.get(i), i);
						  stackEvent.AddItemToStack(item);
					  }
					  
					  stackEvent.setEventType(EventType.UNDO_EVENT);
					  fireUndoEvent(stackEvent);
			        
		        	//Then set up of that node as base			        	
		        	selectAll(false);
		        	
		      	  column.isActive(selectedIndex);
		      	  
		      	  // Listeners are detached and interaction is locked while results and opacity
		      	  // change the scene, so those changes fire no callbacks. The order must stay:
		      	  // lock, update, unlock, then reattach.
		      	  removeListeners();
		      	  canChangeInteractionState = false;
		      	  clearResults();
		      	  updateOpacity();
		      	  canChangeInteractionState = true;

		      	  initListeners(); 
		      	  updateXj3DSceneGraph();
		        }
			      else if(action == Action.MORPHING)
			      {
			      	// Only the first activation of a drag records an undo snapshot. The flag is
			      	// cleared again on release.
			      	if (!geometryInitialized)
			      	{
			      		//Sets up Undo actions
			      		clearResults();
							  redoStack.ClearStack();
							  ActionStackEvent stackEvent = new ActionStackEvent(this);

							  //Add nodes into the stack
							  for(int i =0; i < pointList.size(); i ++)
							  {
								  ActionStackItem item = new ActionStackItem(pointList.get(i), i);
								  stackEvent.AddItemToStack(item);
							  }

							  //Add connections into stack
							  for(int i =0; i < connectionList.size(); i ++)
							  {
								  ActionStackItem item = new ActionStackItem(connectionList.get(i), i);
								  stackEvent.AddItemToStack(item);
							  }

							  stackEvent.setEventType(EventType.UNDO_EVENT);
							  fireUndoEvent(stackEvent);

							  //Get the sensor of the moving node and leave its translation unclamped (min > max)
			      		X3DNode planeSensor = mainScene.getNamedNode("sensor-"+selectedIndex);
			      		float[] pos = new float[2];
			      		SFVec2f Value = (SFVec2f)planeSensor.getField("minPosition");
			      		pos[0]	= 0.0f;
			      		pos[1]	= 0.0f;
			      		Value.setValue(pos);
								Value = (SFVec2f)planeSensor.getField("maxPosition");
			      		pos[0]	= -1.0f;
			      		pos[1]	= -1.0f;
			      		Value.setValue(pos);
				          
			      		geometryInitialized = true;           
			      		// From here translationChanged events drive the morph of this node.
			      		geometry.isActive(selectedIndex,true);  // Waits for the translationChanged event.
			      	}
			        
			      }
			      else if (action == Action.SELECTION)
			      {
		      		touchNodeSelection.isActive(selectedIndex);
			      }
		        	
		      }
		      else if(aux_sfBool.getUserData() instanceof Connection)
		      {
		      }
	      }
      }
    
    }
  }


  /** Treatment class for X3D event callbacks. */
  class translationChangedTreatmentClass implements X3DFieldEventListener
  {
    /**
    * Treatment function for X3D event callbacks. 
    * 
    * @param evt X3d field event. */
    public void readableFieldChanged(X3DFieldEvent evt) 
    {
    	if(!animationLoaded && canChangeInteractionState)
      {
		    SFVec3f aux_sfVec3f  =(SFVec3f)evt.getSource();
		    
		    if(aux_sfVec3f.getUserData() instanceof Node)
		    {
		      X3DNode coordinate;  
		      Node n1,n2,n3;
		      
		      Node selectedNode = (Node)aux_sfVec3f.getUserData();
		      int selectedIndex = pointList.indexOf(selectedNode);
		      
		      if(action == Action.MORPHING)
		      {		      
			      //Get the translationChanged vector
			      float[] centerPosition	= new float[3];
			      aux_sfVec3f.getValue(centerPosition);
	
		        //Get the node rotation quaternion for transformation
			      X3DNode	node	= mainScene.getNamedNode("node_ext-"+selectedIndex);		        
			      SFRotation rotation =	(SFRotation)node.getField("rotation");
	
			      float[] rot	= new float[4];
			      rotation.getValue(rot);
	
			      // The quaternion is built from the X3D rotation angle (rot[3]) and its axis.
			      Quaternion quaternion	= new Quaternion(rot[3],rot);
			      quaternion.GetQuat();
			      
			      //Transform centerPosition	in space into panel coordinates
			      centerPosition = quaternion.Transform(centerPosition);
			      quaternion	=	null;
			      
			      //Truncate to whole units
			      centerPosition[0]	= (int)(centerPosition[0]);
			      centerPosition[1]	= (int)(centerPosition[1]);	    
			      centerPosition[2]	= (int)(centerPosition[2]);
			      
			      //Morph the node
			      geometry.translationChanged(selectedIndex,centerPosition);        
			      
				        //Display correctly the coordinate points for the triangle.
			        for(int i = 0; i < tesselateTriangles; i++)
			        {
						    coordinate	= mainScene.getNamedNode("coordinate-"+i);
						    MFVec3f mPoint    =(MFVec3f)coordinate.getField("point");
						    int[] userData = (int[])mPoint.getUserData();
						    if(userData[0] < 0 || userData[1] < 0 || userData[2] < 0) continue;
				    	    		    	
					  	  n1 = pointList.get(userData[0]);
					  	  n2 = pointList.get(userData[1]);
						    n3 = pointList.get(userData[2]);
				    		    
						    //Coordinates of the node positions in space
						    float[][]coords	= new float[3][3];
				    	  coords[0][0]	= (float)n1.getX();
						    coords[0][1]	= (float)n1.getY();
						    coords[0][2]	= (float)n1.getZ();
						    
				    	  coords[1][0]	= (float)n2.getX();
					  	  coords[1][1]	= (float)n2.getY();
						    coords[1][2]	= (float)n2.getZ();
				    		    
				    	  coords[2][0]	= (float)n3.getX();
					  	  coords[2][1]	= (float)n3.getY();
						    coords[2][2]	= (float)n3.getZ();
			          	    		    
					  	  mPoint.setValue(3,coords);
				    	}
		        
		        // The button is up once the TouchSensor callback has seen the release. The drag is
		        // then finished: offsets are applied to every node and the sensor is replaced.
		        if(!mouseButtonPressed)//When the mouse button is up realize some changes.   
		        {    			    	
		        	for(int i = 0 ; i < pointList.size(); i++)
		        	{
		        		pointList.get(i).realizeOffset();
		        	}
		        	
		        	MFNode	sensors	= (MFNode)node.getField("children");
		        	
		        	X3DNode sensor[]	= new X3DNode[sensors.getSize()];
		        	sensors.getValue(sensor);
		      
		          //Looking for the PlaneSensor of the moving node
		        	int j =0;
		                			      	
		        	// The loop stops at the first child named PlaneSensor.
		        	for(j = 0; j < sensor.length && !sensor[j].getNodeName().equals("PlaneSensor");j++);
		        	 
		        	//Replace it with a new PlaneSensor
		        	 X3DNode aux_PlaneSensor = mainScene.createNode("PlaneSensor");
		        	 sensors.set1Value(j, aux_PlaneSensor);
		        	 // The named-node entry must point at the new sensor, because later lookups of
		        	 // "sensor-"+index go through it.
		        	 mainScene.updateNamedNode("sensor-"+selectedIndex, aux_PlaneSensor);
		        	 
		        	 //Attach the node to the translation value event
		        	 SFVec3f aux_sfVec3f_2  =(SFVec3f)aux_PlaneSensor.getField("translation_changed");        
		        	 // The new sensor has no listeners, so translation and isActive handling are
		        	 // reattached. The node is set as user data so the callbacks can find it.
		        	 aux_sfVec3f_2.addX3DEventListener(translationChangedCallBack);
		        	 aux_sfVec3f_2.setUserData(pointList.get(selectedIndex));
		        	 
		        	 // Listen to the isActive field of the new sensor
		         	SFBool aux_sfBool =(SFBool)aux_PlaneSensor.getField("isActive");
		         	aux_sfBool.addX3DEventListener(isActiveCallBack);
		         	aux_sfBool.setUserData(pointList.get(selectedIndex));
		         	
		         	// Ends the morph in the geometry engine after the drag is finished.
		         	geometry.isActive(0, false);
		         	
		        }

		      // Print position on front Display
			      NumberFormat nf= NumberFormat.getInstance();
			      nf.setMaximumFractionDigits(2);
			      nf.setMinimumFractionDigits(2);
			      nf.setGroupingUsed(true);
			      
			      X3DNode aux_Text = mainScene.getNamedNode("HUDString");
		      MFString stringField = (MFString)aux_Text.getField("string");
		      // Five HUD lines: title, blank, position, blank, displacement.
		      String [] string = new String[5];
			      string[0] = new String("Node "+selectedIndex+":");
			      string[1] = new String(" ");
			      string[2] = new String(" position  x:"+nf.format(selectedNode.getX())
			      +" y:"+nf.format(selectedNode.getY()) 
			      +" z:"+nf.format(selectedNode.getZ())+" in.");
			      string[3] = new String(" ");
		  	    string[4] = new String(" displacement  x:"+nf.format(selectedNode.getXo())
		  	    		+" y:"+nf.format(selectedNode.getYo()) 
		  		      +" z:"+nf.format(selectedNode.getZo())+" in.");
			      
		  	    stringField.setValue(string.length, string);
		  	    
		  	  X3DNode aux_Box = mainScene.getNamedNode("HUDBox");
				  SFVec3f aux_sfVec3f_2	= (SFVec3f)aux_Box.getField("scale");
				  float[] size	= {1.9f, 0.44f, 0.0001f};
				  aux_sfVec3f_2.setValue(size);
				  
				  aux_sfVec3f_2	= (SFVec3f)aux_Box.getField("translation");		  	  
				  // The box is shifted by half its size right and down. With size 1.9 by 0.44 that
				  // is (0.95, -0.22), putting its top-left corner at the origin.
				  float[] translate	= {size[0]/2.0f,-size[1]/2.0f,0.0f};
				  aux_sfVec3f_2.setValue(translate);	
		      
	      }
		    }
		    else if(aux_sfVec3f.getUserData() instanceof Connection)
		    {
		    	
		    }
      }
    }
  }
  
  /**
   * Movement of a selected node according to parameters.
   * 
   * @param x Lateral movement (Incremental).
   * @param y Vertical movement (Incremental). 
   * @param z Lateral movement in Z (Incremental). */
  public void morphSelected(float x, float y, float z)
  {
  	// All nodes and connections are recorded for undo before the geometry engine moves the
  	// selection, and the redo stack is cleared.
  	System.out.println(this.getClass().toString()+".morphSelected()");
    // Sets up Undo actions
    redoStack.ClearStack();
    ActionStackEvent stackEvent = new ActionStackEvent(this);
    //Add Nodes in the stack 
    for(int i =0; i < pointList.size(); i++)
    {
    	ActionStackItem item = new ActionStackItem(pointList.get(i), i);
    	stackEvent.AddItemToStack(item);
    }
    
    //Add Conections into stack
    for(int i =0; i < connectionList.size(); i++)
    {
    	ActionStackItem item = new ActionStackItem(connectionList.get(i), i);
    	stackEvent.AddItemToStack(item);
    }
    stackEvent.setEventType(EventType.UNDO_EVENT);
    fireUndoEvent(stackEvent);
    

  	// The offsets are increments applied to whatever the geometry engine has selected.
  	geometry.morphSelected(x,y,z);
  	updateXj3DSceneGraph();
  }
  
  /**
   * Adds extra load vector to selected nodes.
   * 
   * @param x Lateral movement (Incremental).
   * @param y Vertical movement (Incremental). 
   * @param z Lateral movement in Z (Incremental). */
  public void addExtraLoadToSelected (float x, float y, float z)
  {
	  	// Takes the same full undo snapshot as morphSelected before any load changes.
	  	System.out.println(this.getClass().toString()+".addExtraLoadToSelected()");
	    // Sets up Undo actions
	    redoStack.ClearStack();
	    ActionStackEvent stackEvent = new ActionStackEvent(this);
	    //Add Nodes in the stack 
	    for(int i =0; i < pointList.size(); i++)
	    {
	    	ActionStackItem item = new ActionStackItem(pointList.get(i), i);
	    	stackEvent.AddItemToStack(item);
	    }
	    
	    //Add Conections into stack
	    for(int i =0; i < connectionList.size(); i++)
	    {
	    	ActionStackItem item = new ActionStackItem(connectionList.get(i), i);
	    	stackEvent.AddItemToStack(item);
	    }
	    stackEvent.setEventType(EventType.UNDO_EVENT);
	    fireUndoEvent(stackEvent);
	    
	    for(int i = 0; i<pointList.size();i++)  	
	      {
	        Node n = pointList.get(i);
	          
	        // Only nodes that are selected and whose name starts with "T" receive the extra load.
	        // Other selected nodes are left unchanged.
	        if(n.isSelected() && n.getName().startsWith("T"))
	        {
	        	n.addExtraLoadVector(x, y, z);
	        }
	      }
	   updateXj3DSceneGraph();
  }
  
  /**
   * Reset displacements and forces.
   */
  public void clearResults()
  {
  	// Either list may be null before initialization; that list is then skipped while the ranges
  	// are still zeroed.
  	System.out.println(this.getClass().toString()+".clearResults()");
  	if(pointList!=null)
  	{
	    for(int i = 0 ; i < pointList.size() ; i++)
	    {
	        Node p = pointList.get(i);
	        p.setNodeDisplacement(0.0, 0.0, 0.0);
	    }
  	}
    
  	if(connectionList!=null)
  	{
	    for(int i = 0 ; i < connectionList.size() ; i++)
	    {
	        Connection c = connectionList.get(i);       
	        c.setForce(0.0f);
	        c.setStress(0.0f);
	    }
  	}
  
    // All stress and force ranges are reset to zero, matching the zeroed element values.
    setMinStress(0.0f);
    setMaxStress(0.0f);
    
    setMaxForce(0.0f);
    setMinForce(0.0f);
    
    setMaxForceTop(0.0f);
    setMinForceTop(0.0f);
    
    setMaxForceBottom(0.0f);
    setMinForceBottom(0.0f);
    
    setMaxForceWeb(0.0f);
    setMinForceWeb(0.0f);
    
    // Post-analysis options are disabled only when a main window is attached.
    if(mainWindow!=null)
    {
    	mainWindow.disablePostAnalysis();
    }
  }
  
  /** Pre-calculations task.
   * 
   * @param supportType Type of supports. */
  public abstract void preCalculateForce(SupportType supportType, float Load, boolean topLoaded, boolean bottomLoaded, boolean webLoaded, StringBuilder preCalculations);
  
  /**
   * Task for the triangulation of the column.
   * 
   * @param topLoaded Top chord is loaded.
   * @param bottomLoaded Bottom chord is loaded. */
  public abstract void Triangulate(boolean topLoaded, boolean bottomLoaded);
  
  /**Processes the data of the column */
  public abstract void processData();  
  
  /** 
   * Exports the unit as X3D. */
  public abstract void exportX3D();
  
  /**
   * Set number of modules in columns and flowerpots.
   * 
   * @param X	Number of cubes in X.
   * @param Z	Number of cubes in Z. */ 
  public abstract void setNumberOfModules(int X, int Z);
  
  /**
   * Number of modules in columns and flowerpots.
   * 
   * @return modules configuration (X, Z). */ 
  public int[] getNumModules()
  {
	 // A new array is returned on each call, so changing it does not alter the module counts.
	 return new int[]{Units_X, Units_Z};
  }
  
  /**
   * While false, the TouchSensor, PlaneSensor isActive and translation callbacks ignore every
   * event.
   */
  public void setCanChangeInteractionState(boolean canChange)
  {
  	this.canChangeInteractionState= canChange;
  }
  
  /**
   * Changes from background images to solid color.
   * 
   * @param bg Type of background. */
  public void setBGOption(int bg)
  {
  	bgoption = bg;
  }
  
  /**
   * Provides output debug information about current values
   *
   * @return current values of the design */
  public String getDesignDebug()
  {
  	return designDebug.toString();
  }
  

    /**
     * This class is a listener for changes in the isOver field.
     */
    class isOverTreatmentClass implements X3DFieldEventListener {

        /**
         * This method is called when the isOver field changes.
         *
         * @param evt provided by the X3D browser
         */
        public void readableFieldChanged(X3DFieldEvent evt) {
            // Hover changes are ignored entirely while a mouse button is held, so a drag neither
            // moves the hover count nor rewrites the tooltip.
            if (!mouseButtonPressed) {
                SFBool source = (SFBool) evt.getSource();
                boolean mouseOver = source.getValue();
                
                // The count stays between 0 and 2. Each "over" raises it and each "out" lowers it,
                // so when the pointer passes straight from one shape to another the old shape's
                // "out" does not clear the tooltip the new shape just wrote.
                if (mouseOver && mouseOverCount < 2) {
                    mouseOverCount++;
                } else if(mouseOverCount > 0 ) {
                    mouseOverCount--;
                }
                if (source.getUserData() instanceof Node) {
                    Node selectedNode = (Node)source.getUserData();
                    int selectedIndex = pointList.indexOf(selectedNode);
                    // The current action decides which helper receives the hover; any other action
                    // sends it to none of them.
                    if (action == MainWindow.Action.MORPHING) {
                        geometry.isOver(selectedIndex, mouseOver);
                    } else if (action == MainWindow.Action.SELECTION || action == MainWindow.Action.NONE ) {
                        touchNodeSelection.isOver(selectedIndex, mouseOver);
                    } else if (action == MainWindow.Action.BASE_PLACEMENT && pointList.get(selectedIndex).getName().startsWith("B")) { 
                        column.isOver(selectedIndex, mouseOver);
                    }
                    // While load colours are shown, leaving a node repaints them and takes this
                    // branch, so the tooltip-clearing branch below is not reached.
                    if (!mouseOver && showingLoadColor) {
                        ShowLoadColor(true);
                    } else if (mouseOver) {
                        // show tool tip
                        NumberFormat nf = NumberFormat.getInstance();
                        // The tooltip always shows two decimals with grouping, in the default
                        // locale; for example, 1234.5 shows as "1,234.50" under a US locale.
                        nf.setMaximumFractionDigits(2);
                        nf.setMinimumFractionDigits(2);
                        nf.setGroupingUsed(true);
                        if(interactionState == UnitState.EDITING) {                    
                            // In editing, nodes named with "T" show position and load (five
                            // lines); all other nodes show position only (three lines).
                            if (selectedNode.getName().startsWith("T")) {
                                X3DNode text = mainScene.getNamedNode("HUDString");
                                MFString stringField = (MFString) text.getField("string");
                                // This prints the index, coordinates and load to standard output
                                // on every hover over a "T" node.
                                System.out.println("" + selectedIndex + " " + selectedNode.getX() + " " + selectedNode.getY() + " " + selectedNode.getZ() + " " + selectedNode.getLoad());
                                String[] string = {"Node " + selectedIndex + ":", " ", 
                                    " position "
                                    + " x:" + nf.format(selectedNode.getX())
                                    + " y:" + nf.format(selectedNode.getY())
                                    + " z:" + nf.format(selectedNode.getZ()) + " in.", " ",
                                    " load "
                                    + " x:" + nf.format(selectedNode.getExtraLoadVector(0)) + " lb "
                                    + " y:" + nf.format((selectedNode.getLoad() + selectedNode.getExtraLoadVector(1))) + " lb "
                                    + " z:" + nf.format(selectedNode.getExtraLoadVector(2)) + " lb"
                                };
                                stringField.setValue(string.length, string);
                                X3DNode box = mainScene.getNamedNode("HUDBox");
                                SFVec3f sizeField = (SFVec3f) box.getField("scale");
                                // The box height follows the number of text lines: 0.264 for
                                // three, 0.44 for five, and 0.608 for seven. The width stays at
                                // 1.9, and the z depth is kept tiny rather than zero.
                                float[] size = {1.9f, .44f, 0.0001f};
                                sizeField.setValue(size);
                                SFVec3f translationField = (SFVec3f) box.getField("translation");
                                // Translation is half the scale, pointing down in y; for example,
                                // {1.9, .44} gives {0.95, -0.22, 0}. A change to the box size
                                // carries its offset along with it.
                                float[] translate = {size[0] / 2, -size[1] / 2, 0};
                                translationField.setValue(translate);
                            } else {
                                X3DNode text = mainScene.getNamedNode("HUDString");
                                MFString stringField = (MFString) text.getField("string");
                                System.out.println("" + selectedIndex + " " + selectedNode.getX() + " " + selectedNode.getY() + " " + selectedNode.getZ() + " " + selectedNode.getLoad());
                                String[] string = {"Node " + selectedIndex + ":", " ", 
                                    " position "
                                    + " x:" + nf.format(selectedNode.getX())
                                    + " y:" + nf.format(selectedNode.getY())
                                    + " z:" + nf.format(selectedNode.getZ()) + " in."};
                                stringField.setValue(string.length, string);
                                X3DNode box = mainScene.getNamedNode("HUDBox");
                                SFVec3f sizeField = (SFVec3f) box.getField("scale");
                                float[] size = {1.9f, .264f, 0.0001f};
                                sizeField.setValue(size);
                                SFVec3f translationField = (SFVec3f) box.getField("translation");
                                float[] translate = {size[0] / 2, -size[1] / 2, 0};
                                translationField.setValue(translate);
                            }
                        } else if (interactionState == UnitState.ANALYZING) {
                            X3DNode text = mainScene.getNamedNode("HUDString");
                            MFString stringField = (MFString) text.getField("string");
                            // In analyzing, the roles are the reverse of editing: "T" nodes show
                            // position and deflection, and other nodes also show load.
                            if (selectedNode.getName().startsWith("T")) {
                                String[] string  = {"Node "+selectedIndex+":", " ",
                                " position "+
                                " x:"+nf.format(selectedNode.getX())+
                                " y:" + nf.format(selectedNode.getY())+
                                " z:"+nf.format(selectedNode.getZ()) + " in." , " ",
                                " deflection "+
                                " x:"+nf.format(selectedNode.getXDisplacement())+
                                " y:" + nf.format(selectedNode.getYDisplacement())+
                                " z:"+nf.format(selectedNode.getZDisplacement()) + " in." } ;
                                stringField.setValue(string.length, string);
                                X3DNode box = mainScene.getNamedNode("HUDBox");
                                SFVec3f sizeField = (SFVec3f)box.getField("scale");
                                float[] size={1.9f,.44f,0.0001f};
                                sizeField.setValue(size);
                                SFVec3f translationField = (SFVec3f)box.getField("translation");
                                float[] translate={size[0]/2,-size[1]/2,0};
                                translationField.setValue(translate);
                            } else {
                                String[] string  = {"Node "+selectedIndex+":", " ",
                                " position "+
                                " x:"+nf.format(selectedNode.getX())+
                                " y:" + nf.format(selectedNode.getY())+
                                " z:"+nf.format(selectedNode.getZ()) + " in." , " ",
                                " deflection "+
                                " x:"+nf.format(selectedNode.getXDisplacement())+
                                " y:" + nf.format(selectedNode.getYDisplacement())+
                                " z:"+nf.format(selectedNode.getZDisplacement()) + " in." , " ",
                                " load "+
                                " x:"+nf.format(selectedNode.getExtraLoadVector(0)) + " lb " +
                                " y:" + nf.format((selectedNode.getLoad() + selectedNode.getExtraLoadVector(1))) + " lb " +
                                " z:"+nf.format( selectedNode.getExtraLoadVector(2)) + " lb" } ;
                                stringField.setValue(string.length, string);
                                X3DNode box = mainScene.getNamedNode("HUDBox");
                                SFVec3f sizeField = (SFVec3f)box.getField("scale");
                                float[] size={1.9f,.608f,0.0001f};
                                sizeField.setValue(size);
                                SFVec3f translationField = (SFVec3f)box.getField("translation");
                                float[] translate={size[0]/2,-size[1]/2,0};
                                translationField.setValue(translate);
                            }
                        }
                    } else { // not mouseover so reset tool tip
                            // The tooltip is cleared only once every hovered shape has been left,
                            // that is, when the count is back to 0.
                            if (mouseOverCount == 0) {
                                X3DNode text = mainScene.getNamedNode("HUDString");
                                MFString stringField = (MFString)text.getField("string");
                                String[] string  = {""} ;
                                stringField.setValue(string.length, string);
                                X3DNode box = mainScene.getNamedNode("HUDBox");
                                SFVec3f sizeField = (SFVec3f)box.getField("scale");
                                // The box is shrunk to 0.0001 on every axis instead of zero to
                                // hide it, and its offset is recomputed from that size.
                                float[] size={0.0001f,0.0001f,0.0001f};
                                sizeField.setValue(size);
                                SFVec3f translationField = (SFVec3f)box.getField("translation");
                                float[] translate={size[0]/2,-size[1]/2,0};
                                translationField.setValue(translate);
                            }
                    }
                } else if (source.getUserData() instanceof Connection) {
                    Connection selectedNode = (Connection)source.getUserData();
                    int selectedIndex = connectionList.indexOf(selectedNode);
                    // indexOf gives -1 for a connection that is not in connectionList; the range
                    // check keeps that index from reaching the selection helper.
                    if ((action == MainWindow.Action.SELECTION || action == MainWindow.Action.NONE) && selectedIndex >= 0 && selectedIndex < connectionList.size())
                        touchConnectionSelection.isOver(selectedIndex, mouseOver);

                    // Force colours take precedence over the max-force highlight; only one
                    // recolouring runs on leaving a member, and either one skips the tooltip
                    // reset.
                    if (!mouseOver && showingForceColor) {
                        ShowForceColor(true);
                    } else if (!mouseOver && showingMaxForceColor) {
                        HighlightForceColor(true, false);
                    } else if (mouseOver) {
                        // show tool tip
                        NumberFormat nf = NumberFormat.getInstance();
                        nf.setMaximumFractionDigits(2);
                        nf.setMinimumFractionDigits(2);
                        nf.setGroupingUsed(true);
                        X3DNode text = mainScene.getNamedNode("HUDString");
                        MFString stringField = (MFString) text.getField("string");
                        if (interactionState == UnitState.ANALYZING) {
                            // A column shows only its area; other members also show stress and
                            // force.
                            if (selectedNode.isColumn()) {
                                String[] string = {"Member " + selectedIndex + ":", " ",
                                    " area  "
                                    + nf.format(selectedNode.getArea()) + " square in."
                                };
                                stringField.setValue(string.length, string);
                                X3DNode box = mainScene.getNamedNode("HUDBox");
                                SFVec3f sizeField = (SFVec3f) box.getField("scale");
                                float[] size = {1.9f, .26f, 0.0001f};
                                sizeField.setValue(size);
                                SFVec3f translationField = (SFVec3f) box.getField("translation");
                                float[] translate = {size[0] / 2, -size[1] / 2, 0};
                                translationField.setValue(translate);
                            } else {
                                String[] string = {"Member " + selectedIndex + ":", " ",
                                    " area  "
                                    + nf.format(selectedNode.getArea()) + " square in.", " ",
                                    " stress  "
                                    + (int)selectedNode.getStress() + " psi", " ",
                                    " force  "
                                    + (int)selectedNode.getForce() + " lb"
                                };
                                stringField.setValue(string.length, string);
                                X3DNode box = mainScene.getNamedNode("HUDBox");
                                SFVec3f sizeField = (SFVec3f) box.getField("scale");
                                float[] size = {1.9f, .608f, 0.0001f};
                                sizeField.setValue(size);
                                SFVec3f translationField = (SFVec3f) box.getField("translation");
                                float[] translate = {size[0] / 2, -size[1] / 2, 0};
                                translationField.setValue(translate);
                            }
                        } else {
                            String[] string = {"Member " + selectedIndex + ":", " ",
                                " size  "+
                                selectedNode.getEDIName(), " ",
                                " area  "+
                                nf.format(selectedNode.getArea()) + " square in." , " ",
                                " length  "+
                                nf.format(selectedNode.getLength()) + " in."
                            } ;
                            stringField.setValue(string.length, string);
                            X3DNode box = mainScene.getNamedNode("HUDBox");
                            SFVec3f sizeField = (SFVec3f)box.getField("scale");
                            float[] size={1.9f,.608f,0.0001f};
                            sizeField.setValue(size);
                            SFVec3f translationField = (SFVec3f)box.getField("translation");
                            float[] translate={size[0]/2,-size[1]/2,0};
                            translationField.setValue(translate);
                        }
                    } else {
                        // not mouseover so reset tool tip
                        if (mouseOverCount == 0) {
                            X3DNode text = mainScene.getNamedNode("HUDString");
                            MFString stringField = (MFString)text.getField("string");
                            String[] string  = {""} ;
                            stringField.setValue(string.length, string);
                            X3DNode box = mainScene.getNamedNode("HUDBox");
                            SFVec3f sizeField = (SFVec3f)box.getField("scale");
                            float[] size={0.0001f,0.0001f,0.0001f};
                            sizeField.setValue(size);
                            SFVec3f translationField = (SFVec3f)box.getField("translation");
                            float[] translate={size[0]/2,-size[1]/2,0};
                            translationField.setValue(translate);
                        } 
                    }                    
                }
                
            }
        }
    }

    /**
     * This class is a listener for changes in the orientation.
     */
    class orientationChangedTreatmentClass implements X3DFieldEventListener {

        /**
         * This method is called when the orientation changes; it turns each
         * node's markers to follow it.
         *
         * @param evt provided by the X3D browser
         */
        public void readableFieldChanged(X3DFieldEvent evt) {
            SFRotation source = (SFRotation) evt.getSource();
            float[] rot = new float[4];
            // The value is read into two separate arrays, so negating the angle in inv_rot leaves
            // rot unchanged.
            source.getValue(rot);

            float[] inv_rot = new float[4];
            source.getValue(inv_rot);
            // Negating the angle of an axis-angle rotation gives the inverse rotation about the
            // same axis.
            inv_rot[3] = -inv_rot[3];
            for (int i = 0; i < pointList.size(); i++) {
                // Nodes whose name starts with "U" are skipped. Every other node at index i needs
                // scene nodes named "node_ext-i" and "node_inv-i", so list order must match those
                // names.
                if( !pointList.get(i).getName().startsWith("U") ) {
                    X3DNode node_ext = mainScene.getNamedNode("node_ext-" + i);
                    SFRotation rotation = (SFRotation) node_ext.getField("rotation");
                    // node_ext receives the orientation itself and node_inv receives its inverse.
                    rotation.setValue(rot);
                    X3DNode node_inv = mainScene.getNamedNode("node_inv-" + i);
                    SFRotation inv_rotation = (SFRotation) node_inv.getField("rotation");
                    inv_rotation.setValue(inv_rot);
                }
            }
        }
    }


	// chiude classe -------------------------------------------------------------------------------------------
}//End of Unit
