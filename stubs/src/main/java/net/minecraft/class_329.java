// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The in-game HUD: the action bar and the chat. */
public class class_329 {
    private final class_338 chat = new class_338();

    /** getChatHud */
    public class_338 method_1743() { return chat; }

    /** setOverlayMessage */
    public void method_1758(class_2561 message, boolean tinted) { host.HostRunner.print("actionbar " + message.getString()); }
}
