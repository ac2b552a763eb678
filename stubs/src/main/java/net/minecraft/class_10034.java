// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** BipedEntityRenderState. */
public class class_10034 extends class_10426 {
    /** leaningPitch (prone/swim amount) */
    public float field_53403;
    /** isInSneakingPose, isGliding, isSwimming, hasVehicle */
    public boolean field_53410, field_53411, field_53412, field_53413;
    /** right-hand and left-hand stacks */
    public class_1799 field_63601 = class_1799.field_8037, field_63602 = class_1799.field_8037;
    /** equippedChestStack, equippedHeadStack */
    public class_1799 field_53418 = class_1799.field_8037, field_55309 = class_1799.field_8037;
    /** main-hand stack */

    public class_1799 method_75467() { return field_55303 == class_1306.field_6182 ? field_63602 : field_63601; }
}
