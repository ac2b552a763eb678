// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ItemStackEntityRenderState. */
public class class_10428 extends class_10017 {
    /** itemRenderState */
    public final class_10444 field_55310 = new class_10444();
    /** renderedAmount */
    public int field_55311;
}
