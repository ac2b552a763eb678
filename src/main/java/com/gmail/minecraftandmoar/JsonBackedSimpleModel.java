/*
 * Record that pairs a name with a class_10820 geometry and serves as a class_10813.
 */
package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10813;
import net.minecraft.class_10820;

import org.jetbrains.annotations.NotNull;

@Environment(EnvType.CLIENT)
public record JsonBackedSimpleModel(String name, class_10820 geometry) implements class_10813 {

    /**
     * Returns the constant "eft" whatever the name component holds.
     */
    @NotNull
    public String debugName() {
        return "eft";
    }
}
