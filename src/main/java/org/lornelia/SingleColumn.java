/*
 * Adds a vertical column under one point of the structure model and draws it in the X3D scene.
 * isOver recolours the hovered point's material. isActive passes the chosen point to addColumn.
 * addColumn first marks the links and second neighbours of the point's "U"-named neighbours as
 * selected, and it returns early if one of those links is already active. It then creates a bottom
 * node and a Connection sized from the section database, builds a Transform/Switch/Shape/Cylinder
 * subtree, and registers that subtree under names keyed by the new connection's index. pointList,
 * connectionList, mainScene and databaseHandler are inherited fields shared with the rest of the
 * model.
 */
package org.lornelia;

import java.util.ArrayList;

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

public class SingleColumn extends Column
{
	public SingleColumn()
	{
		System.out.println(this.getClass().toString() + ".SingleColumn()");
	}
		
	public void isOver(int selectedIndex, boolean mouseOver)
	{
		System.out.println(this.getClass().toString() + ".isOver()");
		Node selectedNode = pointList.get(selectedIndex);		
		
		X3DNode material;
		SFColor diffuseColorField;
		
		// The material is found by the name "material-" plus the point index, so the scene must
		// already hold a named Material for every index passed in here.
		material = mainScene.getNamedNode("material-" + selectedIndex);
		diffuseColorField = (SFColor)material.getField("diffuseColor");
	
		
		float[] newColor=new float[3];
		
		// Hover wins over selection: with mouseOver true even a selected point shows the highlight
		// colour, and only when the pointer leaves does isSelected choose between the selected and
		// the plain colour.
		if (mouseOver)
			{
				newColor=Unit.getHighlightColor();
				
				
			}else{
				if (!pointList.get(selectedIndex).isSelected())
				{
					newColor=Unit.getNodeColor();
												
				}else{					
					newColor=Unit.getSelectedColor();
				}
				
			}
		
		diffuseColorField.setValue(newColor);
		
	}
	
	public void isActive(int selectedIndex)
	{
		System.out.println(this.getClass().toString() + ".isActive()");
		// The index is resolved through pointList, so an index outside the list makes get throw
		// before any column work starts.
		addColumn(pointList.get(selectedIndex));
	}
	
	public void addColumn (Node baseNode)
	{
		System.out.println(this.getClass().toString() + ".addColumn()");
		
		ArrayList<Node> connectivityList = baseNode.getConnectivityList();
		
		for (int i=0; i<connectivityList.size(); i++)
		{
			Node neighbor = connectivityList.get(i);
			
			// Only neighbours whose names start with "U" are examined. For each one, every
			// connection joining it to one of its own neighbours is looked up in connectionList.
			if (neighbor.getName().startsWith("U"))
			{
				for (int j=0; j<neighbor.getConnectivityList().size(); j++)
				{
					Node secondNeighbor = neighbor.getConnectivityList().get(j);
					for (int connectionIndex=0; connectionIndex<connectionList.size(); connectionIndex++)
					{
						Connection connection = connectionList.get(connectionIndex);
						// Matching uses reference equality, so only these exact Node objects
						// count, and both endpoint orders are accepted.
						if (((connection.getP1()==neighbor)&&(connection.getP2()==secondNeighbor))||((connection.getP1()==secondNeighbor)&&(connection.getP2()==neighbor)))
						{
							if(connection.isActive()) 
							{ 
								// An already active link ends the whole method with no column
								// built, but links and nodes marked selected before this point
								// stay selected.
								return;
							}else{
								connection.setSelected(true);
							}
						}
					}
					if (secondNeighbor.getName().startsWith("U"))
						secondNeighbor.setSelected(true);
				}			
			}
		}
		
		// The bottom node keeps baseNode's x and z and sits at y = -Depth/2 - Height. For example,
		// Depth 2 and Height 10 give y = -11 wherever the base point is.
		Node bottomNode = new Node(baseNode.getX(), -Depth/2 - Height, baseNode.getZ(), "UB", -1, -1);
		
		Connection column = new Connection(baseNode, bottomNode);
		
		column.setColumn(true); 
		
		// set EDI name here
		column.setEDIName("HSS10X.500");
		
		// Takes the first database row whose EDI_Std_Nomenclature equals the section name. If no
		// row matches, entryIndex stays 0 and row 0's values are used.
		int entryIndex=0;
		for (int i=0; i<databaseHandler.GetNumberOfEntries(); i++)
		{
			if (column.getEDIName().equals(databaseHandler.GetColumn("EDI_Std_Nomenclature", i)))
			{
				entryIndex=i;
				break;
			}
		}
		
		// rx and A are parsed as floats. A non-numeric cell throws here, before anything is added
		// to the lists or the scene.
		column.setRadius(Float.parseFloat(databaseHandler.GetColumn("rx", entryIndex)));
		column.setArea(Float.parseFloat(databaseHandler.GetColumn("A", entryIndex)));
		
		// Column is created
		// Add the bottom end of the column to the point list
		
		pointList.add(bottomNode);
		int p2index = pointList.size()-1;
		
		connectionList.add(column);
		// cindex is read after the add, so it is the new column's position in connectionList and
		// the suffix of every scene name registered at the end.
		int cindex = connectionList.size()-1;
		
		// Compute rotation angles and column height			
		double xyLength = Math.sqrt(((bottomNode.getX()-baseNode.getX())*(bottomNode.getX()-baseNode.getX())+(bottomNode.getY()-baseNode.getY())*(bottomNode.getY()-baseNode.getY())));			
		// xyLength is the segment length projected onto the x-y plane and vecLength is the full 3D
		// length. Here dx = dz = 0, so both equal the vertical drop: a base at y = 0 with Depth 2
		// and Height 10 gives 11.
		double vecLength = Math.sqrt(((bottomNode.getX()-baseNode.getX())*(bottomNode.getX()-baseNode.getX())+(bottomNode.getY()-baseNode.getY())*(bottomNode.getY()-baseNode.getY())+(bottomNode.getZ()-baseNode.getZ())*(bottomNode.getZ()-baseNode.getZ())));			
		double zAngle;
				
		// With no x-y extent, the sign of dx picks plus or minus pi. Otherwise zAngle is minus the
		// angle between +y and the projected direction. For this downward column dy/xyLength = -1,
		// so zAngle = -pi.
		if (xyLength == 0)
		{
			if ((bottomNode.getX()-baseNode.getX())>0)
				zAngle = -Math.PI;
			else
				zAngle = Math.PI;
		}else{ 
		zAngle = -Math.acos((bottomNode.getY()-baseNode.getY())/xyLength);
		}
		
		// xAngle is the tilt out of the x-y plane. With dz = 0, xyLength equals vecLength and
		// xAngle is 0.
		double xAngle = Math.acos(xyLength/vecLength);

		column.setHeight(vecLength);
													
		//************************************************************		
		X3DNode transformT = mainScene.createNode("Transform");
		SFVec3f translationField = (SFVec3f)transformT.getField("translation");
		
	    float[] translation = new float[3];
		
		// The outer Transform sits at the segment midpoint because an X3D Cylinder is centred on
		// its local origin.
		translation[0]=(float)((baseNode.getX()+bottomNode.getX())/2);
		translation[1]=(float)((baseNode.getY()+bottomNode.getY())/2);
		translation[2]=(float)((baseNode.getZ()+bottomNode.getZ())/2);
					
		translationField.setValue(translation);							
		
		MFNode TChildrenField = (MFNode)transformT.getField("children");
	
		/* Columns have a hierarchical structure of Transform and Shape nodes.
		 * 
		 *  	[HIERARCHICAL NODE STRUCTURE]
		 *	Parent1: Transform --> connectionRotationParent
		 *	Child1:  Transform --> connectionRotationXZ
		 *	Child2:  Transform --> connectionScaleY
		 *          Switch     --> switchNode
		 *	Child1:  Shape
		 *	Geometry:  Cylinder
		 */
		X3DNode connectionRotationParent = mainScene.createNode("Transform");
		
		MFNode connectionRotationParentChildrenField = (MFNode)connectionRotationParent.getField("children");
		
		
		// The signs of dx and dz choose each angle's sign before the z and x rotations are
		// combined and turned into the axis-angle written to the rotation field.
		Quaternion qz = new Quaternion((float)(((bottomNode.getX()-baseNode.getX() > 0)?zAngle:-zAngle)), new float[] {0,0,1} );
		Quaternion qx = new Quaternion((float)((bottomNode.getZ()-baseNode.getZ() > 0)?xAngle:-xAngle), new float[] {1,0,0} );
	    
	    // Quaternion multiplication
	    qz.Accum(qx.GetQuat());
	    
	    X3DNode connectionRotationXZ = mainScene.createNode("Transform");
	    SFRotation rotXZField = (SFRotation)connectionRotationXZ.getField("rotation");
		rotXZField.setValue(qz.GetAxisAngle());
		
		MFNode connectionRotationXZChildrenField = (MFNode)connectionRotationXZ.getField("children");
				
		// Transform ( scale-y)
		X3DNode transformSY = mainScene.createNode("Transform");		
		SFVec3f scaleField = (SFVec3f)transformSY.getField("scale");
		
		float [] scale = new float[3];
		// The unit cylinder is stretched to the column length along y and to columnRadius across.
		// The database rx stored on the connection does not enter the drawn size.
		scale[0]=columnRadius;
		scale[1]=(float)vecLength;
		scale[2]=columnRadius;
		scaleField.setValue(scale);
		
		MFNode SYChildrenField = (MFNode)transformSY.getField("children");
		
		X3DNode touchSensor = mainScene.createNode("TouchSensor");
		
		X3DNode switchNode = mainScene.createNode("Switch");
		SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
		// whichChoice 0 shows the Switch's only child, the Shape.
		choiceField.setValue(0);
		MFNode switchNodeChildrenField = (MFNode)switchNode.getField("children");
		
		// Shape
		X3DNode shape = mainScene.createNode("Shape");
		SFNode shape_geometry = (SFNode)shape.getField("geometry");

		// Cylinder
		X3DNode cylinder = mainScene.createNode("Cylinder");
		SFFloat cylinder_radius = (SFFloat)cylinder.getField("radius");
		cylinder_radius.setValue(1.0f);
		SFFloat cylinder_height = (SFFloat)cylinder.getField("height");
		cylinder_height.setValue(1.0f);
		
		shape_geometry.setValue(cylinder);
		
		SFNode shape_appearance = (SFNode)shape.getField("appearance");
		
		// Appearance
		X3DNode appearance = mainScene.createNode("Appearance");
		SFNode material_appearance = (SFNode)appearance.getField("material");
		
		X3DNode material = mainScene.createNode("Material");
		
		SFFloat ambientIntensity_material = (SFFloat) material.getField("ambientIntensity");
		SFFloat shininess_material = (SFFloat) material.getField("shininess");
		SFColor diffuseColor_material = (SFColor) material.getField("diffuseColor");
		
		ambientIntensity_material.setValue(0.2f);
		shininess_material.setValue(0.2f);
		diffuseColor_material.setValue(getColumnColor());
		
		material_appearance.setValue(material);
		
		shape_appearance.setValue(appearance);
		
		// Children are wired from the innermost node outward. The TouchSensor is a sibling of the
		// rotation parent, so it reacts to pointing at this cylinder.
		switchNodeChildrenField.setValue(1,new X3DNode[] {shape});
		SYChildrenField.setValue(1,new X3DNode[] {switchNode});
		connectionRotationXZChildrenField.setValue(1, new X3DNode[] {transformSY});
		connectionRotationParentChildrenField.setValue(1, new X3DNode[] {connectionRotationXZ});
		TChildrenField.setValue(2,new X3DNode[] {connectionRotationParent, touchSensor});
		
		mainScene.addRootNode(transformT);
		
		// Each node is named with the connection index so other code can reach this column's
		// parts, for example to recolour it through "member_material-" plus cindex.
		mainScene.updateNamedNode("member_material-" + cindex, material);
		mainScene.updateNamedNode("connectionTransform-" + cindex, transformT);
		mainScene.updateNamedNode("connectionRotationParent-" + cindex, connectionRotationParent);
		mainScene.updateNamedNode("connectionRotationXZ-" + cindex, connectionRotationXZ);
		mainScene.updateNamedNode("connectionScaleY-" + cindex, transformSY);
		mainScene.updateNamedNode("touchsensor_connection-" + cindex, touchSensor);
		mainScene.updateNamedNode("switch_connection-" + cindex, switchNode);
		mainScene.updateNamedNode("cylinder-" + cindex, cylinder);
	}
}
