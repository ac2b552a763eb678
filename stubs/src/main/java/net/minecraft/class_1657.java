// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_1657 extends class_11890 {
    private com.mojang.authlib.GameProfile profile;
    public class_1657() {}
    public class_1657(class_1937 world, com.mojang.authlib.GameProfile profile) { super(world); this.profile = profile; this.uuid = profile.id(); }
    private final class_1661 inventory = new class_1661(this);
    /** getInventory */
    public class_1661 method_31548() { return inventory; }
    /** playerScreenHandler */
    public final class_1723 field_7498 = new class_1723(inventory, false, this);
    /** getEquippedStack: the main hand is the selected hotbar slot. */
    @Override public class_1799 method_6118(class_1304 slot) { return slot == class_1304.field_6173 ? inventory.method_5438(inventory.method_67532()) : super.method_6118(slot); }
    /** isSpectator: a plain field (false by default). */
    public boolean spectator;
    public boolean method_7325() { return spectator; }
    /** getStandingEyeHeight of a standing player */
    @Override public float method_5751() { return 1.62f; }
    /** getDimensions(pose): standing 0.6 x 1.8, crouching 0.6 x 1.5, swimming 0.6 x 0.6 */ public class_4048 method_18377(class_4050 pose) { return new class_4048(0.6f, pose == class_4050.field_18081 ? 1.5f : pose == class_4050.field_18079 ? 0.6f : 1.8f); }
    /** currentScreenHandler */
    public class_1703 field_7512 = new class_1703();
    /** whether the vanilla (creative) inventory is used: a plain field, false by default */ public boolean creativeInventory;
    public boolean method_56992() { return creativeInventory; }
}
