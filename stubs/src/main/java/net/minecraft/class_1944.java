// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** LightType: SKY, BLOCK */
public enum class_1944 {
    field_9284, field_9282
}
