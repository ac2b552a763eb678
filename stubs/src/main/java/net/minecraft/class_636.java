// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The interaction manager. */
public class class_636 {
}
