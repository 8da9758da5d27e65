package org.brararix;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.math.Vector;
import org.web3d.x3d.sai.MFFloat;
import org.web3d.x3d.sai.MFRotation;
import org.web3d.x3d.sai.MFVec3f;
import org.web3d.x3d.sai.SFBool;
import org.web3d.x3d.sai.SFFloat;
import org.web3d.x3d.sai.SFRotation;
import org.web3d.x3d.sai.SFTime;
import org.web3d.x3d.sai.SFVec3f;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DRoute;
import org.web3d.x3d.sai.X3DScene;

/**
 * <p>Title: Unit </p>
 *
 * <p>Description: This abstract class is the ancestor of the unit elements
 * and implements functionality common to them</p>
 *
 */

public abstract class Unit {
    // basic Objekt list
    protected ArrayList<Node> pointList;
    protected ArrayList<Connection> connectionList;

    protected X3DScene mainScene;

    private float scale_factor;

    // has animation been loaded
    private boolean animationLoaded;
    private boolean deflected;
    // the animations route
    private ArrayList<X3DRoute> route;
    // the cycle interval of the animation
    private float cycleInterval;

    public enum UnitState { EDITING, ANALYZING };
    protected UnitState interactionState;

    public void loadAnimation() {
        System.out.println(this.getClass().toString() + ".loadAnimation()");
        // In EDITING state the scene is left untouched, so animation only happens while ANALYZING.
        if (interactionState == UnitState.EDITING) return;

        // first remove automatically any deflected mode that is present
        // and then remove any previous animation
        removeDeflection();
        // removeAnimation pulls routes out of the route list by position. The list is therefore
        // rebuilt from empty here, and the order in which routes are added below must match the
        // order in which removeAnimation consumes them.
        removeAnimation();
        this.Tesselate(false);
        route = new ArrayList<>();
        // This flag makes removeAnimation and pauseAnimation act on the TimeSensor registered
        // below. It is set before any node exists, so it stays true if building fails partway.
        animationLoaded = true;

        // First create the node that will time, or control the animation
        // create a time sensor node
        X3DNode timeSensor = mainScene.createNode("TimeSensor");
        // set the loop field of the timesensorX3D node to true in order
        // to repeat discretely the animation
        SFBool loopField = (SFBool) timeSensor.getField("loop");
        loopField.setValue(true);

        // set the cycleInterval field, essentially the anmation speed
        SFTime ci = (SFTime) timeSensor.getField("cycleInterval");
        // X3D requires a positive cycleInterval. Each cycle runs once through the keys 0, 0.5 and
        // 1.
        ci.setValue(cycleInterval);

        // first add this time sensor to the root so that x3d can refer
        // to it by name
        mainScene.addRootNode(timeSensor);
        // removeAnimation and pauseAnimation look up the sensor by this name. They find only the
        // most recently registered one.
        mainScene.updateNamedNode("myTimeSensor", timeSensor);

        // animate the points with the timesensor
        for (int i = 0; i < pointList.size(); i++) {
            // p is the current place for the point
            Node p = pointList.get(i);

            // skip points whose name starts with "U"
            if (!p.getName().startsWith("U")) {
                // M O R P H   P O I N T S

                float[] translation0 = {(float) p.getX(), (float) p.getY(), (float) p.getZ()};
                // Displaced position = rest position + displacement * scale_factor. For example, x
                // = 2, displacement 0.5 and scale 10 give 7.
                float[] translation1 = {(float) (p.getX() + p.getXDisplacement()*scale_factor), 
                                        (float) (p.getY() + p.getYDisplacement()*scale_factor), 
                                        (float) (p.getZ() + p.getZDisplacement()*scale_factor)};

                // create an x3d position interpolator node for the point
                X3DNode positionInterpolator = mainScene.createNode("PositionInterpolator");
                // set the key field
                MFFloat key = (MFFloat) positionInterpolator.getField("key");
                // The keys pair with the three key values: rest, displaced, rest. Each cycle moves
                // out and back, so the looping animation has no jump at the wrap.
                float[] _key = {0f, 0.5f, 1f};
                key.setValue(_key.length, _key);

                // set the actual point displacement values for each key value
                MFVec3f keyValue = (MFVec3f) positionInterpolator.getField("keyValue");
                float[] _keyValue = {translation0[0], translation0[1], translation0[2],
                                     translation1[0], translation1[1], translation1[2],
                                     translation0[0], translation0[1], translation0[2]};
                // The count is the number of SFVec3f values, 9 floats / 3 = 3, one per key.
                keyValue.setValue(_keyValue.length/3, _keyValue);

                // add to the root
                mainScene.addRootNode(positionInterpolator);
                // i is the index in pointList, not a count of animated points. The point's
                // transform must be named "node-" + i, and skipping "U" points leaves gaps in the
                // numbering.
                X3DNode translationNode = mainScene.getNamedNode("node-" + i);
                // give it a name so that it can be referenced later
                mainScene.updateNamedNode("pointPositionInterpolator-" + i, positionInterpolator);

                // link the interpolator with the animation through a route,
                // from the fraction_changed field to the set_fraction
                route.add(mainScene.addRoute(timeSensor, "fraction_changed", positionInterpolator, "set_fraction"));
                // Each animated point adds exactly two routes, sensor→interpolator then
                // interpolator→translation. removeAnimation relies on this count and order.
                route.add(mainScene.addRoute(positionInterpolator, "value_changed", translationNode, "translation"));

            } // endif user named points only
        } // end of for each point

        // animate the connections with the timesensor and the needed
        // transformation nodes so that they move along correctly with their
        // point
        for (int i = 0; i < connectionList.size(); i++) {
            // The named nodes of a connection are looked up by its index in connectionList. The
            // list order must match the order used when those nodes were named.
            Connection c = connectionList.get(i);
            Node p1 = c.getP1();
            Node p2 = c.getP2();
            // V I S U A L   C O N N E C T I O N S
            // first find the middle point between them and find the
            // displaced position for the connection
            X3DNode pos = mainScene.getNamedNode("connectionTransform-" + i);

            // create an X3D position interpolator node for the connection.
            float[] translation0 = {(float) ((p1.getX() + p2.getX()) / 2), 
                                    (float) ((p1.getY() + p2.getY()) / 2), 
                                    (float) ((p1.getZ() + p2.getZ()) / 2)};
            // This is the midpoint of the two displaced ends. For example, x 0 and 4 with
            // displacements 1 and 1 at scale 1 give (1 + 5) / 2 = 3.
            float[] translation1 = {(float) (p1.getX() + p1.getXDisplacement()*scale_factor + p2.getX()+p2.getXDisplacement()*scale_factor) /2, 
                                    (float) (p1.getY() + p1.getYDisplacement()*scale_factor + p2.getY()+p2.getYDisplacement()*scale_factor) /2, 
                                    (float) (p1.getZ() + p1.getZDisplacement()*scale_factor + p2.getZ()+p2.getZDisplacement()*scale_factor) /2};

            // create the interpolator node
            X3DNode positionInterpolator = mainScene.createNode("PositionInterpolator");
            // set the key field
            MFFloat key = (MFFloat) positionInterpolator.getField("key");
            float[] _key = {0f, 0.5f, 1f};
            key.setValue(_key.length, _key);
            // set the key value field
            MFVec3f keyValue = (MFVec3f) positionInterpolator.getField("keyValue");
            float[] _keyValue = {translation0[0], translation0[1], translation0[2],
                                 translation1[0], translation1[1], translation1[2],
                                 translation0[0], translation0[1], translation0[2]};
            
            keyValue.setValue(_keyValue.length/3, _keyValue);
            mainScene.addRootNode(positionInterpolator);
            // give name to the interpolator for later access.
            mainScene.updateNamedNode("connectionPositionInterpolator-" + i, positionInterpolator);

            // last, place a route between the interpolator and the
            // translation of the connections' transform
            route.add(mainScene.addRoute(timeSensor, "fraction_changed", positionInterpolator, "set_fraction"));
            route.add(mainScene.addRoute(positionInterpolator, "value_changed", pos, "translation"));

            // C O N N E C T I O N   R O T A T I O N

            double p1x = (p1.getX() + p1.getXDisplacement()*scale_factor);
            double p1y = (p1.getY() + p1.getYDisplacement()*scale_factor);
            double p1z = (p1.getZ() + p1.getZDisplacement()*scale_factor);
            double p2x = (p2.getX() + p2.getXDisplacement()*scale_factor);
            double p2y = (p2.getY() + p2.getYDisplacement()*scale_factor);
            double p2z = (p2.getZ() + p2.getZDisplacement()*scale_factor);
            double angleZ;
            double xyLength = Math.sqrt(((p2x - p1x) * (p2x - p1x)) + ((p2y - p1y) * (p2y - p1y)));
            // Length of the displaced connection. It becomes the Y scale below; ends differing by
            // (3, 4, 0) give 5.
            double vecLength = Math.sqrt(((p2x - p1x) * (p2x - p1x)) + ((p2y - p1y) * (p2y - p1y)) + ((p2z - p1z) * (p2z - p1z)));
            if (xyLength == 0) {
                if (p2x - p1x > 0) {
                    angleZ = -Math.PI;
                } else {
                    angleZ = Math.PI;
                }
           } else {
                angleZ = -Math.acos((p2y - p1y) / xyLength);
            }
            double angleX = Math.acos(xyLength / vecLength);

            X3DNode rotxz = mainScene.getNamedNode("connectionRotationParent-" + i);
            // The rest direction is built from the undisplaced ends and the deflected direction
            // from the displaced ends. Both are normalized, so only the change of direction drives
            // the rotation, and the change of length is left to the Y scale.
            Vector original = new Vector((float)p2.getX() - (float)p1.getX(), 
                                         (float)p2.getY() - (float)p1.getY(), 
                                         (float)p2.getZ() - (float)p1.getZ());
            Vector deflected = new Vector((float)p2x - (float)p1x, 
                                          (float)p2y - (float)p1y, 
                                          (float)p2z - (float)p1z);
            original.Normalize();
            deflected.Normalize();
            Vector axis = original.CrossProduct(deflected);
            // An angle of 0 about any axis is no rotation, so the rest and return keys leave the
            // connection unrotated.
            float[] rotation0 = {axis.getX(), axis.getY(), axis.getZ(), 0f};
            float[] rotation1 = {axis.getX(), axis.getY(), axis.getZ(), 
                                 original.Angle(deflected)};
            
            // create an x3d orientation interpolator node for the connection.
            X3DNode orientationInterpolator = mainScene.createNode("OrientationInterpolator");
            // set the key
            MFFloat key1 = (MFFloat) orientationInterpolator.getField("key");
            float[] _key1 = {0f, 0.5f, 1f};
            key1.setValue(_key1.length, _key1);
            // set the actual keyValue
            MFRotation keyValue1 = (MFRotation) orientationInterpolator.getField("keyValue");
            float[] _keyValue1 = { rotation0[0], rotation0[1], rotation0[2], rotation0[3],
                                   rotation1[0], rotation1[1], rotation1[2], rotation1[3],
                                   rotation0[0], rotation0[1], rotation0[2], rotation0[3]};
            // The count is the number of SFRotation values, 12 floats / 4 = 3, one per key.
            keyValue1.setValue(_keyValue1.length/4, _keyValue1);
            mainScene.addRootNode(orientationInterpolator);
            mainScene.updateNamedNode("orientationInterpolatorXZ-" + i, orientationInterpolator);

            route.add(mainScene.addRoute(timeSensor, "fraction_changed", orientationInterpolator, "set_fraction"));
            // A connection adds six routes in a fixed order: position, orientation, then scale,
            // each as sensor→interpolator then interpolator→target. removeAnimation consumes them
            // in the same order.
            route.add(mainScene.addRoute(orientationInterpolator, "value_changed", rotxz, "rotation"));

            // C O N N E C T I O N   S C A L E
            // Y axis scale changes with the length of the displaced vector
            X3DNode scale = mainScene.getNamedNode("connectionScaleY-" + i);
            // get the values of the initial scale
            SFVec3f scaleField = (SFVec3f)scale.getField("scale");
            float[] scale0 = new float[3];  
            // The current scale is read so that the X and Z factors are kept and only Y is
            // animated.
            scaleField.getValue(scale0);
            // Y at the middle key is the displaced length itself, not scale0[1] multiplied by a
            // ratio.
            float[] scale1 = {scale0[0], (float)vecLength, scale0[2]};
            
            // create an x3d scale interpolator node for the connection.
            X3DNode scaleInterpolator = mainScene.createNode("PositionInterpolator");
            // set the key
            MFFloat key2 = (MFFloat) scaleInterpolator.getField("key");
            float[] _key2 = {0f, 0.5f, 1f};
            key2.setValue(_key2.length, _key2);
            // set the actual keyValue
            MFVec3f keyValue2 = (MFVec3f) scaleInterpolator.getField("keyValue");
            float[] _keyValue2 = { scale0[0], scale0[1], scale0[2],
                                   scale1[0], scale1[1], scale1[2],
                                   scale0[0], scale0[1], scale0[2]};
            keyValue2.setValue(_keyValue2.length/3, _keyValue2);
            mainScene.addRootNode(scaleInterpolator);
            mainScene.updateNamedNode("connectionScaleInterpolator-" + i, scaleInterpolator);

            route.add(mainScene.addRoute(timeSensor, "fraction_changed", scaleInterpolator, "set_fraction"));
            route.add(mainScene.addRoute(scaleInterpolator, "value_changed", scale, "scale"));
            
        }

    }

    /*
     * This method removes any running or paused animation loaded on the 
     * X3D scene by the unit.
     * The idea is to remove all route nodes created for the animation and 
     * then all interpolators and finally the timer node
     */
    public void removeAnimation() {
        System.out.println(this.getClass().toString() + ".removeAnimation()");
        if (animationLoaded) {
            X3DNode timeSensor = mainScene.getNamedNode("myTimeSensor");
            SFBool active = (SFBool) timeSensor.getField("isActive");
            // check first if the animation is running, if so, then pause it
            // and wait until it has been paused
            if (active.getValue() == true) { 
                // pauseAnimation toggles the sensor. This call is reached only while the sensor is
                // active, to pause it before its routes are removed.
                pauseAnimation();
                SFBool paused = (SFBool) timeSensor.getField("isPaused");
                // The wait ends only when isPaused reads true. An interrupt is logged and the wait
                // continues.
                while (paused.getValue() == false) {
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(Unit.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            
            // Routes are read back in the exact order loadAnimation added them: two per non-"U"
            // point, then six per connection. Any change to the skip rule or the route count has
            // to be made in both methods.
            int routeCounter = 0;
            for (int i = 0; i < pointList.size(); i++) {
                Node p = pointList.get(i);
                if (!p.getName().startsWith("U")) {
                    mainScene.removeRoute(route.get(routeCounter++));
                    mainScene.removeRoute(route.get(routeCounter++));
                    X3DNode pointPositionInterpolator = mainScene.getNamedNode("pointPositionInterpolator-" + i);
                    mainScene.removeRootNode(pointPositionInterpolator);
                }
            }
            for (int i = 0; i < connectionList.size(); i++) {
                mainScene.removeRoute(route.get(routeCounter++));
                mainScene.removeRoute(route.get(routeCounter++));
                X3DNode connectionPositionInterpolator = mainScene.getNamedNode("connectionPositionInterpolator-" + i);
                mainScene.removeRootNode(connectionPositionInterpolator);
                mainScene.removeRoute(route.get(routeCounter++));
                mainScene.removeRoute(route.get(routeCounter++));
                X3DNode orientationInterpolatorXZ = mainScene.getNamedNode("orientationInterpolatorXZ-" + i);
                mainScene.removeRootNode(orientationInterpolatorXZ);
                mainScene.removeRoute(route.get(routeCounter++));
                mainScene.removeRoute(route.get(routeCounter++));
                X3DNode connectionScaleInterpolator = mainScene.getNamedNode("connectionScaleInterpolator-" + i);
                mainScene.removeRootNode(connectionScaleInterpolator);
                // reset the rotation of the connection
                X3DNode rotxz = mainScene.getNamedNode("connectionRotationParent-" + i);
                SFRotation rotationField = (SFRotation) rotxz.getField("rotation");
                // The last interpolated rotation would otherwise stay on the node. A zero angle
                // about Y restores the unrotated pose. Only rotation is reset here.
                rotationField.setValue(new float[]{0f,1f,0f,0f});
            }
            // The sensor is removed after every route that reads from it is gone.
            mainScene.removeRootNode(timeSensor);
            // clear the route ArrayList
            route.clear();
            // loadAnimation and setFractionAnimation create a fresh list before adding routes.
            route = null;
            animationLoaded = false;
            // Last refresh the scene graph
            this.updateXj3DSceneGraph();
        }
    } // end removeAnimation()

    /**
     * This toggles the sensor: a paused sensor is resumed and a running one is paused.
     */
    public void pauseAnimation() {
        System.out.println(this.getClass().toString() + ".pauseAnimation()");
        if (animationLoaded) {
            // get the animation node
            X3DNode timeSensor = mainScene.getNamedNode("myTimeSensor");
            // first get if it's paused
            SFBool paused = (SFBool) timeSensor.getField("isPaused");
            // The sensor's current time is used as the pause or resume moment, so the change takes
            // effect at once.
            SFTime currentTime = (SFTime) timeSensor.getField("time");

            if (paused.getValue()) {
                // to restart it the field pauseTime should get a zero
                // and resumeTime the current time
                SFTime pauseTime = (SFTime) timeSensor.getField("pauseTime");
                // A TimeSensor resumes when resumeTime is reached and is later than pauseTime.
                // pauseTime is cleared first so that it cannot hold the sensor paused.
                pauseTime.setValue(0);
                SFTime resumeTime = (SFTime) timeSensor.getField("resumeTime");
                resumeTime.setValue(currentTime.getValue());
            } else {
                // to pause it, write in the pauseTime the value of the now
                // currentTime; resumeTime should get 0
                SFTime resumeTime = (SFTime) timeSensor.getField("resumeTime");
                // resumeTime is cleared first so that a leftover value cannot resume the sensor
                // straight after the pause.
                resumeTime.setValue(0);
                SFTime pauseTime = (SFTime) timeSensor.getField("pauseTime");
                pauseTime.setValue(currentTime.getValue());
            }
        }
    }

    /**
     * Freezes the unit at one point of the cycle instead of running it. No TimeSensor is created;
     * each interpolator gets set_fraction directly. fractionValue follows the keys: 0 and 1 are
     * the rest pose, 0.5 is full displacement, and 0.25 is halfway out.
     */
    public void setFractionAnimation(float fractionValue) {
        if (interactionState == UnitState.EDITING) return;

        // first remove automatically any deflected mode that is present
        // and then remove any previous animation
        removeDeflection();
        removeAnimation();
        this.Tesselate(false);
        // The frozen pose is marked as deflected, and animationLoaded stays false.
        this.deflected = true;
        // Only interpolator→target routes are added here: one per point and three per connection.
        route = new ArrayList<>();

        // set the points to the given animation fraction
        for (int i = 0; i < pointList.size(); i++) {
            // p is the current place for the point
            Node p = pointList.get(i);

            // skip points whose name starts with "U"
            if (!p.getName().startsWith("U")) {
                // M O R P H   P O I N T S

                float[] translation0 = {(float) p.getX(), (float) p.getY(), (float) p.getZ()};
                float[] translation1 = {(float) (p.getX() + p.getXDisplacement()*scale_factor), 
                                        (float) (p.getY() + p.getYDisplacement()*scale_factor), 
                                        (float) (p.getZ() + p.getZDisplacement()*scale_factor)};

                // create an x3d position interpolator node for the point
                X3DNode positionInterpolator = mainScene.createNode("PositionInterpolator");
                // set the key field
                MFFloat key = (MFFloat) positionInterpolator.getField("key");
                float[] _key = {0f, 0.5f, 1f};
                key.setValue(_key.length, _key);

                // set the actual point displacement values for each key value
                MFVec3f keyValue = (MFVec3f) positionInterpolator.getField("keyValue");
                float[] _keyValue = {translation0[0], translation0[1], translation0[2],
                                     translation1[0], translation1[1], translation1[2],
                                     translation0[0], translation0[1], translation0[2]};
                keyValue.setValue(_keyValue.length/3, _keyValue);

                // add to the root
                mainScene.addRootNode(positionInterpolator);
                X3DNode translationNode = mainScene.getNamedNode("node-" + i);
                // give it a name so that it can be referenced later
                mainScene.updateNamedNode("pointPositionInterpolator-" + i, positionInterpolator);

                // route the interpolator output to the point's translation
                // and set the fraction directly
                route.add(mainScene.addRoute(positionInterpolator, "value_changed", translationNode, "translation"));
                // This is the interpolator registered just above under this name.
                X3DNode pointPositionInterpolator = mainScene.getNamedNode("pointPositionInterpolator-" + i);
                SFFloat fraction = (SFFloat) pointPositionInterpolator.getField("set_fraction");
                fraction.setValue(fractionValue);
            } // endif user named points only
        } // end of for each point

        // set the connections and the needed transformation nodes to the
        // given fraction so that they move along correctly with their
        // point
        for (int i = 0; i < connectionList.size(); i++) {
            Connection c = connectionList.get(i);
            Node p1 = c.getP1();
            Node p2 = c.getP2();
            // V I S U A L   C O N N E C T I O N S
            // first find the middle point between them and find the
            // displaced position for the connection
            X3DNode pos = mainScene.getNamedNode("connectionTransform-" + i);

            // create an X3D position interpolator node for the connection.
            float[] translation0 = {(float) ((p1.getX() + p2.getX()) / 2), 
                                    (float) ((p1.getY() + p2.getY()) / 2), 
                                    (float) ((p1.getZ() + p2.getZ()) / 2)};
            float[] translation1 = {(float) (p1.getX() + p1.getXDisplacement()*scale_factor + p2.getX()+p2.getXDisplacement()*scale_factor) /2, 
                                    (float) (p1.getY() + p1.getYDisplacement()*scale_factor + p2.getY()+p2.getYDisplacement()*scale_factor) /2, 
                                    (float) (p1.getZ() + p1.getZDisplacement()*scale_factor + p2.getZ()+p2.getZDisplacement()*scale_factor) /2};

            // create the interpolator node
            X3DNode positionInterpolator = mainScene.createNode("PositionInterpolator");
            // set the key field
            MFFloat key = (MFFloat) positionInterpolator.getField("key");
            float[] _key = {0f, 0.5f, 1f};
            key.setValue(_key.length, _key);
            // set the key value field
            MFVec3f keyValue = (MFVec3f) positionInterpolator.getField("keyValue");
            float[] _keyValue = {translation0[0], translation0[1], translation0[2],
                                 translation1[0], translation1[1], translation1[2],
                                 translation0[0], translation0[1], translation0[2]};
            
            keyValue.setValue(_keyValue.length/3, _keyValue);
            mainScene.addRootNode(positionInterpolator);
            // give name to the interpolator for later access.
            mainScene.updateNamedNode("connectionPositionInterpolator-" + i, positionInterpolator);

            // last, place a route between the interpolator and the
            // translation of the connections' transform
            route.add(mainScene.addRoute(positionInterpolator, "value_changed", pos, "translation"));

            // C O N N E C T I O N   R O T A T I O N

            double p1x = (p1.getX() + p1.getXDisplacement()*scale_factor);
            double p1y = (p1.getY() + p1.getYDisplacement()*scale_factor);
            double p1z = (p1.getZ() + p1.getZDisplacement()*scale_factor);
            double p2x = (p2.getX() + p2.getXDisplacement()*scale_factor);
            double p2y = (p2.getY() + p2.getYDisplacement()*scale_factor);
            double p2z = (p2.getZ() + p2.getZDisplacement()*scale_factor);
            double angleZ;
            double xyLength = Math.sqrt(((p2x - p1x) * (p2x - p1x)) + ((p2y - p1y) * (p2y - p1y)));
            double vecLength = Math.sqrt(((p2x - p1x) * (p2x - p1x)) + ((p2y - p1y) * (p2y - p1y)) + ((p2z - p1z) * (p2z - p1z)));
            if (xyLength == 0) {
                if (p2x - p1x > 0) {
                    angleZ = -Math.PI;
                } else {
                    angleZ = Math.PI;
                }
           } else {
                angleZ = -Math.acos((p2y - p1y) / xyLength);
            }
            double angleX = Math.acos(xyLength / vecLength);

            X3DNode rotxz = mainScene.getNamedNode("connectionRotationParent-" + i);
            Vector original = new Vector((float)p2.getX() - (float)p1.getX(), 
                                         (float)p2.getY() - (float)p1.getY(), 
                                         (float)p2.getZ() - (float)p1.getZ());
            Vector deflected = new Vector((float)p2x - (float)p1x, 
                                          (float)p2y - (float)p1y, 
                                          (float)p2z - (float)p1z);
            original.Normalize();
            deflected.Normalize();
            Vector axis = original.CrossProduct(deflected);
            float[] rotation0 = {axis.getX(), axis.getY(), axis.getZ(), 0f};
            float[] rotation1 = {axis.getX(), axis.getY(), axis.getZ(), 
                                 original.Angle(deflected)};
            
            // create an x3d orientation interpolator node for the connection.
            X3DNode orientationInterpolator = mainScene.createNode("OrientationInterpolator");
            // set the key
            MFFloat key1 = (MFFloat) orientationInterpolator.getField("key");
            float[] _key1 = {0f, 0.5f, 1f};
            key1.setValue(_key1.length, _key1);
            // set the actual keyValue
            MFRotation keyValue1 = (MFRotation) orientationInterpolator.getField("keyValue");
            float[] _keyValue1 = { rotation0[0], rotation0[1], rotation0[2], rotation0[3],
                                   rotation1[0], rotation1[1], rotation1[2], rotation1[3],
                                   rotation0[0], rotation0[1], rotation0[2], rotation0[3]};
            keyValue1.setValue(_keyValue1.length/4, _keyValue1);
            mainScene.addRootNode(orientationInterpolator);
            mainScene.updateNamedNode("orientationInterpolatorXZ-" + i, orientationInterpolator);

            route.add(mainScene.addRoute(orientationInterpolator, "value_changed", rotxz, "rotation"));

            // C O N N E C T I O N   S C A L E
            // Y axis scale changes with the length of the displaced vector
            X3DNode scale = mainScene.getNamedNode("connectionScaleY-" + i);
            // get the values of the initial scale
            SFVec3f scaleField = (SFVec3f)scale.getField("scale");
            float[] scale0 = new float[3];  
            scaleField.getValue(scale0);
            // Y at the middle key is the displaced length itself, as in loadAnimation.
            float[] scale1 = {scale0[0], (float)vecLength, scale0[2]};
            
            // create an x3d scale interpolator node for the connection.
            X3DNode scaleInterpolator = mainScene.createNode("PositionInterpolator");
            // set the key
            MFFloat key2 = (MFFloat) scaleInterpolator.getField("key");
            float[] _key2 = {0f, 0.5f, 1f};
            key2.setValue(_key2.length, _key2);
            // set the actual keyValue
            MFVec3f keyValue2 = (MFVec3f) scaleInterpolator.getField("keyValue");
            float[] _keyValue2 = { scale0[0], scale0[1], scale0[2],
                                   scale1[0], scale1[1], scale1[2],
                                   scale0[0], scale0[1], scale0[2]};
            keyValue2.setValue(_keyValue2.length/3, _keyValue2);
            mainScene.addRootNode(scaleInterpolator);
            mainScene.updateNamedNode("connectionScaleInterpolator-" + i, scaleInterpolator);

            route.add(mainScene.addRoute(scaleInterpolator, "value_changed", scale, "scale"));
            
            // A P P L Y   T H E   F R A C T I O N   C H A N G E   I N   A L L   I N T E R P O
            X3DNode connectionPositionInterpolator = mainScene.getNamedNode("connectionPositionInterpolator-" + i);
            SFFloat fraction = (SFFloat) connectionPositionInterpolator.getField("set_fraction");
            fraction.setValue(fractionValue);

            X3DNode orientationInterpolatorXZ = mainScene.getNamedNode("orientationInterpolatorXZ-" + i);
            fraction = (SFFloat) orientationInterpolatorXZ.getField("set_fraction");
            fraction.setValue(fractionValue);

            X3DNode connectionScaleInterpolator = mainScene.getNamedNode("connectionScaleInterpolator-" + i);
            fraction = (SFFloat) connectionScaleInterpolator.getField("set_fraction");
            fraction.setValue(fractionValue);
            
        } ///end for each connection

    } // end of setFractionAnimation
}
