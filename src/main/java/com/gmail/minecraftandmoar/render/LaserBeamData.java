package com.gmail.minecraftandmoar.render;

import com.gmail.minecraftandmoar.EFTModMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10444;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Laser beam rendering data segregated from {@link com.gmail.minecraftandmoar.EFTModMain}.
 *
 * <p>{@link #updateLaserDepthData(List)} packs the active lasers into fixed slots;
 * third-person lasers are kept in a map keyed by render state.
 */
@Environment(EnvType.CLIENT)
public final class LaserBeamData {

    private LaserBeamData() {}

    /**
     * Maximum simultaneous laser beams. Slots below
     * {@link EFTModMain#FIRST_PERSON_LASER_COUNT} take the first-person view-projections.
     */
    public static final int MAX_LASERS = 32;

    /**
     * Narrow perspective projection: 1° field of view, aspect 1, near 0.05, far 64.
     */
    public static final Matrix4f LASER_PROJECTION = new Matrix4f()
            .perspective((float) Math.toRadians(1.0), 1.0f, 0.05f, 64.0f);

    // ── Laser slots ───────────────────────────────────────────────────────

    // World-laser sources.
    public static final List<EFTModMain.Laser> WORLD_LASERS = new ArrayList<>();

    // Base priority of each laser source.
    public static final int LASER_PRIORITY_WORLD = 0;
    /**
     * First-person has the highest value (2), third-person 1 and world 0.
     */
    public static final int LASER_PRIORITY_THIRD_PERSON = 1;
    public static final int LASER_PRIORITY_FIRST_PERSON = 2;

    // Laser data arrays — length MAX_LASERS. Slots < FIRST_PERSON_LASER_COUNT
    // are first-person sources.
    public static final Matrix4f[] VIEW_PROJECTIONS = new Matrix4f[MAX_LASERS];
    /**
     * Index i of these arrays and of DEPTHS and PREVIOUS_DEPTHS refers to the same laser slot.
     */
    public static final Vector3f[] POSITIONS        = new Vector3f[MAX_LASERS];
    public static final Vector3f[] DIRECTIONS       = new Vector3f[MAX_LASERS];
    public static final Vector4f[]  PARAMS          = new Vector4f[MAX_LASERS];

    // Depth per laser slot; starts at infinity.
    public static final float[] DEPTHS = new float[MAX_LASERS];

    // Slot depth from the previous update; starts at infinity.
    public static final float[] PREVIOUS_DEPTHS = new float[MAX_LASERS];

    static {
        // Slot objects are created once and then mutated in place, never replaced or set to null.
        for (int i = 0; i < MAX_LASERS; i++) {
            VIEW_PROJECTIONS[i] = new Matrix4f();
            POSITIONS[i]        = new Vector3f();
            DIRECTIONS[i]       = new Vector3f();
            PARAMS[i]           = new Vector4f();
        }
        // Neither depth array is written by updateLaserDepthData. Both keep infinity until changed
        // elsewhere.
        Arrays.fill(DEPTHS,         Float.POSITIVE_INFINITY);
        Arrays.fill(PREVIOUS_DEPTHS, Float.POSITIVE_INFINITY);
    }

    /**
     * Flattens this frame's active laser list into fixed uniform slots and resets the remainder
     * to inactive values so no stale values survive slot rotation.
     */
    public static void updateLaserDepthData(List<EFTModMain.Laser> lasers) {
        // Unlike flashlights, unused slots reset every field: identity matrix and zero vectors and
        // params.
        for (int i = 0; i < MAX_LASERS; i++) {
            if (i >= lasers.size()) {
                VIEW_PROJECTIONS[i].identity();
                POSITIONS[i].zero();
                DIRECTIONS[i].zero();
                PARAMS[i].zero();
                continue;
            }
            var e = lasers.get(i);
            // A null entry is treated like an unused slot and keeps later entries at their own
            // indices.
            if (e == null) {
                VIEW_PROJECTIONS[i].identity();
                POSITIONS[i].zero();
                DIRECTIONS[i].zero();
                PARAMS[i].zero();
                continue;
            }
            // FIRST_PERSON_LASER_VIEW_PROJECTIONS must hold an entry for every index below
            // FIRST_PERSON_LASER_COUNT that the list reaches.
            if (i < EFTModMain.FIRST_PERSON_LASER_COUNT) {
                VIEW_PROJECTIONS[i].set(EFTModMain.FIRST_PERSON_LASER_VIEW_PROJECTIONS[i]);
            } else {
                // Later slots build their view-projection from the laser's own position and
                // direction each call.
                VIEW_PROJECTIONS[i].set(
                        EFTModMain.computeLaserViewProjection(e.position(), e.direction()));
            }
            POSITIONS[i].set(e.position());
            DIRECTIONS[i].set(e.direction());
            PARAMS[i].set(e.params());
        }
    }

    /** Stored third-person laser: location, direction, and emitter type. */
    @Environment(EnvType.CLIENT)
    public record ThirdPersonLaserData(Vector3f location, Vector3f direction, EFTModMain.EmitterType type) {}
    /**
     * Identity keys mean two distinct render-state objects always get separate entries, even if
     * they compare equal.
     */
    public static final Map<class_10444, ThirdPersonLaserData> THIRD_PERSON_LASERS = new IdentityHashMap<>();

}
