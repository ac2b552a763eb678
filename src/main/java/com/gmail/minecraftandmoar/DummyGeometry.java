/*
 * Record that carries only a transformation and meets the class_10820 contract with a bake method
 * that always fails.
 */
package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10419;
import net.minecraft.class_10813;
import net.minecraft.class_10817;
import net.minecraft.class_10820;
import net.minecraft.class_3665;
import net.minecraft.class_7775;
import net.minecraft.class_809;

@Environment(EnvType.CLIENT)
public record DummyGeometry(class_809 transformation) implements class_10820 {

    /**
     * Any call throws UnsupportedOperationException, so this geometry can supply its
     * transformation but can never be baked.
     */
    @Override
    public class_10817 bake(class_10419 textureSlots, class_7775 modelBaker, class_3665 modelState, class_10813 modelDebugName) {
        throw new UnsupportedOperationException("DummyGeometry doesn't support rebaking");
    }
}
