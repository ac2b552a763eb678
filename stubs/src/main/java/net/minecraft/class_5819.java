// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Random, over java.util.Random. */
public class class_5819 {
    private final java.util.Random r;
    public class_5819(long seed) { r = new java.util.Random(seed); }
    /** create(seed) */
    public static class_5819 method_43049(long seed) { return new class_5819(seed); }
    /** create() */
    public static class_5819 method_43053() { return new class_5819(System.nanoTime()); }
    /** setSeed */
    public void method_43052(long seed) { r.setSeed(seed); }
    /** nextInt(bound) */
    public int method_43048(int bound) { return r.nextInt(bound); }
    /** nextFloat / nextDouble */
    public float method_43057() { return r.nextFloat(); }
    public double method_43058() { return r.nextDouble(); }
}

