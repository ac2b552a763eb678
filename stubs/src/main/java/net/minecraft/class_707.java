// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** ParticleFactory */
public interface class_707<T> {
    /** createParticle */
    class_703 method_3090(T parameters, class_638 world, double x, double y, double z, double dx, double dy, double dz, class_5819 random);
}

