// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Vertex consumer provider; the plain renderer keeps no vertices. */
public interface class_4597 {
    /** getBuffer */
    class_4588 method_73477(class_1921 layer);

    /** Immediate */
    class class_4598 implements class_4597 {
        /**
         * Returns a consumer that drops every vertex, unlike Minecraft's buffered one.
         */
        @Override public class_4588 method_73477(class_1921 layer) { return new class_4588.Discard(); }

        /** draw(layer) */
        public void method_22994(class_1921 layer) { }

    }
}
