// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

/** RegistryOps: ops that can look up registry entries (the stand-in's registries are global). */
public class class_6903<T> implements DynamicOps<T> {
    public final DynamicOps<T> delegate;
    public class_6903(DynamicOps<T> delegate) { this.delegate = delegate; }
}
