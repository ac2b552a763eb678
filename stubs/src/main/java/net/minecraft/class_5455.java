// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

/** DynamicRegistryManager of the connection. */
public class class_5455 {
    /** getOps */
    public <T> class_6903<T> method_57093(DynamicOps<T> ops) { return new class_6903<>(ops); }
}
