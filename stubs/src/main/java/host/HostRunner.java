// Stand-in for the host (Fabric Loader and the Minecraft client): the host runner that starts the mod and feeds it host events.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.*;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.*;

/**
 * Does Fabric Loader's and the Minecraft client's part: starts the client entrypoints of
 * fabric.mod.json, then reads host events one a line and prints what a player would see or the
 * server would get.
 */
public final class HostRunner {
    public static PrintStream out = System.out;
    private static boolean started;

    public static void print(String line) { out.println(line); }

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) handle(line);
        stop();
        System.exit(0); // the client ends its process, whatever worker threads are left
    }

    /** Loader part: each client entrypoint in order, then CLIENT_STARTED. Runs once a JVM. */
    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        // There is no window: GLFW gets the NULL window and answers as it does before it is
        // initialised, instead of LWJGL refusing the NULL handle.
        System.setProperty("org.lwjgl.util.NoChecks", "true");
        applyConstructorInvoker("com.gmail.minecraftandmoar.mixin.RegionFileStorageInvoker");
        JsonElement mod;
        try (var r = new InputStreamReader(HostRunner.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(r);
        }
        class_310 client = class_310.method_1551();
        for (JsonElement e : mod.getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            String name = e.getAsString();
            Class<?> type;
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException missing) {
                // A missing entrypoint class is only reported and skipped here; Fabric Loader
                // fails to start the game instead.
                print("entrypoint " + name + " not in the build, skipped");
                continue;
            }
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
            print("entrypoint " + name);
        }
        // The client builds its player renderers once its resources are loaded.
        class_5617.class_5618 context = new class_5617.class_5618();
        // The event fires once, for one renderer; the client fires it for every living-entity
        // renderer it builds.
        LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker()
                .registerRenderers(new class_1299<>(), new class_1007<class_742>(context, false), feature -> { }, context);
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
    }

    /**
     * Mixin's part for the mod's one static invoker, which no host class can implement: the
     * interface is defined before the mod loads, in its applied form, each {@code @Invoker("<init>")}
     * body replaced by the constructor call of the target it returns.
     */
    private static void applyConstructorInvoker(String name) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = HostRunner.class.getResourceAsStream("/" + name.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, 0);
        }
        for (MethodNode m : node.methods) {
            if (m.visibleAnnotations == null || m.visibleAnnotations.stream().noneMatch(a ->
                    a.desc.equals("Lorg/spongepowered/asm/mixin/gen/Invoker;") && a.values.contains("<init>"))) continue;
            String target = Type.getReturnType(m.desc).getInternalName();
            InsnList body = new InsnList();
            body.add(new TypeInsnNode(Opcodes.NEW, target));
            body.add(new InsnNode(Opcodes.DUP));
            int slot = 0;
            for (Type arg : Type.getArgumentTypes(m.desc)) {
                body.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), slot));
                slot += arg.getSize();
            }
            body.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, target, "<init>",
                    Type.getMethodDescriptor(Type.VOID_TYPE, Type.getArgumentTypes(m.desc)), false));
            body.add(new InsnNode(Opcodes.ARETURN));
            m.instructions = body;
            m.tryCatchBlocks.clear();
            m.localVariables = null;
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        Class<?> samePackage = Class.forName(name.substring(0, name.lastIndexOf('.')) + ".SlotPosAccessor");
        MethodHandles.privateLookupIn(samePackage, MethodHandles.lookup()).defineClass(writer.toByteArray());
    }

    public static void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(class_310.method_1551());
    }

    /** One host event; a bad line prints an error line and is otherwise ignored. */
    public static void handle(String line) {
        String[] w = line.trim().split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        try {
            switch (w[0]) {
                case "", "#" -> { }
                case "join" -> join();
                case "leave" -> leave();
                case "tick" -> { for (int i = arg.isEmpty() ? 1 : Integer.parseInt(arg); i > 0; i--) tick(); }
                case "frame" -> frame();
                case "recv" -> {
                    String[] p = arg.split("\\s+");
                    byte[] bytes = p.length > 1 ? ByteBufUtil.decodeHexDump(p[1]) : new byte[0];
                    ClientPlayNetworking.receive(class_2960.method_60654(p[0]), Unpooled.wrappedBuffer(bytes));
                }
                case "key" -> { key(arg).press(true); key(arg).press(false); }
                case "hold" -> key(arg).press(true);
                case "release" -> key(arg).press(false);
                case "cmd" -> command(arg);
                case "chat" -> chat(arg);
                case "click" -> {
                    String[] p = arg.split("\\s+");
                    click(Double.parseDouble(p[0]), Double.parseDouble(p[1]), p.length > 2 ? Integer.parseInt(p[2]) : 0);
                }
                case "press" -> press(Integer.parseInt(arg));
                case "scroll" -> scroll(Double.parseDouble(arg));
                default -> print("error unknown event: " + line);
            }
        } catch (Exception | Error e) {
            print("error " + line + ": " + e);
        }
    }

    private static class_304 key(String translationKey) {
        for (class_304 k : class_304.ALL) if (k.method_1431().equals(translationKey)) return k;
        throw new IllegalArgumentException("no key binding " + translationKey);
    }

    private static void join() {
        class_310 client = class_310.method_1551();
        class_634 handler = new class_634();
        class_638 world = new class_638();
        class_746 player = new class_746(world, handler);
        world.method_53875(player);
        client.connect(handler, world, player);
        // Every join registers into the same static dispatcher with a null registry access; Fabric
        // API registers into a new dispatcher on each join and passes a registry access.
        ClientCommandRegistrationCallback.EVENT.invoker().register(ClientCommandManager.DISPATCHER, null);
        // The packet sender handed to join listeners drops whatever it is given, unlike the
        // client's, which sends to the server.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, p -> { }, client);
    }

    private static void leave() {
        class_310 client = class_310.method_1551();
        if (client.method_1562() == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
        client.connect(null, null, null);
    }

    private static void tick() {
        class_310 client = class_310.method_1551();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
        for (int n = client.tasks.size(); n > 0; n--) client.tasks.poll().run();
        if (client.field_1687 != null) client.field_1687.method_18116();
        if (client.field_1755 != null) client.field_1755.method_25393();
        else if (client.field_1724 != null && client.field_1690.field_1822.method_1436())
            client.method_1507(new class_490(client.field_1724));
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    private static void frame() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null) {
            WorldRenderContext ctx = new WorldRenderContext() {
                final class_4587 matrices = new class_4587();
                public class_757 gameRenderer() { return client.field_1773; }
                public class_4587 matrices() { return matrices; }
                public class_4597 consumers() { return client.method_22940().method_23000(); }
                public class_11659 commandQueue() { return null; }
            };
            WorldRenderEvents.BEFORE_ENTITIES.invoker().render(ctx);
            WorldRenderEvents.AFTER_ENTITIES.invoker().render(ctx);
            WorldRenderEvents.BEFORE_TRANSLUCENT.invoker().render(ctx);
            WorldRenderEvents.END_MAIN.invoker().render(ctx);
        }
        class_332 g = new class_332();
        if (client.field_1724 != null) HudRenderCallback.EVENT.invoker().onHudRender(g, client.method_61966());
        class_437 screen = client.field_1755;
        if (screen != null) {
            int mx = (int) client.field_1729.method_1603(), my = (int) client.field_1729.method_1604();
            screen.method_25394(g, mx, my, 0f);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, g, mx, my, 0f);
        }
        g.drawDeferred();
    }

    private static void command(String text) {
        String root = text.split("\\s+")[0];
        if (ClientCommandManager.DISPATCHER.hasCommand(root)) {
            try {
                ClientCommandManager.DISPATCHER.execute(text, new FabricClientCommandSource() { });
            } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                class_310.method_1551().field_1705.method_1743().method_1812(class_2561.method_43470(e.getMessage()));
            }
        } else {
            class_310.method_1551().method_1562().method_45730(text);
        }
    }

    /** A game message from the server. */
    private static void chat(String text) {
        class_2561 message = class_2561.method_43470(text);
        if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false)) return;
        class_310.method_1551().field_1705.method_1743().method_1812(message);
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, false);
    }

    private static void click(double x, double y, int button) {
        class_437 screen = class_310.method_1551().field_1755;
        if (screen == null) throw new IllegalStateException("no screen open");
        class_310.method_1551().field_1729.moveTo(x, y);
        screen.method_16014(x, y);
        class_11909 c = new class_11909(x, y, button);
        if (ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, c)) screen.method_25402(c, false);
        screen = class_310.method_1551().field_1755;
        if (screen != null && ScreenMouseEvents.allowMouseRelease(screen).invoker().allowMouseRelease(screen, c)) screen.method_25406(c);
    }

    private static void press(int code) {
        class_437 screen = class_310.method_1551().field_1755;
        if (screen == null) {
            for (class_304 k : class_304.ALL) if (k.boundKey().method_1444() == code) { k.press(true); k.press(false); }
            return;
        }
        class_11908 k = new class_11908(code, 0, 0);
        if (ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, k)) screen.method_25404(k);
    }

    private static void scroll(double amount) {
        class_437 screen = class_310.method_1551().field_1755;
        if (screen == null) throw new IllegalStateException("no screen open");
        double x = class_310.method_1551().field_1729.method_1603(), y = class_310.method_1551().field_1729.method_1604();
        if (ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, x, y, 0, amount)) screen.method_25401(x, y, 0, amount);
    }
}
