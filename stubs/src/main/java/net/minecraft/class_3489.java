// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ItemTags */
public class class_3489 {
    /** chest armour */
    public static final class_6862<class_1792> field_48296 = new class_6862<>(class_2960.method_60655("minecraft", "chest_armor"),
            class_1802.field_8058, class_1802.field_22028, class_1802.field_8523);
    /** head armour */
    public static final class_6862<class_1792> field_48297 = new class_6862<>(class_2960.method_60655("minecraft", "head_armor"),
            class_1802.field_8805, class_1802.field_22027, class_1802.field_8743, class_1802.field_8267);
    /** two more armour tags (their ids are not known to the stand-in, so they are named by the field; no member items) */
    public static final class_6862<class_1792> field_48301 = new class_6862<>(class_2960.method_60655("minecraft", "field_48301")), field_48302 = new class_6862<>(class_2960.method_60655("minecraft", "field_48302"));
}

