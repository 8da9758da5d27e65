package org.brararix;
import java.util.ArrayList;

import org.lornelia.Column;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.zenvatro.AISCFileDatabaseHandler;
import org.math.Point;
import org.math.Quaternion;
import org.math.Vector;
import org.cysazo.MainWindow;
import org.web3d.x3d.sai.MFString;
import org.web3d.x3d.sai.SFColor;
import org.web3d.x3d.sai.SFRotation;
import org.web3d.x3d.sai.SFVec3f;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DScene;

/**
 * Class:	Unit
 * Description:	Represents the base settings for an abstract unit: its nodes,
 * connections, rendering scene, viewpoint and interaction state.
 */
abstract public class Unit
{
	public enum UnitState
	{
		EDITING,ANALYZING;
	}
	
	//--- Rendering
	protected X3DScene		mainScene;				//The currently rendering scene object
	private int[]			mouseCoordinates;		//Current (x,y) position of the mouse in x,y coordinates
	private int[]			previousMouseCoordinates;//Previous (x,y) position of the mouse in x,y coordinates
	private int[]			componentSize;			//current size of the component being rendered
	private boolean			initialized;			//Initialization completed
	
	//--- Selection
	private boolean			leftMouseButtonPressed;		//State of the left mouse button
	private boolean			middleMouseButtonPressed;	//State of the middle mouse button
	private boolean			rightMouseButtonPressed;	//State of the right mouse button
	private int[][]			selectionbox;			//Coordinates of the selection box 2D (x,y), reset to (-1,-1)
	
	//--- File Saving
	private String			saveFilename;			//Filename that the unit is currently using
	
	//--- Database
	private AISCFileDatabaseHandler databaseHandler;//Database handler
	
	//--- Viewpoint Handling
	private Unit			mirror;					//This is a mirrored unit so mirror any viewpoint changes to it
	private float[]			viewtransforms;			//Cache of the current viewpoint transforms
	
	//--- State and Mode
	protected UnitState		interactionState;
	private boolean			canChangeInteractionState;
	
	protected ArrayList<Node>		pointList;
	protected ArrayList<Connection>	connectionList;
	
	
	//---Enumerated colors for all rendering objects
	private static float[] topColor={0.48f,0.19f,0.58f};
	private static float[] botColor={0.0f,0.53f,0.21f};
	private static float[] webColor={0.6f,0.6f,0.6f};
	private static float[] nodeColor={0.3f,0.3f,0.3f};
	private static float[] selectedColor={0.6f,0.0f,0.0f};//selected nodes/members
	private static float[] highlightColor={0.6f,0.6f,0.0f};//highlighted nodes/members
	
	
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
		float nearXMax=(float)((nearYMax)*nearRatioWH);
		float nearXMin=(float)((nearYMin)*nearRatioWH);
		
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
		X3DNode box=(X3DNode)(mainScene.getNamedNode("HUDSelectionBox"));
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
				X3DNode material=(X3DNode)(mainScene.getNamedNode("material-"+i));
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
					X3DNode material=(X3DNode)(mainScene.getNamedNode("member_material-"+i));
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
					X3DNode material=(X3DNode)(mainScene.getNamedNode("member_material-"+i));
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
			X3DNode box=(X3DNode)(mainScene.getNamedNode("HUDSelectionBox"));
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
	
    private boolean  mouseButtonPressed;
	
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
		X3DNode transform=(X3DNode)(mainScene.getNamedNode("ViewpointTranslate"));
		SFVec3f translationField=((SFVec3f)(transform.getField("translation")));
		float[] translate=new float[3];
		translationField.getValue(translate);
		
		X3DNode viewpointY=(X3DNode)(mainScene.getNamedNode("ViewpointY"));
		SFRotation viewpointYField=((SFRotation)(viewpointY.getField("rotation")));
		float[] rotateY=new float[4];
		viewpointYField.getValue(rotateY);
		
		X3DNode viewpointX=(X3DNode)(mainScene.getNamedNode("ViewpointX"));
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
		X3DNode transform=(X3DNode)(mainScene.getNamedNode("ViewpointTranslate"));
		SFVec3f translationField=((SFVec3f)(transform.getField("translation")));
		translationField.setValue(translate);
		
		X3DNode viewpointY=(X3DNode)(mainScene.getNamedNode("ViewpointY"));
		SFRotation viewpointYField=((SFRotation)(viewpointY.getField("rotation")));
		viewpointYField.setValue(rotateY);
		
		X3DNode viewpointX=(X3DNode)(mainScene.getNamedNode("ViewpointX"));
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
		float nearXMax=(float)((nearYMax)*nearRatioWH);
		float nearXMin=((nearYMin)*nearRatioWH);
	
		X3DNode transform=(X3DNode)(mainScene.getNamedNode("HUDOffset"));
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
			X3DNode text=(X3DNode)(mainScene.getNamedNode("HUDStringFilename"));
			MFString stringField=((MFString)(text.getField("string")));
			String[] string=new String[]{"File \""+saveFilename+"\""};
			stringField.setValue(string.length,string);
			
			X3DNode transform1=(X3DNode)(mainScene.getNamedNode("HUDOffsetFilename"));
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
	
		X3DNode transform=(X3DNode)(mainScene.getNamedNode("ViewpointTranslate"));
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
		
		X3DNode viewpointY=(X3DNode)(mainScene.getNamedNode("ViewpointY"));
		SFRotation viewpointYField=((SFRotation)(viewpointY.getField("rotation")));
		float[] rotateY=new float[4];
		viewpointYField.getValue(rotateY);
		
		X3DNode viewpointX=(X3DNode)(mainScene.getNamedNode("ViewpointX"));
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
	
		X3DNode transform=(X3DNode)(mainScene.getNamedNode("ViewpointTranslate"));
		SFVec3f translationField=((SFVec3f)(transform.getField("translation")));
		float[] translate=new float[3];
		translationField.getValue(translate);
		
		float[] direction=new float[] {(Math.abs(nearXMax)*2.0f)*((float)mouseCoordinates[0]/(float)(componentSize[0]))-Math.abs(nearXMax),(1.0f-(float)(mouseCoordinates[1])/(float)(componentSize[1]))*(Math.abs(nearYMax)*2.0f)-Math.abs(nearYMax),zNear};
		// Subtracts the same vector zoomIn adds, so zoomIn then zoomOut at the same cursor
		// position and units gives back the starting translation when both are accepted.
		translate[0]-=direction[0];
		translate[1]-=direction[1];
		translate[2]-=direction[2];
		
		X3DNode viewpointY=(X3DNode)(mainScene.getNamedNode("ViewpointY"));
		SFRotation viewpointYField=((SFRotation)(viewpointY.getField("rotation")));
		float[] rotateY=new float[4];
		viewpointYField.getValue(rotateY);
		
		X3DNode viewpointX=(X3DNode)(mainScene.getNamedNode("ViewpointX"));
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
	
	
	private float[] opacity;
	
	
	public AISCFileDatabaseHandler getDatabase()
	{
		return databaseHandler;
	}
	
	
	//--- UI
	private MainWindow	mainWindow;
	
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
}
