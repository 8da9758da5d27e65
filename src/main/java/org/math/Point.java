/*
 * Mutable float point, where the two-argument and no-argument constructors leave the missing
 * coordinates at 0. Its static PointOnCurve blends four control points axis by axis through the
 * private curve helper and returns a new Point, leaving the inputs untouched.
 */
package org.math;

/**
 * A point (or, through Vector, a direction) with float coordinates.
 */
public class Point {

	protected float x;
	protected float y;
	protected float z;

	public Point(){
		this(0,0,0);
	}
	public Point(float x, float y){
		this(x,y,0);
	}
	public Point(float x, float y, float z){
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getX(){ return x; }
	public float getY(){ return y; }
	public float getZ(){ return z; }
	public void setX(float x){ this.x = x; }
	public void setY(float y){ this.y = y; }
	public void setZ(float z){ this.z = z; }
	public void set(float x, float y, float z){
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Uniform Catmull-Rom spline through p1 (t = 0) and p2 (t = 1); p0 and p3 shape the tangents.
	 */
	public static Point PointOnCurve(float t, Point p0, Point p1, Point p2, Point p3){
		// The powers of t are computed once and shared by all three axes.
		float t2 = t*t;
		float t3 = t2*t;
		return new Point(
				curve(t, t2, t3, p0.x, p1.x, p2.x, p3.x),
				curve(t, t2, t3, p0.y, p1.y, p2.y, p3.y),
				curve(t, t2, t3, p0.z, p1.z, p2.z, p3.z));
	}
	private static float curve(float t, float t2, float t3, float a, float b, float c, float d){
		// A cubic in t: at t = 0 it reduces to 0.5 * 2b = b, and at t = 1 the a and d terms cancel
		// and it reduces to 0.5 * 2c = c, so the curve passes through p1 and p2.
		return 0.5f*((2*b) + (-a + c)*t + (2*a - 5*b + 4*c - d)*t2 + (-a + 3*b - 3*c + d)*t3);
	}
}
