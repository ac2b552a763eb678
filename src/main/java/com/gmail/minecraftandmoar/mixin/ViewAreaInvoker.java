/*
 * Mixin invokers on class_769 that call method_3323 with a class_2338 and method_62963 with a
 * long. Both return a class_846.class_851, and callers cast a class_769 to this interface.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_769;
import net.minecraft.class_846;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_769.class)
public interface ViewAreaInvoker {
	@Invoker("method_3323")
	class_846.class_851 tarkraft$getRenderSectionAt(class_2338 pos);

	@Invoker("method_62963")
	class_846.class_851 tarkraft$getRenderSection(long sectionNode);
}
