// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai;

public interface Browser {
    X3DScene createX3DFromURL(String[] url);

    void replaceWorld(X3DScene scene);

    X3DExecutionContext getExecutionContext();
}
