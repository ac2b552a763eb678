// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** DataComponentTypes */
public class class_9334 {
    /** CUSTOM_DATA */
    public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data");
    /** CUSTOM_MODEL_DATA */
    public static final class_9331<class_9280> field_49637 = new class_9331<>("minecraft:custom_model_data");
    /** LORE */
    public static final class_9331<class_9290> field_49632 = new class_9331<>("minecraft:lore");
    /** EQUIPPABLE */
    public static final class_9331<class_10192> field_54196 = new class_9331<>("minecraft:equippable");
    /** MAX_DAMAGE, DAMAGE (read from NBT; the mod asks through class_1799) */
    static final class_9331<Integer> MAX_DAMAGE = new class_9331<>("minecraft:max_damage"), DAMAGE = new class_9331<>("minecraft:damage");
}

