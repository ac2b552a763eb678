/*
 * Draws an extra wear bar on an item slot after the stack has been rendered, but only for one item
 * type whose custom data holds a tarkraft:gun_dur value. Durability and cap are read from the
 * PublicBukkitValues compound and clamped to 0–100. Durability becomes a coloured fill on a
 * 13-pixel track, and the share lost above the cap becomes a gray segment at the right end. A
 * small red mark is added near the top-right when the jammed flag is set.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_332;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_332.class)
public abstract class GunWearBarMixin {

    /** Gray for the lost-wear segment (#6B6B6B). */
    @Unique private static final int WORN_OUT = 0xFF6B6B6B;

    @Inject(method = "method_64860", at = @At("TAIL"))
    private void eft$gunWear(class_1799 stack, int x, int y, CallbackInfo ci) {
        if (stack.method_7960() || !stack.method_31574(class_1802.field_8184)) return;

        class_9279 data = stack.method_58694(class_9334.field_49628);
        if (data == null) return;
        class_2487 bukkit = data.method_57461().method_68568("PublicBukkitValues");
        if (!bukkit.method_10545("tarkraft:gun_dur")) return; // not one of our guns

        // A missing value defaults to 100. Clamping keeps stored values from drawing past the
        // 13-pixel track; for example, a stored 140 becomes 100 and a negative value becomes 0.
        float dur = Math.max(0f, Math.min(100f, bukkit.method_66563("tarkraft:gun_dur", 100f)));
        float cap = Math.max(0f, Math.min(100f, bukkit.method_66563("tarkraft:gun_cap", 100f)));
        boolean jammed = bukkit.method_68562("tarkraft:jammed", (byte) 0) != 0;
        // The 99.95 threshold counts values that round to 100 as full, so an unjammed gun at full
        // durability and cap gets no bar at all.
        if (dur >= 99.95f && cap >= 99.95f && !jammed) return; // nothing notable to show

        class_332 ctx = (class_332) (Object) this;
        int left = x + 2;
        int top = y + 13;       // the durability-bar row
        int width = 13;

        // Black backing track behind the bar.
        ctx.method_25294(left, top, left + width, top + 2, 0xFF000000);

        // Current durability (filled, left → right): green, yellow or red.
        int dw = Math.round(width * dur / 100f);
        // Durability of 60 and above is green, 30 to under 60 is yellow, and below 30 is red; for
        // example, dur 45 gives dw = round(13 × 0.45) = 6 yellow pixels.
        int colour = dur >= 60f ? 0xFF55FF55 : dur >= 30f ? 0xFFFFD84A : 0xFFFF5555;
        if (dw > 0) ctx.method_25294(left, top, left + dw, top + 1, colour);

        // Wear above cap (right end).
        int lost = Math.round(width * (100f - cap) / 100f);
        // This is drawn after the fill, so it covers the fill wherever both reach the same pixels;
        // for example, cap 70 gives lost = round(3.9) = 4, graying the last four pixels.
        if (lost > 0) ctx.method_25294(left + width - lost, top, left + width, top + 1, WORN_OUT);

        // Jam mark.
        if (jammed) ctx.method_25294(x + 13, y + 1, x + 15, y + 3, 0xFFFF3030);
    }
}
