// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_757;

/** What a world render listener is handed for the frame. */
public interface WorldRenderContext {
    class_757 gameRenderer();
    class_4587 matrices();
    class_4597 consumers();
    class_11659 commandQueue();
    default net.minecraft.class_761 worldRenderer() { return net.minecraft.class_310.method_1551().field_1769; }
}
