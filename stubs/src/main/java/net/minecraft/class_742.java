// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/**
 * The skin here is a settable field, whereas Minecraft reads it from the player list entry.
 */
public class class_742 extends class_1657 {
    public class_742() {}
    public class_742(class_638 world, com.mojang.authlib.GameProfile profile) { super(world, profile); }
    /** getSkin */
    public class_8685 method_52814() { return skin; }
    /** the skin: wide arms unless set */
    public class_8685 skin = new class_8685(class_7920.field_41123);

    private final class_11902 likeState = new class_11902();
    /** the player-like render state (walk bob) */ public class_11902 method_74192() { return likeState; }
}
