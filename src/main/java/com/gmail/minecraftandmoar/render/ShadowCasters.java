package com.gmail.minecraftandmoar.render;

import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.ScopeRenderer;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_777;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.lwjgl.system.MemoryUtil;

/** CPU snapshot of the scene triangles that should cast flashlight shadows.
 *
 *  A Tee wrapped around accepted vertex consumers records quads within
 *  {@link #RADIUS} of the camera while the level renders; the first-person
 *  gun/arm/sleeve quads are added separately. The snapshot is latched at the
 *  start of the next level pass, uploaded to a GPU vertex buffer and drawn
 *  with the shadow pipeline. */
@Environment(EnvType.CLIENT)
public final class ShadowCasters
{
    /**
     * Holds only static state; never instantiated.
     */
    private ShadowCasters() {}

    /** Kill-switch: disabling skips caster capture, upload and drawing. */
    public static boolean enabled = true;

    /** Shadow-map refresh intervals in frames for the first-person light and
     *  for other lights; 1 refreshes every frame. A slot is also refreshed
     *  whenever its light moves or changes priority. */
    public static int firstPersonFlashInterval = 1;
    public static int worldFlashInterval = 2;

    /**
     * Casters farther than 24 from the camera are dropped (squared limit 576).
     */
    public static final float RADIUS = 24.0f;
    /**
     * A cap of 600,000 vertices is 200,000 triangles, or 1.8 M floats.
     */
    private static final int MAX_VERTICES = 600_000;
    private static final int SLOTS = 8;

    private static boolean capturing;
    private static double camX, camY, camZ;
    /**
     * Initial room for 8192 triangles of three xyz vertices each. The array doubles on demand and
     * never shrinks.
     */
    private static float[] capture = new float[3 * 3 * 8192]; // world-relative, grows
    private static int captureFloats;
    private static float[] firstPersonView = new float[3 * 3 * 8192];
    private static int firstPersonFloats;
    private static float[] occluderView = new float[3 * 3 * 8192];
    private static int occluderFloats;
    private static List<class_777> fpGun, fpArms, fpSleeves, fpOccluders;

    /** Triangles latched for the current frame, uploaded to the GPU buffer. */
    private static float[] ready = new float[0];
    private static int readyFloats;
    private static boolean readyUploaded;
    /** Current-frame camera rotation used to transform submitted view triangles
     *  into the active world-rendering coordinate system. */
    private static final Quaternionf frameRotation = new Quaternionf();
    private static double frameCamX, frameCamY, frameCamZ;
    /** Render frame in which the first-person views were last captured. */
    private static long firstPersonFrame = Long.MIN_VALUE;
    private static GpuBuffer buffer;
    private static long bufferBytes;
    private static int vertexCount;
    /** Write position returned by the last {@link #toView} call. */
    private static int lastFloats;

    public static void beginLevel(class_4184 camera)
    {
        // Latches the previous frame's capture before clearing it, so world casters lag one frame.
        // The ready array only grows.
        if (ready.length < captureFloats)
            ready = new float[Math.max(captureFloats, ready.length * 2)];
        System.arraycopy(capture, 0, ready, 0, captureFloats);
        // While disabled the copy still happens, but nothing is marked ready.
        readyFloats = enabled ? captureFloats : 0;
        readyUploaded = false;
        // Rotation and position are frozen here so upload() can rotate first-person triangles back
        // into this frame's world space.
        frameRotation.set(camera.method_23767());
        captureFloats = 0;
        class_243 p = camera.method_71156();
        // Tee vertices are treated as camera-relative: addQuad measures the radius from the origin
        // and adds this position.
        camX = p.field_1352; camY = p.field_1351; camZ = p.field_1350;
        frameCamX = p.field_1352; frameCamY = p.field_1351; frameCamZ = p.field_1350;
        capturing = enabled;
    }

    public static void endLevel()
    {
        capturing = false;
    }

    public static boolean capturing() { return capturing; }

    /** Only quad-mode entity, armour and item layers are recorded; overlays,
     *  text, beams and similar layers are skipped so the cost stays focused on
     *  player/mob/armour geometry. */
    public static boolean accepts(class_1921 type)
    {
        // Only quad-mode layers qualify, because the Tee groups every four vertices into one quad.
        if (type == null
            || type.method_23033() != VertexFormat.class_5596.field_27382) return false;
        // Render types are matched by their text name, lowercased with ROOT so the default locale
        // cannot alter the match.
        String name = type.toString().toLowerCase(Locale.ROOT);
        // Exclusions are tested first, so a name such as "entity_shadow" is rejected despite its
        // prefix.
        if (name.contains("shadow") || name.contains("glint") || name.contains("outline")
            || name.contains("eyes") || name.contains("emissive") || name.contains("beam")
            || name.contains("text") || name.contains("leash") || name.contains("water_mask")
            || name.contains("crumbling") || name.contains("lightning") || name.contains("energy"))
            return false;
        return name.startsWith("entity_") || name.startsWith("armor_")
            || name.startsWith("item_") || name.contains("eft_entity")
            || name.contains("eft_armor") || name.contains("tarkraft_armor");
    }

    public static class_4588 tee(class_4588 delegate)
    {
        return new Tee(delegate);
    }

    /** Passes every call through to the delegate and records vertex positions
     *  as quads while capturing. */
    @Environment(EnvType.CLIENT)
    private static final class Tee implements class_4588
    {
        private final class_4588 delegate;
        private final float[] quad = new float[12];
        /**
         * Counts vertices since the last complete quad. The count persists across calls and
         * frames.
         */
        private int corner;

        Tee(class_4588 delegate) { this.delegate = delegate; }

        private void record(float x, float y, float z)
        {
            // While not capturing, vertices are neither stored nor counted.
            if (!capturing) return;
            quad[corner * 3] = x;
            quad[corner * 3 + 1] = y;
            quad[corner * 3 + 2] = z;
            if (++corner == 4)
            {
                corner = 0;
                addQuad(quad);
            }
        }

        /**
         * Both vertex entry points record positions. The other setters only forward, since only
         * positions are captured.
         */
        @Override
        public class_4588 method_22912(float x, float y, float z)
        {
            record(x, y, z);
            delegate.method_22912(x, y, z);
            // Returning the tee, not the delegate's result, keeps chained calls routed through
            // recording.
            return this;
        }

        @Override
        public void method_23919(float x, float y, float z, int color,
            float u, float v, int overlay, int light, float nx, float ny, float nz)
        {
            record(x, y, z);
            delegate.method_23919(x, y, z, color, u, v, overlay, light, nx, ny, nz);
        }

        @Override
        public class_4588 method_1336(int r, int g, int b, int a)
        {
            delegate.method_1336(r, g, b, a);
            return this;
        }

        @Override
        public class_4588 method_39415(int argb)
        {
            delegate.method_39415(argb);
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v)
        {
            delegate.method_22913(u, v);
            return this;
        }

        @Override
        public class_4588 method_60796(int u, int v)
        {
            delegate.method_60796(u, v);
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v)
        {
            delegate.method_22921(u, v);
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z)
        {
            delegate.method_22914(x, y, z);
            return this;
        }

        @Override
        public class_4588 method_75298(float width)
        {
            delegate.method_75298(width);
            return this;
        }
    }

    private static void addQuad(float[] p)
    {
        float radiusSq = RADIUS * RADIUS;
        for (int i = 0; i < 12; i += 3)
            if (p[i] * p[i] + p[i + 1] * p[i + 1] + p[i + 2] * p[i + 2] > radiusSq) return;
        // Each quad adds 18 floats (6 vertices). A quad that would push past the cap is dropped.
        if ((captureFloats + 18) / 3 > MAX_VERTICES) return;
        if (captureFloats + 18 > capture.length)
        {
            float[] next = new float[capture.length * 2];
            System.arraycopy(capture, 0, next, 0, captureFloats);
            capture = next;
        }
        captureFloats = putTriangles(capture, captureFloats, p, camX, camY, camZ);
    }

    /** Writes a quad as two triangles, offset by the given origin; returns the new offset. */
    private static int putTriangles(float[] target, int offset, float[] quad,
        double originX, double originY, double originZ)
    {
        // Splits the quad along the 0–2 diagonal into triangles 0-1-2 and 0-2-3.
        int[] i = {0, 1, 2, 0, 2, 3};
        for (int k : i)
        {
            target[offset++] = (float) (quad[k * 3] + originX);
            target[offset++] = (float) (quad[k * 3 + 1] + originY);
            target[offset++] = (float) (quad[k * 3 + 2] + originZ);
        }
        return offset;
    }

    /** Hands over the first-person gun/arm/sleeve/occluder quad lists; they are
     *  transformed and released by {@link #captureFirstPerson}. */
    public static void setFirstPersonQuads(List<class_777> gun, List<class_777> arms,
        List<class_777> sleeves, List<class_777> occluders)
    {
        fpGun = gun; fpArms = arms; fpSleeves = sleeves; fpOccluders = occluders;
    }

    public static float[] occluderView() { return occluderView; }
    /**
     * Stale views report zero floats; the array itself is not cleared.
     */
    public static int occluderFloats() { return firstPersonFresh() ? occluderFloats : 0; }

    /** Transform the handed-over first-person quads into camera-aligned view
     *  space, for the shadow casters and for the occluder view. */
    public static void captureFirstPerson(class_4587 ps)
    {
        // Counts are reset and the frame stamped before the early return, so a skipped frame
        // leaves empty but current views.
        firstPersonFloats = 0; occluderFloats = 0;
        firstPersonFrame = EFTModMain.RENDER_FRAME_ID;
        class_310 mc = class_310.method_1551();
        if (fpGun == null || !mc.field_1690.method_31044().method_31034())
        {
            fpGun = fpArms = fpSleeves = fpOccluders = null; return;
        }
        class_4184 camera = mc.field_1773.method_19418();
        Quaternionf world = new Quaternionf(camera.method_23767());
        Vector3f fovScale = new Vector3f(1f, 1f, 1f);
        FirstPersonSpace.compensateFov(fovScale);
        // Applied right to left: shift by −0.5 on each axis, the pose, the inverse camera
        // rotation, the inverse bob, then FOV compensation on x and y.
        Matrix4f view = new Matrix4f().scale(fovScale.x, fovScale.y, 1f)
            .mul(new Matrix4f(EFTModMain.FIRST_PERSON_BOB_MATRIX).invert())
            .rotate(new Quaternionf(world).conjugate())
            .mul(ps.method_23760().method_23761())
            .translate(-0.5f, -0.5f, -0.5f);
        if (enabled)
            for (List<class_777> layer : new List[]{fpGun, fpArms, fpSleeves})
            { firstPersonView = toView(layer, view, firstPersonView, firstPersonFloats); firstPersonFloats = lastFloats; }
        // The occluder view is built even when casters are disabled.
        for (List<class_777> layer : new List[]{fpOccluders, fpArms, fpSleeves})
        { occluderView = toView(layer, view, occluderView, occluderFloats); occluderFloats = lastFloats; }
        // Lists are released so each handed-over set is transformed only once.
        fpGun = fpArms = fpSleeves = fpOccluders = null;
    }

    /**
     * The second result is returned through lastFloats, so read it straight after the call.
     */
    private static float[] toView(List<class_777> quads, Matrix4f view, float[] target, int offset)
    {
        lastFloats = offset;
        if (quads == null) return target;
        float[] q = new float[12];
        Vector3f v = new Vector3f();
        for (class_777 quad : quads)
        {
            Vector3fc[] src = {quad.comp_5238(), quad.comp_5239(), quad.comp_5240(), quad.comp_5241()};
            for (int i = 0; i < 4; i++)
            {
                view.transformPosition(v.set(src[i]));
                q[i * 3] = v.x; q[i * 3 + 1] = v.y; q[i * 3 + 2] = v.z;
            }
            if (offset + 18 > target.length)
            {
                float[] next = new float[target.length * 2];
                System.arraycopy(target, 0, next, 0, offset);
                target = next;
            }
            offset = putTriangles(target, offset, q, 0, 0, 0);
        }
        lastFloats = offset;
        return target;
    }

    /** First-person views are used in the frame they were captured and the next one. */
    private static boolean firstPersonFresh() { return EFTModMain.RENDER_FRAME_ID -
            firstPersonFrame <= 1L; }

    /** Upload the snapshot to the device once per frame. The vertex buffer is
     *  retained until a larger snapshot requires a resize, avoiding per-frame
     *  GPU allocations. */
    public static void upload()
    {
        // Runs at most once between beginLevel calls.
        if (readyUploaded) return;
        readyUploaded = true;
        vertexCount = 0;
        // Append the first-person triangles, rotated back into world space.
        if (enabled && firstPersonFloats > 0 && firstPersonFresh())
        {
            // First-person triangles are appended after the world triangles already latched in
            // ready.
            int total = readyFloats + firstPersonFloats;
            if (ready.length < total)
            {
                float[] replacement = new float[Math.max(total, ready.length * 2)];
                System.arraycopy(ready, 0, replacement, 0, readyFloats);
                ready = replacement;
            }
            Vector3f v = new Vector3f();
            for (int i = 0; i < firstPersonFloats; i += 3)
            {
                // Rotating by the frame's camera rotation and adding the camera position puts them
                // in the world coordinates used by the capture.
                frameRotation.transform(v.set(firstPersonView[i], firstPersonView[i + 1], firstPersonView[i + 2]));
                ready[readyFloats + i] = (float) (v.x + frameCamX);
                ready[readyFloats + i + 1] = (float) (v.y + frameCamY);
                ready[readyFloats + i + 2] = (float) (v.z + frameCamZ);
            }
            readyFloats = total;
        }
        if (readyFloats == 0) return;
        // Positions only, at 4 bytes per float and 12 bytes per vertex.
        long bytes = readyFloats * 4L;
        if (buffer == null || bufferBytes < bytes)
        {
            if (buffer != null) buffer.close();
            // The new size is at least the snapshot, double the old size, and 1 MiB. For example,
            // 1 MiB old and 1.5 MiB needed gives 2 MiB.
            bufferBytes = Math.max(bytes, Math.max(bufferBytes * 2, 1024 * 1024));
            buffer = RenderSystem.getDevice().createBuffer(() ->
                "Tarkraft Dynamic Shadow Casters", 40, bufferBytes);
        }
        // Off-heap staging memory is freed in finally even if the write throws.
        ByteBuffer staging = MemoryUtil.memAlloc((int) bytes)
            .order(ByteOrder.nativeOrder());
        try
        {
            staging.asFloatBuffer().put(ready, 0, readyFloats);
            staging.limit((int) bytes);
            RenderSystem.getDevice().createCommandEncoder()
                .writeToBuffer(buffer.slice(0, bytes), staging);
            // Set only after a successful write; otherwise it stays 0 and draw() skips.
            vertexCount = readyFloats / 3;
        }
        finally
        {
            MemoryUtil.memFree(staging);
        }
    }

    /** Per-slot flashlight shadow refresh state. */
    private static final boolean[] RENDER = new boolean[SLOTS];
    private static final boolean[] HAS_LAST = new boolean[SLOTS];
    private static final Matrix4f[] LAST_VP = new Matrix4f[SLOTS];
    private static final Vector3f[] LAST_POS = new Vector3f[SLOTS];
    private static final int[] LAST_PRIORITY = new int[SLOTS];
    private static long flashFrame;
    static
    {
        for (int i = 0; i < SLOTS; i++)
        { LAST_VP[i] = new Matrix4f(); LAST_POS[i] = new Vector3f(); RENDER[i] = true; }
    }

    /** Plan which projected flashlight slots rasterize shadows this frame.
     *  A slot is redrawn when its refresh interval elapsed, the light's
     *  priority changed, or the light moved past a small threshold. Each
     *  non-rendered slot's last cone matrix is copied into
     *  {@link FlashShadowData#VIEW_PROJECTIONS}. */
    public static void planFlashUpdates(List<EFTModMain.Flashlight> flashlights)
    {
        flashFrame++;
        boolean lerp = false;
        for (int i = 0; i < SLOTS; i++)
        {
            EFTModMain.Flashlight light = (flashlights != null && i < flashlights.size())
                ? flashlights.get(i) : null;
            // An empty slot always renders and forgets its history, so a new light takes the
            // owner-changed path.
            if (light == null) { RENDER[i] = true; HAS_LAST[i] = false; continue; }
            // Priority 2 marks the first-person light.
            boolean firstPerson = light.priority() == 2;
            int interval = Math.max(1, firstPerson ? firstPersonFlashInterval : worldFlashInterval);
            boolean ownerChanged = !HAS_LAST[i] || LAST_PRIORITY[i] != light.priority();
            boolean movedLight = !HAS_LAST[i] || LAST_POS[i].distance(light.position()) > 0.75f;
            // Adding the slot index staggers slots. With interval 2, slots 0 and 1 refresh on
            // alternate frames.
            boolean dueToRender = interval <= 1 || ownerChanged || movedLight || ((flashFrame + i) % interval) == 0;
            RENDER[i] = dueToRender;
            if (dueToRender)
            {
                // Stores the matrix this slot renders with now, for reuse on skipped frames.
                LAST_VP[i].set(FlashShadowData.VIEW_PROJECTIONS[i]);
                LAST_POS[i].set(light.position());
                LAST_PRIORITY[i] = light.priority();
                HAS_LAST[i] = true;
            }
            else
            {
                // Keep the previous shadow map and sample it with the matrix
                // it was rendered with.
                FlashShadowData.VIEW_PROJECTIONS[i].set(LAST_VP[i]);
                lerp = true;
            }
        }
        // The dirty flag is raised only when some slot's matrix was replaced.
        if (lerp) ScopeRenderer.flashShadowDataDirty = true;
    }

    /** Draw the uploaded casters with the shadow pipeline; {@code shadowData}
     *  is bound as the SunShadowData uniform. */
    public static void draw(RenderPass pass, GpuBufferSlice shadowData)
    {
        if (!enabled || vertexCount == 0 || buffer == null || shadowData == null
            || EFTModMain.BEDROCK_SHADOW_PIPELINE == null) return;
        pass.setPipeline(EFTModMain.BEDROCK_SHADOW_PIPELINE);
        pass.setUniform("SunShadowData", shadowData);
        pass.setVertexBuffer(0, buffer);
        pass.draw(0, vertexCount);
    }

    /** Whether the given slot rasterizes its shadow this frame; out-of-range slots always do. */
    public static boolean renderFlash(int slot)
    {
        return slot < 0 || slot >= SLOTS || RENDER[slot];
    }
}
