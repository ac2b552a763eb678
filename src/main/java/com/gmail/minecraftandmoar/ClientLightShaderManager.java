/*
 * Builds the point-light data for the lightmap and estimates how exposed the player is to the sun.
 * The lights sit in two flat float arrays of 8 slots, four floats each; every write sets
 * EFTModMain.pointLightsDirty. init fills fixed slots 0..2. Each clientTick rebuilds slots 3..7,
 * first from queued short-lived lights ranked by priority and faded over their duration, then from
 * persistent world lights. The same tick refreshes sunExposure by casting nine rays around the sun
 * direction and easing toward the result.
 */
package com.gmail.minecraftandmoar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_638;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public class ClientLightShaderManager {

    // Cached exposure values — recalculated every 10 ticks or when the player moves
    private static float sunExposure = 1.0f;
    /**
     * Gloss and metallic are fixed; only exposure is ever recomputed.
     */
    private static final float sunGloss = 0.99f;
    private static final float sunMetallic = 0.99f;
    /**
     * This is the reference point for the movement test; it is updated only when exposure is
     * recomputed.
     */
    private static class_2338 lastPosition = class_2338.field_10980;
    /**
     * Counts ticks while a world and player exist; every tenth tick forces a recompute.
     */
    private static int tickCounter = 0;

    public static float getSunExposure() { return sunExposure; }
    public static float getSunGloss() { return sunGloss; }
    public static float getSunMetallic() { return sunMetallic; }

    // ── Point lights sent to the EFT always-on lightmap ─────────────────────
    // xyz = position, w:
    //   > 0 = point light  (value = radius in blocks)
    //   = 0 = unused slot
    public static final float[] EFT_LIGHT_POSITIONS = new float[32]; // 8 slots * 4 floats
    /**
     * Same layout as the positions array, but xyz is RGB and w is the intensity.
     */
    public static final float[] EFT_LIGHT_COLORS    = new float[32]; // 8 slots * 4 floats

    /**
     * Muzzle flashes fade out over 80 ms.
     */
    private static final long MUZZLE_FLASH_DURATION = 80L;
    /**
     * A queued light is dropped 200 ms after queuing, even when its own duration is longer.
     */
    private static final long MAX_QUEUE_AGE_MS = 200;

    /**
     * Used as a HashMap key, so it is compared by value: two lights with equal components queued
     * in the same millisecond share one start time.
     */
    @Environment(EnvType.CLIENT)
    private record DynamicLight(
            Vector3f viewPosition, float radius, Vector3f color,
            float intensity, long duration, int priority, long queuedAt) {}

    @Environment(EnvType.CLIENT)
    private record WorldLight(
            class_243 worldPosition, float radius, Vector3f color, float intensity) {}

    /**
     * Slots 3..7 give five shared slots for queued and world lights.
     */
    private static final int FIRST_DYNAMIC_SLOT = 3;
    private static final int LAST_DYNAMIC_SLOT = 7;

    /**
     * The start time is recorded when a light first gets a slot, not when it is queued.
     */
    private static final Map<DynamicLight, Long> activeLightStartTimes = new HashMap<>();
    private static final List<DynamicLight> dynamicLights = new ArrayList<>();
    /**
     * Keyed by a caller-chosen id, so putting the same id again replaces the earlier light.
     */
    private static final Map<Integer, WorldLight> worldLights = new HashMap<>();

    /**
     * Zeroes all eight slots, then writes the three fixed lights. updateDynamicLights only
     * rewrites slots 3..7, so these three persist.
     */
    public static void init() {
        clearLights();
        // Slot 0 — red point light
        addLight(0, new Vector3f(-2.0f, 0.0f, 0.0f), 10.0f, new Vector3f(1.0f, 0.0f, 0.0f), 1.25f);
        // Slot 1 — blue point light
        addLight(1, new Vector3f(2.0f, 0.0f, 0.0f), 10.0f, new Vector3f(0.0f, 0.0f, 1.0f), 1.25f);
        // Slot 2 — white point light
        addLight(2, new Vector3f(0.0f, 0.0f, 0.0f), 16.0f, new Vector3f(1.0f, 1.0f, 1.0f), 2.0f);
    }

    /**
     * Stores the passed vectors themselves. The position must already be in view space.
     */
    public static void queueLight(Vector3f viewPosition, float radius, Vector3f color,
            float intensity, long durationMs, int priority) {
        dynamicLights.add(new DynamicLight(
                viewPosition, radius, color, intensity, durationMs,
                priority, System.currentTimeMillis()));
    }

    /**
     * Called once per tick. It drops stale lights, ranks the rest and rewrites slots 3..7.
     */
    private static void updateDynamicLights() {
        long now = System.currentTimeMillis();

        // Lights that never received a slot are removed here once they are 200 ms old.
        dynamicLights.removeIf(light -> (now - light.queuedAt) > MAX_QUEUE_AGE_MS);
        // Lights that have started are removed once their duration has passed since the first time
        // they got a slot.
        dynamicLights.removeIf(light -> {
            Long start = activeLightStartTimes.get(light);
            if (start == null) return false;
            boolean expired = now >= start + light.duration;
            if (expired) activeLightStartTimes.remove(light);
            return expired;
        });

        // Highest priority first; the sort is stable, so lights of equal priority keep their queue
        // order.
        dynamicLights.sort(Comparator.comparingInt(
                (DynamicLight l) -> l.priority).reversed());

        // Clearing first ensures that a slot left empty this tick no longer shows last tick's
        // light.
        for (int i = FIRST_DYNAMIC_SLOT; i <= LAST_DYNAMIC_SLOT; i++)
            removeLight(i);

        int slot = FIRST_DYNAMIC_SLOT;
        for (DynamicLight light : dynamicLights) {
            if (slot > LAST_DYNAMIC_SLOT) break;
            // A light's fade starts on the first tick it wins a slot.
            long startTime = activeLightStartTimes.computeIfAbsent(light, k -> now);
            float progress = (float)(now - startTime) / light.duration;
            float remaining = Math.max(0f, 1.0f - progress);
            // Quadratic falloff. For an 80 ms flash 40 ms in, progress is 0.5, remaining 0.5, fade
            // 0.25, so intensity 8 becomes 2.
            float fade = remaining * remaining;
            float effectiveIntensity = light.intensity * fade;
            addLight(slot++, light.viewPosition, light.radius,
                    light.color, effectiveIntensity);
        }

        // Submit active world lights (loaded into remaining dynamic slots)
        for (WorldLight wl : worldLights.values()) {
            // World lights only get the slots queued lights left over, in HashMap iteration order.
            if (slot > LAST_DYNAMIC_SLOT) break;
            // The position is converted every tick, so the light stays fixed in the world as the
            // camera moves.
            Vector3f viewPos = worldToView(wl.worldPosition);
            addLight(slot++, viewPos, wl.radius, wl.color, wl.intensity);
        }
    }

    public static void addWorldLight(int id, class_243 worldPosition, float radius, Vector3f color, float intensity) {
        worldLights.put(id, new WorldLight(worldPosition, radius, new Vector3f(color), intensity));
    }

    public static void removeWorldLight(int id) {
        worldLights.remove(id);
    }

    /**
     * Behaves the same as addWorldLight; the color is copied, so the caller may reuse its vector.
     */
    public static void updateWorldLight(int id, class_243 worldPosition, float radius, Vector3f color, float intensity) {
        worldLights.put(id, new WorldLight(worldPosition, radius, new Vector3f(color), intensity));
    }

    public static void clearWorldLights() {
        worldLights.clear();
    }

    /**
     * Exposure is updated first, then the light slots.
     */
    public static void clientTick() {
        calculateSunExposureTick();
        updateDynamicLights();
    }

    public static void calculateSunExposureTick () {
        class_310 mc = class_310.method_1551();

        // Without a world or player, exposure snaps back to full and the counter does not advance.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            sunExposure = 1.0f;
            return;
        }

        tickCounter++;
        class_2338 currentPosition = mc.field_1724.method_24515();

        // Only recalculate at intervals or when the player has moved at least 2 blocks
        if (tickCounter % 10 != 0 && currentPosition.method_19455(lastPosition) < 2) {
            return;
        }

        // The movement test is measured from the last position where exposure was recomputed.
        lastPosition = currentPosition;
        float target = calculateSunExposure(mc);
        // Each recompute moves only 5% of the gap. From 1.0 toward a target of 0.4 the value
        // becomes 0.97, so a change takes many recomputes to settle.
        sunExposure += (target - sunExposure) * 0.05f; // slow incremental ease
    }

    /**
     * The local player's flash is queued at priority 110 and other players' at 100, so the local
     * flash wins a slot when slots are short.
     */
    public static void addMuzzleFlash(float zFwd, class_1657 player, boolean isSelf) {
        if (player == null) return;
        if (isSelf) {
            // Local player's muzzle flash sits straight ahead in view space
            queueLight(new Vector3f(0f, 0f, -zFwd), 24.0f, new Vector3f(1f, 0.65f, 0.25f), 8.0f, MUZZLE_FLASH_DURATION, 110);
        } else {
            class_310 mc = class_310.method_1551();
            class_243 playerEye = player.method_5836(mc.method_61966().method_60637(true));
            class_243 look = player.method_5720();
            // The flash point is zFwd units from playerEye along look, then mapped into view
            // space.
            class_243 playerMuzzle = playerEye.method_1019(look.method_1021(zFwd));
            queueLight(worldToView(playerMuzzle), 24.0f, new Vector3f(1f, 0.65f, 0.25f), 8.0f, MUZZLE_FLASH_DURATION, 100);
        }
    }

    /**
     * Subtracts the camera position, then rotates by the conjugate of the camera rotation, which
     * is the inverse rotation for a unit quaternion.
     */
    private static Vector3f worldToView(class_243 worldPos) {
        class_310 mc = class_310.method_1551();
        Vector3f view = new Vector3f((float) worldPos.field_1352, (float) worldPos.field_1351, (float) worldPos.field_1350);
        class_243 cam = mc.field_1773.method_19418().method_71156();
        view.sub((float) cam.field_1352, (float) cam.field_1351, (float) cam.field_1350);
        Quaternionf cameraRot = new Quaternionf(mc.field_1773.method_19418().method_23767());
        cameraRot.conjugate();
        cameraRot.transform(view);
        return view;
    }

    /**
     * Result range: with every ray blocked, 0 gives 0.25, then 0.3625. With all visible, the
     * result is 1.
     */
    private static float calculateSunExposure(class_310 mc) {
        class_638 level = mc.field_1687;
        if (level == null)
            return 0.0f;
        if (mc.field_1724 == null)
            return 0.0f;

        class_243 direction;

        Vector3f sun = getSunDirectionWorld(mc);
        direction = new class_243(sun.x(), sun.y(), sun.z()).method_1029();

        // 9-point cone sampling:
        // 1 center + 4 Inner (±~3°) + 4 Outer (±~8°)
        class_243[] samples = {
                direction,
                rotate(direction, 0.05, 0.05),
                rotate(direction, -0.05, 0.05),
                rotate(direction, 0.05, -0.05),
                rotate(direction, -0.05, -0.05),
                rotate(direction, 0.15, 0.15),
                rotate(direction, -0.15, 0.15),
                rotate(direction, 0.15, -0.15),
                rotate(direction, -0.15, -0.15)
        };

        // Center ray weighs double.
        float weightedSum = 0f;
        for (int i = 0; i < samples.length; i++) {
            // Every ray starts at the player's current block, not at the eye.
            if (canSeeSun(level, mc.field_1724.method_24515(), samples[i]))
                weightedSum += (i == 0) ? 2.0f : 1.0f;
        }
        // Nine samples plus one extra for the doubled centre gives 10. If the centre and the four
        // inner rays are clear, 6/10 gives 0.7 after the first remap and 0.745 after the second.
        float total = samples.length + 1.0f; // 2 (center) + 8 (cone)
        float exposure = weightedSum / total;

        // Ensure some ambient light remains
        exposure = 0.25f + (exposure * 0.75f); // Min 25% brightness guaranteed

        // Remap into [0.15, 1]
        exposure = 0.15f + (exposure * 0.85f);

        return class_3532.method_15363(exposure, 0.0f, 1.0f);
    }

    /**
     * Casts a 128-block ray along direction. It returns true only when the result type equals
     * field_1333.
     */
    private static boolean canSeeSun(class_638 level, class_2338 pos, class_243 direction) {
        if (class_310.method_1551().field_1724 == null)
            return false;
        class_243 start = class_243.method_24953(pos);
        class_243 end = start.method_1019(direction.method_1021(128.0)); // Ray length

        class_239 hit = level.method_17742(new class_3959(
                start,
                end,
                class_3959.class_3960.field_17558, // Check collision for physical blocks
                class_3959.class_242.field_1348,
                class_310.method_1551().field_1724));
        return (hit.method_17783() == class_239.class_240.field_1333);
    }

    /**
     * Turns the direction by yaw about Y, then by pitch about X, and renormalises it so the ray
     * length in canSeeSun stays 128.
     */
    private static class_243 rotate(class_243 dir, double yaw, double pitch) {
        double x = dir.field_1352;
        double y = dir.field_1351;
        double z = dir.field_1350;

        // Yaw (Y-axis rotation)
        double cosY = Math.cos(yaw);
        double sinY = Math.sin(yaw);
        double nx = x * cosY - z * sinY;
        double nz = x * sinY + z * cosY;

        // Pitch (X-axis rotation)
        double cosP = Math.cos(pitch);
        double sinP = Math.sin(pitch);
        double ny = y * cosP - nz * sinP;
        nz = y * sinP + nz * cosP;

        return new class_243(nx, ny, nz).method_1029();
    }

    // ── Public API ──────────────────────────────────────────────────────────────



    public static void addLight(int index, Vector3f position, float radius, Vector3f color, float intensity) {
        // The index must be 0..7, or the array write throws. Each slot takes four consecutive
        // floats.
        int p = index * 4;
        EFT_LIGHT_POSITIONS[p]     = position.x;
        EFT_LIGHT_POSITIONS[p + 1] = position.y;
        EFT_LIGHT_POSITIONS[p + 2] = position.z;
        EFT_LIGHT_POSITIONS[p + 3] = radius;
        EFT_LIGHT_COLORS[p]        = color.x;
        EFT_LIGHT_COLORS[p + 1]    = color.y;
        EFT_LIGHT_COLORS[p + 2]    = color.z;
        EFT_LIGHT_COLORS[p + 3]    = intensity;
        EFTModMain.pointLightsDirty = true;
    }

    public static void removeLight(int index) {
        int p = index * 4;
        // Only the w entries are zeroed; a zero radius marks the slot as unused, so xyz can be
        // left as is.
        EFT_LIGHT_POSITIONS[p + 3] = 0.0f; // position: radius = 0
        EFT_LIGHT_COLORS[p + 3]    = 0.0f; // color: intensity = 0
        EFTModMain.pointLightsDirty = true;
    }

    /**
     * Zeroes every entry of both arrays. Unlike addLight and removeLight, it does not set
     * pointLightsDirty.
     */
    public static void clearLights() {
        for (int i = 0; i < 32; i++) {
            EFT_LIGHT_POSITIONS[i] = 0.0f;
            EFT_LIGHT_COLORS[i]    = 0.0f;
        }
    }

    /**
     * Returns the sun direction in view space (rotated by the inverse camera rotation).
     */
    public static Vector3f getSunDirection(class_310 mc) {
        if (mc.field_1687 == null)
            return new Vector3f(0, 1, 0);

        class_638 level = mc.field_1687;
        float partialTick = mc.method_61966().method_60637(true);
        // Time is wrapped to one 24000-tick day plus the partial tick. At time 0 the shift gives
        // -0.25, wrapped to 0.75; at time 6000 it gives 0.
        float time = level.method_8532() % 24000L + partialTick;
        float dayProgress = time / 24000.0f;
        float celestial = dayProgress - 0.25f;
        celestial %= 1.0f;
        if (celestial < 0.0f)
            celestial += 1.0f;
        float angle = celestial * ((float) Math.PI * 2.0f);
        Vector3f sun = new Vector3f(-class_3532.method_15374(angle), class_3532.method_15362(angle), 0.0f);
        // Applies the same inverse camera rotation as worldToView, so the result lines up with the
        // view-space light positions.
        Quaternionf q = new Quaternionf(mc.field_1773.method_19418().method_23767());
        q.conjugate();
        q.transform(sun);
        return sun;
    }

    /**
     * Returns the sun direction in world space.
     * No camera rotation applied.
     */
    public static Vector3f getSunDirectionWorld(class_310 mc) {
        // Uses the same day-angle calculation as getSunDirection, but the result is normalised and
        // not rotated. calculateSunExposure casts its rays along this vector.
        if (mc.field_1687 == null) return new Vector3f(0, 1, 0);
        class_638 level = mc.field_1687;
        float partialTick = mc.method_61966().method_60637(true);
        float time = level.method_8532() % 24000L + partialTick;
        float dayProgress = time / 24000.0f;
        float celestial = dayProgress - 0.25f;
        celestial %= 1.0f;
        if (celestial < 0.0f) celestial += 1.0f;
        float angle = celestial * ((float) Math.PI * 2.0f);
        return new Vector3f(-class_3532.method_15374(angle), class_3532.method_15362(angle), 0.0f).normalize();
    }
}
