// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_11908;
import net.minecraft.class_437;

public final class ScreenKeyboardEvents {
    private static final Map<class_437, Event<AllowKeyPress>> PRESS = new WeakHashMap<>();

    /**
     * This makes the event on first request for any screen, even one never initialised, where
     * Fabric API throws.
     */
    public static Event<AllowKeyPress> allowKeyPress(class_437 screen) {
        return PRESS.computeIfAbsent(screen, s -> Event.of(l -> (sc, e) -> l.stream().allMatch(x -> x.allowKeyPress(sc, e))));
    }

    static void clear(class_437 screen) { PRESS.remove(screen); }

    public interface AllowKeyPress { boolean allowKeyPress(class_437 screen, class_11908 key); }
}
