// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_630 {
    /** pitch, yaw, roll */
    public float field_3654, field_3675, field_3674;
    /** originX (pivotX), originY (pivotY) */
    public float field_3657, field_3656;
    /** originZ (pivotZ) */
    public float field_3655;

    /** visible */
    public boolean field_3665 = true;
    /** resetTransform: back to the default (zero) rotation and pivot */ public void method_41923() { field_3654 = field_3675 = field_3674 = 0; field_3657 = field_3656 = field_3655 = 0; }
}
