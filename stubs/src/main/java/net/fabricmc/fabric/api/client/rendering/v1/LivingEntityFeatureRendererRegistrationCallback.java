// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1299;
import net.minecraft.class_3887;
import net.minecraft.class_5617;
import net.minecraft.class_922;

/** Fired by the host as it builds each living-entity renderer. */
public interface LivingEntityFeatureRendererRegistrationCallback {
    Event<LivingEntityFeatureRendererRegistrationCallback> EVENT = Event.of(l -> (t, r, h, c) -> l.forEach(x -> x.registerRenderers(t, r, h, c)));

    void registerRenderers(class_1299<?> entityType, class_922<?, ?, ?> entityRenderer, RegistrationHelper registrationHelper, class_5617.class_5618 context);

    interface RegistrationHelper { void register(class_3887<?, ?> featureRenderer); }
}
