/*
 * Mixin accessor that returns the int field field_18893 of class_4224, read by casting a
 * class_4224 instance to this interface.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4224;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_4224.class)
public interface SoundChannelSourceAccessor {
	@Accessor("field_18893")
	int eft$getSource();
}
