// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** PlayerSkinProvider: every profile gets the default (wide) skin */
public class class_1071 {
    /** supplySkinTextures(profile, requireSecure) */
    public java.util.function.Supplier<class_8685> method_73544(com.mojang.authlib.GameProfile profile, boolean requireSecure) { return () -> new class_8685(class_7920.field_41123); }
}
