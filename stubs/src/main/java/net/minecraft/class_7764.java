// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** SpriteContents: an image and its size. */
public class class_7764 implements com.gmail.minecraftandmoar.mixin.SpriteContentsAccessor {
    /** originalImage */
    final class_1011 field_40539;
    /**
     * The size here is that of the whole image, not of one animation frame as in Minecraft.
     */
    public class_7764(class_1011 image) { field_40539 = image; }
    @Override public class_1011 tarkraft$getOriginalImage() { return field_40539; }
    /** getWidth / getHeight */
    public int method_45807() { return field_40539 == null ? 0 : field_40539.method_4307(); }
    public int method_45815() { return field_40539 == null ? 0 : field_40539.method_4323(); }
}
