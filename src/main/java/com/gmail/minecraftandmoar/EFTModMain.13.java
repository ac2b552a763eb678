package com.gmail.minecraftandmoar;

import io.netty.buffer.ByteBuf;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.NotNull;

/**
 * Client-side packet records on the "tarkov" namespace. Each one pairs a PACKET_ID with a codec,
 * and that codec's field order is the wire format, so both ends must agree on it field by field.
 */
@Environment(EnvType.CLIENT)
public class EFTModMain implements ClientModInitializer {
    public static UUID uuid;


    @Environment(EnvType.CLIENT)
    public record TriggerPacket(Boolean squeezed) implements class_8710 {
        /**
         * Each path under "tarkov" must be distinct across these records and must match the id
         * used by the peer, or the packet cannot be matched to its codec.
         */
        public static final class_8710.class_9154<TriggerPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "trigger"));
        public static final class_9139<ByteBuf, TriggerPacket> PACKET_CODEC =
                class_9139.method_56434(
                        CustomCodecs.BOOLEAN_CODEC, TriggerPacket::squeezed,
                        TriggerPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record AdsPacket(Boolean squeezed) implements class_8710 {
        public static final class_8710.class_9154<AdsPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "ads"));
        public static final class_9139<ByteBuf, AdsPacket> PACKET_CODEC =
                class_9139.method_56434(
                        CustomCodecs.BOOLEAN_CODEC, AdsPacket::squeezed,
                        AdsPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    /**
     * A negative rounds is sent as nothing and always decodes as -1, so -5 comes back as -1.
     * Decode can never produce any other negative value, because it reads the byte unsigned.
     */
    @Environment(EnvType.CLIENT)
    public record ReloadingPacket(byte reloadType, int rounds) implements class_8710 {
        public static final class_8710.class_9154<ReloadingPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "reload"));
        // rounds is only written when non-negative; a missing byte decodes as -1
        public static final class_9139<ByteBuf, ReloadingPacket> PACKET_CODEC = class_9139.method_56437(
                (ByteBuf buf, ReloadingPacket packet) -> {
                    buf.writeByte(packet.reloadType());
                    // The readability test on decode only works because rounds is the last field.
                    // If a field were added after it, an absent rounds could not be told apart,
                    // and the next field's first byte would be read as rounds.
                    if (packet.rounds() >= 0) {
                        // writeByte keeps only the low 8 bits, and decode reads the byte unsigned,
                        // so rounds survives unchanged only in the range 0 to 255. For example,
                        // 300 is sent as 300 & 0xFF = 44 and arrives as 44.
                        buf.writeByte(packet.rounds());
                    }
                },
                (ByteBuf buf) -> new ReloadingPacket(
                        buf.readByte(),
                        buf.isReadable() ? (int) buf.readUnsignedByte() : -1
                )
        );

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }

    }

    @Environment(EnvType.CLIENT)
    public record BackpackPacket(String playerUUID, int backpackCMD) implements class_8710 {
        public static final class_8710.class_9154<BackpackPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "backpack"));
        public static final class_9139<ByteBuf, BackpackPacket> PACKET_CODEC =
                class_9139.method_56435(
                        CustomCodecs.STRING_CODEC, BackpackPacket::playerUUID,
                        CustomCodecs.INT_CODEC, BackpackPacket::backpackCMD,
                        BackpackPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record LevelPacket(String playerName, int level) implements class_8710 {
        public static final class_8710.class_9154<LevelPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "lvl"));
        public static final class_9139<ByteBuf, LevelPacket> PACKET_CODEC =
                class_9139.method_56435(
                        CustomCodecs.STRING_CODEC, LevelPacket::playerName,
                        CustomCodecs.INT_CODEC, LevelPacket::level,
                        LevelPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record ModelsPacket(String modelId, String uuid, float x, float y, float z,
                               float yaw, float pitch, float roll)
            implements class_8710 {

        public static final class_8710.class_9154<ModelsPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "models"));

        public static final class_9139<ByteBuf, ModelsPacket> PACKET_CODEC =
                class_9139.method_65036(
                        CustomCodecs.STRING_CODEC, ModelsPacket::modelId,
                        CustomCodecs.STRING_CODEC, ModelsPacket::uuid,
                        CustomCodecs.FLOAT_CODEC, ModelsPacket::x,
                        CustomCodecs.FLOAT_CODEC, ModelsPacket::y,
                        CustomCodecs.FLOAT_CODEC, ModelsPacket::z,
                        CustomCodecs.FLOAT_CODEC, ModelsPacket::yaw,
                        CustomCodecs.FLOAT_CODEC, ModelsPacket::pitch,
                        CustomCodecs.FLOAT_CODEC, ModelsPacket::roll,
                        ModelsPacket::new
                );

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record HealPacket(int id) implements class_8710 {
        public static final class_8710.class_9154<HealPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "heal"));
        public static final class_9139<ByteBuf, HealPacket> PACKET_CODEC =
                class_9139.method_56434(
                        CustomCodecs.INT_CODEC, HealPacket::id,
                        HealPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record LimbUpdate(int id, int hp, int flags) implements class_8710 {
        public static final class_8710.class_9154<LimbUpdate> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "limbupdate"));
        public static final class_9139<ByteBuf, LimbUpdate> PACKET_CODEC =
                class_9139.method_56436(
                        CustomCodecs.INT_CODEC, LimbUpdate::id,
                        CustomCodecs.INT_CODEC, LimbUpdate::hp,
                        CustomCodecs.INT_CODEC, LimbUpdate::flags,
                        LimbUpdate::new);
        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }


    @Environment(EnvType.CLIENT)
    public record BackWeaponsPacket(String playerUUID, String weapon1CMD, String weapon2CMD) implements class_8710 {
        public static final class_8710.class_9154<BackWeaponsPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "backweapons"));
        public static final class_9139<ByteBuf, BackWeaponsPacket> PACKET_CODEC =
                class_9139.method_56436(
                        CustomCodecs.STRING_CODEC, BackWeaponsPacket::playerUUID,
                        CustomCodecs.STRING_CODEC, BackWeaponsPacket::weapon1CMD,
                        CustomCodecs.STRING_CODEC, BackWeaponsPacket::weapon2CMD,
                        BackWeaponsPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record NightVisionPacket(int nightVision) implements class_8710 {
        public static final class_8710.class_9154<NightVisionPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "nightvision"));

        public static final class_9139<ByteBuf, NightVisionPacket> PACKET_CODEC =
                class_9139.method_56434(
                        CustomCodecs.INT_CODEC, NightVisionPacket::nightVision,
                        NightVisionPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    /**
     * Carries no fields; only its PACKET_ID tells the receiver anything.
     */
    @Environment(EnvType.CLIENT)
    public record ToggleEmitterPacket() implements class_8710 {
        public static final class_8710.class_9154<ToggleEmitterPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "toggle_emitter"));
        /**
         * The record has no components, so every instance equals this one, and reusing a single
         * instance loses nothing.
         */
        public static final class_9139<ByteBuf, ToggleEmitterPacket> PACKET_CODEC =
                class_9139.method_56431(new ToggleEmitterPacket());

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record ReqAttPacket(String message) implements class_8710 {
        public static final class_8710.class_9154<ReqAttPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "req_att"));
        public static final class_9139<ByteBuf, ReqAttPacket> PACKET_CODEC =
                class_9139.method_56434(
                        CustomCodecs.STRING_CODEC, ReqAttPacket::message,
                        ReqAttPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record MapPacket(String mapName) implements class_8710 {
        public static final class_8710.class_9154<MapPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "map_packet"));
        public static final class_9139<ByteBuf, MapPacket> PACKET_CODEC =
                class_9139.method_56434(
                        CustomCodecs.STRING_CODEC, MapPacket::mapName,
                        MapPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record TracerPacket(float x, float y, float z, float yaw, float pitch, float magnitude, int color) implements class_8710 {
        public static final class_8710.class_9154<TracerPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "tracer"));
        public static final class_9139<ByteBuf, TracerPacket> PACKET_CODEC =
                class_9139.method_64265(
                        CustomCodecs.FLOAT_CODEC, TracerPacket::x,
                        CustomCodecs.FLOAT_CODEC, TracerPacket::y,
                        CustomCodecs.FLOAT_CODEC, TracerPacket::z,
                        CustomCodecs.FLOAT_CODEC, TracerPacket::yaw,
                        CustomCodecs.FLOAT_CODEC, TracerPacket::pitch,
                        CustomCodecs.FLOAT_CODEC, TracerPacket::magnitude,
                        CustomCodecs.INT_CODEC, TracerPacket::color,
                        TracerPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }
    @Environment(EnvType.CLIENT)
    public record EffectPacket(float x, float y, float z, int effect) implements class_8710 {
        public static final class_8710.class_9154<EffectPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "effect"));
        public static final class_9139<ByteBuf, EffectPacket> PACKET_CODEC =
                class_9139.method_56905(
                        CustomCodecs.FLOAT_CODEC, EffectPacket::x,
                        CustomCodecs.FLOAT_CODEC, EffectPacket::y,
                        CustomCodecs.FLOAT_CODEC, EffectPacket::z,
                        CustomCodecs.INT_CODEC, EffectPacket::effect,
                        EffectPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record MovementPacket(float vx, float vz, boolean jump) implements class_8710 {
        public static final class_8710.class_9154<MovementPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "movement"));
        public static final class_9139<ByteBuf, MovementPacket> PACKET_CODEC =
                class_9139.method_56436(
                        CustomCodecs.FLOAT_CODEC, MovementPacket::vx,
                        CustomCodecs.FLOAT_CODEC, MovementPacket::vz,
                        CustomCodecs.BOOLEAN_CODEC, MovementPacket::jump,
                        MovementPacket::new);
        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record LightPacket(String uuidString, float brightness, int fireMode, int fireRate) implements class_8710 {
        public static final class_8710.class_9154<LightPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "light"));
        public static final class_9139<ByteBuf, LightPacket> PACKET_CODEC =
                class_9139.method_56905(
                        CustomCodecs.STRING_CODEC, LightPacket::uuidString,
                        CustomCodecs.FLOAT_CODEC, LightPacket::brightness,
                        CustomCodecs.INT_CODEC, LightPacket::fireMode,
                        CustomCodecs.INT_CODEC, LightPacket::fireRate,
                        LightPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record ClearPacket(int clear) implements class_8710 {
        public static final class_8710.class_9154<ClearPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "collision_clear"));
        public static final class_9139<ByteBuf, ClearPacket> PACKET_CODEC = class_9139.method_56434(
                CustomCodecs.INT_CODEC, ClearPacket::clear,
                ClearPacket::new);

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    /**
     * Hand items are not sent as full item data. Each hand travels as three strings, and decode
     * rebuilds the class_1799 from them, so anything those strings cannot hold is lost in transit.
     */
    @Environment(EnvType.CLIENT)
    public record BodyPacket(
            String playerUUID,
            String corpseUUID,
            double x, double y, double z,
            float yaw, float pitch,

            // 头盔/防具
            String headItem, int headModel, String chestItem, int chestModel,

            // 手持完整数据
            class_1799 mainHandItem,
            class_1799 offHandItem,
            int backpackId,
            int poseType,
            int fallSide
    ) implements class_8710 {

        public static final class_8710.class_9154<BodyPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "body"));

        // 手动定义编解码
        public static final class_9139<ByteBuf, BodyPacket> PACKET_CODEC =
                new class_9139<>() {
                    // Each value is read into a local in wire order before the constructor is
                    // called. The constructor's argument order is not the wire order, so reads
                    // must not be moved into the call.
                    @Override
                    public BodyPacket decode(ByteBuf buf) {
                        String playerUUID = CustomCodecs.STRING_CODEC.decode(buf);
                        String corpseUUID = CustomCodecs.STRING_CODEC.decode(buf);
                        // Position is sent as doubles here (8 bytes each), unlike the float
                        // positions in the other packets. Encode must keep writeDouble, or every
                        // later field will be misaligned.
                        double x = buf.readDouble();
                        double y = buf.readDouble();
                        double z = buf.readDouble();
                        float yaw = buf.readFloat();
                        float pitch = buf.readFloat();

                        // Each armour slot is a string followed by an int; headModel and
                        // chestModel are read straight after their item strings.
                        String headItem = CustomCodecs.STRING_CODEC.decode(buf);
                        int headModel = buf.readInt();
                        String chestItem = CustomCodecs.STRING_CODEC.decode(buf);
                        int chestModel = buf.readInt();

                        // ==========================================
                        // 解析主手配件字符串，并还原为 ItemStack
                        // ==========================================
                        String mainItem = CustomCodecs.STRING_CODEC.decode(buf);
                        String mainAtt = CustomCodecs.STRING_CODEC.decode(buf);
                        String mainSubAtt = CustomCodecs.STRING_CODEC.decode(buf);
                        // Decode reads exactly three strings per hand, in the order item,
                        // attachment, sub-attachment. encodeItemStack has to write the same three
                        // strings in the same order for the rest of the packet to line up.
                        class_1799 mainHandItem = buildItemStackFromNetwork(mainItem, mainAtt, mainSubAtt);

                        // ==========================================
                        // 解析副手配件字符串，并还原为 ItemStack
                        // ==========================================
                        String offItem = CustomCodecs.STRING_CODEC.decode(buf);
                        String offAtt = CustomCodecs.STRING_CODEC.decode(buf);
                        String offSubAtt = CustomCodecs.STRING_CODEC.decode(buf);
                        class_1799 offHandItem = buildItemStackFromNetwork(offItem, offAtt, offSubAtt);

                        // These three ints come only after both hands' six strings. If either hand
                        // wrote a different number of strings, they would be read from the wrong
                        // bytes.
                        int backpackId = buf.readInt();
                        int poseType = buf.readInt();
                        int fallSide = buf.readInt();

                        return new BodyPacket(
                                playerUUID, corpseUUID, x, y, z, yaw, pitch,
                                headItem, headModel, chestItem, chestModel,
                                mainHandItem, offHandItem, backpackId, poseType, fallSide
                        );
                    }

                    // Must write fields in exactly the order decode reads them: two strings, three
                    // doubles, two floats, string, int, string, int, two hands, then three ints.
                    @Override
                    public void encode(ByteBuf buf, BodyPacket pkt) {
                        CustomCodecs.STRING_CODEC.encode(buf, pkt.playerUUID());
                        CustomCodecs.STRING_CODEC.encode(buf, pkt.corpseUUID());
                        buf.writeDouble(pkt.x());
                        buf.writeDouble(pkt.y());
                        buf.writeDouble(pkt.z());
                        buf.writeFloat(pkt.yaw());
                        buf.writeFloat(pkt.pitch());
                        CustomCodecs.STRING_CODEC.encode(buf, pkt.headItem());
                        buf.writeInt(pkt.headModel());
                        CustomCodecs.STRING_CODEC.encode(buf, pkt.chestItem());
                        buf.writeInt(pkt.chestModel());

                        // 用静态工具方法写入
                        encodeItemStack(buf, pkt.mainHandItem());
                        // The off hand follows the main hand, matching decode. Swapping these two
                        // calls would swap the items on the receiving side without any error.
                        encodeItemStack(buf, pkt.offHandItem());

                        // backpackId, poseType and fallSide must stay in this order. All three are
                        // ints, so a reordering would not fail; it would silently exchange their
                        // values.
                        buf.writeInt(pkt.backpackId());
                        buf.writeInt(pkt.poseType());
                        buf.writeInt(pkt.fallSide());
                    }
                };

        @NotNull
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return PACKET_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record BodyClearPacket(String uuidClear) implements class_8710 {
        public static final class_8710.class_9154<BodyClearPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "body_clear"));
        public static final class_9139<ByteBuf, BodyClearPacket> PACKET_CODEC = class_9139.method_56434(
                CustomCodecs.STRING_CODEC, BodyClearPacket::uuidClear,
                BodyClearPacket::new
        );

        @NotNull
        @Override
        public class_8710.class_9154<? extends @NotNull class_8710> method_56479() {
            return PACKET_ID;
        }
    }
    /**
     * One string followed by fifteen floats. After the string, the body is a fixed 15 × 4 = 60
     * bytes.
     */
    @Environment(EnvType.CLIENT)
    public record CollisionPacket(
            String uuidString,
            float cx, float cy, float cz,
            float axX, float axY, float axZ,
            float ayX, float ayY, float ayZ,
            float azX, float azY, float azZ,
            float hx, float hy, float hz) implements class_8710 {

        public static final class_8710.class_9154<CollisionPacket> PACKET_ID =
                new class_8710.class_9154<>(class_2960.method_60655("tarkov", "collisions"));

        public static final class_9139<ByteBuf, CollisionPacket> PACKET_CODEC =
                new class_9139<>() {
                    // Reads must keep exactly the order used by encode. All fifteen values are
                    // floats, so a swapped pair decodes without error but exchanges values.
                    @Override
                    public CollisionPacket decode(ByteBuf buf) {
                        // This local named uuid hides the static EFTModMain.uuid within this
                        // method.
                        String uuid = CustomCodecs.STRING_CODEC.decode(buf);
                        float cx = buf.readFloat();
                        float cy = buf.readFloat();
                        float cz = buf.readFloat();
                        float axX = buf.readFloat();
                        float axY = buf.readFloat();
                        float axZ = buf.readFloat();
                        float ayX = buf.readFloat();
                        float ayY = buf.readFloat();
                        float ayZ = buf.readFloat();
                        float azX = buf.readFloat();
                        float azY = buf.readFloat();
                        float azZ = buf.readFloat();
                        float hx = buf.readFloat();
                        float hy = buf.readFloat();
                        float hz = buf.readFloat();
                        return new CollisionPacket(uuid, cx, cy, cz, axX, axY, axZ, ayX, ayY, ayZ, azX, azY, azZ, hx, hy, hz);
                    }

                    @Override
                    public void encode(ByteBuf buf, CollisionPacket pkt) {
                        // The record's uuidString component goes on the wire first and comes back
                        // through the decode local named uuid.
                        CustomCodecs.STRING_CODEC.encode(buf, pkt.uuidString());
                        buf.writeFloat(pkt.cx());
                        buf.writeFloat(pkt.cy());
                        buf.writeFloat(pkt.cz());
                        buf.writeFloat(pkt.axX());
                        buf.writeFloat(pkt.axY());
                        buf.writeFloat(pkt.axZ());
                        buf.writeFloat(pkt.ayX());
                        buf.writeFloat(pkt.ayY());
                        buf.writeFloat(pkt.ayZ());
                        buf.writeFloat(pkt.azX());
                        buf.writeFloat(pkt.azY());
                        buf.writeFloat(pkt.azZ());
                        buf.writeFloat(pkt.hx());
                        buf.writeFloat(pkt.hy());
                        buf.writeFloat(pkt.hz());
                    }
                };

        @NotNull
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return PACKET_ID;
        }
    }
}
