package com.gmail.minecraftandmoar.render;

import com.gmail.minecraftandmoar.EFTModMain;

import java.util.ArrayList;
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
 * Flashlight shadow-map data segregated from the active world flashlight list.
 *
 * <p>Third-person flashlights are kept in a separate map keyed by render state.
 */
@Environment(EnvType.CLIENT)
public final class FlashShadowData {

    // ── Flashlight sources ────────────────────────────────────────────────
    public static final List<EFTModMain.Flashlight> WORLD_FLASHLIGHTS = new ArrayList<>();

    // Base priority of each flashlight source.
    public static final int FLASH_PRIORITY_WORLD = 0;
    /**
     * First-person has the highest value (2), third-person 1 and world 0.
     */
    public static final int FLASH_PRIORITY_THIRD_PERSON = 1;
    public static final int FLASH_PRIORITY_FIRST_PERSON = 2;

    // ── Flashlight depth ──────────────────────────────────────────────────
    /** Maximum simultaneous flashlights. */
    public static final int MAX_FLASHLIGHTS = 8;

    // Flashlight data arrays — length MAX_FLASHLIGHTS. Inactive slots have
    // PARAMS zeroed.
    public static final Matrix4f[]  VIEW_PROJECTIONS  = new Matrix4f[MAX_FLASHLIGHTS];
    /**
     * Index i of all four arrays describes the same flashlight slot.
     */
    public static final Vector3f[]  POSITIONS         = new Vector3f[MAX_FLASHLIGHTS];
    public static final Vector3f[]  DIRECTIONS        = new Vector3f[MAX_FLASHLIGHTS];
    public static final Vector4f[]  PARAMS            = new Vector4f[MAX_FLASHLIGHTS];

    // Third-person flashlights keyed by render state identity.
    public static final Map<class_10444, ThirdPersonFlashData> THIRD_PERSON_FLASHLIGHTS = new IdentityHashMap<>();

    static {
        // Every slot is filled once here and never replaced. Updates mutate these objects through
        // set, so no element is ever null.
        for (int i = 0; i < MAX_FLASHLIGHTS; i++) {
            VIEW_PROJECTIONS[i] = new Matrix4f();
            POSITIONS[i]        = new Vector3f();
            DIRECTIONS[i]       = new Vector3f();
            PARAMS[i]           = new Vector4f();
        }
    }

    private FlashShadowData() {}

    /**
     * Recomputes this frame's flashlight matrices and uniform data for the active set.
     */
    public static void updateFlashShadowData(List<EFTModMain.Flashlight> flashlights) {
        // All MAX_FLASHLIGHTS slots are visited on every call. List entries past index 7 are
        // ignored.
        for (int i = 0; i < MAX_FLASHLIGHTS; i++) {
            // Only PARAMS is cleared for unused slots. VIEW_PROJECTIONS, POSITIONS and DIRECTIONS
            // keep their last values.
            if (i >= flashlights.size()) {
                PARAMS[i].set(0f, 0f, 0f, 0f);
                continue;
            }
            var e = flashlights.get(i);
            // A null entry clears its slot but keeps later entries at their own indices.
            if (e == null) {
                PARAMS[i].set(0f, 0f, 0f, 0f);
                continue;
            }
            VIEW_PROJECTIONS[i].set(EFTModMain.computeFlashViewProjection(e.position(), e.direction()));
            POSITIONS[i].set(e.position());
            DIRECTIONS[i].set(e.direction());
            // Every active slot gets the same constant PARAMS. A first component of 1 differs from
            // the all-zero inactive slots.
            PARAMS[i].set(1.0f,
                24.0f,
                0.966f,
                0.906f);
        }
    }

    /** Stored third-person flashlight: location and direction. */
    @Environment(EnvType.CLIENT)
    public record ThirdPersonFlashData(Vector3f location, Vector3f direction) {}
}
