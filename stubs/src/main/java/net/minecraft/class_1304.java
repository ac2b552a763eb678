// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public enum class_1304 {
    /** MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD */
    field_6173, field_6171, field_6166, field_6172, field_6174, field_6169;

    /** isArmorSlot */
    public boolean method_46643() { return ordinal() >= 2; }
}
