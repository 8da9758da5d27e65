// Stand-in for the Xj3D browser (the X3D SAI), written for this project: in-memory scene graph, no rendering.
package org.web3d.x3d.sai.stub;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.web3d.x3d.sai.InvalidFieldException;
import org.web3d.x3d.sai.InvalidNodeException;
import org.web3d.x3d.sai.X3DField;
import org.web3d.x3d.sai.X3DNode;

/** A node with typed fields; interpolators compute value_changed when set_fraction is written. */
class StubNode implements X3DNode {
    /** Node type -> fields as "name type default", separated by '|'. */
    private static final Map<String, String> TYPES = Map.ofEntries(
            Map.entry("Transform", "translation SFVec3f 0 0 0|rotation SFRotation 0 0 1 0|scale SFVec3f 1 1 1"
                    + "|children MFNode"),
            Map.entry("Switch", "whichChoice SFInt32 -1|children MFNode"),
            Map.entry("Billboard", "children MFNode"),
            Map.entry("Shape", "geometry SFNode|appearance SFNode"),
            Map.entry("Appearance", "material SFNode|texture SFNode|textureTransform SFNode"),
            Map.entry("Material", "diffuseColor SFColor 0.8 0.8 0.8|ambientIntensity SFFloat 0.2"
                    + "|shininess SFFloat 0.2|transparency SFFloat 0"),
            Map.entry("Cylinder", "radius SFFloat 1|height SFFloat 2"),
            Map.entry("Cone", "bottomRadius SFFloat 1|height SFFloat 2"),
            Map.entry("Sphere", "radius SFFloat 1"),
            Map.entry("IndexedFaceSet", "coordIndex MFInt32|coord SFNode|texCoord SFNode|solid SFBool true"),
            Map.entry("Coordinate", "point MFVec3f"),
            Map.entry("TextureCoordinate", "point MFVec2f"),
            Map.entry("ImageTexture", "url MFString"),
            Map.entry("Inline", "url MFString"),
            Map.entry("TextureTransform", "scale SFVec2f 1 1"),
            Map.entry("DirectionalLight", "direction SFVec3f 0 0 -1"),
            Map.entry("Viewpoint", "position SFVec3f 0 0 10|orientation SFRotation 0 0 1 0|description SFString"),
            Map.entry("TouchSensor", "isActive SFBool false|isOver SFBool false"),
            Map.entry("PlaneSensor", "minPosition SFVec2f 0 0|maxPosition SFVec2f -1 -1"
                    + "|translation_changed SFVec3f 0 0 0|isActive SFBool false"),
            Map.entry("TimeSensor", "loop SFBool false|cycleInterval SFTime 1|isActive SFBool false"
                    + "|isPaused SFBool false|time SFTime 0|pauseTime SFTime 0|resumeTime SFTime 0"
                    + "|fraction_changed SFFloat 0"),
            Map.entry("PositionInterpolator", "key MFFloat|keyValue MFVec3f|set_fraction SFFloat 0"
                    + "|value_changed SFVec3f 0 0 0"),
            Map.entry("OrientationInterpolator", "key MFFloat|keyValue MFRotation|set_fraction SFFloat 0"
                    + "|value_changed SFRotation 0 0 1 0"),
            Map.entry("ProximitySensor", "orientation_changed SFRotation 0 0 1 0|position_changed SFVec3f 0 0 0"
                    + "|size SFVec3f 0 0 0"),
            Map.entry("Text", "string MFString"));

    final String type;
    final Map<String, StubField> fields = new HashMap<>();

    /** A node of the given type; a type not in the table gives a generic node without fields. */
    StubNode(String type) {
        this.type = type;
        String spec = TYPES.get(type);
        if (spec == null) {
            return;
        }
        for (String def : spec.split("\\|")) {
            String[] p = def.split(" ", 3);
            StubField f = StubField.create(p[1]);
            f.node = this;
            if (p.length > 2) {
                f.parse(p[2]);
            }
            fields.put(p[0], f);
        }
    }

    static StubNode create(String type) {
        // Only types in TYPES can be created. Their sensors never fire on their own: a
        // TimeSensor's outputs change only through Events.emit or routes, while a browser drives
        // them from its clock.
        if (!TYPES.containsKey(type)) {
            throw new InvalidNodeException(type);
        }
        return new StubNode(type);
    }

    StubField field(String name) {
        StubField f = fields.get(name);
        if (f == null) {
            throw new InvalidFieldException(type + "." + name);
        }
        return f;
    }

    public X3DField getField(String name) {
        return field(name);
    }

    public String getNodeName() {
        return type;
    }

    /** Interpolators: set_fraction produces value_changed at once, within the same cascade. */
    void inputChanged(StubField f, Set<StubField> done) {
        if (f != fields.get("set_fraction") || !type.endsWith("Interpolator")) {
            return;
        }
        float t = ((StubField.Float32) f).value;
        float[] key = ((StubField.FloatList) fields.get("key")).value;
        StubField.FloatList kv = (StubField.FloatList) fields.get("keyValue");
        int w = kv.width;
        int n = Math.min(key.length, kv.getSize());
        if (n == 0) {
            return;
        }
        int i = 0;
        while (i < n - 1 && t >= key[i + 1]) {
            i++;
        }
        float[] a = java.util.Arrays.copyOfRange(kv.value, i * w, i * w + w);
        float[] out = a;
        if (i < n - 1 && t > key[i]) {
            float[] b = java.util.Arrays.copyOfRange(kv.value, i * w + w, i * w + 2 * w);
            float s = (t - key[i]) / (key[i + 1] - key[i]);
            out = w == 4 ? slerp(a, b, s) : new float[] {a[0] + s * (b[0] - a[0]), a[1] + s * (b[1] - a[1]),
                a[2] + s * (b[2] - a[2])};
        }
        StubField v = fields.get("value_changed");
        v.put(out);
        v.fire(done);
    }

    /** Spherical interpolation of two axis-angle rotations along the shorter arc. */
    static float[] slerp(float[] r0, float[] r1, float s) {
        double[] q0 = quat(r0);
        double[] q1 = quat(r1);
        double dot = q0[0] * q1[0] + q0[1] * q1[1] + q0[2] * q1[2] + q0[3] * q1[3];
        if (dot < 0) {
            dot = -dot;
            for (int k = 0; k < 4; k++) {
                q1[k] = -q1[k];
            }
        }
        double k0 = 1 - s;
        double k1 = s;
        if (dot < 0.9995) {
            double th = Math.acos(dot);
            k0 = Math.sin((1 - s) * th) / Math.sin(th);
            k1 = Math.sin(s * th) / Math.sin(th);
        }
        double[] q = new double[4];
        double len = 0;
        for (int k = 0; k < 4; k++) {
            q[k] = k0 * q0[k] + k1 * q1[k];
            len += q[k] * q[k];
        }
        len = Math.sqrt(len);
        double w = Math.max(-1, Math.min(1, q[3] / len));
        double sin = Math.sqrt(1 - w * w);
        if (sin < 1e-9) {
            return new float[] {0, 0, 1, 0};
        }
        return new float[] {(float) (q[0] / len / sin), (float) (q[1] / len / sin), (float) (q[2] / len / sin),
            (float) (2 * Math.acos(w))};
    }

    /** Axis-angle to unit quaternion (x, y, z, w); a zero axis is the identity. */
    private static double[] quat(float[] r) {
        double len = Math.sqrt(r[0] * r[0] + r[1] * r[1] + r[2] * r[2]);
        if (len == 0) {
            return new double[] {0, 0, 0, 1};
        }
        double sin = Math.sin(r[3] / 2) / len;
        return new double[] {r[0] * sin, r[1] * sin, r[2] * sin, Math.cos(r[3] / 2)};
    }
}
