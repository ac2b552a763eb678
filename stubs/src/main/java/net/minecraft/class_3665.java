// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ModelBakeSettings */
public interface class_3665 {
    /** getRotation */
    default class_4590 method_3509() { return class_4590.method_22931(); }
}

