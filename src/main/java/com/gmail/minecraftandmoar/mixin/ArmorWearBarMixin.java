package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_332;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws a wear bar on armor items using the
 * tarkraft:arm_lost value from the item's PublicBukkitValues.
 *
 * Vanilla draws its item-bar within its own private rendering method.
 * We simply append our own bar after vanilla, right-aligned along the
 * bottom edge of the slot.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_332.class)
public abstract class ArmorWearBarMixin {

	// Grey
	@Unique
	private static final int WORN_OUT = 0xFF6B6B6B;

	/**
	 * Runs after the target method has drawn its own content, so this bar is painted on top of it.
	 * Stacks that fail either check get no bar.
	 */
	@Inject(method = "method_64860", at = @At("TAIL"))
	private void eft$armorWear(class_1799 stack, int x, int y, CallbackInfo ci) {
		if (stack.method_7960() || !stack.method_31578())
			return;

		// A non-positive maximum would make the ratio below meaningless or divide by zero, so
		// those stacks are skipped.
		int max = stack.method_7936();
		if (max <= 0)
			return;

		class_9279 data = stack.method_58694(class_9334.field_49628);
		if (data == null)
			return;

		class_2487 bukkit = data.method_57461().method_68568("PublicBukkitValues");
		int lost = bukkit.method_68083("tarkraft:arm_lost", 0);
		if (lost <= 0)
			return;

		// Vanilla item bar
		final int BAR_LEN = 13;
		// Example: lost 50 of max 200 gives 13 * 0.25 = 3.25, rounded to 3 pixels. A loss above
		// max is capped at the full 13, and any positive loss shows at least 1 pixel.
		int barWidth = Math.max(1, Math.round(BAR_LEN * Math.min(1f, (float) lost / max)));

		int barX = x + 2;
		int barY = y + 13;

		// Right-aligned: the bar grows leftward from barX + 13 as wear increases.
		int left = barX + BAR_LEN - barWidth;
		int right = barX + BAR_LEN;
		int top = barY;
		int bottom = barY + 1;

		((class_332) (Object) this).method_25294(left, top, right, bottom, WORN_OUT);
	}
}
