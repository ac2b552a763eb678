// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ConnectScreen: the stand-in opens no connection; it prints what the client would connect to. */
public class class_412 {
    /** connect(parent, client, address, info, quickPlay, cookieStorage) */
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info, boolean quickPlay, Object cookieStorage) {
        host.HostRunner.print("connect " + address);
    }
}
