// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Language: the loaded translations; one instance until the language is reloaded. */
public class class_2477 {
    /**
     * Never replaced here, since no reload sets it.
     */
    private static final class_2477 INSTANCE = new class_2477();
    /** getInstance */
    public static class_2477 method_10517() { return INSTANCE; }
}
