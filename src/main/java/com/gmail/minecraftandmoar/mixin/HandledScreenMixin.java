/*
 * Adds behaviour to container screens through shared static state in EFTModMain. It suppresses the
 * slot highlight over crafting-result slots. It turns clicks into attachment choices while
 * attachment-selection mode is on, and otherwise watches a logo area that opens a fixed store
 * address. It also maps the unload and reload keybinds to commands for a hovered gun. The two
 * selection fields, attachmentSelectingItem and selectedAttachmentMount, are reset together on
 * every path that ends selection, including the click paths and the close hook.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.AttachmentRails;
import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1661;
import net.minecraft.class_1731;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_407;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class HandledScreenMixin {

    @Shadow protected class_1735 field_2787; // the hovered slot

    /**
     * Prevents the slot highlight when hovering a crafting result slot.
     */
    @Inject(method = "method_64242", at = @At("HEAD"), cancellable = true)
    private void cancelCraftingResultSlotHighlight(class_332 guiGraphics, CallbackInfo ci) {
        // Only cancel if hovering a crafting result slot
        if (field_2787 != null && field_2787.field_7871 instanceof class_1731) {
            ci.cancel();
        }
    }

    /**
     * Second highlight pass, cancelled the same way for crafting result slots.
     */
    @Inject(method = "method_64241", at = @At("HEAD"), cancellable = true)
    private void cancelCraftingResultSlotHighlight2(class_332 guiGraphics, CallbackInfo ci) {
        // For crafting result slot, don't apply highlight
        if (field_2787 != null && field_2787.field_7871 instanceof class_1731) {
            // Cancelling at HEAD skips this whole pass too, so neither highlight pass draws over
            // these slots.
            ci.cancel();
        }
    }

    /**
     * Runs before the screen's own click handling. In selection mode it consumes left clicks;
     * otherwise it cancels only when the logo box is hit.
     */
    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void onMouseClicked(class_11909 click, boolean doubled, CallbackInfoReturnable<Boolean> cir) {
        if (EFTModMain.attachmentSelectingItem) {
            // Clicks other than the left button fall through to normal handling and leave
            // selection mode active.
            if (click.method_74245() != 0) return;
            cir.setReturnValue(true);

            // A click outside any slot ends selection without sending anything.
            if (field_2787 == null) {
                EFTModMain.attachmentSelectingItem = false;
                EFTModMain.selectedAttachmentMount = null;
                return;
            }

            class_1799 clickedStack = field_2787.method_7677();

            // An empty slot sends the mount name followed by ":null" and then ends selection.
            if (clickedStack.method_7960()) {
                String result = EFTModMain.selectedAttachmentMount + ":null";
                EFTModMain.ReqAttPacket packet = new EFTModMain.ReqAttPacket(result);
                ClientPlayNetworking.send(packet);
                EFTModMain.attachmentSelectingItem = false;
                EFTModMain.selectedAttachmentMount = null;
                return;
            }

            // For an optic mount, only a gun item yields a value, and the optic string is taken
            // from it through AttachmentRails.looseOptic. A null result ends selection without
            // sending a packet.
            if ("mount_optic".equalsIgnoreCase(EFTModMain.selectedAttachmentMount)) {
                // Optics: only a loose optic read from a gun item is sent.
                String optic = clickedStack.method_31574(class_1802.field_8184)
                        ? AttachmentRails.looseOptic((String) EFTModMain.getAttachmentString(clickedStack).orElse(null))
                        : null;
                if (optic != null) {
                    ClientPlayNetworking.send(new EFTModMain.ReqAttPacket(
                            EFTModMain.selectedAttachmentMount + ":" + optic));
                }
                EFTModMain.attachmentSelectingItem = false;
                EFTModMain.selectedAttachmentMount = null;
                return;
            }

            class_9280 customModelData = clickedStack.method_58694(class_9334.field_49637);
            // A stack without model data, or with an empty float list, returns with selection mode
            // still on, so the player can click another slot.
            if (customModelData == null || customModelData.comp_3354().isEmpty()) return;

            // The first float is truncated toward zero; for example, 102.7 becomes 102.
            int cmd = (int)(float)customModelData.comp_3354().getFirst();

            // Only one item type with a model number from 101 to 105 counts as an attachment; any
            // other clicked item ends selection.
            if (clickedStack.method_7909() != class_1802.field_23254 || cmd < 101 || cmd > 105) {
                EFTModMain.attachmentSelectingItem = false;
                EFTModMain.selectedAttachmentMount = null;
                return;
            }

            // Gun attachment by item model
            String attachmentName = EFTModMain.getAttachmentName(cmd);
            // A number that EFTModMain cannot name ends selection quietly.
            if (attachmentName == null) {
                EFTModMain.attachmentSelectingItem = false;
                EFTModMain.selectedAttachmentMount = null;
                return;
            }

            String result = EFTModMain.selectedAttachmentMount + ":" + attachmentName;
            EFTModMain.ReqAttPacket packet = new EFTModMain.ReqAttPacket(result);
            ClientPlayNetworking.send(packet);
            EFTModMain.attachmentSelectingItem = false;
            EFTModMain.selectedAttachmentMount = null;
            return;
        }

        // Normal logo click handling
        int button = click.method_74245();
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();

        // Outside selection mode, a click is checked only if it is a left click and
        // EFTModMain.highlightingButton is set.
        if (button != 0) return;
        if (!EFTModMain.highlightingButton) return;

        // Logo hit box: 36x36 at (135, 17) from the GUI origin
        int width = 135;
        // Here width and height hold the box's left and top offsets. For example, with a screen x
        // of 100, a mouseX from 235 up to but not including 271 is inside.
        int height = 17;
        int size = 36;

        int x = ((HandledScreenAccessor)this).getX();
        int y = ((HandledScreenAccessor)this).getY();

        if (mouseX - x >= width && mouseX - x < width + size && mouseY - y >= height && mouseY - y < height + size) {
            onLogoClick();
            // Cancelling stops the screen's normal click handling for this click.
            cir.cancel();
        }
    }

    /**
     * This is static, so all screens share it. It records the last time a command was sent,
     * keeping sends at least 200 ms apart.
     */
    @Unique private static long eft$lastUnloadMs = 0;

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void eft$unloadHovered(class_11908 input, CallbackInfoReturnable<Boolean> cir) {
        // Match the key event against the unload and reload keybinds.
        String command;
        // Unload is checked first, so a key bound to both actions sends only the unload command.
        if (EFTModMain.unloadKeybind != null && EFTModMain.unloadKeybind.method_1417(input)) {
            command = "unloadgun ";
        } else if (EFTModMain.reloadKeybind != null && EFTModMain.reloadKeybind.method_1417(input)) {
            command = "loadgun ";
        } else return;
        // Only act when hovering a gun in the player inventory, and pass its slot number
        // (0-35 plus offhand 40) to the command.
        if (field_2787 == null || !field_2787.method_7681()) return;
        if (!(field_2787.field_7871 instanceof class_1661)) return;
        if (!field_2787.method_7677().method_31574(class_1802.field_8184)) return;
        int index = field_2787.method_34266();
        // Because of operator precedence, indices 36 to 39 and above 40 are rejected; 40 passes,
        // 37 does not.
        if (index < 0 || index > 35 && index != 40) return;
        class_310 client = class_310.method_1551();
        long now = System.currentTimeMillis();
        // Within 200 ms of the previous send, or with no player present, no command goes out, but
        // the key is still consumed below.
        if (client.field_1724 != null && now - eft$lastUnloadMs > 200) {
            eft$lastUnloadMs = now;
            // The index is appended to the command word; for example, slot 7 with the reload key
            // gives "loadgun 7".
            client.field_1724.field_3944.method_45730(command + index);
        }
        // Returning true consumes the key even when the rate limit held back the command.
        cir.setReturnValue(true);
    }

    @Inject(method = "method_25419", at = @At("HEAD"))
    private void eft$clearAttachmentSelection(CallbackInfo ci) {
        // Clears both selection fields together, matching the click handler, so the selection
        // state does not carry over past this call.
        if (EFTModMain.attachmentSelectingItem) {
            EFTModMain.attachmentSelectingItem = false;
            EFTModMain.selectedAttachmentMount = null;
        }
    }

    @Unique
    private void onLogoClick() {
        class_310 client = class_310.method_1551();
        class_437 screen = client.field_1755;

        // The current screen is passed as the first argument below, so the call is skipped when
        // there is none.
        if (screen == null) return;

        String storeUrl = "https://store.example";
        class_407.method_49623(screen, storeUrl);
    }
}
