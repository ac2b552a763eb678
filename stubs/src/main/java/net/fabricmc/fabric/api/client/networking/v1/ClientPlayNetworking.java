// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Receivers by payload id; send() encodes with the registered codec and prints it as the server would get it. */
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** True while connected and the payload's type is registered to the server. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        // Only local registration is checked here; Fabric API also needs the server to have
        // announced the channel.
        return class_310.method_1551().method_1562() != null && PayloadTypeRegistry.playC2S().get(type.comp_2242()) != null;
    }

    public static void send(class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        class_9139<? super ByteBuf, class_8710> codec = PayloadTypeRegistry.playC2S().get(id);
        if (codec == null) throw new IllegalArgumentException("Payload " + id + " is not registered to be sent");
        if (class_310.method_1551().method_1562() == null) throw new IllegalStateException("Cannot send packets when not in game!");
        // No server gets the packet: its encoded bytes are printed as hex instead.
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, payload);
        host.HostRunner.print("sent " + id + " " + ByteBufUtil.hexDump(buf));
    }

    /** The runner's part: decodes the bytes with the S2C codec and hands the payload to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(class_2960 id, ByteBuf buf) {
        class_9139<? super ByteBuf, class_8710> codec = PayloadTypeRegistry.playS2C().get(id);
        if (codec == null) throw new IllegalArgumentException("no codec registered for " + id);
        class_8710 payload = codec.decode(buf);
        if (buf.isReadable()) throw new IllegalArgumentException(buf.readableBytes() + " bytes left after decoding " + id);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler == null) throw new IllegalArgumentException("no receiver registered for " + id);
        class_310 client = class_310.method_1551();
        handler.receive(payload, new Context() {
            public class_310 client() { return client; }
            public class_746 player() { return client.field_1724; }
        });
    }

    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }

    public interface Context {
        class_310 client();
        class_746 player();
    }
}
