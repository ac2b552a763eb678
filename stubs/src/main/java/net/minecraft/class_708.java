// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** A sprite-animated billboard particle over a sprite set. */
public class class_708 extends class_703 {
    /** spriteProvider */
    protected final class_4002 field_17866;
    /** scale */
    protected float field_17867;
    /** alpha the sprite fades to */
    protected float field_62636 = 1f;
    private int spriteIndex;
    protected class_708(class_638 world, double x, double y, double z, class_4002 sprites, float scale) {
        super(world, x, y, z); field_17866 = sprites; field_17867 = 0.1f * (field_3840.method_43057() * 0.5f + 0.5f) * 2.0f * scale;
    }
    /** updateSprite(spriteProvider): picks the sprite for the particle's age */
    public void method_74306(class_4002 sprites) { spriteIndex = field_3847 <= 0 ? 0 : Math.min(field_3866, field_3847) * 8 / Math.max(1, field_3847); }
    /**
     * This index runs from 0 to 8 using age and maxAge and ignores the sprite set it is given,
     * whereas Minecraft scales by the set's own size.
     */
    public int spriteIndex() { return spriteIndex; }
    public float scale() { return field_17867; }
}

