package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.gui.TarkovContainerScreen;
import com.gmail.minecraftandmoar.gui.TarkovInventoryScreen;
import com.gmail.minecraftandmoar.gui.TarkovScreen;
import com.gmail.minecraftandmoar.gui.TarkovStatsClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_476;
import net.minecraft.class_490;
import net.minecraft.class_495;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Replaces the vanilla player inventory screen with the Tarkov inventory,
 * and generic container / shulker box screens with the Tarkov container
 * screen, but only when a loot kind (kind &gt; 0) is pending. Other
 * screens are passed through unchanged.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class OpenTarkovInventoryMixin {

    @ModifyVariable(method = "method_1507", at = @At("HEAD"), argsOnly = true)
    private class_437 eft$tarkovInventory(class_437 screen) {
        class_310 mc = (class_310) (Object) this;
        // A null screen and a missing player both pass through unchanged.
        if (screen == null || mc.field_1724 == null) return screen;

        // Exact class match, so subclasses of class_490 are not replaced. When method_56992 is
        // true, the vanilla screen is kept.
        if (screen.getClass() == class_490.class) {
            return mc.field_1724.method_56992()
                    ? screen
                    : new TarkovInventoryScreen(mc.field_1724);
        }

        // TarkovScreen is excluded so a replacement passed back through method_1507 is not wrapped
        // again.
        if (screen instanceof class_465<?> containerScreen && !(screen instanceof TarkovScreen)) {

            // This runs before the type check, so it happens for any non-Tarkov container screen,
            // not only the two replaced types.
            int kind = TarkovStatsClient.takeLootKind();
            if (kind > 0 && (screen instanceof class_476 || screen instanceof class_495)) {
                return new TarkovContainerScreen(containerScreen.method_17577(), mc.field_1724, screen.method_25440(), kind);
            }
        }
        return screen;
    }
}
