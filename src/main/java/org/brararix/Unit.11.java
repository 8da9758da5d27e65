package org.brararix;

import java.util.ArrayList;
import org.jallatix.Connection;
import org.jallatix.Node;
import org.math.Quaternion;
import org.web3d.x3d.sai.SFFloat;
import org.web3d.x3d.sai.SFInt32;
import org.web3d.x3d.sai.SFRotation;
import org.web3d.x3d.sai.SFVec3f;
import org.web3d.x3d.sai.X3DNode;
import org.web3d.x3d.sai.X3DScene;

/**
 * Base for a scene view that drives named X3D nodes in mainScene. The nodes are looked up by fixed
 * names plus a list index, so pointList and connectionList order must match the order in which the
 * scene nodes were named.
 */
public abstract class Unit {
    protected ArrayList<Node> pointList;
    protected ArrayList<Connection> connectionList;
    protected X3DScene mainScene;
    /**
     * opacity[0] applies to "T" items, opacity[1] to "B" items and opacity[2] to mixed T/B
     * connections. Each value minus one becomes a Switch whichChoice, so 0 gives -1 (no child
     * shown) and 3 gives child 2.
     */
    private float[] opacity;
    /**
     * Holds width at index 0 and height at index 1. The axis widget uses them for its aspect
     * ratio.
     */
    private int[] componentSize;
    private boolean showingForceGlyphCones,
                    showingMaxForceGlyphCones, 
            showingForceGlyphCylinders,
            showingMaxForceGlyphCylinders;
    
    /**
     * Sets the switch_node, switch_connection and switch_glyph choices from opacity, matched by
     * list index i. Nodes whose name starts with "U" are never touched.
     */
    private void updateOpacity(){
        System.out.println(this.getClass().toString() + ".updateOpacity()");
        for(int i=0; i<pointList.size(); i++){
            Node p = pointList.get(i);
            if( !p.getName().startsWith("U") && p.isActive()){
                X3DNode material = mainScene.getNamedNode("material-" + i); 
                SFFloat transparency_material = (SFFloat)material.getField("transparency");  
                // A "T" node shows the larger of its own level and the mixed level, so it stays
                // visible while a mixed connection uses it. For example, opacity {1,2,3} selects
                // child 2.
                if(p.getName().startsWith("T")){ 
                    if(opacity[0]>opacity[2]){
                        X3DNode switchNode = mainScene.getNamedNode("switch_node-" + i);
                        SFInt32 choiceField = (SFInt32) (SFInt32)switchNode.getField("whichChoice");
                        choiceField.setValue((int)(opacity[0]-1)); 
                    }
                    else{
                        X3DNode switchNode = mainScene.getNamedNode("switch_node-" + i);
                        SFInt32 choiceField = (SFInt32) (SFInt32)switchNode.getField("whichChoice");
                        choiceField.setValue((int)(opacity[2]-1)); 
                    }
                }
                else if(p.getName().startsWith("B")){ 
                    if(opacity[1]>opacity[2]){
                        X3DNode switchNode = mainScene.getNamedNode("switch_node-" + i);
                        SFInt32 choiceField = (SFInt32) (SFInt32)switchNode.getField("whichChoice");
                        choiceField.setValue((int)(opacity[1]-1));  
                    }
                    else{
                        X3DNode switchNode = mainScene.getNamedNode("switch_node-" + i);
                        SFInt32 choiceField = (SFInt32) (SFInt32)switchNode.getField("whichChoice");
                        choiceField.setValue((int)(opacity[2]-1));  
                    }
                }
            }
            else if( !p.getName().startsWith("U") && p.isActive()==false){
                X3DNode switchNode = mainScene.getNamedNode("switch_node-" + i);
                SFInt32 choiceField = (SFInt32) (SFInt32)switchNode.getField("whichChoice");
                choiceField.setValue(-1);
            }
        }
        for(int i=0; i<connectionList.size(); i++){
            Connection c = connectionList.get(i);
            Node p1 = c.getP1(); 
            Node p2 = c.getP2(); 
            if(c.isActive()){
                if(p1.getName().startsWith("T") && p2.getName().startsWith("T")){
                    X3DNode switchNode = mainScene.getNamedNode("switch_connection-" + i);
                    SFInt32 choiceField = (SFInt32) (SFInt32)switchNode.getField("whichChoice");
                    choiceField.setValue((int)(opacity[0]-1)); 
                }
                else if(p1.getName().startsWith("B") && p2.getName().startsWith("B")){
                    X3DNode switchNode = mainScene.getNamedNode("switch_connection-" + i);
                    SFInt32 choiceField = (SFInt32) (SFInt32)switchNode.getField("whichChoice");
                    choiceField.setValue((int)(opacity[1]-1)); 
                }
                else if( (p1.getName().startsWith("T") && p2.getName().startsWith("B")) ||
                        (p1.getName().startsWith("B") && p2.getName().startsWith("T")) ){ 
                    X3DNode switchNode = mainScene.getNamedNode("switch_connection-" + i);
                    SFInt32 choiceField = (SFInt32) (SFInt32)switchNode.getField("whichChoice");
                    choiceField.setValue((int)(opacity[2]-1));  
                }
            } 
            
            else{
                X3DNode switchNode = mainScene.getNamedNode("switch_connection-" + i);
                SFInt32 choiceField = (SFInt32) (SFInt32)switchNode.getField("whichChoice");
                choiceField.setValue(-1);
            }
            // Glyph switches are updated only while some force glyph mode is on, and never for
            // column connections.
            if( (showingMaxForceGlyphCones || showingForceGlyphCones ||
                        showingForceGlyphCylinders ||
                        showingMaxForceGlyphCylinders ) && 
                        !c.isColumn() && c.isActive() ){
                try{
                if(c.isActive()){
                    if(p1.getName().startsWith("T") && p2.getName().startsWith("T")){
                        X3DNode switchNode = mainScene.getNamedNode("switch_glyph-" + i);
                        SFInt32 choiceField = (SFInt32) (SFInt32)switchNode.getField("whichChoice");
                        choiceField.setValue((int)(opacity[0]-1)); 
                    }
                    else if(p1.getName().startsWith("B") && p2.getName().startsWith("B")){
                        X3DNode switchNode = mainScene.getNamedNode("switch_glyph-" + i);
                        SFInt32 choiceField = (SFInt32) (SFInt32)switchNode.getField("whichChoice");
                        choiceField.setValue((int)(opacity[1]-1)); 
                    }
                    else if( (p1.getName().startsWith("T") && p2.getName().startsWith("B")) ||
                            (p1.getName().startsWith("B") && p2.getName().startsWith("T")) ){ 
                        X3DNode switchNode = mainScene.getNamedNode("switch_glyph-" + i);
                        SFInt32 choiceField = (SFInt32) (SFInt32)switchNode.getField("whichChoice");
                        choiceField.setValue((int)(opacity[2]-1));  
                    }
                } 

                else{
                    X3DNode switchNode = mainScene.getNamedNode("switch_glyph-" + i);
                    SFInt32 choiceField = (SFInt32) (SFInt32)switchNode.getField("whichChoice");
                    choiceField.setValue(-1);
                }
                }
                catch(Exception e){}
            }
        }
    }
 
    /**
     * A height of 0 makes the aspect ratio in updateAxisArrow a float infinity rather than an
     * exception.
     */
    public void setComponentSize(int w, int h){
        this.componentSize[0] = w;
        this.componentSize[1] = h;
        updateHUD();
    }
    
    public void resetViewpoint(){
        System.out.println(this.getClass().toString() + ".resetViewpoint()");
        X3DNode transform = mainScene.getNamedNode("ViewpointTranslate");
        SFVec3f translationField = (SFVec3f)transform.getField("translation");  
        // The distance 1600 is the same one setViewpoint passes to updateAxisArrow and
        // updateViewMatrix.
        float translate[] = new float[]{0.0f,0.0f,1600}; 
        translationField.setValue(translate);
    }

    /**
     * Presets are 0 with no rotation, 1 with pi about Y, 2 with -pi/2 about Y, 3 with +pi/2 about
     * Y, and 4 with -pi/2 about X. Any other v only resets the translation and refreshes the HUD,
     * leaving both rotations unchanged.
     */
    public void setViewpoint(int v){
        // The reset must come first so the translation agrees with the (0,0,1600) given to the
        // update calls below.
        resetViewpoint();
        switch(v){
            case 0:
            {
                X3DNode transformY = mainScene.getNamedNode("ViewpointY");
                SFRotation rotationFieldY = (SFRotation)transformY.getField("rotation");  
                float rotateY[] = new float[]{0,1,0,0}; 
                rotationFieldY.setValue(rotateY);
                X3DNode transformX = mainScene.getNamedNode("ViewpointX");
                SFRotation rotationFieldX = (SFRotation)transformX.getField("rotation");  
                float rotateX[] = new float[]{1,0,0,0}; 
                rotationFieldX.setValue(rotateX);
                updateAxisArrow(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                updateViewMatrix(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                break;
            }   
            case 1:
            {
                X3DNode transformY = mainScene.getNamedNode("ViewpointY");
                SFRotation rotationFieldY = (SFRotation)transformY.getField("rotation");  
                float rotateY[] = new float[]{0,1,0,3.14159265f}; 
                rotationFieldY.setValue(rotateY);
                X3DNode transformX = mainScene.getNamedNode("ViewpointX");
                SFRotation rotationFieldX = (SFRotation)transformX.getField("rotation");  
                float rotateX[] = new float[]{1,0,0,0}; 
                rotationFieldX.setValue(rotateX);
                updateAxisArrow(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                updateViewMatrix(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                break;
            }
            case 2:
            {
                X3DNode transformY = mainScene.getNamedNode("ViewpointY");
                SFRotation rotationFieldY = (SFRotation)transformY.getField("rotation");  
                float rotateY[] = new float[]{0,1,0,-1.57079632f}; 
                rotationFieldY.setValue(rotateY);
                X3DNode transformX = mainScene.getNamedNode("ViewpointX");
                SFRotation rotationFieldX = (SFRotation)transformX.getField("rotation");  
                float rotateX[] = new float[]{1,0,0,0}; 
                rotationFieldX.setValue(rotateX);
                updateAxisArrow(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                updateViewMatrix(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                break;
            }
            case 3:
            {
                X3DNode transformY = mainScene.getNamedNode("ViewpointY");
                SFRotation rotationFieldY = (SFRotation)transformY.getField("rotation");  
                float rotateY[] = new float[]{0,1,0,1.57079632f}; 
                rotationFieldY.setValue(rotateY);
                X3DNode transformX = mainScene.getNamedNode("ViewpointX");
                SFRotation rotationFieldX = (SFRotation)transformX.getField("rotation");  
                float rotateX[] = new float[]{1,0,0,0}; 
                rotationFieldX.setValue(rotateX);
                updateAxisArrow(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                updateViewMatrix(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                break;
            }
            case 4:
            {
                X3DNode transformY = mainScene.getNamedNode("ViewpointY");
                SFRotation rotationFieldY = (SFRotation)transformY.getField("rotation");  
                float rotateY[] = new float[]{0,1,0,0}; 
                rotationFieldY.setValue(rotateY);
                X3DNode transformX = mainScene.getNamedNode("ViewpointX");
                SFRotation rotationFieldX = (SFRotation)transformX.getField("rotation");  
                float rotateX[] = new float[]{1,0,0,-1.57079632f}; 
                rotationFieldX.setValue(rotateX);
                updateAxisArrow(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                updateViewMatrix(rotateY[3],rotateX[3],0.0f,0.0f,1600);
                break;
            }
        }
        updateHUD();
    }


    /**
     * Keeps the axis widget aligned with the camera. The widget gets the combined yaw and pitch
     * rotation, and its child gets the inverse rotation.
     */
    private void updateAxisArrow(float ry, float rx, float tx, float ty, float tz){
        System.out.println(this.getClass().toString() + ".updateAxisArrow()");
        Quaternion rotationY = new Quaternion(ry, new float[]{0.0f, 1.0f, 0.0f}); 
        Quaternion rotationX = new Quaternion(rx, new float[]{1.0f, 0.0f, 0.0f}); 
        // The yaw and pitch are combined into one rotation. The same combination is used in
        // validateViewpoint, so the two must stay in step.
        rotationY.Accum(rotationX.GetQuat()); 
        float rot[] = rotationY.GetAxisAngle();
        float transl[] = new float[]{tx,ty,tz}; 
        transl = rotationY.Transform(transl); 
        X3DNode group = mainScene.getNamedNode("AxisWidgetGroup");
        SFVec3f translation = (SFVec3f)group.getField("translation");
        translation.setValue(transl);
        SFRotation rotation = (SFRotation)group.getField("rotation");
        rotation.setValue(rot); 
        
        // rot is negated only after it has been written to the group rotation. Moving this line
        // earlier would give the group the inverse rotation.
        rot[3] = -rot[3]; // Invert angle for inv_rotation
        X3DNode node = mainScene.getNamedNode("AxisWidgetInvertRot");
        SFRotation inv_rotation = (SFRotation)node.getField("rotation");  
        inv_rotation.setValue(rot);

        float cameraNear = 5.5f ;
        float ratio = (float)componentSize[0] / (float)componentSize[1] ;
        float yfov = 45.0f;
        float xfov = ratio * yfov;
        // ymax = near * tan(yfov/2). With near 5.5 and yfov 45, tan(22.5 deg) is about 0.4142, so
        // ymax is about 2.278. At a 4:3 ratio xmin is about -3.038, which puts the widget at about
        // (-2.688, -1.928, 0).
        float ymax = cameraNear * (float)Math.tan(yfov * Math.PI / 360);
        float ymin = -ymax;
        float xmax = ymax * ratio;
        float xmin = ymin * ratio;
        X3DNode transform = mainScene.getNamedNode("AxisWidgetXYOffset");
        SFVec3f translationField = (SFVec3f)transform.getField("translation");  
        float translate[] = new float[]{xmin+0.35f,ymin+0.35f,0}; 
        translationField.setValue(translate);
    }
    
    /**
     * Returns whether a camera pose is allowed. The translation is rotated by the combined yaw and
     * pitch, the same way as in updateAxisArrow, and the result is tested against the height
     * bound.
     */
    private boolean validateViewpoint(float ry, float rx, float tx, float ty, float tz){
        System.out.println(this.getClass().toString() + ".validateViewpoint()");
        if(rx < -1.6) return false; // Reject pitch below roughly -90 degrees
        Quaternion rotationY = new Quaternion(ry, new float[]{0.0f, 1.0f, 0.0f}); 
        Quaternion rotationX = new Quaternion(rx, new float[]{1.0f, 0.0f, 0.0f}); 
        rotationY.Accum(rotationX.GetQuat()); 
        float translate[] = new float[]{tx,ty,tz}; 
        translate = rotationY.Transform(translate); 
        rotationX=null;
        rotationY=null;
        if(translate[1] > -(getHeight()+ getDepth()/2) ){  // Camera must stay above this height bound
            return true;
        }
        return false;
    }
    
    /**
     * dx and dy are mouse deltas. Each is halved and treated as degrees, so dx = 10 adds 5 degrees
     * (about 0.0873 rad) of yaw.
     */
    private void rotateViewpoint(int dx, int dy){
        System.out.println(this.getClass().toString() + ".rotateViewpoint()");
        X3DNode viewpointY = mainScene.getNamedNode("ViewpointY");
        SFRotation viewpointYField = (SFRotation)viewpointY.getField("rotation");  
        float[] rotateY = new float[4];  
        viewpointYField.getValue(rotateY); 
        
        X3DNode viewpointX = mainScene.getNamedNode("ViewpointX");
        SFRotation viewpointXField = (SFRotation)viewpointX.getField("rotation");  
        float[] rotateX = new float[4];  
        viewpointXField.getValue(rotateX); 
        
        X3DNode viewpointTranslate = mainScene.getNamedNode("ViewpointTranslate");
        SFVec3f viewpointTranslateField = (SFVec3f)viewpointTranslate.getField("translation");  
        float[] translate = new float[3];  
        viewpointTranslateField.getValue(translate);

        // The axis is forced back to +Y so the stored angle always means a yaw about Y.
        rotateY[0]=0;
        rotateY[1]=1;
        rotateY[2]=0;
        rotateY[3]+=(float)dx/2*3.14159265f/180;
        // Yaw is checked against the current pitch. If it is rejected, rotateY is re-read from the
        // field, so the pitch check below uses the yaw that was actually kept.
        if(validateViewpoint(rotateY[3],rotateX[3],translate[0],translate[1],translate[2])){
            viewpointYField.setValue(rotateY); 
        }
        else viewpointYField.getValue(rotateY);
        
        rotateX[0]=1;
        rotateX[1]=0;
        rotateX[2]=0;
        rotateX[3]+=(float)dy/2*3.14159265f/180;
        // Pitch is checked together with the yaw accepted above, so each axis can be accepted or
        // rejected on its own.
        if(validateViewpoint(rotateY[3],rotateX[3],translate[0],translate[1],translate[2])){
            viewpointXField.setValue(rotateX); 
        }
        else viewpointXField.getValue(rotateX);
        
        updateAxisArrow(rotateY[3],rotateX[3],translate[0],translate[1],translate[2]);
        
        updateViewMatrix(rotateY[3],rotateX[3],translate[0],translate[1],translate[2]);
        translate=null;
        rotateX=null;
        rotateY=null;
    }
        
    /**
     * Moves the camera translation by half the mouse delta. dx is added to x and dy is subtracted
     * from y. z is unchanged.
     */
    private void panViewpoint(int dx, int dy){
        System.out.println(this.getClass().toString() + ".panViewpoint()");
        X3DNode viewpointY = mainScene.getNamedNode("ViewpointY");
        SFRotation viewpointYField = (SFRotation)viewpointY.getField("rotation");  
        float[] rotateY = new float[4];  
        viewpointYField.getValue(rotateY); 
        
        X3DNode viewpointX = mainScene.getNamedNode("ViewpointX");
        SFRotation viewpointXField = (SFRotation)viewpointX.getField("rotation");  
        float[] rotateX = new float[4];  
        viewpointXField.getValue(rotateX); 
        
        X3DNode viewpointTranslate = mainScene.getNamedNode("ViewpointTranslate");
        SFVec3f viewpointTranslateField = (SFVec3f)viewpointTranslate.getField("translation");  
        float[] translate = new float[3];  
        viewpointTranslateField.getValue(translate);

        translate[0]+=(float)dx/2;
        translate[1]-=(float)dy/2;
        translate[2]=translate[2];
        // The new translation is written to the field only if the pose is valid.
        if(validateViewpoint(rotateY[3],rotateX[3],translate[0],translate[1],translate[2])){
            viewpointTranslateField.setValue(translate);
        }
        
        updateAxisArrow(rotateY[3],rotateX[3],translate[0],translate[1],translate[2]);
        
        updateViewMatrix(rotateY[3],rotateX[3],translate[0],translate[1],translate[2]);
        translate=null;
        rotateX=null;
        rotateY=null;
    }
}
