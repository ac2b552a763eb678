// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** RegistryKey: a registry id and a value id. */
public record class_5321<T>(class_2960 registry, class_2960 value) {
}
