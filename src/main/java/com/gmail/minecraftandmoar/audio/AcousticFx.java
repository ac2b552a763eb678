package com.gmail.minecraftandmoar.audio;

import com.gmail.minecraftandmoar.ClientAcoustics;
import com.gmail.minecraftandmoar.EFTModMain;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Computes the OpenAL parameters for one sound instance from the server's "fx=" packet, the
 * sound's {@link EFTModMain.SoundType} and the listener's surroundings (indoors + room size).
 *
 *   * Air absorption ({@code e^(-d/300)}) rolls off high frequencies with distance.
 *   * A blocked sound loses gain and brightness with occlusion; a diffracted (detoured) sound
 *     keeps most of its gain but loses brightness scaled by the detour ratio.
 *   * Indoors the wet send goes to a small or a large room by the listener's {@code roomSize};
 *     outdoors to the outdoor preset.
 *   * Echo / reverb {@link EFTModMain.SoundType}s push more into the wet tail and less into the
 *     direct path.
 */
@Environment(EnvType.CLIENT)
public final class AcousticFx {
    /** Effect slots, indexed by room preset. */
    public static final int ROOM_SMALL = 0;   // small interior
    public static final int ROOM_LARGE = 1;   // large interior
    public static final int OUTDOORS = 2;     // open air

    private AcousticFx() {}

    /** A parsed server packet. {@link #parse} returns null if {@code fx=...} isn't present. */
    @Environment(EnvType.CLIENT)
    public record Packet(double occlusion, double pathDistance, double straightDistance,
                         boolean los, boolean diffracted) {
        /** Parses an {@code fx=occlusion;path;straight;flags} token; null when it is missing or malformed. */
        public static Packet parse(String token) {
            // Only tokens starting with "fx=" parse; anything else gives null, and compute() then
            // treats the sound as unblocked at distance 0.
            if (token == null || !token.startsWith("fx=")) return null;
            try {
                String[] p = token.substring(3).split(";");
                if (p.length < 4) return null;
                // Bit 1 of the flags field is line of sight and bit 2 is diffracted. Fields after
                // the fourth are ignored.
                int flags = Integer.parseInt(p[3].trim());
                return new Packet(
                    Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]),
                    (flags & 1) != 0, (flags & 2) != 0);
            } catch (RuntimeException e) {
                // A malformed number anywhere in the token rejects the whole packet instead of
                // throwing to the caller.
                return null;
            }
        }
    }

    /** Final source-filter gains, effect-slot send gains, room preset and pitch multiplier for one instance. */
    @Environment(EnvType.CLIENT)
    public record Params(float directGain, float directGainHF,
                         float wetGain, float wetGainHF, int room, float pitchMul) {}

    private static float clamp01(double v) { return (float) Math.max(0.0, Math.min(1.0, v)); }

    /**
     * The type must be non-null, because the switch below throws on null. This method also reads
     * the shared ClientAcoustics indoor state.
     */
    public static Params compute(EFTModMain.SoundType type, Packet fx) {
        double dist = fx != null ? Math.max(0.0, fx.pathDistance()) : 0.0;
        boolean los = fx == null || fx.los();
        boolean diffracted = fx != null && fx.diffracted();
        double occ = fx != null ? Math.max(0.0, Math.min(1.0, fx.occlusion())) : 0.0;

        // Distance: air absorbs high frequencies as it travels — rolls off both dry and wet HF.
        double air = Math.max(0.12, Math.exp(-dist / 300.0));

        // Direct (dry): distance only dulls it; gain is cut by occlusion (a wall) or detour (diffraction).
        double directGain = 1.0;
        // The air factor is floored at 0.12. At distance 300 it is e^-1 ≈ 0.37, and the floor is
        // reached near distance 636.
        double directHF = air;                    // air absorbs highs with distance — the dullness cue
        if (!los) {
            if (diffracted) {
                // Carried around a corner: still audible but duller, scaled by how much it had to detour.
                double straight = Math.max(1.0, fx.straightDistance());
                // Here !los guarantees fx is non-null. The straight distance is floored at 1 so
                // the ratio cannot divide by zero. Example: path 30 and straight 15 give detour 2,
                // so HF is multiplied by 0.6/√2 ≈ 0.42.
                double detour = Math.max(1.0, Math.min(3.0, dist / straight));
                directGain *= 0.90;
                directHF *= 0.6 / Math.sqrt(detour);
            } else {
                // Blocked: gain and brightness both fall with occlusion.
                directGain *= 1.0 - 0.45 * occ;
                // At full occlusion gain is 0.55 and HF is 0.08. At half occlusion gain is 0.775
                // and HF is 0.08 + 0.9·0.25 = 0.305.
                directHF *= 0.08 + 0.90 * (1.0 - occ) * (1.0 - occ);
            }
        }

        // Wet ambience: indoors the listener's room size picks between the small and the large room;
        // outdoors the wet is a light tail. More of the sound lives in the tail the farther it is.
        boolean indoors = ClientAcoustics.IS_INDOORS;
        float roomSize = ClientAcoustics.ROOM_SIZE;
        int room;
        double wet, wetHF;
        if (indoors) {
            room = roomSize < 0.45f ? ROOM_SMALL : ROOM_LARGE;
            // Example: roomSize 0.2 at distance 100 gives 0.30 + 0.12 + 0.25 = 0.67. The distance
            // term stops growing at distance 120.
            wet = 0.30 + 0.15 * (1.0 - roomSize) + Math.min(0.30, dist / 400.0);
            wetHF = air * 0.8;
        } else {
            room = OUTDOORS;
            // The outdoor wet gain reaches its 0.85 ceiling at about distance 200.
            wet = 0.08 + Math.min(0.77, dist / 260.0);
            wetHF = air * 0.6;
        }
        // Without line of sight: more present in the tail, and the tail is duller with occlusion.
        if (!los) { wet *= 1.25; wetHF *= 1.0 - 0.5 * occ; }

        // Per-sound character:
        //  * ECHO: less direct, more tail.
        //  * REVERB: mostly wet.
        //  * DIFFRACTION: duller direct path.
        switch (type) {
            // These multipliers can push wet above 1. The clamp on return keeps every gain within
            // [0, 1].
            case ECHO -> { directGain *= 0.35; directHF *= 0.40; wet *= 1.4; }
            case REVERB -> { directGain *= 0.15; directHF *= 0.3; wet *= 1.8; }
            case DIFFRACTION -> directHF *= 0.5;
            default -> {}
        }

        // Pitch multiplier — drops slightly with distance and without line of sight.
        double pitch = 1.0 - Math.min(0.035, dist / 9000.0) - (los ? 0.0 : 0.008);

        // Pitch is not clamped, but it always stays within 0.957–1.0. The distance term caps at
        // distance 315, and the no-line-of-sight term adds 0.008.
        return new Params(clamp01(directGain), clamp01(directHF),
            clamp01(wet), clamp01(wetHF), room, (float) pitch);
    }
}
