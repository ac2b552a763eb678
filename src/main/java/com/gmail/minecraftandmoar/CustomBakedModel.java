/*
 * Bundles a model's combined geometry, its per-group geometry and its bone metadata keyed by name,
 * along with atlas, texture and sprite references. As a plain record, it keeps the given maps
 * without copying or validating them.
 */
package com.gmail.minecraftandmoar;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10419;
import net.minecraft.class_10817;
import net.minecraft.class_2960;
import net.minecraft.class_4730;

@Environment(EnvType.CLIENT)
public record CustomBakedModel(
        class_10817 bakedGeometry,                  // The whole mesh
        Map<String, class_10817> groupGeometry,     // Mesh per group
        Map<String, BoneMeta> bones,                // The Skeleton
        class_2960 atlasId,
        class_10419 textures,
        Map<String, class_4730> spriteMap
) {}
