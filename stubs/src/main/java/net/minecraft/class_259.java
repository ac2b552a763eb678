// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_259 {
    /** cuboid(box) */ public static class_265 method_1078(class_238 box) { return new class_265(java.util.List.of(box)); }
}
