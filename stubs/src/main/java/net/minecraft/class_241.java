// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Vec2f */
public class class_241 {
    /** x, y */
    public final float field_1343, field_1342;
    public class_241(float x, float y) { field_1343 = x; field_1342 = y; }
    /** ZERO */
    public static final class_241 field_1340 = new class_241(0f, 0f);

}

