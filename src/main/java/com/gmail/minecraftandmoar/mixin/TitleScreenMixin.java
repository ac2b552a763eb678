/*
 * Replaces the title screen's setup and look. The init injection adds two buttons and cancels the
 * rest of method_25426. The render injections paint a dark backdrop first and, after the
 * superclass render, redraw both buttons from the same constants so the boxes and hover tests
 * match the real widgets. ENTER RAID connects to the address WiwineMenuScreen.serverIp() returns,
 * and OPTIONS opens class_429.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_412;
import net.minecraft.class_4185;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_9848;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Clean Tarkov-style main menu with one-click server entry. */
@Environment(EnvType.CLIENT)
@Mixin(class_442.class)
public abstract class TitleScreenMixin extends class_437 {
	/**
	 * These sizes place the real widgets in init and the boxes painted over them in
	 * eftmod$styleButtons.
	 */
	@Unique private static final int BUTTON_WIDTH = 200;
	@Unique private static final int BUTTON_HEIGHT = 20;
	@Unique private static final int OPTIONS_WIDTH = 100;
	@Unique private static final int OPTIONS_HEIGHT = 20;

	protected TitleScreenMixin(class_2561 title) {
		super(title);
	}

	@Inject(method = "method_25426", at = @At("HEAD"), cancellable = true)
	private void eftmod$init(CallbackInfo ci) {
		int cx = this.field_22789 / 2;
		// The raid button's top sits 35 pixels below the centre. eftmod$styleButtons repeats this
		// + 35 and the + 8 gap, so both places must change together; at height 240 the buttons
		// start at 155 and 183.
		int y = this.field_22790 / 2 + 35;

		this.method_37063(class_4185.method_46430(
				class_2561.method_43470("ENTER RAID"),
				btn -> eftmod$connectToTarkraft()
		).method_46434(cx - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());

		this.method_37063(class_4185.method_46430(
				class_2561.method_43470("OPTIONS"),
				btn -> this.field_22787.method_1507(new class_429(this, this.field_22787.field_1690))
		).method_46434(cx - OPTIONS_WIDTH / 2, y + BUTTON_HEIGHT + 8, OPTIONS_WIDTH, OPTIONS_HEIGHT).method_46431());

		// Cancelling at HEAD skips all of method_25426's own body, so these two buttons are the
		// only widgets added.
		ci.cancel();
	}

	@Unique
	private void eftmod$connectToTarkraft() {
		class_310 client = class_310.method_1551();
		// The entry is built on every click, with the fixed name Tarkraft and whatever serverIp()
		// returns at that moment. method_2950 then parses info.field_3761 into a class_639.
		class_642 info = new class_642("Tarkraft", com.gmail.minecraftandmoar.menu.WiwineMenuScreen.serverIp(), class_642.class_8678.field_45611);
		class_639 address = class_639.method_2950(info.field_3761);
		class_412.method_36877(this, client, address, info, false, null);
	}

	@Inject(method = "method_25394", at = @At("HEAD"))
	private void eftmod$renderBackground(class_332 g, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		int w = this.field_22789;
		int h = this.field_22790;
		// The layers go from back to front: an opaque base, two gradients split at mid-height, a
		// shade over the top third, and two side bands each a fifth of the width (96 pixels on a
		// 480-wide screen).
		g.method_25294(0, 0, w, h, 0xFF080808);
		g.method_25296(0, 0, w, h / 2, 0xFF202020, 0xFF080808);
		g.method_25296(0, h / 2, w, h, 0xFF080808, 0xFF000000);
		g.method_25296(0, 0, w, h / 3, 0x99000000, 0x00000000);
		int side = w / 5;
		g.method_25296(0, 0, side, h, 0x88000000, 0x00000000);
		g.method_25296(w - side, 0, w, h, 0x00000000, 0x88000000);
	}

	/**
	 * This runs right after the superclass render, so the custom boxes and labels are painted over
	 * what the vanilla widgets drew.
	 */
	@Inject(method = "method_25394", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_437;method_25394(Lnet/minecraft/class_332;IIF)V", shift = At.Shift.AFTER))
	private void eftmod$styleButtons(class_332 g, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		int cx = this.field_22789 / 2;
		int y = this.field_22790 / 2 + 35;
		int optionsY = y + BUTTON_HEIGHT + 8;

		// The half-open test matches the button rectangle: with cx = 240, the raid button is
		// hovered for 140 ≤ mouseX < 340.
		boolean raidHover = mouseX >= cx - BUTTON_WIDTH / 2 && mouseX < cx + BUTTON_WIDTH / 2
				&& mouseY >= y && mouseY < y + BUTTON_HEIGHT;
		eftmod$drawButton(g, cx - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT, "ENTER RAID", raidHover);

		boolean optionsHover = mouseX >= cx - OPTIONS_WIDTH / 2 && mouseX < cx + OPTIONS_WIDTH / 2
				&& mouseY >= optionsY && mouseY < optionsY + OPTIONS_HEIGHT;
		eftmod$drawButton(g, cx - OPTIONS_WIDTH / 2, optionsY, OPTIONS_WIDTH, OPTIONS_HEIGHT, "OPTIONS", optionsHover);
	}

	@Unique
	private void eftmod$drawButton(class_332 g, int x, int y, int width, int height, String label, boolean hover) {
		// The fill alpha of 0xCC lets the backdrop show through slightly, and hovering lightens
		// both the fill and the border lines.
		int fill = hover ? 0xCC303030 : 0xCC151515;
		int line = hover ? 0xFFFFFFFF : 0xFF666666;
		g.method_25294(x, y, x + width, y + height, fill);
		g.method_25294(x, y, x + width, y + 1, line);
		g.method_25294(x, y + height - 1, x + width, y + height, line);
		g.method_25294(x, y, x + 1, y + height, line);
		g.method_25294(x + width - 1, y, x + width, y + height, line);
		// The label is centred on the box; y + 6 places it inside the 20-pixel height. The colour
		// comes from method_61317, with 1.0 when hovered and 0.92 otherwise.
		g.method_27534(this.field_22793, class_2561.method_43470(label), x + width / 2, y + 6, class_9848.method_61317(hover ? 1.0F : 0.92F));
	}
}
