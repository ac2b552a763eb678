// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** NativeImageBackedTexture: a texture made from an image (no GPU here). */
public class class_1043 extends class_1044 {
    private final class_1011 image;
    /**
     * Makes no GPU texture and ignores the name, unlike the game.
     */
    public class_1043(java.util.function.Supplier<String> name, class_1011 image) { this.image = image; }
    /** upload: nothing to upload to */
    public void method_4524() { }
}
