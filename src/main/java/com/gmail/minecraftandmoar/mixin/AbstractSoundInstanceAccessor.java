/*
 * Gives client-side code a generated setter for the repeat field of class_1102, so its looping
 * flag can be changed from outside.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1102;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_1102.class)
public interface AbstractSoundInstanceAccessor {
    @Accessor("repeat")
    void setRepeat(boolean repeat);
}
