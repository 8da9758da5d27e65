// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai;

public interface X3DFieldEventListener extends java.util.EventListener {
    void readableFieldChanged(X3DFieldEvent evt);
}
