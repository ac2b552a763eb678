// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** NbtOps: NBT as a data format. */
public class class_2509 implements com.mojang.serialization.DynamicOps<class_2520> {
    /** INSTANCE */
    public static final class_2509 field_11560 = new class_2509();
}
