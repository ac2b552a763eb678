/*
 * Casts seventeen fixed rays from the player's eye, each up to MAX_DISTANCE blocks, and turns them
 * into an indoors flag and a 0..1 room size. Hit distances are summed, with misses counted as the
 * full length. The average becomes the room size, and the share of misses becomes openness. The
 * player counts as indoors only when the sky check one block above the eye fails and fewer than
 * 65% of rays miss.
 */
package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3959;

/** Estimates whether the player is indoors and how large the surrounding space is by casting rays from the eye. */
@Environment(EnvType.CLIENT)
public final class RoomProbe {
    // Ray length in blocks; a miss counts as this distance.
    private static final double MAX_DISTANCE = 20.0D;

    // Four axis-aligned and four diagonal horizontals, straight up, and eight
    // upward-tilted rays.
    private static final class_243[] DIRS = {
            new class_243(1, 0, 0), new class_243(-1, 0, 0), new class_243(0, 0, 1), new class_243(0, 0, -1),
            new class_243(1, 0, 1).method_1029(), new class_243(-1, 0, 1).method_1029(),
            new class_243(1, 0, -1).method_1029(), new class_243(-1, 0, -1).method_1029(),
            new class_243(0, 1, 0), new class_243(0.5, 1, 0).method_1029(), new class_243(-0.5, 1, 0).method_1029(),
            new class_243(0, 1, 0.5).method_1029(), new class_243(0, 1, -0.5).method_1029(),
            new class_243(0.5, 1, 0.5).method_1029(), new class_243(-0.5, 1, 0.5).method_1029(),
            new class_243(0.5, 1, -0.5).method_1029(), new class_243(-0.5, 1, -0.5).method_1029()
    };

    public static Result compute(class_1657 player) {
        class_1937 world = player.method_73183();
        class_243 origin = player.method_33571();
        double total = 0.0D;
        int open = 0;

        for (class_243 dir : DIRS) {
            // The diagonal and tilted directions are normalized, so scaling by MAX_DISTANCE gives
            // every ray the same 20-block reach.
            class_243 end = origin.method_1019(dir.method_18805(MAX_DISTANCE, MAX_DISTANCE, MAX_DISTANCE));
            class_3959 context = new class_3959(origin, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player);
            class_239 hit = world.method_17742(context);
            // A missed ray adds the full ray length to the total and also counts toward openness.
            if (hit.method_17783() == class_239.class_240.field_1333) {
                total += MAX_DISTANCE;
                open++;
            } else {
                // A hit adds the straight-line distance from the eye to the hit point.
                total += hit.method_17784().method_1022(origin);
            }
        }

        double averageDistance = total / DIRS.length;
        // For example, 10 misses (200) plus 7 hits at 4 blocks (28) total 228, which gives an
        // average of about 13.4 and a room size of about 0.67.
        float roomSize = (float) class_3532.method_15350(averageDistance / MAX_DISTANCE, 0.0D, 1.0D);
        float openness = (float) open / DIRS.length;
        boolean explicitlySky = world.method_8311(class_2338.method_49637(origin.field_1352, origin.field_1351 + 1.0D, origin.field_1350));
        // In that example, openness is 10/17 ≈ 0.59, which is below 0.65, so the player is indoors
        // unless the sky check succeeds.
        boolean indoors = !explicitlySky && openness < 0.65F;
        return new Result(indoors, roomSize);
    }

    @Environment(EnvType.CLIENT)
    public record Result(boolean indoors, float roomSize) {
    }
}
