// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_11902 {
    /** walk-bob phase and amplitude at tickDelta: plain fields */ public float bobPhase, bobAmplitude;
    public float method_74205(float delta) { return bobPhase; }
    public float method_74204(float delta) { return bobAmplitude; }
}
