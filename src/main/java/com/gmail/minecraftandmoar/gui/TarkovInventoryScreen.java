package com.gmail.minecraftandmoar.gui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The player inventory built on {@link TarkovScreen}; this class says which menu slots
 * form each column and where the armor, crafting and offhand slots go.
 */
@Environment(EnvType.CLIENT)
public class TarkovInventoryScreen extends TarkovScreen<net.minecraft.class_1723> {

    public TarkovInventoryScreen(net.minecraft.class_1657 player) {
        // The menu is player.field_7498, which belongs to the player and outlives this screen.
        super(player.field_7498, player, net.minecraft.class_2561.method_43470("Tarkraft"));
    }

    /** Whether the inventory-open packet was already sent for this screen. */
    private boolean announced;

    @Override
    protected void method_25426() {
        super.method_25426();
        // The packet is sent once per screen instance, even if init runs again.
        if (!announced) {
            announced = true;
            // Sent only when the receiving side has registered the channel.
            if (net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.canSend(TarkovStatsClient.InventoryOpenPacket.PACKET_ID)) {
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new TarkovStatsClient.InventoryOpenPacket());
            }
        }
    }

    @Override
    protected void collectPlayerSlots(List<net.minecraft.class_1735> hotbar, List<net.minecraft.class_1735> main) {
        // Menu indices 36..44 form the hotbar and 9..35 the main rows.
        for (int i = 36; i < 45; i++) hotbar.add(field_2797.field_7761.get(i));
        for (int i = 9; i < 36; i++) main.add(field_2797.field_7761.get(i));
    }

    @Override
    protected boolean hasGearSlots() { return true; }

    @Override
    protected void placeGearSlots(boolean g) {
        List<net.minecraft.class_1735> slots = field_2797.field_7761;
        // Slots at -10000 lie offscreen, which hides them.
        int h = -10000;

        // Armor: menu indices 5..8 = helmet, chest, legs, boots
        for (int i = 0; i < 4; i++) {
            net.minecraft.class_1735 s = slots.get(5 + i);
            if (g) ScrollColumn.move(s, armorX + 2, armorY(i) + 2);
            else ScrollColumn.move(s, h, h);
        }
        // Crafting grid: menu indices 1..4
        for (int i = 0; i < 4; i++) {
            net.minecraft.class_1735 s = slots.get(1 + i);
            if (g) ScrollColumn.move(s, sideX + (i % 2) * 20 + 2, craftY + (i / 2) * 20 + 2);
            else ScrollColumn.move(s, h, h);
        }
        // The crafting result is always hidden; the offhand is shown with the gear.
        ScrollColumn.move(slots.get(0), h, h);
        net.minecraft.class_1735 off = slots.get(45);
        if (g) ScrollColumn.move(off, armorX + 2, offhandY() + 2);
        else ScrollColumn.move(off, h, h);
    }

    /** Moves every slot back to its vanilla inventory position. */
    private void restoreVanillaSlots() {
        List<net.minecraft.class_1735> slots = field_2797.field_7761;
        ScrollColumn.move(slots.get(0), 154, 28);
        for (int i = 0; i < 4; i++) {
            ScrollColumn.move(slots.get(1 + i), 98 + (i % 2) * 18, 18 + (i / 2) * 18);
            ScrollColumn.move(slots.get(5 + i), 8, 8 + (i) * 18);
        }
        for (int i = 9; i < 36; i++) {
            int idx = i - 9;
            ScrollColumn.move(slots.get(i), 8 + (idx % 9) * 18, 84 + (idx / 9) * 18);
        }
        for (int i = 36; i < 45; i++) ScrollColumn.move(slots.get(i), 8 + (i - 36) * 18, 142);
        ScrollColumn.move(slots.get(45), 77, 62);
    }

    @Override
    public void method_25432() {
        // Slot positions live in the shared player menu, so they are reset to the 18-pixel vanilla
        // grid before closing.
        restoreVanillaSlots();
        super.method_25432();
    }
}
