package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * Stores the metadata for a single part of a 3D model (Bone).
 */
@Environment(EnvType.CLIENT)
public record BoneMeta(String name, Vector3f pivot, String parent) {

    /**
     * Fallback bone with a zero pivot and a null parent, so it hangs off no other bone.
     */
    public static final BoneMeta IDENTITY = new BoneMeta(
            "missing",
            new Vector3f(),
            null
    );
}
