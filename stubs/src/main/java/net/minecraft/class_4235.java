// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_4235 {
    /** SourceManager: one channel entry holding its OpenAL source. */
    public static class class_4236 {
        private final class_4224 source;
        public class_4236(class_4224 source) { this.source = source; }
        /** run: the action gets the source (the host runs it on the sound thread; here at once). */
        public void method_19735(java.util.function.Consumer<class_4224> action) { action.accept(source); }
    }
}
