package org.brararix;
import java.util.ArrayList;

import org.lornelia.Column;
import org.jallatix.ActionStack;
import org.jallatix.ActionStackEvent;
import org.jallatix.ActionStackItem;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.web3d.x3d.sai.MFNode;
import org.web3d.x3d.sai.SFColor;
import org.web3d.x3d.sai.SFFloat;
import org.web3d.x3d.sai.SFInt32;
import org.web3d.x3d.sai.SFNode;
import org.web3d.x3d.sai.SFVec3f;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DScene;

/**
 * This class is the superclass to all units. It handles the rendering
 * of nodes and connections, including force glyphs.
 */
public abstract class Unit {

    protected ArrayList<Node> pointList;
    protected ArrayList<Connection> connectionList;
    protected X3DScene mainScene;
    private float min_force;
    private float max_force;
    private float min_force_top;
    private float max_force_top;
    private float min_force_bottom;
    private float max_force_bottom;
    private float min_force_web;
    private float max_force_web;
    private float[] opacity;

    private boolean canChangeInteractionState;

    private boolean showingLoadColor;
    private boolean showingForceColor;
    private boolean showingMaxForceColor;
    private boolean showingForceGlyphCylinders;
    private boolean showingMaxForceGlyphCylinders;

    private static float initialNodeRadius = 10f;

    /**
     * These arrays are passed straight to setValue. Changing an element changes the color that
     * every later update writes.
     */
    private static float topColor[] = {0.48f, 0.19f, 0.58f}; //purple
    private static float botColor[] = {0f, 0.53f, 0.21f}; //green 
    private static float webColor[] = {0.6f, 0.6f, 0.6f}; //gray
    private static float nodeColor[] = {0.3f, 0.3f, 0.3f}; //gray

    public enum UnitState {

        EDITING,
        ANALYZING
    }

    protected UnitState interactionState;

    private ActionStack undoStack;
    private ActionStack redoStack;

    /**
     * Draws an extra cylinder around each non-column member whose force is at the extreme of its
     * group: the maximum when minimum is false, the value nearest zero when it is true. Groups
     * come from the first letter of the two end node names: both "B" is bottom, both "T" is top,
     * one of each is web. Nothing happens while editing.
     */
    public void HighlightForceGlyphCylinders(boolean state, boolean minimum) {
        System.out.println(getClass().toString() + ".HighlightForceGlyphCylinders()");
        if (interactionState == UnitState.EDITING) {
            return;
        }
        showingMaxForceGlyphCylinders = state;
        // Switching the highlight off while plain glyphs are on hands over to
        // ShowForceGlyphCylinders and returns, so the listener and scene refresh at the end of
        // this method is skipped.
        if (!showingMaxForceGlyphCylinders && showingForceGlyphCylinders) {
            ShowForceGlyphCylinders(true);
            return;
        }
        if (state) {
            // Positive candidates start at the group maximum and negative ones at the group
            // minimum, so the scan can only move them toward zero.
            float min_pos_force_bottom = this.max_force_bottom;
            float min_pos_force_top = this.max_force_top;
            float min_pos_force_web = this.max_force_web;
            float min_neg_force_bottom = this.min_force_bottom;
            float min_neg_force_top = this.min_force_top;
            float min_neg_force_web = this.min_force_web;

            if (minimum) {
                // Finds, per group, the smallest non-negative force and the negative force closest
                // to zero. Bottom forces {-50, -5, 3, 40} with max_force_bottom 40 and
                // min_force_bottom -50 give 3 and -5.
                for (int i = 0; i < connectionList.size(); i++) {
                    Connection c = connectionList.get(i);
                    Node p1 = c.getP1();
                    Node p2 = c.getP2();

                    if (p1.getName().startsWith("B") && p2.getName().startsWith("B") && c.getForce() >= 0 && c.getForce() < min_pos_force_bottom) {
                        min_pos_force_bottom = c.getForce();
                    }
                    if (p1.getName().startsWith("B") && p2.getName().startsWith("B") && c.getForce() < 0 && c.getForce() > min_neg_force_bottom) {
                        min_neg_force_bottom = c.getForce();
                    }
                    if (p1.getName().startsWith("T") && p2.getName().startsWith("T") && c.getForce() >= 0 && c.getForce() < min_pos_force_top) {
                        min_pos_force_top = c.getForce();
                    }
                    if (p1.getName().startsWith("T") && p2.getName().startsWith("T") && c.getForce() < 0 && c.getForce() > min_neg_force_top) {
                        min_neg_force_top = c.getForce();
                    }
                    if ((p1.getName().startsWith("B") && p2.getName().startsWith("T") || p1.getName().startsWith("T") && p2.getName().startsWith("B")) && c.getForce() >= 0 && c.getForce() < min_pos_force_web) {
                        min_pos_force_web = c.getForce();
                    }
                    if ((p1.getName().startsWith("B") && p2.getName().startsWith("T") || p1.getName().startsWith("T") && p2.getName().startsWith("B")) && c.getForce() < 0 && c.getForce() > min_neg_force_web) {
                        min_neg_force_web = c.getForce();
                    }
                }
            }

            for (int i = 0; i < connectionList.size(); i++) {
                Connection c = connectionList.get(i);
                Node p1 = c.getP1();
                Node p2 = c.getP2();
                if (!c.isColumn()) {
                    // Each member has its own try block, so a missing named node or field for one
                    // member prints a trace and the remaining members are still processed.
                    try {
                        // Maximum mode keeps members within 0.5% of the group extreme: with
                        // max_force_top 200, only tension above 199 qualifies. Minimum mode maps
                        // each force onto the span from the nearest-to-zero value to the extreme
                        // and keeps those in the lowest 0.5%: with span 3 to 40, only forces below
                        // 3.185 qualify.
                        if (!minimum && ((p1.getName().startsWith("B") && p2.getName().startsWith("B")
                                && ((c.getForce() >= 0 && c.getForce() / max_force_bottom > 0.995f) || (c.getForce() < 0 && Math.abs(c.getForce() / min_force_bottom) > 0.995f)))
                                || (p1.getName().startsWith("T") && p2.getName().startsWith("T")
                                && ((c.getForce() >= 0 && c.getForce() / max_force_top > 0.995f) || (c.getForce() < 0 && Math.abs(c.getForce() / min_force_top) > 0.995f)))
                                || ((p1.getName().startsWith("B") && p2.getName().startsWith("T") || p1.getName().startsWith("T") && p2.getName().startsWith("B"))
                                && ((c.getForce() >= 0 && c.getForce() / max_force_web > 0.995f) || (c.getForce() < 0 && Math.abs(c.getForce() / min_force_web) > 0.995f))))
                                || (minimum && ((p1.getName().startsWith("B") && p2.getName().startsWith("B")
                                && ((c.getForce() >= 0 && (c.getForce() - min_pos_force_bottom) / (max_force_bottom - min_pos_force_bottom) < 0.005f)
                                || (c.getForce() < 0 && Math.abs((c.getForce() - min_neg_force_bottom) / (min_force_bottom - min_neg_force_bottom)) < 0.005f)))
                                || (p1.getName().startsWith("T") && p2.getName().startsWith("T")
                                && ((c.getForce() >= 0 && (c.getForce() - min_pos_force_top) / (max_force_top - min_pos_force_top) < 0.005f)
                                || (c.getForce() < 0 && Math.abs((c.getForce() - min_neg_force_top) / (min_force_top - min_neg_force_top)) < 0.005f)))
                                || ((p1.getName().startsWith("B") && p2.getName().startsWith("T") || p1.getName().startsWith("T") && p2.getName().startsWith("B"))
                                && ((c.getForce() >= 0 && (c.getForce() - min_pos_force_web) / (max_force_web - min_pos_force_web) < 0.005f)
                                || (c.getForce() < 0 && Math.abs((c.getForce() - min_neg_force_web) / (min_force_web - min_neg_force_web)) < 0.005f)))))) {

                            // Scaled against the overall extremes, not the group ones. Compression
                            // divides two negatives, so influence stays positive. Force -30 with
                            // min_force -60 gives 0.5.
                            float influence = 0;
                            if (c.getForce() >= 0) {
                                influence = c.getForce() / max_force;
                            } else {
                                influence = c.getForce() / min_force;
                            }

                            // Scene nodes are looked up by list index. connectionList order must
                            // match the indices used when the scene nodes were named.
                            X3DNode memberTransformScene = mainScene.getNamedNode("connectionRotationXZ-" + i);
                            MFNode memberTransformSceneChildrenField = (MFNode) memberTransformScene.getField("children");
                            X3DNode shapeScene = memberTransformSceneChildrenField.get1Value(0);

                            //create the force indicator glyph
                            X3DNode memberTransform = mainScene.createNode("Transform");
                            MFNode memberTransformChildrenField = (MFNode) memberTransform.getField("children");
                            SFVec3f memberTranslationField = (SFVec3f) memberTransform.getField("translation");
                            float translation[] = new float[3];
                            translation[0] = 0;
                            translation[1] = 0;
                            translation[2] = 0;
                            memberTranslationField.setValue(translation);

                            X3DNode nodeTransformCone1 = mainScene.createNode("Transform");
                            MFNode nodeTransformCylinderChildrenField = (MFNode) nodeTransformCone1.getField("children");
                            SFVec3f nodeTranslationCylinderField = (SFVec3f) nodeTransformCone1.getField("translation");
                            float transl[] = new float[3];
                            transl[0] = 0;
                            transl[1] = 0;
                            transl[2] = 0;
                            nodeTranslationCylinderField.setValue(transl);

                            //switch node
                            X3DNode switchNode = mainScene.createNode("Switch");
                            SFInt32 choiceField = (SFInt32) switchNode.getField("whichChoice");
                            choiceField.setValue(0);
                            MFNode switchNodeChildrenField = (MFNode) switchNode.getField("children");

                            X3DNode shape1 = mainScene.createNode("Shape");
                            SFNode shape_geometry = (SFNode) shape1.getField("geometry");
                            X3DNode cylinder = mainScene.createNode("Cylinder");
                            SFFloat cylinder_radius = (SFFloat) cylinder.getField("radius");
                            // Radius grows linearly with influence: 0 gives 6, 0.5 gives 18.5, 1
                            // gives 31.
                            cylinder_radius.setValue(initialNodeRadius - 4 + influence * 25);
                            SFFloat cylinder_height = (SFFloat) cylinder.getField("height");
                            // Shortened by two node radii, 20 units in total, so a member of
                            // length 300 gets a 280-high glyph.
                            cylinder_height.setValue(((float) c.getLength() - initialNodeRadius * 2));
                            shape_geometry.setValue(cylinder);

                            SFNode shape_appearance = (SFNode) shape1.getField("appearance");
                            X3DNode appearance = mainScene.createNode("Appearance");
                            SFNode material_appearance = (SFNode) appearance.getField("material");
                            X3DNode material = mainScene.createNode("Material");
                            SFFloat ambientIntensity_material = (SFFloat) material.getField("ambientIntensity");
                            ambientIntensity_material.setValue(1f);
                            SFFloat shininess_material = (SFFloat) material.getField("shininess");
                            shininess_material.setValue(0.6f);
                            SFFloat transparency_material = (SFFloat) material.getField("transparency");
                            // opacity holds top, bottom and web in indices 0, 1 and 2, the same
                            // slots the set*Opacity methods write.
                            if (p1.getName().startsWith("T") && p2.getName().startsWith("T")) {
                                transparency_material.setValue(1 - opacity[0]);
                            } else if (p1.getName().startsWith("B") && p2.getName().startsWith("B")) {
                                transparency_material.setValue(1 - opacity[1]);
                            } else if ((p1.getName().startsWith("T") && p2.getName().startsWith("B")) || (p1.getName().startsWith("B") && p2.getName().startsWith("T"))) {
                                transparency_material.setValue(1 - opacity[2]);
                            }
                            SFColor diffuseColor_material = (SFColor) material.getField("diffuseColor");
                            float[] newColor = new float[3];
                            if (c.getForce() >= 0) {
                                newColor[0] = getTensionColor()[0];
                                newColor[1] = getTensionColor()[1];
                                newColor[2] = getTensionColor()[2];
                            } else {
                                newColor[0] = getCompressionColor()[0];
                                newColor[1] = getCompressionColor()[1];
                                newColor[2] = getCompressionColor()[2];
                            }
                            diffuseColor_material.setValue(newColor);

                            material_appearance.setValue(material);
                            shape_appearance.setValue(appearance);

                            switchNodeChildrenField.setValue(1, new X3DNode[]{shape1});

                            nodeTransformCylinderChildrenField.setValue(1, new X3DNode[]{switchNode});
                            memberTransformChildrenField.setValue(1, new X3DNode[]{nodeTransformCone1});
                            // Child 0 is always kept as the member shape and the glyph goes in
                            // slot 1. Calling this again replaces the glyph instead of adding a
                            // second one.
                            memberTransformSceneChildrenField.setValue(1 + 1, new X3DNode[]{shapeScene, memberTransform});

                            mainScene.updateNamedNode("stressglyph-" + i, memberTransform);
                            mainScene.updateNamedNode("switch_glyph-" + i, switchNode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            for (int i = 0; i < connectionList.size(); i++) {
                Connection c = connectionList.get(i);
                if (!c.isColumn()) {
                    try {
                        X3DNode memberTransformScene = mainScene.getNamedNode("connectionRotationXZ-" + i);
                        MFNode memberTransformSceneChildrenField = (MFNode) memberTransformScene.getField("children");
                        X3DNode shapeScene = memberTransformSceneChildrenField.get1Value(0);
                        // Cuts the children back to the member shape alone, which drops any glyph
                        // put in slot 1.
                        memberTransformSceneChildrenField.setValue(1, new X3DNode[]{shapeScene});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Apply the new changes to the XJ3D scene graph
        removeListeners();
        // Listeners are removed before being added again so each one stays registered once after
        // the scene nodes change.
        initListeners();
        updateXj3DSceneGraph();
        updateOpacity();
        updateColor();
    }

    /**
     * Recolors members: extreme tension and compression get their own colors, and everything else
     * in a group gets the no-force color. With state false, members go back to their group colors.
     * Unlike the glyph method, minimum here compares force / extreme directly against 0.005, with
     * no nearest-to-zero offset.
     */
    public void HighlightForceColor(boolean state, boolean minimum) {
        System.out.println(getClass().toString() + ".HighlightForceColor()");
        if (interactionState == UnitState.EDITING) {
            return;
        }
        showingMaxForceColor = state;
        // Switching off while plain force colors are shown hands over to ShowForceColor and
        // returns before the refresh below.
        if (!showingMaxForceColor && showingForceColor) {
            ShowForceColor(true);
            return;
        }
        for (int i = 0; i < connectionList.size(); i++) {
            Connection c = connectionList.get(i);
            Node p1 = c.getP1();
            Node p2 = c.getP2();

            X3DNode material = mainScene.getNamedNode("member_material-" + i);
            SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
            float[] newColor = new float[3];
            if (p1.getName().startsWith("B") && p2.getName().startsWith("B")) {
                if (state) {
                    if (!minimum && ((c.getForce() >= 0 && c.getForce() / max_force_bottom > 0.995f)) || (minimum && (c.getForce() >= 0 && c.getForce() / max_force_bottom < 0.005f))) {
                        newColor = getTensionColor();
                    } else if ((!minimum && c.getForce() < 0 && Math.abs(c.getForce() / min_force_bottom) > 0.995f) || (minimum && (c.getForce() < 0 && Math.abs(c.getForce() / min_force_bottom) < 0.005f))) {
                        newColor = getCompressionColor();
                    } else {
                        newColor = getNoForceColor();
                    }
                } else {
                    newColor = botColor;
                }
            } else if (p1.getName().startsWith("T") && p2.getName().startsWith("T")) {
                if (state) {
                    if ((!minimum && (c.getForce() >= 0 && c.getForce() / max_force_top > 0.995f)) || (minimum && (c.getForce() >= 0 && c.getForce() / max_force_top < 0.005f))) {
                        newColor = getTensionColor();
                    } else if ((!minimum && c.getForce() < 0 && Math.abs(c.getForce() / min_force_top) > 0.995f) || (minimum && (c.getForce() < 0 && Math.abs(c.getForce() / min_force_top) < 0.005f))) {
                        newColor = getCompressionColor();
                    } else {
                        newColor = getNoForceColor();
                    }
                } else {
                    newColor = topColor;
                }
            } else if ((p1.getName().startsWith("B") && p2.getName().startsWith("T") || p1.getName().startsWith("T") && p2.getName().startsWith("B"))) {
                if (state) {
                    if ((!minimum && (c.getForce() >= 0 && c.getForce() / max_force_web > 0.995f)) || (minimum && (c.getForce() >= 0 && c.getForce() / max_force_web < 0.005f))) {
                        newColor = getTensionColor();
                    } else if ((!minimum && c.getForce() < 0 && Math.abs(c.getForce() / min_force_web) > 0.995f) || (minimum && (c.getForce() < 0 && Math.abs(c.getForce() / min_force_web) < 0.005f))) {
                        newColor = getCompressionColor();
                    } else {
                        newColor = getNoForceColor();
                    }
                } else {
                    newColor = webColor;
                }
            } else if (c.isColumn()) {
                newColor = Column.getColumnColor();
            }
            diffuseColorField.setValue(newColor);
        }
        // Apply the new changes to the XJ3D scene graph
        removeListeners();
        initListeners();
        updateXj3DSceneGraph();
        updateOpacity();
    }

    /**
     * Saves the current nodes and connections, with their list indices, to the redo stack before
     * popping the undo stack. It then either drops items added since that snapshot or copies the
     * stored values back in place. Selection is always cleared afterwards.
     */
    public void undo() {
        System.out.println(getClass().toString() + ".undo()");
        if (canChangeInteractionState && getInteractionState() == UnitState.ANALYZING) {
            setInteractionState(UnitState.EDITING);
        }
        System.out.println("undo()");

        /* Add current state to the redo stack */
        ActionStackEvent stackEvent = new ActionStackEvent(this);
        for (int i = 0; i < pointList.size(); i++) {
            ActionStackItem item = new ActionStackItem(pointList.get(i), i);
            stackEvent.AddItemToStack(item);
        }
        for (int i = 0; i < connectionList.size(); i++) {
            ActionStackItem item = new ActionStackItem(connectionList.get(i), i);
            stackEvent.AddItemToStack(item);
        }
        // This happens before the pop, so an empty undo stack (PopAction returning null) restores
        // nothing but still pushes the current state onto redo.
        fireRedoEvent(stackEvent);

        /* Get the old state from the undo stack */
        ArrayList<ActionStackItem> actionList = undoStack.PopAction();
        if (actionList != null) {

            // A shorter snapshot means items were added since it was taken. Those extra items are
            // removed rather than restored, and no values are copied back in this branch.
            if (actionList.size() < connectionList.size() + pointList.size()) {
                //items have been deleted

                ArrayList<Connection> connectionDelList = new ArrayList<Connection>();
                ArrayList<Node> nodeDelList = new ArrayList<Node>();

                // first, look for all the deleted connections and nodes
                for (int j = 0; j < this.connectionList.size(); j++) {
                    boolean found = false;
                    Connection c = connectionList.get(j);
                    for (int i = 0; i < actionList.size(); i++) {
                        ActionStackItem item = actionList.get(i);
                        Connection connection = item.GetConnection();
                        if (connection != null) {
                            // Connections are matched by endpoint identity, not by value, so a
                            // connection with copied endpoint nodes counts as missing.
                            if (connection.getP1() == c.getP1() && connection.getP2() == c.getP2()) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        // The scene node name uses index j in the current numbering. That is why
                        // removal from the lists waits until both scans are done: removing earlier
                        // would shift later indices.
                        X3DNode connectionTransform = mainScene.getNamedNode("connectionTransform-" + j);
                        mainScene.removeRootNode(connectionTransform);
                        connectionDelList.add(c);
                    }
                }

                for (int j = 0; j < this.pointList.size(); j++) {
                    boolean found = false;
                    Node n = pointList.get(j);
                    for (int i = 0; i < actionList.size(); i++) {
                        ActionStackItem item = actionList.get(i);
                        Node node = item.GetNode();
                        if (node != null) {
                            if (Node.compare(node, n)) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        // Nodes whose names start with "U" have no "node_ext-" scene node, so only
                        // the list entry is dropped.
                        if (!n.getName().startsWith("U")) {
                            X3DNode nodeExtTransform = mainScene.getNamedNode("node_ext-" + j);
                            mainScene.removeRootNode(nodeExtTransform);
                        }
                        nodeDelList.add(n);
                    }
                }

                // Then remove them from the connectionList and pointList
                for (int i = 0; i < connectionDelList.size(); i++) {
                    connectionList.remove(connectionDelList.get(i));
                }
                for (int i = 0; i < nodeDelList.size(); i++) {
                    pointList.remove(nodeDelList.get(i));
                }
            } else {
                for (int i = 0; i < actionList.size(); i++) {
                    ActionStackItem item = actionList.get(i);
                    Node node = item.GetNode();
                    Connection connection = item.GetConnection();
                    if (node != null) {
                        // Copies into the object already at the stored index, so list order must
                        // be unchanged since the snapshot was taken.
                        pointList.get(item.GetPositionInVector()).Clone(node);
                    } else if (connection != null) {
                        connectionList.get(item.GetPositionInVector()).Clone(connection);
                    }
                }
            }
            // Apply the new changes to the XJ3D scene graph
            updateXj3DSceneGraph();
            updateOpacity();
            updateColor();
        }
        selectAll(false);
    }

    /**
     * The mirror of undo: saves the current state to the undo stack, then copies redo values back
     * by index. It has no branch for added or removed items, so list sizes must match the
     * snapshot.
     */
    public void redo() {
        System.out.println(getClass().toString() + ".redo()");
        if (canChangeInteractionState && getInteractionState() == UnitState.ANALYZING) {
            setInteractionState(UnitState.EDITING);
        }
        /* Add current state to the undo stack */
        ActionStackEvent stackEvent = new ActionStackEvent(this);
        for (int i = 0; i < pointList.size(); i++) {
            ActionStackItem item = new ActionStackItem(pointList.get(i), i);
            stackEvent.AddItemToStack(item);
        }
        for (int i = 0; i < connectionList.size(); i++) {
            ActionStackItem item = new ActionStackItem(connectionList.get(i), i);
            stackEvent.AddItemToStack(item);
        }
        fireUndoEvent(stackEvent);

        /* Get the old state from the redo stack */
        ArrayList<ActionStackItem> actionList = redoStack.PopAction();
        if (actionList != null) {
            for (int i = 0; i < actionList.size(); i++) {
                ActionStackItem item = actionList.get(i);
                Node node = item.GetNode();
                Connection connection = item.GetConnection();
                if (node != null) {
                    pointList.get(item.GetPositionInVector()).Clone(node);
                } else if (connection != null) {
                    connectionList.get(item.GetPositionInVector()).Clone(connection);
                }
            }
            // Apply the new changes to the XJ3D scene graph
            updateXj3DSceneGraph();
            updateOpacity();
            updateColor();
        }
        selectAll(false);
    }

    /**
     * Slot 0 is top, 1 is bottom and 2 is web. The same slots pick the glyph transparency, which
     * is 1 - opacity.
     */
    public void setTopOpacity(float o) {
        opacity[0] = o;
        updateOpacity();
    }

    public void setBottomOpacity(float o) {
        opacity[1] = o;
        updateOpacity();
    }

    public void setWebOpacity(float o) {
        opacity[2] = o;
        updateOpacity();
    }

    /**
     * Resets node and member colors to selection or group colors. Each part is skipped while load
     * colors or force colors are shown, so those views are not overwritten.
     */
    private void updateColor() {
        System.out.println(getClass().toString() + ".updateColor()");
        if (!showingLoadColor) {
            for (int i = 0; i < pointList.size(); i++) {
                Node p = pointList.get(i);
                // "U" nodes have no "material-" scene node to color.
                if (!p.getName().startsWith("U")) {
                    X3DNode material = mainScene.getNamedNode("material-" + i);
                    SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                    float newColor[] = new float[3];
                    if (p.isSelected()) {
                        newColor = getSelectedColor();
                    } else {
                        newColor = nodeColor;
                    }
                    diffuseColorField.setValue(newColor);
                }
            }
        }
        if (!showingForceColor && !showingMaxForceColor) {
            for (int i = 0; i < connectionList.size(); i++) {
                Connection c = connectionList.get(i);
                Node p1 = c.getP1();
                Node p2 = c.getP2();
                X3DNode material = mainScene.getNamedNode("member_material-" + i);
                SFColor diffuseColorField = (SFColor) material.getField("diffuseColor");
                float newColor[] = new float[3];
                // Selection takes priority over the group color.
                if (c.isSelected()) {
                    newColor = getSelectedColor();
                } else if (p1.getName().startsWith("B") && p2.getName().startsWith("B")) {
                    newColor = botColor;
                } else if (p1.getName().startsWith("T") && p2.getName().startsWith("T")) {
                    newColor = topColor;
                } else if (p1.getName().startsWith("T") && p2.getName().startsWith("B") || p1.getName().startsWith("B") && p2.getName().startsWith("T")) {
                    newColor = webColor;
                } else if (c.isColumn()) {
                    newColor = Column.getColumnColor();
                }
                diffuseColorField.setValue(newColor);
            }
        }
    }
}
