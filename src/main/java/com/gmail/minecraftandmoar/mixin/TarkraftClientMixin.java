/*
 * Hooks three class_310 methods to keep state in EFTModMain in step with the client. The
 * method_1507 hook sets clientAdsState to false and sends AdsPacket(false) to the server when a
 * screen opens from none. The method_1481 hook hands each tracked sound to method_4870 and empties
 * the map. The per-tick hook stamps lastHotbarInteractionTime whenever a screen is open or the
 * selected slot value changes.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class TarkraftClientMixin {

    @Shadow @Nullable public class_437 field_1755;
    /**
     * Starts at -1, so the first screenless tick with a player records a change unless the slot
     * value itself is -1.
     */
    @Unique private int lastSlot = -1;

    @Inject(method = "method_1507", at = @At("HEAD"))
    private void onScreenOpen(class_437 newScreen, CallbackInfo ci) {
        // Only the move from no screen to a screen counts; swapping one screen for another, or
        // closing one, leaves the state alone.
        boolean openingGui = (this.field_1755 == null && newScreen != null);

        if (openingGui) {
            // Checking the flag first avoids sending a packet every time a screen opens while the
            // flag is already false.
            if (EFTModMain.clientAdsState) {
                EFTModMain.clientAdsState = false;
                ClientPlayNetworking.send(new EFTModMain.AdsPacket(false));
            }
        }
    }

    @Inject(method = "method_1481", at = @At("HEAD"))
    private void onWorldChange(class_638 world, CallbackInfo ci) {
        // Null entries are skipped; clearing afterwards means no instance from this map is handed
        // over twice.
        for (class_1113 soundInstance : EFTModMain.activeSounds.values()) {
            if (soundInstance != null) {
                class_310.method_1551().method_1483().method_4870(soundInstance);
            }
        }

        EFTModMain.activeSounds.clear();
    }

    @Inject(method = "method_1574", at = @At("HEAD"))
    private void onClientTick(CallbackInfo ci) {
        class_310 client = (class_310)(Object)this;
        class_746 player = client.field_1724;
        if (player == null) return;

        // While a screen is open, the time refreshes every tick and lastSlot is synced, so a slot
        // change made there is not counted again once the screen closes.
        if (client.field_1755 != null) {
            EFTModMain.lastHotbarInteractionTime = System.currentTimeMillis();
            this.lastSlot = player.method_31548().method_67532();
            return;
        }

        int currentSlot = player.method_31548().method_67532();
        // An unchanged slot leaves lastHotbarInteractionTime at its earlier value.
        if (currentSlot != this.lastSlot) {
            EFTModMain.lastHotbarInteractionTime = System.currentTimeMillis();
            this.lastSlot = currentSlot;
        }
    }
}
