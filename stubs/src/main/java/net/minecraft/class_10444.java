// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ItemRenderState: a list of layers. */
public class class_10444 {
    public final java.util.List<class_10446> layers = new java.util.ArrayList<>();
    /** clear */
    public void method_65605() { layers.clear(); }
    /** isEmpty */
    public boolean method_65606() { return layers.isEmpty(); }
    /** render(matrices, queue, light, overlay, outlineColor): nothing is drawn */
    public void method_65604(class_4587 matrices, class_11659 queue, int light, int overlay, int outlineColor) { }

    /** newLayer */
    public class_10446 method_65601() { class_10446 l = new class_10446(); layers.add(l); return l; }
    /** glint kind */
    public enum class_10445 { field_55341 }
    /** LayerRenderState */
    public static class class_10446 {
        public final java.util.List<class_777> quads = new java.util.ArrayList<>();
        public class_1921 renderLayer; public class_804 transform = class_804.field_4284; public class_1058 sprite; public boolean light; public int[] tints = new int[0]; public class_10445 glint;
        public void method_67992(class_1921 layer) { renderLayer = layer; }
        public java.util.List<class_777> method_67997() { return quads; }
        public void method_67996(boolean b) { light = b; }
        public void method_67993(class_804 t) { transform = t; }
        public void method_67994(class_1058 s) { sprite = s; }
        /** initTints(n) */
        public int[] method_65613(int n) { return tints = new int[n]; }
        public void method_65615(class_10445 g) { glint = g; }
    }
    private boolean animated;
    /** markAnimated / setAnimated */
    public void method_72172(boolean animated) { this.animated = animated; }
    /** getModelBoundingBox: the box around every layer's quad positions (a unit box when empty). */
    public class_238 method_72173() { float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE}; for (class_10446 l : layers) for (class_777 q : l.quads) for (int i = 0; i < 4; i++) { org.joml.Vector3fc p = q.method_76648(i); b[0] = Math.min(b[0], p.x()); b[1] = Math.min(b[1], p.y()); b[2] = Math.min(b[2], p.z()); b[3] = Math.max(b[3], p.x()); b[4] = Math.max(b[4], p.y()); b[5] = Math.max(b[5], p.z()); } return b[0] > b[3] ? new class_238(0, 0, 0, 1, 1, 1) : new class_238(b[0], b[1], b[2], b[3], b[4], b[5]); }
}
