/*
 * Gives client-side code a generated getter for the parent field of class_793, returning another
 * class_793 that callers can follow up the chain.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_793;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_793.class)
public interface MixinJsonUnbakedModel {
    @Accessor("parent")
    class_793 getParent();
}
