// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_5617 {
    /** EntityRendererFactory.Context: the stand-in's needs nothing. */
    public static class class_5618 {
        public class_5618() { }
    }

}
