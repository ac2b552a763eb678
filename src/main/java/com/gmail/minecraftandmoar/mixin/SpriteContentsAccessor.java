/*
 * Mixin accessor returning the class_1011 held in field_40539 of class_7764, reached by casting a
 * class_7764 instance to this interface.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_7764;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_7764.class)
public interface SpriteContentsAccessor {
	@Accessor("field_40539")
	class_1011 tarkraft$getOriginalImage();
}
