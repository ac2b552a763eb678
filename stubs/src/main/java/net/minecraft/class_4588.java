// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/**
 * quad draws nothing in this stub, while the game's default writes the baked quad's four vertices
 * with the given color, light and overlay.
 */
public interface class_4588 {
    /** quad(entry, quad, r, g, b, a, light, overlay): nothing is kept */
    default void method_22919(class_4587.class_4665 entry, class_777 quad, float r, float g, float b, float a, int light, int overlay) { }
    /** vertex(x, y, z) */
    class_4588 method_22912(float x, float y, float z);
    /** vertex(x, y, z, color, u, v, overlay, light, normalX, normalY, normalZ) */
    void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz);
    /** color(r, g, b, a) */
    class_4588 method_1336(int r, int g, int b, int a);
    /** color(argb) */
    class_4588 method_39415(int argb);
    /** texture(u, v) */
    class_4588 method_22913(float u, float v);
    /** overlay(u, v) */
    class_4588 method_60796(int u, int v);
    /** light(u, v) */
    class_4588 method_22921(int u, int v);
    /** normal(x, y, z) */
    class_4588 method_22914(float x, float y, float z);
    /** lineWidth */
    class_4588 method_75298(float width);
    /** color(r, g, b, a) as floats */
    default class_4588 method_22915(float r, float g, float b, float a) { return method_1336((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255)); }
    /** overlay(packed) */
    default class_4588 method_22922(int uv) { return method_60796(uv & 0xFFFF, uv >> 16 & 0xFFFF); }
    /** light(packed) */
    default class_4588 method_60803(int uv) { return method_22921(uv & 0xFFFF, uv >> 16 & 0xFFFF); }
    /** vertex(matrix, x, y, z) */
    default class_4588 method_22918(org.joml.Matrix4f m, float x, float y, float z) { org.joml.Vector3f v = m.transformPosition(x, y, z, new org.joml.Vector3f()); return method_22912(v.x, v.y, v.z); }
    /** vertex(entry, x, y, z) */
    default class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) { return method_22918(entry.method_23761(), x, y, z); }

    /** A consumer that drops every vertex (the stand-in draws nothing). */
    /** A consumer that drops every vertex (the stand-in draws nothing). */
    final class Discard implements class_4588 {
        public class_4588 method_22912(float x, float y, float z) { return this; }
        public void method_23919(float x, float y, float z, int c, float u, float v, int o, int l, float nx, float ny, float nz) { }
        public class_4588 method_1336(int r, int g, int b, int a) { return this; }
        public class_4588 method_39415(int argb) { return this; }
        public class_4588 method_22913(float u, float v) { return this; }
        public class_4588 method_60796(int u, int v) { return this; }
        public class_4588 method_22921(int u, int v) { return this; }
        public class_4588 method_22914(float x, float y, float z) { return this; }
        public class_4588 method_75298(float w) { return this; }
    }
}

