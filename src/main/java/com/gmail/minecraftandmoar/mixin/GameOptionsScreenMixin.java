/*
 * Exposes class_4667's field_51824 through a generated getter, so any class_4667 cast to this
 * interface yields that class_353.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_353;
import net.minecraft.class_4667;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_4667.class)
public interface GameOptionsScreenMixin {
    @Accessor("field_51824")
    class_353 getBody();
}
