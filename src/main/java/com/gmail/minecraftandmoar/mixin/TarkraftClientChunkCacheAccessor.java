/*
 * Mixin accessor returning the class_631.class_3681 held in field_16246 of class_631, which the
 * storage accessor then works on.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_631;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_631.class)
public interface TarkraftClientChunkCacheAccessor {
	@Accessor("field_16246")
	class_631.class_3681 tarkraft$getStorage();
}
