// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Buffer builder storage. */
public class class_4599 {
    private final class_4597.class_4598 entity = new class_4597.class_4598();

    /** getEntityVertexConsumers */
    public class_4597.class_4598 method_23000() { return entity; }
}
