// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

/** The client. One instance; the host runner moves its state (world, player, screen, ticks). */
public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    /**
     * Every task given to execute or submit waits here for the host's next tick, and submit's
     * future is complete before the task runs. The game runs a task from its own thread right away
     * unless a task is already running, and completes the future only after the task has run.
     */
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

    private final class_320 session = new class_320("Player", java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    /** getSession */
    public class_320 method_1548() { return session; }
    private final class_1071 skinProvider = new class_1071();
    /** getSkinProvider */
    public class_1071 method_1582() { return skinProvider; }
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
        if (field_1755 != null) {
            net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.remove(field_1755).invoker().onRemove(field_1755);
            field_1755.method_25432();
        }
        field_1755 = screen;
        // A null screen stays null and the cursor lock is left alone. The game shows a title or
        // death screen in place of null, and locks or unlocks the cursor.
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

    /** getItemModelManager */
    public class_10442 method_65386() { return itemModelManager; }
    private final class_10442 itemModelManager = new class_10442();

    /** getEntityRenderDispatcher */
    public class_898 method_1561() { return entityRenderDispatcher; }
    private final class_898 entityRenderDispatcher = new class_898();

    /** getTextureManager */


    public class_1060 method_1531() { return textureManager; }
    private final class_1060 textureManager = new class_1060();

    /** getBufferBuilders */

    public class_4599 method_22940() { return bufferBuilders; }

    /** getResourceManager */
    public class_3300 method_1478() { return resourceManager; }

    /** getAtlasManager: sprites of the stand-in span the whole atlas (u, v 0..1). */
    public SpriteAtlases method_72703() { return atlases; }
    private final SpriteAtlases atlases = new SpriteAtlases();
    /** The host's sprite atlases (the type is not named by the mod). */
    public static class SpriteAtlases {
        /**
         * Any id gets a new sprite on its first request, whereas the game's atlas gives its
         * missing-texture sprite for ids it does not hold.
         */
        private final java.util.Map<class_4730, class_1058> sprites = new java.util.HashMap<>();
        /** getSprite */
        public class_1058 method_73030(class_4730 id) { return sprites.computeIfAbsent(id, class_1058::new); }
    }


    /** isPaused */
    public boolean method_1493() { return false; }

    /** isShiftPressed: a Shift key (GLFW 340 / 344) is held */
    public boolean method_74187() { return class_3675.HELD.contains(340) || class_3675.HELD.contains(344); }

    /** getLanguageManager */
    public class_1076 method_1526() { return languageManager; }
    private final class_1076 languageManager = new class_1076();

    /** getGameProfile: the session's profile */
    public com.mojang.authlib.GameProfile method_53462() { return profile; }
    private final com.mojang.authlib.GameProfile profile = new com.mojang.authlib.GameProfile(java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes()), "Player");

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
    /** main framebuffer */ public final class_276 field_1689 = new class_276();
    public class_276 method_1522() { return field_1689; }
    /** getRenderTime: nanoseconds of the current frame */
    public long method_47600() { return System.nanoTime(); }
    private final ShaderLoader shaderLoader = new ShaderLoader();
    /** getShaderLoader */
    public ShaderLoader method_62887() { return shaderLoader; }
    /** The host's shader loader (its class is not named by the mod): no post effects are loaded. */
    public static class ShaderLoader {
        /** loadPostEffect(id, targets): none without a GPU */
        public class_279 method_62941(class_2960 id, java.util.Set<class_2960> targets) { return null; }
    }
    /** the menu music volume */ public float method_75759() { return 1f; }
    private final class_776 blockRenderManager = new class_776();
    /** getBlockRenderManager */
    public class_776 method_1541() { return blockRenderManager; }
    /** getDataFixer: the stand-in has none (its data is current) */
    public Object method_1543() { return null; }
}
