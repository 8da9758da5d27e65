// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.web3d.x3d.sai.*;

/**
 * A field of a stand-in node. Values are kept as copies. Every change (setValue, route, interpolator
 * or Events.emit) runs the outgoing routes and then the listeners, synchronously.
 */
abstract class StubField implements X3DField {
    StubNode node;
    final List<StubRoute> routes = new ArrayList<>();
    private final List<X3DFieldEventListener> listeners = new ArrayList<>();
    private Object userData;

    /** A copy of the value: Boolean, Float, Integer, Double, String, X3DNode, float[], int[], String[] or X3DNode[]. */
    abstract Object get();

    /** Stores a copy of a value in the form get() returns, without events. */
    abstract void put(Object value);

    /** Stores the value of a file attribute (or a default), without events. */
    abstract void parse(String text);

    static StubField create(String kind) {
        switch (kind) {
            case "SFBool": return new Bool();
            case "SFColor": return new Color();
            case "SFFloat": return new Float32();
            case "SFInt32": return new Int32();
            case "SFNode": return new Node();
            case "SFRotation": return new Rotation();
            case "SFString": return new Str();
            case "SFTime": return new Time();
            case "SFVec2f": return new Vec2f();
            case "SFVec3f": return new Vec3f();
            case "MFFloat": return new MFloat();
            case "MFInt32": return new MInt32();
            case "MFNode": return new MNode();
            case "MFRotation": return new MRotation();
            case "MFString": return new MStr();
            case "MFVec2f": return new MVec2f();
            case "MFVec3f": return new MVec3f();
            default: throw new IllegalArgumentException(kind);
        }
    }

    public void addX3DEventListener(X3DFieldEventListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeX3DEventListener(X3DFieldEventListener l) {
        listeners.remove(l);
    }

    public void setUserData(Object data) {
        userData = data;
    }

    public Object getUserData() {
        return userData;
    }

    /** Starts a new event cascade from this field. */
    void changed() {
        // The whole cascade and all listeners run before setValue returns, while an SAI browser
        // queues external writes for its next event cascade.
        fire(Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    /** Node reaction, routes, then listeners; each field fires at most once per cascade. */
    void fire(Set<StubField> done) {
        if (!done.add(this)) {
            return;
        }
        node.inputChanged(this, done);
        for (StubRoute r : new ArrayList<>(routes)) {
            r.to.put(get());
            r.to.fire(done);
        }
        for (X3DFieldEventListener l : new ArrayList<>(listeners)) {
            l.readableFieldChanged(new X3DFieldEvent(this));
        }
    }

    /** Numbers of an attribute, split on whitespace and commas, stray quotes removed. */
    static String[] tokens(String text) {
        String s = text.replace('"', ' ').trim();
        return s.isEmpty() ? new String[0] : s.split("[\\s,]+");
    }

    static float[] floats(String text) {
        String[] t = tokens(text);
        float[] f = new float[t.length];
        for (int i = 0; i < t.length; i++) {
            f[i] = Float.parseFloat(t[i]);
        }
        return f;
    }

    static class Bool extends StubField implements SFBool {
        private boolean value;

        public boolean getValue() {
            return value;
        }

        public void setValue(boolean v) {
            value = v;
            changed();
        }

        Object get() {
            return value;
        }

        void put(Object v) {
            value = (Boolean) v;
        }

        void parse(String text) {
            value = Boolean.parseBoolean(text.replace('"', ' ').trim());
        }
    }

    static class Float32 extends StubField implements SFFloat {
        float value;

        public void setValue(float v) {
            value = v;
            changed();
        }

        Object get() {
            return value;
        }

        void put(Object v) {
            value = ((Number) v).floatValue();
        }

        void parse(String text) {
            value = floats(text)[0];
        }
    }

    static class Int32 extends StubField implements SFInt32 {
        private int value;

        public void setValue(int v) {
            value = v;
            changed();
        }

        Object get() {
            return value;
        }

        void put(Object v) {
            value = ((Number) v).intValue();
        }

        void parse(String text) {
            value = Integer.parseInt(tokens(text)[0]);
        }
    }

    static class Time extends StubField implements SFTime {
        private double value;

        public double getValue() {
            return value;
        }

        public void setValue(double v) {
            value = v;
            changed();
        }

        Object get() {
            return value;
        }

        void put(Object v) {
            value = ((Number) v).doubleValue();
        }

        void parse(String text) {
            value = Double.parseDouble(tokens(text)[0]);
        }
    }

    static class Str extends StubField implements SFString {
        private String value = "";

        public void setValue(String v) {
            value = v;
            changed();
        }

        Object get() {
            return value;
        }

        void put(Object v) {
            value = (String) v;
        }

        void parse(String text) {
            value = text;
        }
    }

    static class Node extends StubField implements SFNode {
        private X3DNode value;

        public void setValue(X3DNode v) {
            value = v;
            changed();
        }

        Object get() {
            return value;
        }

        void put(Object v) {
            value = (X3DNode) v;
        }

        void parse(String text) {
        }
    }

    /** Fixed-size float tuple: SFColor, SFVec2f, SFVec3f, SFRotation. */
    abstract static class Floats extends StubField {
        float[] value;

        public void setValue(float[] v) {
            put(v);
            changed();
        }

        public void getValue(float[] dest) {
            System.arraycopy(value, 0, dest, 0, value.length);
        }

        Object get() {
            return value.clone();
        }

        void put(Object v) {
            value = Arrays.copyOf((float[]) v, value.length);
        }

        void parse(String text) {
            put(floats(text));
        }
    }

    static class Color extends Floats implements SFColor {
        Color() {
            value = new float[3];
        }
    }

    static class Vec2f extends Floats implements SFVec2f {
        Vec2f() {
            value = new float[2];
        }
    }

    static class Vec3f extends Floats implements SFVec3f {
        Vec3f() {
            value = new float[3];
        }
    }

    static class Rotation extends Floats implements SFRotation {
        Rotation() {
            value = new float[4];
        }
    }

    /** List of float tuples kept flat: MFFloat, MFVec2f, MFVec3f, MFRotation. */
    abstract static class FloatList extends StubField implements MField {
        final int width;
        float[] value = new float[0];

        FloatList(int width) {
            this.width = width;
        }

        public int getSize() {
            return value.length / width;
        }

        public void setValue(int size, float[] flat) {
            value = Arrays.copyOf(flat, size * width);
            changed();
        }

        public void setValue(int size, float[][] tuples) {
            float[] flat = new float[size * width];
            for (int i = 0; i < size; i++) {
                System.arraycopy(tuples[i], 0, flat, i * width, width);
            }
            value = flat;
            changed();
        }

        Object get() {
            return value.clone();
        }

        void put(Object v) {
            float[] f = (float[]) v;
            value = Arrays.copyOf(f, f.length - f.length % width);
        }

        void parse(String text) {
            put(floats(text));
        }
    }

    static class MFloat extends FloatList implements MFFloat {
        MFloat() {
            super(1);
        }
    }

    static class MVec2f extends FloatList implements MFVec2f {
        MVec2f() {
            super(2);
        }
    }

    static class MVec3f extends FloatList implements MFVec3f {
        MVec3f() {
            super(3);
        }
    }

    static class MRotation extends FloatList implements MFRotation {
        MRotation() {
            super(4);
        }
    }

    static class MInt32 extends StubField implements MFInt32 {
        private int[] value = new int[0];

        public int getSize() {
            return value.length;
        }

        public void setValue(int size, int[] v) {
            value = Arrays.copyOf(v, size);
            changed();
        }

        Object get() {
            return value.clone();
        }

        void put(Object v) {
            value = ((int[]) v).clone();
        }

        void parse(String text) {
            String[] t = tokens(text);
            value = new int[t.length];
            for (int i = 0; i < t.length; i++) {
                value[i] = Integer.parseInt(t[i]);
            }
        }
    }

    static class MStr extends StubField implements MFString {
        private String[] value = new String[0];

        public int getSize() {
            return value.length;
        }

        public void setValue(int size, String[] v) {
            value = Arrays.copyOf(v, size);
            changed();
        }

        Object get() {
            return value.clone();
        }

        void put(Object v) {
            value = ((String[]) v).clone();
        }

        /** A list of "..." tokens with \" escapes; an unquoted value is one string. */
        void parse(String text) {
            String s = text.trim();
            if (!s.startsWith("\"")) {
                value = s.isEmpty() ? new String[0] : new String[] {s};
                return;
            }
            List<String> out = new ArrayList<>();
            StringBuilder cur = null;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (cur == null) {
                    if (c == '"') {
                        cur = new StringBuilder();
                    }
                } else if (c == '\\' && i + 1 < s.length()) {
                    cur.append(s.charAt(++i));
                } else if (c == '"') {
                    out.add(cur.toString());
                    cur = null;
                } else {
                    cur.append(c);
                }
            }
            value = out.toArray(new String[0]);
        }
    }

    static class MNode extends StubField implements MFNode {
        private X3DNode[] value = new X3DNode[0];

        public int getSize() {
            return value.length;
        }

        public void getValue(X3DNode[] dest) {
            System.arraycopy(value, 0, dest, 0, value.length);
        }

        public X3DNode get1Value(int index) {
            return value[index];
        }

        public void setValue(int size, X3DNode[] v) {
            value = Arrays.copyOf(v, size);
            changed();
        }

        public void set1Value(int index, X3DNode v) {
            value[index] = v;
            changed();
        }

        /** Appends a child while a file is loaded, without events. */
        void append(X3DNode child) {
            value = Arrays.copyOf(value, value.length + 1);
            value[value.length - 1] = child;
        }

        Object get() {
            return value.clone();
        }

        void put(Object v) {
            value = ((X3DNode[]) v).clone();
        }

        void parse(String text) {
        }
    }
}
