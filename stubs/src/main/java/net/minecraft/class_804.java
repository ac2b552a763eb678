// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Transformation: rotation (degrees), translation, scale. */
public class class_804 {
    public static final class_804 field_4284 = new class_804(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));
    public final Vector3fc rotation, translation, scale;
    public class_804(Vector3fc rotation, Vector3fc translation, Vector3fc scale) { this.rotation = rotation; this.translation = translation; this.scale = scale; }
    /** apply(leftHanded, entry): translate, rotate (x, y, z degrees; mirrored for the left hand), scale. */
    public void method_23075(boolean left, class_4587.class_4665 e) {
        // Only the position matrix is changed here, whereas Minecraft's version also rotates and
        // scales the entry's normal matrix.
        float s = left ? -1 : 1;
        e.method_23761().translate(s * translation.x(), translation.y(), translation.z())
                .rotate(new org.joml.Quaternionf().rotationXYZ((float) Math.toRadians(rotation.x()), (float) Math.toRadians(s * rotation.y()), (float) Math.toRadians(s * rotation.z())))
                .scale(scale.x(), scale.y(), scale.z());
    }
}
