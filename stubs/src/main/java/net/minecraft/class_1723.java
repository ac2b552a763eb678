// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** PlayerScreenHandler: the 46 slots of the player's own inventory screen, at their vanilla places. */
public class class_1723 extends class_1703 {
    public class_1723(class_1661 inv, boolean onServer, class_1657 owner) {
        method_7621(new class_1735(new class_1731(), 0, 154, 28));                       // 0: crafting result
        class_1277 craft = new class_1277(4);
        for (int i = 0; i < 4; i++) method_7621(new class_1735(craft, i, 98 + (i % 2) * 18, 18 + (i / 2) * 18)); // 1-4: crafting grid
        for (int i = 0; i < 4; i++) method_7621(new class_1735(inv, 39 - i, 8, 8 + i * 18));  // 5-8: head, chest, legs, feet
        for (int i = 9; i < 36; i++) method_7621(new class_1735(inv, i, 8 + (i - 9) % 9 * 18, 84 + (i - 9) / 9 * 18)); // 9-35: main
        for (int i = 0; i < 9; i++) method_7621(new class_1735(inv, i, 8 + i * 18, 142));     // 36-44: hotbar
        method_7621(new class_1735(inv, 40, 77, 62));                                       // 45: offhand
    }
}
