package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_746;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Outlines inventory slots holding the player's own insured items in the
 * insuring trader's colour (Prapor or Therapist), and fills and outlines items
 * still pending for the player in white. The data is read from the item's
 * {@code PublicBukkitValues} compound.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class InsuredSlotMixin {

    @Unique private static final String BUKKIT = "PublicBukkitValues";
    @Unique private static final int PRAPOR = 0xFFD8A24A;
    @Unique private static final int THERAPIST = 0xFF5FB8E0;
    @Unique private static final int PENDING = 0xFFFFFFFF;   // arrived, not yet claimed

    /**
     * Runs after each slot is drawn, so the marks lie over the item.
     */
    @Inject(method = "method_2385", at = @At("TAIL"))
    private void eft$insuranceOutline(class_332 graphics, class_1735 slot, int mouseX, int mouseY, CallbackInfo ci) {
        class_1799 stack = slot.method_7677();
        if (stack.method_7960()) return;
        class_9279 data = stack.method_58694(class_9334.field_49628);
        if (data == null) return;
        class_2487 custom = data.method_57461();
        class_2487 tag = custom.method_68568(BUKKIT);
        // Items without this compound, or with an empty one, get no mark.
        if (tag.method_33133()) return;
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        String self = player.method_5667().toString();
        // A missing key returns the given default, which never equals a UUID string. Pending takes
        // precedence over the owner colour.
        boolean pending = self.equals(tag.method_68564("tarkraft:ins_pending", ""));
        boolean mine = self.equals(tag.method_68564("tarkraft:ins_owner", ""));
        if (!pending && !mine) return; // other players' gear
        int color;
        if (pending) {
            // Pending: fill the slot (translucent so the item shows) AND outline.
            color = PENDING;
        } else {
            // The comparison ignores case. Any other or missing trader gets the Prapor colour.
            color = "Therapist".equalsIgnoreCase(tag.method_68564("tarkraft:ins_trader", ""))
                    ? THERAPIST : PRAPOR;
        }
        int x = slot.field_7873;
        int y = slot.field_7872;
        // The alpha byte is replaced while RGB is kept. The fill uses 0x30 so the item stays
        // visible, and owned edges use 0xB0.
        if (pending) graphics.method_25294(x, y, x + 16, y + 16, (color & 0x00FFFFFF) | 0x30000000);
        int edge = pending ? color : ((color & 0x00FFFFFF) | 0xB0000000);
        // Side edges span only y+1..y+15 so corner pixels are drawn once.
        graphics.method_25294(x, y, x + 16, y + 1, edge);            // top
        graphics.method_25294(x, y + 15, x + 16, y + 16, edge);      // bottom
        graphics.method_25294(x, y + 1, x + 1, y + 15, edge);        // left
        graphics.method_25294(x + 15, y + 1, x + 16, y + 15, edge);  // right
        // Small stepped mark in the top-right corner.
        graphics.method_25294(x + 12, y + 1, x + 15, y + 2, color);
        graphics.method_25294(x + 13, y + 2, x + 15, y + 3, color);
        graphics.method_25294(x + 14, y + 3, x + 15, y + 4, color);
    }
}
