/*
 * Mixin accessor returning the class_1140 held in field_5590 of class_1144, so callers can step
 * from a class_1144 to that object.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1140;
import net.minecraft.class_1144;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_1144.class)
public interface SoundManagerEngineAccessor {
	@Accessor("field_5590")
	class_1140 eft$getSoundEngine();
}
