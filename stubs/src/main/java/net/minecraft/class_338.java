// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The chat HUD: each message added is printed. */
public class class_338 {
    /** addMessage */
    public void method_1812(class_2561 message) { host.HostRunner.print("chat " + message.getString()); }
}
