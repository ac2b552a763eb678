// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Keeps the codec of each payload id, one registry a direction. */
public final class PayloadTypeRegistry<B extends ByteBuf> {
    private static final PayloadTypeRegistry<ByteBuf> C2S = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<ByteBuf> S2C = new PayloadTypeRegistry<>();
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new LinkedHashMap<>();

    public static PayloadTypeRegistry<ByteBuf> playC2S() { return C2S; }
    public static PayloadTypeRegistry<ByteBuf> playS2C() { return S2C; }

    /**
     * Returns nothing here; Fabric API's register returns the registered id paired with its codec.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.comp_2242(), codec) != null)
            throw new IllegalArgumentException("Packet type " + id.comp_2242() + " is already registered!");
    }

    @SuppressWarnings("unchecked")
    public <T extends class_8710> class_9139<? super B, T> get(class_2960 id) { return (class_9139<? super B, T>) codecs.get(id); }
}
