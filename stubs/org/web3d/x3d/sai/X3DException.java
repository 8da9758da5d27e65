// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai;

public class X3DException extends RuntimeException {
    public X3DException(String msg) {
        super(msg);
    }
}
