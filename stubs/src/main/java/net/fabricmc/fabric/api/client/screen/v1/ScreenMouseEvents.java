// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_11909;
import net.minecraft.class_437;

/** Per-screen checks the host asks before handing mouse input to the screen; any false cancels it. */
public final class ScreenMouseEvents {
    private static final Map<class_437, Event<AllowMouseClick>> CLICK = new WeakHashMap<>();
    private static final Map<class_437, Event<AllowMouseDrag>> DRAG = new WeakHashMap<>();
    private static final Map<class_437, Event<AllowMouseRelease>> RELEASE = new WeakHashMap<>();
    private static final Map<class_437, Event<AllowMouseScroll>> SCROLL = new WeakHashMap<>();

    /**
     * Each of these four makes the event on first request for any screen, even one never
     * initialised, where Fabric API throws instead.
     */
    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return CLICK.computeIfAbsent(screen, s -> Event.of(l -> (sc, e) -> l.stream().allMatch(x -> x.allowMouseClick(sc, e))));
    }

    public static Event<AllowMouseDrag> allowMouseDrag(class_437 screen) {
        return DRAG.computeIfAbsent(screen, s -> Event.of(l -> (sc, e, dx, dy) -> l.stream().allMatch(x -> x.allowMouseDrag(sc, e, dx, dy))));
    }

    public static Event<AllowMouseRelease> allowMouseRelease(class_437 screen) {
        return RELEASE.computeIfAbsent(screen, s -> Event.of(l -> (sc, e) -> l.stream().allMatch(x -> x.allowMouseRelease(sc, e))));
    }

    public static Event<AllowMouseScroll> allowMouseScroll(class_437 screen) {
        return SCROLL.computeIfAbsent(screen, s -> Event.of(l -> (sc, x, y, h, v) -> l.stream().allMatch(e -> e.allowMouseScroll(sc, x, y, h, v))));
    }

    static void clear(class_437 screen) { CLICK.remove(screen); DRAG.remove(screen); RELEASE.remove(screen); SCROLL.remove(screen); }

    public interface AllowMouseClick { boolean allowMouseClick(class_437 screen, class_11909 click); }
    public interface AllowMouseDrag { boolean allowMouseDrag(class_437 screen, class_11909 click, double deltaX, double deltaY); }
    public interface AllowMouseRelease { boolean allowMouseRelease(class_437 screen, class_11909 click); }
    public interface AllowMouseScroll { boolean allowMouseScroll(class_437 screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount); }
}
