// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

/** The client. One instance; the host runner moves its state (world, player, screen, ticks). */
public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    public final Queue<Runnable> tasks = new ArrayDeque<>();

    /** player, world, options, current screen */
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public class_437 field_1755;
    /** mouse, game renderer, world renderer, text renderer, in-game HUD, interaction manager */
    public final class_312 field_1729 = new class_312();
    public final class_757 field_1773 = new class_757();
    public final class_761 field_1769 = new class_761();
    public final class_327 field_1772 = new class_327();
    public final class_329 field_1705 = new class_329();
    public class_636 field_1761;
    /** run directory */
    public final File field_1697 = new File(".");
    private class_634 networkHandler;
    private final class_1041 window = new class_1041();
    private final class_9779 tickCounter = new class_9779();
    private final class_1144 soundManager = new class_1144();
    private final class_3300 resourceManager = new class_3300();
    private final class_4599 bufferBuilders = new class_4599();

    /** getInstance */
    public static class_310 method_1551() { return INSTANCE; }

    /** execute: queued for the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** submit */
    public CompletableFuture<Void> method_20493(Runnable task) { execute(task); return CompletableFuture.completedFuture(null); }

    /** isOnThread: the host runs everything on its one thread. */
    public boolean method_18854() { return true; }

    /** setScreen: removes the old screen, initialises the new one. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
        host.HostRunner.print("screen " + (screen == null ? "none" : screen.getClass().getName()));
    }

    /** getWindow */
    public class_1041 method_22683() { return window; }

    /** getRenderTickCounter */
    public class_9779 method_61966() { return tickCounter; }

    /** getNetworkHandler: there while in a world. */
    public class_634 method_1562() { return networkHandler; }

    /** getSoundManager */
    public class_1144 method_1483() { return soundManager; }

    /** getBufferBuilders */
    public class_4599 method_22940() { return bufferBuilders; }

    /** getResourceManager */
    public class_3300 method_1478() { return resourceManager; }

    /** isPaused */
    public boolean method_1493() { return false; }

    /** getCameraEntity */
    public class_1297 method_1560() { return field_1724; }

    /** scheduleStop */
    public void method_1592() { host.HostRunner.print("stop"); }

    /** The host's part: a world and the local player appear (null: they go). */
    public void connect(class_634 handler, class_638 world, class_746 player) {
        networkHandler = handler;
        field_1687 = world;
        field_1724 = player;
    }
}
