package org.brararix;

import java.util.ArrayList;
import org.jallatix.Node;
import org.math.Point;
import org.math.Quaternion;
import org.math.Vector;
import org.web3d.x3d.sai.MFInt32;
import org.web3d.x3d.sai.MFNode;
import org.web3d.x3d.sai.MFVec3f;
import org.web3d.x3d.sai.SFBool;
import org.web3d.x3d.sai.SFColor;
import org.web3d.x3d.sai.SFFloat;
import org.web3d.x3d.sai.SFNode;
import org.web3d.x3d.sai.SFRotation;
import org.web3d.x3d.sai.SFVec3f;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DScene;

/**
 * Works on pointList: nodes whose names start with "T" receive load, spread over roof quads and
 * triangles and drawn as load arrows in mainScene.
 */
public abstract class Unit {
	protected ArrayList<Node> pointList;

	protected float SnowLoad;
	
	protected float SIDeadLoad;

	protected float Size_X;
	
	protected X3DScene mainScene;
	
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
	
	protected int tesselateTriangles;
	protected double min_load, max_load;

	protected void AddTriangleToScene(Point N1, Point N2, Point N3, float r, float g, float b) {
		System.out.println(this.getClass().toString() + ".AddTriangleToScene()");
		// The requested color is overridden by a fixed gray
		r = 0.5f;
		g = 0.5f;
		b = 0.5f;

		X3DNode shape = (X3DNode) mainScene.createNode("Shape");
		SFNode shape_geometry = (SFNode) shape.getField("geometry");
		
			X3DNode indexedFaceSet = (X3DNode) mainScene.createNode("IndexedFaceSet");
			// Both faces are drawn, so the triangle's winding order does not matter.
			SFBool solidField = (SFBool) indexedFaceSet.getField("solid");
			solidField.setValue(false);
			MFInt32 indexField = (MFInt32) indexedFaceSet.getField("coordIndex");
			int indexValue[] = { 0, 1, 2 };
			indexField.setValue(3, indexValue);
			
				X3DNode Coordinate = (X3DNode) mainScene.createNode("Coordinate");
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
		
			X3DNode appearance = (X3DNode) mainScene.createNode("Appearance");
			SFNode material_appearance = (SFNode) appearance.getField("material");
				
				X3DNode material = (X3DNode) mainScene.createNode("Material");
				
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
			Node node = (Node) pointList.get(currentIndex);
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
			Node node = (Node) pointList.get(currentIndex);
			if(node.getName().startsWith("T"))
				node.resetLoad();
			}
		
		Triangulate(false, true);
		
		for(int currentIndex=0; currentIndex<pointList.size(); currentIndex++)
			{
			Node node = (Node) pointList.get(currentIndex);
			if(node.getName().startsWith("T"))
				{
				if(node.getLoad() < min_load)
					min_load = node.getLoad();
				if(node.getLoad() > max_load)
					max_load = node.getLoad();
				}
			}
	}
	
	private boolean showingLoadGlyph;
	private static float initialNodeRadius = 10.0f;
	private static float loadGlyphColor[] = { 0.7f, 0.0f, 0.0f };
	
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
				
				MFNode nodeTransformSceneChildrenField = (MFNode)(MFNode) nodeTransformScene.getField("children");
				X3DNode shapeScene = nodeTransformSceneChildrenField.get1Value(k);

				X3DNode nodeScaleTransform = (X3DNode) mainScene.createNode("Transform");
				MFNode nodeScaleTransformChildrenField = (MFNode)(MFNode) nodeScaleTransform.getField("children");
				SFVec3f nodeScaleField = (SFVec3f) nodeScaleTransform.getField("scale");
				nodeScaleField.setValue(scale);

				X3DNode nodeTransform = (X3DNode) mainScene.createNode("Transform");
				MFNode nodeTransformChildrenField = (MFNode)(MFNode) nodeTransform.getField("children");
				SFVec3f nodeTranslationField = (SFVec3f) nodeTransform.getField("translation");

				// Arrow shaft (cylinder)
				float translation[] = new float[3];
				translation[0] = 0.0f;
				// Lifting the group by size/2 + r puts the arrow tip at initialNodeRadius from the
				// node centre whatever the arrow length is.
				translation[1] = size/2 + initialNodeRadius;
				translation[2] = 0.0f;
				nodeTranslationField.setValue(translation);

				X3DNode nodeTransformCylinder = (X3DNode) mainScene.createNode("Transform");
				MFNode nodeTransformCylinderChildrenField = (MFNode)(MFNode) nodeTransformCylinder.getField("children");
				SFVec3f nodeTranslationCylinderField = (SFVec3f) nodeTransformCylinder.getField("translation");
				float transl[] = new float[3];
				transl[0] = 0.0f;
				transl[1] = initialNodeRadius * 2;
				transl[2] = 0.0f;
				nodeTranslationCylinderField.setValue(transl);

				X3DNode shape1 = (X3DNode) mainScene.createNode("Shape");

					SFNode shape_geometry = (SFNode) shape1.getField("geometry");
					
					X3DNode cylinder = (X3DNode) mainScene.createNode("Cylinder");
					
					SFFloat cylinder_radius = (SFFloat) cylinder.getField("radius");

					cylinder_radius.setValue(initialNodeRadius/2);

					SFFloat cylinder_height = (SFFloat) cylinder.getField("height");
					cylinder_height.setValue(size);

				shape_geometry.setValue(cylinder);
				
				SFNode shape_appearance = (SFNode) shape1.getField("appearance");
				X3DNode appearance = (X3DNode) mainScene.createNode("Appearance");
				SFNode material_appearance = (SFNode) appearance.getField("material");
					X3DNode material = (X3DNode) mainScene.createNode("Material");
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
				X3DNode nodeTransformCone = (X3DNode) mainScene.createNode("Transform");
				MFNode nodeTransformConeChildrenField = (MFNode)(MFNode) nodeTransformCone.getField("children");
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
				
				X3DNode shape2 = (X3DNode) mainScene.createNode("Shape");

					SFNode shape_geometry1 = (SFNode) shape2.getField("geometry");
					
					X3DNode cone = (X3DNode) mainScene.createNode("Cone");
					
					SFFloat cone_radius = (SFFloat) cone.getField("bottomRadius");

					cone_radius.setValue(initialNodeRadius);

					SFFloat cone_height = (SFFloat) cone.getField("height");
					cone_height.setValue(initialNodeRadius * 2);

				shape_geometry1.setValue(cone);
				
				SFNode shape_appearance1 = (SFNode) shape2.getField("appearance");
				X3DNode appearance1 = (X3DNode) mainScene.createNode("Appearance");
				SFNode material_appearance1 = (SFNode) appearance1.getField("material");
					X3DNode material1 = (X3DNode) mainScene.createNode("Material");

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
					MFNode nodeTransformSceneChildrenField = (MFNode)(MFNode) nodeTransformScene.getField("children");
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
}
