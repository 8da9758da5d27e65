/*
 * Shared base for deformation tools. It holds the mesh lists, scene, transfer function, influence
 * mode, axis locks, radial flag and selected index that subclasses read in their four event
 * handlers. A caller wires it up with InitLists and InitScene before events arrive. clear drops
 * those references together with the transfer function, so InitLists, InitScene and
 * SetTransferFunction must be called again before further use.
 */
package org.beltetro;

import java.util.ArrayList;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.web3d.x3d.sai.X3DScene;

public abstract class Geometry {
	
	protected ArrayList<Node> pointList;
	protected ArrayList<Connection> connectionList;
	
	protected X3DScene mainScene;
	
	protected float Scale, Depth, Height;
	
	protected TransferFunction transferFunction;
	
	public static enum InfluenceOver { TOP_AND_BOTTOM, TOP, BOTTOM };
	
	protected InfluenceOver applyTo;
	
	/**
	 * Index of the node the last event referred to; Cylinder's isOver resets it to -1 when the
	 * pointer leaves.
	 */
	protected int selectedIndex;
	
	/**
	 * When set, the matching component of a translationChanged drag is zeroed.
	 */
	protected boolean xLock, yLock, zLock;
	
	protected boolean radial;
	
	public Geometry() {
		System.out.println(this.getClass().toString()+".Geometry()");
		// Influence defaults to TOP_AND_BOTTOM until SetInfluence is called again.
		SetInfluence(0);
		// Defaults to x and z locked and y free, with radial left false and a fresh
		// TransferFunction.
		xLock = true;
		yLock = false;
		zLock = true;
		transferFunction = new TransferFunction();
	}
	
	public void clear() {
		System.out.println(this.getClass().toString()+".clear()");
		pointList = null;
		connectionList = null;
		mainScene = null;
		transferFunction = null;
	}
	
	public void InitLists(ArrayList<Node> pl, ArrayList<Connection> cl) {
		System.out.println(this.getClass().toString()+".InitLists()");
		pointList = pl;
		connectionList = cl;
	}
	
	public void InitScene(X3DScene ms){
		System.out.println(this.getClass().toString()+".InitScene()");
		mainScene = ms;
	}
	
	public void InitScale(float scale, float depth, float height){
		System.out.println(this.getClass().toString()+".InitScale()");
		Scale = scale;
		Depth = depth;
		Height = height;
	}
	
	/**
	 * Maps 0, 1, 2 to TOP_AND_BOTTOM, TOP, BOTTOM by enum order, and any other value throws
	 * ArrayIndexOutOfBoundsException. GetInfluence returns the same ordinal, so the two
	 * round-trip.
	 */
	public void SetInfluence(int i) {
		System.out.println(this.getClass().toString()+".SetInfluence()");
		applyTo = InfluenceOver.values()[i];
	}
	
	public int GetInfluence() {
		System.out.println(this.getClass().toString()+".GetInfluence()");
		return applyTo.ordinal();
	}
	
	public TransferFunction GetTransferFunction() {
		System.out.println(this.getClass().toString()+".GetTransferFunction()");
		return transferFunction;
	}
	
	public void SetTransferFunction(TransferFunction tf) {
		System.out.println(this.getClass().toString()+".SetTransferFunction()");
		transferFunction = tf;
	}

	
	public void setXLocked(boolean l) {
		xLock = l;
	}
	
	public boolean isXLocked() {
		System.out.println(this.getClass().toString()+".isXLocked()");
		return xLock;
	}
	
	public void setYLocked(boolean l) {
		yLock = l;
	}
	
	public boolean isYLocked() {
		System.out.println(this.getClass().toString()+".isYLocked()");
		return yLock;
	}

	public void setZLocked(boolean l) {
		zLock = l;
	}
	
	public boolean isZLocked() {
		System.out.println(this.getClass().toString()+".isZLocked()");
		return zLock;
	}

	public void setRadial(boolean l) {
		radial = l;
	}
	
	public boolean isRadial() {
		System.out.println(this.getClass().toString()+".isRadial()");
		return radial;
	}
	
	public abstract void isActive(int selectedIndex, boolean buttonPressed);
	public abstract void isOver(int selectedIndex, boolean mouseOver);
	public abstract void translationChanged(int selectedIndex, float[] centerPosition);
	public abstract void morphSelected(float x, float y, float z);
	
	/**
	 * All instances share these arrays, and the getters below hand them out directly, so a caller
	 * that writes into one changes it everywhere.
	 */
	private static float[] geometryColor = {1.0f,0.5f,0.0f};
	private static float[] lowInfluenceColor = {0.6f,0.6f,0.0f};
	private static float[] highInfluenceColor = {0.6f,0.0f,0.0f};
	
	protected float[] getGeometryColor() {
		return geometryColor;
	}
	
	protected float[] getLowInfluenceColor() {
		return lowInfluenceColor;
	}
	
	protected float[] getHighInfluenceColor() {
		return highInfluenceColor;
	}
	
	
}
