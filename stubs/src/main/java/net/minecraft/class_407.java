// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ConfirmLinkScreen. */
public class class_407 {
    /** open(parent, url): asks before opening a link; nothing is opened here. */
    public static void method_49623(class_437 parent, String url) { }
}
