/*
 * Gives mod code access to three members of class_761. Casting an instance to this interface lets
 * a caller run method_72157 through the invoker and read field_45616 and field_4112 through the
 * accessors.
 */
package com.gmail.minecraftandmoar.mixin;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11532;
import net.minecraft.class_761;
import net.minecraft.class_769;
import net.minecraft.class_846;

import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Accesses the level renderer's chunk render preparation, visible sections and view area.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public interface LevelRendererInvoker {

    /**
     * The generated body passes all four arguments to method_72157 and returns its result
     * unchanged.
     */
    @Invoker("method_72157")
    class_11532 tarkraft$prepareChunkRenders(Matrix4fc chunkProjection, double camX, double camY, double camZ);

    @Accessor("field_45616")
    ObjectArrayList<class_846.class_851> tarkraft$getVisibleSections();

    @Accessor("field_4112")
    class_769 tarkraft$getViewArea();
}
