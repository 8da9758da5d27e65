package org.brararix;
import java.util.ArrayList;

import org.lornelia.Column;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.web3d.x3d.sai.MFNode;
import org.web3d.x3d.sai.SFColor;
import org.web3d.x3d.sai.SFFloat;
import org.web3d.x3d.sai.SFInt32;
import org.web3d.x3d.sai.SFNode;
import org.web3d.x3d.sai.SFRotation;
import org.web3d.x3d.sai.SFVec3f;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DScene;

/**
 * Base for a structure of nodes and connections drawn in an X3D scene. Scene nodes are named by
 * list index, so list order must match the names the scene was built with.
 */
public abstract class Unit {

	protected ArrayList<Node> pointList;
	protected ArrayList<Connection> connectionList;


	protected X3DScene mainScene;

	/**
	 * Divisor for node load colours.
	 */
	protected double max_load;

	/**
	 * Divisor for compressive forces, paired with max_force for tensile ones.
	 */
	private float min_force;
	private float max_force;

	private boolean showingLoadColor;
	private boolean showingForceColor;
	private boolean showingMaxForceColor;
	private boolean showingForceGlyphCones;
	private boolean showingMaxForceGlyphCones;
	private boolean showingForceGlyphCylinders;
	private boolean showingMaxForceGlyphCylinders;

	/**
	 * Base size for glyphs: cone height is twice this, cone offsets equal it, and cylinders leave
	 * this much at each end.
	 */
	private static float initialNodeRadius = 10;

	/**
	 * RGB channels in 0..1 for top chord, bottom chord and web members when force colours are off.
	 */
	private static float[] topColor = {0.48f,0.19f,0.58f};
	private static float[] botColor = {0.0f,0.53f,0.21f};
	private static float[] webColor = {.6f,0.6f,0.6f};

	/**
	 * While EDITING, the force colour and force glyph methods return at once.
	 */
	public enum UnitState
	{
		EDITING,
		ANALYZING
	}

	protected UnitState interactionState;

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
			// max force highlighting is shown with cylinder glyphs
			HighlightForceGlyphCylinders(true,false);
			return;
		}

		// show the glyphs
		if (state == true)
		{
			for (int i = 0; i < connectionList.size(); i++)
			{
				Connection c = (Connection)connectionList.get(i);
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
						X3DNode memberTransformScene = (X3DNode) 	mainScene.getNamedNode("connectionRotationXZ-"+i);
						MFNode memberTransformSceneChildrenField = (MFNode)(memberTransformScene.getField("children"));
						X3DNode shapeScene = (X3DNode)memberTransformSceneChildrenField.get1Value(0);

						X3DNode memberTransform = (X3DNode) mainScene.createNode("Transform");
						MFNode memberTransformChildrenField = (MFNode)(memberTransform.getField("children"));

						// translation is 0,0,0
						memberTranslationField = (SFVec3f)memberTransform.getField("translation");
						float[] translation = new float[3];
						translation[0] = 0;
						translation[1] = 0;
						translation[2] = 0;
						memberTranslationField.setValue(translation);

						X3DNode switchNode = (X3DNode) mainScene.createNode("Switch");

						// whichChoice 0 selects the switch's only child, so the glyph starts
						// visible.
						choiceField = (SFInt32)(switchNode.getField("whichChoice"));
						choiceField.setValue(0);

						MFNode switchNodeChildrenField = (MFNode)(switchNode.getField("children"));
						// make a transform for both cones on each end
						X3DNode nodeTransformCones = (X3DNode) mainScene.createNode("Transform");
						MFNode nodeTransformConesChildrenField = (MFNode)(nodeTransformCones.getField("children"));

						X3DNode nodeTransformCylinder = (X3DNode) mainScene.createNode("Transform");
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
						X3DNode shape = (X3DNode)mainScene.createNode("Shape");
						SFNode shape_geometry =  (SFNode) shape.getField("geometry");
						cylinder = (X3DNode) mainScene.createNode("Cone");
						cylinder_radius = (SFFloat)cylinder.getField("bottomRadius");
						// Both cones use the same base radius: 10 at influence 0, 20 at 0.5 and 30
						// at 1.
						cylinder_radius.setValue(initialNodeRadius + influence * 20);
						cylinder_height = (SFFloat)cylinder.getField("height");
						cylinder_height.setValue(initialNodeRadius*2);
						shape_geometry.setValue(cylinder);

						SFNode shape_appearance =  (SFNode) shape.getField("appearance");
							X3DNode appearance = (X3DNode) mainScene.createNode("Appearance");
							SFNode material_appearance =  (SFNode) appearance.getField("material");
								X3DNode material = (X3DNode) mainScene.createNode("Material");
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

						X3DNode nodeTransformCone = (X3DNode) mainScene.createNode("Transform");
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
						X3DNode shape2 = (X3DNode)mainScene.createNode("Shape");
						 shape_geometry =  (SFNode) shape2.getField("geometry");
						cylinder = (X3DNode) mainScene.createNode("Cone");
						cylinder_radius = (SFFloat)cylinder.getField("bottomRadius");
						cylinder_radius.setValue(initialNodeRadius + influence * 20);
						cylinder_height = (SFFloat)cylinder.getField("height");
						cylinder_height.setValue(initialNodeRadius*2);
						shape_geometry.setValue(cylinder);

						shape_appearance =  (SFNode) shape2.getField("appearance");
							appearance = (X3DNode) mainScene.createNode("Appearance");
							material_appearance =  (SFNode) appearance.getField("material");
								material = (X3DNode) mainScene.createNode("Material");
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
				Connection c = (Connection)connectionList.get(i);

				// Clears every non-column member, including inactive ones. Trimming to the one
				// shape changes nothing where no glyph was added.
				if (!c.isColumn())
				{
					try
					{
						X3DNode memberTransformScene = (X3DNode) 	mainScene.getNamedNode("connectionRotationXZ-"+i);

						MFNode memberTransformSceneChildrenField = (MFNode)(memberTransformScene.getField("children"));

						X3DNode shapeScene = (X3DNode)memberTransformSceneChildrenField.get1Value(0);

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
				Connection c = (Connection)connectionList.get(i);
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

						X3DNode memberTransformScene = (X3DNode) 	mainScene.getNamedNode("connectionRotationXZ-"+i);
						MFNode memberTransformSceneChildrenField = (MFNode)(memberTransformScene.getField("children"));
						X3DNode shapeScene = (X3DNode)memberTransformSceneChildrenField.get1Value(0);

						X3DNode memberTransform = (X3DNode) mainScene.createNode("Transform");
						MFNode memberTransformChildrenField = (MFNode)(memberTransform.getField("children"));

						// translation is 0,0,0
						memberTranslationField = (SFVec3f)memberTransform.getField("translation");
						float[] translation = new float[3];
						translation[0] = 0;
						translation[1] = 0;
						translation[2] = 0;
						memberTranslationField.setValue(translation);


						// transform that holds the cylinder
						X3DNode nodeTransformCylinder = (X3DNode) mainScene.createNode("Transform");
						MFNode nodeTransformCylinderChildrenField = (MFNode)(nodeTransformCylinder.getField("children"));
						SFVec3f nodeTranslationCylinderField = (SFVec3f) nodeTransformCylinder.getField("translation");
						float[] transl = new float[3];
						transl[0] = 0;
						transl[1] = 0;
						transl[2] = 0;
						nodeTranslationCylinderField.setValue(transl);



						X3DNode switchNode = (X3DNode) mainScene.createNode("Switch");
						choiceField = (SFInt32)(switchNode.getField("whichChoice"));
						choiceField.setValue(0);


						MFNode switchNodeChildrenField = (MFNode)(switchNode.getField("children"));
							//create solid cylinder
							X3DNode shape = (X3DNode)mainScene.createNode("Shape");
							SFNode shape_geometry =  (SFNode) shape.getField("geometry");
								cylinder = (X3DNode) mainScene.createNode("Cylinder");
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
								X3DNode appearance = (X3DNode) mainScene.createNode("Appearance");
								SFNode material_appearance =  (SFNode) appearance.getField("material");
									X3DNode material = (X3DNode) mainScene.createNode("Material");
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
				Connection c = (Connection)connectionList.get(i);

				if (!c.isColumn())
				{
					try
					{
						X3DNode memberTransformScene = (X3DNode) 	mainScene.getNamedNode("connectionRotationXZ-"+i);

						MFNode memberTransformSceneChildrenField = (MFNode)(memberTransformScene.getField("children"));

						X3DNode shapeScene = (X3DNode)memberTransformSceneChildrenField.get1Value(0);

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
			Connection c = (Connection)connectionList.get(i);
			Node p1 = (Node)c.getP1();
			Node p2 = (Node)c.getP2();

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

}
