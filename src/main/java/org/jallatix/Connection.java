package org.jallatix;

/**
 * An element joining two nodes. Its length follows the nodes' current positions, including pending
 * offsets.
 */
public class Connection {

    private Node P1;
    private Node P2;
    private double originalHeight;
    private float stress;
    private float force;
    private boolean column;
    private boolean active;
    private boolean selected;
    private String stdEDIName;
    private float radius;
    private float area;

    // object constructor for given nodes
    public Connection(Node p1, Node p2) {
        System.out.println(this.getClass().toString() + ".Connection()");

        P1 = p1;
        P2 = p2;
        // Each node records the other, so the link runs both ways. A second Connection on the same
        // pair adds duplicate entries, and a null node throws NullPointerException.
        P1.AddConnection(p2);
        P2.AddConnection(p1);
        // Stress, force, height, column and EDI name keep their Java defaults: 0, false and null.
        selected = false;
        active = true;
        radius = 1.0f;
        area = 0.1f;
    }

    /**
     * Does not call AddConnection, so copying leaves the nodes' connectivity unchanged.
     */
    public Connection(Connection c) {
        Clone(c);
    }

    /**
     * Shallow copy. P1 and P2 are the same Node objects as in c, so moving a node also moves this
     * copy's ends.
     */
    public void Clone(Connection c) {
        P1 = c.getP1();
        P2 = c.getP2();
        force = c.getForce();
        stress = c.getStress();
        originalHeight = c.getHeight();
        column = c.isColumn();
        selected = c.isSelected();
        active = c.isActive();
        stdEDIName = c.getEDIName();
        radius = c.getRadius();
        area = c.getArea();
    }

    // returns first node for this connection
    public Node getP1() {
        return P1;
    }

    // returns second node for this connection
    public Node getP2() {
        return P2;
    }

    // sets the initial height
    public void setHeight(double h) {
        originalHeight = h;
    }

    // returns the initial height
    public double getHeight() {
        return originalHeight;
    }

    // sets the current stress for this element
    public void setStress(float s) {
        stress = s;
    }

    // returns the current stress for this element
    public float getStress() {
        return stress;
    }

    // set force
    public void setForce(float f) {
        force = f;
    }

    // return force value
    public float getForce() {
        return force;
    }

    // set as column
    public void setColumn(boolean c) {
        column = c;
    }

    // return as column
    public boolean isColumn() {
        return column;
    }

    // return the current element length
    public double getLength() {
        // Uses getX/getY/getZ, so pending offsets count. For example, (0,0,0) to (3,4,0) gives
        // 5.0.
        return Math.sqrt(((P2.getX() - P1.getX()) * (P2.getX() - P1.getX())
                + (P2.getY() - P1.getY()) * (P2.getY() - P1.getY())
                + (P2.getZ() - P1.getZ()) * (P2.getZ() - P1.getZ())));
    }

    // sets the active flag
    public void setActive(boolean b) {
        active = b;
    }

    // returns the active flag
    public boolean isActive() {
        return active;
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

    public void setRadius(float r) {
        radius = r;
    }

    public float getRadius() {
        return radius;
    }

    public void setArea(float a) {
        area = a;
    }

    public float getArea() {
        return area;
    }

    public void setEDIName(String n) {
        stdEDIName = n;
    }

    public String getEDIName() {
        return stdEDIName;
    }
}
