/*
 * Short-lived effect holding a position and an effect type; tick advances its age, and isDead and
 * getAlpha read that age.
 */
package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public class ExplosionFX {
    private final class_243 pos;

    private final int effectType;

    private int age = 0;
    private final int maxAge = 3;

    public ExplosionFX(class_243 pos, int effectType) {
        this.pos = pos;

        this.effectType = effectType;
    }

    public void tick() {
        age++;
    }

    public boolean isDead() {
        // Age starts at 0, so this becomes true only after the fourth tick.
        return age > maxAge;
    }

    public float getAlpha() {
        // Float division gives 1, 0.67, 0.33 and 0 for ages 0 to 3.
        return 1f - ((float) age / maxAge);
    }

    public class_243 getPos() {
        return pos;
    }

    public int getEffectType() {
        return effectType;
    }
}
