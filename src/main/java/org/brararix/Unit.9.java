package org.brararix;
import java.util.ArrayList;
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

public abstract class Unit
{
	private float min_force, max_force, min_force_top, max_force_top,
			min_force_bottom, max_force_bottom, min_force_web, max_force_web;

	protected ArrayList<Connection> connectionList;
	protected X3DScene mainScene;

	private float[] opacity;

	private boolean showingForceGlyphCones;
	private boolean showingMaxForceGlyphCones;
	/**
	 * Base cone radius and half the cone height. Influence then adds up to 20 to the radius.
	 */
	private static float initialNodeRadius = 10f;

	protected UnitState interactionState;

	public enum UnitState
	{
		EDITING, ANALYZING
	}

	public void HighlightForceGlyphCones(boolean state, boolean minimum)
	{
		System.out.println(this.getClass().toString() + ".HighlightMaximumForceGlyphCones()");

		// In EDITING nothing changes, not even the highlight flag.
		if (interactionState == UnitState.EDITING)
			return;

		showingMaxForceGlyphCones = state;

		// Turning this highlight off while plain force cones are on redraws those cones instead.
		// This path returns early, so the cleanup below and the listener and scene refresh at the
		// end are not run here.
		if ( (!showingMaxForceGlyphCones) && (showingForceGlyphCones) )
		{
			ShowForceGlyphCones(true);
			return;
		}

		if (state)
		{
			// Smallest positive forces per lamella start at the maximum forces
			float min_pos_force_bottom = max_force_bottom, min_pos_force_top = max_force_top,
					min_pos_force_web = max_force_web;

			// Smallest negative forces per lamella start at the minimum forces
			float min_neg_force_bottom = min_force_bottom, min_neg_force_top = min_force_top,
					min_neg_force_web = min_force_web;

			// Minimum mode needs, per lamella, the positive force nearest zero and the negative
			// force nearest zero. If a lamella has no positive force, min_pos stays at
			// max_force_*, so the later denominator is zero; 0/0 gives NaN, the test is false, and
			// that lamella's positive side gets no cones.
			if (minimum)
			{
				// This scan does not check isColumn, so column forces also count toward the
				// minima, although columns are skipped when drawing.
				for (int i = 0; i < connectionList.size(); i++)
				{
					Connection connection = connectionList.get(i);
					Node startNode = connection.getP1();
					Node endNode = connection.getP2();

					// The lamella comes from name prefixes: B-B is bottom, T-T is top, and B-T in
					// either order is web. Connections with other prefixes are ignored.
					if ( (startNode.getName().startsWith("B")) && (endNode.getName().startsWith("B"))
							&& (connection.getForce() >= 0) )
					{
						if (connection.getForce() < min_pos_force_bottom)
							min_pos_force_bottom = connection.getForce();
					}

					if ( (startNode.getName().startsWith("B")) && (endNode.getName().startsWith("B"))
							&& (connection.getForce() < 0) )
					{
						if (connection.getForce() > min_neg_force_bottom)
							min_neg_force_bottom = connection.getForce();
					}

					if ( (startNode.getName().startsWith("T")) && (endNode.getName().startsWith("T"))
							&& (connection.getForce() >= 0) )
					{
						if (connection.getForce() < min_pos_force_top)
							min_pos_force_top = connection.getForce();
					}

					if ( (startNode.getName().startsWith("T")) && (endNode.getName().startsWith("T"))
							&& (connection.getForce() < 0) )
					{
						if (connection.getForce() > min_neg_force_top)
							min_neg_force_top = connection.getForce();
					}

					if ((((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("T")))
							|| ((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("B"))))
							&& (connection.getForce() >= 0))
					{
						if (connection.getForce() < min_pos_force_web)
							min_pos_force_web = connection.getForce();
					}

					if ((((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("T")))
							|| ((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("B"))))
							&& (connection.getForce() < 0))
					{
						if (connection.getForce() > min_neg_force_web)
							min_neg_force_web = connection.getForce();
					}
				}
			}

			for (int i = 0; i < connectionList.size(); i++)
			{
				Connection connection = connectionList.get(i);
				Node startNode = connection.getP1();
				Node endNode = connection.getP2();

				// Columns never get highlight cones, and the removal branch leaves them alone too.
				if (!connection.isColumn())
				{
					try
					{
						// Non-minimum mode selects forces within 0.5% of their lamella's extreme.
						// With max_force_bottom = 200, a force of 199.5 gives 0.9975 and is drawn,
						// but 199 gives exactly 0.995 and is not. Negative forces are compared by
						// magnitude against min_force_bottom the same way.
						if 
						(
							(
								((!minimum) &&			
									// Bottom
									(
										(
											(startNode.getName().startsWith("B")) && (endNode.getName().startsWith("B")) 
												&& (
														((connection.getForce() >= 0) 
															&& (connection.getForce() / max_force_bottom > 0.995f))
														|| 
														((connection.getForce() < 0) 
															&& (Math.abs(connection.getForce() / min_force_bottom) > 0.995f))
													)
										)
										|| 
										// Top
										(
											(startNode.getName().startsWith("T")) && (endNode.getName().startsWith("T")) 
												&& (
														((connection.getForce() >= 0) 
															&& (connection.getForce() / max_force_top > 0.995f))
														|| 
														((connection.getForce() < 0) 
															&& (Math.abs(connection.getForce() / min_force_top) > 0.995f))
													)
										)
										|| 
										// Web
										(	
											(
												((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("T")))
												|| 
												((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("B")))
											)
											&&
											(
													((connection.getForce() >= 0) 
														&& (connection.getForce() / max_force_web > 0.995f))
													|| 
													((connection.getForce() < 0) 
														&& (Math.abs(connection.getForce() / min_force_web) > 0.995f))
											)
										)
									)
								) 
								|| 
								((minimum) &&			
									// Bottom
									(
										(
											(startNode.getName().startsWith("B")) && (endNode.getName().startsWith("B")) && 
												(
														((connection.getForce() >= 0) 
															&& (
																	((connection.getForce() - min_pos_force_bottom)
																			/ (max_force_bottom -
																					min_pos_force_bottom)) < 0.005f))
														|| 
														((connection.getForce() < 0) 
															&& (
																	Math.abs((connection.getForce() - min_neg_force_bottom)
																			/ (min_force_bottom - min_neg_force_bottom)) < 0.005f))
												)
										)
										|| 
										// Top
										(
											(startNode.getName().startsWith("T")) && (endNode.getName().startsWith("T")) && 
												(
														((connection.getForce() >= 0) 
															&& (
																	((connection.getForce() - min_pos_force_top) / (max_force_top
																			- min_pos_force_top)) < 0.005f))
														|| 
														((connection.getForce() < 0) 
															&& (
																	Math.abs((connection.getForce() - min_neg_force_top)
																			/ (min_force_top - min_neg_force_top)) < 0.005f))
												)
										)
										|| 
										// Web
										(	
											(
												((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("T")))
												|| 
												((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("B")))
											)
												&& 
												(
														((connection.getForce() >= 0) 
															&& (
																	((connection.getForce() - min_pos_force_web) / (max_force_web
																			- min_pos_force_web)) < 0.005f))
														|| 
														((connection.getForce() < 0) 
															&& (
																	Math.abs((connection.getForce() - min_neg_force_web)
																			/ (min_force_web - min_neg_force_web)) < 0.005f))
												)
										)
									)
								)
						))
						{
							// Influence uses the global max_force/min_force, not the lamella's own
							// extremes. A negative force divided by the negative min_force is also
							// positive, so both signs grow the cones. With influence 0.5,
							// bottomRadius is 10 + 0.5 * 20 = 20.
							float influence = 0f;

							if (connection.getForce() >= 0)
								influence = connection.getForce() / max_force;
							else
								influence = connection.getForce() / min_force;

							// Get the old transform type node for the member direction and position
							// Add and modify scene rotation
							X3DNode memberTransformScene = mainScene.getNamedNode("connectionRotationXZ-" + i);
							// Get the old transform node for the members rotation
							MFNode memberTransformSceneChildrenField = (MFNode) memberTransformScene.getField("children");
							X3DNode shapeScene = (X3DNode) memberTransformSceneChildrenField.get1Value(0);

							// Arrowheads
							// Create a new transform type node for the member
							// But set the members start position for the member in this transform
							X3DNode memberTransform = mainScene.createNode("Transform");
							MFNode memberTransformChildrenField = (MFNode) memberTransform.getField("children");
							SFVec3f memberTranslationField = (SFVec3f) memberTransform.getField("translation");
							float[] translation = { 0f, 0f, 0f };
							memberTranslationField.setValue(translation);

							// Switch node holding both cone transforms
							X3DNode switchNode = mainScene.createNode("Switch");
							SFInt32 choiceField = (SFInt32) switchNode.getField("whichChoice");
							// whichChoice 0 renders only nodeTransformCone1. The second cone is
							// built but stays hidden until the choice changes.
							choiceField.setValue(0);

							MFNode switchNodeChildrenField = (MFNode) switchNode.getField("children");

							// Create a transform child node under the member geometry transform node
							X3DNode nodeTransformCone1 = mainScene.createNode("Transform");
							MFNode nodeTransformCylinderChildrenField = (MFNode) nodeTransformCone1.getField("children");
							SFVec3f nodeTranslationCylinderField = (SFVec3f) nodeTransformCone1.getField("translation");
							// The X3D Cone is centred on its origin with the apex at +height/2,
							// and height here is 20. For tension, cone1 sits at y = +10 with its
							// apex at +20, pointing outward. For compression it sits at -10 with
							// its apex at 0, pointing toward the member centre.
							float[] transl = { 0f, connection.getForce() < 0 ? -initialNodeRadius : initialNodeRadius, 0f };
							nodeTranslationCylinderField.setValue(transl);

							// Create a shape child node under this transform node
							X3DNode shape1 = mainScene.createNode("Shape");
							// Supply this shape with a geometry type node -
							// Cone
							SFNode shape_geometry = (SFNode) shape1.getField("geometry");
							X3DNode cylinder = mainScene.createNode("Cone");
							// Radius and height of the 3D cone
							SFFloat cylinder_radius = (SFFloat) cylinder.getField("bottomRadius");
							cylinder_radius.setValue(initialNodeRadius + (influence * 20.0f));
							SFFloat cylinder_height = (SFFloat) cylinder.getField("height");
							cylinder_height.setValue(initialNodeRadius * 2.0f);
							shape_geometry.setValue(cylinder);

							// Create a shape appearance for the member
							SFNode shape_appearance = (SFNode) shape1.getField("appearance");
							X3DNode appearance = mainScene.createNode("Appearance");
							SFNode material_appearance = (SFNode) appearance.getField("material");
							X3DNode material = mainScene.createNode("Material");

							// Create the material appearance for this member
							SFFloat ambientIntensity_material = (SFFloat) material.getField("ambientIntensity");
							ambientIntensity_material.setValue(1.0f);
							SFFloat shininess_material = (SFFloat) material.getField("shininess");
							shininess_material.setValue(0.6f);
							SFFloat transparency_material = (SFFloat) material.getField("transparency");
							// Opacity per lamella: top, bottom, web
							if ((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("T")))
								transparency_material.setValue(1 - opacity[0]);
							else if ((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("B")))
								transparency_material.setValue(1 - opacity[1]);
							else if ( ((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("B")))
									|| ((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("T"))) )
								transparency_material.setValue(1 - opacity[2]);

							// Give the cone a fixed color
							SFColor diffuseColor_material = (SFColor) material.getField("diffuseColor");
							float[] newColor = null;
							{
								newColor = new float[]
								{ 0.9f, 0.5f, 0.1f };
							}
							diffuseColor_material.setValue(newColor);

							// Assign this material to this current shape
							material_appearance.setValue(material);
							// Assign the appearance to the current shape
							shape_appearance.setValue(appearance);

							// Create a transform child node under the member arrowhead transform node
							X3DNode nodeTransformCone2 = mainScene.createNode("Transform");
							MFNode nodeTransformConeChildrenField = (MFNode) nodeTransformCone2.getField("children");
							SFVec3f nodeTranslationConeField = (SFVec3f) nodeTransformCone2.getField("translation");
							// Mirrors cone1: opposite offset and, below, a 180 degree turn. The
							// two apexes therefore meet at y = 0 under compression and point away
							// from each other under tension.
							float[] trans = { 0f, connection.getForce() < 0 ? initialNodeRadius : -initialNodeRadius, 0f };
							nodeTranslationConeField.setValue(trans);

							// Rotate 180 degrees around the x-axis
							SFRotation nodeRotationField = (SFRotation) nodeTransformCone2.getField("rotation");
							// Axis-angle rotation: x axis, pi radians.
							float[] rot = { 1.0f, 0f, 0f, (float) Math.PI };
							nodeRotationField.setValue(rot);

							// Create a shape child node under this transform node
							X3DNode shape2 = mainScene.createNode("Shape");
							// Supply this shape with a geometry type node -
							// Cone
							SFNode shape_geometry1 = (SFNode) shape2.getField("geometry");
							X3DNode cylinder1 = mainScene.createNode("Cone");
							// Radius and height of the 3D cone
							SFFloat cylinder_radius1 = (SFFloat) cylinder1.getField("bottomRadius");
							cylinder_radius1.setValue(initialNodeRadius + (influence * 20.0f));
							SFFloat cylinder_height1 = (SFFloat) cylinder1.getField("height");
							cylinder_height1.setValue(initialNodeRadius * 2.0f);
							shape_geometry1.setValue(cylinder1);

							// Create a shape appearance for the member
							SFNode shape_appearance1 = (SFNode) shape2.getField("appearance");
							X3DNode appearance1 = mainScene.createNode("Appearance");
							SFNode material_appearance1 = (SFNode) appearance1.getField("material");
							X3DNode material1 = mainScene.createNode("Material");

							// Create the material appearance for this member
							SFFloat ambientIntensity_material1 = (SFFloat) material1.getField("ambientIntensity");
							ambientIntensity_material1.setValue(1.0f);
							SFFloat shininess_material1 = (SFFloat) material1.getField("shininess");
							shininess_material1.setValue(0.6f);
							SFFloat transparency_material1 = (SFFloat) material1.getField("transparency");
							// Opacity per lamella: top, bottom, web
							if ((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("T")))
								transparency_material1.setValue(1 - opacity[0]);
							else if ((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("B")))
								transparency_material1.setValue(1 - opacity[1]);
							else if ( ((startNode.getName().startsWith("T")) && (endNode.getName().startsWith("B")))
									|| ((startNode.getName().startsWith("B")) && (endNode.getName().startsWith("T"))) )
								transparency_material1.setValue(1 - opacity[2]);

							// Give the cone a fixed color
							SFColor diffuseColor_material1 = (SFColor) material1.getField("diffuseColor");
							float[] newColor1 = null;
							{
								{
									newColor1 = new float[]
									{ 0.9f, 0.5f, 0.1f };
								}
							}
							diffuseColor_material1.setValue(newColor1);

							// Assign this material to this current shape
							material_appearance1.setValue(material1);
							// Assign the appearance to the current shape
							shape_appearance1.setValue(appearance1);

							// Add the shape to transformDraw
							nodeTransformCylinderChildrenField.setValue(1, new X3DNode[]
							{ shape1 });
							nodeTransformConeChildrenField.setValue(1, new X3DNode[]
							{ shape2 });

							// Add the members transform geometry to the rotation transform
							switchNodeChildrenField.setValue(2, new X3DNode[]
							{ nodeTransformCone1, nodeTransformCone2 });

							// Add member transform to the grand current
							// transform node representing the x3d Shape
							memberTransformChildrenField.setValue(1, new X3DNode[]
							{ switchNode });

							// Add member rotation and position transform to the memberSceneRotation
							memberTransformSceneChildrenField.setValue(2, new X3DNode[]
							{ shapeScene, memberTransform });

							// Register the new nodes under per-index names so they can be looked
							// up later by name.
							mainScene.updateNamedNode("stressglyph-" + i, memberTransform);
							mainScene.updateNamedNode("switch_glyph-" + i, switchNode);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			for (int i = 0; i < connectionList.size(); i++)
			{
				Connection connection = connectionList.get(i);

				if (!connection.isColumn())
				{
					try
					{
						// Get the old transform member position cube
						// Add and modify scene rotation
						X3DNode memberTransformScene = mainScene.getNamedNode("connectionRotationXZ-" + i);
						// Get the old transform node for the members rotation
						MFNode memberTransformSceneChildrenField = (MFNode) memberTransformScene.getField("children");
						X3DNode shapeScene = (X3DNode) memberTransformSceneChildrenField.get1Value(0);

						// Keep only the member geometry, dropping the glyph cones
						memberTransformSceneChildrenField.setValue(1, new X3DNode[]
						{ shapeScene });
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		// Runs after both the show and the hide paths, refreshing listeners, the scene graph,
		// opacity and colour.
		removeListeners();
		initListeners();
		updateXj3DSceneGraph();
		updateOpacity();
		updateColor();
	}
}
