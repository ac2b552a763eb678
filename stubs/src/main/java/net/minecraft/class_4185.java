// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ButtonWidget: runs its action when clicked. */
public class class_4185 extends class_339 {
    private final class_4241 onPress;
    protected class_4185(int x, int y, int w, int h, class_2561 message, class_4241 onPress) { super(x, y, w, h, message); this.onPress = onPress; }
    @Override protected void onPress() { onPress.onPress(this); }
    /** builder(message, onPress) */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }
    /** PressAction */
    public interface class_4241 { void onPress(class_4185 button); }
    /** Builder */
    public static class class_7840 {
        private final class_2561 message; private final class_4241 onPress; private int x, y, w = 150, h = 20;
        class_7840(class_2561 message, class_4241 onPress) { this.message = message; this.onPress = onPress; }
        /** dimensions(x, y, width, height) */
        public class_7840 method_46434(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; return this; }
        /** build */
        public class_4185 method_46431() { return new class_4185(x, y, w, h, message, onPress); }
    }
}
