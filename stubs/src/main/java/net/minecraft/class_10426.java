// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ArmedEntityRenderState. */
public class class_10426 extends class_10042 {
    /** mainArm */
    public class_1306 field_55303 = class_1306.field_6183;
}
