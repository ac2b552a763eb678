// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_10419 {
    public static class class_10420 {
        public static class class_10421 {
        }
    }
    public static class class_10423 {
    }
}
