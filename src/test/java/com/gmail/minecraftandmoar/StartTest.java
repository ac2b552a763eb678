package com.gmail.minecraftandmoar;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void loaderCallsEachClientEntrypointInOrder() throws Exception {
        String out = ModHost.start();
        int main = out.indexOf("entrypoint com.gmail.minecraftandmoar.EFTModMain");
        int stats = out.indexOf("entrypoint com.gmail.minecraftandmoar.gui.TarkovStatsClient");
        int repair = out.indexOf("entrypoint com.gmail.minecraftandmoar.gui.RepairClient");
        int loot = out.indexOf("entrypoint com.gmail.minecraftandmoar.BodyLootClient");
        assertTrue(main >= 0 && main < stats && stats < repair && repair < loot, out);
    }

    @Test
    void badEventLinesPrintAnErrorAndTheRunnerGoesOn() throws Exception {
        var out = ModHost.run("fly away", "recv tarkov:nothing 00", "tick 2");
        assertTrue(out.get(0).startsWith("error") && out.get(0).contains("fly away"), out.toString());
        assertTrue(out.get(1).startsWith("error recv tarkov:nothing"), out.toString());
        assertEquals(2, out.size(), out.toString());
    }
}
