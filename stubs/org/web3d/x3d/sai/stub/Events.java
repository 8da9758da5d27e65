// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai.stub;

import org.web3d.x3d.sai.X3DField;

/**
 * Outside the SAI: delivers browser-side events (sensor outputs) to fields. The value takes the Java form of
 * the field: Boolean, Float, Double, Integer, String, X3DNode, float[] (tuples, flat MF), int[], String[], X3DNode[].
 */
public final class Events {
    private Events() {
    }

    // Test hook: Events.emit(field, value) stores the value, runs the field's routes, then calls its listeners.
    public static void emit(X3DField field, Object value) {
        StubField f = (StubField) field;
        f.put(value);
        f.changed();
    }

    // Test hook: the field's stored value, in the same Java form (a copy for arrays).
    public static Object value(X3DField field) {
        return ((StubField) field).get();
    }
}
