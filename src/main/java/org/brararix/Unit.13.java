package org.brararix;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.lornelia.Column;
import org.jallatix.ActionStack;
import org.jallatix.ActionStackEvent;
import org.jallatix.ActionStackEvent.EventType;
import org.jallatix.ActionStackItem;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.zenvatro.AISCFileDatabaseHandler;
import org.math.Quaternion;
import org.beltetro.Geometry;
import org.cysazo.MainWindow;
import org.cysazo.MainWindow.Action;
import org.cysazo.MainWindow.SupportType;
import org.selection.TouchConnectionSelection;
import org.selection.TouchNodeSelection;
import org.web3d.x3d.sai.MFNode;
import org.web3d.x3d.sai.MFString;
import org.web3d.x3d.sai.MFVec3f;
import org.web3d.x3d.sai.SFBool;
import org.web3d.x3d.sai.SFRotation;
import org.web3d.x3d.sai.SFVec2f;
import org.web3d.x3d.sai.SFVec3f;
import org.web3d.x3d.sai.X3DFieldEvent;
import org.web3d.x3d.sai.X3DFieldEventListener;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DRoute;
import org.web3d.x3d.sai.X3DScene;

/**
 * Base for a structure made of nodes and connections shown in an X3D scene. It owns the undo and
 * redo stacks and the X3D callbacks that turn sensor events into base placement, morphing or
 * selection. Subclasses supply triangulation, force pre-calculation, data processing and export.
 */
public abstract class Unit { 
  
  /**
   * Possible behavior when the mouse is pressed in the universe 
   */  
  public enum UnitState {
    /** User can design structures, do selection, etc. */
    EDITING,
    /** Displays geometry and stress, user can't change configuration or do selection. */
    ANALYZING
  };
	  
  /** List of points representing a structure */
  protected ArrayList<Node> pointList;
  
  /** List of connections representing a structure */  
  protected ArrayList<Connection> connectionList;
  
  /** Support type */
  private MainWindow.SupportType initialSupportType;
  
  /** Number of modules in the unit (X) */
  protected int Units_X;  
  
  /** Number of modules in the unit (Z) */  
  protected int Units_Z;
  
    
  /** Scene for the column */
  protected X3DScene mainScene;  
  
  //Undo-redo stack objects
  /** Undo Actions stack */
  private ActionStack undoStack;
  
  /** Redo Actions stack */
  private ActionStack redoStack;
  
  //Graphical elements
  /** Top Color */
	private static float[] topColor = {0.48f,0.19f,0.58f};
	 /** Bottom Color */ 
	private static float[] botColor = {0.0f,0.53f,0.21f};
	 /** Web Color */
	private static float[] webColor = {0.6f,0.6f,0.6f};
	 /** Node Color */ 
	private static float[] nodeColor = {0.3f,0.3f,0.3f};
	/** Load Color */
	private static float[] loadGlyphColor = {0.7f,0.0f,0.0f};
	/** Selected elements color */
  private static float[] selectedColor = {0.6f, 0.0f, 0.0f};
  /** Highlight color */
  private static float[] highlightColor = {0.6f, 0.6f, 0.0f};  
  /** Tension forces color */	
	private static float[] tensionColor = {0.0f, 0.0f, 0.6f};
  /** Without forces color */ 
	private static float[] noForceColor = {0.6f, 0.6f, 0.6f};
	/** Compression forces color */
  private static float[] compressionColor = {0.6f, 0.0f, 0.0f};
  
  /** Default node radius */
  private static float initialNodeRadius = 10.0f; 
  
  /** Default connection radius */
  private static float initialConnectionRadius = 5.0f;
  
  /** Column handling the base placement */
  private Column column;
  
  /** Geometry engine for the column generation */
  private Geometry geometry;
  
  /** Touch-Node selection */
  private TouchNodeSelection touchNodeSelection;
  
  /** Touch-Connection selection */
  private TouchConnectionSelection touchConnectionSelection;
  
  /** Possible interaction modes according to the state of the analysis */  
  protected UnitState interactionState;  
  
  /** Pointer to the main window */
  private MainWindow mainWindow;
  
  /** Flag indicating if the interaction state can be changed */
  private boolean canChangeInteractionState;
  
  /** Indicates if the unit has been initialized */
  private boolean initialized;
  
  /** Indicates the set number of trees in the scene */
  private int numTrees;
  
  /** Indicates the set number of humans in the scene */
  private int numHumans;
  
  /** Unit mirrored in compare mode */
  private Unit mirror;
  
  /** Displays pavement */
  private boolean Pavement;
  
  /** Displays ground plane */
  private boolean GroundPlane;
  
  /** Displays textured geometry instead of solid color */
  private boolean Textured;
    
  /** Displays trees */
  private boolean Trees;
    
  /** Displays persons */
  private boolean Humans;
  
  /** Background option selected */
  private int bgoption;

  /** View transforms */
  private float[] viewtransforms;
  
  /** Indicates if the geometry engine has been parameterized and initialized */
  private boolean geometryInitialized;
  
  /** Number of triangles of the tesselation */
  protected int tesselateTriangles;
  
  /** Show Load glyph indicator */
  private boolean showingLoadGlyph;
  
  /** Show Load color indicator */
  private boolean showingLoadColor;
  
  /** Shows force color indicator */
  private boolean showingForceColor;
  
  /** Shows maximum force color indicator */
  private boolean showingMaxForceColor;
  
  /** Shows force cones indicator */
  private boolean showingForceGlyphCones;
  
  /** Shows force cylinders indicator */
  private boolean showingForceGlyphCylinders;
  
  /** Shows maximum force cones indicator */
  private boolean showingMaxForceGlyphCones;
  
  /** Shows maximum force cylinders indicator */
  private boolean showingMaxForceGlyphCylinders;
  
  /** Filename to be used in the saving operation */
  private String saveFilename;
  
  /** Compare mode indicator */
  private boolean compare;
  
  /** Indicates if the structure is being animated or not */
  private boolean animationLoaded;
  
  /** Indicates if the structure is being deflected or not */
  private boolean deflected;
  
  /** Constant for the use of floating point comparison with epsilon */
  public static float epsilon = 0.0001f;  
  
  /** Stress magnitude range (min) */  
  private float min_stress;
  
  /** Stress magnitude range (max) */
  private float max_stress;
  
  /** Force magnitude range (min) */ 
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
    
  /** Route for transformation interpolator in X3D */
  private ArrayList<X3DRoute> route;
  
  /** AISC file database handler */
  private AISCFileDatabaseHandler databaseHandler;
  
  /** Cross section area for column calculations  */
  private double[] At;
  
  /** Size of the top chord */
  private float sizeTop;
  
  /** Size of the bottom chord */ 
  private float sizeBot;   
  
  /** Array indicating the level of opacity of each single element in the truss */
  private float[] opacity; 
  
  //Cursor 
  /** Action being realized with left mouse button pressed */
  private MainWindow.Action action; 
  
  /** Array of actual mouse coordinates */
  private int[] mouseCoordinates;  
  
  /** Previous mouse coordinates */
  private int[] previousMouseCoordinates;  
  
  /** Dimension of the viewing window */
  private int[] componentSize;
  
  /** Selection box for selection of many elements at the same time using the mouse */
  private int[][] selectionbox;
  
  /** Designates if mouse is over (one of the) geometrical figures */
  private int mouseOverCount;
  
  /** Mouse button's pressed confirmation */
  private boolean mouseButtonPressed;
  
  /** Mouse buttons being pressed */
  private boolean leftMouseButtonPressed, middleMouseButtonPressed, rightMouseButtonPressed;
  
  /** Cycle interval */
  private float cycleInterval;
  
  /** Output debug information about the design */
  private StringBuilder designDebug;
  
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
						    int[] userData = (int[])((int[])mPoint.getUserData());
				    	    		    	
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
		        	 X3DNode aux_PlaneSensor = (X3DNode)mainScene.createNode("PlaneSensor");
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
	        Node p = (Node)pointList.get(i);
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
  
}//End of Unit
