// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Items */
public class class_1802 {
    /** AIR */
    public static final class_1792 field_8162 = new class_1792(class_2960.method_60655("minecraft", "air"));
    /** BARRIER */
    public static final class_1792 field_8077 = new class_1792(class_2960.method_60655("minecraft", "barrier"));
    /** the item the mod draws flying grenades with (its vanilla id is not known to the stand-in, so it is named by the field) */
    public static final class_1792 field_8074 = new class_1792(class_2960.method_60655("minecraft", "field_8074"));
    /** CARROT_ON_A_STICK: the mod's weapon item */

    public static final class_1792 field_8184 = new class_1792(class_2960.method_60655("minecraft", "carrot_on_a_stick"));
    /** chestplates and helmets the armour models are drawn for */
    public static final class_1792 field_8058 = new class_1792(), field_22028 = new class_1792(), field_8523 = new class_1792();
    public static final class_1792 field_8805 = new class_1792(), field_22027 = new class_1792(), field_8743 = new class_1792(), field_8267 = new class_1792();
    /** items the mod draws as its backpack, electronics and attachment models (their vanilla ids are not known to the stand-in, so they are named by the field) */
    public static final class_1792 field_8545 = new class_1792(class_2960.method_60655("minecraft", "field_8545")), field_8600 = new class_1792(class_2960.method_60655("minecraft", "field_8600")), field_23254 = new class_1792(class_2960.method_60655("minecraft", "field_23254"));
}

