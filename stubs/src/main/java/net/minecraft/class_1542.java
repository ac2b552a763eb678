// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ItemEntity */
public class class_1542 extends class_1297 {
    private class_1799 stack;
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) { super(world); method_5814(x, y, z); this.stack = stack; }
}

