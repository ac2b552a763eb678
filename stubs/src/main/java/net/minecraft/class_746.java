// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The local player. */
public class class_746 extends class_742 {
    /** networkHandler */
    public final class_634 field_3944;

    public class_746(class_638 world, class_634 networkHandler) {
        super(world, new com.mojang.authlib.GameProfile(class_310.method_1551().method_1548().method_44717(), class_310.method_1551().method_1548().method_1676()));
        this.field_3944 = networkHandler;
    }

    /** sendMessage(text, overlay): to the action bar or the chat. */
    public void method_7353(class_2561 text, boolean overlay) {
        if (overlay) class_310.method_1551().field_1705.method_1758(text, false);
        else class_310.method_1551().field_1705.method_1743().method_1812(text);
    }
}
