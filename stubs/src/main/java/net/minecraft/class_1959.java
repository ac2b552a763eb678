// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_1959 {
    /**
     * Precipitation is rain at any position here, while Minecraft gives snow where a position is
     * cold enough.
     */
    public static final class_1959 PLAINS = new class_1959();
    /** getPrecipitation(pos, seaLevel) */
    public class_1963 method_48162(class_2338 pos, int seaLevel) { return class_1963.field_9382; }
    /** Precipitation: NONE, RAIN, SNOW */
    public enum class_1963 { field_9384, field_9382, field_9383 }
    /** getGrassColorAt / getFoliageColor: plains colours */
    public int method_8711(double x, double z) { return 0xFF91BD59; }
    public int method_8698() { return 0xFF77AB2F; }
}

