/*
 * Mixin accessor giving write access to the two int fields of class_1735 behind eft$setX and
 * eft$setY; @Mutable lets each setter write to a final field.
 */
package com.gmail.minecraftandmoar.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_1735.class)
public interface SlotPosAccessor {
    @Mutable
    @Accessor("field_7873")
    void eft$setX(int x);

    @Mutable
    @Accessor("field_7872")
    void eft$setY(int y);
}
