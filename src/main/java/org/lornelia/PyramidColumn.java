/*
 * Builds a pyramid-shaped column under a square of base nodes and draws it in the X3D scene.
 * Starting from a selected node A, both isOver and addColumn search A's neighbours for two nodes B
 * and C, plus a fourth node D joined to both; every one of these must have a name starting with
 * "B", so A-B-C-D forms a square. isOver only recolours the materials of those corners. addColumn
 * adds two new nodes at the square's centroid X and Z, four legs from the corners to the first
 * node and a post from the first to the second, each drawn as a scaled cylinder. The lists, scene,
 * scale, radius and database set through the Column init methods must be in place before any call,
 * and isActive goes through addColumn with the parallel flag set.
 */
package org.lornelia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.math.Quaternion;
import org.brararix.Unit;
import org.web3d.x3d.sai.MFNode;
import org.web3d.x3d.sai.SFColor;
import org.web3d.x3d.sai.SFFloat;
import org.web3d.x3d.sai.SFInt32;
import org.web3d.x3d.sai.SFNode;
import org.web3d.x3d.sai.SFRotation;
import org.web3d.x3d.sai.SFVec3f;
import org.web3d.x3d.sai.X3DNode;

/**
 * Reads and appends to the shared pointList and connectionList, so the numeric suffixes of the
 * named scene nodes it registers follow positions in those lists.
 */
public class PyramidColumn extends Column{
	
	/**
	 * Only logs; every field it uses later is filled by the Column init calls.
	 */
	public PyramidColumn(){
		System.out.println(getClass().toString() + ".PyramidColumn()");
	}

	/* (non-Javadoc)
	 * @see Column#isOver(int, boolean)
	 */
	@Override
	public void isOver(int selectedIndex, boolean isOver) {
		System.out.println(getClass().toString() + ".isOver()");
		// Corner indices for A, B, C and D, where -1 marks a corner not yet found; idx[1] turning
		// non-negative is the signal that ends each search loop below.
		int idx[] = new int[4];

		idx[0] = selectedIndex;
		idx[1] = -1;
		idx[2] = -1;
		idx[3] = -1;

		// ToDO: Repeated Code: Merge all this into a single function. Used below as well.

		// find the bottom nodes
		Node pntA = pointList.get(idx[0]);
		// Both sorts reorder this returned list object itself, and that order decides which square
		// is found first when A borders more than one.
		ArrayList conList = pntA.getConnectivityList();

		// First pass orders the neighbours by X, largest first.
		Collections.sort(conList, new Comparator() {
			public int compare(Object o1, Object o2) {
				Node p1 = (Node) o1;
				Node p2 = (Node) o2;

				if (p1.getX() < p2.getX()) return 1;
				if (p1.getX() > p2.getX()) return -1;

				return 0;
			}
		});

		// Second pass is stable and puts lower Z first where X does not disagree: equal-X nodes
		// end up in ascending Z, while a pair such as (x=1, z=0) and (x=0, z=1) compares equal and
		// keeps the first pass's order.
		Collections.sort(conList, new Comparator() {
			public int compare(Object o1, Object o2) {
				Node p1 = (Node) o1;
				Node p2 = (Node) o2;

				if (p1.getX() <= p2.getX()) 
					if (p1.getZ() < p2.getZ()) return -1;

				if (p1.getX() >= p2.getX()) 
					if (p1.getZ() > p2.getZ()) return 1;

				return 0;
			}
		});


		// Tries each pair B, C of A's neighbours in sorted order, with C always after B, skipping
		// any name not starting with "B".
		for (int i = 0; i < conList.size(); i++) {

			Node pntB = (Node) conList.get(i);

			if (!pntB.getName().startsWith("B")) continue;

			for (int j = i + 1; j < conList.size(); j++) {
				Node pntC = (Node) conList.get(j);

				if (!pntC.getName().startsWith("B")) continue;

				ArrayList conListB = pntB.getConnectivityList();
				ArrayList conListC = pntC.getConnectivityList();

				// then look for a node that is connected to both of them
				int k, l;
				// D is any "B" neighbour of B that is also, as the same object, a "B" neighbour of
				// C.
				for (k = 0; k < conListB.size(); k++) {

					Node pntD = (Node) conListB.get(k);

					if (!pntD.getName().startsWith("B")) continue;

					// check for a match in conListC
					for (l = 0; l < conListC.size(); l++) {
						Node pntE = (Node) conListC.get(l);

						if (!pntE.getName().startsWith("B")) continue;


						// The identity test pairs equal entries, and the index test rules out A
						// itself, which would otherwise count as a node shared by B and C.
						if (conListB.get(k) == conListC.get(l))
							if ((pointList.indexOf(conListB.get(k)) != idx[0]) &&
									(pointList.indexOf(conListC.get(l)) != idx[0]))
							{
								idx[1] = pointList.indexOf(pntB);
								idx[2] = pointList.indexOf(pntC);
								idx[3] = pointList.indexOf(conListB.get(k));
							}
						if (idx[1] != -1) break;
					}

					if (idx[1] != -1) break;
				}

				if (idx[1] != -1) break;
			}

			// Checking idx[1] at every level makes the first square found stop all four loops.
			if (idx[1] != -1) break;
		}


		// Recolours the materials named "material-" plus the indices of A, B, C and D, skipping
		// corners left unset when no square was found. The colour depends on the hover flag and
		// each corner's own selection state.
		for(int i=0;i<4;i++)
		{
			// Corners never found are skipped, so with no square only A is recoloured.
			if (idx[i] == -1)
				continue;
			// Depends on a material having been registered under "material-" plus the corner's
			// pointList index.
			X3DNode color_node = mainScene.getNamedNode("material-"+idx[i]);
			org.web3d.x3d.sai.SFColor diffuseColor_field = (org.web3d.x3d.sai.SFColor)color_node.getField("diffuseColor");

			float []newColor = new float[3];
			if(isOver)	newColor = Unit.getHighlightColor();
			else
				if(pointList.get(idx[i]).isSelected() == false)
					newColor = Unit.getNodeColor();
				else
					newColor = Unit.getSelectedColor();

			diffuseColor_field.setValue(newColor);
		}
	}

	/* (non-Javadoc)
	 * @see Column#isActive(int)
	 */
	@Override
	public void isActive(int selectedIndex) {
		// Selecting a node builds a column in parallel mode, where the legs take their section
		// from an existing member joining a T node to a B node.
		System.out.println(getClass().toString() + ".isActive()");
		this.addColumn(pointList.get(selectedIndex), true);
	}
	

	/* (non-Javadoc)
	 * @see Column#addColumn(Node, boolean)
	 */
	public void addColumn (Node selectedPointNode, boolean parallel){

		// ToDo: Not clear on the parallel feature

		System.out.println(getClass().toString() + ".addColumn()");
		int idx[] = new int[4];

		// indexOf gives -1 when the node is not in pointList, and the D test further down compares
		// against this value.
		idx[0] = pointList.indexOf(selectedPointNode);
		idx[1] = -1;
		idx[2] = -1;
		idx[3] = -1;	// Indices for A, B, C and D points

		Node pntA;
		Node pntB;
		Node pntC;
		Node pntD;

		pntA = selectedPointNode;

		// find the 2 nodes for B and C
		ArrayList conList = pntA.getConnectivityList();

		// Same two-pass ordering as isOver, so the square highlighted on hover is the one a column
		// is built on.
		Collections.sort(conList, new Comparator() {
			public int compare(Object o1, Object o2) {
				Node p1 = (Node) o1;
				Node p2 = (Node) o2;

				if (p1.getX() < p2.getX()) return 1;
				if (p1.getX() > p2.getX()) return -1;

				return 0;
			}
		});

		Collections.sort(conList, new Comparator() {
			public int compare(Object o1, Object o2) {
				Node p1 = (Node) o1;
				Node p2 = (Node) o2;

				if (p1.getX() <= p2.getX()) 
					if (p1.getZ() < p2.getZ()) return -1;

				if (p1.getX() >= p2.getX()) 
					if (p1.getZ() > p2.getZ()) return 1;

				return 0;
			}
		});


		// Same nested search as isOver, filling idx[1..3] with the first matching square.
		for (int i = 0; i < conList.size(); i++) {
			pntB = (Node) conList.get(i);

			if (!pntB.getName().startsWith("B")) continue;

			for (int j = i + 1; j < conList.size(); j++) {
				pntC = (Node) conList.get(j);

				if (!pntC.getName().startsWith("B")) continue;

				ArrayList conListB = pntB.getConnectivityList();
				ArrayList conListC = pntC.getConnectivityList();

				// then look for a node that is connected to both of them
				int k, l;
				for(k = 0; k < conListB.size(); k++)
				{
					pntD = (Node)conListB.get(k);

					if(!pntD.getName().startsWith("B")) continue;

					// check for a match in conListC
					for(l = 0; l < conListC.size(); l++)
					{
						Node pntE = (Node)conListC.get(l);

						if(!pntE.getName().startsWith("B")) continue;

						
						if(conListB.get(k) == conListC.get(l))
							if(	(pointList.indexOf(conListB.get(k)) != idx[0])  &&
									(pointList.indexOf(conListC.get(l)) != idx[0]) 	)
							{
								idx[1] = pointList.indexOf(pntB);
								idx[2] = pointList.indexOf(pntC);
								idx[3] = pointList.indexOf(conListB.get(k));
							}

						if(idx[1] != -1) break;
					}

					if(idx[1] != -1) break;
				}

				if(idx[1] != -1) break;
			}

			if(idx[1] != -1) break;
		}


		// If no square was found the indices are still -1, so these lookups throw and nothing is
		// added to the lists or the scene.
		pntB = pointList.get(idx[1]);
		pntC = pointList.get(idx[2]);
		pntD = pointList.get(idx[3]);	// Setting all the points.

		// check if column already exists at this node
		boolean found = false;
		// A column counts as present when an active neighbour of A with a name starting with "UB"
		// is also listed by B and C; the nodes created below are named "UB1" and "UB2", so this
		// matches them only if the connectivity lists include them.
		for(int i = 0; i < conList.size(); i++)
		{
			Node columnNode = (Node)conList.get(i);

			if(!columnNode.getName().startsWith("UB")) continue;

			if(!columnNode.isActive()) continue;

			if((pntB.getConnectivityList().contains(columnNode) == true) &&
					(pntC.getConnectivityList().contains(columnNode) == true) &&
					(pntB.getConnectivityList().contains(columnNode) == true)	)
			{
				found = true;
				break;
			}
		}

		if(found)
		{
			System.out.println("Column already exists");
			return;
		}

		// find the centroid of A, B, C and D
		float centroid[] = new float[3];

		// Only the X and Z of the centroid place the new nodes; their Y comes from Depth and
		// Height.
		centroid[0] = (float)(pntA.getX() + pntB.getX() + pntC.getX() + pntD.getX()) / 4.0f;
		centroid[1] = (float)(pntA.getY() + pntB.getY() + pntC.getY() + pntD.getY()) / 4.0f;
		centroid[2] = (float)(pntA.getZ() + pntB.getZ() + pntC.getZ() + pntD.getZ()) / 4.0f;

		// Example: Depth 2 and Height 10 put UB1 at y = -3 and UB2 at y = -11, both at the
		// centroid's X and Z.
		Node newUpperNode1 = new Node(centroid[0], -Depth/2 - Depth, centroid[2], "UB1", -1, -1);

		Node newUpperNode2 = new Node(centroid[0], -Depth/2 - Height, centroid[2], "UB2", -1, -1);


		// con[0..3] are the legs in the same order as baseNodes below (A, B, C, D), and con[4] is
		// the post from UB1 to UB2.
		Connection con[] = new Connection[5];

		con[0] = new Connection(pntA, newUpperNode1);
		con[1] = new Connection(pntB, newUpperNode1);
		con[2] = new Connection(pntC, newUpperNode1);
		con[3] = new Connection(pntD, newUpperNode1);
		con[4] = new Connection(newUpperNode1, newUpperNode2);

		con[0].setColumn(true);
		con[1].setColumn(true);
		con[2].setColumn(true);
		con[3].setColumn(true);
		con[4].setColumn(true);

		// In parallel mode the legs copy the section name of the first member in connectionList
		// that joins a T node to a B node; if none exists they get an empty name, which the lookup
		// below will not match.
		if (parallel)
		{
			String editWebEDIName = "";
			for (int i = 0; i < connectionList.size(); i++)
			{
				Connection testCon = connectionList.get(i);
				Node p1 = testCon.getP1();
				Node p2 = testCon.getP2();

				if (((p1.getName().startsWith("T")) && (p2.getName().startsWith("B"))) ||
						((p1.getName().startsWith("B")) && (p2.getName().startsWith("T"))))
				{
					editWebEDIName = testCon.getEDIName();
					break;
				}

			}
			con[0].setEDIName(editWebEDIName);
			con[1].setEDIName(editWebEDIName);
			con[2].setEDIName(editWebEDIName);
			con[3].setEDIName(editWebEDIName);
			con[4].setEDIName("HSS10X.500");
		}
		else 
		{
			con[0].setEDIName("HSS10X.500");
			con[1].setEDIName("HSS10X.500");
			con[2].setEDIName("HSS10X.500");
			con[3].setEDIName("HSS10X.500");
			con[4].setEDIName("HSS10X.500");
		}

		int corrRow = 0;

		// The row stays 0 when no entry's EDI_Std_Nomenclature matches, so an unmatched name takes
		// row 0's properties. Only con[0]'s name is looked up, which is enough because the four
		// legs always share one name.
		for(int j = 0; j < databaseHandler.GetNumberOfEntries(); j++)
		{
			if(con[0].getEDIName().equals(databaseHandler.GetColumn("EDI_Std_Nomenclature", j)))
			{
				corrRow = j; 
				break;
			}
		}

		// Float.parseFloat throws NumberFormatException if the rx or A cell is not numeric.
		float memRadius = Float.parseFloat(databaseHandler.GetColumn("rx", corrRow));
		float area		= Float.parseFloat(databaseHandler.GetColumn("A", corrRow));	

		con[0].setRadius(memRadius);
		con[0].setArea(area);

		con[1].setRadius(memRadius);
		con[1].setArea(area);

		con[2].setRadius(memRadius);
		con[2].setArea(area);

		con[3].setRadius(memRadius);
		con[3].setArea(area);

		corrRow = 0;

		// The post is looked up on its own, because in parallel mode its name can differ from the
		// legs'.
		for(int j = 0; j < databaseHandler.GetNumberOfEntries(); j++)
		{
			if(con[4].getEDIName().equals(databaseHandler.GetColumn("EDI_Std_Nomenclature", j)))
			{
				corrRow = j; 
				break;
			}
		}
		con[4].setRadius(Float.parseFloat(databaseHandler.GetColumn("rx", corrRow)));
		con[4].setArea(Float.parseFloat(databaseHandler.GetColumn("A", corrRow)));


		// The new nodes are appended before drawing, so they take the last two positions in
		// pointList.
		pointList.add(newUpperNode1);
		pointList.add(newUpperNode2);


		double vecLength = 0.0;

		Node[] baseNodes = {pntA, pntB, pntC, pntD};

		// draw the 4 members
		for(int j = 0; j < 4; j++)
		{
			Node baseNode = baseNodes[j];

			// The length projected onto the XY plane drives the Z rotation, and its ratio to the
			// full 3D length below drives the X tilt.
			double projectionLength = Math.sqrt(((baseNode.getX() - newUpperNode1.getX())*(baseNode.getX() - newUpperNode1.getX())) +
					((baseNode.getY() - newUpperNode1.getY())*(baseNode.getY() - newUpperNode1.getY())));

			vecLength = Math.sqrt(((baseNode.getX() - newUpperNode1.getX())*(baseNode.getX() - newUpperNode1.getX())) + 
					((baseNode.getY() - newUpperNode1.getY())*(baseNode.getY() - newUpperNode1.getY())) +
					((baseNode.getZ() - newUpperNode1.getZ())*(baseNode.getZ() - newUpperNode1.getZ())));

			// Worked example: base (1, 0, 1) and UB1 (0, -3, 0) give a projection of sqrt(10) ≈
			// 3.162 and a length of sqrt(11) ≈ 3.317, so angle1 = -acos(3/3.162) ≈ -0.322 rad and
			// angle2 = acos(3.162/3.317) ≈ 0.302 rad. A zero projection means the X difference is
			// also zero, so the test inside sees 0 and angle1 becomes π.
			double angle1 = 0;

			if(projectionLength == 0)
			{
				if(baseNode.getX() - newUpperNode1.getX() > 0)
					angle1 = -Math.PI;
				else
					angle1 = Math.PI;
			}
			else	
				angle1 = -Math.acos((baseNode.getY() - newUpperNode1.getY())/projectionLength);
			// The sign tests on the quaternions below use the direction from UB1 to the base node,
			// so legs on either side of the centroid get opposite signs.
			double angle2 = Math.acos(projectionLength/vecLength);

			// Stores the true 3D leg length on the connection, the same value used for the Y scale
			// below.
			con[j].setHeight(vecLength); // set the height attribute

			// add a transform node
			// transform -> rotation -> shape

			X3DNode tNode = mainScene.createNode("Transform");
			SFVec3f Translation_field = (SFVec3f)tNode.getField("translation");

			float translation_value[] = new float[3];

			// X3D cylinders are centred on their origin along Y, so translating to the midpoint
			// and scaling Y by the length makes the unit cylinder reach from the base node to UB1.
			translation_value[0] = (float)((newUpperNode1.getX() + baseNode.getX()) / 2.0);
			translation_value[1] = (float)((newUpperNode1.getY() + baseNode.getY()) / 2.0);
			translation_value[2] = (float)((newUpperNode1.getZ() + baseNode.getZ()) / 2.0);

			Translation_field.setValue(translation_value);
			MFNode children_tNode = (MFNode)tNode.getField("children");

			X3DNode conRotationX_node = mainScene.createNode("Transform");
			MFNode rotationXChildrenField = (MFNode)conRotationX_node.getField("children");

			// setting rotation value
			// rotation about z-axis
			Quaternion qRotnZ = new Quaternion((float)((baseNode.getX() - newUpperNode1.getX()) > 0 ? angle1 : -angle1), new float[]{0.0f, 0.0f, 1.0f});
			// about x-axis
			Quaternion qRotnX = new Quaternion((float)((baseNode.getZ() - newUpperNode1.getZ()) > 0 ? angle2 : -angle2), new float[]{1.0f, 0.0f, 0.0f});

			// qRotnX is passed into qRotnZ through Accum, and the result is read back as an
			// axis-angle for the rotation field.
			qRotnZ.Accum(qRotnX.GetQuat());

			X3DNode conRotationZ_node = mainScene.createNode("Transform");
			SFRotation rotationConZ_field = (SFRotation)conRotationZ_node.getField("rotation");
			rotationConZ_field.setValue(qRotnZ.GetAxisAngle());		
			MFNode rotationZChildrenField = (MFNode)conRotationZ_node.getField("children");

			// Scaling of the member
			X3DNode conScaleY_node = mainScene.createNode("Transform");

			SFVec3f scaleField = (SFVec3f)conScaleY_node.getField("scale");

			float scale_value[] = new float[3];
			// The thickness comes from columnRadius, set through SetRadius, not from the database
			// radius stored on the connection.
			scale_value[0] = columnRadius;
			scale_value[1] = (float)vecLength;
			scale_value[2] = columnRadius;

			scaleField.setValue(scale_value);

			MFNode scaleChildrenField = (MFNode)conScaleY_node.getField("children");

			// add touch sensor
			X3DNode con_touchSensor_node = mainScene.createNode("TouchSensor");

			// add a switch node
			X3DNode switch_node = mainScene.createNode("Switch");
			SFInt32 whichChoice_field = (SFInt32)switch_node.getField("whichChoice");
			// whichChoice 0 makes the Switch render its first child, the shape.
			whichChoice_field.setValue(0);
			MFNode switch_childrenField = (MFNode)switch_node.getField("children");

			// add a Shape node
			X3DNode shape_node = mainScene.createNode("Shape");

			SFNode shapeGeometryField = 	(SFNode)shape_node.getField("geometry");

			// add a Geometry node (Cylinder)
			X3DNode cylinderNode 			= mainScene.createNode("Cylinder");
			SFFloat cyliRadius_field = (SFFloat)cylinderNode.getField("radius");
			// Unit radius and height leave all sizing to the scale transform above.
			cyliRadius_field.setValue(1.0f);

			SFFloat height_field 			= (SFFloat)cylinderNode.getField("height");
			height_field.setValue(1.0f);

			shapeGeometryField.setValue(cylinderNode);

			// add Appearance node
			SFNode appearanceField = (SFNode)shape_node.getField("appearance");
			X3DNode appearanceNode = mainScene.createNode("Appearance");

			SFNode material_field = (SFNode)appearanceNode.getField("material");

			X3DNode memberMaterialNode = mainScene.createNode("Material");

			SFFloat ambientIntensity_field 		= (SFFloat)memberMaterialNode.getField("ambientIntensity");
			SFFloat shininess_field 		= (SFFloat)memberMaterialNode.getField("shininess");
			SFColor diffuseColor_field 		= (SFColor)memberMaterialNode.getField("diffuseColor");

			ambientIntensity_field.setValue(0.2f);
			shininess_field.setValue(0.2f);
			// Every member uses the shared column colour from Column.
			diffuseColor_field.setValue(getColumnColor());

			material_field.setValue(memberMaterialNode);
			appearanceField.setValue(appearanceNode);			// Appearance Node - OK!

			switch_childrenField.setValue(1, new X3DNode[] {shape_node});	// Switch Node - OK!
			scaleChildrenField.setValue(1, new X3DNode[] {switch_node});	// Scaling Node - OK!
			rotationZChildrenField.setValue(1, new X3DNode[] {conScaleY_node}); // Rotation Node - OK!
			rotationXChildrenField.setValue(1, new X3DNode[] {conRotationZ_node}); // Rotation parent Node - OK!


			// The leg's transform holds the rotation node directly, next to a touch sensor that
			// reports picks on the geometry beside it.
			children_tNode.setValue(2, new X3DNode[] {conRotationZ_node, con_touchSensor_node}); // Handles the rotation - OK!

			// add this node to the root
			mainScene.addRootNode(tNode);

			// Appending first makes cIndex the new connection's position, and each part is
			// registered under that suffix so other code can reach a member's scene nodes by its
			// connectionList index.
			connectionList.add(con[j]);
			int cIndex = connectionList.size() - 1;
			mainScene.updateNamedNode("member_material-" + cIndex, memberMaterialNode);
			mainScene.updateNamedNode("connectionTransform-" + cIndex, tNode);
			mainScene.updateNamedNode("connectionRotationXZ-" + cIndex, conRotationZ_node);
			mainScene.updateNamedNode("connectionRotationParent-" + cIndex, conRotationX_node);
			mainScene.updateNamedNode("connectionScaleY-" + cIndex, conScaleY_node);
			mainScene.updateNamedNode("touchsensor_connection-" + cIndex, con_touchSensor_node);
			mainScene.updateNamedNode("switch_connection-" + cIndex, switch_node);
			mainScene.updateNamedNode("cylinder-" + cIndex, cylinderNode);

		}

		// connection between the 2 nodes of the column

		// project connection
		double projectionLength = Math.sqrt(((newUpperNode2.getX() - newUpperNode1.getX())*(newUpperNode2.getX() - newUpperNode1.getX())) +
				((newUpperNode2.getY() - newUpperNode1.getY())*(newUpperNode2.getY() - newUpperNode1.getY())));

		// UB1 and UB2 share X and Z, so both lengths equal |Depth - Height|. With Depth 2 and
		// Height 10 the Y difference is -8, giving angle1 = -acos(-1) = -π and angle2 = acos(1) =
		// 0; because the X difference is 0, the Z rotation receives -angle1 = π.
		vecLength = Math.sqrt(((newUpperNode2.getX() - newUpperNode1.getX())*(newUpperNode2.getX() - newUpperNode1.getX())) + 
				((newUpperNode2.getY() - newUpperNode1.getY())*(newUpperNode2.getY() - newUpperNode1.getY())) +
				((newUpperNode2.getZ() - newUpperNode1.getZ())*(newUpperNode2.getZ() - newUpperNode1.getZ())));

		double angle1 = 0;

		// When Height equals Depth the two nodes coincide: this branch sets angle1 to 90, and 0/0
		// makes angle2 NaN.
		if(projectionLength == 0)
		{
			if(newUpperNode2.getX() - newUpperNode1.getX() > 0)
				angle1 = -90;
			else
				angle1 = 90;
		}
		else	
			angle1 = -Math.acos((newUpperNode2.getY() - newUpperNode1.getY())/projectionLength);
		double angle2 = Math.acos(projectionLength/vecLength);


		con[4].setHeight(vecLength); // set the height attribute

		// add a transform node
		// transform -> rotation -> shape

		X3DNode tNode = mainScene.createNode("Transform");
		SFVec3f Translation_field = (SFVec3f)tNode.getField("translation");

		float translation_value[] = new float[3];

		// Example: with UB1 at y = -3 and UB2 at y = -11 the post is centred at y = -7.
		translation_value[0] = (float)((newUpperNode1.getX() + newUpperNode2.getX()) / 2.0);
		translation_value[1] = (float)((newUpperNode1.getY() + newUpperNode2.getY()) / 2.0);
		translation_value[2] = (float)((newUpperNode1.getZ() + newUpperNode2.getZ()) / 2.0);

		Translation_field.setValue(translation_value);

		MFNode children_tNode = (MFNode)tNode.getField("children");

		X3DNode conRotationParent_node = mainScene.createNode("Transform");
		MFNode rotationParentChildrenField = (MFNode)conRotationParent_node.getField("children");

		// setting rotation value
		// rotation about z-axis
		Quaternion qRotnZ = new Quaternion((float)((newUpperNode2.getX() - newUpperNode1.getX()) > 0 ? angle1 : -angle1), new float[]{0.0f, 0.0f, 1.0f});
		// about x-axis
		Quaternion qRotnX = new Quaternion((float)((newUpperNode2.getZ() - newUpperNode1.getZ()) > 0 ? angle2 : -angle2), new float[]{1.0f, 0.0f, 0.0f});

		qRotnZ.Accum(qRotnX.GetQuat());

		X3DNode conRotationZ_node = mainScene.createNode("Transform");
		SFRotation rotationConZ_field = (SFRotation)conRotationZ_node.getField("rotation");
		rotationConZ_field.setValue(qRotnZ.GetAxisAngle());		
		MFNode rotationZChildrenField = (MFNode)conRotationZ_node.getField("children");

		// Scaling of the member
		X3DNode conScaleY_node = mainScene.createNode("Transform");

		SFVec3f scaleField = (SFVec3f)conScaleY_node.getField("scale");

		float scale_value[] = new float[3];
		scale_value[0] = columnRadius;
		scale_value[1] = (float)vecLength;
		scale_value[2] = columnRadius;

		scaleField.setValue(scale_value);

		MFNode scaleChildrenField = (MFNode)conScaleY_node.getField("children");

		// add touch sensor
		X3DNode con_touchSensor_node = mainScene.createNode("TouchSensor");

		// add a switch node
		X3DNode switch_node = mainScene.createNode("Switch");
		SFInt32 whichChoice_field = (SFInt32)switch_node.getField("whichChoice");
		whichChoice_field.setValue(0);
		MFNode switch_childrenField = (MFNode)switch_node.getField("children");

		// add a Shape node
		X3DNode shape_node = mainScene.createNode("Shape");

		SFNode shapeGeometryField = 	(SFNode)shape_node.getField("geometry");

		// add a Geometry node (Cylinder)
		X3DNode cylinderNode 			= mainScene.createNode("Cylinder");
		SFFloat cyliRadius_field = (SFFloat)cylinderNode.getField("radius");
		cyliRadius_field.setValue(1.0f);			

		SFFloat height_field 			= (SFFloat)cylinderNode.getField("height");
		height_field.setValue(1.0f);

		shapeGeometryField.setValue(cylinderNode);

		// add Appearance node
		SFNode appearanceField = (SFNode)shape_node.getField("appearance");
		X3DNode appearanceNode = mainScene.createNode("Appearance");

		SFNode material_field = (SFNode)appearanceNode.getField("material");

		X3DNode memberMaterialNode = mainScene.createNode("Material");

		SFFloat ambientIntensity_field 		= (SFFloat)memberMaterialNode.getField("ambientIntensity");
		SFFloat shininess_field 		= (SFFloat)memberMaterialNode.getField("shininess");
		SFColor diffuseColor_field 		= (SFColor)memberMaterialNode.getField("diffuseColor");

		ambientIntensity_field.setValue(0.2f);
		shininess_field.setValue(0.2f);
		diffuseColor_field.setValue(getColumnColor());

		material_field.setValue(memberMaterialNode);
		appearanceField.setValue(appearanceNode);			// Appearance Node - OK!

		switch_childrenField.setValue(1, new X3DNode[] {shape_node});	// Switch Node - OK!
		scaleChildrenField.setValue(1, new X3DNode[] {switch_node});	// Scaling Node - OK!
		rotationZChildrenField.setValue(1, new X3DNode[] {conScaleY_node}); // Rotation Node around Z axis - OK!
		rotationParentChildrenField.setValue(1, new X3DNode[] {conRotationZ_node}); // Rotation Node around Parent axis - OK!

		// Unlike the legs, the post's transform nests the parent rotation node, then the rotation,
		// scale, switch and shape.
		children_tNode.setValue(2, new X3DNode[] {conRotationParent_node, con_touchSensor_node}); // Handles the rotation - OK!

		// add this node to the root
		mainScene.addRootNode(tNode);

		// Registered with the same name scheme as the legs, using the post's own connectionList
		// index.
		connectionList.add(con[4]);
		int cIndex = connectionList.size() - 1;
		mainScene.updateNamedNode("member_material-" + cIndex, memberMaterialNode);
		mainScene.updateNamedNode("connectionTransform-" + cIndex, tNode);
		mainScene.updateNamedNode("connectionRotationXZ-" + cIndex, conRotationZ_node);
		mainScene.updateNamedNode("connectionRotationParent-" + cIndex, conRotationParent_node);
		mainScene.updateNamedNode("connectionScaleY-" + cIndex, conScaleY_node);
		mainScene.updateNamedNode("touchsensor_connection-" + cIndex, con_touchSensor_node);
		mainScene.updateNamedNode("switch_connection-" + cIndex, switch_node);
		mainScene.updateNamedNode("cylinder-" + cIndex, cylinderNode);	
	}

	/* (non-Javadoc)
	 * @see Column#addColumn(Node)
	 */
	public void addColumn (Node selectedPointNode){
		// The one-argument form builds a non-parallel column, where all five members use
		// HSS10X.500.
		addColumn(selectedPointNode, false);
	}

}
