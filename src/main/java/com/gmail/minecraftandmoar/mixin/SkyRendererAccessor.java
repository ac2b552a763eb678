/*
 * Mixin implements each getter to return the named field of the targeted class, so code that casts
 * an instance of it to this interface can read its atlas, sun and moon buffers and quad indices.
 */
package com.gmail.minecraftandmoar.mixin;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1059;
import net.minecraft.class_9975;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_9975.class)
public interface SkyRendererAccessor {
	@Accessor("field_63580")
	class_1059 getCelestialsAtlas();

	@Accessor("field_62957")
	GpuBuffer getSunBuffer();

	@Accessor("field_62958")
	GpuBuffer getMoonBuffer();

	@Accessor("field_62961")
	RenderSystem.class_5590 getQuadIndices();
}
