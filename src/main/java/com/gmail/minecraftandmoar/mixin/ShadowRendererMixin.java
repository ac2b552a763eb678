/*
 * Hooks method_22710 of class_761 just before its method_62202 call to set up per-frame lasers and
 * flashlights and the chunk renders their passes draw. First-person emitters are moved from camera
 * space into world space and take the lowest slots of ACTIVE_LASERS and ACTIVE_FLASHLIGHTS. World
 * emitters queued in LaserBeamData.WORLD_LASERS and FlashShadowData.WORLD_FLASHLIGHTS fill the
 * remaining slots, and both queues are then emptied. The renderer's own visible-section list is
 * borrowed: it is refilled with chosen sections before each prepareChunkRenders call and restored
 * afterwards. Static per-slot arrays cache each emitter's chunk renders across frames, and the
 * results go to the EFTModMain pass builders.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.HandPrePass;
import com.gmail.minecraftandmoar.ScopeRenderer;
import com.gmail.minecraftandmoar.ScopeViewRenderer;
import com.gmail.minecraftandmoar.render.FlashShadowData;
import com.gmail.minecraftandmoar.render.LaserBeamData;
import com.gmail.minecraftandmoar.render.ShadowCasters;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11532;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_279;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3695;
import net.minecraft.class_4076;
import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_761;
import net.minecraft.class_769;
import net.minecraft.class_846;
import net.minecraft.class_9779;
import net.minecraft.class_9909;
import net.minecraft.class_9922;
import net.minecraft.class_9923;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public class ShadowRendererMixin {

    /**
     * Twenty blocks; its square, 400.0, is the cutoff used in getFlashlightSections.
     */
    @Unique
    private static final double FLASHLIGHT_SECTION_RADIUS = 20.0;
    /**
     * Per-slot flashlight cache, indexed like ACTIVE_FLASHLIGHTS. For each slot it holds the last
     * chunk renders, the chunk column they were built in, whether the entry may be reused, and the
     * Flashlight object they were built for. Being static, it lasts across frames.
     */
    @Unique
    private static final class_11532[] FLASH_CHUNK_RENDERS = new class_11532[FlashShadowData.MAX_FLASHLIGHTS];
    @Unique
    private static final int[] FLASH_CHUNK_X = new int[FlashShadowData.MAX_FLASHLIGHTS];
    @Unique
    private static final int[] FLASH_CHUNK_Z = new int[FlashShadowData.MAX_FLASHLIGHTS];
    @Unique
    private static final boolean[] FLASH_CHUNK_VALID = new boolean[FlashShadowData.MAX_FLASHLIGHTS];
    @Unique
    private static final EFTModMain.Flashlight[] FLASH_CACHED_LIGHTS = new EFTModMain.Flashlight[FlashShadowData.MAX_FLASHLIGHTS];

    /**
     * Eighty blocks; its square, 6400.0, is the cutoff used in getLaserSections.
     */
    @Unique
    private static final double LASER_SECTION_RADIUS = 80.0;
    /**
     * Laser counterpart of the flashlight cache, indexed like ACTIVE_LASERS.
     */
    @Unique
    private static final class_11532[] LASER_CHUNK_RENDERS = new class_11532[LaserBeamData.MAX_LASERS];
    @Unique
    private static final int[] LASER_CHUNK_X = new int[LaserBeamData.MAX_LASERS];
    @Unique
    private static final int[] LASER_CHUNK_Z = new int[LaserBeamData.MAX_LASERS];
    @Unique
    private static final boolean[] LASER_CHUNK_VALID = new boolean[LaserBeamData.MAX_LASERS];
    @Unique
    private static final EFTModMain.Laser[] LASER_CACHED_LASERS = new EFTModMain.Laser[LaserBeamData.MAX_LASERS];

    /**
     * CAPTURE_FAILHARD makes Mixin fail outright rather than skip the hook when the captured
     * locals do not match the target. The parameters from tickDelta onward must therefore follow
     * the target's local variables in order and type.
     */
    @Inject(
            method = {"method_22710"},
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_761;method_62202(Lnet/minecraft/class_9909;Lnet/minecraft/class_4604;Lorg/joml/Matrix4f;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;ZLnet/minecraft/class_11658;Lnet/minecraft/class_9779;Lnet/minecraft/class_3695;)V"
            ),
            locals = LocalCapture.CAPTURE_FAILHARD
    )
    private void tarkraft$beforeMainPass(
            class_9922 graphicsResourceAllocator,
            class_9779 deltaTracker,
            boolean drawBlockOutline,
            class_4184 camera,
            Matrix4f projectionMatrix,
            Matrix4f modelViewMatrix,
            Matrix4f frustumMatrix,
            GpuBufferSlice gpuBufferSlice,
            Vector4f fogColor,
            boolean flag,
            CallbackInfo callbackInfo,
            float tickDelta,
            class_3695 profilerFiller,
            class_243 cameraPos,
            class_4604 frustum,
            Matrix4fStack modelViewStack,
            class_9909 frameGraphBuilder,
            int width,
            int height,
            class_9923 renderTargetDescriptor,
            class_279 postChain
    ) {
        // Without field_1724, or while ScopeViewRenderer.rendering is set, the method returns at
        // once. RENDER_FRAME_ID, the emitter lists and the caches stay untouched.
        if (class_310.method_1551().field_1724 == null) {
            return;
        }
        if (ScopeViewRenderer.rendering) {
            return;
        }
        ScopeRenderer.endFrameUniforms();
        EFTModMain.RENDER_FRAME_ID += 1L;
        HandPrePass.run(deltaTracker, camera);
        EFTModMain.ensureLaserDepthScratch();
        EFTModMain.ensureLaserDepthArray();
        EFTModMain.ensureLaserDepthSlice();
        // Pads the list with nulls up to MAX_LASERS so that the set and get calls below have an
        // element at every slot index. The same padding is repeated before each slot loop.
        while (EFTModMain.ACTIVE_LASERS.size() < LaserBeamData.MAX_LASERS) {
            EFTModMain.ACTIVE_LASERS.add(null);
        }
        // When the field_8184 item is in neither method_6047 nor method_6079, both first-person
        // counts drop to 0. The first-person loops then run zero times and world emitters start at
        // slot 0.
        if (!(class_310.method_1551().field_1724.method_6047().method_31574(class_1802.field_8184)
                || class_310.method_1551().field_1724.method_6079().method_31574(class_1802.field_8184))) {
            EFTModMain.FIRST_PERSON_FLASHLIGHT_COUNT = 0;
            EFTModMain.FIRST_PERSON_LASER_COUNT = 0;
        }
        int firstPersonLaserCount = Math.min(EFTModMain.FIRST_PERSON_LASER_COUNT, LaserBeamData.MAX_LASERS);
        while (EFTModMain.ACTIVE_LASERS.size() < LaserBeamData.MAX_LASERS) {
            EFTModMain.ACTIVE_LASERS.add(null);
        }
        // First-person lasers are stored camera-relative; move them into world space
        for (int slot = 0; slot < firstPersonLaserCount; slot++) {
        Vector3f relativePosition = EFTModMain.FIRST_PERSON_LASER_POSITIONS[slot];
        Vector3f relativeDirection = EFTModMain.FIRST_PERSON_LASER_DIRECTIONS[slot];
        // A slot whose position or direction is null is skipped and keeps whatever ACTIVE_LASERS
        // already held there.
        if (relativePosition != null) {
        if (relativeDirection == null) continue;
        Vector3f laserPosition = new Vector3f(relativePosition);
        new Quaternionf(camera.method_23767()).transform(laserPosition);
        laserPosition.add((float) camera.method_71156().field_1352, (float) camera.method_71156().field_1351, (float) camera.method_71156().field_1350);
        Vector3f laserDirection = new Vector3f(relativeDirection);
        new Quaternionf(camera.method_23767()).transform(laserDirection);
        laserDirection.normalize();
        // The world-space results overwrite the first-person arrays in place. From here on, those
        // arrays hold world positions, directions and the matching view-projection, which the
        // laser loop below reuses.
        EFTModMain.FIRST_PERSON_LASER_POSITIONS[slot].set(laserPosition);
        EFTModMain.FIRST_PERSON_LASER_DIRECTIONS[slot].set(laserDirection);
        EFTModMain.FIRST_PERSON_LASER_VIEW_PROJECTIONS[slot].set(EFTModMain.computeLaserViewProjection(laserPosition, laserDirection));
        EFTModMain.EmitterType laserEmitterTypeLocal = EFTModMain.FIRST_PERSON_LASERS[slot];
        if (laserEmitterTypeLocal == null) {
            EFTModMain.ACTIVE_LASERS.set(slot, null);
            continue;
        }
        // IR_LASER emitters get a color vector with w 1.0 and any other type gets w 0.0. The x, y,
        // z of 1, 1, 0 and the trailing 2 are the same for both.
        EFTModMain.ACTIVE_LASERS.set(slot, new EFTModMain.Laser(new Vector3f(laserPosition), new Vector3f(laserDirection), laserEmitterTypeLocal == EFTModMain.EmitterType.IR_LASER ? new Vector4f(1.0f, 1.0f, 0.0f, 1.0f) : new Vector4f(1.0f, 1.0f, 0.0f, 0.0f), 2));
        continue;
        }
        }
        int laserWorldStart = Math.min(EFTModMain.FIRST_PERSON_LASER_COUNT, LaserBeamData.MAX_LASERS);
        while (EFTModMain.ACTIVE_LASERS.size() < LaserBeamData.MAX_LASERS) {
            EFTModMain.ACTIVE_LASERS.add(null);
        }
        // Every slot past the first-person ones is cleared before refilling, so last frame's world
        // lasers cannot linger. Example: with MAX_LASERS 4, one first-person laser and 5 queued,
        // laserWorldCount is min(5, 3) = 3. Slots 1 to 3 take the first three lasers, and the
        // other two are lost when the queue is cleared.
        for (int slot = laserWorldStart; slot < LaserBeamData.MAX_LASERS; slot++) {
            EFTModMain.ACTIVE_LASERS.set(slot, null);
        }
        int laserWorldCount = Math.min(LaserBeamData.WORLD_LASERS.size(), LaserBeamData.MAX_LASERS - laserWorldStart);
        for (int k = 0; k < laserWorldCount; k++) {
            int slot = laserWorldStart + k;
            EFTModMain.ACTIVE_LASERS.set(slot, LaserBeamData.WORLD_LASERS.get(k));
        }
        // The queue is emptied every frame, so a world laser stays active only if it is queued
        // again each frame.
        LaserBeamData.WORLD_LASERS.clear();
        int firstPersonFlashlightCount = Math.min(EFTModMain.FIRST_PERSON_FLASHLIGHT_COUNT, FlashShadowData.MAX_FLASHLIGHTS);
        while (EFTModMain.ACTIVE_FLASHLIGHTS.size() < FlashShadowData.MAX_FLASHLIGHTS) {
            EFTModMain.ACTIVE_FLASHLIGHTS.add(null);
        }
        // This is the same camera-to-world step as for lasers, but the inputs are not written back
        // and no emitter type is checked.
        for (int slot = 0; slot < firstPersonFlashlightCount; slot++) {
        Vector3f relativePosition = EFTModMain.FIRST_PERSON_FLASH_POSITIONS[slot];
        Vector3f relativeDirection = EFTModMain.FIRST_PERSON_FLASH_DIRECTIONS[slot];
        if (relativePosition != null) {
        if (relativeDirection == null) continue;
        Vector3f flashPosition = new Vector3f(relativePosition);
        new Quaternionf(camera.method_23767()).transform(flashPosition);
        flashPosition.add((float) camera.method_71156().field_1352, (float) camera.method_71156().field_1351, (float) camera.method_71156().field_1350);
        Vector3f flashDirection = new Vector3f(relativeDirection);
        new Quaternionf(camera.method_23767()).transform(flashDirection);
        flashDirection.normalize();
        // A new Flashlight is created every frame, so the identity check in the cache below never
        // matches a first-person slot and its chunk renders are rebuilt each frame.
        EFTModMain.ACTIVE_FLASHLIGHTS.set(slot, new EFTModMain.Flashlight(new Vector3f(flashPosition), new Vector3f(flashDirection), FlashShadowData.FLASH_PRIORITY_FIRST_PERSON));
        continue;
        }
        }
        int worldStart = Math.min(EFTModMain.FIRST_PERSON_FLASHLIGHT_COUNT, FlashShadowData.MAX_FLASHLIGHTS);
        while (EFTModMain.ACTIVE_FLASHLIGHTS.size() < FlashShadowData.MAX_FLASHLIGHTS) {
            EFTModMain.ACTIVE_FLASHLIGHTS.add(null);
        }
        for (int slot = worldStart; slot < FlashShadowData.MAX_FLASHLIGHTS; slot++) {
            EFTModMain.ACTIVE_FLASHLIGHTS.set(slot, null);
        }
        int worldCount = Math.min(FlashShadowData.WORLD_FLASHLIGHTS.size(), FlashShadowData.MAX_FLASHLIGHTS - worldStart);
        for (int k = 0; k < worldCount; k++) {
            int slot = worldStart + k;
            EFTModMain.ACTIVE_FLASHLIGHTS.set(slot, FlashShadowData.WORLD_FLASHLIGHTS.get(k));
        }
        // Flash shadow data and both dirty flags are updated before the view-area check, so they
        // change even on frames that return early below.
        FlashShadowData.WORLD_FLASHLIGHTS.clear();
        FlashShadowData.updateFlashShadowData(EFTModMain.ACTIVE_FLASHLIGHTS);
        ScopeRenderer.flashShadowDataDirty = true;
        ScopeRenderer.laserDepthDataDirty = true;
        // The mixin instance is the class_761 object, so this cast reaches the tarkraft$ methods
        // LevelRendererInvoker declares. visibleSections is the renderer's live list and is
        // modified in place.
        LevelRendererInvoker renderer = (LevelRendererInvoker) this;
        ObjectArrayList<class_846.class_851> visibleSections = renderer.tarkraft$getVisibleSections();
        class_769 viewArea = renderer.tarkraft$getViewArea();
        // With no view area, no chunk renders are prepared and no passes are added, although the
        // slot lists were already filled.
        if (viewArea == null) {
            return;
        }
        // Temporarily swap the visible section list so chunk renders are prepared for every loaded section
        ObjectArrayList<class_846.class_851> originalSections = new ObjectArrayList<class_846.class_851>(visibleSections);
        visibleSections.clear();
        visibleSections.addAll(Arrays.asList(viewArea.field_4150));
        class_11532 chunks = renderer.tarkraft$prepareChunkRenders(projectionMatrix, cameraPos.field_1352, cameraPos.field_1351, cameraPos.field_1350);
        visibleSections.clear();
        visibleSections.addAll(originalSections);
        if (EFTModMain.SHADOWS_ENABLED && !EFTModMain.ACTIVE_FLASHLIGHTS.isEmpty()) {
        // Because of the earlier padding, get(slot) has an entry for every slot. A null slot also
        // drops its cache entry, so a later light in that slot is never matched against stale
        // renders.
        for (int slot = 0; slot < FlashShadowData.MAX_FLASHLIGHTS; slot++) {
        EFTModMain.Flashlight flashlight = EFTModMain.ACTIVE_FLASHLIGHTS.get(slot);
        if (flashlight == null) {
            FLASH_CHUNK_RENDERS[slot] = null;
            FLASH_CACHED_LIGHTS[slot] = null;
            FLASH_CHUNK_VALID[slot] = false;
            continue;
        }
        // The cache key is the chunk column from method_18675 of x and z after method_15375.
        // Moving only in y, or within one column, keeps the cached renders.
        int chunkX = class_4076.method_18675(class_3532.method_15375(flashlight.position().x));
        int chunkZ = class_4076.method_18675(class_3532.method_15375(flashlight.position().z));
        // Reuse the cached chunk renders while the same light stays in the same chunk column
        if (FLASH_CHUNK_VALID[slot] && FLASH_CACHED_LIGHTS[slot] == flashlight && FLASH_CHUNK_X[slot] == chunkX) {
            if (FLASH_CHUNK_Z[slot] == chunkZ) continue;
        }
        // On a miss, the live list holds only the sections near the light, and prepareChunkRenders
        // runs with the light's view-projection and position. The result and its key are then
        // stored for this slot.
        ObjectArrayList<class_846.class_851> flashlightSections = this.getFlashlightSections(viewArea, new class_243(flashlight.position()));
        visibleSections.clear();
        visibleSections.addAll(flashlightSections);
        Matrix4f flashlightViewProjection = EFTModMain.computeFlashViewProjection(flashlight.position(), flashlight.direction());
        FLASH_CHUNK_RENDERS[slot] = renderer.tarkraft$prepareChunkRenders(flashlightViewProjection, flashlight.position().x, flashlight.position().y, flashlight.position().z);
        FLASH_CACHED_LIGHTS[slot] = flashlight;
        FLASH_CHUNK_X[slot] = chunkX;
        FLASH_CHUNK_Z[slot] = chunkZ;
        FLASH_CHUNK_VALID[slot] = true;
        }
            visibleSections.clear();
            visibleSections.addAll(originalSections);
        }
        if (EFTModMain.SHADOWS_ENABLED && !EFTModMain.ACTIVE_LASERS.isEmpty()) {
        for (int slot = 0; slot < LaserBeamData.MAX_LASERS; slot++) {
        EFTModMain.Laser laser = EFTModMain.ACTIVE_LASERS.get(slot);
        if (laser == null) {
            LASER_CHUNK_RENDERS[slot] = null;
            LASER_CACHED_LASERS[slot] = null;
            LASER_CHUNK_VALID[slot] = false;
            continue;
        }
        int chunkX = class_4076.method_18675(class_3532.method_15375(laser.position().x));
        int chunkZ = class_4076.method_18675(class_3532.method_15375(laser.position().z));
        if (LASER_CHUNK_VALID[slot] && LASER_CACHED_LASERS[slot] == laser && LASER_CHUNK_X[slot] == chunkX) {
            if (LASER_CHUNK_Z[slot] == chunkZ) continue;
        }
        ObjectArrayList<class_846.class_851> laserSections = this.getLaserSections(viewArea, new class_243(laser.position()));
        visibleSections.clear();
        visibleSections.addAll(laserSections);
        // First-person slots use a copy of the view-projection stored by the first-person loop.
        // World lasers compute one from their own position and direction.
        Matrix4f laserViewProjection = slot < EFTModMain.FIRST_PERSON_LASER_COUNT ? new Matrix4f(EFTModMain.FIRST_PERSON_LASER_VIEW_PROJECTIONS[slot]) : EFTModMain.computeLaserViewProjection(laser.position(), laser.direction());
        LASER_CHUNK_RENDERS[slot] = renderer.tarkraft$prepareChunkRenders(laserViewProjection, laser.position().x, laser.position().y, laser.position().z);
        LASER_CACHED_LASERS[slot] = laser;
        LASER_CHUNK_X[slot] = chunkX;
        LASER_CHUNK_Z[slot] = chunkZ;
        LASER_CHUNK_VALID[slot] = true;
        }
            visibleSections.clear();
            visibleSections.addAll(originalSections);
        }
        // With shadows off, both lists are emptied, which skips the flash and laser passes below.
        // The main chunks still go to addShadowPass.
        if (!EFTModMain.SHADOWS_ENABLED) {
            EFTModMain.ACTIVE_LASERS.clear();
            EFTModMain.ACTIVE_FLASHLIGHTS.clear();
        }
        // The flash and laser passes receive the whole per-slot cache arrays, including null
        // entries for empty slots.
        EFTModMain.addShadowPass(frameGraphBuilder, camera, chunks);
        EFTModMain.ensureFlashShadowTargets();
        ShadowCasters.planFlashUpdates(EFTModMain.ACTIVE_FLASHLIGHTS);
        EFTModMain.ensureFlashShadowSlice();
        if (!EFTModMain.ACTIVE_FLASHLIGHTS.isEmpty()) {
            EFTModMain.addFlashShadowPass(frameGraphBuilder, FLASH_CHUNK_RENDERS);
        }
        if (!EFTModMain.ACTIVE_LASERS.isEmpty()) {
            EFTModMain.ensureLaserDepthScratch();
            EFTModMain.ensureLaserDepthArray();
            LaserBeamData.updateLaserDepthData(EFTModMain.ACTIVE_LASERS);
            EFTModMain.ensureLaserDepthSlice();
            EFTModMain.addLaserDepthPass(frameGraphBuilder, LASER_CHUNK_RENDERS);
        }
    }

    // Sections whose bounding box lies within 80 blocks of the laser origin
    @Unique
    private static ObjectArrayList<class_846.class_851> getLaserSections(class_769 viewArea, class_243 laserPosition) {
        ObjectArrayList<class_846.class_851> result = new ObjectArrayList<class_846.class_851>();
        class_846.class_851[] sections = viewArea.field_4150;
        int count = sections.length;
        int index = 0;
        while (index < count) {
            class_846.class_851 section = sections[index];
            class_238 box = section.method_40051();
            // Clamping the laser position into the section box gives the box's nearest point.
            // Comparing the squared distance with 6400.0 avoids a square root. Example: a box
            // spanning x 0 to 16 that contains the point in y and z, with the laser at x = 100,
            // gives closestX 16, dx 84 and 7056 > 6400, so the section is left out.
            double closestX = Math.max(box.field_1323, Math.min(laserPosition.field_1352, box.field_1320));
            double closestY = Math.max(box.field_1322, Math.min(laserPosition.field_1351, box.field_1325));
            double closestZ = Math.max(box.field_1321, Math.min(laserPosition.field_1350, box.field_1324));
            double dx = laserPosition.field_1352 - closestX;
            double dy = laserPosition.field_1351 - closestY;
            double dz = laserPosition.field_1350 - closestZ;
            double distanceSquared = dx * dx + dy * dy + dz * dz;
            if (distanceSquared <= 6400.0) {
                result.add(section);
            }
            index++;
        }
        return result;
    }

    // Sections within two sections of the flashlight whose bounding box lies within 20 blocks of it
    @Unique
    private static ObjectArrayList<class_846.class_851> getFlashlightSections(class_769 viewArea, class_243 flashlightPosition) {
        ObjectArrayList<class_846.class_851> result = new ObjectArrayList<class_846.class_851>();
        // The center section comes from method_18675 of the floored position. The loops visit the
        // 5 by 5 by 5 = 125 section coordinates around it.
        int centerX = class_4076.method_18675(class_3532.method_15357(flashlightPosition.field_1352));
        int centerY = class_4076.method_18675(class_3532.method_15357(flashlightPosition.field_1351));
        int centerZ = class_4076.method_18675(class_3532.method_15357(flashlightPosition.field_1350));
        // Two sections each way covers the 20-block cutoff. The center section spans 16 blocks, so
        // a section three steps away begins at least 32 blocks from any point in it.
        int dx = centerX - 2;
        while (dx <= centerX + 2) {
        int dy = centerY - 2;
        while (dy <= centerY + 2) {
        int dz = centerZ - 2;
        while (dz <= centerZ + 2) {
            // dx << 4 turns a section coordinate back into a block coordinate. Null sections are
            // skipped.
            class_846.class_851 section = ((ViewAreaInvoker) viewArea).tarkraft$getRenderSectionAt(new class_2338(dx << 4, dy << 4, dz << 4));
            if (section != null) {
            class_238 box = section.method_40051();
            double closestX = Math.max(box.field_1323, Math.min(flashlightPosition.field_1352, box.field_1320));
            double closestY = Math.max(box.field_1322, Math.min(flashlightPosition.field_1351, box.field_1325));
            double closestZ = Math.max(box.field_1321, Math.min(flashlightPosition.field_1350, box.field_1324));
            double dxSection = flashlightPosition.field_1352 - closestX;
            double dySection = flashlightPosition.field_1351 - closestY;
            double dzSection = flashlightPosition.field_1350 - closestZ;
            double distanceSquared = dxSection * dxSection + dySection * dySection + dzSection * dzSection;
            // The cutoff 400.0 is 20 squared, with the same nearest-point test as
            // getLaserSections.
            if (distanceSquared <= 400.0) {
                result.add(section);
                }
            }
            dz++;
        }
            dy++;
        }
            dx++;
        }
        return result;
    }
}
