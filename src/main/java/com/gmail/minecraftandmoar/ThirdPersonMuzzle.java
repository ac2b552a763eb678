package com.gmail.minecraftandmoar;

import com.gmail.minecraftandmoar.render.GpuSmokeHit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Muzzle flash for third-person weapon rendering. onShot(...) starts a short
 * timer per shooter, submit(...) spawns the muzzle flame and smoke and queues
 * the flare quads, and renderQueued(...) draws the queued flares into the
 * FLARE_RENDER_TYPE batch.
 */
@Environment(EnvType.CLIENT)
public final class ThirdPersonMuzzle {

    /**
     * Model-space muzzle transform per item render state, read by submit().
     */
    public static final Map<class_10444, Matrix4f> THIRD_PERSON_MUZZLES =
            new IdentityHashMap<>();

    /**
     * Flash window; submit draws nothing once a shot is older than this.
     */
    private static final long FLASH_MS = 70L;
    private static final int FULL_BRIGHT = 0x00F000F0;

    private static final Random RANDOM = new Random();
    private static final Map<UUID, Shot> SHOTS = new HashMap<>();

    @Environment(EnvType.CLIENT)
    private static final class Shot {
        long timeMs;
        boolean effectsSpawned;
        boolean flare;
        EFTModMain.MuzzleFlashType type;
        float gpuScale;
        int longFlareIndex;
        int frontFlareIndex;
        float frontRotation;
        float frontScale;
    }

    @Environment(EnvType.CLIENT)
    private record QueuedFlare(Matrix4f pose, int alpha, int longFlare,
                               int frontFlare, float rotation, float scale) {
    }

    private static final List<QueuedFlare> QUEUED = new ArrayList<>();
    private static final int MAX_QUEUED = 64;

    private ThirdPersonMuzzle() {
    }

    /**
     * New shot: rolls whether a flare shows (~88% normally, ~12% when
     * suppressed), the flash size and the flare texture variants.
     *
     * Effects are not spawned here; they spawn on the next submit() once the
     * muzzle transform is known.
     */
    public static void onShot(UUID shooterUuid, float suppressionLevel) {
        // One Shot per shooter, reused: a new shot resets the timer and overwrites the previous
        // rolls.
        Shot shot = SHOTS.computeIfAbsent(shooterUuid, k -> new Shot());
        boolean suppressed = suppressionLevel < 0.5f;
        int roll = RANDOM.nextInt(100);

        shot.timeMs = System.currentTimeMillis();
        shot.effectsSpawned = false;
        if (suppressed) {
            shot.flare = roll >= 88;
            shot.type = EFTModMain.MuzzleFlashType.SMALL;
            shot.gpuScale = 0.8f;
        } else {
            shot.flare = roll >= 12;
            // One roll decides both flare and type, so rolls 0–11 are SMALL with no flare; among
            // flaring shots SMALL is 12–44, MEDIUM 45–84 and LARGE 85–99.
            shot.type = roll < 45 ? EFTModMain.MuzzleFlashType.SMALL
                    : roll < 85 ? EFTModMain.MuzzleFlashType.MEDIUM : EFTModMain.MuzzleFlashType.LARGE;
            // Gives a flame scale from 0.9 up to 1.2.
            shot.gpuScale = 0.9f + RANDOM.nextFloat() * 0.3f;
        }
        // These ranges match the texture columns drawFlare uses: 4 long flares and 6 front flares,
        // each 256px wide across 1536px.
        shot.longFlareIndex = RANDOM.nextInt(4);
        shot.frontFlareIndex = RANDOM.nextInt(6);
        shot.frontRotation = RANDOM.nextFloat() * 360f;
        shot.frontScale = 0.8f + RANDOM.nextFloat() * 0.2f;
    }

    /**
     * Called while the item model is on the pose stack. Applies the muzzle
     * transform inside a push/pop, spawns flame and smoke once per shot, and
     * queues the flare quad for renderQueued.
     */
    public static void submit(UUID shooterUuid, class_10444 itemState, class_4587 poseStack, class_11659 queue) {
        if (shooterUuid == null) return;
        Shot shot = SHOTS.get(shooterUuid);
        if (shot == null) return;
        long age = System.currentTimeMillis() - shot.timeMs;
        // At exactly 70 ms the flare is still queued, with alpha 0.
        if (age > FLASH_MS) return;
        Matrix4f muzzleMatrix = THIRD_PERSON_MUZZLES.get(itemState);
        // Returning here leaves effectsSpawned false, so effects still spawn if the transform
        // shows up within the window.
        if (muzzleMatrix == null) return;

        // Every early return comes before this call, so it stays paired with method_22909 at the
        // end.
        poseStack.method_22903();
        poseStack.method_34425(muzzleMatrix);

        if (!shot.effectsSpawned) {
            // Marked before spawning so each shot spawns flame and smoke once, however many times
            // submit runs in the window.
            shot.effectsSpawned = true;
            Matrix4f world = poseStack.method_23760().method_23761();
            class_4184 cam = class_310.method_1551().field_1773.method_19418();
            Vector3f pos = world.transformPosition(new Vector3f());
            Vector3f dir = world.transformDirection(new Vector3f(0, 0, -1));
            // A degenerate transform gives no usable direction; nothing spawns, and with
            // effectsSpawned already true it is not retried.
            if (dir.lengthSquared() > 1e-8f) {
                dir.normalize();
                class_243 p = cam.method_71156().method_1031(pos.x(), pos.y(), pos.z());
                class_243 d = new class_243(dir.x(), dir.y(), dir.z());
                if (shot.flare) {
                    GpuSmokeHit.spawnGpuMuzzleFlame(p, d, shot.type, shot.gpuScale);
                }
                GpuSmokeHit.spawnMuzzle(p, d, 0.38f, 0.38f, 0.38f);
            }
        }

        // Flare quad, queued so renderQueued can draw it in the flare batch.
        if (shot.flare && EFTModMain.FLARE_RENDER_TYPE != null) {
            // Linear fade from 240 at age 0 to 0 at 70 ms; age 35 gives 120.
            int alpha = Math.max(0, 240 - (int) (240 * age / (float) FLASH_MS));
            int longFlare = shot.longFlareIndex, frontFlare = shot.frontFlareIndex;
            float rot = shot.frontRotation, fscale = shot.frontScale;
            // Once 64 flares are queued, further flares are dropped until renderQueued clears the
            // list.
            if (QUEUED.size() < MAX_QUEUED) {
                // Copy the matrix; the pose stack changes after this call.
                QUEUED.add(new QueuedFlare(new Matrix4f(poseStack.method_23760().method_23761()),
                        alpha, longFlare, frontFlare, rot, fscale));
            }
        }

        poseStack.method_22909();
    }

    /**
     * Draws the queued third-person flares into the
     * EFTModMain.FLARE_RENDER_TYPE batch and flushes it in a single draw.
     */
    public static void renderQueued(WorldRenderContext context) {
        if (QUEUED.isEmpty()) return;
        // Cleared rather than kept, so stale poses are never drawn later.
        if (EFTModMain.FLARE_RENDER_TYPE == null) {
            QUEUED.clear();
            return;
        }
        class_4597.class_4598 queue = class_310.method_1551()
                .method_22940().method_23000();
        class_4588 consumer = queue.method_73477(EFTModMain.FLARE_RENDER_TYPE);

        for (QueuedFlare f : QUEUED) {
            drawFlare(f.pose(), consumer, f.alpha(), f.longFlare(), f.frontFlare(), f.rotation(), f.scale());
        }

        // Flush the flare batch.
        queue.method_22994(EFTModMain.FLARE_RENDER_TYPE);
        // Each queued flare is drawn once; submit must queue it again for it to be drawn again.
        QUEUED.clear();
    }

    /**
     * Long flare = two perpendicular quads (normal +X then +Y) showing the
     * barrel streak from two angles. Front flare = one rotated quad
     * (normal +Z).
     */
    private static void drawFlare(Matrix4f matrix, class_4588 consumer,
                                  int alpha, int longFlareIndex, int frontFlareIndex,
                                  float frontRotationDeg, float frontScale) {
        // halfThird is 256, one row of the 768px height, and columns are also 256px wide.
        float texW = 1536f, texH = 768f, halfThird = texH / 3f;

        // Long flare: 256px column in the lower two thirds of the texture,
        // running from the muzzle (z = 0) forward to z = -2.5.
        float lu0 = longFlareIndex * 256 / texW, lu1 = (longFlareIndex * 256 + 256) / texW;
        float lv0 = halfThird / texH, lv1 = halfThird * 3f / texH;
        float length = 2.5f, hw = 0.5f;
        // V runs from lv0 (1/3) at the muzzle to lv1 (1) at the far end.
        vertex(consumer, matrix, hw,  0, -length, lu0, lv1, alpha, 1, 0, 0);
        vertex(consumer, matrix, -hw, 0, -length, lu1, lv1, alpha, 1, 0, 0);
        vertex(consumer, matrix, -hw, 0, 0, lu1, lv0, alpha, 1, 0, 0);
        vertex(consumer, matrix, hw,  0, 0, lu0, lv0, alpha, 1, 0, 0);

        vertex(consumer, matrix, 0,  hw, -length, lu0, lv1, alpha, 0, 1, 0);
        vertex(consumer, matrix, 0, -hw, -length, lu1, lv1, alpha, 0, 1, 0);
        vertex(consumer, matrix, 0, -hw, 0, lu1, lv0, alpha, 0, 1, 0);
        vertex(consumer, matrix, 0,  hw, 0, lu0, lv0, alpha, 0, 1, 0);

        // Front flare: 256px column in the top third of the texture, rotated
        // and scaled around the muzzle.
        float fu0 = frontFlareIndex * 256 / texW, fu1 = (frontFlareIndex * 256 + 256) / texW;
        float fv0 = 0f, fv1 = halfThird / texH;
        // Corners are scaled first, then rotated about the Z axis through the muzzle.
        float r = (float) Math.toRadians(frontRotationDeg);
        float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
        float[][] c = {{-0.5f, -0.5f, fu0, fv1}, {0.5f, -0.5f, fu1, fv1},
                       {0.5f, 0.5f, fu1, fv0}, {-0.5f, 0.5f, fu0, fv0}};
        for (float[] corner : c) {
            float x = corner[0] * frontScale, y = corner[1] * frontScale;
            vertex(consumer, matrix, x * cos - y * sin, x * sin + y * cos, 0, corner[2], corner[3], alpha, 0, 0, 1);
        }
    }

    private static void vertex(class_4588 consumer, Matrix4f matrix,
                               float x, float y, float z, float u, float v, int a,
                               float nx, float ny, float nz) {
        consumer.method_22918(matrix, x, y, z).method_1336(255, 255, 255, a)
                .method_22913(u, v).method_22922(0).method_60803(FULL_BRIGHT).method_22914(nx, ny, nz);
    }
}
