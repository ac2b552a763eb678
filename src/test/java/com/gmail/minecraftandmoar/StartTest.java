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

    @Test
    void badEventLinesPrintAnErrorAndTheRunnerGoesOn() throws Exception {
        var out = ModHost.run("fly away", "recv tarkov:nothing 00", "tick 2");
        assertTrue(out.get(0).startsWith("error") && out.get(0).contains("fly away"), out.toString());
        assertTrue(out.get(1).startsWith("error recv tarkov:nothing"), out.toString());
        assertEquals(2, out.size(), out.toString());
    }
}
