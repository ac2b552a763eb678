// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** LivingEntityRenderState; implements the mod's render-state slots as its mixin (LivingEntityRenderStateMixin) makes it at load. */
public class class_10042 extends class_10017 implements com.gmail.minecraftandmoar.LivingEntityRenderStateAccess {
    private boolean cameraEntity, hideLeftArm, hideRightArm, hideBody;
    private float armOffset, lean;
    private byte stance;
    private java.util.UUID entityUuid;
    @Override public void eFTFabricMod$setIsCameraEntity(boolean v) { cameraEntity = v; }
    @Override public boolean eFTFabricMod$isCameraEntity() { return cameraEntity; }
    @Override public void eFTFabricMod$setHideRightArm(boolean v) { hideRightArm = v; }
    @Override public void eFTFabricMod$setHideLeftArm(boolean v) { hideLeftArm = v; }
    @Override public boolean eFTFabricMod$hideLeftArm() { return hideLeftArm; }
    @Override public boolean eFTFabricMod$hideRightArm() { return hideRightArm; }
    @Override public void eFTFabricMod$setHideBody(boolean v) { hideBody = v; }
    @Override public boolean eFTFabricMod$hideBody() { return hideBody; }
    @Override public void eFTFabricMod$setArmOffset(float v) { armOffset = v; }
    @Override public float eFTFabricMod$getArmOffset() { return armOffset; }
    @Override public void eFTFabricMod$setStance(byte v) { stance = v; }
    @Override public byte eFTFabricMod$getStance() { return stance; }
    @Override public void eFTFabricMod$setLean(float v) { lean = v; }
    @Override public float eFTFabricMod$getLean() { return lean; }
    @Override public void eFTFabricMod$setEntityUuid(java.util.UUID v) { entityUuid = v; }
    @Override public java.util.UUID eFTFabricMod$getEntityUuid() { return entityUuid; }
    /** bodyYaw, relativeHeadYaw, pitch, deathTime, limbSwingAnimationProgress, limbSwingAmplitude */
    public float field_53446, field_53447, field_53448, field_53449, field_53450, field_53451;
    /** pose */
    public class_4050 field_53465 = class_4050.field_18076;
}
