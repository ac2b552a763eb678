/*
 * After the multiplayer screen initialises, puts an "Escape From Tarkraft Official" entry at the
 * top of the saved server list and saves the list. The address comes from
 * WiwineMenuScreen.serverIp. Any earlier entry with that address is removed first, so reopening
 * the screen never adds duplicates.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_500;
import net.minecraft.class_641;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_500.class)
public abstract class MultiplayerScreenMixin {
    @Shadow private class_641 field_3040;
    @Inject(method = "method_25426", at = @At("RETURN"))
    void init(CallbackInfo ci) {
        class_641 serverList = field_3040;
        if (serverList == null) return;
        // Only a trailing ":25565" is stripped, so "host:25565" becomes "host" while "host:25566"
        // is kept as is.
        String address = com.gmail.minecraftandmoar.menu.WiwineMenuScreen.serverIp().replaceFirst(":25565$", ""); // the menu's server setting, stored without the default port as before
        var prev = serverList.method_44295(address);
        if (prev != null) serverList.method_2983(prev);
        var serverInfo = new class_642("Escape From Tarkraft Official", address, class_642.class_8678.field_45611);
        // The size before adding is the index the new entry lands at.
        int lastIndex = serverList.method_2984();
        serverList.method_2988(serverInfo, false);
        // Swap the new entry forward until it sits at the top of the list
        for (int i = 0; i < serverList.method_2984() - 1; i++) {
            serverList.method_2985(lastIndex, i);
        }
        serverList.method_2987();
    }
}
