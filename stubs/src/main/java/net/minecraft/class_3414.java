// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** A sound event: its id and an optional fixed range. */
public record class_3414(class_2960 comp_3319, java.util.Optional<Float> comp_3320) {
    /** of(id): variable range */
    public static class_3414 method_47908(class_2960 id) { return new class_3414(id, java.util.Optional.empty()); }
}
