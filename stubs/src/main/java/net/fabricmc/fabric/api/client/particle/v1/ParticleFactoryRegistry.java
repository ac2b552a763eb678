// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2396;
import net.minecraft.class_2394;
import net.minecraft.class_4002;
import net.minecraft.class_707;

/** Keeps each particle type's factory, built from the type's sprite set. */
public final class ParticleFactoryRegistry {
    private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();
    public final Map<class_2396<?>, class_707<?>> factories = new HashMap<>();

    public static ParticleFactoryRegistry getInstance() { return INSTANCE; }

    public <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> constructor) {
        // Built at once with a new sprite set; Fabric API builds the factory when the particle
        // sprites load.
        factories.put(type, constructor.create(new class_4002()));
    }

    public interface PendingParticleFactory<T extends class_2394> { class_707<T> create(class_4002 spriteSet); }
}
