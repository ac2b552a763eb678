/*
 * Exposes the target renderer's private field named itemRenderState. Mixin code casts the renderer
 * to this interface to read that field.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10444;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_918.class)
public interface ItemRendererAccessor {


	@Accessor("itemRenderState")
	class_10444 getItemRenderState();
}
