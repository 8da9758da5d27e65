// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai;

public class X3DFieldEvent extends java.util.EventObject {
    private final double time;
    private final Object data;

    public X3DFieldEvent(Object src, double time, Object userData) {
        super(src);
        this.time = time;
        this.data = userData;
    }

    public double getTime() {
        return time;
    }

    public Object getData() {
        return data;
    }
}
