// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The connection to the server: chat commands and messages go out as printed lines. */
public class class_634 {
    /** sendChatCommand */
    public void method_45730(String command) { host.HostRunner.print("command " + command); }

    /** sendChatMessage */
    public void method_45729(String message) { host.HostRunner.print("say " + message); }
}
