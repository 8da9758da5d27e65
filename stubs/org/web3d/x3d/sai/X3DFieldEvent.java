// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai;

/**
 * This event carries only a source, while the SAI field event also gives a time stamp and data.
 */
public class X3DFieldEvent extends java.util.EventObject {
    public X3DFieldEvent(Object src) {
        super(src);
    }
}
