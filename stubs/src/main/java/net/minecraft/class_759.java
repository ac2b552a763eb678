// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** HeldItemRenderer: nothing is drawn */
public class class_759 {
    /** renderItem(tickDelta, matrices, queue, player, light) */
    public void method_22976(float delta, class_4587 matrices, class_11659 queue, class_746 player, int light) { }
}

