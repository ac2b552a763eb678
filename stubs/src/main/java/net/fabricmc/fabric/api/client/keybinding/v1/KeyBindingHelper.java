// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    public static final List<class_304> REGISTERED = new ArrayList<>();

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // Duplicates are accepted silently here; Fabric API throws IllegalArgumentException for a
        // binding registered twice or for two bindings with the same translation key.
        REGISTERED.add(keyBinding);
        // The options' allKeys list gains the binding, as the host's options do for modded keys.
        net.minecraft.class_315 options = net.minecraft.class_310.method_1551().field_1690;
        if (!java.util.Arrays.asList(options.field_1839).contains(keyBinding)) {
            options.field_1839 = java.util.Arrays.copyOf(options.field_1839, options.field_1839.length + 1);
            options.field_1839[options.field_1839.length - 1] = keyBinding;
        }
        return keyBinding;
    }

    public static class_3675.class_306 getBoundKeyOf(class_304 keyBinding) { return keyBinding.boundKey(); }
}
