// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The render tick counter: partial tick 0 between ticks. */
public class class_9779 {
    /** getTickProgress */
    public float method_60637(boolean ignoreFreeze) { return 0f; }
    /** getLastFrameDuration (ticks) */
    public float method_60638() { return 1f; }
}
