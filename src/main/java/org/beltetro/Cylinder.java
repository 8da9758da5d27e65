/*
 * Deforms a node-and-connection mesh in an X3D scene with a cylindrical region of influence. The
 * cylinder's axis passes through a chosen node and runs along the x-axis turned about y by the
 * orientation. isOver measures each eligible node's distance from that axis, stores it on the node
 * and tints its material. translationChanged reads those stored distances to offset the nodes
 * inside the radius, while morphSelected recomputes the distances itself for each selected node.
 * Both move methods write node positions back to the scene and then refit the affected
 * connections' scale, position and rotation.
 */
package org.beltetro;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.math.Quaternion;
import org.brararix.Unit;
import org.web3d.x3d.sai.SFColor;
import org.web3d.x3d.sai.SFRotation;
import org.web3d.x3d.sai.SFVec3f;
import org.web3d.x3d.sai.X3DNode;

import java.util.HashSet;
import java.util.Set;

/**
 * Handlers look up scene nodes named node-i, material-i and the connection families by list index,
 * so InitLists and InitScene must both have been called before any handler runs.
 */
public class Cylinder extends Geometry {
	
	/**
	 * Radius of the influence cylinder. A node is inside when its axis distance is below it, and
	 * distance/radius is the 0..1 ratio that drives both colour and the transfer function.
	 */
	private float cylinderRadius;
	/**
	 * Orientation in degrees, as passed to SetOrientation; rotMatrix is derived from it.
	 */
	private float orientation;
	/**
	 * Rotation about the y axis, kept in step with orientation by SetOrientation.
	 */
	private float[][] rotMatrix;
		
	/**
	 * Starts rotMatrix as the identity, so the axis initially runs along +x, matching orientation
	 * 0.
	 */
	public Cylinder(float radius) {
		System.out.println(this.getClass().toString()+".Cylinder()");
		cylinderRadius = radius;
		orientation = 0.0f;
		rotMatrix = new float[3][3];
		rotMatrix[0][0] = 1.0f;
		rotMatrix[0][1] = 0.0f;
		rotMatrix[0][2] = 0.0f;
		
		rotMatrix[1][0] = 0.0f;
		rotMatrix[1][1] = 1.0f;
		rotMatrix[1][2] = 0.0f;
		
		rotMatrix[2][0] = 0.0f;
		rotMatrix[2][1] = 0.0f;
		rotMatrix[2][2] = 1.0f;

	}
	
	public float getCylinderRadius() {
		return cylinderRadius;
	}
	
	public void setCylinderRadius(float r) {
		cylinderRadius = r;
	}
	
	/**
	 * Handles hover changes. It measures each eligible node's distance to the axis through node
	 * selectedIndex, stores that distance for translationChanged, and colours the node's material
	 * from the stored value.
	 */
	public void isOver(int selectedIndex, boolean mouseOver) {
		
		System.out.println(this.getClass().toString()+".isOver()");
		
		this.selectedIndex = selectedIndex;		
		
	    // The axis passes through the hovered node's current scene translation.
	    X3DNode sensorTransform = mainScene.getNamedNode("node-"+selectedIndex);
	    SFVec3f translationField = (SFVec3f)sensorTransform.getField("translation");
		float[] linep1 = new float[3];
	    translationField.getValue(linep1);
	    
	    
	    float[] aux = {1,0,0};	    
	    // multPoint rotates aux in place, so the direction is row 0 of rotMatrix, (cos o, 0, -sin
	    // o). Orientation 0 gives +x and 90 gives about (0,0,-1).
	    float[] linep2 = multPoint(aux);
	    
	    // linep2 sits one unit along that direction from linep1, so the denominator in
	    // distanceFromLine is 1 up to rounding.
	    linep2[0] = linep1[0] + linep2[0];
	    linep2[1] = linep1[1] + linep2[1];
	    linep2[2] = linep1[2] + linep2[2];
	    
	    for(int i=0; i < pointList.size(); i++) {
	    	
	    	Node p = pointList.get(i);
	    	
	    	// Nodes whose names start with U, and inactive nodes, are skipped here, so they keep
	    	// their previous stored distance and colour.
	    	if(!pointList.get(i).getName().startsWith("U") && pointList.get(i).isActive()) { 
	    		sensorTransform = mainScene.getNamedNode("node-"+i);		
		    	translationField = (SFVec3f)sensorTransform.getField("translation");
		    	float[] translation = new float[3];
	            translationField.getValue(translation);
	    		
		    	float distance = distanceFromLine(translation, linep1, linep2);		    		
		    	
		    	// The distance stored here is the one translationChanged and its connection loop
		    	// read later.
		    	if(applyTo == InfluenceOver.TOP_AND_BOTTOM) {
		    		pointList.get(i).setDistance(distance);
		    	} else {
		    		if(applyTo == InfluenceOver.TOP) {
		    			
		    			if(pointList.get(i).getName().startsWith("B")) {
		    				// radius+20 places B nodes outside the cylinder, so in TOP mode they
		    				// are neither tinted here nor moved by translationChanged.
		    				pointList.get(i).setDistance(cylinderRadius+20);
		    			} else {
		    				pointList.get(i).setDistance(distance);
		    			}
		    			
		    		} else if(applyTo == InfluenceOver.BOTTOM) {
		    			
		    			if(pointList.get(i).getName().startsWith("T")) {
		    				// Likewise, in BOTTOM mode T nodes are pushed outside the cylinder.
		    				pointList.get(i).setDistance(cylinderRadius+20);
		    			} else {
		    				pointList.get(i).setDistance(distance);
		    			}
		    			
		    		}
		    	}
		    		
	            X3DNode material = mainScene.getNamedNode("material-"+i);
			    SFColor diffuseColorField = (SFColor)material.getField("diffuseColor");
			    
		    	float[] newColor = new float[3];
		    
		    	// Ratio of stored distance to radius; for example, distance 5 with radius 20 gives
		    	// 0.25.
		    	float influence = (float)pointList.get(i).getDistance()/cylinderRadius;
		    	
		    	// Blends linearly from the high-influence colour on the axis to the low-influence
		    	// colour at the rim. With 0.25, red is 0.75*0.6+0.25*0.6 = 0.6 and green is
		    	// 0.75*0+0.25*0.6 = 0.15. Nodes outside the cylinder, and every node once the
		    	// pointer leaves, fall back to their plain colour.
		    	if(influence <= 1 && mouseOver) {
		    		newColor[0] = (1-influence)*getHighInfluenceColor()[0] + influence*getLowInfluenceColor()[0];
		    		newColor[1] = (1-influence)*getHighInfluenceColor()[1] + influence*getLowInfluenceColor()[1];
		    		newColor[2] = (1-influence)*getHighInfluenceColor()[2] + influence*getLowInfluenceColor()[2];
		    	} else {
		    		// The fallback colour depends on node i's own selection state.
		    		if(!pointList.get(i).isSelected()) {
					    newColor = Unit.getNodeColor();
		    		} else {
		    			newColor = Unit.getSelectedColor();
		    		}
		    	}
		    	
		    	diffuseColorField.setValue(newColor);
		    	
	    	}
	    	
	    	
	    }	    
	    
	    // Leaving resets the selection marker to -1; entering keeps the index stored above.
	    if(!mouseOver) {
	    	this.selectedIndex = -1;
	    }
	    
	}

	/**
	 * Only records the index; the button state is not used here.
	 */
	public void isActive(int selectedIndex, boolean buttonPressed) {
		
		System.out.println(this.getClass().toString()+".isActive()");
		
		this.selectedIndex = selectedIndex;
		
	}
	
	/**
	 * Moves every eligible node that the last isOver placed inside the cylinder by the drag vector
	 * centerPosition, scaled through the transfer function, then pushes positions and refits
	 * connections. Each call replaces the previous offset, so centerPosition acts as the whole
	 * displacement rather than an increment.
	 */
	public void translationChanged(int selectedIndex, float[] centerPosition) {
		
		System.out.println(this.getClass().toString()+".translationChanged()");
		
		this.selectedIndex = selectedIndex;
		
		// Truncates toward zero to two decimals, writing into the caller's array: 1.239 becomes
		// 1.23 and -1.239 becomes -1.23.
		centerPosition[0] = (int)(centerPosition[0]*100.0)/100.0f;
		centerPosition[1] = (int)(centerPosition[1]*100.0)/100.0f;
		centerPosition[2] = (int)(centerPosition[2]*100.0)/100.0f;
		
		// basePosition is the dragged node's scene translation, read before any node is rewritten
		// below. It is the point that radial directions start from.
		X3DNode sensorTransform = mainScene.getNamedNode("node-"+selectedIndex);
	    SFVec3f translationField = (SFVec3f)sensorTransform.getField("translation");
		float[] basePosition = new float[3];
	    translationField.getValue(basePosition);
	    
	    for(int i=0; i < pointList.size(); i++) {
	    	
	    	
	    	// Uses the distance stored by the latest isOver, not a fresh one, so isOver must have
	    	// run for the current selection, and the TOP/BOTTOM exclusions take effect through it.
	    	if(pointList.get(i).getDistance() < cylinderRadius && !pointList.get(i).getName().startsWith("U")&& pointList.get(i).isActive()) {
	    	
	    		// 1 - d/r runs from 1 on the axis to 0 at the rim before the transfer function
	    		// reshapes it; for example, d 5 with r 20 passes 0.75.
	    		float factor = transferFunction.processFunction(((1-(float)pointList.get(i).getDistance()/cylinderRadius)));
	    		
	    		float[] translation = new float[3];
	    		
	    		// In radial mode the dragged node still takes the plain branch. Every other node
	    		// also gets 30 units along the unit vector from the base position toward it.
	    		if(i != selectedIndex && radial) {
	    			
	    			float[] selectedTranslation = new float[3];
	    			
	    			// Locked axes contribute 0 to the drag part, and with the default locks only y
	    			// passes through. The radial term below is still added on every axis.
	    			if(!xLock) {
	    				selectedTranslation[0] = centerPosition[0];
	    			} else {
	    				selectedTranslation[0] = 0f;
	    			}
	    			
	    			if(!yLock) {
	    				selectedTranslation[1] = centerPosition[1];
	    			} else {
	    				selectedTranslation[1] = 0f;
	    			}

	    			if(!zLock) {
	    				selectedTranslation[2] = centerPosition[2];
	    			} else {
	    				selectedTranslation[2] = 0f;
	    			}	    			
	    			
				    X3DNode st = mainScene.getNamedNode("node-"+i);
				    SFVec3f tf = (SFVec3f)st.getField("translation");
		    		float[] pos = new float[3];

		    		tf.getValue(pos);
		    		
		    		float[] vec = new float[3];
		    		vec[0] = pos[0]- basePosition[0];
		    		vec[1] = pos[1]- basePosition[1];
		    		vec[2] = pos[2]- basePosition[2];
		    		float mag = (float)Math.sqrt((double)(vec[0]*vec[0]+vec[1]*vec[1]+vec[2]*vec[2]));
		    		// Normalising makes the radial push the same size however far the node sits
		    		// from the base position.
		    		vec[0] /= mag;
		    		vec[1] /= mag;
		    		vec[2] /= mag;
	    			
		    		// For example, a y drag of 10, unit vector (0,1,0) and factor 0.5 give
		    		// (10+30)*0.5 = 20 on y.
		    		translation[0] = (selectedTranslation[0]+vec[0]*30)*factor; 
		    		translation[1] = (selectedTranslation[1]+vec[1]*30)*factor;
		    		translation[2] = (selectedTranslation[2]+vec[2]*30)*factor;
	    			
	    		} else {
	    		
	    			// Non-radial move: the drag scaled by the factor, with locked axes held at 0.
	    			if(!xLock) {
	    				translation[0] = centerPosition[0]*factor;
	    			} else {
	    				translation[0] = 0f;
	    			}
	    			
	    			if(!yLock) {
	    				translation[1] = centerPosition[1]*factor;
	    			} else {
	    				translation[1] = 0f;
	    			}
		
	    			if(!zLock) {
	    				translation[2] = centerPosition[2]*factor;
	    			} else {
	    				translation[2] = 0f;
	    			}	    	
	    		
	    		}
	    		
	    		// setXo adds to the stored offset, so passing the target less that offset leaves
	    		// the offset at the target, and repeating the call leaves the same state.
	    		pointList.get(i).setXo(translation[0] - pointList.get(i).getXo());		    			
	    		pointList.get(i).setYo(translation[1] - pointList.get(i).getYo());
	    		pointList.get(i).setZo(translation[2] - pointList.get(i).getZo());		    		
	    		
	    	}
	    }
	    
	    // This second pass runs only after all offsets are set, and writes each moved node's
	    // getX/getY/getZ into its scene transform.
	    for(int i=0; i < pointList.size(); i++) {
	    	
	    	Node p = pointList.get(i);
	    	
	    	if(p.getDistance() < cylinderRadius && !pointList.get(i).getName().startsWith("U") && pointList.get(i).isActive()) {	    		
	    		sensorTransform = mainScene.getNamedNode("node-"+i);
		    	translationField = (SFVec3f)sensorTransform.getField("translation");
		    	float[] translation = new float[3];
		    	translation[0] = (float)pointList.get(i).getX();
		    	translation[1] = (float)pointList.get(i).getY();
		    	translation[2] = (float)pointList.get(i).getZ();
		    	translationField.setValue(translation);		    		
	    	}
	    }
	    
	    for(int i = 0; i < connectionList.size(); i++) {
	    	
        	Connection c = connectionList.get(i);
	    	
        	Node p1 = c.getP1();
        	Node p2 = c.getP2();
  		
        	// Refits each active connection with at least one end inside the radius, so an edge
        	// with one moved end and one fixed end is stretched as well.
        	if ((p1.getDistance() < cylinderRadius || p2.getDistance() < cylinderRadius) && c.isActive()) {
	    		
    			double zAngle;    			
    			
    			// xyLength is the edge's length projected onto the xy plane; xyzLength is its full
    			// length.
    			double xyLength = Math.sqrt ((p2.getX()-p1.getX())*(p2.getX()-p1.getX())+(p2.getY()-p1.getY())*(p2.getY()-p1.getY())); 
    			double xyzLength = Math.sqrt ((p2.getX()-p1.getX())*(p2.getX()-p1.getX())+(p2.getY()-p1.getY())*(p2.getY()-p1.getY())+(p2.getZ()-p1.getZ())*(p2.getZ()-p1.getZ()));
    	    	
    			// An edge parallel to z has no xy direction, and acos would divide by zero, so a
    			// fixed angle is used instead.
    			if(xyLength == 0) {
    				zAngle = p2.getX()-p1.getX() > 0 ? -90 : 90;
    			} else {
    				// Negated angle between the edge's xy projection and +y; for example, dx 1 and
    				// dy 1 give xyLength √2 and zAngle -π/4.
    				zAngle = -Math.acos((p2.getY()-p1.getY())/xyLength);
    			}
    			
    			// Elevation of the edge out of the xy plane: 0 for a flat edge and π/2 for one
    			// along z.
    			double xAngle = Math.acos(xyLength/xyzLength);
								
			    sensorTransform = mainScene.getNamedNode("connectionScaleY-"+i);
			    translationField = (SFVec3f)sensorTransform.getField("scale");
				   
			    float[] scale = new float[3];
			    translationField.getValue(scale);
			    // Only the y scale is changed, to the edge length; the other components are read
			    // first so their values survive.
			    scale[1] = (float)xyzLength;
			    translationField.setValue(scale);
			    
			    sensorTransform = mainScene.getNamedNode("connectionTransform-"+i);
			    translationField = (SFVec3f)sensorTransform.getField("translation");
				   
			    float[] translation = new float[3];
		    	// The connection is centred at the midpoint of its two ends.
		    	translation[0] = (float)((p1.getX()+p2.getX())/2.0);
		    	translation[1] = (float)((p1.getY()+p2.getY())/2.0);
		    	translation[2] = (float)((p1.getZ()+p2.getZ())/2.0);			    
		    	translationField.setValue(translation);
			    
			    // acos gives no sign, so the z turn is flipped by the sign of dx and the x tilt by
			    // the sign of dz, before both are combined and written as an axis-angle rotation.
			    Quaternion qz = new Quaternion((float)((p2.getX()-p1.getX()>0)? zAngle: -zAngle),new float[]{0,0,1});
			    Quaternion qx = new Quaternion((float)((p2.getZ()-p1.getZ()>0)? xAngle: -xAngle),new float[]{1,0,0});
			    qz.Accum(qx.GetQuat());
			    
			    sensorTransform = mainScene.getNamedNode("connectionRotationXZ-"+i);
			    SFRotation rotXZField = (SFRotation)sensorTransform.getField("rotation");
			    rotXZField.setValue(qz.GetAxisAngle());
	    		
        	}
	    	
	    }
	    
	}
	
	/**
	 * Takes degrees, converts them to radians and rebuilds rotMatrix as a rotation about y; for
	 * example, 90 makes row 0 about (0,0,-1). Only later axis computations see the change.
	 */
	public void SetOrientation(float o) {
		
		orientation = o;
		
		float radians = o*(float)(Math.PI/180);
		
		rotMatrix[0][0] = (float)(Math.cos(radians));
		rotMatrix[0][1] = 0.0f;
		rotMatrix[0][2] = -(float)(Math.sin(radians));
		
		rotMatrix[1][0] = 0.0f;
		rotMatrix[1][1] = 1.0f;
		rotMatrix[1][2] = 0.0f;
		
		rotMatrix[2][0] = (float)(Math.sin(radians));
		rotMatrix[2][1] = 0.0f;
		rotMatrix[2][2] = (float)(Math.cos(radians));
		
	}
	
	/**
	 * Multiplies the point, as a row vector, by rotMatrix and writes the result back into the same
	 * array before returning it, so callers that still need the input must pass a copy.
	 */
	public float[] multPoint(float[] point) {
		
		
		float NewX = point[0]*rotMatrix[0][0] + point[1]*rotMatrix[1][0] + point[2]*rotMatrix[2][0];
		float NewY = point[0]*rotMatrix[0][1] + point[1]*rotMatrix[1][1] + point[2]*rotMatrix[2][1];
		float NewZ = point[0]*rotMatrix[0][2] + point[1]*rotMatrix[1][2] + point[2]*rotMatrix[2][2];
		
		point[0] = NewX;
		point[1] = NewY;
		point[2] = NewZ;
		
		return point;
	}
	
	/**
	 * Uses |AC × BC| / |AB|, which equals the perpendicular distance because AC×BC has the same
	 * length as AC×AB. For example, c (0,1,0), a at the origin and b (1,0,0) give cross (0,0,1)
	 * and distance 1. a and b must differ.
	 */
	public float distanceFromLine(float[] c, float[] a, float[] b) { 
		// Calculate the distance between point c and the line through a and b.		
	
		float[] AC = {c[0]-a[0], c[1]-a[1], c[2]-a[2]};
		float[] BC = {c[0]-b[0], c[1]-b[1], c[2]-b[2]};
		float[] AB = {b[0]-a[0], b[1]-a[1], b[2]-a[2]};
		float[] ACxBC = {AC[1]*BC[2]-AC[2]*BC[1], AC[2]*BC[0]-AC[0]*BC[2], AC[0]*BC[1]-AC[1]*BC[0]};
		float d_numerator = (float) Math.sqrt( Math.pow(ACxBC[0],2) + Math.pow(ACxBC[1],2) + Math.pow(ACxBC[2],2));
		float d_denomenator = (float) Math.sqrt( Math.pow(AB[0],2) + Math.pow(AB[1],2) + Math.pow(AB[2],2));
		float d = d_numerator/d_denomenator;
	    return d;
		
	}
	
	/**
	 * Applies the fixed displacement (x,y,z) around every selected node. Distances are recomputed
	 * here rather than taken from isOver, and the axis locks are not applied.
	 */
	public void morphSelected(float x, float y, float z) {
		
		System.out.println(this.getClass().toString()+".morphSelected()");
		
		// Runs once for every selected node. A node inside two cylinders gets the sum of both
		// moves.
		Set<Node> moved = new HashSet<Node>();
		// Scene translations are rewritten only after this loop, so every selected node's axis and
		// all distances are measured from the positions the mesh had on entry.
		for(int selected = 0; selected < pointList.size(); selected++) {
    		
			Node n = pointList.get(selected);
	    	
	    	if(!n.isSelected()) {
	    		continue;
	    	}
		
	    	float[] centerPosition = {x,y,z};
	    
		    X3DNode sensorTransform = mainScene.getNamedNode("node-"+selected);
		    SFVec3f translationField = (SFVec3f)sensorTransform.getField("translation");
			float[] linep1 = new float[3];
		    translationField.getValue(linep1);
		    
		    float[] aux = {1,0,0};	    
		    float[] linep2 = multPoint(aux);
		    
		    linep2[0] = linep1[0] + linep2[0];
		    linep2[1] = linep1[1] + linep2[1];
		    linep2[2] = linep1[2] + linep2[2];
		    
		    for(int i=0; i < pointList.size(); i++) {
		    	
		    	
				if(!pointList.get(i).getName().startsWith("U")&& pointList.get(i).isActive()) { 
		    		sensorTransform = mainScene.getNamedNode("node-"+i);		
			    	translationField = (SFVec3f)sensorTransform.getField("translation");
			    	float[] translation = new float[3];
		            translationField.getValue(translation);
		    		
			    	float distance = distanceFromLine(translation, linep1, linep2);		    		
			    	
		    		// Same TOP/BOTTOM exclusion as isOver, applied to a local copy so the
		    		// distances stored on the nodes are left untouched.
		    		if(applyTo == InfluenceOver.TOP) {
		    			
		    			if(pointList.get(i).getName().startsWith("B")) {
		    				distance = cylinderRadius+20;
		    			} 
		    			
		    		} else if(applyTo == InfluenceOver.BOTTOM) {
		    			
		    			if(pointList.get(i).getName().startsWith("T")) {
		    				distance = cylinderRadius+20;
		    			} 
		    		}
			    		
		    		
			    	if(distance < cylinderRadius) {
			    		
			    		float factor = transferFunction.processFunction((1-distance/cylinderRadius));

			    		float[] tras = new float[3];
			    		
			    		// The radial direction here starts at the current selected node of this
			    		// loop, not at selectedIndex.
			    		if(i != selected && radial) {
			    			
			    			float[] selectedTranslation = new float[3];
			    			
			    			selectedTranslation[0] = centerPosition[0];

			    			selectedTranslation[1] = centerPosition[1];
	
			    			selectedTranslation[2] = centerPosition[2];	    		
			    			
						    X3DNode st = mainScene.getNamedNode("node-"+i);
						    SFVec3f tf = (SFVec3f)st.getField("translation");
				    		float[] pos = new float[3];

				    		tf.getValue(pos);
				    		
				    		float[] vec = new float[3];
				    		vec[0] = pos[0]- linep1[0];
				    		vec[1] = pos[1]- linep1[1];
				    		vec[2] = pos[2]- linep1[2];
				    		float mag = (float)Math.sqrt((double)(vec[0]*vec[0]+vec[1]*vec[1]+vec[2]*vec[2]));
				    		vec[0] /= mag;
				    		vec[1] /= mag;
				    		vec[2] /= mag;
			    			
				    		tras[0] = (selectedTranslation[0]+vec[0]*30)*factor; 
				    		tras[1] = (selectedTranslation[1]+vec[1]*30)*factor;
				    		tras[2] = (selectedTranslation[2]+vec[2]*30)*factor;
			    			
			    		} else {
			    		
			    			tras[0] = centerPosition[0]*factor;
	
		    				tras[1] = centerPosition[1]*factor;
			    		
			    			tras[2] = centerPosition[2]*factor;	    			    	
			    		
			    		}
						
			    		
			    		// Unlike translationChanged, the move is added to the stored offset.
			    		moved.add(pointList.get(i));
			    		pointList.get(i).setXo(tras[0]);		    			
			    		pointList.get(i).setYo(tras[1]);
			    		pointList.get(i).setZo(tras[2]);		    		
				    		
			    	}
		    	}
		    }
		}
	    
	    for(int i=0; i < pointList.size(); i++) {
	    	
	    	Node p = pointList.get(i);
    		
	    	// realizeOffset runs on every node, including U-named and inactive ones, before
	    	// positions are read back; only eligible nodes get their scene transform rewritten.
	    	p.realizeOffset();
	    	
	    	if(!pointList.get(i).getName().startsWith("U") && pointList.get(i).isActive()) {
	    		
	    		X3DNode sensorTransform = mainScene.getNamedNode("node-"+i);
		    	SFVec3f translationField = (SFVec3f)sensorTransform.getField("translation");
		    	float[] translation = new float[3];
		    	translation[0] = (float)pointList.get(i).getX();
		    	translation[1] = (float)pointList.get(i).getY();
		    	translation[2] = (float)pointList.get(i).getZ();
		    	translationField.setValue(translation);
	    	
	    	}
	    	
	    }
	    
	    for(int i = 0; i < connectionList.size(); i++) {
    	
        	Connection c = connectionList.get(i);
	    	
        	Node p1 = c.getP1();
        	Node p2 = c.getP2();
  		
        	// Refreshes connections with an end node moved in this method.
        	if ((moved.contains(p1) || moved.contains(p2)) && c.isActive()) {
	    		
    			double zAngle;    			
    			
    			double xyLength = Math.sqrt ((p2.getX()-p1.getX())*(p2.getX()-p1.getX())+(p2.getY()-p1.getY())*(p2.getY()-p1.getY())); 
    			double xyzLength = Math.sqrt ((p2.getX()-p1.getX())*(p2.getX()-p1.getX())+(p2.getY()-p1.getY())*(p2.getY()-p1.getY())+(p2.getZ()-p1.getZ())*(p2.getZ()-p1.getZ()));
    	    	
    			if(xyLength == 0) {
    				zAngle = p2.getX()-p1.getX() > 0 ? -90 : 90;
    			} else {
    				zAngle = -Math.acos((p2.getY()-p1.getY())/xyLength);
    			}
    			
    			double xAngle = Math.acos(xyLength/xyzLength);
								
    			X3DNode sensorTransform = mainScene.getNamedNode("connectionScaleY-"+i);
			    SFVec3f translationField = (SFVec3f)sensorTransform.getField("scale");
				   
			    float[] scale = new float[3];
			    translationField.getValue(scale);
			    scale[1] = (float)xyzLength;
			    translationField.setValue(scale);
			    
			    sensorTransform = mainScene.getNamedNode("connectionTransform-"+i);
			    translationField = (SFVec3f)sensorTransform.getField("translation");
				   
			    float[] translation = new float[3];
		    	translation[0] = (float)((p1.getX()+p2.getX())/2.0);
		    	translation[1] = (float)((p1.getY()+p2.getY())/2.0);
		    	translation[2] = (float)((p1.getZ()+p2.getZ())/2.0);			    
		    	translationField.setValue(translation);
			    
			    Quaternion qz = new Quaternion((float)((p2.getX()-p1.getX()>0)? zAngle: -zAngle),new float[]{0,0,1});
			    Quaternion qx = new Quaternion((float)((p2.getZ()-p1.getZ()>0)? xAngle: -xAngle),new float[]{1,0,0});
			    qz.Accum(qx.GetQuat());
			    
			    sensorTransform = mainScene.getNamedNode("connectionRotationXZ-"+i);
			    SFRotation rotXZField = (SFRotation)sensorTransform.getField("rotation");
			    rotXZField.setValue(qz.GetAxisAngle());
	    		
        	}
	    	
	    }
	    
	    
	}
}
