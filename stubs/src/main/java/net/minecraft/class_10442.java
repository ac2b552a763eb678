// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ItemModelManager: fills an item render state (one empty layer for a non-empty stack: the stand-in has no models). */
public class class_10442 {
    /** update(state, stack, displayContext, world, owner, seed) */
    public void method_65598(class_10444 state, class_1799 stack, class_811 context, class_1937 world, class_11566 owner, int seed) {
        state.method_65605();
        if (stack != null && !stack.method_7960()) state.method_65601();
    }
}

