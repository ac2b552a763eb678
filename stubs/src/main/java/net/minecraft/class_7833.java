// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_7833 {
    class_7833 field_40713 = r -> new org.joml.Quaternionf().rotationX(-r);
    class_7833 field_40714 = r -> new org.joml.Quaternionf().rotationX(r);
    class_7833 field_40715 = r -> new org.joml.Quaternionf().rotationY(-r);
    class_7833 field_40716 = r -> new org.joml.Quaternionf().rotationY(r);
    class_7833 field_40717 = r -> new org.joml.Quaternionf().rotationZ(-r);
    class_7833 field_40718 = r -> new org.joml.Quaternionf().rotationZ(r);
    org.joml.Quaternionf rotation(float radians);
    default org.joml.Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}

