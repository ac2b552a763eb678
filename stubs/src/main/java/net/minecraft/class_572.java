// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** BipedEntityModel */
public class class_572<T> extends class_583<T> {
    /** head, body */
    public final class_630 field_3398 = new class_630(), field_3391 = new class_630();

    /** ArmPose: empty, item, bow and arrow (the ones the mod names) */
    public enum class_573 { field_3409, field_3410, field_3403 }
}
