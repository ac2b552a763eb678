/*
 * Mixin accessor returning the map in field_18950 of class_1140, which pairs each class_1113 key
 * with a class_4235.class_4236 value; callers cast a class_1140 to this interface.
 */
package com.gmail.minecraftandmoar.mixin;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_4235;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_1140.class)
public interface SoundEngineChannelAccessor {
	@Accessor("field_18950")
	Map<class_1113, class_4235.class_4236> eft$getInstanceToChannel();
}
