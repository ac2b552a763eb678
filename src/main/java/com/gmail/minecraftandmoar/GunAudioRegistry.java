/*
 * Two static lookup tables map a part key string to an "eftmod:" sound identifier, one for firing
 * sounds and one for bolt or pump sounds. The static initializer fills both once, when the class
 * is first used. Several keys share one sound id. The bolt table holds only five keys, so for most
 * keys that have a firing sound, HashMap.get on it returns null.
 */
package com.gmail.minecraftandmoar;

import java.util.HashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class GunAudioRegistry {

    /**
     * HashMap lookup is exact and case-sensitive, so a caller's key must match these strings
     * character for character.
     */
    public static final HashMap<String, String> GUN_SHOOT_SOUNDS = new HashMap<>();
    /**
     * Every key in this table also appears in GUN_SHOOT_SOUNDS.
     */
    public static final HashMap<String, String> GUN_BOLT_SOUNDS = new HashMap<>();

    static {
        // Each put replaces any earlier value for the same key, so if a key were repeated here
        // only its last sound would remain.
        GUN_SHOOT_SOUNDS.put("adarreceiver", "eftmod:m4a4");
        GUN_SHOOT_SOUNDS.put("m16a2receiver", "eftmod:m16a1");
        GUN_SHOOT_SOUNDS.put("colt933receiver", "eftmod:m4a1");
        GUN_SHOOT_SOUNDS.put("sr15receiver", "eftmod:m4a1");
        GUN_SHOOT_SOUNDS.put("g36receiver", "eftmod:g36c");
        GUN_SHOOT_SOUNDS.put("auga3receiver", "eftmod:aug");
        GUN_SHOOT_SOUNDS.put("scarhamr", "eftmod:scar_h");
        GUN_SHOOT_SOUNDS.put("scarssr", "eftmod:scar_l");
        GUN_SHOOT_SOUNDS.put("ak74receiver", "eftmod:ak74");
        GUN_SHOOT_SOUNDS.put("ak74mreceiver", "eftmod:ak74");
        GUN_SHOOT_SOUNDS.put("ak12receiver", "eftmod:ak12");
        GUN_SHOOT_SOUNDS.put("ak109receiver", "eftmod:ak74");
        GUN_SHOOT_SOUNDS.put("aks74ureceiver", "eftmod:aks74u_shoot");
        GUN_SHOOT_SOUNDS.put("rpk16receiver", "eftmod:akmvulcan");
        GUN_SHOOT_SOUNDS.put("mk47receiver", "eftmod:akmvulcan");
        GUN_SHOOT_SOUNDS.put("sa58", "eftmod:sa80");
        GUN_SHOOT_SOUNDS.put("ar10receiver", "eftmod:sa80");
        GUN_SHOOT_SOUNDS.put("sr25", "eftmod:sa80");
        GUN_SHOOT_SOUNDS.put("svdsreceiver", "eftmod:svd_fire");
        GUN_SHOOT_SOUNDS.put("sv98", "eftmod:sv98");
        GUN_SHOOT_SOUNDS.put("dvl10urbana", "eftmod:sniper_silenced");
        GUN_SHOOT_SOUNDS.put("mp5kreceiver", "eftmod:mp5");
        GUN_SHOOT_SOUNDS.put("mp5sdreceiver", "eftmod:mp5_silenced");
        GUN_SHOOT_SOUNDS.put("mp7receiver", "eftmod:mp7a1");
        GUN_SHOOT_SOUNDS.put("ump9receiver", "eftmod:ump45_fire");
        GUN_SHOOT_SOUNDS.put("vector9", "eftmod:vector");
        GUN_SHOOT_SOUNDS.put("p90", "eftmod:p90");
        GUN_SHOOT_SOUNDS.put("pp19vityaz", "eftmod:pp19_fire");
        GUN_SHOOT_SOUNDS.put("ppsh41", "eftmod:uzi");
        // Four keys map to eftmod:r870 and three to eftmod:sa80, so the values are not unique and
        // cannot be turned back into a single key.
        GUN_SHOOT_SOUNDS.put("saiga12receiver", "eftmod:r870");
        GUN_SHOOT_SOUNDS.put("m870t", "eftmod:r870");
        GUN_SHOOT_SOUNDS.put("dbstreceiver", "eftmod:r870");
        GUN_SHOOT_SOUNDS.put("db50receiver", "eftmod:r870");
        GUN_SHOOT_SOUNDS.put("g18creceiver", "eftmod:glock");
        GUN_SHOOT_SOUNDS.put("m1911a1", "eftmod:m1941");
        GUN_SHOOT_SOUNDS.put("makarovpm", "eftmod:makarov");
        GUN_SHOOT_SOUNDS.put("m17pistol", "eftmod:glock");
        GUN_SHOOT_SOUNDS.put("mp443grach", "eftmod:mp443_grach");
        GUN_SHOOT_SOUNDS.put("asval", "eftmod:vss_vintorez");
        GUN_SHOOT_SOUNDS.put("vssvintorez", "eftmod:vss_vintorez");
        GUN_SHOOT_SOUNDS.put("hnybgr", "eftmod:aac_honeybadger");
        GUN_SHOOT_SOUNDS.put("kar98k", "eftmod:ssg08");
        GUN_SHOOT_SOUNDS.put("sksreceiver", "eftmod:springfield");

        // Only five entries; any other key has no bolt sound in this table.
        GUN_BOLT_SOUNDS.put("adarreceiver", "eftmod:revolver_insert_bullet");
        GUN_BOLT_SOUNDS.put("sv98", "eftmod:sv98_bolt_action");
        GUN_BOLT_SOUNDS.put("dvl10urbana", "eftmod:m40a6_boltaction");
        GUN_BOLT_SOUNDS.put("kar98k", "eftmod:kar98k_boltaction");
        GUN_BOLT_SOUNDS.put("m870t", "eftmod:r870_pump");
    }
}
