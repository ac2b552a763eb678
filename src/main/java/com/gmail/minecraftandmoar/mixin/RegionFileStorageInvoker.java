/*
 * Exposes class_2867's constructor as a static factory. Mixin replaces the body, so
 * tarkraft$create(info, folder, sync) returns a new instance.
 */
package com.gmail.minecraftandmoar.mixin;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2867;
import net.minecraft.class_9240;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_2867.class)
public interface RegionFileStorageInvoker {
    @Invoker("<init>")
    static class_2867 tarkraft$create(class_9240 info, Path folder, boolean sync) {
        // This line runs only if the mixin was not applied.
        throw new AssertionError();
    }
}
