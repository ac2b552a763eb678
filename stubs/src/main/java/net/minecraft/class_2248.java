// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Block: one state (its default) per block in the stand-in. */
public class class_2248 {
    private final class_2680 defaultState;
    public class_2248() { defaultState = new class_2680(this); }
    class_2248(class_2680 state) { defaultState = state; }
    /** getDefaultState */
    public class_2680 method_9564() { return defaultState; }
    /** getStateManager */
    public class_2689<class_2248, class_2680> method_9595() { return new class_2689<>(java.util.List.of(defaultState)); }
    @Override public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
