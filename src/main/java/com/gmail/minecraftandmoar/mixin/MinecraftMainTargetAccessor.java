/*
 * Gives a setter for field_1689 on class_310. @Mutable removes its final modifier, so a new
 * class_276 can be assigned after construction.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_276;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public interface MinecraftMainTargetAccessor {
    @Accessor("field_1689")
    @Mutable
    void tarkraft$setMainRenderTarget(class_276 renderTarget);
}
