// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_10866 implements com.mojang.blaze3d.systems.RenderPass {
}
