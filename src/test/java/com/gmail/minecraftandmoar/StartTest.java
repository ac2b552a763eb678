/*
 * Starts the host and checks that the loader calls the four client entrypoints in this exact
 * order, going only by the "entrypoint" lines it prints.
 */
package com.gmail.minecraftandmoar;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void loaderCallsEachClientEntrypointInOrder() throws Exception {
        var called = ModHost.start().lines().filter(l -> l.startsWith("entrypoint ")).toList();
        assertEquals(java.util.List.of("entrypoint com.gmail.minecraftandmoar.EFTModMain",
                "entrypoint com.gmail.minecraftandmoar.gui.TarkovStatsClient",
                "entrypoint com.gmail.minecraftandmoar.gui.RepairClient",
                "entrypoint com.gmail.minecraftandmoar.BodyLootClient"), called);
    }
}
