package com.gmail.minecraftandmoar.gui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_746;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Collapsible item tooltips, client-side via ItemTooltipCallback:
 *
 *  - Without shift only the item name, a DETAILS header and a
 *    "Hold Shift to expand" hint remain.
 *  - While shift is held the DETAILS header is inserted below the name,
 *    followed by "Insured by <TRADER>" when the local player is the insured
 *    owner, and then the full original tooltip.
 */
@Environment(EnvType.CLIENT)
public final class WeaponLoreTooltip {

    private WeaponLoreTooltip() {}

    private static boolean registered = false;

    public static void register() {
        if (registered) return;
        // Guards against repeated calls adding a second listener that would insert the header
        // twice.
        registered = true;
        ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> apply(stack, lines));
    }

    /** True when the stack is the weapon item. */
    public static boolean isWeapon(class_1799 stack) {
        return stack != null && stack.method_31574(class_1802.field_8184);
    }

    /**
     * The insuring trader read from the ins_* tags in PublicBukkitValues when
     * the local player is the insured owner; otherwise null.
     */
    public static String insurerOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        class_9279 cd = stack.method_58694(class_9334.field_49628);
        if (cd == null) return null;
        class_2487 bukkit = cd.method_57461().method_68568("PublicBukkitValues");
        // A missing compound reads back empty and is treated as not insured.
        if (bukkit.method_33133()) return null;
        class_746 self = class_310.method_1551().field_1724;
        // A missing owner tag reads as "", which never matches a UUID string. No local player, as
        // before a world is loaded, also means no insurer.
        if (self == null || !self.method_5667().toString().equals(bukkit.method_68564("tarkraft:ins_owner", ""))) return null;
        String trader = bukkit.method_68564("tarkraft:ins_trader", "");
        // An empty trader name is folded to null, so callers only ever see a non-empty name or
        // null.
        return trader.isEmpty() ? null : trader;
    }

    /** True when the stack has at least one lore line. */
    private static boolean hasLore(class_1799 stack) {
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        return lore != null && !lore.comp_2400().isEmpty();
    }

    private static void apply(class_1799 stack, List<class_2561> lines) {
        // The empty check also keeps getFirst() below from failing.
        if (stack == null || stack.method_7960() || lines.isEmpty()) return;
        String insurer = insurerOf(stack);
        // Without an insurer there is only a DETAILS header to collapse when
        // lore is hidden underneath.
        if (insurer == null && !(hasLore(stack) && lines.size() > 1)) return;

        boolean open = class_310.method_1551().method_74187();
        // These RGB values match ACCENT and LABEL in TarkovUI without the alpha byte.
        class_5250 header = class_2561.method_43470(open ? "\u25be " : "\u25b8 ")
                .method_27696(class_2583.field_24360.method_36139(0x6E6A58).method_10978(false))
                .method_10852(class_2561.method_43470("DETAILS")
                        .method_27696(class_2583.field_24360.method_36139(0xC9C6B8).method_10978(false)));

        if (open) {
            // Expanded: DETAILS header right below the name, the insurer line
            // after it, then the original tooltip body unchanged.
            int at = 1;
            // Index 0 is the item name, so the header goes to index 1 and the insurer line to
            // index 2.
            lines.add(at++, header);
            if (insurer != null) {
                lines.add(at, class_2561.method_43470("Insured by " + insurer)
                        .method_27696(class_2583.field_24360.method_10977(class_124.field_1065).method_10978(false)));
            }
        } else {
            // Collapsed: only the item name, the header and the hint remain.
            class_2561 name = lines.getFirst();
            // This also drops any insurer line, so the insurer only shows when expanded.
            lines.clear();
            lines.add(name);
            lines.add(header);
            // This color matches LABEL_DIM in TarkovUI.
            lines.add(class_2561.method_43470("Hold Shift to expand")
                    .method_27696(class_2583.field_24360.method_36139(0x8C897D).method_10978(false)));
        }
    }
}
