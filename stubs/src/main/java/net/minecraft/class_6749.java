// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** BlendingData: static map chunks have none. */
public class class_6749 {
    /** fromSerialized */
    public static class_6749 method_61807(Object serialized) { return null; }
}
