/*
 * Draws full-screen HUD overlays on the client. drawActiveEffects first lays down a blood tint
 * driven by health, then draws each texture from a fixed table whose bit is set in a mask.
 * renderNightVision separately fills the screen with a tint chosen by mode and scatters random
 * specks over it. The order of the texture table is part of the contract: bit N of the mask
 * selects index N, and the near-death overlay also reuses index 0.
 */
package com.gmail.minecraftandmoar;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9848;

import org.spongepowered.asm.mixin.Unique;

@Environment(EnvType.CLIENT)
public class HUDEffects {
    // Texture definitions
    private static final class_2960[] EFFECT_TEXTURES = {
            class_2960.method_60655("eftmod", "textures/gui/blood_overlay.png"),
            class_2960.method_60655("eftmod", "textures/gui/blood_overlay2.png"),
            class_2960.method_60655("eftmod", "textures/gui/broken_overlay.png"),
            class_2960.method_60655("eftmod", "textures/gui/heat_overlay.png"),
            class_2960.method_60655("eftmod", "textures/gui/flash_overlay.png"),
            class_2960.method_60655("eftmod", "textures/gui/shock_overlay.png")
    };

    /**
     * Renders all active effect overlays
     * effectMask: Bitmask where bit N = 1 means texture N should be rendered
     */
    public static void drawActiveEffects(class_310 client, class_332 gui, int effectMask) {
        // Runs on every call, so this overlay is drawn even when effectMask is 0.
        renderNearDeathBloodOverlay(client, gui);
        int color = class_9848.method_61318(1.0f, 1.0f, 1.0f, 1.0f);
        int screenWidth = gui.method_51421();
        int screenHeight = gui.method_51443();

        // Loop through all possible effects
        for (int i = 0; i < EFFECT_TEXTURES.length; i++) {
            // Check if this bit is set in the mask
            if ((effectMask & (1 << i)) != 0) {
                class_2960 texture = EFFECT_TEXTURES[i];
                gui.method_25291(
                        class_10799.field_56883,
                        texture,
                        0, 0,
                        0, 0,
                        screenWidth, screenHeight,
                        screenWidth, screenHeight,
                        color
                );
            }
        }
    }

    @Unique
    private static void renderNearDeathBloodOverlay(class_310 client, class_332 gui) {
        // Without a player there are no values to read, so nothing is drawn.
        if (client.field_1724 == null) return;

        float healthPercent = client.field_1724.method_6032() / client.field_1724.method_6063();
        float damage = 1.0f - healthPercent;
        // Example: healthPercent 0.5 gives damage 0.5 and alpha 0.75. At or below a third, the
        // product reaches 1 and is capped there. At a full ratio of 1, alpha is 0.
        float alpha = Math.min(damage * 1.5f, 1.0f);
        int color = class_9848.method_61318(alpha, 1.0f, 1.0f, 1.0f);

        int screenWidth = gui.method_51421();
        int screenHeight = gui.method_51443();

        gui.method_25291(
                class_10799.field_56883,
                HUDEffects.EFFECT_TEXTURES[0],
                0, 0,
                0, 0,
                screenWidth, screenHeight,
                screenWidth, screenHeight,
                color
        );
    }

    @Unique
    public static void renderNightVision(class_332 guiGraphics) {
        // Mode 0 turns the effect off; modes 1 to 4 pick separate tints, and any other value falls
        // through to the white default.
        if (EFTModMain.nightVisionMode == 0) return;

        float brightness = 0.25f;
        int color;
        switch (EFTModMain.nightVisionMode) {
            case 1 -> color = class_9848.method_61318(brightness, 0f, 1f, 0f);
            case 2 -> color = class_9848.method_61318(brightness, 0f, 0f, 1f);
            case 3 -> color = class_9848.method_61318(brightness, 1f, 0f, 0f);
            case 4 -> color = class_9848.method_61318(brightness, 1f, 0f, 1f);
            default -> color = class_9848.method_61318(brightness, 1f, 1f, 1f);
        }

        guiGraphics.method_48196(
                class_10799.field_56879,
                0, 0,
                guiGraphics.method_51421(),
                guiGraphics.method_51443(),
                color
        );

        // A new unseeded Random on each call places the specks at new positions every frame.
        Random rand = new Random();

        int width = guiGraphics.method_51421();
        int height = guiGraphics.method_51443();

        // Draws 50 specks of 2 by 2 pixels, each with an alpha between 0.1 and 0.2; nextInt throws
        // if the width or height is zero.
        for (int i = 0; i < 50; i++) {
            int x = rand.nextInt(width);
            int y = rand.nextInt(height);

            float alpha = 0.1f + rand.nextFloat() * 0.1f;
            int whiteColor = class_9848.method_61318(alpha, 1f, 1f, 1f);

            guiGraphics.method_48196(
                    class_10799.field_56879,
                    x, y, x + 2, y + 2,
                    whiteColor
            );
        }
    }
}
