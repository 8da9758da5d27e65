// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai;

public class InvalidX3DException extends X3DException {
    public InvalidX3DException(String msg) {
        super(msg);
    }
}
