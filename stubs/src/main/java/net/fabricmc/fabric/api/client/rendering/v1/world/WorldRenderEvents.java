// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;

/** Fired in frame order by the host: BEFORE_ENTITIES, AFTER_ENTITIES, BEFORE_TRANSLUCENT, END_MAIN. */
public final class WorldRenderEvents {
    public static final Event<Listener> BEFORE_ENTITIES = Event.of(l -> c -> l.forEach(x -> x.render(c)));
    public static final Event<Listener> AFTER_ENTITIES = Event.of(l -> c -> l.forEach(x -> x.render(c)));
    public static final Event<Listener> BEFORE_TRANSLUCENT = Event.of(l -> c -> l.forEach(x -> x.render(c)));
    public static final Event<Listener> END_MAIN = Event.of(l -> c -> l.forEach(x -> x.render(c)));

    public interface Listener { void render(WorldRenderContext context); }
}
