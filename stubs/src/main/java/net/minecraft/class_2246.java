// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Blocks: each registered in class_7923.field_41175 under its id. */
public class class_2246 {
    private static class_2248 register(String id, class_2248 block) { return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", id), block); }
    /**
     * Only these blocks are registered here, so looking up any other id finds nothing. Minecraft
     * registers every block.
     */
    public static final class_2248 field_10124 = register("air", new class_2248(class_2680.AIR));
    public static final class_2248 field_10340 = register("stone", new class_2248());
    public static final class_2248 field_10474 = register("granite", new class_2248());
    public static final class_2248 field_10508 = register("diorite", new class_2248());
    public static final class_2248 field_10115 = register("andesite", new class_2248());
    /**
     * Each block here has only its default state, so properties such as a grass block's snowy
     * flag, a log's axis, leaf distance, snow layers or water level do not exist.
     */
    public static final class_2248 field_10219 = register("grass_block", new class_2248());
    public static final class_2248 field_10566 = register("dirt", new class_2248());
    public static final class_2248 field_10253 = register("coarse_dirt", new class_2248());
    public static final class_2248 field_10520 = register("podzol", new class_2248());
    public static final class_2248 field_10445 = register("cobblestone", new class_2248());
    public static final class_2248 field_10161 = register("oak_planks", new class_2248());
    public static final class_2248 field_9975 = register("spruce_planks", new class_2248());
    public static final class_2248 field_10148 = register("birch_planks", new class_2248());
    public static final class_2248 field_10075 = register("dark_oak_planks", new class_2248());
    public static final class_2248 field_10382 = register("water", new class_2404(class_3610.WATER));
    public static final class_2248 field_10102 = register("sand", new class_2248());
    public static final class_2248 field_10534 = register("red_sand", new class_2248());
    public static final class_2248 field_10255 = register("gravel", new class_2248());
    public static final class_2248 field_10431 = register("oak_log", new class_2248());
    public static final class_2248 field_10037 = register("spruce_log", new class_2248());
    public static final class_2248 field_10511 = register("birch_log", new class_2248());
    public static final class_2248 field_10306 = register("jungle_log", new class_2248());
    public static final class_2248 field_10533 = register("acacia_log", new class_2248());
    public static final class_2248 field_10010 = register("dark_oak_log", new class_2248());
    public static final class_2248 field_10503 = register("oak_leaves", new class_2248());
    public static final class_2248 field_9988 = register("spruce_leaves", new class_2248());
    public static final class_2248 field_10539 = register("birch_leaves", new class_2248());
    public static final class_2248 field_10335 = register("jungle_leaves", new class_2248());
    public static final class_2248 field_10098 = register("acacia_leaves", new class_2248());
    public static final class_2248 field_10035 = register("dark_oak_leaves", new class_2248());
    public static final class_2248 field_54714 = register("pale_oak_leaves", new class_2248());
    public static final class_2248 field_9979 = register("sandstone", new class_2248());
    public static final class_2248 field_9989 = register("mossy_cobblestone", new class_2248());
    public static final class_2248 field_10477 = register("snow", new class_2248());
    public static final class_2248 field_10295 = register("ice", new class_2248());
    public static final class_2248 field_10491 = register("snow_block", new class_2248());
    public static final class_2248 field_10460 = register("clay", new class_2248());
    public static final class_2248 field_10515 = register("netherrack", new class_2248());
    public static final class_2248 field_10114 = register("soul_sand", new class_2248());
    public static final class_2248 field_10402 = register("mycelium", new class_2248());
    public static final class_2248 field_10225 = register("packed_ice", new class_2248());
    public static final class_2248 field_10194 = register("dirt_path", new class_2248());
    public static final class_2248 field_10384 = register("blue_ice", new class_2248());
    public static final class_2248 field_10499 = register("barrier", new class_2248());
    public static final class_2248 field_22090 = register("soul_soil", new class_2248());
    public static final class_2248 field_22091 = register("basalt", new class_2248());
    public static final class_2248 field_23869 = register("blackstone", new class_2248());
    public static final class_2248 field_27114 = register("calcite", new class_2248());
    public static final class_2248 field_27165 = register("tuff", new class_2248());
    public static final class_2248 field_28685 = register("rooted_dirt", new class_2248());
    public static final class_2248 field_28888 = register("deepslate", new class_2248());
    public static final class_2248 field_29031 = register("cobbled_deepslate", new class_2248());
    public static final class_2248 field_37576 = register("mud", new class_2248());
    public static final class_2248 field_10458 = register("black_concrete", new class_2248());
    public static final class_2248 field_10038 = register("gray_concrete", new class_2248());
    /** Loading this class registers the blocks (the host's bootstrap); called from class_7923. */
    static void bootstrap() {}
}
