// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_11658 {
    /** entity render states of this frame */ public final java.util.List<class_10017> field_61735 = new java.util.ArrayList<>();
}
