/*
 * Implements a sphere-shaped morph on a scene of nodes and connections. Nodes closer than a radius
 * to a chosen node are moved by an amount scaled through a transfer function of their distance,
 * and the connections touching them are refitted. isOver measures each node's distance from the
 * hovered node, stores it on the node and tints nodes inside the radius. translationChanged reads
 * those stored distances rather than measuring again, while morphSelected measures its own
 * distances from every selected node. Scene nodes are looked up by names built from list indexes,
 * so positions in pointList and connectionList must match the scene's numbered node names.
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
 * Geometry implementation that performs the sphere morphing operation. Nodes
 * lying within the sphere radius around the selected node are displaced, with
 * the displacement scaled by the transfer function according to their
 * distance from the selected node.
 */
public class Sphere extends Geometry {

    /**
     * Radius in scene units: moving needs a distance strictly less than this, while coloring in
     * isOver also accepts a distance equal to it.
     */
    private float sphereRadius;

    /**
     * Any float is accepted, and every method reads the radius when it runs, so setSphereRadius
     * can change it later.
     */
    public Sphere(float Radius) {
        System.out.println(this.getClass().toString() + ".Sphere()");
        sphereRadius = Radius;
    }

    /**
     * @return the sphereRadius
     */
    public float getSphereRadius() {
        return sphereRadius;
    }

    /**
     * @param r the sphereRadius to set
     */
    public void setSphereRadius(float r) {
        // Only replaces the value: distances and colors already stored on the nodes stay until
        // isOver runs again, and translationChanged compares those older distances against the new
        // radius.
        sphereRadius = r;
    }

    /**
     * isOver stores the distance of every active node to the hovered node and
     * colors the nodes by their influence while the mouse is over it
     *
     * @param selected index of the hovered node
     * @param isOver whether the mouse is over the node
     */
    @Override
    public void isOver(int selected, boolean isOver) {
        System.out.println(this.getClass().toString() + ".isOver()");
        // Records the hovered index in the shared field; it is reset to -1 at the end only when
        // the mouse leaves.
        selectedIndex = selected;
        // The hovered node's current scene translation is the centre from which every distance
        // below is measured.
        X3DNode thisNode = mainScene.getNamedNode("node-" + selected);
        SFVec3f thisTransform = (SFVec3f) thisNode.getField("translation");
        float[] centerPosition = new float[3];
        thisTransform.getValue(centerPosition);
        for (int i = 0; i < pointList.size(); i++) {
            Node p = pointList.get(i);
            // Nodes named with a leading U and inactive nodes are skipped, so this call changes
            // neither their distance nor their color.
            if (!p.getName().startsWith("U") && p.isActive()) {
                thisNode = mainScene.getNamedNode("node-" + i);
                thisTransform = (SFVec3f) thisNode.getField("translation");
                float[] translation = new float[3];
                thisTransform.getValue(translation);

                float xdistance = translation[0] - centerPosition[0];
                float ydistance = translation[1] - centerPosition[1];
                float zdistance = translation[2] - centerPosition[2];

                // Straight-line distance, e.g. an offset of (3, 4, 0) gives 5.
                float distance = (float) Math.sqrt((Math.pow(xdistance, 2)) + (Math.pow(ydistance, 2)) + (Math.pow(zdistance, 2)));
                // The distance is stored on the node so translationChanged can reuse it. When
                // influence is limited to one side, nodes on the other side get radius plus 20,
                // which is outside any positive radius, and their axis distances are not updated.
                // If no branch matches applyTo, nothing is stored and the node's earlier distance
                // is used for coloring.
                if (applyTo == InfluenceOver.TOP_AND_BOTTOM) {
                    pointList.get(i).setDistance(distance);
                    pointList.get(i).setAxisDistance(xdistance, ydistance, zdistance);
                } else if (applyTo == InfluenceOver.TOP) {
                    if (pointList.get(i).getName().startsWith("B")) {
                        pointList.get(i).setDistance(sphereRadius + 20);
                    } else {
                        pointList.get(i).setDistance(distance);
                        pointList.get(i).setAxisDistance(xdistance, ydistance, zdistance);
                    }
                } else if (applyTo == InfluenceOver.BOTTOM) {
                    if (pointList.get(i).getName().startsWith("T")) {
                        pointList.get(i).setDistance(sphereRadius + 20);
                    } else {
                        pointList.get(i).setDistance(distance);
                        pointList.get(i).setAxisDistance(xdistance, ydistance, zdistance);
                    }
                }

                // change color based on distance
                X3DNode colorNode = mainScene.getNamedNode("material-" + i);
                SFColor thisColor = (SFColor) colorNode.getField("diffuseColor");
                float[] newColor = new float[3];
                // Influence is the stored distance as a fraction of the radius, 0 at the hovered
                // node and 1 at the edge; e.g. radius 50 and distance 10 give 0.2, so the color is
                // 0.8 of the high influence color plus 0.2 of the low one.
                float influence = (float) pointList.get(i).getDistance() / sphereRadius;
                if (influence <= 1 && isOver) {
                    newColor[0] = ((1 - influence) * getHighInfluenceColor()[0]) + (influence * getLowInfluenceColor()[0]);
                    newColor[1] = ((1 - influence) * getHighInfluenceColor()[1]) + (influence * getLowInfluenceColor()[1]);
                    newColor[2] = ((1 - influence) * getHighInfluenceColor()[2]) + (influence * getLowInfluenceColor()[2]);
                } else {
                    // Outside the radius, or once the mouse leaves, the color is chosen from
                    // this node's own selection state.
                    if (!pointList.get(i).isSelected()) {
                        newColor = Unit.getNodeColor();
                    } else {
                        newColor = Unit.getSelectedColor();
                    }
                }
                // A color is written for every visited node, so when the mouse leaves, all active
                // nodes not named with U get their normal or selected color.
                thisColor.setValue(newColor);
            }
        }
        // Only a mouse leave clears the index; the distances stored above are kept.
        if (!isOver) {
            selectedIndex = -1;
        }
    }

    @Override
    public void isActive(int selected, boolean isActive) {
        System.out.println(this.getClass().toString() + ".isActive(" + isActive + ")");
        // Only records the index; no distances, positions or colors change here.
        selectedIndex = selected;
    }

    /**
     * translationChanged moves the nodes inside the sphere according to the
     * new translation of the selected node and updates the affected
     * connections
     *
     * @param selected index of the selected node
     * @param centerPosition the new translation values of the selected node
     */
    @Override
    public void translationChanged(int selected, float[] centerPosition) {
        System.out.println(this.getClass().toString() + ".translationChanged()");
        selectedIndex = selected;
        // Each coordinate is truncated toward zero to two decimals, e.g. 1.237 becomes 1.23 and
        // -1.237 becomes -1.23; the caller's array is changed in place.
        centerPosition[0] = ((int) (centerPosition[0] * 100.0)) / 100f;
        centerPosition[1] = ((int) (centerPosition[1] * 100.0)) / 100f;
        centerPosition[2] = ((int) (centerPosition[2] * 100.0)) / 100f;

        // The selected node's scene position is read before this method writes any position, so it
        // is a fixed origin for the radial directions below.
        X3DNode thisNode = mainScene.getNamedNode("node-" + selected);
        SFVec3f thisTransform = (SFVec3f) thisNode.getField("translation");
        float[] basePosition = new float[3];
        thisTransform.getValue(basePosition);

        for (int i = 0; i < pointList.size(); i++) {
            Node point = pointList.get(i);
            // Membership uses the distances stored by isOver, which this method never updates
            // itself. Activity is not checked here, but inactive nodes are left out of the scene
            // write below.
            if (point.getDistance() < sphereRadius && !point.getName().startsWith("U")) {
                // The transfer function receives 1 - distance/radius, so its input is 1 at the
                // selected node and falls toward 0 at the edge; e.g. radius 40 and distance 10
                // give 0.75.
                float factor = transferFunction.processFunction(1 - (float) pointList.get(i).getDistance() / sphereRadius);
                float[] translation = new float[3];

                // In radial mode every node except the selected one is pushed outward. The push is
                // the unlocked parts of the new position plus 30 units along the direction from
                // the selected node to this node, all scaled by the factor.
                if (i != selected && radial) {
                    float[] selectedTranslation = new float[3];
                    if (!xLock) {
                        selectedTranslation[0] = centerPosition[0];
                    } else {
                        selectedTranslation[0] = 0;
                    }
                    if (!yLock) {
                        selectedTranslation[1] = centerPosition[1];
                    } else {
                        selectedTranslation[1] = 0;
                    }
                    if (!zLock) {
                        selectedTranslation[2] = centerPosition[2];
                    } else {
                        selectedTranslation[2] = 0;
                    }

                    X3DNode tn = mainScene.getNamedNode("node-" + i);
                    SFVec3f tf = (SFVec3f) tn.getField("translation");
                    float[] pos = new float[3];
                    tf.getValue(pos);

                    // unit vector pointing from the selected node to this node
                    float[] vec = new float[]{pos[0] - basePosition[0], pos[1] - basePosition[1], pos[2] - basePosition[2]};
                    // Length of the direction vector, used to make it a unit vector; e.g. a node
                    // at (3, 4, 0) from the selected node gives 5 and a direction of (0.6, 0.8,
                    // 0).
                    float mag = (float) Math.sqrt((vec[0] * vec[0]) + (vec[1] * vec[1]) + (vec[2] * vec[2]));
                    vec[0] /= mag;
                    vec[1] /= mag;
                    vec[2] /= mag;

                    // With factor 0.5, a new position of (10, 0, 0) and direction (0.6, 0.8, 0),
                    // the target offset is (10 + 18, 0 + 24, 0) * 0.5 = (14, 12, 0).
                    translation[0] = (selectedTranslation[0] + (30 * vec[0])) * factor;
                    translation[1] = (selectedTranslation[1] + (30 * vec[1])) * factor;
                    translation[2] = (selectedTranslation[2] + (30 * vec[2])) * factor;

                } else {

                    // Non-radial mode, and the selected node in radial mode, follow the new
                    // position scaled by the factor, with each locked axis set to 0.
                    if (!xLock) {
                        translation[0] = centerPosition[0] * factor;
                    } else {
                        translation[0] = 0;
                    }
                    if (!yLock) {
                        translation[1] = centerPosition[1] * factor;
                    } else {
                        translation[1] = 0;
                    }
                    if (!zLock) {
                        translation[2] = centerPosition[2] * factor;
                    } else {
                        translation[2] = 0;
                    }
                }
                // setXo adds to the stored offset, so passing the target less that offset leaves
                // the offset at the target, and repeating the call leaves the same state.
                pointList.get(i).setXo(translation[0] - pointList.get(i).getXo());
                pointList.get(i).setYo(translation[1] - pointList.get(i).getYo());
                pointList.get(i).setZo(translation[2] - pointList.get(i).getZo());


            }
        }
        // Runs only after every offset has been set, copying node coordinates into the scene for
        // active nodes inside the radius that are not named with U.
        for (int i = 0; i < pointList.size(); i++) {
            Node p = pointList.get(i);
            if (p.getDistance() < sphereRadius &&
                    !p.getName().startsWith("U") && p.isActive()) {
                thisNode = mainScene.getNamedNode("node-" + i);
                thisTransform = (SFVec3f) thisNode.getField("translation");
                float[] translation = new float[3];
                translation[0] = (float) pointList.get(i).getX();
                translation[1] = (float) pointList.get(i).getY();
                translation[2] = (float) pointList.get(i).getZ();
                thisTransform.setValue(translation);
            }
        }

        // Connections with at least one end inside the radius are reshaped from the current
        // coordinates of their end nodes.
        for (int i = 0; i < connectionList.size(); i++) {
            Connection c = connectionList.get(i);
            Node p1 = c.getP1();
            Node p2 = c.getP2();
            if ((p1.getDistance() < sphereRadius || p2.getDistance() < sphereRadius) && c.isActive()) {
                // xyLength is the length projected onto the XY plane and vecLength the full
                // length; e.g. ends (0,0,0) and (0,3,4) give 3 and 5.
                double xyLength = Math.sqrt(((p2.getX() - p1.getX()) * (p2.getX() - p1.getX())) + ((p2.getY() - p1.getY()) * (p2.getY() - p1.getY())));
                double vecLength = Math.sqrt(((p2.getX() - p1.getX()) * (p2.getX() - p1.getX())) + ((p2.getY() - p1.getY()) * (p2.getY() - p1.getY())) + ((p2.getZ() - p1.getZ()) * (p2.getZ() - p1.getZ())));
                double zAngle;
                // A connection with no XY extent gets a fixed zAngle instead of dividing by zero
                // inside acos.
                if (xyLength == 0) {
                    zAngle = (p2.getX() - p1.getX()) > 0 ? -90 : 90;
                } else {
                    // Angle about Z measured from the Y axis, then negated; its sign is flipped
                    // again below when the X difference is not positive. For (0,0,0) to (3,4,0),
                    // acos(4/5) is about 0.64, so zAngle is about -0.64, and because dx is
                    // positive that value is used.
                    zAngle = -Math.acos((p2.getY() - p1.getY()) / xyLength);
                }
                // Tilt out of the XY plane; for (0,0,0) to (0,3,4) it is acos(3/5), about 0.93,
                // used as is because the Z difference is positive.
                double xAngle = Math.acos(xyLength / vecLength);

                thisNode = mainScene.getNamedNode("connectionScaleY-" + i);
                thisTransform = (SFVec3f) thisNode.getField("scale");
                float[] scale = new float[3];
                thisTransform.getValue(scale);
                // Only the Y scale is set to the length; the other scale components keep the
                // values read from the scene.
                scale[1] = (float) vecLength;
                thisTransform.setValue(scale);

                thisNode = mainScene.getNamedNode("connectionTransform-" + i);
                thisTransform = (SFVec3f) thisNode.getField("translation");
                float[] translation = new float[3];
                // The connection is centred on the midpoint of its ends, e.g. (0, 1.5, 2) for
                // (0,0,0) and (0,3,4).
                translation[0] = (float) ((p1.getX() + p2.getX()) / 2);
                translation[1] = (float) ((p1.getY() + p2.getY()) / 2);
                translation[2] = (float) ((p1.getZ() + p2.getZ()) / 2);
                thisTransform.setValue(translation);

                Quaternion qz = new Quaternion((float) ((p2.getX() - p1.getX()) > 0 ? zAngle : -zAngle), new float[]{0, 0, 1});
                Quaternion qx = new Quaternion((float) ((p2.getZ() - p1.getZ()) > 0 ? xAngle : -xAngle), new float[]{1, 0, 0});
                // qx is accumulated into qz, and the combined rotation is written as axis-angle
                // into the connection's rotation field.
                qz.Accum(qx.GetQuat());

                thisNode = mainScene.getNamedNode("connectionRotationXZ-" + i);
                SFRotation connectionRotationXZ = (SFRotation) thisNode.getField("rotation");
                connectionRotationXZ.setValue(qz.GetAxisAngle());
            }
        }
    }

    /**
     * morphSelected method is used to propagate the Sphere Morphing operation
     * to selected points
     *
     * @param x_delta specifies the delta position on the x axis, scaled by the
     * transfer function value for each influenced node
     * @param y_delta specifies the delta position on the y axis, scaled by the
     * transfer function value for each influenced node
     * @param z_delta specifies the delta position on the z axis, scaled by the
     * transfer function value for each influenced node
     */
    @Override
    public void morphSelected(float x_delta, float y_delta, float z_delta) {
        System.out.println(this.getClass().toString() + ".morphSelected()");
        // Collects every node given an offset here, so the connection pass refreshes only the
        // connections touching those nodes.
        Set<Node> moved = new HashSet<Node>();
        for (int j = 0; j < pointList.size(); j++) {
            Node selectedPoint = pointList.get(j);
            // Each selected node acts as its own sphere centre with the same deltas, so a node
            // near several selected nodes has setXo called once for each of them.
            if (selectedPoint.isSelected()) {
                float[] centerPosition = new float[]{x_delta, y_delta, z_delta};
                X3DNode thisNode = mainScene.getNamedNode("node-" + j);
                SFVec3f thisTransform = (SFVec3f) thisNode.getField("translation");
                float[] basePosition = new float[3];
                // The scene is not written until after all selected nodes are processed, so every
                // centre measures distances against the same unmoved layout.
                thisTransform.getValue(basePosition);

                for (int i = 0; i < pointList.size(); i++) {
                    if (!pointList.get(i).getName().startsWith("U") && pointList.get(i).isActive()) {
                        thisNode = mainScene.getNamedNode("node-" + i);
                        thisTransform = (SFVec3f) thisNode.getField("translation");
                        float[] translation = new float[3];
                        thisTransform.getValue(translation);

                        float xdistance = translation[0] - basePosition[0];
                        float ydistance = translation[1] - basePosition[1];
                        float zdistance = translation[2] - basePosition[2];

                        // Distance is computed fresh here and not stored, so unlike
                        // translationChanged this method does not rely on isOver.
                        float distance = (float) Math.sqrt((Math.pow(xdistance, 2)) + (Math.pow(ydistance, 2)) + (Math.pow(zdistance, 2)));

                        // Same one-sided exclusion as isOver: radius plus 20 keeps the node out of
                        // the strictly-less test below.
                        if (applyTo == InfluenceOver.TOP) {
                            if (pointList.get(i).getName().startsWith("B")) {
                                distance = sphereRadius + 20;
                            }
                        } else if (applyTo == InfluenceOver.BOTTOM) {
                            if (pointList.get(i).getName().startsWith("T")) {
                                distance = sphereRadius + 20;
                            }
                        }
                        if (distance < sphereRadius) {
                            // E.g. radius 40, distance 10 and a delta of (8, 0, 0) give the
                            // transfer function an input of 0.75; if it returns 0.5, the offset is
                            // (4, 0, 0).
                            float factor = transferFunction.processFunction(1 - distance / sphereRadius);
                            translation[0] = centerPosition[0] * factor;
                            translation[1] = centerPosition[1] * factor;
                            translation[2] = centerPosition[2] * factor;
                            moved.add(pointList.get(i));
                            // The scaled delta is passed to setXo directly, not minus the current
                            // offset as in translationChanged.
                            pointList.get(i).setXo(translation[0]);
                            pointList.get(i).setYo(translation[1]);
                            pointList.get(i).setZo(translation[2]);
                        }
                    }
                }
            }
        }


        for (int i = 0; i < pointList.size(); i++) {
            Node p = pointList.get(i);
            // realizeOffset is called on every node in the list, including nodes named with U and
            // inactive nodes that are not written to the scene, and always before the coordinates
            // are read.
            p.realizeOffset();
            if (!p.getName().startsWith("U") && p.isActive()) {
                X3DNode thisNode = mainScene.getNamedNode("node-" + i);
                SFVec3f thisTransform = (SFVec3f) thisNode.getField("translation");
                float[] translation = new float[3];
                translation[0] = (float) pointList.get(i).getX();
                translation[1] = (float) pointList.get(i).getY();
                translation[2] = (float) pointList.get(i).getZ();
                thisTransform.setValue(translation);
            }
        }

        for (int i = 0; i < connectionList.size(); i++) {
            Connection c = connectionList.get(i);
            Node p1 = c.getP1();
            Node p2 = c.getP2();
            // Refreshes connections with an end node moved in this method.
            if ((moved.contains(p1) || moved.contains(p2)) && c.isActive()) {
                // Same refit as in translationChanged: the connection is stretched along Y to its
                // length, centred on the midpoint and rotated by the combined Z and X angles.
                double xyLength = Math.sqrt(((p2.getX() - p1.getX()) * (p2.getX() - p1.getX())) + ((p2.getY() - p1.getY()) * (p2.getY() - p1.getY())));
                double vecLength = Math.sqrt(((p2.getX() - p1.getX()) * (p2.getX() - p1.getX())) + ((p2.getY() - p1.getY()) * (p2.getY() - p1.getY())) + ((p2.getZ() - p1.getZ()) * (p2.getZ() - p1.getZ())));
                double zAngle;
                if (xyLength == 0) {
                    zAngle = (p2.getX() - p1.getX()) > 0 ? -90 : 90;
                } else {
                    zAngle = -Math.acos((p2.getY() - p1.getY()) / xyLength);
                }
                double xAngle = Math.acos(xyLength / vecLength);

                X3DNode thisNode = mainScene.getNamedNode("connectionScaleY-" + i);
                SFVec3f thisTransform = (SFVec3f) thisNode.getField("scale");
                float[] scale = new float[3];
                thisTransform.getValue(scale);
                scale[1] = (float) vecLength;
                thisTransform.setValue(scale);

                thisNode = mainScene.getNamedNode("connectionTransform-" + i);
                thisTransform = (SFVec3f) thisNode.getField("translation");
                float[] translation = new float[3];
                translation[0] = (float) ((p1.getX() + p2.getX()) / 2);
                translation[1] = (float) ((p1.getY() + p2.getY()) / 2);
                translation[2] = (float) ((p1.getZ() + p2.getZ()) / 2);
                thisTransform.setValue(translation);

                Quaternion qz = new Quaternion((float) ((p2.getX() - p1.getX()) > 0 ? zAngle : -zAngle), new float[]{0, 0, 1});
                Quaternion qx = new Quaternion((float) ((p2.getZ() - p1.getZ()) > 0 ? xAngle : -xAngle), new float[]{1, 0, 0});
                qz.Accum(qx.GetQuat());

                thisNode = mainScene.getNamedNode("connectionRotationXZ-" + i);
                SFRotation connectionRotationXZ = (SFRotation) thisNode.getField("rotation");
                connectionRotationXZ.setValue(qz.GetAxisAngle());
            }
        }
    }
}
