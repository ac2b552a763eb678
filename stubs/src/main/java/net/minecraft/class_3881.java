// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ModelWithArms. */
public interface class_3881 {
}
