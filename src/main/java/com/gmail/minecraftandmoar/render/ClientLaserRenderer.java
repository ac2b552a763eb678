/*
 * Queues geometry into EFTModMain.LASER_RENDER_TYPE for each active laser, capped at
 * LaserBeamData.MAX_LASERS. render() returns early without a world or player, when SHADOWS_ENABLED
 * is false, or when ACTIVE_LASERS is null or empty. Otherwise it first calls three ensure methods
 * in EFTModMain, then writes vertices whose positions are all zero.
 */
package com.gmail.minecraftandmoar.render;

import com.gmail.minecraftandmoar.EFTModMain;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

/**
 * Emits placeholder geometry into the laser render type for each active laser beam.
 */
@Environment(EnvType.CLIENT)
public final class ClientLaserRenderer {

    /**
     * Private and empty, so the class is used only through its static render method.
     */
    private ClientLaserRenderer() {}

    public static void render() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        if (!EFTModMain.SHADOWS_ENABLED) return;
        List<EFTModMain.Laser> lasers = EFTModMain.ACTIVE_LASERS;
        if (lasers == null || lasers.isEmpty()) return;

        // These calls run before any vertex is written and only when there is at least one laser
        // to draw.
        EFTModMain.ensureLaserCameraSlice();
        EFTModMain.ensureLaserDepthSlice();
        EFTModMain.ensureSunTerrainShadowSlice();

        // Example: 40 active lasers give 32 vertex groups, and the lasers past index 31 get none.
        int count = Math.min(lasers.size(), LaserBeamData.MAX_LASERS);

        class_4597 buffers = mc.method_22940().method_23000();
        class_4588 vc = buffers.method_73477(EFTModMain.LASER_RENDER_TYPE);

        for (int i = 0; i < count; i++) {
            // Eight zero-position vertices per laser; only the UVs differ.
            vc.method_22912(0f, 0f, 0f).method_22913(0f, 0f).method_1336(255, 255, 255, 255);
            vc.method_22912(0f, 0f, 0f).method_22913(0f, 1f).method_1336(255, 255, 255, 255);
            vc.method_22912(0f, 0f, 0f).method_22913(1f, 1f).method_1336(255, 255, 255, 255);
            vc.method_22912(0f, 0f, 0f).method_22913(1f, 0f).method_1336(255, 255, 255, 255);
            vc.method_22912(0f, 0f, 0f).method_22913(0f, 0f).method_1336(255, 255, 255, 255);
            vc.method_22912(0f, 0f, 0f).method_22913(0f, 1f).method_1336(255, 255, 255, 255);
            vc.method_22912(0f, 0f, 0f).method_22913(1f, 1f).method_1336(255, 255, 255, 255);
            vc.method_22912(0f, 0f, 0f).method_22913(1f, 0f).method_1336(255, 255, 255, 255);
        }
    }
}
