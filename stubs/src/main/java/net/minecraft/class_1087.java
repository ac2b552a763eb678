// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** BlockStateModel */
public interface class_1087 {
    /** addParts */
    void method_68513(class_5819 random, java.util.List<class_10889> parts);
    /** particleSprite */
    class_1058 method_68511();
}
