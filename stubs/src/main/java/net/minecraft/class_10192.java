// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** EquippableComponent: the slot it is worn in. */
public record class_10192(class_1304 comp_3174) {
}
