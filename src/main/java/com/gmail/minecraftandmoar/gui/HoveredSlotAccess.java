package com.gmail.minecraftandmoar.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;

/**
 * Exposes a container screen's hovered slot.
 */
@Environment(EnvType.CLIENT)
public interface HoveredSlotAccess {
    /**
     * Implemented by container screens so other code can read the slot they treat as hovered.
     */
    class_1735 eft$hoveredSlot();
}
