/*
 * Exposes class_1088's spriteAtlasManager field through a generated getter; callers cast a
 * class_1088 instance to this interface to use it.
 */
package com.gmail.minecraftandmoar.mixin;

import net.minecraft.class_1088;
import net.minecraft.class_4724;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1088.class)
public interface MixinModelLoader {

    @Accessor("spriteAtlasManager")
    class_4724 getSpriteAtlasManager();

}
