// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** EntityDimensions: width and height. */
public record class_4048(float width, float height) {
    /** getBoxAt(pos): centred on x/z, standing on y */
    public class_238 method_30757(class_243 p) { double w = width / 2.0; return new class_238(p.field_1352 - w, p.field_1351, p.field_1350 - w, p.field_1352 + w, p.field_1351 + height, p.field_1350 + w); }
}
