// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** BlockTags */
public class class_3481 {
    /** LEAVES, LOGS */
    public static final class_6862<class_2248> field_15503 = new class_6862<>(class_2960.method_60655("minecraft", "leaves"), class_2246.field_10503, class_2246.field_9988, class_2246.field_10539, class_2246.field_10335, class_2246.field_10098, class_2246.field_10035, class_2246.field_54714);
    /**
     * Both tags hold fixed block lists here, while the game loads tag contents from data at
     * runtime.
     */
    public static final class_6862<class_2248> field_15475 = new class_6862<>(class_2960.method_60655("minecraft", "logs"), class_2246.field_10431, class_2246.field_10037, class_2246.field_10511, class_2246.field_10306, class_2246.field_10533, class_2246.field_10010);
}
