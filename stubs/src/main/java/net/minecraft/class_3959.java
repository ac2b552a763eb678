// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_3959 {
    public static class class_242 {
    }
    public static class class_3960 {
    }
}
