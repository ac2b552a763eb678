package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_746;

/**
 * Client-side gate on hotbar switches: a switch is blocked while zooming or
 * reloading, deferred while the held gun is still drawing, and starts the
 * draw animation of the newly selected gun.
 */
@Environment(EnvType.CLIENT)
public final class WeaponSwitch {

    /** Whether a running draw finishes before the slot switch commits. */
    public static final boolean FINISH_DRAW_BEFORE_SWITCH = true;

    /**
     * Set while the server forces slot changes; switches then go through
     * immediately and only start the draw animation.
     */
    public static boolean serverForced = false;

    /** The slot the player asked for, held while the gun finishes its draw. */
    private static int pendingSlot = -1;
    /** Marks the slot change we initiate so the select hook stands aside for it. */
    private static boolean committing = false;

    private WeaponSwitch() {
    }

    /** Only the local client player's inventory is managed. */
    private static boolean appliesTo(class_1661 inventory) {
        // Inventories of other players are never gated.
        return inventory.field_7546 instanceof class_746;
    }

    /** Whether the stack is the item guns are built on. */
    public static boolean isGun(class_1799 stack) {
        return stack != null && stack.method_31574(class_1802.field_8184);
    }

    /** The receiver token from the attachment string, or empty if absent. */
    public static String receiverOf(class_1799 stack) {
        // The sixth underscore-separated token: "a_b_c_d_e_f" gives "f". Fewer than six tokens, or
        // no attachment string, gives "".
        return EFTModMain.getAttachmentString(stack)
                .map(a -> a.split("_"))
                .map(parts -> parts.length > 5 ? parts[5] : "")
                .orElse("");
    }

    private static AnimationPlayer playerFor(class_1799 stack) {
        if (!isGun(stack)) {
            return null;
        }
        String receiver = receiverOf(stack);
        // Guns without a receiver token have no animation player, so they are never blocked or
        // deferred.
        if (receiver.isEmpty()) {
            return null;
        }
        return AnimationSystem.getPlayer(AnimationSystem.animationSetFor(receiver));
    }

    /** True while the held gun's animation player is reloading. */
    public static boolean isReloading(class_1799 held) {
        AnimationPlayer player = playerFor(held);
        return player != null && player.isReloading();
    }

    /** True while the held gun's animation player is still drawing. */
    public static boolean isDrawing(class_1799 held) {
        AnimationPlayer player = playerFor(held);
        return player != null && player.isDrawing();
    }

    /**
     * Gate called from the player inventory's select hook. Return false to let
     * Minecraft perform the switch normally; return true to block or defer it.
     */
    public static boolean onSelect(class_1661 inventory, int oldSlot, int newSlot) {
        if (!appliesTo(inventory)) {
            return false;
        }
        // Forced switches skip every block and drop any deferred slot.
        if (serverForced) {
            pendingSlot = -1;
            if (oldSlot != newSlot) {
                afterSwitch(inventory.method_5438(newSlot));
            }
            return false;
        }

        /*
         * Re-selecting the current slot cancels a deferred switch, unless it
         * is the one being committed.
         */
        if (oldSlot == newSlot) {
            if (!committing) {
                pendingSlot = -1;
            }
            return false;
        }
        class_1799 held = inventory.method_5438(oldSlot);
        // Zooming or reloading blocks outright and discards a deferred slot rather than keeping
        // it.
        if (EFTModMain.isZooming() || isReloading(held)) {
            pendingSlot = -1;
            return true;
        }
        // onTick sets committing around its own slot change so that change is not deferred again.
        if (!committing && isDrawing(held)) {
            // Only the latest requested slot is kept.
            pendingSlot = newSlot;
            return true;
        }

        pendingSlot = -1;
        afterSwitch(inventory.method_5438(newSlot));
        return false;
    }

    /** Commit a deferred switch once the gun has finished drawing. */
    public static void onTick(class_1661 inventory) {
        if (pendingSlot < 0 || !appliesTo(inventory)) {
            return;
        }
        class_1799 held = inventory.method_5438(inventory.method_67532());
        if (isDrawing(held)) {
            return;
        }

        int slot = pendingSlot;
        // Cleared before the zoom and reload check, so a switch blocked at commit time is dropped,
        // not retried.
        pendingSlot = -1;
        if (EFTModMain.isZooming() || isReloading(held)) {
            return;
        }
        committing = true;
        // finally ensures committing is reset even if the slot change throws.
        try {
            inventory.method_61496(slot);
        } finally {
            committing = false;
        }
    }

    /** After a real client slot change, start the newly selected gun's draw. */
    private static void afterSwitch(class_1799 newStack) {
        AnimationPlayer player = playerFor(newStack);
        if (player != null) {
            player.queue(AnimationPlayer.AnimationEvent.DRAW);
        }
    }
}
