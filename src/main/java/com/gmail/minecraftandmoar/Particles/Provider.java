/*
 * Particle factory that keeps the sprite set it was given and builds a new MuzzleSmokeParticle for
 * each spawn request, passing on the position and deltas.
 */
package com.gmail.minecraftandmoar.Particles;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2400;
import net.minecraft.class_4002;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class Provider implements class_707<class_2400>
{
    private final class_4002 sprites;

    public Provider(class_4002 sprites)
    {
        this.sprites = sprites;
    }

    @Override
    public @Nullable class_703 method_3090(class_2400 particleOptions, @NonNull class_638 clientLevel, double x, double y, double z, double dx, double dy, double dz, @NonNull class_5819 randomSource)
    {
        // The options and random source are ignored, so every particle shares one sprite set.
        return new MuzzleSmokeParticle(clientLevel, x, y, z, dx, dy, dz, this.sprites);
    }
}
