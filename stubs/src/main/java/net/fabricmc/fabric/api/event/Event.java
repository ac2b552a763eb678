// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Keeps its listeners; {@link #invoker()} calls them all through the combining function. */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> combine;

    public Event(Function<List<T>, T> combine) { this.combine = combine; }

    public void register(T listener) { listeners.add(listener); }

    public T invoker() { return combine.apply(List.copyOf(listeners)); }

    public static <T> Event<T> of(Function<List<T>, T> combine) { return new Event<>(combine); }
}
