// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_353 {
    /** the options added to the list */ public final java.util.List<class_7172<?>> options = new java.util.ArrayList<>();
    /** addAll(options) */ public void method_20408(class_7172<?>[] opts) { options.addAll(java.util.List.of(opts)); }
}
