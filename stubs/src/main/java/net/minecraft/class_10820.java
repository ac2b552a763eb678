// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** UnbakedGeometry */
public interface class_10820 {
    class_10817 bake(class_10419 textures, class_7775 baker, class_3665 settings, class_10813 model);
}

