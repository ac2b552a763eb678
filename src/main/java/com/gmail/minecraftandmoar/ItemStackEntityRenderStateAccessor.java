package com.gmail.minecraftandmoar;

import com.gmail.minecraftandmoar.render.DroppedItemPhysics;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

/** Accessor for the item stack and drop pose attached to an item entity render state. */
@Environment(EnvType.CLIENT)
public interface ItemStackEntityRenderStateAccessor {
    /**
     * Item stack attached to this render state.
     */
    class_1799 eftmod_getStack();

    /** Attached drop pose. */
    DroppedItemPhysics.RenderPose eftmod_getDropPose();

    /**
     * Attaches the pose later returned by eftmod_getDropPose.
     */
    void eftmod_setDropPose(DroppedItemPhysics.RenderPose pose);
}
