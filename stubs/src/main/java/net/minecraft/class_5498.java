// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Perspective: first person, third person back, third person front. */
public enum class_5498 {
    field_26664, field_26665, field_26666;
    /** isFirstPerson */
    public boolean method_31034() { return this == field_26664; }
}
