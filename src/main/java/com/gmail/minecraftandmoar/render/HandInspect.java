package com.gmail.minecraftandmoar.render;

import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/** Hand inspect: while inspection mode is on and a held item is rendered on
 *  the body, the model stays parked and the VIEW (yaw/pitch) swings around it,
 *  either by dragging with the left mouse button or by a slow auto-spin.
 *  Rigged guns keep their normal presentation. */
@Environment(EnvType.CLIENT)
public final class HandInspect
{
    /**
     * Holds only static state; never instantiated.
     */
    private HandInspect() {}

    /** Eased blend: 0 = normal presentation, 1 = full inspect pose. */
    public static float blend = 0f;
    /** Free view rotation, degrees. The yaw slowly auto-spins while the left
     *  mouse button is not held; dragging with it rotates the view, which
     *  stays where the drag leaves it until the button is released. */
    public static float yaw = 0f, pitch = 0f;
    private static boolean wasDragging = false;
    private static double lastMouseX = 0, lastMouseY = 0;
    private static long lastNanos = -1L;

    private static final float AUTO_SPIN_DEG_PER_SEC = 35f;
    private static final float DRAG_SENSITIVITY = 0.5f; // degrees per pixel

    /** Rigged models keep their normal presentation, including for inspect. */
    public static boolean isRiggedGun(class_1799 stack)
    {
        if (!EFTModMain.isGun(stack)) return false;
        // Splits the gun's attachment string on "_". An absent or empty string yields a single
        // field, so the gun counts as not rigged.
        String[] p = EFTModMain.getAttachmentString(stack).orElse("").split("_");
        // Rigged only when a sixth field exists and is neither empty nor "null" in any letter
        // case.
        return p.length > 5 && !p[5].isEmpty() && !p[5].equalsIgnoreCase("null");
    }

    public static boolean heldByBody(class_1799 stack)
    {
        return stack != null && !stack.method_7960() && !isRiggedGun(stack);
    }

    /** True while inspection mode is on and the held item is rendered on the body. */
    public static boolean inspecting(class_1799 mainHand)
    {
        return EFTModMain.inspectionMode && heldByBody(mainHand);
    }

    /** Per-frame: advance the blend and, while inspecting, take the view
     *  rotation from the mouse. Call once per frame. */
    public static void update(class_1657 player, class_1799 mainHand)
    {
        long now = System.nanoTime();
        // The first call only primes the clock (dt = 0). Later steps are capped at 0.1 s, so a 0.5
        // s hitch advances the blend and spin as if 0.1 s passed.
        float dt = lastNanos < 0 ? 0f : Math.min((now - lastNanos) / 1e9f, 0.1f);
        // A repeat call with no elapsed time returns before touching the blend or the stored mouse
        // position.
        if (dt <= 0f && lastNanos >= 0) return;
        lastNanos = now;

        boolean active = inspecting(mainHand);
        // The blend moves 4 units per second, so a full ease in or out takes 0.25 s. It keeps
        // easing toward 0 after inspection ends.
        blend = class_3532.method_15363(blend + (active ? dt : -dt) * 4f, 0f, 1f);
        // Forgetting the drag means one held across a pause in inspection restarts cleanly instead
        // of applying the cursor jump.
        if (!active) { wasDragging = false; return; }

        class_310 mc = class_310.method_1551();
        // Release the cursor and keep the player still while inspecting.
        mc.field_1729.method_1610();
        player.method_18800(0, 0, 0);
        player.field_6017 = 0;

        boolean dragging = mc.field_1729.method_1608();
        double mx = mc.field_1729.method_1603(), my = mc.field_1729.method_1604();
        // A drag must also have been held last frame. Its first frame only records the cursor, so
        // the jump from the old position is never applied.
        if (dragging && wasDragging)
        {
            yaw += (float) ((mx - lastMouseX) * DRAG_SENSITIVITY);
            pitch = class_3532.method_15363(pitch - (float) ((my - lastMouseY) * DRAG_SENSITIVITY), -80f, 80f);
        }
        else if (!dragging)
        {
            // Not dragging: slowly spin the view and ease the pitch back to level.
            yaw += AUTO_SPIN_DEG_PER_SEC * dt;
            pitch = class_3532.method_16439(Math.min(1f, dt * 2f), pitch, 0f);
        }
        // The cursor is recorded on every active frame, auto-spin included, so the next drag
        // measures from here.
        lastMouseX = mx; lastMouseY = my;
        wasDragging = dragging;
    }
}
