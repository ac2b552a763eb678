// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** PlayerEntityModel */
public class class_591 extends class_572<class_10055> {
}

