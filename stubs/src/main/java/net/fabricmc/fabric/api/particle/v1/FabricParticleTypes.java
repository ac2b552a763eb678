// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.particle.v1;

import net.minecraft.class_2400;

public final class FabricParticleTypes {
    public static class_2400 simple(boolean alwaysSpawn) { return new class_2400(alwaysSpawn); }
}
