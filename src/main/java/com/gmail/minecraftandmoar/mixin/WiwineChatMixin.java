package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.menu.WiwineMenuScreen;

import net.minecraft.class_2561;
import net.minecraft.class_338;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_338.class)
public class WiwineChatMixin {

    // Chat lines tagged "[SQ]" go to the menu screen instead of the chat hud.
    // from: null for the server's own lines (the one-argument overload), "" for a player's line,
    // whose sender the chat hud does not know.
    private static boolean wiwine$handle(class_2561 message, String from) {
        // Any throwable is swallowed and reported as unhandled, so a failure in the menu code
        // leaves the line to go on through the normal path instead of breaking chat.
        try {
            String s = message.method_54160();
            if (s == null || !s.contains("[SQ]")) return false;
            System.out.println("[WIWINE] chat raw: " + s);
            WiwineMenuScreen.onChat(s, from);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // method_1812(class_2561) = addMessage(Component)
    @Inject(method = "method_1812", at = @At("HEAD"), cancellable = true)
    private void wiwine$chat1(class_2561 message, CallbackInfo ci) {
        // Both overloads are hooked so a tagged line is diverted whichever one adds it; cancelling
        // at HEAD keeps it off the chat hud.
        if (wiwine$handle(message, null)) ci.cancel();
    }

    // method_44811(class_2561, class_7469, class_7591) = addMessage(Component, signature, indicator)
    @Inject(method = "method_44811", at = @At("HEAD"), cancellable = true)
    private void wiwine$chat3(class_2561 message, class_7469 signature, class_7591 indicator, CallbackInfo ci) {
        if (wiwine$handle(message, "")) ci.cancel();
    }
}
