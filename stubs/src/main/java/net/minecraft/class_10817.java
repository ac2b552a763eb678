// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** QuadCollection: the quads of a baked model. */
public class class_10817 {
    private final java.util.List<class_777> quads;
    public class_10817(java.util.List<class_777> quads) { this.quads = java.util.List.copyOf(quads); }
    /** getAll */
    public java.util.List<class_777> method_68048() { return quads; }
    /** Builder */
    public static class class_10818 {
        private final java.util.List<class_777> quads = new java.util.ArrayList<>();
        /** add */
        public class_10818 method_68051(class_777 q) { quads.add(q); return this; }
        /** build */
        public class_10817 method_68050() { return new class_10817(quads); }
    }
}
