package org.brararix;

import java.util.ArrayList;
import java.util.Random;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.math.Quaternion;
import org.web3d.x3d.sai.MFInt32;
import org.web3d.x3d.sai.MFNode;
import org.web3d.x3d.sai.MFString;
import org.web3d.x3d.sai.MFVec2f;
import org.web3d.x3d.sai.MFVec3f;
import org.web3d.x3d.sai.SFBool;
import org.web3d.x3d.sai.SFColor;
import org.web3d.x3d.sai.SFFloat;
import org.web3d.x3d.sai.SFInt32;
import org.web3d.x3d.sai.SFNode;
import org.web3d.x3d.sai.SFRotation;
import org.web3d.x3d.sai.SFVec2f;
import org.web3d.x3d.sai.SFVec3f;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DScene;

/**
 * Builds the X3D scene for a structure: one bar per connection, one draggable sphere per point,
 * and an optional ground, terrain, trees and people. Each node is registered under a name.
 */
public abstract class Unit {
	public enum UnitState { EDITING, ANALYZING };
	
	protected ArrayList<Node> pointList;
	protected ArrayList<Connection> connectionList;
	protected X3DScene mainScene;
	
	private boolean Pavement;
	private boolean GroundPlane;
	private boolean Textured;
	private boolean Trees;
	private boolean Humans;
	
	private int numTrees;
	private int numHumans;
	
	private boolean canChangeInteractionState;
	private int bgoption;
	
	/**
	 * This is the uniform scale applied to every joint sphere of radius 1.
	 */
	private static float initialNodeRadius = 10.0f;

	/**
	 * The colours are RGB in 0..1, as X3D SFColor expects.
	 */
	private static float[] topColor = { 0.48f, 0.19f, 0.58f };
	private static float[] botColor = { 0.0f, 0.53f, 0.21f };
	private static float[] webColor = { 0.6f, 0.6f, 0.6f };
	private static float[] nodeColor = { 0.3f, 0.3f, 0.3f };
	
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

}
