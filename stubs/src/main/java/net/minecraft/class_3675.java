// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/** Keyboard keys; the host keeps the GLFW codes that are held down. */
public class class_3675 {
    /**
     * isKeyPressed ignores its window here and reads this set instead of asking GLFW.
     */
    public static final Set<Integer> HELD = new HashSet<>();

    /** isKeyPressed */
    public static boolean method_15987(class_1041 window, int code) { return HELD.contains(code); }

    public record class_306(class_307 type, int code) {
        /** getCode */
        public int method_1444() { return code; }
    }

    public enum class_307 {
        field_1668, field_1671, field_1672;

        /** createFromCode */
        public class_306 method_1447(int code) { return new class_306(this, code); }
    }
}
