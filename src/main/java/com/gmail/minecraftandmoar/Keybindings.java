/*
 * Registers the mod's client key bindings under one shared category and, for most of them, an
 * end-of-client-tick listener that polls the binding and reacts. Most keys send a chat command
 * through player.field_3944.method_45730, two send a packet with ClientPlayNetworking, and the
 * inspect and attachment keys track held state to switch modes, FOV and the mouse state. The
 * press-triggered listeners share one 200 ms cooldown stored in LAST_COMMAND_TIME. The stance,
 * canted sight and weapon pose keys are handed to their own classes, which receive the same
 * category.
 */
package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class Keybindings {

    /**
     * Shared by every press-triggered listener, so the cooldown is global rather than per key: a
     * reload accepted at t=1000 ms blocks unload at t=1150 (150 is not above 200) but not at
     * t=1201. Starting at 0 lets the first press through, since System.currentTimeMillis() is far
     * above 200.
     */
    public static long LAST_COMMAND_TIME = 0;

    /**
     * Null until registerAll runs; after that every binding plus CantedSight and WeaponPose reuse
     * this one instance.
     */
    public static class_304.class_11900 eftCategory;

    /**
     * The category is built before any binding because each binding constructor,
     * CantedSight.registerKeybind and WeaponPose.init take it; each call adds another full set of
     * tick listeners.
     */
    public static void registerAll() {
        //keybindings w/ reg commands

        eftCategory = class_304.class_11900.method_74698(class_2960.method_60655("eftmod", "escape_from_tarkraft"));

        // Each binding gets class_3675.class_307.field_1668 with a GLFW key code as its default,
        // and the returned binding is stored on EFTModMain so the matching tick listener can poll
        // it later.
        EFTModMain.reloadKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Reload",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_R,
                eftCategory));

        // Pattern shared by the press-triggered keys: method_1436 on the binding, then a non-null
        // client.field_1724, then the 200 ms gate, then the action. When field_1724 is null
        // nothing is sent and LAST_COMMAND_TIME is left unchanged.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (EFTModMain.reloadKeybind.method_1436()) {
                class_746 player = client.field_1724;
                if (player != null) {
                    long currentTime = System.currentTimeMillis();

                    // Strictly greater than, so a press exactly 200 ms after the last accepted one
                    // is dropped. Listeners run in registration order within a tick, so if two
                    // keys fire on the same tick the earlier-registered one wins and the later one
                    // sees a 0 ms gap.
                    if (currentTime - Keybindings.LAST_COMMAND_TIME > 200) {
                        // The stamp is taken before the method_5624 check, so pressing reload
                        // while method_5624 is true sends nothing yet still blocks every key for
                        // 200 ms.
                        Keybindings.LAST_COMMAND_TIME = currentTime;

                        if (!player.method_5624()) {
                            player.field_3944.method_45730("loadgun");
                        }
                    }
                }
            }
        });

        EFTModMain.unloadKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Unload",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_U,
                eftCategory));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (EFTModMain.unloadKeybind.method_1436()) {
                class_746 player = client.field_1724;
                if (player != null) {
                    long currentTime = System.currentTimeMillis();

                    if (currentTime - Keybindings.LAST_COMMAND_TIME > 200) {
                        Keybindings.LAST_COMMAND_TIME = currentTime;

                        // Unlike reload, unload has no method_5624 check on the player.
                        player.field_3944.method_45730("unloadgun");
                    }
                }
            }
        });

        EFTModMain.switchFireKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Toggle Firing Mode",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_B,
                eftCategory));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (EFTModMain.switchFireKeybind.method_1436()) {
                class_746 player = client.field_1724;
                if (player != null) {
                    long currentTime = System.currentTimeMillis();

                    if (currentTime - Keybindings.LAST_COMMAND_TIME > 200) {
                        Keybindings.LAST_COMMAND_TIME = currentTime;

                        player.field_3944.method_45730("switchfiremode");
                    }
                }
            }
        });

        EFTModMain.checkTimeKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Check Raid Time",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_O,
                eftCategory));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (EFTModMain.checkTimeKeybind.method_1436()) {
                class_746 player = client.field_1724;
                if (player != null) {
                    long currentTime = System.currentTimeMillis();

                    if (currentTime - Keybindings.LAST_COMMAND_TIME > 200) {
                        Keybindings.LAST_COMMAND_TIME = currentTime;

                        player.field_3944.method_45730("efttime");
                    }
                }
            }
        });

        EFTModMain.checkAmmoKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Check Ammo Count",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_H,
                eftCategory));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (EFTModMain.checkAmmoKeybind.method_1436()) {
                class_746 player = client.field_1724;
                if (player != null) {
                    long currentTime = System.currentTimeMillis();

                    if (currentTime - Keybindings.LAST_COMMAND_TIME > 200) {
                        Keybindings.LAST_COMMAND_TIME = currentTime;

                        player.field_3944.method_45730("checkammo");
                    }
                }
            }
        });

        EFTModMain.traderMenuKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Trader Menu",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_M,
                eftCategory));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (EFTModMain.traderMenuKeybind.method_1436()) {
                class_746 player = client.field_1724;
                if (player != null) {
                    long currentTime = System.currentTimeMillis();

                    if (currentTime - Keybindings.LAST_COMMAND_TIME > 200) {
                        Keybindings.LAST_COMMAND_TIME = currentTime;

                        player.field_3944.method_45730("traders");
                    }
                }
            }
        });

        EFTModMain.hideoutModulesKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Hideout Modules",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_J,
                eftCategory));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (EFTModMain.hideoutModulesKeybind.method_1436()) {
                class_746 player = client.field_1724;
                if (player != null) {
                    long currentTime = System.currentTimeMillis();

                    if (currentTime - Keybindings.LAST_COMMAND_TIME > 200) {
                        Keybindings.LAST_COMMAND_TIME = currentTime;

                        player.field_3944.method_45730("hideoutmodules");
                    }
                }
            }
        });

        //keybindings w/ packet commands

        EFTModMain.nightVisionKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Toggle Night Vision",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_N,
                eftCategory));

        // Sends a NightVisionPacket built with -1 instead of a chat command, still behind the
        // shared cooldown and player check.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (EFTModMain.nightVisionKeybind.method_1436()) {
                class_746 player = client.field_1724;
                if (player != null) {
                    long currentTime = System.currentTimeMillis();

                    if (currentTime - Keybindings.LAST_COMMAND_TIME > 200) {
                        Keybindings.LAST_COMMAND_TIME = currentTime;

                        EFTModMain.NightVisionPacket packet = new EFTModMain.NightVisionPacket(-1);
                        ClientPlayNetworking.send(packet);
                    }
                }
            }
        });

        // Sends the securecontainer chat command through method_45730, the same route as the first
        // group of keys.
        EFTModMain.secureContainerKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Open Secure Container",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_K,
                eftCategory));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (EFTModMain.secureContainerKeybind.method_1436()) {
                class_746 player = client.field_1724;
                if (player != null) {
                    long currentTime = System.currentTimeMillis();

                    if (currentTime - Keybindings.LAST_COMMAND_TIME > 200) {
                        Keybindings.LAST_COMMAND_TIME = currentTime;

                        player.field_3944.method_45730("securecontainer");
                    }
                }
            }
        });

        //keybindings w/ internal code

        EFTModMain.inspectionKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Inspect Item",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_I,
                eftCategory));

        // Held-state listener: it reads method_1434 every tick instead of the press check, with no
        // cooldown and no player check, and acts only on the edges between the stored
        // inspectionMode and the current key state.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean wasInspecting = EFTModMain.inspectionMode;
            boolean isInspectingNow = EFTModMain.inspectionKeybind.method_1434();
            // Overwritten from the key on every tick, so a value set anywhere else lasts at most
            // until the next tick.
            EFTModMain.inspectionMode = isInspectingNow;

            class_310 mc = class_310.method_1551();

            // Release edge: calls mc.field_1729.method_1612, restores the FOV saved on the press
            // edge, then queues the INSPECT animation only if ANIMATION_PLAYING is false.
            if (wasInspecting && !isInspectingNow) {
                mc.field_1729.method_1612();

                mc.field_1690.method_41808().method_41748(EFTModMain.savedFov);

                if (!EFTModMain.ANIMATION_PLAYING)
                    AnimationSystem.queue(AnimationPlayer.AnimationEvent.INSPECT);
            }

            if (!wasInspecting && isInspectingNow) {
                // Saved before the FOV is changed so the release edge can put back the player's
                // own value; the cast expects the option to hold an Integer.
                EFTModMain.savedFov = (Integer) mc.field_1690.method_41808().method_41753();
                // Narrows the FOV by 3 with a floor of 30: 70 becomes 67, 32 becomes 30, and a
                // saved 30 stays 30.
                int targetFov = Math.max(30, EFTModMain.savedFov - 3);
                mc.field_1690.method_41808().method_41748(targetFov);
            }
        });

        EFTModMain.toggleEmitterKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Toggle Emitter State",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_L,
                eftCategory));

        // Sends a ToggleEmitterPacket with no arguments through ClientPlayNetworking, gated by the
        // same cooldown and player check as the command keys.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (EFTModMain.toggleEmitterKeybind.method_1436()) {
                class_746 player = client.field_1724;
                if (player != null) {
                    long currentTime = System.currentTimeMillis();

                    if (currentTime - Keybindings.LAST_COMMAND_TIME > 200) {
                        Keybindings.LAST_COMMAND_TIME = currentTime;

                        EFTModMain.ToggleEmitterPacket packet = new EFTModMain.ToggleEmitterPacket();
                        ClientPlayNetworking.send(packet);
                    }
                }
            }
        });

        // Attachment mode: hold Y to enter.
        EFTModMain.attachmentKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Modify Attachments",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_Y,
                eftCategory));

        // Holding the key enters the mode, but releasing it leaves the mode only while
        // attachmentSelectingItem is false. For example: hold Y, start picking an item, release Y,
        // and the mode stays on until the flag clears and a later tick sees the key up.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean wasAttachmentMode = EFTModMain.attachmentMode;
            boolean isAttachmentModeNow = EFTModMain.attachmentKeybind.method_1434();

            if (isAttachmentModeNow) {
                EFTModMain.attachmentMode = true;
            } else if (!EFTModMain.attachmentSelectingItem) {
                // Stay in the mode while an item is being selected.
                EFTModMain.attachmentMode = false;
            }

            class_310 mc = class_310.method_1551();
            if (wasAttachmentMode && !EFTModMain.attachmentMode) {
                // Closing the mode also clears the picker state.
                EFTModMain.attachmentSelectingItem = false;
                // Clearing selectedAttachmentMount means the next entry starts with no mount
                // chosen; method_1612 here pairs with the method_1610 call made on the entry edge.
                EFTModMain.selectedAttachmentMount = null;
                mc.field_1729.method_1612();
            }
            if (!wasAttachmentMode && EFTModMain.attachmentMode) {
                mc.field_1729.method_1610();
            }
            // Keep the cursor free while in the mode with no screen open.
            if (EFTModMain.attachmentMode && mc.field_1755 == null && mc.field_1729.method_1613()) {
                // Repeated every tick rather than only on the entry edge, so if method_1613 turns
                // true again while the mode is active, the next tick undoes it.
                mc.field_1729.method_1610();
            }
        });

        // The four stance bindings are stored on StanceClient fields, and StanceClient.init() runs
        // only after all four are set; this method registers no tick listener for them.
        StanceClient.leanLeftKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Lean Left",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_Q,
                eftCategory));

        StanceClient.leanRightKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Lean Right",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_E,
                eftCategory));

        StanceClient.crouchKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Crouch",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_X,
                eftCategory));

        StanceClient.proneKeybind = KeyBindingHelper.registerKeyBinding(new class_304(
                "Prone",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_Z,
                eftCategory));

        StanceClient.init();

        // CantedSight.tick is hooked to the tick event only after CantedSight.registerKeybind has
        // created its binding in this category.
        CantedSight.registerKeybind(eftCategory);

        WeaponPose.init(eftCategory);

        ClientTickEvents.END_CLIENT_TICK.register(client -> CantedSight.tick());
    }

}
