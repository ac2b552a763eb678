/*
 * Replaces the drawing done by method_2388 with a custom title, a logo and a hover effect. The
 * injection cancels vanilla drawing at HEAD, then paints the "Tarkraft" label and a 36-pixel logo
 * texture. While the mouse is over the logo it also draws a translucent white overlay and a
 * colour-cycling "Visit Store" tooltip, and sets EFTModMain.highlightingButton. The flag is
 * cleared on any frame without hover, so it tracks the hover state of the last drawn frame.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_490;
import net.minecraft.class_5348;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_490.class)
public abstract class InventoryScreenMixin {

    /**
     * Because this runs at HEAD and cancels at once, none of the original method_2388 body runs,
     * and everything that screen layer should show must be drawn here.
     */
    @Inject(method = "method_2388", at = @At("HEAD"), cancellable = true)
    private void renderTarkraftElements(class_332 guiGraphics, int mouseX, int mouseY, CallbackInfo ci) {
        // Cancel vanilla rendering
        ci.cancel();

        // Render "Tarkraft" text centered on screen
        int titleX = ((HandledScreenAccessor) this).getWidth() / 2
                - class_310.method_1551().field_1772.method_27525(class_5348.method_29430("Tarkraft")) / 2 + 27;

        int titleY = 7;
        int titleColor = 0xFFC9C6B8;
        // The label is centred on half of getWidth() and then shifted 27 pixels right; for
        // example, width 176 and text width 40 give 88 - 20 + 27 = 95.
        guiGraphics.method_51439(class_310.method_1551().field_1772, class_2561.method_43470("Tarkraft"), titleX, titleY, titleColor, false);

        // Render Tarkov logo
        int iconX = 135;
        int iconY = 17;
        guiGraphics.method_70845(EFTModMain.CUSTOM_EFT_LOGO_TEXTURE, iconX, iconY, iconX + 36, iconY + 36, 0.0F, 1.0F, 0.0F, 1.0F);

        // Check if mouse is hovering over the logo
        int size = 36;
        // The mouse is given in screen space, so the GUI origin is subtracted before comparing
        // with the icon's offsets. The bounds include the low edge and exclude the high edge, so
        // exactly 36 pixels count on each axis.
        int guiLeft = ((HandledScreenAccessor) this).getX();
        int guiTop = ((HandledScreenAccessor) this).getY();
        if (mouseX - guiLeft >= iconX && mouseX - guiLeft < iconX + size &&
                mouseY - guiTop >= iconY && mouseY - guiTop < iconY + size) {
            guiGraphics.method_25294(iconX, iconY, iconX + size, iconY + size, 0x80FFFFFF); // Translucent white overlay
            EFTModMain.highlightingButton = true;

            // Create the tooltip with rainbow color cycle
            long currentTime = System.currentTimeMillis();
            // A time of 500 ms past a 2000 ms boundary gives hue 0.25.
            float hue = (currentTime % 2000L) / 2000.0F; // Full cycle through the spectrum every 2 seconds
            int rainbowColor = Color.HSBtoRGB(hue, 1.0F, 1.0F) | 0xFF000000; // Full alpha + rainbow color
            class_2561 tooltipText = class_2561.method_43470("Visit Store")
                    .method_10862(class_2583.field_24360.method_36139(rainbowColor)); // Rainbow-colored tooltip

            // Render the tooltip
            class_310 client = class_310.method_1551();
            guiGraphics.method_51438(client.field_1772, tooltipText, mouseX, mouseY);
        }
        else {
            EFTModMain.highlightingButton = false;
        }
    }
}
