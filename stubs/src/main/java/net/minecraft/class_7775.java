// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Baker: handed out by the host's model loading (the stand-in has none). */
public interface class_7775 {
}

