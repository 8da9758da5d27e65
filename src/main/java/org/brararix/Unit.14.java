package org.brararix;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.lornelia.Column;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.beltetro.Geometry;
import org.cysazo.MainWindow;
import org.selection.TouchConnectionSelection;
import org.selection.TouchNodeSelection;
import org.web3d.x3d.sai.MFString;
import org.web3d.x3d.sai.SFBool;
import org.web3d.x3d.sai.SFRotation;
import org.web3d.x3d.sai.SFVec3f;
import org.web3d.x3d.sai.X3DFieldEvent;
import org.web3d.x3d.sai.X3DFieldEventListener;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DScene;

/**
 * Base for a structure made of nodes and connecting members shown in an X3D scene. Its listeners
 * keep the HUD tooltip, the hover selection and the node markers in step with the pointer and the
 * view.
 */
public abstract class Unit {

    protected ArrayList<Node> pointList;
    protected ArrayList<Connection> connectionList;
    protected X3DScene mainScene;
    private MainWindow.Action action;
    private boolean mouseButtonPressed;
    /**
     * Counts overlapping hovers, from 0 to 2; the tooltip is cleared only when it reaches 0.
     */
    private int mouseOverCount;
    private boolean showingLoadColor;
    private boolean showingForceColor;
    private boolean showingMaxForceColor;
    private Column column;
    private Geometry geometry;
    private TouchNodeSelection touchNodeSelection;
    private TouchConnectionSelection touchConnectionSelection;
    
    /**
     * EDITING and ANALYZING choose which values the tooltips show.
     */
    public enum UnitState { EDITING, ANALYZING };
    protected UnitState interactionState;
    
    /**
     * This class is a listener for changes in the isOver field.
     */
    class isOverTreatmentClass implements X3DFieldEventListener {

        /**
         * This method is called when the isOver field changes.
         *
         * @param evt provided by the X3D browser
         */
        public void readableFieldChanged(X3DFieldEvent evt) {
            // Hover changes are ignored entirely while a mouse button is held, so a drag neither
            // moves the hover count nor rewrites the tooltip.
            if (!mouseButtonPressed) {
                SFBool source = (SFBool) evt.getSource();
                boolean mouseOver = source.getValue();
                
                // The count stays between 0 and 2. Each "over" raises it and each "out" lowers it,
                // so when the pointer passes straight from one shape to another the old shape's
                // "out" does not clear the tooltip the new shape just wrote.
                if (mouseOver && mouseOverCount < 2) {
                    mouseOverCount++;
                } else if(mouseOverCount > 0 ) {
                    mouseOverCount--;
                }
                if (source.getUserData() instanceof Node) {
                    Node selectedNode = (Node)source.getUserData();
                    int selectedIndex = pointList.indexOf(selectedNode);
                    // The current action decides which helper receives the hover; any other action
                    // sends it to none of them.
                    if (action == MainWindow.Action.MORPHING) {
                        geometry.isOver(selectedIndex, mouseOver);
                    } else if (action == MainWindow.Action.SELECTION || action == MainWindow.Action.NONE ) {
                        touchNodeSelection.isOver(selectedIndex, mouseOver);
                    } else if (action == MainWindow.Action.BASE_PLACEMENT && pointList.get(selectedIndex).getName().startsWith("B")) { 
                        column.isOver(selectedIndex, mouseOver);
                    }
                    // While load colours are shown, leaving a node repaints them and takes this
                    // branch, so the tooltip-clearing branch below is not reached.
                    if (!mouseOver && showingLoadColor) {
                        ShowLoadColor(true);
                    } else if (mouseOver) {
                        // show tool tip
                        NumberFormat nf = NumberFormat.getInstance();
                        // The tooltip always shows two decimals with grouping, in the default
                        // locale; for example, 1234.5 shows as "1,234.50" under a US locale.
                        nf.setMaximumFractionDigits(2);
                        nf.setMinimumFractionDigits(2);
                        nf.setGroupingUsed(true);
                        if(interactionState == UnitState.EDITING) {                    
                            // In editing, nodes named with "T" show position and load (five
                            // lines); all other nodes show position only (three lines).
                            if (selectedNode.getName().startsWith("T")) {
                                X3DNode text = mainScene.getNamedNode("HUDString");
                                MFString stringField = (MFString) text.getField("string");
                                // This prints the index, coordinates and load to standard output
                                // on every hover over a "T" node.
                                System.out.println("" + selectedIndex + " " + selectedNode.getX() + " " + selectedNode.getY() + " " + selectedNode.getZ() + " " + selectedNode.getLoad());
                                String[] string = {"Node " + selectedIndex + ":", " ", 
                                    " position "
                                    + " x:" + nf.format(selectedNode.getX())
                                    + " y:" + nf.format(selectedNode.getY())
                                    + " z:" + nf.format(selectedNode.getZ()) + " in.", " ",
                                    " load "
                                    + " x:" + nf.format(selectedNode.getExtraLoadVector(0)) + " lb "
                                    + " y:" + nf.format((selectedNode.getLoad() + selectedNode.getExtraLoadVector(1))) + " lb "
                                    + " z:" + nf.format(selectedNode.getExtraLoadVector(2)) + " lb"
                                };
                                stringField.setValue(string.length, string);
                                X3DNode box = mainScene.getNamedNode("HUDBox");
                                SFVec3f sizeField = (SFVec3f) box.getField("scale");
                                // The box height follows the number of text lines: 0.264 for
                                // three, 0.44 for five, and 0.608 for seven. The width stays at
                                // 1.9, and the z depth is kept tiny rather than zero.
                                float[] size = {1.9f, .44f, 0.0001f};
                                sizeField.setValue(size);
                                SFVec3f translationField = (SFVec3f) box.getField("translation");
                                // Translation is half the scale, pointing down in y; for example,
                                // {1.9, .44} gives {0.95, -0.22, 0}. A change to the box size
                                // carries its offset along with it.
                                float[] translate = {size[0] / 2, -size[1] / 2, 0};
                                translationField.setValue(translate);
                            } else {
                                X3DNode text = mainScene.getNamedNode("HUDString");
                                MFString stringField = (MFString) text.getField("string");
                                System.out.println("" + selectedIndex + " " + selectedNode.getX() + " " + selectedNode.getY() + " " + selectedNode.getZ() + " " + selectedNode.getLoad());
                                String[] string = {"Node " + selectedIndex + ":", " ", 
                                    " position "
                                    + " x:" + nf.format(selectedNode.getX())
                                    + " y:" + nf.format(selectedNode.getY())
                                    + " z:" + nf.format(selectedNode.getZ()) + " in."};
                                stringField.setValue(string.length, string);
                                X3DNode box = mainScene.getNamedNode("HUDBox");
                                SFVec3f sizeField = (SFVec3f) box.getField("scale");
                                float[] size = {1.9f, .264f, 0.0001f};
                                sizeField.setValue(size);
                                SFVec3f translationField = (SFVec3f) box.getField("translation");
                                float[] translate = {size[0] / 2, -size[1] / 2, 0};
                                translationField.setValue(translate);
                            }
                        } else if (interactionState == UnitState.ANALYZING) {
                            X3DNode text = mainScene.getNamedNode("HUDString");
                            MFString stringField = (MFString) text.getField("string");
                            // In analyzing, the roles are the reverse of editing: "T" nodes show
                            // position and deflection, and other nodes also show load.
                            if (selectedNode.getName().startsWith("T")) {
                                String[] string  = {"Node "+selectedIndex+":", " ",
                                " position "+
                                " x:"+nf.format(selectedNode.getX())+
                                " y:" + nf.format(selectedNode.getY())+
                                " z:"+nf.format(selectedNode.getZ()) + " in." , " ",
                                " deflection "+
                                " x:"+nf.format(selectedNode.getXDisplacement())+
                                " y:" + nf.format(selectedNode.getYDisplacement())+
                                " z:"+nf.format(selectedNode.getZDisplacement()) + " in." } ;
                                stringField.setValue(string.length, string);
                                X3DNode box = mainScene.getNamedNode("HUDBox");
                                SFVec3f sizeField = (SFVec3f)box.getField("scale");
                                float[] size={1.9f,.44f,0.0001f};
                                sizeField.setValue(size);
                                SFVec3f translationField = (SFVec3f)box.getField("translation");
                                float[] translate={size[0]/2,-size[1]/2,0};
                                translationField.setValue(translate);
                            } else {
                                String[] string  = {"Node "+selectedIndex+":", " ",
                                " position "+
                                " x:"+nf.format(selectedNode.getX())+
                                " y:" + nf.format(selectedNode.getY())+
                                " z:"+nf.format(selectedNode.getZ()) + " in." , " ",
                                " deflection "+
                                " x:"+nf.format(selectedNode.getXDisplacement())+
                                " y:" + nf.format(selectedNode.getYDisplacement())+
                                " z:"+nf.format(selectedNode.getZDisplacement()) + " in." , " ",
                                " load "+
                                " x:"+nf.format(selectedNode.getExtraLoadVector(0)) + " lb " +
                                " y:" + nf.format((selectedNode.getLoad() + selectedNode.getExtraLoadVector(1))) + " lb " +
                                " z:"+nf.format( selectedNode.getExtraLoadVector(2)) + " lb" } ;
                                stringField.setValue(string.length, string);
                                X3DNode box = mainScene.getNamedNode("HUDBox");
                                SFVec3f sizeField = (SFVec3f)box.getField("scale");
                                float[] size={1.9f,.608f,0.0001f};
                                sizeField.setValue(size);
                                SFVec3f translationField = (SFVec3f)box.getField("translation");
                                float[] translate={size[0]/2,-size[1]/2,0};
                                translationField.setValue(translate);
                            }
                        }
                    } else { // not mouseover so reset tool tip
                            // The tooltip is cleared only once every hovered shape has been left,
                            // that is, when the count is back to 0.
                            if (mouseOverCount == 0) {
                                X3DNode text = mainScene.getNamedNode("HUDString");
                                MFString stringField = (MFString)text.getField("string");
                                String[] string  = {""} ;
                                stringField.setValue(string.length, string);
                                X3DNode box = mainScene.getNamedNode("HUDBox");
                                SFVec3f sizeField = (SFVec3f)box.getField("scale");
                                // The box is shrunk to 0.0001 on every axis instead of zero to
                                // hide it, and its offset is recomputed from that size.
                                float[] size={0.0001f,0.0001f,0.0001f};
                                sizeField.setValue(size);
                                SFVec3f translationField = (SFVec3f)box.getField("translation");
                                float[] translate={size[0]/2,-size[1]/2,0};
                                translationField.setValue(translate);
                            }
                    }
                } else if (source.getUserData() instanceof Connection) {
                    Connection selectedNode = (Connection)source.getUserData();
                    int selectedIndex = connectionList.indexOf(selectedNode);
                    // indexOf gives -1 for a connection that is not in connectionList; the range
                    // check keeps that index from reaching the selection helper.
                    if ((action == MainWindow.Action.SELECTION || action == MainWindow.Action.NONE) && selectedIndex >= 0 && selectedIndex < connectionList.size())
                        touchConnectionSelection.isOver(selectedIndex, mouseOver);

                    // Force colours take precedence over the max-force highlight; only one
                    // recolouring runs on leaving a member, and either one skips the tooltip
                    // reset.
                    if (!mouseOver && showingForceColor) {
                        ShowForceColor(true);
                    } else if (!mouseOver && showingMaxForceColor) {
                        HighlightForceColor(true, false);
                    } else if (mouseOver) {
                        // show tool tip
                        NumberFormat nf = NumberFormat.getInstance();
                        nf.setMaximumFractionDigits(2);
                        nf.setMinimumFractionDigits(2);
                        nf.setGroupingUsed(true);
                        X3DNode text = mainScene.getNamedNode("HUDString");
                        MFString stringField = (MFString) text.getField("string");
                        if (interactionState == UnitState.ANALYZING) {
                            // A column shows only its area; other members also show stress and
                            // force.
                            if (selectedNode.isColumn()) {
                                String[] string = {"Member " + selectedIndex + ":", " ",
                                    " area  "
                                    + nf.format(selectedNode.getArea()) + " square in."
                                };
                                stringField.setValue(string.length, string);
                                X3DNode box = mainScene.getNamedNode("HUDBox");
                                SFVec3f sizeField = (SFVec3f) box.getField("scale");
                                float[] size = {1.9f, .26f, 0.0001f};
                                sizeField.setValue(size);
                                SFVec3f translationField = (SFVec3f) box.getField("translation");
                                float[] translate = {size[0] / 2, -size[1] / 2, 0};
                                translationField.setValue(translate);
                            } else {
                                String[] string = {"Member " + selectedIndex + ":", " ",
                                    " area  "
                                    + nf.format(selectedNode.getArea()) + " square in.", " ",
                                    " stress  "
                                    + (int)selectedNode.getStress() + " psi", " ",
                                    " force  "
                                    + (int)selectedNode.getForce() + " lb"
                                };
                                stringField.setValue(string.length, string);
                                X3DNode box = mainScene.getNamedNode("HUDBox");
                                SFVec3f sizeField = (SFVec3f) box.getField("scale");
                                float[] size = {1.9f, .608f, 0.0001f};
                                sizeField.setValue(size);
                                SFVec3f translationField = (SFVec3f) box.getField("translation");
                                float[] translate = {size[0] / 2, -size[1] / 2, 0};
                                translationField.setValue(translate);
                            }
                        } else {
                            String[] string = {"Member " + selectedIndex + ":", " ",
                                " size  "+
                                selectedNode.getEDIName(), " ",
                                " area  "+
                                nf.format(selectedNode.getArea()) + " square in." , " ",
                                " length  "+
                                nf.format(selectedNode.getLength()) + " in."
                            } ;
                            stringField.setValue(string.length, string);
                            X3DNode box = mainScene.getNamedNode("HUDBox");
                            SFVec3f sizeField = (SFVec3f)box.getField("scale");
                            float[] size={1.9f,.608f,0.0001f};
                            sizeField.setValue(size);
                            SFVec3f translationField = (SFVec3f)box.getField("translation");
                            float[] translate={size[0]/2,-size[1]/2,0};
                            translationField.setValue(translate);
                        }
                    } else {
                        // not mouseover so reset tool tip
                        if (mouseOverCount == 0) {
                            X3DNode text = mainScene.getNamedNode("HUDString");
                            MFString stringField = (MFString)text.getField("string");
                            String[] string  = {""} ;
                            stringField.setValue(string.length, string);
                            X3DNode box = mainScene.getNamedNode("HUDBox");
                            SFVec3f sizeField = (SFVec3f)box.getField("scale");
                            float[] size={0.0001f,0.0001f,0.0001f};
                            sizeField.setValue(size);
                            SFVec3f translationField = (SFVec3f)box.getField("translation");
                            float[] translate={size[0]/2,-size[1]/2,0};
                            translationField.setValue(translate);
                        } 
                    }                    
                }
                
            }
        }
    }

    /**
     * This class is a listener for changes in the orientation.
     */
    class orientationChangedTreatmentClass implements X3DFieldEventListener {

        /**
         * This method is called when the orientation changes; it turns each
         * node's markers to follow it.
         *
         * @param evt provided by the X3D browser
         */
        public void readableFieldChanged(X3DFieldEvent evt) {
            SFRotation source = (SFRotation) evt.getSource();
            float[] rot = new float[4];
            // The value is read into two separate arrays, so negating the angle in inv_rot leaves
            // rot unchanged.
            source.getValue(rot);

            float[] inv_rot = new float[4];
            source.getValue(inv_rot);
            // Negating the angle of an axis-angle rotation gives the inverse rotation about the
            // same axis.
            inv_rot[3] = -inv_rot[3];
            for (int i = 0; i < pointList.size(); i++) {
                // Nodes whose name starts with "U" are skipped. Every other node at index i needs
                // scene nodes named "node_ext-i" and "node_inv-i", so list order must match those
                // names.
                if( !pointList.get(i).getName().startsWith("U") ) {
                    X3DNode node_ext = mainScene.getNamedNode("node_ext-" + i);
                    SFRotation rotation = (SFRotation) node_ext.getField("rotation");
                    // node_ext receives the orientation itself and node_inv receives its inverse.
                    rotation.setValue(rot);
                    X3DNode node_inv = mainScene.getNamedNode("node_inv-" + i);
                    SFRotation inv_rotation = (SFRotation) node_inv.getField("rotation");
                    inv_rotation.setValue(inv_rot);
                }
            }
        }
    }


}
