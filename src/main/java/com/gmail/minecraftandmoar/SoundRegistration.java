package com.gmail.minecraftandmoar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class SoundRegistration {
    private final HashMap<String, class_3414> soundsMap = new HashMap<>();
    private final List<class_2960> idList = new ArrayList<>();
    private final class_310 client;

    public SoundRegistration(class_310 client) {
        this.client = client;
    }

    public HashMap<String, class_3414> getSoundsMap() {
        return this.soundsMap;
    }

    public List<class_2960> getIdList() {
        return this.idList;
    }

    public void registerSounds() {
        class_3300 resourceManager = client.method_1478();
        //find all resources under "sounds"; only the eftmod namespace is kept below
        TreeMap<class_2960, class_3298> soundResources = (TreeMap<class_2960, class_3298>) resourceManager.method_14488("sounds", path -> true);
        //registration
        for (Map.Entry<class_2960, class_3298> entry : soundResources.entrySet()) {
            class_2960 soundId = entry.getKey();
            if (!soundId.method_12836().equals("eftmod")) continue;
            String soundPath = soundId.method_12832();
            if (soundPath.contains("sounds") && !soundPath.contains("bg-sound")) {
                //get the name from id
                String soundName = soundPath.substring(soundPath.lastIndexOf("/") + 1, soundPath.lastIndexOf("."));
                // Files with the same base name in different folders get the same id; only the
                // first one is registered and kept.
                String idString = "eftmod:" + soundName;
                if (soundsMap.containsKey(idString)) continue;
                soundId = class_2960.method_60654(idString);
                class_3414 soundEvent = class_3414.method_47908(soundId);
                class_2378.method_10230(class_7923.field_41172, soundId, soundEvent); //register
                // idList follows the sorted key order of soundResources.
                idList.add(soundId);
                soundsMap.put(idString, soundEvent);
            }
        }
    }
}
