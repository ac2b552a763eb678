// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public interface class_2596<T> {
}
