/*
 * Client-side particle that sets its starting motion, a short random lifetime and a reduced scale
 * in the constructor. Each tick it runs the base tick, rebinds its sprite through method_74306,
 * then adds a small upward push; Provider creates one per spawn.
 */
package com.gmail.minecraftandmoar.Particles;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4002;
import net.minecraft.class_638;
import net.minecraft.class_708;

@Environment(EnvType.CLIENT)
public class MuzzleSmokeParticle extends class_708
{
    protected MuzzleSmokeParticle(class_638 level, double x, double y, double z, double dx, double dy, double dz, class_4002 sprites)
    {
        super(level, x, y, z, sprites, 1);

        this.field_3852 = dx;
        // The y component is dy plus a fixed lift of 0.04, plus a random amount scaled by 0.02.
        this.field_3869 = dy + 0.04 + this.field_3840.method_43057() * 0.02;
        this.field_3850 = dz;

        this.field_3844 = -0.015F;

        this.field_28786 = 0.01F;
        this.field_3847 = 8 + this.field_3840.method_43048(6);

        this.field_17867 *= 0.2F + this.field_3840.method_43057() * 0.05F;

        this.field_62636 = 0.85F;
    }

    @Override
    public void method_3070()
    {
        super.method_3070();
        this.method_74306(this.field_17866);
        
        this.field_3869 += 0.002;
    }
   
}
