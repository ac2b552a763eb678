/*
 * Replaces the hotbar drawn by class_329.method_1759 with nine 20-pixel cells, one pixel apart and
 * centred at the bottom. Each cell shows its slot's item, that item's decorations and a small slot
 * number. A filled offhand slot adds one more cell beside the strip, on a side chosen by
 * method_6068. After method_1753 returns, StanceHud draws on top.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.gui.StanceHud;
import com.gmail.minecraftandmoar.gui.TarkovScreen;
import com.gmail.minecraftandmoar.gui.TarkovUI;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tarkov-flavoured quickbar: a narrow, bottom-centre strip of small framed
 * cells, kept tight to the bottom edge. Replaces vanilla's hotbar rendering.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class TarkovHudMixin {

    @Unique
    private static final int CELL = 20;
    @Unique
    private static final int GAP = 1;

    @Inject(method = "method_1759", at = @At("HEAD"), cancellable = true)
    private void eft$tarkovHotbar(class_332 g, class_9779 delta, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        class_1657 player = client.field_1724;
        if (player == null) return;
        // Cancelling only after the null check lets vanilla draw when there is no player. Once a
        // player exists, the vanilla hotbar never draws, even when the TarkovScreen return leaves
        // nothing drawn at all.
        ci.cancel();
        // no quickbar while the TarkovScreen is open
        if (client.field_1755 instanceof TarkovScreen) return;

        class_327 font = client.field_1772;
        // span = 9 * 21 - 1 = 188, because gaps sit only between cells.
        int span = 9 * (CELL + GAP) - GAP;
        // Integer centring: on a 427-wide screen, x0 = 213 - 94 = 119.
        int x0 = g.method_51421() / 2 - span / 2;
        int y0 = g.method_51443() - CELL - 2;

        // soft backing behind the strip
        g.method_25294(x0 - 3, y0 - 3, x0 + span + 3, y0 + CELL + 2, 0x50000000);

        // The highlight goes to whichever index equals this value. A value outside 0..8 highlights
        // no cell.
        int selected = player.method_31548().method_67532();
        for (int i = 0; i < 9; i++) {
            int x = x0 + i * (CELL + GAP);
            eft$cell(g, x, y0, i == selected);
            class_1799 stack = player.method_31548().method_5438(i);
            if (!stack.method_7960()) {
                // The 2-pixel inset leaves 16 pixels inside the 20-pixel cell. The last argument
                // is i + 1 here and 10 for the offhand cell.
                g.method_51423(player, stack, x + 2, y0 + 2, i + 1);
                g.method_51431(font, stack, x + 2, y0 + 2);
            }
            TarkovUI.small(g, font, String.valueOf(i + 1), x + 2, y0 + 2,
                    i == selected ? 0xFFE8E2C8 : 0xA08C897D, 0.5F);
        }

        // offhand rides along on the side opposite the main hand
        class_1799 off = player.method_6079();
        if (!off.method_7960()) {
            boolean mainRight = player.method_6068() == class_1306.field_6183;
            // With mainRight the cell's right edge lands 8 pixels left of the strip (left edge at
            // x0 - 28); otherwise the cell starts 8 pixels past the strip's end.
            int ox = mainRight
                    ? x0 - CELL - 8
                    : x0 + span + 8;
            g.method_25294(ox - 2, y0 - 3, ox + CELL + 2, y0 + CELL + 2, 0x50000000);
            eft$cell(g, ox, y0, false);
            g.method_51423(player, off, ox + 2, y0 + 2, 10);
            g.method_51431(font, off, ox + 2, y0 + 2);
        }
    }

    /**
     * method_25296 fills the inner 18x18 with two colours, and method_73198 then covers the full
     * cell with the border colour. A selected cell gets a second, translucent method_73198 call
     * one pixel larger on every side.
     */
    @Unique
    private static void eft$cell(class_332 g, int x, int y, boolean selected) {
        g.method_25296(x + 1, y + 1, x + CELL - 1, y + CELL - 1,
                selected ? 0xFF2C2D2A : 0xFF1E2023, selected ? 0xFF1A1B19 : 0xFF131416);
        g.method_73198(x, y, CELL, CELL,
                selected ? 0xFFC9C6B8 : 0xFF3B3E41);
        if (selected) {
            g.method_73198(x - 1, y - 1, CELL + 2, CELL + 2, 0x60C9C6B8);
        } else {
            // a hint of top-light on idle cells
            g.method_51738(x + 1, x + CELL - 2, y + 1, 0x14FFFFFF);
        }
    }

    /**
     * The RETURN injection draws the stance HUD after everything else in method_1753.
     */
    @Inject(method = "method_1753", at = @At("RETURN"))
    private void eft$stanceHud(class_332 g, class_9779 delta, CallbackInfo ci) {
        StanceHud.render(g);
    }
}
