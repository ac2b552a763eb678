// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799();

    private final class_1792 item;
    private int count;
    private final java.util.Map<class_9331<?>, Object> components = new java.util.HashMap<>();

    private class_1799() { item = null; count = 0; }
    public class_1799(class_1792 item) { this(item, 1); }
    public class_1799(class_1792 item, int count) { this.item = item; this.count = count; }
    /** ItemStack(RegistryEntry<Item>) */
    public class_1799(class_6880<class_1792> entry) { this(entry.comp_349(), 1); }

    /** isEmpty */
    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }
    /** getItem (air when empty) */
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    /** isIn(tag) */
    public boolean method_31573(class_6862<class_1792> tag) { return tag.contains(method_7909()); }
    /** get(component), null when not set */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) { return (T) components.get(type); }
    /** set(component, value): returns the previous value */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) { return (T) (value == null ? components.remove(type) : components.put(type, value)); }
    /** getCount / setCount */
    public int method_7947() { return method_7960() ? 0 : count; }
    /** isOf(item) */
    public boolean method_31574(class_1792 item) { return method_7909() == item; }
    /** copy */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, count);
        c.components.putAll(components);
        return c;
    }
    /** getName: the item id's path (no translations here) */
    public class_2561 method_7964() { return class_2561.method_43470(method_7909().id().method_12832()); }
    /** isDamageable / getMaxDamage / getDamage */
    public boolean method_7963() { return method_7936() > 0; }
    public int method_7936() { Integer m = method_58694(class_9334.MAX_DAMAGE); return m == null ? 0 : m; }
    /**
     * The stored damage is returned as is; Minecraft clamps getDamage to between 0 and the max
     * damage.
     */
    public int method_7919() { Integer d = method_58694(class_9334.DAMAGE); return d == null ? 0 : d; }
    /** getTooltip: the name, the lore lines, then Fabric's ItemTooltipCallback. */
    public java.util.List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        java.util.List<class_2561> lines = new java.util.ArrayList<>();
        lines.add(method_7964());
        class_9290 lore = method_58694(class_9334.field_49632);
        if (lore != null) lines.addAll(lore.comp_2400());
        net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, type, lines);
        return lines;
    }

    /** CODEC: a stack from its NBT form {id, count, components: {custom_data, lore, equippable, max_damage, damage}}. */
    public static final com.mojang.serialization.Codec<class_1799> field_24671 = new com.mojang.serialization.Codec<>() {
        public <T> com.mojang.serialization.DataResult<class_1799> parse(com.mojang.serialization.DynamicOps<T> ops, T input) {
            // Only an NBT compound is accepted as input, whatever ops is passed; Minecraft's item
            // stack codec decodes from any DynamicOps format.
            if (!(input instanceof class_2487 nbt) || !(nbt.method_10580("id") instanceof String id))
                return com.mojang.serialization.DataResult.error("Not an item stack: " + input);
            class_1799 stack;
            try {
                // Any count is taken here, even zero or a negative one. Minecraft's codec refuses
                // a count outside 1 to 99.
                stack = new class_1799(class_1792.byId(class_2960.method_60654(id)), nbt.method_68083("count", 1));
                class_2487 comps = nbt.method_68568("components");
                for (String key : comps.method_10541()) {
                    Object v = comps.method_10580(key);
                    switch (key) {
                        case "minecraft:custom_data" -> { if (v instanceof class_2487 c) stack.method_57379(class_9334.field_49628, class_9279.method_57456(c)); }
                        case "minecraft:lore" -> {
                            java.util.List<class_2561> lines = new java.util.ArrayList<>();
                            if (v instanceof java.util.List<?> l) for (Object o : l)
                                lines.add(class_2561.method_43470(o instanceof class_2487 t ? t.method_68564("text", "") : String.valueOf(o)));
                            stack.method_57379(class_9334.field_49632, new class_9290(lines));
                        }
                        case "minecraft:equippable" -> {
                            if (v instanceof class_2487 c) {
                                String slot = c.method_68564("slot", "");
                                int i = java.util.List.of("mainhand", "offhand", "feet", "legs", "chest", "head").indexOf(slot);
                                if (i >= 0) stack.method_57379(class_9334.field_54196, new class_10192(class_1304.values()[i]));
                            }
                        }
                        case "minecraft:max_damage" -> { if (v instanceof Number n) stack.method_57379(class_9334.MAX_DAMAGE, n.intValue()); }
                        case "minecraft:damage" -> { if (v instanceof Number n) stack.method_57379(class_9334.DAMAGE, n.intValue()); }
                        // Component keys other than these five are dropped silently here, while
                        // Minecraft's codec decodes every registered component type.
                        default -> { }
                    }
                }
            } catch (RuntimeException e) {
                return com.mojang.serialization.DataResult.error(e.toString());
            }
            return com.mojang.serialization.DataResult.success(stack);
        }
    };
    /** isItemBarVisible: a damageable stack that has taken damage */
    public boolean method_31578() { return method_7963() && method_7919() > 0; }
}

