/*
 * Exposes three class_757 methods through Mixin @Invoker, so code that casts a class_757 instance
 * to this interface can call them directly.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Accessor for some little parts of the GameRenderer
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public interface GameRendererAccessor {
	/**
	 * Each invoker calls the method named in its annotation with the same arguments.
	 */
	@Invoker("method_3196")
	float invokeGetFov(class_4184 camera, float partialTick, boolean useFovSetting);

	@Invoker("method_3198")
	void invokeBobHurt(class_4587 matrices, float partialTicks);

	@Invoker("method_3186")
	void invokeBobView(class_4587 matrices, float partialTicks);
}
