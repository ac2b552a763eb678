/*
 * Decides on the client whether placed models should be drawn, using distance and ray tests
 * against the world. updateCulling steps a shared cursor through the cached model list and hands
 * slices of it to a background executor, which fills a work queue. checkModelVisible answers for
 * one model using timing state kept in a shared map by model id, and calls rayVisible only once
 * that model's recheck interval has passed.
 */
package com.gmail.minecraftandmoar;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

@Environment(EnvType.CLIENT)
public class ModelCullData {
    public long lastCheck;
    public boolean visible = true;

    //static members
    @Environment(EnvType.CLIENT)
    static enum CullPriority { NORMAL, LARGE, ALWAYS_VISIBLE }
    /**
     * Grows by 50 on each updateCulling call and is reduced modulo the list size only when read,
     * so it stays a valid index whatever the list's current length.
     */
    public static long cursor = 0;
    /**
     * Offsets added to the camera position to form ray origins; the 11 in FULL_ORIGINS serve large
     * models and those within 80 units, these 5 serve the rest.
     */
    private static final class_243[] BASIC_ORIGINS = { class_243.field_1353, new class_243(0, 0.8, 0), new class_243(0, -0.8, 0), new class_243(0.4, 0, 0), new class_243(-0.4, 0, 0) };
    private static final class_243[] FULL_ORIGINS = { class_243.field_1353, new class_243(0, 0.9, 0), new class_243(0, -0.9, 0), new class_243(0.5, 0, 0), new class_243(-0.5, 0, 0), new class_243(0, 0, 0.5), new class_243(0, 0, -0.5), new class_243(0.35, 0, 0.35), new class_243(-0.35, 0, 0.35), new class_243(0.35, 0, -0.35), new class_243(-0.35, 0, -0.35) };

    //public constructor
    public ModelCullData(long time){
        this.lastCheck = time;
    }

    //public methods
    public static void updateCulling(class_310 mc) {
        if (mc.field_1687 == null || mc.field_1724 == null) return;

        List<ClientPlacedModel> models = EFTModMain.MODEL_LIST_CACHE;
        if (models.isEmpty()) return;

        int batchSize = 50;

        int start = (int)(cursor % models.size());
        int end = Math.min(start + batchSize, models.size());

        // Copied because subList is a view of the shared list, and the batch is read later on the
        // executor thread.
        List<ClientPlacedModel> batch = new ArrayList<>(models.subList(start, end));
        // Example: with 120 models and cursor 100, start is 100 and end 120, so 20 models go out;
        // cursor becomes 150, so the next call starts at 30.
        cursor += batchSize;

        // No batch is queued while 300 or more models are pending, so the queue stops growing when
        // ray tests fall behind.
        if (EFTModMain.RAYCAST_QUEUE.size() < 300) {
            int taskWorld = EFTModMain.WORLD_ID;
            EFTModMain.CULLING_EXECUTOR.submit(() -> {
                // The world id is captured at submit time; a batch from a world that has since
                // changed is dropped.
                if (taskWorld != EFTModMain.WORLD_ID) {
                    return;
                }
                EFTModMain.RAYCAST_QUEUE.addAll(batch);
            });
        }
    }

    public static boolean checkModelVisible(class_310 mc, ClientPlacedModel model, class_243 camera) {
        double dx = model.x - camera.field_1352;
        double dy = model.y - camera.field_1351;
        double dz = model.z - camera.field_1350;

        // Squared distance, compared against squared limits: 400 is 20 units, 6400 is 80 and 40000
        // is 200.
        double distance = dx*dx + dy*dy + dz*dz;

        if(distance > EFTModMain.customModelRenderDistance * EFTModMain.customModelRenderDistance) return false;
        if(distance < 400) return true;

        ModelCullData data = EFTModMain.CULL_DATA.computeIfAbsent(model.id, k -> new ModelCullData(0L));

        long now = System.currentTimeMillis();
        long interval;

        // The recheck interval grows with distance; for example, a model 100 units away has
        // squared distance 10000, so it is ray tested at most once per 1000 ms.
        if(distance < 6400) interval = 500;
        else if(distance < 40000) interval = 1000;
        else interval = 3000;

        if(now - data.lastCheck < interval) return data.visible;

        data.lastCheck = now;

        return rayVisible(mc, model, camera, distance);
    }

    //private methods
    private static CullPriority getCullPriority(EFTModMain.ModelBounds bounds) {
        double sizeX = bounds.maxX() - bounds.minX();
        double sizeY = bounds.maxY() - bounds.minY();
        double sizeZ = bounds.maxZ() - bounds.minZ();

        // Example: bounds of 4x4x4 give volume 64, which is always visible; 1x1x18 gives volume
        // 18, but its longest side of 18 exceeds 17, so it is LARGE.
        double volume = sizeX * sizeY * sizeZ;
        if (volume > 60) {
            return CullPriority.ALWAYS_VISIBLE;
        } else if (volume > 20 || Math.max(sizeX, Math.max(sizeY, sizeZ)) > 17) {
            return CullPriority.LARGE;
        } else {
            return CullPriority.NORMAL;
        }
    }
    
    private static boolean rayVisible(class_310 mc, ClientPlacedModel model, class_243 camera, double distance) {
        if (mc.field_1687 == null || mc.field_1724 == null) return false;

        EFTModMain.ModelBounds bounds = EFTModMain.STATIC_BOUNDS_CACHE.get(model.id);
        if (bounds == null) return true;

        class_243 center = new class_243(
                model.x + (bounds.minX() + bounds.maxX()) / 2f,
                model.y + (bounds.minY() + bounds.maxY()) / 2f,
                model.z + (bounds.minZ() + bounds.maxZ()) / 2f
        );
        CullPriority priority = getCullPriority(bounds);
        if (priority == CullPriority.ALWAYS_VISIBLE) {
            return true;
        }

        class_243[] originOffsets = (priority == CullPriority.LARGE || distance < 6400) ? FULL_ORIGINS : BASIC_ORIGINS;
        class_243[] points;
        // Large models are sampled at the center and all 8 bounding-box corners; others at the
        // center and two opposite corner pairs.
        if (priority == CullPriority.LARGE) {
            points = new class_243[] {
                    center,
                    new class_243(model.x + bounds.minX(), model.y + bounds.minY(), model.z + bounds.minZ()),
                    new class_243(model.x + bounds.maxX(), model.y + bounds.minY(), model.z + bounds.minZ()),
                    new class_243(model.x + bounds.minX(), model.y + bounds.minY(), model.z + bounds.maxZ()),
                    new class_243(model.x + bounds.maxX(), model.y + bounds.minY(), model.z + bounds.maxZ()),
                    new class_243(model.x + bounds.minX(), model.y + bounds.maxY(), model.z + bounds.minZ()),
                    new class_243(model.x + bounds.maxX(), model.y + bounds.maxY(), model.z + bounds.minZ()),
                    new class_243(model.x + bounds.minX(), model.y + bounds.maxY(), model.z + bounds.maxZ()),
                    new class_243(model.x + bounds.maxX(), model.y + bounds.maxY(), model.z + bounds.maxZ())
            };
        } else {
            points = new class_243[] {
                    center,
                    new class_243(model.x + bounds.minX(), model.y + bounds.minY(), model.z + bounds.minZ()),
                    new class_243(model.x + bounds.maxX(), model.y + bounds.maxY(), model.z + bounds.maxZ()),
                    new class_243(model.x + bounds.minX(), model.y + bounds.maxY(), model.z + bounds.maxZ()),
                    new class_243(model.x + bounds.maxX(), model.y + bounds.minY(), model.z + bounds.minZ())
            };
        }

        for (class_243 offset : originOffsets) {
            class_243 origin = camera.method_1019(offset);
            for (class_243 target : points) {
                class_3959 ctx = new class_3959(origin, target, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, mc.field_1724);
                class_3965 hit = mc.field_1687.method_17742(ctx);
                double rayLength = origin.method_1022(target);

                // A ray that hits nothing on the way is a clear line of sight, so one is enough.
                if (hit.method_17783() == class_239.class_240.field_1333) {
                    return true;
                }

                double hitDistance = hit.method_17784().method_1022(origin);
                // A hit within 0.5 of the ray's full length lands at or just before the target
                // point, so it counts as reaching the model.
                if (hitDistance >= rayLength - 0.5) {
                    return true;
                }
            }
        }
        return false;
    }
}
