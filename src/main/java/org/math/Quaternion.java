/*
 * Holds a rotation as a quaternion whose public w, x, y, z fields are shared, mutable state. The
 * rotation is built from an angle and axis, applied to float triples or Point objects, and
 * composed in place through Accum. It can also be read back as axis-angle, raw components or a 4x4
 * matrix. Accum and GetAxisAngle renormalize the fields in place.
 */
package org.math;

import static java.lang.Math.*;

public class Quaternion {
	public float w,x,y,z;
	public Quaternion(float angle_rad,float []xyz){
		// A zero-length axis divides by zero and yields NaN components. For 90 degrees about
		// (0,0,2) the result is w≈0.707, z≈0.707.
		float [] axis = Vector.Normalize(xyz);
		w = (float) cos(angle_rad/2);
		x = axis[0]*(float) sin(angle_rad/2);
		y = axis[1]*(float) sin(angle_rad/2);
		z = axis[2]*(float) sin(angle_rad/2);
	}
	public float[]  Transform(float [] pin)  
	{
		// Expanded form of q·p·q̄ for a unit quaternion: 90 degrees about z maps (1,0,0) to
		// (w²−z², 2wz, 0) = (0, 1, 0).
		float [] pout = new float[3];
		  pout[0] =	
			w*w*pin[0] +
			2*y*w*pin[2] -
			2*z*w*pin[1] +
			 x*x*	pin[0]	+
			2*y*x*pin[1]+	
			2*z*x*pin[2] -
			z*z	*pin[0]		-
			y*y*pin[0];		

		  pout[1] = 
			2*x*y*pin[0] +	
			y*y*pin[1]	+	
			2*z*y*pin[2] +	
			2*w*z*pin[0] -	
			z*z*pin[1]	 +	
			w*w*pin[1]	-	
			2*x*w*pin[2] -
			x*x*pin[1];			

		  pout[2] = 
			2*x*z*pin[0] +	
			2*y*z*pin[1] +
			z*z*pin[2]	 -	
			2*w*y*pin[0]-	
			y*y*pin[2]+	
			2*w*x*pin[1]-	
			x*x*pin[2]+	
			w*w*pin[2];

		  return pout;
	}
	public Point  Transform(Point pin)  
	{
		// Applies the same expansion to a Point and returns a new Point.
		Point pout = new Point();
		pout.setX(
			w*w*pin.getX() +
			2*y*w*pin.getZ() -
			2*z*w*pin.getY() +
			 x*x*	pin.getX()	+
			2*y*x*pin.getY()+	
			2*z*x*pin.getZ() -
			z*z	*pin.getX()		-
			y*y*pin.getX());

		pout.setY(2*x*y*pin.getX() +	
			y*y*pin.getY()	+	
			2*z*y*pin.getZ() +	
			2*w*z*pin.getX() -	
			z*z*pin.getY()	 +	
			w*w*pin.getY()	-	
			2*x*w*pin.getZ() -
			x*x*pin.getY());		

		pout.setZ(
			2*x*z*pin.getX() +	
			2*y*z*pin.getY() +
			z*z*pin.getZ()	 -	
			2*w*y*pin.getX()-	
			y*y*pin.getZ()+	
			2*w*x*pin.getY()-	
			x*x*pin.getZ()+	
			w*w*pin.getZ());
		return pout;
	}
	public void Accum(float [] q2){
		// The old components are copied because w is overwritten before x, y and z read it; this
		// computes this × q2, with q2 ordered {w,x,y,z}.
		float [] q1 = {w,x,y,z};
		w = q1[0]*q2[0] - q1[1]*q2[1] - q1[2]*q2[2] - q1[3]*q2[3];
        x = q1[0]*q2[1] + q1[1]*q2[0] + q1[2]*q2[3] - q1[3]*q2[2];
        y = q1[0]*q2[2] + q1[2]*q2[0] + q1[3]*q2[1] - q1[1]*q2[3];
        z = q1[0]*q2[3] + q1[3]*q2[0] + q1[1]*q2[2] - q1[2]*q2[1]; 
        Normalize();
	}
	public float Magnitude(){
		return (float) sqrt(w*w + x*x + y*y + z*z);
	}
	public void Normalize(){
		float mag = Magnitude();
		// A zero quaternion is left unchanged rather than divided by zero.
		if(mag!=0){
		w/=mag;
		x/=mag;
		y/=mag;
		z/=mag;
		}
	}
	public float[]  GetAxisAngle(){
		// This call mutates the fields.
		Normalize();
		float cos_a = w;
		float angle = (float) acos(cos_a)*2;
		float sin_a = (float) sqrt(
	                1.0f - cos_a * cos_a);
	    // Near angle 0 the axis is undefined, so the raw x, y, z are returned undivided.
	    if (abs(sin_a) < 0.0005f) sin_a = 1;
	    float [] axisangle = new float[4];
	    axisangle[0] = x / sin_a;
        axisangle[1] = y / sin_a;
        axisangle[2] = z / sin_a;
        axisangle[3] = angle;
        return axisangle;
	}
	public float[] GetQuat(){
		float [] out = {w,x,y,z};
		return out;
	}
	// Converts the rotation into a 4x4 matrix.
	public float[]  GetMatrix(){
		// Indices 0–2, 4–6 and 8–10 hold the rotation row by row, for example entry 1 = 2(xy −
		// zw).
		float [] mat = new float[16];
		float xx      = x * x;
        float xy      = x * y;
        float xz      = x * z;
        float xw      = x * w;

        float yy      = y * y;
        float yz      = y * z;
        float yw      = y * w;

        float zz      = z * z;
        float zw      = z * w;
        mat[ 0]  = 1  - 2 * ( yy + zz );
        mat[ 1]  =	    2 * ( xy - zw ); 
        mat[ 2]  =	    2 * ( xz + yw );
        
       
        mat[ 4]  =      2 * ( xy + zw );
        mat[ 5]=  1 - 2 * ( xx + zz );
    	mat[ 6]=  2 * ( yz - xw );
        
       
        mat[ 8]  =      2 * ( xz - yw );
        mat[ 9]  =      2 * ( yz + xw );
        mat[ 10] =  1 - 2 * ( xx + yy );

        mat[ 14] =  0;
        mat[ 13] =  0;
        mat[ 12] =  0;
        mat[ 11] =  0;
        mat[ 7]  =  0;
        mat[ 3]  =  0;
        mat[ 15] =  1;
		return mat;
	}
}
