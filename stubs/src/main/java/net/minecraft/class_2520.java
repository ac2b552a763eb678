// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** NbtElement: a compound is a class_2487; other tags are kept inside it as plain Java values. */
public interface class_2520 {
}
