// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** GameStateChangeS2CPacket(reason, value). */
public record class_2668(class_2668.class_5402 reason, float value) {
    /** RAIN_STARTED, RAIN_STOPPED, RAIN_GRADIENT_CHANGED */
    public static final class_5402 field_25646 = new class_5402(1), field_25647 = new class_5402(2), field_25652 = new class_5402(7);
    /** getReason */
    public class_5402 method_11491() { return reason; }
    /** Reason */
    public static class class_5402 {
        final int id;
        public class_5402(int id) { this.id = id; }
    }
}
