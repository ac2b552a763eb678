// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** AFTER_INIT is fired by the host after a screen's init; the per-screen events live as long as the screen. */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = Event.of(l -> (c, s, w, h) -> l.forEach(x -> x.afterInit(c, s, w, h)));
    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();
    private static final Map<class_437, Event<Remove>> REMOVE = new WeakHashMap<>();

    public static Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> Event.of(l -> (sc, g, x, y, d) -> l.forEach(e -> e.afterRender(sc, g, x, y, d))));
    }

    public static Event<Remove> remove(class_437 screen) {
        return REMOVE.computeIfAbsent(screen, s -> Event.of(l -> sc -> l.forEach(e -> e.onRemove(sc))));
    }

    /** The host's part: a screen is (re)initialised, its old per-screen listeners are dropped. */
    public static void beforeInit(class_437 screen) {
        AFTER_RENDER.remove(screen);
        REMOVE.remove(screen);
        ScreenMouseEvents.clear(screen);
        ScreenKeyboardEvents.clear(screen);
    }

    public interface AfterInit { void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight); }
    public interface AfterRender { void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta); }
    public interface Remove { void onRemove(class_437 screen); }
}
