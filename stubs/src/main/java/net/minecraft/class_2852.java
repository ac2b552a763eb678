// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SerializedChunk: the parts of a chunk's NBT the stand-in reads: "sections" (each "Y" and
 * "block_states" {palette of {Name}, packed data}, "BlockLight"/"SkyLight" bytes), "InhabitedTime",
 * "isLightOn". Block names not registered read as air. Heightmaps, block entities, ticks are not read.
 */
public record class_2852(Object comp_2953, long comp_2949, Object comp_2951, Map<class_2902.class_2903, long[]> comp_2955,
                         boolean comp_2958, List<class_9898> comp_2959) {
    /** fromNbt(world, palettesFactory, nbt): null when the NBT holds no sections list */
    public static class_2852 method_61794(class_1937 world, Object palettes, class_2487 nbt) {
        if (!(nbt.method_10580("sections") instanceof class_2499 list)) return null;
        List<class_9898> sections = new ArrayList<>();
        for (Object o : list) {
            if (!(o instanceof class_2487 tag) || !(tag.method_10580("Y") instanceof Number y)) continue;
            // The section's biomes stay plains, because its biomes entry is not read, unlike
            // SerializedChunk.
            class_2826 section = tag.method_10562("block_states").map(class_2852::readStates).orElse(null);
            sections.add(new class_9898(y.intValue(), section,
                    tag.method_10580("BlockLight") instanceof byte[] b ? b : null, tag.method_10580("SkyLight") instanceof byte[] s ? s : null));
        }
        long inhabited = nbt.method_10580("InhabitedTime") instanceof Number n ? n.longValue() : 0L;
        boolean lightOn = nbt.method_10580("isLightOn") instanceof Number l && l.intValue() != 0;
        return new class_2852(null, inhabited, null, Map.of(), lightOn, sections);
    }

    /** Palette plus data packed at max(4, bits for the palette) bits an entry, entries not spanning longs. */
    private static class_2826 readStates(class_2487 blockStates) {
        class_2826 section = new class_2826();
        List<class_2680> palette = new ArrayList<>();
        if (blockStates.method_10580("palette") instanceof class_2499 p) for (Object e : p) {
            String name = e instanceof class_2487 c ? c.method_68564("Name", "minecraft:air") : "minecraft:air";
            // A palette entry's Properties are ignored, so every entry becomes its block's default
            // state; SerializedChunk keeps the stored properties.
            palette.add(class_7923.field_41175.method_10223(class_2960.method_60654(name)).map(r -> r.comp_349().method_9564()).orElse(class_2246.field_10124.method_9564()));
        }
        if (palette.isEmpty()) return section;
        long[] data = blockStates.method_10580("data") instanceof long[] d ? d : null;
        int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(palette.size() - 1)), perLong = 64 / bits;
        for (int i = 0; i < 4096; i++) {
            int index = 0;
            if (data != null && palette.size() > 1 && i / perLong < data.length) index = (int) (data[i / perLong] >>> (i % perLong * bits) & ((1L << bits) - 1));
            section.method_12256(i & 15, i >> 8, (i >> 4) & 15, index < palette.size() ? palette.get(index) : class_2680.AIR);
        }
        return section;
    }

    /** SectionData(y, section, blockLight, skyLight) */
    public record class_9898(int comp_2963, class_2826 comp_2964, byte[] comp_2965, byte[] comp_2966) {
    }
}
