// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** BlockState: the state of a block (one per block). The stand-in world itself is air; static map chunks hold others. */
public class class_2680 {
    /**
     * isAir is true only for this instance; BlockState asks the block, so cave air and void air
     * count there too.
     */
    public static final class_2680 AIR = new class_2680(null);
    private final class_2248 block;
    class_2680(class_2248 block) { this.block = block; }
    /** getBlock */
    public class_2248 method_26204() { return block == null ? class_2246.field_10124 : block; }
    /** isOf */
    public boolean method_27852(class_2248 b) { return method_26204() == b; }
    /** isIn */
    public boolean method_26164(class_6862<class_2248> tag) { return tag.contains(method_26204()); }
    /** isAir */
    public boolean method_26215() { return this == AIR; }
    /** getSoundGroup */
    public class_2498 method_26231() { return class_2498.field_11544; }
    /** getFluidState */
    public class_3610 method_26227() { return block instanceof class_2404 f ? f.fluid : class_3610.EMPTY; }
    /**
     * Prints BlockState{id}, whereas a game state prints Block{id} followed by any properties.
     */
    @Override public String toString() { return "BlockState{" + class_7923.field_41175.method_10221(method_26204()) + "}"; }
    /** isOpaqueFullCube: any block that is neither air nor a fluid */ public boolean method_26216() { return block != null && !(block instanceof class_2404); }
}

