// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_238 {
    public final double field_1323, field_1322, field_1321, field_1320, field_1325, field_1324;
    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        field_1323 = Math.min(x1, x2); field_1322 = Math.min(y1, y2); field_1321 = Math.min(z1, z2);
        field_1320 = Math.max(x1, x2); field_1325 = Math.max(y1, y2); field_1324 = Math.max(z1, z2);
    }
    public class_238(class_243 a, class_243 b) { this(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350); }
    /** offset */
    public class_238 method_1012(double x, double y, double z) { return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z); }
    /** expand */
    public class_238 method_1009(double x, double y, double z) { return new class_238(field_1323 - x, field_1322 - y, field_1321 - z, field_1320 + x, field_1325 + y, field_1324 + z); }
    public class_238 method_1014(double v) { return method_1009(v, v, v); }
    /** contract */
    public class_238 method_35580(double x, double y, double z) { return method_1009(-x, -y, -z); }
    /** intersects */
    public boolean method_994(class_238 o) { return field_1323 < o.field_1320 && field_1320 > o.field_1323 && field_1322 < o.field_1325 && field_1325 > o.field_1322 && field_1321 < o.field_1324 && field_1324 > o.field_1321; }
    /** contains */
    public boolean method_1006(class_243 p) { return p.field_1352 >= field_1323 && p.field_1352 < field_1320 && p.field_1351 >= field_1322 && p.field_1351 < field_1325 && p.field_1350 >= field_1321 && p.field_1350 < field_1324; }
    public double method_17941() { return field_1324 - field_1321; }
    /** raycast: the point where the segment from-to enters this box (slab test) */
    public java.util.Optional<class_243> method_992(class_243 from, class_243 to) {
        double[] lo = {field_1323, field_1322, field_1321}, hi = {field_1320, field_1325, field_1324};
        double[] o = {from.field_1352, from.field_1351, from.field_1350}, d = {to.field_1352 - o[0], to.field_1351 - o[1], to.field_1350 - o[2]};
        double t0 = 0, t1 = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-12) { if (o[i] < lo[i] || o[i] > hi[i]) return java.util.Optional.empty(); continue; }
            double a = (lo[i] - o[i]) / d[i], b = (hi[i] - o[i]) / d[i];
            t0 = Math.max(t0, Math.min(a, b)); t1 = Math.min(t1, Math.max(a, b));
            if (t0 > t1) return java.util.Optional.empty();
        }
        // When the start lies inside the box, t0 stays 0 and the start point is returned.
        // Minecraft's Box.raycast only reports entry through a face crossed from outside, so it
        // gives empty in that case.
        return java.util.Optional.of(new class_243(o[0] + d[0] * t0, o[1] + d[1] * t0, o[2] + d[2] * t0));
    }
    @Override public String toString() { return "Box[" + field_1323 + ", " + field_1322 + ", " + field_1321 + " -> " + field_1320 + ", " + field_1325 + ", " + field_1324 + "]"; }
    /** contract(v) */ public class_238 method_1011(double v) { return method_1014(-v); }
    /** offset(vec) */
    public class_238 method_997(class_243 v) { return method_1012(v.field_1352, v.field_1351, v.field_1350); }
    /** stretch(vec): grows toward the vector's direction */
    public class_238 method_18804(class_243 v) { double x = v.field_1352, y = v.field_1351, z = v.field_1350; return new class_238(field_1323 + Math.min(0, x), field_1322 + Math.min(0, y), field_1321 + Math.min(0, z), field_1320 + Math.max(0, x), field_1325 + Math.max(0, y), field_1324 + Math.max(0, z)); }
}

