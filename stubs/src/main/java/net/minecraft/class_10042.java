// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** LivingEntityRenderState. */
public class class_10042 extends class_10017 {
    /** bodyYaw, relativeHeadYaw, pitch, deathTime, limbSwingAnimationProgress, limbSwingAmplitude */
    public float field_53446, field_53447, field_53448, field_53449, field_53450, field_53451;
    /** pose */
    public class_4050 field_53465 = class_4050.field_18076;
}
