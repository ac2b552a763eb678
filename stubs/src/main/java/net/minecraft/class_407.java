// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ConfirmLinkScreen: asks before opening a link (nothing is opened here); closing it goes back to the parent. */
public class class_407 extends class_437 {
    private final class_437 parent;
    private final String url;

    private class_407(class_437 parent, String url) { super(class_2561.method_43470("Open link?")); this.parent = parent; this.url = url; }

    /** open(parent, url): the client shows this screen. */
    public static void method_49623(class_437 parent, String url) { class_310.method_1551().method_1507(new class_407(parent, url)); }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) { g.method_25300(field_22793, url, field_22789 / 2, 70, -1); }

    @Override
    public void method_25419() { field_22787.method_1507(parent); }
}
