// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;
import net.minecraft.class_310;

public interface FabricClientCommandSource {
    /** Shown in the chat HUD. */
    default void sendFeedback(class_2561 message) { class_310.method_1551().field_1705.method_1743().method_1812(message); }
}
