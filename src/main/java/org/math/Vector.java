package org.math;

public class Vector extends Point {
	
	public Vector(float x, float y,float z){
		super(x,y,z);
	}
	/**
	 * The result points from p1 to p2.
	 */
	public Vector(Point p1,Point p2){
		super(p2.getX()-p1.getX(),p2.getY()-p1.getY(),p2.getZ()-p1.getZ());
	}
	
	public float Length(){
		return (float) Math.sqrt((x*x)+(y*y)+(z*z));
	}
	public void  Normalize(){
		float d = Length();
		if(d==0)
			return;
		x/=d;
		y/=d;
		z/=d;
	}
	/**
	 * Right-handed: (1,0,0)×(0,1,0) = (0,0,1).
	 */
	public Vector  CrossProduct( Vector vec){
		return new Vector(
				(y * vec.z - z * vec.y), 
				(z * vec.x - x * vec.z), 
				(x * vec.y - y * vec.x));
	}
	public float DotProduct( Vector vec){ 
		return (x*vec.x+y*vec.y+z*vec.z);
	}
	/**
	 * Gives radians and holds only for unit vectors. Rounding that pushes the dot product past ±1
	 * gives NaN.
	 */
	public float Angle(Vector vec){
		return (float) Math.acos(DotProduct(vec));
	}

	/**
	 * Unlike the instance method, a zero vector gives NaN components here.
	 */
	public static float[] Normalize(float []xyz){
		float [] out = new float[3];
		float d = (float) Math.sqrt((xyz[0]*xyz[0])+(xyz[1]*xyz[1])+(xyz[2]*xyz[2]));

		out[0] = xyz[0]/d;
		out[1] = xyz[1]/d;
		out[2] = xyz[2]/d;

		return out;
	}
	/* Finds the point along the ray from the origin through xyz whose z component equals z.
	 * 1. Normalise the input.
	 * 2. Find the factor between its z and the desired z.
	 * 3. Multiply the xyz by that factor.
	 */
	public static Point Adjust(Point xyz,Float z){ 

		Point out = new Point();
		float d = (float) Math.sqrt((xyz.getX()*xyz.getX())+(xyz.getY()*xyz.getY())+(xyz.getZ()*xyz.getZ()));
		out.set( xyz.getX()/d,  xyz.getY()/d,  xyz.getZ()/d); // normalise first!

		// Example: xyz (2,0,4) with z 2 gives unit (0.447,0,0.894), factor 2.236 and result
		// (1,0,2). An input z of 0 gives infinite or NaN components, and a null z throws on
		// unboxing.
		float factor = (z/out.getZ());
		out.set(out.getX()*factor, out.getY()*factor, out.getZ()*factor);
		return out;
	}
	public static Vector CrossProduct( Vector v, Vector vec){ 
		return new Vector(
				(v.y * vec.z - v.z * vec.y), 
				(v.z * vec.x - v.x * vec.z), 
				(v.x * vec.y - v.y * vec.x));
	}
	public static float DotProduct( Vector v, Vector vec){ 
		return (v.x*vec.x+v.y*vec.y+v.z*vec.z);
	}
}
