// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_640 {
    private final com.mojang.authlib.GameProfile profile;
    public class_640(com.mojang.authlib.GameProfile profile) { this.profile = profile; }
    /** getProfile */ public com.mojang.authlib.GameProfile method_2966() { return profile; }
    /** getSkinTextures: the default (wide) skin */ public class_8685 method_52810() { return new class_8685(class_7920.field_41123); }
}
