// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Session: the signed-in user (the local player's name and UUID) */
public class class_320 {
    private final String username;
    private final java.util.UUID uuid;
    public class_320(String username, java.util.UUID uuid) { this.username = username; this.uuid = uuid; }
    /** getUsername */
    public String method_1676() { return username; }
    /** getUuidOrNull */
    public java.util.UUID method_44717() { return uuid; }
}
