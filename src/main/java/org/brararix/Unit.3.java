package org.brararix;
import java.util.ArrayList;
import java.util.Collections;

import org.lornelia.Column;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.zenvatro.AISCFileDatabaseHandler;
import org.beltetro.Geometry;
import org.cysazo.MainWindow;
import org.selection.TouchConnectionSelection;
import org.selection.TouchNodeSelection;
import org.web3d.x3d.sai.InvalidNodeException;
import org.web3d.x3d.sai.SFBool;
import org.web3d.x3d.sai.SFRotation;
import org.web3d.x3d.sai.SFVec2f;
import org.web3d.x3d.sai.SFVec3f;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DScene;

/* This class manages the elements that describe the Unit (Points and Connections):
It holds the loads, scale, geometry and column that are represented in the scene.
It also registers the mouse sensors of the scene and handles their events.
*/
public abstract class Unit  {
	// PROPRIETÀ
	protected ArrayList<Node> pointList;
	protected ArrayList<Connection> connectionList;
	protected float Scale;
	protected float Depth;
	protected float Height;
	protected float SIDeadLoad;     
	protected float SnowLoad;
	protected X3DScene mainScene;
	protected int tesselateTriangles;
	private boolean initialized;
	private MainWindow.Action action;
	private AISCFileDatabaseHandler databaseHandler;
	private boolean canChangeInteractionState;
	private boolean compare;
	private Column column;
	private Geometry geometry;
	private TouchNodeSelection touchNodeSelection;
	private TouchConnectionSelection touchConnectionSelection;
	protected UnitState interactionState;
	
	// CAMPI PER GESTIONE MOUSE ----------------------------------------------------------------------------------------------------------------------------
	private touchisActiveTreatmentClass touchisActiveCallBack;
	private isActiveTreatmentClass isActiveCallBack;
	private isOverTreatmentClass isOverCallBack;
	private translationChangedTreatmentClass translationChangedCallBack;
	private orientationChangedTreatmentClass orientationChangedCallBack;
	
	public enum UnitState {
		EDITING,
		ANALYZING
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
	
	class QuadMemory {
		public Node n1;
		public Node n2;
		public Node n3;
		public Node n4;
		public QuadMemory(Node N1,Node N2,Node N3,Node N4) {
			n1=N1;
			n2=N2;
			n3=N3;
			n4=N4;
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
	
	}// chiude classe -------------------------------------------------------------------------------------------
