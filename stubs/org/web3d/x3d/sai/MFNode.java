// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai;

public interface MFNode extends MField {
    void getValue(X3DNode[] value);

    X3DNode get1Value(int index);

    void setValue(int size, X3DNode[] value);

    void set1Value(int index, X3DNode value);
}
