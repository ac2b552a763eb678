// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** EntityModel<render state>. */
public abstract class class_583<T> {
}
