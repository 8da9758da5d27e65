/*
 * Builds a tree column: four sloped members run from the corners of a quad of "B"-named points
 * down to one shared bottom node under the quad's centre, and each member is drawn in the X3D
 * scene. isOver and addColumn use the same corner search. It sorts the chosen point's neighbour
 * list in place, then looks for two "B" neighbours that share a third "B" point other than the
 * chosen one. isOver recolours the corners it finds. addColumn, reached through isActive, uses the
 * corners to skip an existing tree column, then adds the bottom node, four database-sized
 * Connections and one named scene subtree per member.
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

public class TreeColumn extends Column
{
	public TreeColumn()
	{	
		System.out.println(this.getClass().toString() + ".TreeColumn()");
	}
	
	/**
	 * Highlights all four corners of the quad found around the selected point. Off hover, each
	 * corner takes the colour of its own selection state.
	 */
	public void isOver(int selectedIndex, boolean mouseOver)
	{
		
		System.out.println(this.getClass().toString() + ".isOver()");
		// Slot 0 holds the chosen point. Slots 1 to 3 stay -1 until a quad is found, and -1 means
		// that corner is missing.
		int [] index=new int[4];
		index[0]=selectedIndex;
		index[1]=-1;
		index[2]=-1;
		index[3]=-1;
		
		X3DNode material;
		SFColor diffuseColorField;
		
		Node selectedNode= pointList.get(index[0]);
		ArrayList<Node> connectivityList = selectedNode.getConnectivityList();
		
		// The first sort orders neighbours by x, largest first.
		Collections.sort(connectivityList, 
				new Comparator(){
		        
			        public int compare(Object o1, Object o2) {
			        	
			        Node firstNode = (Node)o1;
			        Node secondNode = (Node)o2;
			        if (firstNode.getX() < secondNode.getX())
			        	return 1;
			        else if (firstNode.getX() > secondNode.getX())
			        	return -1;
			        else
			        	return 0;
			            
			        }
		    	});
		
		// The second sort places a node first only when its x is no greater and its z is smaller.
		// All other pairs compare as equal and, since Collections.sort is stable, keep their order
		// from the x sort.
		Collections.sort(connectivityList, 
				new Comparator(){
		        
			        public int compare(Object o1, Object o2) {
			        	
			        Node firstNode = (Node)o1;
			        Node secondNode = (Node)o2;
			        if (firstNode.getX() <= secondNode.getX() && firstNode.getZ() < secondNode.getZ())
			        	return -1;
			        else if (firstNode.getX() >= secondNode.getX() && firstNode.getZ() > secondNode.getZ())
			        	return 1;
			        else
			        	return 0;		            
			        }
		    	});
		
		
		
		// Tries pairs (i, j > i) of "B" neighbours for a shared "B" neighbour. For example, with
		// chosen point P and neighbours Q and R both linked to S, the corners become P, Q, R and
		// S.
		for (int i=0; i<connectivityList.size(); i++)
		{
			Node firstBase =connectivityList.get(i);
			if (firstBase.getName().startsWith("B"))
			{
		
				for (int j=i+1; j<connectivityList.size(); j++)
				{
					Node secondBase =connectivityList.get(j);
					if (secondBase.getName().startsWith("B"))
					{
						ArrayList<Node> firstBaseConnections =firstBase.getConnectivityList();
						ArrayList<Node> secondBaseConnections =secondBase.getConnectivityList();
						
						for(int k=0; k<firstBaseConnections.size(); k++)
						{
							if (firstBaseConnections.get(k).getName().startsWith("B"))
							{
								for (int l=0; l<secondBaseConnections.size(); l++)
								{
									if (secondBaseConnections.get(l).getName().startsWith("B"))
									{
										// The shared point must be the same Node object in both
										// lists, and it must not be the chosen point, which is
										// itself a neighbour of Q and R.
										if ((firstBaseConnections.get(k)==secondBaseConnections.get(l)) 
												&&(pointList.indexOf(firstBaseConnections.get(k))!=index[0])
												&&(pointList.indexOf(secondBaseConnections.get(l))!=index[0]))
											{
											index[1]=pointList.indexOf(firstBase);
											index[2]=pointList.indexOf(secondBase);
											index[3]=pointList.indexOf(firstBaseConnections.get(k));
												
											}
										}
									// Every loop level breaks once index[1] is set, so the first
									// pair found in sorted order wins and later pairs are never
									// tried.
									if (index[1]!=-1){
										break;
									}
								}
							}
							if (index[1]!=-1){
								break;
							}
						}
					}	
					if (index[1]!=-1){
						break;
					}
				}
			}
			if (index[1]!=-1){
				break;
			}
		}
		
		
		for (int i=0; i<4; i++)
		{
			// Corners left unset when no quad was found are skipped.
			if (index[i]==-1)
				continue;
			// Each corner's material is found by the name "material-" plus its pointList index.
			material = mainScene.getNamedNode("material-" + index[i]);
			diffuseColorField = (SFColor)material.getField("diffuseColor");
		
			
			float[] newColor=new float[3];
			
			// The same colour rule as a single point: highlight while hovered, otherwise the
			// selected or plain colour depending on that corner's own isSelected.
			if (mouseOver)
				{
					newColor=Unit.getHighlightColor();
					
					
				}else{
					if (!pointList.get(index[i]).isSelected())
					{
						newColor=Unit.getNodeColor();
													
					}else{					
						newColor=Unit.getSelectedColor();
					}
					
				}
		
			diffuseColorField.setValue(newColor);
		}
	
	}
	
	public void isActive(int selectedIndex)
	{
		System.out.println(this.getClass().toString() + ".isActive()");
		addColumn(pointList.get(selectedIndex));  
	}
	
	
	/**
	 * The chosen point becomes node[0], and the other three corners come from the same search
	 * isOver uses.
	 */
	public void addColumn (Node baseNode)
	{
		
		System.out.println(this.getClass().toString() + ".addColumn()");
		int [] index=new int[4];
		// index[0] is used only to keep baseNode out of the search for the fourth corner.
		index[0]=pointList.indexOf(baseNode);
		index[1]=-1;
		index[2]=-1;
		index[3]=-1;
		
		Node[] node=new Node[4];
		node[0]= baseNode;
		ArrayList<Node> connectivityList = baseNode.getConnectivityList();
		
		// These are the same two in-place sorts as in isOver, so hovering and clicking one point
		// pick the same quad.
		Collections.sort(connectivityList, 
				new Comparator(){
		        
			    public int compare(Object o1, Object o2) {
			        	
			        Node firstNode = (Node)o1;
			        Node secondNode = (Node)o2;
			        if (firstNode.getX() < secondNode.getX())
			        	return 1;
			        else if (firstNode.getX() > secondNode.getX())
			        	return -1;
			        else
			        	return 0;			            
			        }
		    	});
		
		Collections.sort(connectivityList, 
				new Comparator(){
		        
			        public int compare(Object o1, Object o2) {
			        	
			        Node firstNode = (Node)o1;
			        Node secondNode = (Node)o2;
			        if (firstNode.getX() <= secondNode.getX() && firstNode.getZ() < secondNode.getZ())
			        	return -1;
			        else if (firstNode.getX() >= secondNode.getX() && firstNode.getZ() > secondNode.getZ())
			        	return 1;
			        else
			        	return 0;		            			        	
			        }
		    	});
			
		// This is the corner search from isOver. The first matching pair in sorted order fills
		// index[1] to index[3].
		for (int i=0; i<connectivityList.size(); i++)
		{
			Node firstBase =connectivityList.get(i);
			if (firstBase.getName().startsWith("B"))
			{
		
				for (int j=i+1; j<connectivityList.size(); j++)
				{
					Node secondBase =connectivityList.get(j);
					if (secondBase.getName().startsWith("B"))
					{
						ArrayList<Node> firstBaseConnections =firstBase.getConnectivityList();
						ArrayList<Node> secondBaseConnections =secondBase.getConnectivityList();
						
						for(int k=0; k<firstBaseConnections.size(); k++)
						{
							if (firstBaseConnections.get(k).getName().startsWith("B"))
							{
								for (int l=0; l<secondBaseConnections.size(); l++)
								{
									if (secondBaseConnections.get(l).getName().startsWith("B"))
									{
										if ((firstBaseConnections.get(k)==secondBaseConnections.get(l)) 
												&&(pointList.indexOf(firstBaseConnections.get(k))!=index[0])
												&&(pointList.indexOf(secondBaseConnections.get(l))!=index[0]))
											{
											index[1]=pointList.indexOf(firstBase);
											index[2]=pointList.indexOf(secondBase);
											index[3]=pointList.indexOf(firstBaseConnections.get(k));
												
											}
										}
									if (index[1]!=-1){
										break;
									}
								}
							}
							if (index[1]!=-1){
								break;
							}
						}
					}	
					if (index[1]!=-1){
						break;
					}
				}
			}
			if (index[1]!=-1){
				break;
			}
		}
		
		// the other base nodes
		node[1] = pointList.get(index[1]);
		// If no quad was found, these indices are still -1 and pointList.get throws, so addColumn
		// needs a point that has such a quad.
		node[2] = pointList.get(index[2]);
		node[3] = pointList.get(index[3]);
		
		// check to see if tree column already exists
		for (int j=0; j<connectivityList.size(); j++)
		{
			Node columnNode = connectivityList.get(j);
			// An active "UB" neighbour of baseNode that all three other corners also link to means
			// a tree column already stands on this quad, so nothing is added.
			if (columnNode.getName().startsWith("UB")){
				if (columnNode.isActive()){
					if (node[1].getConnectivityList().contains(columnNode) && node[2].getConnectivityList().contains(columnNode) && node[3].getConnectivityList().contains(columnNode)){
						System.out.println("Column already exists");
						return;
					}
				}
			}
		}
		
		float[] t = new float[3];
		// The bottom node's x and z are the corner averages. For example, corners at x 0, 4, 0, 4
		// and z 0, 0, 4, 4 give x = 2 and z = 2.
		t[0] = (float)(node[0].getX()+node[1].getX()+node[2].getX()+node[3].getX())/4;
		t[1] = (float)(node[0].getY()+node[1].getY()+node[2].getY()+node[3].getY())/4;
		t[2] = (float)(node[0].getZ()+node[1].getZ()+node[2].getZ()+node[3].getZ())/4;
		
		// The bottom node's height is -Depth/2 - Height, the same depth a single column reaches.
		Node p = new Node(t[0], (-Depth/2) - Height, t[2], "UB", -1, -1);
		
		Connection[] columnConnections = new Connection[4];
		Connection column1 = new Connection(node[0], p);			
		columnConnections[0] = column1;
		
		Connection column2 = new Connection(node[1], p);				
		columnConnections[1] = column2;
		
		Connection column3 = new Connection(node[2], p);				
		columnConnections[2] = column3;
		
		Connection column4 = new Connection(node[3], p);				
		columnConnections[3] = column4;
		
		columnConnections[0].setColumn(true);
		columnConnections[1].setColumn(true);
		columnConnections[2].setColumn(true);
		columnConnections[3].setColumn(true);
		
		 // set EDI name here
		columnConnections[0].setEDIName("HSS10X.500");
		columnConnections[1].setEDIName("HSS10X.500");
		columnConnections[2].setEDIName("HSS10X.500");
		columnConnections[3].setEDIName("HSS10X.500");
		
		// The first row whose EDI_Std_Nomenclature matches is used, falling back to row 0 when
		// none does. All four members share the section name, so one lookup serves them all.
		int dindex=0;
		for (int i=0; i<databaseHandler.GetNumberOfEntries(); i++)
		{
			if (columnConnections[0].getEDIName().equals(databaseHandler.GetColumn("EDI_Std_Nomenclature", i)))
			{
				dindex=i;
				break;
			}
		}
		
		// One row's rx and A are applied to all four members. A non-numeric cell throws before p
		// or any member is added.
		float radius = Float.parseFloat(databaseHandler.GetColumn("rx", dindex));
		float area = Float.parseFloat(databaseHandler.GetColumn("A", dindex));
		
		columnConnections[0].setRadius(radius);
		columnConnections[0].setArea(area);
		
		columnConnections[1].setRadius(radius);
		columnConnections[1].setArea(area);
		
		columnConnections[2].setRadius(radius);
		columnConnections[2].setArea(area);
		
		columnConnections[3].setRadius(radius);
		columnConnections[3].setArea(area);		

		// Tree column is created
			
		// add the bottom node of the tree column to the point list
		pointList.add(p);
		 
		// Each pass builds one member from node[i] to p with its own scene subtree. Its connection
		// is appended to connectionList only at the end of the pass, so cindex always belongs to
		// the member just drawn.
		for (int i=0; i<4; i++){
		
			// compute rotation angles 
			double xyLength = Math.sqrt(((node[i].getX()-p.getX())*(node[i].getX()-p.getX())+(node[i].getY()-p.getY())*(node[i].getY()-p.getY())));			
			// The vectors here run from p up to the corner. For example, dx = 2, dy = 11 and dz =
			// 0 give xyLength = vecLength = sqrt(125), about 11.18, and zAngle = -acos(11/11.18),
			// about -0.18, kept as is because dx > 0.
			double vecLength = Math.sqrt(((node[i].getX()-p.getX())*(node[i].getX()-p.getX())+(node[i].getY()-p.getY())*(node[i].getY()-p.getY())+(node[i].getZ()-p.getZ())*(node[i].getZ()-p.getZ())));
			double zAngle;
			
			if (xyLength == 0)
			{
				if ((node[i].getX()-p.getX())>0)
					zAngle = -Math.PI;
				else
					zAngle = Math.PI;
			}else{
				zAngle = -Math.acos((node[i].getY()-p.getY())/xyLength);
			}
			
			// With dz = 2 added to that example, vecLength = sqrt(129), about 11.36, and xAngle =
			// acos(11.18/11.36), about 0.18. The sign of dz then decides its direction.
			double xAngle = Math.acos(xyLength/vecLength);

			columnConnections[i].setHeight(vecLength);
														
			// transform nodes that correspond to the column body are created
			X3DNode transformT = mainScene.createNode("Transform");
			SFVec3f translationField = (SFVec3f)transformT.getField("translation");
			
		    float[] translation = new float[3];
			
			// Each member's Transform sits at the midpoint between the corner and p, because the
			// unit cylinder is centred on its origin.
			translation[0]=(float)((p.getX()+node[i].getX())/2);
			translation[1]=(float)((p.getY()+node[i].getY())/2);
			translation[2]=(float)((p.getZ()+node[i].getZ())/2);
			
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
			
			
			Quaternion qz = new Quaternion((float)(((node[i].getX()-p.getX() > 0)?zAngle:-zAngle)), new float[] {0,0,1} );
			Quaternion qx = new Quaternion((float)((node[i].getZ()-p.getZ() > 0)?xAngle:-xAngle), new float[] {1,0,0} );
		    
		    // Quaternion multiplication
		    qz.Accum(qx.GetQuat());
		    
		    X3DNode connectionRotationXZ = mainScene.createNode("Transform");
		    SFRotation rotXZField = (SFRotation)connectionRotationXZ.getField("rotation");
		    rotXZField.setValue(qz.GetAxisAngle());
			
			MFNode connectionRotationXZChildrenField = (MFNode)connectionRotationXZ.getField("children");
					
			// Transform (scale-y)
			X3DNode transformSY = mainScene.createNode("Transform");		
			SFVec3f scaleField = (SFVec3f)transformSY.getField("scale");
			
			float [] scale = new float[3];
			// Each member is stretched to its own length along y and to columnRadius across.
			// Database values do not change the drawn thickness.
			scale[0]=columnRadius;
			scale[1]=(float)vecLength;
			scale[2]=columnRadius;
			scaleField.setValue(scale);
			
			MFNode SYChildrenField = (MFNode)transformSY.getField("children");
			
			X3DNode touchSensor = mainScene.createNode("TouchSensor");
			
			X3DNode switchNode = mainScene.createNode("Switch");
			SFInt32 choiceField = (SFInt32)switchNode.getField("whichChoice");
			// whichChoice 0 shows the Switch's only child, the Shape, so the member is visible
			// when created.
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
			
			// The member's nodes are wired from the innermost outward. The outer Transform is then
			// added as a scene root, so the member is drawn from this point.
			switchNodeChildrenField.setValue(1,new X3DNode[] {shape});
			SYChildrenField.setValue(1,new X3DNode[] {switchNode});
			connectionRotationXZChildrenField.setValue(1, new X3DNode[] {transformSY});
			connectionRotationParentChildrenField.setValue(1, new X3DNode[] {connectionRotationXZ});
			TChildrenField.setValue(2,new X3DNode[] {connectionRotationXZ, touchSensor});	
			
			mainScene.addRootNode(transformT);
			
			connectionList.add(columnConnections[i]); 
			int cindex = connectionList.size()-1;
			
			// The names carry this member's connection index, so each of the four members gets its
			// own set of scene names.
			mainScene.updateNamedNode("member_material-" + cindex, material);
			mainScene.updateNamedNode("connectionTransform-" + cindex, transformT);
			mainScene.updateNamedNode("connectionRotationXZ-" + cindex, connectionRotationXZ);
			mainScene.updateNamedNode("connectionRotationParent-" + cindex, connectionRotationParent);
			mainScene.updateNamedNode("connectionScaleY-" + cindex, transformSY);
			mainScene.updateNamedNode("touchsensor_connection-" + cindex, touchSensor);
			mainScene.updateNamedNode("switch_connection-" + cindex, switchNode); 
			mainScene.updateNamedNode("cylinder-" + cindex, cylinder);
			
		}
				
	}
}
