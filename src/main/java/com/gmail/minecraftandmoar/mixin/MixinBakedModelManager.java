/*
 * Hooks the end of class_1092's prepare method so the class_1088 it returns is kept in the static
 * EFTModMain.modelLoader for other code to use later.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import net.minecraft.class_1088;
import net.minecraft.class_1092;
import net.minecraft.class_3300;
import net.minecraft.class_3695;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1092.class)
public class MixinBakedModelManager {

		/**
		 * RETURN fires at every return point of prepare, so each call, including later repeats,
		 * overwrites the saved instance.
		 */
		@Inject(at = @At("RETURN"), method = "prepare")
	    protected void prepare(class_3300 resourceManager, class_3695 profiler, CallbackInfoReturnable<class_1088> cir) {
	        class_1088 m = cir.getReturnValue();
			EFTModMain.modelLoader = m;
			System.out.println("We saved the model loader for future reference!");
		}

}
