// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_2338 {
    public static class class_2339 {
    }
}
