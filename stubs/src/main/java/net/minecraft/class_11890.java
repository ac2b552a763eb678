// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The player-like living entity (players and their look-alikes). */
public class class_11890 extends class_1309 {
    public class_11890() {}
    public class_11890(class_1937 world) { super(world); }
}
