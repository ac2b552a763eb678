/*
 * Exposes four private int fields of the handled screen class, so mod code can read the screen's
 * placement and size without subclassing it.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the handled screen's GUI origin (x, y) and background size (width, height). */
@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public interface HandledScreenAccessor {
    @Accessor("field_2776")
    int getX();

    @Accessor("field_2800")
    int getY();

    @Accessor("field_2792")
    int getWidth();

    @Accessor("field_2779")
    int getHeight();
}
