// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientLifecycleEvents {
    public static final Event<ClientStarted> CLIENT_STARTED = Event.of(l -> c -> l.forEach(x -> x.onClientStarted(c)));
    public static final Event<ClientStopping> CLIENT_STOPPING = Event.of(l -> c -> l.forEach(x -> x.onClientStopping(c)));

    public interface ClientStarted { void onClientStarted(class_310 client); }
    public interface ClientStopping { void onClientStopping(class_310 client); }
}
