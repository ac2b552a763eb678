// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** FeatureRenderer: draws one layer on an entity with the context's model. */
public abstract class class_3887<S, M> {
    private final class_3883<S, M> context;
    public class_3887(class_3883<S, M> context) { this.context = context; }
    /** getContextModel */
    public M method_17165() { return context.method_4038(); }
    /** render */
    public abstract void method_4199(class_4587 matrices, class_11659 queue, int light, S state, float limbAngle, float limbDistance);
}

