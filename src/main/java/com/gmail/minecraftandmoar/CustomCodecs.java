/*
 * Builds the netty buffer codecs used by the mod's payload records, each pairing a writer with a
 * reader through class_9139.method_56437. The four fixed-width codecs call ByteBuf directly, while
 * the string codec goes through writeString and readString, which must stay exact mirrors of each
 * other.
 */
package com.gmail.minecraftandmoar;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_9139;

/**
 * The codecs of the mod's payload fields. The byte layout must match the server field for field:
 * ints and floats are 4 bytes big-endian, bytes and booleans one byte, and a string is its UTF-8
 * byte count as an int followed by those bytes.
 */
@Environment(EnvType.CLIENT)
public class CustomCodecs {
    public static final class_9139<ByteBuf, Byte> BYTE_CODEC = class_9139.method_56437((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    public static final class_9139<ByteBuf, Boolean> BOOLEAN_CODEC = class_9139.method_56437((buf, v) -> buf.writeBoolean(v), ByteBuf::readBoolean);
    public static final class_9139<ByteBuf, Integer> INT_CODEC = class_9139.method_56437((buf, v) -> buf.writeInt(v), ByteBuf::readInt);
    public static final class_9139<ByteBuf, Float> FLOAT_CODEC = class_9139.method_56437((buf, v) -> buf.writeFloat(v), ByteBuf::readFloat);
    public static final class_9139<ByteBuf, String> STRING_CODEC = class_9139.method_56437(CustomCodecs::writeString, CustomCodecs::readString);

    /**
     * A negative or oversized length prefix is rejected before any text is read, and both numbers
     * go into the message: a prefix of 10 with 4 readable bytes throws, and a prefix of 0 returns
     * an empty string.
     */
    public static String readString(ByteBuf buf) {
        int length = buf.readInt();
        if (length < 0 || length > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("String length " + length + " exceeds the " + buf.readableBytes() + " readable bytes");
        }
        return buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
    }

    /**
     * The prefix counts UTF-8 bytes, not chars: "é" writes length 2 and then its two bytes, which
     * is what readString reads back.
     */
    public static void writeString(ByteBuf buf, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }
}
