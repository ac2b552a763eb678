/*
 * Holds three performance toggles (lights, reflections, dynamic shadows) in static fields, read
 * from a properties file on the first getter or setter call. The getters and setters call
 * ensureLoaded first, so the file is read once per run and later values are not overwritten by a
 * late read. Each setter updates its field and then writes all three values back. If the file is
 * absent, the first access writes the defaults.
 */
package com.gmail.minecraftandmoar;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

/**
 * Per-feature on/off toggles for performance. Persists to
 * config/tarkraft_perf.txt and is loaded lazily on first access.
 */
public final class TarkPerf {

    private static final File FILE = new File("config/tarkraft_perf.txt");
    /**
     * Null means not read yet; it is set before reading, so a failed read is not retried and the
     * fields keep their defaults.
     */
    private static Boolean loaded = null;

    private static boolean lightsEnabled = true;
    private static boolean reflectionsEnabled = false;
    private static boolean dynamicShadows = true;

    private TarkPerf() {
    }

    private static void ensureLoaded() {
        if (loaded != null) return;
        loaded = Boolean.TRUE;
        try {
            if (!FILE.exists()) {
                save();
                return;
            }
            Properties props = new Properties();
            FileReader reader = new FileReader(FILE);
            props.load(reader);
            reader.close();
            // parseBoolean gives true only for "true" in any case, so any other stored text turns
            // that toggle off.
            lightsEnabled = Boolean.parseBoolean(props.getProperty("lightsEnabled", "true"));
            reflectionsEnabled = Boolean.parseBoolean(props.getProperty("reflectionsEnabled", "false"));
            dynamicShadows = Boolean.parseBoolean(props.getProperty("dynamicShadows", "true"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean lightsOn() {
        ensureLoaded();
        return lightsEnabled;
    }

    public static boolean reflectionsOn() {
        ensureLoaded();
        return reflectionsEnabled;
    }

    public static boolean shadowsOn() {
        ensureLoaded();
        return dynamicShadows;
    }

    public static void setLights(boolean on) {
        ensureLoaded();
        lightsEnabled = on;
        // Only the off path removes lights 3 through 7 and marks point lights dirty; turning
        // lights on just sets the field.
        if (!on) {
            // drop any lights currently showing so they vanish immediately
            for (int i = 3; i <= 7; i++) {
                ClientLightShaderManager.removeLight(i);
            }
            EFTModMain.pointLightsDirty = true;
        }
        save();
    }

    public static void setReflections(boolean on) {
        ensureLoaded();
        reflectionsEnabled = on;
        save();
    }

    /**
     * Writes the in-memory values without calling ensureLoaded, so calling it before any getter
     * stores the defaults over the file.
     */
    public static void save() {
        try {
            FILE.getParentFile().mkdirs();
            Properties props = new Properties();
            props.setProperty("lightsEnabled", Boolean.toString(lightsEnabled));
            props.setProperty("reflectionsEnabled", Boolean.toString(reflectionsEnabled));
            props.setProperty("dynamicShadows", Boolean.toString(dynamicShadows));
            FileWriter writer = new FileWriter(FILE);
            props.store(writer, "Tarkraft performance settings");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
