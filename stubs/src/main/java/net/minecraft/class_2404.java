// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** FluidBlock: water and lava. */
public class class_2404 extends class_2248 {
    final class_3610 fluid;
    class_2404(class_3610 fluid) { this.fluid = fluid; }
}
