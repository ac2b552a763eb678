// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** A sound being played. */
public interface class_1113 {
    /** getId */
    class_2960 method_4775();

    /** getVolume */
    float method_4781();

    /** getPitch */
    float method_4782();

    /** createRandom */
    static class_5819 method_43221() { return class_5819.method_43053(); }

    /** attenuation type */
    enum class_1114 { field_5476, field_5478 }
}
