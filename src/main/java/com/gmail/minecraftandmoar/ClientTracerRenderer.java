/*
 * Builds tracer geometry for each frame. It returns early when either client field is null or no
 * tracers exist. Otherwise it stamps a new tracer uniform slice with the current nanosecond time.
 * It then writes one four-vertex quad per tracer into the tracer render type's buffer, where the
 * vertices differ only by UV corner.
 */
package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

@Environment(EnvType.CLIENT)
public class ClientTracerRenderer {
    public static void render() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null|| mc.field_1724 == null) return;

        // The cap bounds the vertices per frame, so 300 tracers still emit only 256 quads, or 1024
        // vertices.
        int count = Math.min(ClientTracerManager.TRACERS.size(), 256); // capped at 256 tracers
        if (count == 0) return;

        // The slice is written before any vertices and kept in ScopeRenderer for later use.
        ScopeRenderer.tracerSlice = ScopeRenderer.TRACER_UNIFORMS.method_71102(
                new EFTModMain.TracerUniform(System.nanoTime())
        );

        class_4597 immediate = mc.method_22940().method_23000();
        class_4588 buffer = immediate.method_73477(EFTModMain.TRACER_RENDER_TYPE);

        for (int i = 0; i < count; i++) { // one placeholder quad per tracer
            buffer.method_22912(0, 0, 0).method_22913(0, 0).method_1336(255,255,255,255);
            buffer.method_22912(0, 0, 0).method_22913(1, 0).method_1336(255,255,255,255);
            buffer.method_22912(0, 0, 0).method_22913(1, 1).method_1336(255,255,255,255);
            buffer.method_22912(0, 0, 0).method_22913(0, 1).method_1336(255,255,255,255);
        }
    }
}
