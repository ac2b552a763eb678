/*
 * Exposes the target class's private field named blockLightProvider as a getter. Callers cast an
 * instance of that class to this interface to read it.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3558;
import net.minecraft.class_3568;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_3568.class)
public interface LightingProviderAccessor {

    @Accessor("blockLightProvider")
    class_3558<?, ?> getBlockLightProvider();
}
