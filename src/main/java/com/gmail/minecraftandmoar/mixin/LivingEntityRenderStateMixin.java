/*
 * Adds extra rendering fields to every living-entity render state and implements
 * LivingEntityRenderStateAccess over them. One piece of render code fills the state through the
 * setters, and later drawing of that same state reads them back through the getters. No method has
 * logic: each setter stores its raw argument and each getter returns it, with false, 0 and null as
 * the untouched defaults.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.LivingEntityRenderStateAccess;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Every living-entity render state gets the camera, hidden-part, arm offset, stance, lean and UUID
 * slots; they keep their defaults until the player renderer sets them.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_10042.class)
public class LivingEntityRenderStateMixin implements LivingEntityRenderStateAccess {

    @Unique private boolean cameraEntity;
    @Unique private boolean hideLeftArm;
    @Unique private boolean hideRightArm;
    @Unique private boolean hideBody;
    @Unique private float armOffset;
    @Unique private byte stance;
    @Unique private float lean;
    /**
     * Stays null on a state no writer has touched, so readers must allow for a missing UUID.
     */
    @Unique private UUID entityUuid;

    @Override public void eFTFabricMod$setIsCameraEntity(boolean isCameraEntity) { this.cameraEntity = isCameraEntity; }
    @Override public boolean eFTFabricMod$isCameraEntity() { return cameraEntity; }
    @Override public void eFTFabricMod$setHideRightArm(boolean hideArm) { this.hideRightArm = hideArm; }
    @Override public void eFTFabricMod$setHideLeftArm(boolean hideArm) { this.hideLeftArm = hideArm; }
    @Override public boolean eFTFabricMod$hideLeftArm() { return hideLeftArm; }
    @Override public boolean eFTFabricMod$hideRightArm() { return hideRightArm; }
    @Override public void eFTFabricMod$setHideBody(boolean hideBody) { this.hideBody = hideBody; }
    @Override public boolean eFTFabricMod$hideBody() { return hideBody; }
    @Override public void eFTFabricMod$setArmOffset(float armOffset) { this.armOffset = armOffset; }
    @Override public float eFTFabricMod$getArmOffset() { return armOffset; }
    @Override public void eFTFabricMod$setStance(byte stance) { this.stance = stance; }
    @Override public byte eFTFabricMod$getStance() { return stance; }
    @Override public void eFTFabricMod$setLean(float lean) { this.lean = lean; }
    @Override public float eFTFabricMod$getLean() { return lean; }
    @Override public void eFTFabricMod$setEntityUuid(UUID uuid) { this.entityUuid = uuid; }
    @Override public UUID eFTFabricMod$getEntityUuid() { return entityUuid; }
}
