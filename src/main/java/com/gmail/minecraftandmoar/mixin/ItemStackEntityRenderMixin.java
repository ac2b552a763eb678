/*
 * Adds two per-instance fields to class_10428 and exposes them through
 * ItemStackEntityRenderStateAccessor. One holds the stack passed to method_65581, captured when
 * that method starts; the other holds a drop pose that callers set and read back. Runs on the
 * client only.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.ItemStackEntityRenderStateAccessor;
import com.gmail.minecraftandmoar.render.DroppedItemPhysics;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10428;
import net.minecraft.class_10442;
import net.minecraft.class_1297;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_10428.class)
public class ItemStackEntityRenderMixin implements ItemStackEntityRenderStateAccessor {

    /** Set by storeStack at the start of method_65581. */
    @Unique
    private class_1799 eftmod_stack;

    /**
     * Stays null until eftmod_setDropPose is called, since nothing else here assigns it.
     */
    @Unique
    private DroppedItemPhysics.RenderPose eftmod_dropPose;

    /**
     * Injecting at HEAD stores the stack before method_65581's own body runs, on every call.
     */
    @Inject(method = "method_65581", at = @At("HEAD"))
    private void storeStack(class_1297 entity, class_1799 stack, class_10442 itemModelResolver, CallbackInfo ci) {
        // Stores the reference itself and overwrites whatever the previous call stored.
        this.eftmod_stack = stack;
    }

    @Override
    public class_1799 eftmod_getStack() {
        return this.eftmod_stack;
    }

    @Override
    public DroppedItemPhysics.RenderPose eftmod_getDropPose() {
        return this.eftmod_dropPose;
    }

    @Override
    public void eftmod_setDropPose(DroppedItemPhysics.RenderPose pose) {
        this.eftmod_dropPose = pose;
    }
}
