package com.gmail.minecraftandmoar;

import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import net.minecraft.class_9139;
import org.junit.jupiter.api.Test;

class CustomCodecsTest {
    private static <T> T roundTrip(class_9139<ByteBuf, T> codec, T value, String hex) {
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, value);
        assertEquals(hex, ByteBufUtil.hexDump(buf));
        T back = codec.decode(buf);
        assertFalse(buf.isReadable());
        return back;
    }

    @Test
    void everyFieldTypeRoundTripsInTheServerLayout() {
        assertEquals((byte) -2, roundTrip(CustomCodecs.BYTE_CODEC, (byte) -2, "fe"));
        assertEquals(true, roundTrip(CustomCodecs.BOOLEAN_CODEC, true, "01"));
        assertEquals(0x01020304, roundTrip(CustomCodecs.INT_CODEC, 0x01020304, "01020304"));
        assertEquals(1.5f, roundTrip(CustomCodecs.FLOAT_CODEC, 1.5f, "3fc00000"));
        assertEquals("hé", roundTrip(CustomCodecs.STRING_CODEC, "hé", "0000000368c3a9"));
    }

    @Test
    void aStringLongerThanTheBytesLeftIsRefused() {
        ByteBuf buf = Unpooled.wrappedBuffer(new byte[]{0, 0, 0, 9, 'a'});
        assertThrows(IndexOutOfBoundsException.class, () -> CustomCodecs.readString(buf));
    }
}
