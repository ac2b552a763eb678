// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 pos;
    protected class_239(class_243 pos) { this.pos = pos; }
    /** getPos */
    public class_243 method_17784() { return pos; }
    /** getType */
    public abstract class_240 method_17783();
    /** Type: MISS, BLOCK, ENTITY */
    public enum class_240 { field_1333, field_1332, field_1331 }
}

