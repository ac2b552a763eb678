/*
 * Declares getter and setter pairs for extra render-state values (camera-entity flag, per-arm and
 * body hide flags, arm offset, stance, lean, entity UUID), plus one default method.
 */
package com.gmail.minecraftandmoar;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface LivingEntityRenderStateAccess {
    void eFTFabricMod$setIsCameraEntity(boolean isCameraEntity);
    boolean eFTFabricMod$isCameraEntity();

    /**
     * Sets both arm flags to the same value through the two setters, left first, and keeps no
     * state of its own.
     */
    default void setHideArms(boolean hideArms) {
        eFTFabricMod$setHideLeftArm(hideArms);
        eFTFabricMod$setHideRightArm(hideArms);
    }

    void eFTFabricMod$setHideRightArm(boolean hideArm);
    void eFTFabricMod$setHideLeftArm(boolean hideArm);

    boolean eFTFabricMod$hideLeftArm();
    boolean eFTFabricMod$hideRightArm();

    void eFTFabricMod$setHideBody(boolean hideBody);
    boolean eFTFabricMod$hideBody();

    void eFTFabricMod$setArmOffset(float armOffset);
    float eFTFabricMod$getArmOffset();

    void eFTFabricMod$setStance(byte stance);
    byte eFTFabricMod$getStance();

    void eFTFabricMod$setLean(float lean);
    float eFTFabricMod$getLean();

    void eFTFabricMod$setEntityUuid(UUID uuid);
    UUID eFTFabricMod$getEntityUuid();
}
