// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Sprite: its atlas id and its u/v range in the atlas (the whole atlas in the stand-in). */
public class class_1058 {
    private final class_4730 id;
    private final float u0, u1, v0, v1;
    public class_1058(class_4730 id) { this(id, 0f, 1f, 0f, 1f); }
    public class_1058(class_4730 id, float u0, float u1, float v0, float v1) { this.id = id; this.u0 = u0; this.u1 = u1; this.v0 = v0; this.v1 = v1; }

    /** getFrameU: sprite-local u (0..1) to atlas u */
    public float method_4580(float u) { return u0 + (u1 - u0) * u; }
    /** getFrameV */
    public float method_4570(float v) { return v0 + (v1 - v0) * v; }
    @Override public String toString() { return "sprite " + id; }

    /** getMinU, getMaxU, getMinV, getMaxV */
    public float method_4594() { return u0; }
    public float method_4577() { return u1; }
    public float method_4593() { return v0; }
    public float method_4575() { return v1; }

    /** getContents: the stand-in's sprites carry no image */
    public class_7764 method_45851() { return new class_7764(null); }
}

