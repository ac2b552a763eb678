package com.gmail.minecraftandmoar;

import com.gmail.minecraftandmoar.mixin.GameRendererAccessor;
import com.gmail.minecraftandmoar.render.HandInspect;
import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11661;
import net.minecraft.class_1306;
import net.minecraft.class_1934;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_811;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;

/**
 * First-person hands pre-pass. Renders the hands and held items into a throwaway sink
 * so that per-arm transform deltas can be recorded and replayed later in the same frame.
 */
@Environment(EnvType.CLIENT)
public final class HandPrePass {
    private HandPrePass() {}

    /** True while the pre-pass is rendering. */
    public static boolean active = false;

    // Throwaway sink for the pre-pass hand render; cleared after every pass.
    private static final class_11661 SINK = new class_11661();
    // Per-arm recorded delta and the frame it was recorded in.
    private static final Matrix4f[] DELTA = { new Matrix4f(), new Matrix4f() };
    /**
     * Long.MIN_VALUE marks an arm as unrecorded, so replay returns null until record stamps a
     * frame.
     */
    private static final long[] DELTA_FRAME = { Long.MIN_VALUE, Long.MIN_VALUE };
    /** Smoke time passed in with the most recently recorded delta. */
    public static float smokeTime;

    /** The frame ID the pre-pass last ran for. */
    private static long ranFrame = Long.MIN_VALUE;

    /** Whether the pre-pass completed during the current render frame. */
    public static boolean ranThisFrame() {
        return ranFrame == EFTModMain.RENDER_FRAME_ID;
    }

    /**
     * Renders the first-person hands with the camera rotation cancelled out of the pose and
     * model-view, applying vanilla hurt and view bobbing. Only runs in first person, with the
     * HUD shown, outside spectator and inspection mode, and when either hand holds a rigged gun.
     */
    public static void run(class_9779 deltaTracker, class_4184 camera) {
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1761 == null) return;
        if (!mc.field_1690.method_31044().method_31034() || mc.field_1690.field_1842
                || mc.field_1761.method_2920() == class_1934.field_9219 || EFTModMain.inspectionMode) return;
        if (!HandInspect.isRiggedGun(player.method_61420(class_1306.field_6183))
                && !HandInspect.isRiggedGun(player.method_61420(class_1306.field_6182))) return;
        float partialTick = deltaTracker.method_60637(true);
        // The conjugate of the camera rotation, used as its inverse.
        Matrix4f rollCancel = new Matrix4f()
                .rotation(new Quaternionf(camera.method_23767()).conjugate());

        class_4587 eyeMatrices = new class_4587();
        eyeMatrices.method_22903();
        // The pose gets the camera rotation while the model-view gets rollCancel, so the two
        // cancel out.
        eyeMatrices.method_34425(rollCancel.invert(new Matrix4f()));

        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        // This push is always undone by the pop in finally, even if rendering throws.
        modelView.pushMatrix();
        modelView.identity();
        modelView.mul(rollCancel);

        // Set before rendering so hooks called during it can tell the pre-pass apart. It is
        // cleared in finally.
        active = true;
        try {
            GameRendererAccessor gr = (GameRendererAccessor) mc.field_1773;
            gr.invokeGetFov(camera, partialTick, false);
            gr.invokeBobHurt(eyeMatrices, partialTick);
            if (mc.field_1690.method_42448().method_41753()) gr.invokeBobView(eyeMatrices, partialTick);

            int light = mc.method_1561().method_23839(player, partialTick);
            mc.field_1773.field_4012.method_22976(partialTick, eyeMatrices, SINK, player, light);
            // Stamped only when rendering finishes without throwing.
            ranFrame = EFTModMain.RENDER_FRAME_ID;
        } catch (Throwable t) {
            System.err.println("[EFT] First-person pre-pass failed: " + t);
            // Invalidate both arms' deltas so no stale delta is replayed.
            DELTA_FRAME[0] = DELTA_FRAME[1] = Long.MIN_VALUE;
        } finally {
            active = false;
            modelView.popMatrix();
            // The sink is cleared even on failure, so nothing from the pre-pass reaches a later
            // draw.
            SINK.method_72953();
        }
    }

    /**
     * field_4321 maps to slot 1, and every other context to slot 0.
     */
    private static int slot(class_811 context) {
        return context == class_811.field_4321 ? 1 : 0;
    }

    /** Stores before^-1 * after for the given hand, stamped with the current frame,
     * and keeps {@code smoke} as the current smoke time. */
    public static void record(class_811 context,
            Matrix4f before, Matrix4f after, float smoke) {
        int i = slot(context);
        // Computes before^-1 * after, so before * delta == after. For example, a translation by
        // (1,0,0) before and (1,2,0) after gives a delta of (0,2,0).
        DELTA[i].set(before).invert().mul(after);
        DELTA_FRAME[i] = EFTModMain.RENDER_FRAME_ID;
        // Shared by both arms, so the last arm recorded sets it.
        smokeTime = smoke;
    }

    /** The hand's delta recorded this frame, or null if none was recorded this frame. */
    public static Matrix4f replay(class_811 context) {
        int i = slot(context);
        // Returns the stored matrix itself, so changes by the caller alter the recorded delta.
        return DELTA_FRAME[i] == EFTModMain.RENDER_FRAME_ID ? DELTA[i] : null;
    }
}
