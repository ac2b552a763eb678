// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** LivingEntityRenderer<entity, render state, model>. */
public abstract class class_922<T extends class_1309, S extends class_10042, M> implements class_3883<S, M> {
    /** model */
    protected M field_4737;
    /** getModel */
    @Override public M method_4038() { return field_4737; }

    /** getTexture(state) */
    public abstract class_2960 method_3885(S state);
}
