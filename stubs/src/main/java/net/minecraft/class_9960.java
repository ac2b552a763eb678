// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_9960 {
    /** MAIN_ONLY: the main target's id */ public static final java.util.Set<class_2960> field_53902 = java.util.Set.of(class_2960.method_60655("minecraft", "main"));
}
