/*
 * Adds a client-only corpse slot to every class_10017 object through CorpseRenderStateExt, so code
 * holding one can attach a CorpsePlayerEntity and later read it back.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.CorpsePlayerEntity;
import com.gmail.minecraftandmoar.CorpseRenderStateExt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Environment(EnvType.CLIENT)
@Mixin(class_10017.class)
public class CorpseRenderStateMixin implements CorpseRenderStateExt {

    @Unique
    private CorpsePlayerEntity corpse;

    @Override
    public void eFTFabricMod$setCorpse(CorpsePlayerEntity entity) {
        this.corpse = entity;
    }

    @Override
    public CorpsePlayerEntity eFTFabricMod$getCorpse() {
        return corpse;
    }
}
