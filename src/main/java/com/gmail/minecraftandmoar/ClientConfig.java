/*
 * Saves client settings as pretty-printed JSON in config/tarkraft_client.json and reads them back.
 * The settings live in static fields of EFTModMain, StanceHud, ShadowCasters and StanceClient.
 * load parses the file into a private holder and copies each value back, clamping the numeric
 * ones. save copies the current statics into a new holder and writes it. If the file is missing,
 * load calls save, so the file first gets whatever the statics hold at that moment.
 */
package com.gmail.minecraftandmoar;

import com.gmail.minecraftandmoar.gui.StanceHud;
import com.gmail.minecraftandmoar.render.ShadowCasters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ClientConfig {

    /**
     * Pretty printing writes one key per line, so the file can be edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File CONFIG_FILE = new File("config/tarkraft_client.json");

    /**
     * Parse and I/O errors are printed and swallowed, which leaves the statics unchanged.
     * staticRenderDistance must be set before mediumLodDistance and shadowRenderDistance, because
     * their clamp bounds read it.
     */
    public static void load() {
        try {
            if (!CONFIG_FILE.exists()) {
                save(); // writes defaults
                return;
            }
            FileReader reader = new FileReader(CONFIG_FILE);
            // Gson runs the holder's field initialisers, so a key missing from the file keeps its
            // default. An empty file gives null, and then nothing is applied.
            ClientConfigData data = GSON.fromJson(reader, ClientConfigData.class);
            reader.close();

            if (data != null) {
                EFTModMain.adsToggleMode = data.adsToggleMode;
                EFTModMain.limbHudAlwaysVisibleThreshold = data.limbHudAlwaysVisibleThreshold;
                EFTModMain.limbHudMonochrome = data.limbHudMonochrome;
                EFTModMain.hudFadeStartMs = data.hudFadeStartMs;
                EFTModMain.limbHudFadeStartMs = data.limbHudFadeStartMs;
                // A negative value is kept as -1; anything else is limited to 500..10000 ms, so
                // 200 becomes 500 and 20000 becomes 10000.
                StanceHud.fadeDelayMs = data.stanceHudFadeMs < 0 ? -1f : Math.clamp(data.stanceHudFadeMs, 500f, 10000f);
                EFTModMain.SHADOWS_ENABLED = data.shadowsEnabled;
                EFTModMain.staticRenderDistance= Math.clamp(data.staticRenderDistance, 16, 32);
                // The lower bound is the larger of static + 8 and 32. With static 20 it is 32, so
                // a stored 20 becomes 32; with static 30 it is 38. The bound never exceeds 40, so
                // it stays below the upper limit of 64.
                EFTModMain.mediumLodDistance= Math.clamp(data.mediumLodDistance, Math.max(EFTModMain.staticRenderDistance + 8, 32), 64);
                EFTModMain.lodRenderDistance= Math.clamp(data.lodRenderDistance, 32, 512);
                EFTModMain.lodEnabled= data.lodEnabled;
                // The upper bound is the already clamped static distance (at least 16), so the
                // bounds never cross.
                EFTModMain.shadowRenderDistance = Math.clamp(data.shadowRenderDistance, 8, EFTModMain.staticRenderDistance);
                EFTModMain.gasEffectsEnabled = data.gasEffectsEnabled;
                ShadowCasters.enabled                 = data.dynamicShadowCasters;
                // Both flash intervals are kept in 1..4.
                ShadowCasters.firstPersonFlashInterval = Math.clamp(data.firstPersonFlashShadowInterval, 1, 4);
                ShadowCasters.worldFlashInterval        = Math.clamp(data.worldFlashShadowInterval, 1, 4);
                StanceClient.leanToggleMode = data.leanToggleMode;
                StanceClient.vanillaKeysMigrated       = data.vanillaKeysMigrated;
                StanceClient.playerListMigrated        = data.playerListMigrated;
                // A saved "off" is not applied directly: SHADOWS_ENABLED stays true and
                // disableShadowsAfterLogin records the request instead.
                if (!EFTModMain.SHADOWS_ENABLED) {
                    EFTModMain.disableShadowsAfterLogin = true;
                    EFTModMain.SHADOWS_ENABLED = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values are written exactly as held, with no clamping. mkdirs creates the config directory on
     * first use.
     */
    public static void save() {
        try {
            CONFIG_FILE.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(CONFIG_FILE);
            ClientConfigData data = new ClientConfigData();
            data.adsToggleMode = EFTModMain.adsToggleMode;
            data.limbHudAlwaysVisibleThreshold = EFTModMain.limbHudAlwaysVisibleThreshold;
            data.limbHudMonochrome = EFTModMain.limbHudMonochrome;
            data.hudFadeStartMs = EFTModMain.hudFadeStartMs;
            data.limbHudFadeStartMs = EFTModMain.limbHudFadeStartMs;
            // A negative fade delay is written as is, and load turns it back into -1.
            data.stanceHudFadeMs = StanceHud.fadeDelayMs;
            data.shadowsEnabled = EFTModMain.SHADOWS_ENABLED;
            data.staticRenderDistance=EFTModMain.staticRenderDistance;
            data.mediumLodDistance= EFTModMain.mediumLodDistance;
            data.lodRenderDistance=EFTModMain.lodRenderDistance;
            data.lodEnabled=EFTModMain.lodEnabled;
            data.shadowRenderDistance = EFTModMain.shadowRenderDistance;
            data.gasEffectsEnabled = EFTModMain.gasEffectsEnabled;
            data.dynamicShadowCasters = ShadowCasters.enabled;
            data.firstPersonFlashShadowInterval = ShadowCasters.firstPersonFlashInterval;
            data.worldFlashShadowInterval       = ShadowCasters.worldFlashInterval;
            data.leanToggleMode = StanceClient.leanToggleMode;
            data.vanillaKeysMigrated = StanceClient.vanillaKeysMigrated;
            data.playerListMigrated = StanceClient.playerListMigrated;
            GSON.toJson(data, writer);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Private data holder ───────────────────────────────────────────────────
    @Environment(EnvType.CLIENT)private static class ClientConfigData {
        boolean adsToggleMode;
        /**
         * The initialisers below are only the fallbacks for keys that are absent from the file.
         */
        float limbHudAlwaysVisibleThreshold = 0.25f;
        boolean limbHudMonochrome = false;
        float hudFadeStartMs = 5000f;
        float limbHudFadeStartMs = 4000f;
        float stanceHudFadeMs = 3000f;
        boolean shadowsEnabled = true;
        boolean dynamicShadowCasters = true;          // shadow caster lights on/off
        int     firstPersonFlashShadowInterval = 1;   // shadow update interval for first-person flashes
        int     worldFlashShadowInterval       = 2;   // shadow update interval for world flashes
        int shadowRenderDistance=16;
        int staticRenderDistance=16;
        int lodRenderDistance=64;
        /**
         * This default is below load's lower bound of 32, so without a stored value the result is
         * at least 32.
         */
        int mediumLodDistance = 20;
        boolean lodEnabled=true;
        boolean gasEffectsEnabled = true;
        boolean leanToggleMode = false;
        boolean vanillaKeysMigrated = false;
        boolean playerListMigrated = false;
    }
}
