/*
 * Builds a copy of a quad whose four vertex positions and face direction are run through a 4x4
 * matrix, while every other component is passed through as it was.
 */
package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2350;
import net.minecraft.class_777;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;

@Environment(EnvType.CLIENT)
public class QuadTransformer {
    public static class_777 transform(class_777 quad, Matrix4f mat) {
        class_2350 newDirection = transformDirection(quad.comp_3723(), mat);

        return new class_777(
                transform(quad.comp_5238(), mat),
                transform(quad.comp_5239(), mat),
                transform(quad.comp_5240(), mat),
                transform(quad.comp_5241(), mat),
                quad.comp_5242(),
                quad.comp_5243(),
                quad.comp_5244(),
                quad.comp_5245(),
                quad.comp_3722(),
                newDirection,
                quad.comp_3724(),
                quad.comp_3725(),
                quad.comp_3726()
        );
    }

    private static Vector3fc transform(Vector3fc v, Matrix4f mat) {
        // w is 1, so the matrix's translation part moves the position too.
        Vector4f tmp = new Vector4f(v.x(), v.y(), v.z(), 1f);
        tmp.mul(mat);
        return new Vector3f(tmp.x, tmp.y, tmp.z);
    }

    private static class_2350 transformDirection(class_2350 dir, Matrix4f mat) {
        // Each of the six cases maps a direction to its unit normal, and the switch is exhaustive,
        // so it needs no default.
        Vector3f normal = switch(dir) {
            case field_11033 -> new Vector3f(0, -1, 0);
            case field_11036 -> new Vector3f(0, 1, 0);
            case field_11043 -> new Vector3f(0, 0, -1);
            case field_11034 -> new Vector3f(1, 0, 0);
            case field_11035 -> new Vector3f(0, 0, 1);
            case field_11039 -> new Vector3f(-1, 0, 0);
        };

        // Only the 3x3 part is applied, because a normal must not be translated; normalizing and
        // then rounding each component gives integers, so a normal scaled to (0,3,0) becomes
        // (0,1,0).
        normal.mul(new Matrix3f(mat));
        normal.normalize();

        return class_2350.method_62672((int)Math.round(normal.x), (int)Math.round(normal.y), (int)Math.round(normal.z), dir);
    }
}
