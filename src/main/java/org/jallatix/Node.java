package org.jallatix;

import java.util.ArrayList;

import org.brararix.Unit;

/**
 * A point that has base coordinates plus pending offsets. The public getters return the sum, while
 * compare reads only the base values.
 */
public class Node {

    // node connectivity.  a list of
    // nodes that are connected to this
    // one
    private ArrayList<Node> connectivity;
    // node label
    private String Name;
    // node x location
    private double X;
    // node y location
    private double Y;
    // node z location
    private double Z;
    // node x offset
    private double Xo;
    // node y offset
    private double Yo;
    // node z offset
    private double Zo;
    // distance along x-axis
    private double Xd;
    // distance along y-axis
    private double Yd;
    // distance along z-axis
    private double Zd;
    // node x displacement
    private double Xdisplacement;
    // node y displacement
    private double Ydisplacement;
    // node z displacement
    private double Zdisplacement;
    // distance value for this node
    private double distance;
    // node load
    private float load;
    // the load vector
    private float[] extraloadvector;
    // array index
    private int I;
    // array index
    private int J;
    // 3D matrix index
    private int Row;
    // 3D matrix index
    private int Col;
    // selected flag
    private boolean selected;
    // active flag
    private boolean active;
    // radius
    private double radius;

    // constructor
    public Node(double x, double y, double z, String name, int i, int j) {
        System.out.println(this.getClass().toString() + ".Node()");

        X = x;
        Y = y;
        Z = z;
        Xo = 0.0;
        Yo = 0.0;
        Zo = 0.0;
        Name = name;
        I = i;
        J = j;
        load = 0.0f;
        // Components are x, y and z, at indices 0, 1 and 2.
        extraloadvector = new float[3];
        extraloadvector[0] = 0.0f;
        extraloadvector[1] = 0.0f;
        extraloadvector[2] = 0.0f;
        connectivity = new ArrayList<Node>();
        selected = false;
        active = true;
        radius = 1.0f;
    }

    public Node(Node n) {
        Clone(n);
    }

    /**
     * Coordinates are copied with any offset folded in, and the copy's offsets are then zeroed, so
     * the position matches with nothing pending. The connectivity list and load vector are the
     * same objects as n's, so a change through either node shows in both. Distance, axis
     * distances, displacement, Row and Col are not copied and stay 0.
     */
    public void Clone(Node n) {
        X = n.getX();
        Y = n.getY();
        Z = n.getZ();
        Xo = 0.0;
        Yo = 0.0;
        Zo = 0.0;
        Name = n.getName();
        I = n.getI();
        J = n.getJ();
        load = n.getLoad();
        extraloadvector = n.getExtraLoadVector();
        connectivity = n.getConnectivityList();
        selected = n.isSelected();
        active = n.isActive();
        radius = n.getRadius();
    }

    // adds a node connected to this one
    public void AddConnection(Node p) {
        System.out.println(this.getClass().toString() + ".AddConnection()");

        // No duplicate check, so the same node can appear more than once.
        connectivity.add(p);
    }

    // returns the nodes connected to this one
    public ArrayList<Node> getConnectivityList() {
        return connectivity;
    }

    // sets the X-coordinate for this node
    public void setX(double x) {
        // Replaces only the base value; getX still adds any pending offset.
        X = x;
    }

    // changes the X-coordinate offset
    public void setXo(double x) {
        // Accumulates instead of replacing: setXo(2) and then setXo(3) leave Xo at 5.
        Xo += x;
    }

    // returns the X-Coordinate equal to X plus any offset
    public double getX() {
        // For example, X = 10 and Xo = 2.5 give 12.5.
        return X + Xo;
    }

    // returns the X-Coordinate offset
    public double getXo() {
        return Xo;
    }

    // sets the Y-coordinate for this node
    public void setY(double y) {
        Y = y;
    }

    // changes the Y-coordinate offset
    public void setYo(double y) {
        Yo += y;
    }

    // returns the Y-Coordinate equal to Y plus any offset
    public double getY() {
        return Y + Yo;
    }

    // returns the Y-Coordinate offset
    public double getYo() {
        return Yo;
    }

    // sets the Z-coordinate for this node
    public void setZ(double z) {
        Z = z;
    }

    // changes the Z-coordinate offset
    public void setZo(double z) {
        Zo += z;
    }

    // returns the Z-Coordinate equal to Z plus any offset
    public double getZ() {
        return Z + Zo;
    }

    // returns the Z-Coordinate offset
    public double getZo() {
        return Zo;
    }

    // returns the label for this node
    public String getName() {
        return Name;
    }

    // returns the array index for this node
    public int getI() {
        return I;
    }

    // returns the array index for this node
    public int getJ() {
        return J;
    }

    // sets the distance value for this node
    public void setDistance(float d) {
        distance = d;
    }

    // set distance along each axis
    public void setAxisDistance(double x, double y, double z) {
        Xd = x;
        Yd = y;
        Zd = z;
    }

    // set displacement at node
    public void setNodeDisplacement(double x, double y, double z) {
        Xdisplacement = x;
        Ydisplacement = y;
        Zdisplacement = z;
    }

    // returns the node distance along x-axis
    public double getXDistance() {
        return Xd;
    }

    // returns the node distance along y-axis
    public double getYDistance() {
        return Yd;
    }

    // returns the node distance along z-axis
    public double getZDistance() {
        return Zd;
    }

    // returns the distance value for this node
    public double getDistance() {
        return distance;
    }

    // move the node the incremental values and re-initialize to zero
    public void realizeOffset() {
        System.out.println(this.getClass().toString() + ".realizeOffset()");

        // Folds the offsets into the base and then zeroes them, so getX is unchanged: X = 10 with
        // Xo = 2.5 becomes X = 12.5 with Xo = 0.
        X += Xo;
        Y += Yo;
        Z += Zo;
        Xo = 0.0;
        Yo = 0.0;
        Zo = 0.0;
    }

    // increments the load at a node
    public void addLoad(float l) {
        // Accumulates, so resetLoad must come before the loads are applied again.
        load += l;
    }

    // resets the load at the node
    public void resetLoad() {
        load = 0.0f;
    }

    // returns the total load applied to the node
    public float getLoad() {
        return load;
    }

    // increment the extra loading vector for the node
    public void addExtraLoadVector(float x, float y, float z) {
        extraloadvector[0] += x;
        extraloadvector[1] += y;
        extraloadvector[2] += z;
    }

    // reset the extra loading vector to zeroes
    public void resetExtraLoadVector() {
        extraloadvector[0] = 0.0f;
        extraloadvector[1] = 0.0f;
        extraloadvector[2] = 0.0f;
    }

    // return the extra loading vector for the node
    public float[] getExtraLoadVector() {
        // Returns the array itself; writes into it change this node and any copy made by Clone.
        return extraloadvector;
    }

    // return the specific component of the extra loading vector for the node
    public float getExtraLoadVector(int axis) {
        // axis must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
        return extraloadvector[axis];
    }

    // set the corresponding index for the 3D data matrix
    public void setRow(int r) {
        Row = r;
    }

    // returns the corresponding index for the 3D data matrix
    public int getRow() {
        return Row;
    }

    // set the corresponding index for the 3D data matrix
    public void setColumn(int c) {
        Col = c;
    }

    // returns the corresponding index for the 3D data matrix
    public int getColumn() {
        return Col;
    }

    public double getXDisplacement() {
        return Xdisplacement;
    }

    public double getYDisplacement() {
        return Ydisplacement;
    }

    public double getZDisplacement() {
        return Zdisplacement;
    }

    /**
     * Reads the X, Y and Z fields directly, so pending offsets are ignored. Each axis must match
     * within Unit.epsilon, bounds inclusive. A null argument throws NullPointerException.
     */
    public static boolean compare(Node n1, Node n2) {
        return ((n1.X - Unit.epsilon <= n2.X && n1.X + Unit.epsilon >= n2.X)
                && (n1.Y - Unit.epsilon <= n2.Y && n1.Y + Unit.epsilon >= n2.Y)
                && (n1.Z - Unit.epsilon <= n2.Z && n1.Z + Unit.epsilon >= n2.Z));
    }

    public boolean isSelected() {
        return selected;
    }

    public void toggleSelected() {
        selected = !selected;
    }

    public void setSelected(boolean s) {
        selected = s;
    }

    public void setActive(boolean b) {
        active = b;
    }

    public boolean isActive() {
        return active;
    }

    public void setRadius(double r) {
        radius = r;
    }

    public double getRadius() {
        return radius;
    }
}
