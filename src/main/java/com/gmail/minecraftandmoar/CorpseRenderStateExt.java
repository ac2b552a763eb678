/*
 * Declares a setter and getter pair that attaches a CorpsePlayerEntity to an implementing object.
 */
package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface CorpseRenderStateExt {
    void eFTFabricMod$setCorpse(CorpsePlayerEntity corpse);
    CorpsePlayerEntity eFTFabricMod$getCorpse();
}
