// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The connection to the server: chat commands and messages go out as printed lines. */
public class class_634 {
    /** getPlayerListEntry(uuid): the stand-in keeps no player list */
    public class_640 method_2871(java.util.UUID id) { return null; }
    /** sendChatCommand */
    public void method_45730(String command) { host.HostRunner.print("command " + command); }


    /** getPlayerList: the entries the server listed (none are listed here unless added) */
    public java.util.Collection<class_640> method_45732() { return playerList; }
    public final java.util.List<class_640> playerList = new java.util.ArrayList<>();

    /** getRegistryManager */
    public class_5455 method_29091() { return registries; }
    private final class_5455 registries = new class_5455();
}
