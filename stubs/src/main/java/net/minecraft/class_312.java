// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The mouse: whether the cursor is locked (captured by the game). */
public class class_312 {
    /**
     * Locking only sets this flag, unlike the game, which also centers and hides the cursor.
     */
    private boolean locked;
    /** lockCursor / unlockCursor / isCursorLocked */
    public void method_1612() { locked = true; }
    public void method_1610() { locked = false; }
    public boolean method_1613() { return locked; }
    /** isLeftButtonPressed: no mouse button is held here. */
    public boolean method_1608() { return false; }
    /** getX / getY: the cursor in window pixels (the host runner's last click; GUI scale 1). */
    public double method_1603() { return cursorX; }
    public double method_1604() { return cursorY; }
    private double cursorX, cursorY;
    /** The host's part: the cursor moves. */
    public void moveTo(double x, double y) { cursorX = x; cursorY = y; }
    /** getScaledX / getScaledY(window) */
    public double method_68879(class_1041 window) { return method_1603() * window.method_4486() / window.method_4489(); }
    public double method_68883(class_1041 window) { return method_1604() * window.method_4502() / window.method_4506(); }
}
