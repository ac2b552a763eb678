/*
 * Checks that the host turns scripted events (join, ticks, chat commands, key presses) into calls
 * on the mod and returns what follows as printed lines. These include a chat reply, a forwarded
 * command and screen changes. The last line must come from the final Escape, so output comes back
 * in event order.
 */
package com.gmail.minecraftandmoar;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class RunnerTest {
    @Test
    void hostEventsReachTheModAndWhatItDoesIsPrinted() throws Exception {
        List<String> out = ModHost.run("join", "tick", "cmd cantedsight plate 0.5", "cmd trade open",
                "key key.inventory", "tick", "press 256");
        assertTrue(out.contains("chat Offset sight plate: 0.5"), out.toString());
        assertTrue(out.contains("command trade open"), out.toString());
        assertTrue(out.contains("screen net.minecraft.class_490"), out.toString());
        assertEquals("screen none", out.get(out.size() - 1), out.toString());
    }
}
