/*
 * Registers a fixed list of sound entries in the eftmod namespace when the class is initialized,
 * and keeps each registered object in its own public static final field and in soundsMap under an
 * "eftmod:" key. All registration happens in static field initializers, so it runs once, top to
 * bottom, on the first use of the class, such as a call to initialize() or a read of soundsMap or
 * any sound field. initMenuMusic() builds MY_MENU_MUSIC from BG_SOUND, and MY_MENU_MUSIC stays
 * null until it is called. A few fields reuse an object that is already registered instead of
 * registering a new id.
 */
package com.gmail.minecraftandmoar;

import java.util.HashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_5195;
import net.minecraft.class_7923;

/**
 * Sounds list
 *
 */


@Environment(EnvType.CLIENT)
public class CustomSounds {
	/**
	 * Maps the full "eftmod:<id>" string to the object that registerSound returned, so callers can
	 * find a sound by string instead of by field. It must stay above the first registerSound
	 * field. Static initializers run in textual order and registerSound calls put on this map, so
	 * if the declaration moved below them the map would still be null and class initialization
	 * would fail with a NullPointerException. Fields that alias another field add no key of their
	 * own.
	 */
	public static final HashMap<String, class_3414> soundsMap = new HashMap<>();

	/**
	 * Builds an identifier from the namespace "eftmod" and id. It passes that identifier to
	 * class_2378.method_10230 together with the registry field class_7923.field_41172 and the
	 * object that class_3414.method_47908 makes from the same identifier. The value that call
	 * returns is stored in soundsMap and also returned, so the field and the map entry refer to
	 * one object. The id is used unchanged, so hyphens, digits and missing separators in it appear
	 * unchanged in both the identifier and the map key.
	 */
	private static class_3414 registerSound(String id) {
		class_2960 identifier = class_2960.method_60655("eftmod", id);
		class_3414 soundEvent = class_2378.method_10230(class_7923.field_41172, identifier,
				class_3414.method_47908(identifier));
		// The key is rebuilt from a string literal, not read back from the identifier. It matches
		// the registered name only while this prefix and the namespace passed to method_60655
		// above are the same text, so changing one without the other makes lookups by registered
		// name miss. Example: id "ak_draw" gives key "eftmod:ak_draw".
		soundsMap.put("eftmod:" + id, soundEvent);
		return soundEvent;
	}

	/**
	 * The body is empty, but calling any static method triggers Java class initialization. That
	 * runs every registerSound field initializer in this class, so one call at startup is enough
	 * to register all sounds. Later calls do nothing, because a class is initialized only once.
	 */
	public static void initialize() {

	}
	/**
	 * Worked value: (5 * 60 + 31) * 20 = 331 * 20 = 6620, which is 5 minutes 31 seconds counted at
	 * 20 ticks per second. This is a constant expression in a static final int, so the compiler
	 * inlines it at each use. Reading it therefore does not by itself initialize the class or
	 * register any sounds.
	 */
	public static final int MENU_MUSIC_LENGTH_TICKS = (5 * 60 + 31) * 20;
	/**
	 * Not final, and null until initMenuMusic() runs. Each call to initMenuMusic() assigns a new
	 * class_5195, so code that kept the earlier reference keeps the earlier instance.
	 */
	public static class_5195 MY_MENU_MUSIC;

	/**
	 * Gets the entry for BG_SOUND from field_41172 through method_47983 and passes it to a new
	 * class_5195 together with 0, 0 and true. Reading BG_SOUND initializes the class first if that
	 * has not happened yet, so BG_SOUND is already registered when the lookup runs.
	 */
	public static void initMenuMusic() {
		MY_MENU_MUSIC = new class_5195(class_7923.field_41172.method_47983(CustomSounds.BG_SOUND), 0, 0, true);
	}

	/**
	 * Blocks instantiation. Every field and method here is static, so the class is used only
	 * through its static members.
	 */
	private CustomSounds() {
	}



	/**
	 * The fields from here to the end are each registered during class initialization in the order
	 * written. That order is also the order of the registry calls and of the puts into soundsMap.
	 * Example: AAC_HONEYBADGER is stored under "eftmod:aac_honeybadger".
	 */
	public static final class_3414 AAC_HONEYBADGER = registerSound("aac_honeybadger");


	/**
	 * Each field in this group is a separate registration. The key comes from the string argument,
	 * not from the field name: ACR_RELOAD is keyed "eftmod:acr_reload" and ACR is keyed
	 * "eftmod:acr".
	 */
	public static final class_3414 ACR_DRAW = registerSound("acr_draw");
	public static final class_3414 ACR_RELOAD = registerSound("acr_reload");
	public static final class_3414 ACR_UNLOAD = registerSound("acr_unload");
	public static final class_3414 ACR = registerSound("acr");


	/**
	 * This block registers only the draw, reload and unload ids for "ak". No bare "ak" id is
	 * registered anywhere in the class, so a lookup of "eftmod:ak" in soundsMap finds nothing.
	 */
	public static final class_3414 AK_DRAW = registerSound("ak_draw");
	public static final class_3414 AK_RELOAD = registerSound("ak_reload");
	public static final class_3414 AK_UNLOAD = registerSound("ak_unload");

	public static final class_3414 AK12_DRAW = registerSound("ak12_draw");
	public static final class_3414 AK12_RELOAD = registerSound("ak12_reload");
	public static final class_3414 AK12_UNLOAD = registerSound("ak12_unload");
	public static final class_3414 AK12 = registerSound("ak12");

	/**
	 * AK15_SILENCED registers its own id, "ak15_silenced". It therefore gets a key and an object
	 * separate from AK15, and one can change without affecting the other.
	 */
	public static final class_3414 AK15_RELOAD = registerSound("ak15_reload");
	public static final class_3414 AK15_SILENCED = registerSound("ak15_silenced");
	public static final class_3414 AK15 = registerSound("ak15");


	public static final class_3414 AK47 = registerSound("ak47");


	public static final class_3414 AK74 = registerSound("ak74");

	public static final class_3414 AK101 = registerSound("ak101");
	public static final class_3414 AK103 = registerSound("ak103");
	
	public static final class_3414 AKMVULCAN = registerSound("akmvulcan");

	public static final class_3414 ALBERT01R_SILENCED = registerSound("albert01r_silenced");
	public static final class_3414 ALBERT01R = registerSound("albert01r");

	public static final class_3414 APC9 = registerSound("apc9");

	public static final class_3414 APS_RELOAD = registerSound("aps_reload");
	public static final class_3414 APS = registerSound("aps");

	public static final class_3414 ARX160 = registerSound("arx160");

	/**
	 * This block makes five independent registrations: draw, reload, silenced, unload and the
	 * plain name. Removing one field removes only that id's registration and key and leaves the
	 * other four as they are.
	 */
	public static final class_3414 AS50_DRAW = registerSound("as50_draw");
	public static final class_3414 AS50_RELOAD = registerSound("as50_reload");
	public static final class_3414 AS50_SILENCED = registerSound("as50_silenced");
	public static final class_3414 AS50_UNLOAD = registerSound("as50_unload");
	public static final class_3414 AS50 = registerSound("as50");

	public static final class_3414 AUG = registerSound("aug");

	/**
	 * The bolt-action id here is spelled "ax50_boltaction", with no underscore inside
	 * "boltaction". Other groups spell it differently, such as "l96a1_bolt_action" and
	 * "sv98_bolt_action", so any code that builds keys from a shared suffix must match each
	 * group's own spelling.
	 */
	public static final class_3414 AX50_BOLTACTION = registerSound("ax50_boltaction");
	public static final class_3414 AX50_DRAW = registerSound("ax50_draw");
	public static final class_3414 AX50_RELOAD = registerSound("ax50_reload");
	public static final class_3414 AX50_UNLOAD = registerSound("ax50_unload");
	public static final class_3414 AX50 = registerSound("ax50");

	public static final class_3414 BFG9000 = registerSound("bfg9000");

	/**
	 * initMenuMusic() reads this field. Renaming its id changes which registered identifier the
	 * menu music object points to, and removing the field makes initMenuMusic() fail to compile.
	 */
	public static final class_3414 BG_SOUND = registerSound("bg_sound");

	public static final class_3414 BR55 = registerSound("br55");
	public static final class_3414 BREN_RELOAD = registerSound("bren_reload");
	public static final class_3414 BREN = registerSound("bren");
	public static final class_3414 BROWNINGAUTO5 = registerSound("browningauto5");

	/**
	 * The bullet ids combine a running number with a word, and both are part of the id.
	 * BULLET_5_GRASS is keyed "eftmod:bullet_5_grass", so a lookup of "eftmod:bullet_5" or
	 * "eftmod:grass" finds nothing. The numbers are not tied to the words: grass appears at 5, 9
	 * and 11.
	 */
	public static final class_3414 BULLET_1_ROCK = registerSound("bullet_1_rock");
	public static final class_3414 BULLET_2_ROCK = registerSound("bullet_2_rock");
	public static final class_3414 BULLET_3_ROCK = registerSound("bullet_3_rock");
	public static final class_3414 BULLET_4_ROCK = registerSound("bullet_4_rock");

	public static final class_3414 BULLET_5_GRASS = registerSound("bullet_5_grass");

	public static final class_3414 BULLET_6_IRON = registerSound("bullet_6_iron");
	public static final class_3414 BULLET_7_IRON = registerSound("bullet_7_iron");
	public static final class_3414 BULLET_8_IRON = registerSound("bullet_8_iron");

	public static final class_3414 BULLET_9_GRASS = registerSound("bullet_9_grass");
	/**
	 * The numbering carries straight on across the different words, so "bullet_10_snap" and
	 * "bullet_13_snap" are two separate ids with separate keys and objects.
	 */
	public static final class_3414 BULLET_10_SNAP = registerSound("bullet_10_snap");
	public static final class_3414 BULLET_11_GRASS = registerSound("bullet_11_grass");

	public static final class_3414 BULLET_12_STONE = registerSound("bullet_12_stone");
	public static final class_3414 BULLET_13_SNAP = registerSound("bullet_13_snap");

	public static final class_3414 C8_SFW_RELOAD = registerSound("c8_sfw_reload");
	public static final class_3414 C8_SFW = registerSound("c8_sfw");

	public static final class_3414 CHAINSAW = registerSound("chainsaw");
	public static final class_3414 CHIAPPARHINO = registerSound("chiapparhino");

	/**
	 * The silenced id is registered before the plain one here. Order matters only for the sequence
	 * of registry and map calls, not for the resulting keys, which are
	 * "eftmod:colt_m45a1_silenced" and "eftmod:colt_m45a1".
	 */
	public static final class_3414 COLT_M45A1_SILENCED = registerSound("colt_m45a1_silenced");
	public static final class_3414 COLT_M45A1 = registerSound("colt_m45a1");


	public static final class_3414 CSA16_PUMP_ACTION = registerSound("csa16_pump_action");
	public static final class_3414 CSA16 = registerSound("csa16");

	/**
	 * The second field name has an underscore before S1 but its id does not, so it is keyed
	 * "eftmod:cz805brens1". The first id, "cz805_bren", keeps its underscore, so the two keys
	 * share no common stem.
	 */
	public static final class_3414 CZ805_BREN = registerSound("cz805_bren");
	public static final class_3414 CZ805BREN_S1 = registerSound("cz805brens1");

	/**
	 * DEAGLE_RELOAD uses the stem "deagle" while DESERT_EAGLE uses "desert_eagle". Adding a suffix
	 * to one stem will not find the other's entry. The deathclaw ids in between are unrelated
	 * registrations that sort here alphabetically.
	 */
	public static final class_3414 DEAGLE_RELOAD = registerSound("deagle_reload");
	public static final class_3414 DEATHCLAW_AMBIENT = registerSound("deathclaw_ambient");
	public static final class_3414 DEATHCLAW_DEATH = registerSound("deathclaw_death");
	public static final class_3414 DEATHCLAW_HURT = registerSound("deathclaw_hurt");
	public static final class_3414 DEATHCLAW_STEP = registerSound("deathclaw_step");
	public static final class_3414 DESERT_EAGLE = registerSound("desert_eagle");
	public static final class_3414 DL44 = registerSound("dl44");

	public static final class_3414 DP28_DRAW = registerSound("dp28_draw");
	public static final class_3414 DP28_RELOAD = registerSound("dp28_reload");
	public static final class_3414 DP28_UNLOAD = registerSound("dp28_unload");
	public static final class_3414 DP28 = registerSound("dp28");

	public static final class_3414 DRY_FIRE = registerSound("dry_fire");

	public static final class_3414 ESA23 = registerSound("esa23");

	/**
	 * The F2000 group has reload and unload ids but no draw id. Any code that builds "<stem>_draw"
	 * keys would get null from soundsMap for this stem.
	 */
	public static final class_3414 F2000_RELOAD = registerSound("f2000_reload");
	public static final class_3414 F2000_UNLOAD = registerSound("f2000_unload");
	public static final class_3414 F2000 = registerSound("f2000");
	public static final class_3414 FIRERATE_TOGGLE = registerSound("firerate_toggle");

	public static final class_3414 FLASHBANG = registerSound("flashbang");

	public static final class_3414 FNFAL_RELOAD = registerSound("fnfal_reload");
	public static final class_3414 FNFAL_UNLOAD = registerSound("fnfal_unload");
	public static final class_3414 FNFAL = registerSound("fnfal");

	public static final class_3414 FROMMER_STOP = registerSound("frommer_stop");
	
	public static final class_3414 G2CONTENDER_RELOAD = registerSound("g2contender_reload");
	public static final class_3414 G2CONTENDER = registerSound("g2contender");

	public static final class_3414 G11_RELOAD = registerSound("g11_reload");
	public static final class_3414 G11_UNLOAD = registerSound("g11_unload");
	public static final class_3414 G11 = registerSound("g11");

	public static final class_3414 G36C_RELOAD = registerSound("g36c_reload");
	public static final class_3414 G36C_UNLOAD = registerSound("g36c_unload");
	public static final class_3414 G36C = registerSound("g36c");
	/**
	 * G36K has a reload id but no unload id. Its fields are also written in a different order from
	 * the G36C group above. Registration order follows the lines as written, whatever the field
	 * names suggest.
	 */
	public static final class_3414 G36K = registerSound("g36k");
	public static final class_3414 G36K_RELOAD = registerSound("g36k_reload");
	
	/**
	 * In this group the plain id comes first and the draw, reload and unload ids follow. Each key
	 * is the full id, e.g. "eftmod:g43_gewehr_draw".
	 */
	public static final class_3414 G43_GEWEHR = registerSound("g43_gewehr");
	public static final class_3414 G43_GEWEHR_DRAW = registerSound("g43_gewehr_draw");
	public static final class_3414 G43_GEWEHR_RELOAD = registerSound("g43_gewehr_reload");
	public static final class_3414 G43_GEWEHR_UNLOAD = registerSound("g43_gewehr_unload");
	
	public static final class_3414 G95 = registerSound("g95");
	public static final class_3414 G95_RELOAD = registerSound("g95_reload");
	public static final class_3414 G95_UNLOAD = registerSound("g95_unload");

	public static final class_3414 GLOCK = registerSound("glock");

	public static final class_3414 GLOCK18C_RELOAD = registerSound("glock18c_reload");


	public static final class_3414 GPCA1 = registerSound("gpca1");
	
	/**
	 * These two ids contain hyphens, which registerSound passes through unchanged, so the keys are
	 * "eftmod:grenade-hard-bounce" and "eftmod:grenade-soft-bounce". The next two ids,
	 * "grenadeexplosion" and "grenadethrow", have no separator at all, so key spelling cannot be
	 * inferred from the field names.
	 */
	public static final class_3414 GRENADE_HARD_BOUNCE = registerSound("grenade-hard-bounce");
	public static final class_3414 GRENADE_SOFT_BOUNCE = registerSound("grenade-soft-bounce");
	public static final class_3414 GRENADE_EXPLOSION = registerSound("grenadeexplosion");
	public static final class_3414 GRENADE_THROW = registerSound("grenadethrow");
	
	/**
	 * GUN_CLICK and CLICK register two distinct ids, "gun_click" and "click". They produce
	 * separate objects even though one name contains the other.
	 */
	public static final class_3414 GUN_CLICK = registerSound("gun_click");
	public static final class_3414 CLICK = registerSound("click");
	
	public static final class_3414 HANDGUN_DRAW = registerSound("handgun_draw");
	public static final class_3414 HAR27 = registerSound("har27");
	public static final class_3414 HAR27_RELOAD = registerSound("har27_reload");
	
	public static final class_3414 HAZMATZOMBIE_AMBIENT = registerSound("hazmatzombie_ambient");
	public static final class_3414 HAZMATZOMBIE_DEATH = registerSound("hazmatzombie_death");
	public static final class_3414 HAZMATZOMBIE_HURT = registerSound("hazmatzombie_hurt");

	public static final class_3414 HESCS = registerSound("hescs");
	
	public static final class_3414 HI_POWER = registerSound("hi_power");
	public static final class_3414 HONEYBADGER_RELOAD = registerSound("honeybadger_reload");
	public static final class_3414 HONEYBADGER_UNLOAD = registerSound("honeybadger_unload");
	/**
	 * HURT registers the bare id "hurt". The lowercase hurt_ fields further down are separate ids
	 * whose keys begin with "eftmod:hurt_", so they do not conflict with this key.
	 */
	public static final class_3414 HURT = registerSound("hurt");

	public static final class_3414 INSPECTION = registerSound("inspection");

	public static final class_3414 K2C1 = registerSound("k2c1");
	public static final class_3414 K2C1_RELOAD = registerSound("k2c1_reload");
	/**
	 * "ka_ak12" is its own id. It is not an alias of AK12, which holds a different object
	 * registered from "ak12".
	 */
	public static final class_3414 KA_AK12 = registerSound("ka_ak12");



	public static final class_3414 KAR98K = registerSound("kar98k");
	/**
	 * The Kar98k group has three action-related ids: boltaction, boltback and boltforward. Each is
	 * registered and keyed separately, e.g. "eftmod:kar98k_boltback".
	 */
	public static final class_3414 KAR98K_BOLTACTION = registerSound("kar98k_boltaction");
	public static final class_3414 KAR98K_BOLTBACK = registerSound("kar98k_boltback");
	public static final class_3414 KAR98K_BOLTFORWARD = registerSound("kar98k_boltforward");

	public static final class_3414 KBP9A91_RELOAD = registerSound("kbp9a91_reload");
	public static final class_3414 KBP9A91_SILENCED = registerSound("kbp9a91_silenced");
	/**
	 * This plain id keeps an underscore, "kbp_9a91", but the two ids above drop it
	 * ("kbp9a91_reload", "kbp9a91_silenced"). Lookups have to use each literal exactly as written.
	 */
	public static final class_3414 KBP_9A91 = registerSound("kbp_9a91");

	public static final class_3414 KEDR = registerSound("kedr");
	public static final class_3414 KEDR_RELOAD = registerSound("kedr_reload");
	public static final class_3414 KEDR_UNLOAD = registerSound("kedr_unload");

	public static final class_3414 KRAG_BOLTACTION = registerSound("krag_boltaction");
	public static final class_3414 KRAG_CHAMBERCLOSED = registerSound("krag_chamberclosed");
	public static final class_3414 KRAG_CHAMBEROPEN = registerSound("krag_chamberopen");
	public static final class_3414 KRAGJORGENSEN = registerSound("kragjorgensen");

	/**
	 * The KS23 group registers only a plain id and a pump-action id. There is no reload or unload
	 * id for this stem.
	 */
	public static final class_3414 KS23 = registerSound("ks23");
	public static final class_3414 KS23_PUMP_ACTION = registerSound("ks23_pump_action");


	public static final class_3414 L96A1 = registerSound("l96a1");
	public static final class_3414 L96A1_BOLT_ACTION = registerSound("l96a1_bolt_action");
	public static final class_3414 L96A1_RELOAD = registerSound("l96a1_reload");

	public static final class_3414 L131A1 = registerSound("l131a1");
	public static final class_3414 L131A1_RELOAD = registerSound("l131a1_reload");
	public static final class_3414 L131A1_UNLOAD = registerSound("l131a1_unload");
	/**
	 * LOAD_SHELL, LOAD_SHELL2 and LOADBULLET are generic ids with no weapon prefix. Their keys are
	 * "eftmod:load_shell", "eftmod:load_shell2" and "eftmod:loadbullet".
	 */
	public static final class_3414 LOAD_SHELL = registerSound("load_shell");
	public static final class_3414 LOAD_SHELL2 = registerSound("load_shell2");
	public static final class_3414 LOADBULLET = registerSound("loadbullet");

	public static final class_3414 M1A1_RELOAD = registerSound("m1a1_reload");
	public static final class_3414 M1A1_THOMPSON = registerSound("m1a1_thompson");

	public static final class_3414 M1CARBINE = registerSound("m1carbine");
	public static final class_3414 M1CARBINE_RELOAD = registerSound("m1carbine_reload");
	public static final class_3414 M1CARBINE_UNLOAD = registerSound("m1carbine_unload");

	public static final class_3414 M1GARAND = registerSound("m1garand");
	public static final class_3414 M1GARAND_RELOAD = registerSound("m1garand_reload");
	/**
	 * "m1garandping" is one id with no separators. Its key is "eftmod:m1garandping", not
	 * "eftmod:m1garand_ping".
	 */
	public static final class_3414 M1GARANDPING = registerSound("m1garandping");

	/**
	 * The draw and unload ids here use the stem "m4", while the other ids in the block use "m4a1"
	 * or "m4a4". Two separate unload ids therefore exist, "m4_unload" and "m4a1_unload".
	 */
	public static final class_3414 M4_DRAW = registerSound("m4_draw");
	public static final class_3414 M4_UNLOAD = registerSound("m4_unload");
	public static final class_3414 M4A1 = registerSound("m4a1");
	public static final class_3414 M4A1_INSPECTION = registerSound("m4a1_inspection");
	public static final class_3414 M4A1_RELOAD = registerSound("m4a1_reload");
	public static final class_3414 M4A1_SILENCED = registerSound("m4a1_silenced");
	public static final class_3414 M4A1_UNLOAD = registerSound("m4a1_unload");
	public static final class_3414 M4A4 = registerSound("m4a4");

	public static final class_3414 M6C = registerSound("m6c");
	/**
	 * This field name mixes upper and lower case, but its id is all lowercase, "m6c_socom". Keys
	 * depend only on the id string.
	 */
	public static final class_3414 M6C_Socom = registerSound("m6c_socom");

	public static final class_3414 M8A7 = registerSound("m8a7");
	public static final class_3414 M8A7_RELOAD = registerSound("m8a7_reload");

	public static final class_3414 M9A1 = registerSound("m9a1");
	public static final class_3414 M9A1_RELOAD = registerSound("m9a1_reload");
	public static final class_3414 M9A1_SILENCED = registerSound("m9a1_silenced");

	public static final class_3414 M14DMR = registerSound("m14dmr");
	public static final class_3414 M14DMR_RELOAD = registerSound("m14dmr_reload");
	public static final class_3414 M14DMR_UNLOAD = registerSound("m14dmr_unload");

	public static final class_3414 M16A1 = registerSound("m16a1");
	public static final class_3414 M16A4 = registerSound("m16a4");

	public static final class_3414 M17 = registerSound("m17");
	public static final class_3414 M17_DRAW = registerSound("m17_draw");
	public static final class_3414 M17_RELOAD = registerSound("m17_reload");
	public static final class_3414 M17_UNLOAD = registerSound("m17_unload");

	public static final class_3414 M20 = registerSound("m20");
	public static final class_3414 M20_RELOAD = registerSound("m20_reload");

	public static final class_3414 M32 = registerSound("m32");

	public static final class_3414 M38_DMR = registerSound("m38_dmr");
	public static final class_3414 M38_SILENCED = registerSound("m38_silenced");

	public static final class_3414 M40A6 = registerSound("m40a6");
	public static final class_3414 M40A6_BOLTACTION = registerSound("m40a6_boltaction");
	public static final class_3414 M40A6_RELOAD = registerSound("m40a6_reload");
	public static final class_3414 M40A6_UNLOAD = registerSound("m40a6_unload");

	/**
	 * "m45_pump" and "m45a1_reload" use different stems. The reload entry does not share the M45
	 * prefix that the other two ids in the group use.
	 */
	public static final class_3414 M45 = registerSound("m45");
	public static final class_3414 M45_PUMP = registerSound("m45_pump");
	public static final class_3414 M45A1_RELOAD = registerSound("m45a1_reload");

	public static final class_3414 M56 = registerSound("m56");

	public static final class_3414 M60 = registerSound("m60");
	public static final class_3414 M60_RELOAD = registerSound("m60_reload");
	public static final class_3414 M60_UNLOAD = registerSound("m60_unload");

	public static final class_3414 M79 = registerSound("m79");

	public static final class_3414 M82 = registerSound("m82");


	public static final class_3414 M110 = registerSound("m110");
	public static final class_3414 M110_SILENCED = registerSound("m110_silenced");

	public static final class_3414 M134 = registerSound("m134");

	public static final class_3414 M200_INTERVENTION = registerSound("m200_intervention");
	public static final class_3414 M200_INTERVENTION_BOLTACTION = registerSound("m200_intervention_boltaction");

	public static final class_3414 M202 = registerSound("m202");

	public static final class_3414 M249 = registerSound("m249");

	public static final class_3414 M392 = registerSound("m392");

	public static final class_3414 M500A2 = registerSound("m500a2");

	public static final class_3414 M712 = registerSound("m712");
	public static final class_3414 M712_RELOAD = registerSound("m712_reload");
	public static final class_3414 M712_UNLOAD = registerSound("m712_unload");

	public static final class_3414 M1014 = registerSound("m1014");

	/**
	 * "m1873action" has no underscore before "action". Compare "m1897_pump" just below, which has
	 * one.
	 */
	public static final class_3414 M1873 = registerSound("m1873");
	public static final class_3414 M1873ACTION = registerSound("m1873action");

	public static final class_3414 M1897 = registerSound("m1897");
	public static final class_3414 M1897_PUMP = registerSound("m1897_pump");

	/**
	 * Only a reload id is registered for "m1928". No fire id with that stem exists in the class.
	 */
	public static final class_3414 M1928_RELOAD = registerSound("m1928_reload");

	public static final class_3414 M1941 = registerSound("m1941");
	public static final class_3414 M1941_RIFLE_RELOAD = registerSound("m1941_rifle_reload");

	public static final class_3414 MA5D = registerSound("ma5d");

	public static final class_3414 MA37 = registerSound("ma37");

	public static final class_3414 MAC10 = registerSound("mac10");
	public static final class_3414 MAC10_RELOAD = registerSound("mac10_reload");
	public static final class_3414 MAC10_UNLOAD = registerSound("mac10_unload");

	public static final class_3414 MAGNUM44 = registerSound("magnum44");
	public static final class_3414 MAKAROV = registerSound("makarov");
	/**
	 * The Makarov reload and unload ids have no underscore: "makarovreload" and "makarovunload".
	 * Their keys are "eftmod:makarovreload" and "eftmod:makarovunload".
	 */
	public static final class_3414 MAKAROV_RELOAD = registerSound("makarovreload");
	public static final class_3414 MAKAROV_UNLOAD = registerSound("makarovunload");
	public static final class_3414 MARES_LEG = registerSound("mares_leg");

	public static final class_3414 MG42 = registerSound("mg42");
	public static final class_3414 MG42_DRAW = registerSound("mg42_draw");
	public static final class_3414 MG42_RELOAD = registerSound("mg42_reload");
	public static final class_3414 MG42_UNLOAD = registerSound("mg42_unload");
	/**
	 * The id contains hyphens and a trailing number, so the key is
	 * "eftmod:mixkit-game-gun-shot-1662" exactly. The field name gives no clue to that key.
	 */
	public static final class_3414 MIXKIT_GAME_GUN_SHOT = registerSound("mixkit-game-gun-shot-1662");

	public static final class_3414 MK14_DRAW = registerSound("mk14_draw");
	public static final class_3414 MK14_UNLOAD = registerSound("mk14_unload");
	public static final class_3414 MK14EBR = registerSound("mk14ebr");
	public static final class_3414 MK14EBR_RELOAD = registerSound("mk14ebr_reload");
	public static final class_3414 MK14EBR_SILENCED = registerSound("mk14ebr_silenced");

	public static final class_3414 MOLDED_AMBIENT = registerSound("molded_ambient");
	public static final class_3414 MOLDED_DEATH = registerSound("molded_death");
	public static final class_3414 MOLDED_HURT = registerSound("molded_hurt");

	public static final class_3414 MP5 = registerSound("mp5");
	public static final class_3414 MP5_RELOAD = registerSound("mp5_reload");
	public static final class_3414 MP5_SILENCED = registerSound("mp5_silenced");
	public static final class_3414 MP5_UNLOAD = registerSound("mp5_unload");

	/**
	 * MP7 and MP7A1 are two separate plain ids. Only the "mp7a1" stem has draw, reload and unload
	 * ids.
	 */
	public static final class_3414 MP7 = registerSound("mp7");
	public static final class_3414 MP7A1 = registerSound("mp7a1");
	public static final class_3414 MP7A1_DRAW = registerSound("mp7a1_draw");
	public static final class_3414 MP7A1_RELOAD = registerSound("mp7a1_reload");
	public static final class_3414 MP7A1_UNLOAD = registerSound("mp7a1_unload");

	public static final class_3414 MP40 = registerSound("mp40");
	public static final class_3414 MP40_RELOAD = registerSound("mp40_reload");
	public static final class_3414 MP40_UNLOAD = registerSound("mp40_unload");

	public static final class_3414 MP43E = registerSound("mp43e");
	/**
	 * These ids join the suffix without an underscore: "mp43ereload" and "mp43ereloadfin". This
	 * differs from the "_reload" pattern most groups use.
	 */
	public static final class_3414 MP43E_RELOAD = registerSound("mp43ereload");
	public static final class_3414 MP43E_RELOAD_FIN = registerSound("mp43ereloadfin");

	/**
	 * MP443 and MP443_GRACH register different plain ids. Only "mp443_grach" has reload and unload
	 * ids.
	 */
	public static final class_3414 MP443 = registerSound("mp443");

	public static final class_3414 MP443_GRACH = registerSound("mp443_grach");
	public static final class_3414 MP443_GRACH_RELOAD = registerSound("mp443_grach_reload");
	public static final class_3414 MP443_GRACH_UNLOAD = registerSound("mp443_grach_unload");

	public static final class_3414 MPX = registerSound("mpx");
	public static final class_3414 MPX_RELOAD = registerSound("mpx_reload");
	public static final class_3414 MPX_UNLOAD = registerSound("mpx_unload");

	public static final class_3414 NECROMORPH_AMBIENT = registerSound("necromorph_ambient");
	public static final class_3414 NECROMORPH_DEATH = registerSound("necromorph_death");
	public static final class_3414 NECROMORPH_HURT = registerSound("necromorph_hurt");

	/**
	 * The off id is registered before the on id. Each is its own entry: "eftmod:nightvision_off"
	 * and "eftmod:nightvision_on".
	 */
	public static final class_3414 NIGHTVISION_OFF = registerSound("nightvision_off");
	public static final class_3414 NIGHTVISION_ON = registerSound("nightvision_on");

	public static final class_3414 NOACTION_DRAW = registerSound("noaction_draw");

	public static final class_3414 NTW20 = registerSound("ntw20");
	public static final class_3414 NTW20_BOLTACTION = registerSound("ntw20_boltaction");
	public static final class_3414 NTW20_RELOAD = registerSound("ntw20_reload");

	public static final class_3414 NV4 = registerSound("nv4");
	public static final class_3414 NV4_RELOAD = registerSound("nv4_reload");

	public static final class_3414 ORIGIN12 = registerSound("origin12");
	public static final class_3414 ORIGIN12_RELOAD = registerSound("origin12_reload");
	public static final class_3414 ORIGIN12_UNLOAD = registerSound("origin12_unload");

	public static final class_3414 OSIPR = registerSound("osipr");
	public static final class_3414 OSIPR_RELOAD = registerSound("osipr_reload");

	public static final class_3414 P10 = registerSound("p10");

	public static final class_3414 P12 = registerSound("p12");
	public static final class_3414 P12_RELOAD = registerSound("p12_reload");
	public static final class_3414 P12_UNLOAD = registerSound("p12_unload");

	public static final class_3414 P90 = registerSound("p90");
	public static final class_3414 P90_RELOAD = registerSound("p90_reload");
	public static final class_3414 P90_UNLOAD = registerSound("p90_unload");

	public static final class_3414 P226 = registerSound("p226");

	public static final class_3414 P2022 = registerSound("p2022");
	public static final class_3414 P2022_RELOAD = registerSound("p2022_reload");
	public static final class_3414 P2022_UNLOAD = registerSound("p2022_unload");

	public static final class_3414 PGMHECATEII = registerSound("pgmhecateii");
	public static final class_3414 PGMHECATEII_BOLTACTION = registerSound("pgmhecateii_boltaction");
	public static final class_3414 PGMHECATEII_RELOAD = registerSound("pgmhecateii_reload");
	public static final class_3414 PGMHECATEII_UNLOAD = registerSound("pgmhecateii_unload");

	/**
	 * PISTOL_UNLOAD and PUMP_ACTION, just below, are generic ids with no weapon stem, keyed
	 * "eftmod:pistol_unload" and "eftmod:pump_action".
	 */
	public static final class_3414 PISTOL_UNLOAD = registerSound("pistol_unload");

	public static final class_3414 PUMP_ACTION = registerSound("pump_action");

	public static final class_3414 PYTHON = registerSound("python");

	public static final class_3414 QUADBARRELSHOTGUN = registerSound("quadbarrelshotgun");

	public static final class_3414 R700 = registerSound("r700");
	public static final class_3414 R700_BOLTACTION = registerSound("r700_boltaction");
	public static final class_3414 R700_RELOAD = registerSound("r700_reload");
	public static final class_3414 R700_UNLOAD = registerSound("r700_unload");

	public static final class_3414 R870 = registerSound("r870");
	public static final class_3414 R870_PUMP = registerSound("r870_pump");
	/**
	 * R870_RELOAD_FINAL is later reused by SPAS12_RELOAD, so both fields refer to this one
	 * registered object.
	 */
	public static final class_3414 R870_RELOAD_FINAL = registerSound("r870_reload_final");

	/**
	 * The four revolver ids are generic, and one of them, "revolverbullet", has no separator. Its
	 * key is "eftmod:revolverbullet".
	 */
	public static final class_3414 REVOLVER_INSERT_BULLET = registerSound("revolver_insert_bullet");
	public static final class_3414 REVOLVER_LOAD_COMPLETE = registerSound("revolver_load_complete");
	public static final class_3414 REVOLVER_RELOAD = registerSound("revolver_reload");
	public static final class_3414 REVOLVERBULLET = registerSound("revolverbullet");

	public static final class_3414 RPG7 = registerSound("rpg7");

	public static final class_3414 SA80 = registerSound("sa80");
	public static final class_3414 SA80_DRAW = registerSound("sa80_draw");
	public static final class_3414 SA80_RELOAD = registerSound("sa80_reload");
	public static final class_3414 SA80_UNLOAD = registerSound("sa80_unload");

	/**
	 * The field name has an underscore, but the id is "safetypinoff", so the key is
	 * "eftmod:safetypinoff".
	 */
	public static final class_3414 SAFETYPIN_OFF = registerSound("safetypinoff");

	public static final class_3414 SAIGA12 = registerSound("saiga12");

	/**
	 * SCAR_H and SCAR_L register separate plain ids. Only one "scar_reload" id and one
	 * "scar_unload" id exist, and they carry no H or L suffix.
	 */
	public static final class_3414 SCAR_H = registerSound("scar_h");
	public static final class_3414 SCAR_L = registerSound("scar_l");
	public static final class_3414 SCAR_RELOAD = registerSound("scar_reload");
	public static final class_3414 SCAR_UNLOAD = registerSound("scar_unload");

	public static final class_3414 SCORPION = registerSound("scorpion");
	public static final class_3414 SCORPION_RELOAD = registerSound("scorpion_reload");


	public static final class_3414 SL8 = registerSound("sl8");

	public static final class_3414 SNIPER_SILENCED = registerSound("sniper_silenced");

	public static final class_3414 SOCOM = registerSound("socom");
	public static final class_3414 SOCOM_DRAW = registerSound("socom_draw");
	public static final class_3414 SOCOM_RELOAD = registerSound("socom_reload");
	public static final class_3414 SOCOM_UNLOAD = registerSound("socom_unload");

	public static final class_3414 SPAS12 = registerSound("spas12");

	/**
	 * The Springfield group has four action-related ids, bolt_close, bolt_pulled and boltaction,
	 * and they are spelled inconsistently. Each key has to be copied exactly.
	 */
	public static final class_3414 SPRINGFIELD = registerSound("springfield");
	public static final class_3414 SPRINGFIELD_BOLT_CLOSE = registerSound("springfield_bolt_close");
	public static final class_3414 SPRINGFIELD_BOLT_PULLED = registerSound("springfield_bolt_pulled");
	public static final class_3414 SPRINGFIELD_BOLTACTION = registerSound("springfield_boltaction");

	public static final class_3414 SR3_VIKHR = registerSound("sr3_vikhr");

	public static final class_3414 SRS99 = registerSound("srs99");

	public static final class_3414 SSG08 = registerSound("ssg08");
	public static final class_3414 SSG08_BOLTACTION = registerSound("ssg08_boltaction");
	public static final class_3414 SSG08_RELOAD = registerSound("ssg08_reload");
	public static final class_3414 SSG08_UNLOAD = registerSound("ssg08_unload");


	public static final class_3414 SSG42 = registerSound("ssg42");

	public static final class_3414 STG44 = registerSound("stg44");
	public static final class_3414 STG44_RELOAD = registerSound("stg44_reload");

	public static final class_3414 SUPER90 = registerSound("super90");

	public static final class_3414 SUPERNOVA = registerSound("supernova");

	public static final class_3414 SV98 = registerSound("sv98");
	/**
	 * This group spells the action id "sv98_bolt_action", with two underscores, unlike the
	 * "_boltaction" form used by AX50, M40A6, R700 and SSG08.
	 */
	public static final class_3414 SV98_BOLT_ACTION = registerSound("sv98_bolt_action");
	public static final class_3414 SV98_RELOAD = registerSound("sv98_reload");

	public static final class_3414 SW_500_MAGNUM = registerSound("sw_500_magnum");

	public static final class_3414 THOMPSON_UNLOAD = registerSound("thompson_unload");

	/**
	 * The Tokyo90 group has five ids: the plain name, draw, load_shell, pump and reload_final.
	 * "tokyo90_load_shell" is a separate id from the generic "load_shell" registered earlier.
	 */
	public static final class_3414 TOKYO90 = registerSound("tokyo90");
	public static final class_3414 TOKYO90_DRAW = registerSound("tokyo90_draw");
	public static final class_3414 TOKYO90_LOAD_SHELL = registerSound("tokyo90_load_shell");
	public static final class_3414 TOKYO90_PUMP = registerSound("tokyo90_pump");
	public static final class_3414 TOKYO90_RELOAD_FINAL = registerSound("tokyo90_reload_final");

	public static final class_3414 TYPE2 = registerSound("type2");
	public static final class_3414 TYPE2_RELOAD = registerSound("type2_reload");

	public static final class_3414 TYPE51 = registerSound("type51");
	public static final class_3414 TYPE51_RELOAD = registerSound("type51_reload");

	public static final class_3414 UMP45 = registerSound("ump45");

	public static final class_3414 UZI = registerSound("uzi");
	public static final class_3414 UZI_DRAW = registerSound("uzi_draw");
	public static final class_3414 UZI_RELOAD = registerSound("uzi_reload");
	public static final class_3414 UZI_UNLOAD = registerSound("uzi_unload");

	public static final class_3414 VECTOR = registerSound("vector");
	public static final class_3414 VECTOR_RELOAD = registerSound("vector_reload");
	public static final class_3414 VECTOR_UNLOAD = registerSound("vector_unload");

	public static final class_3414 VOLK = registerSound("volk");
	public static final class_3414 VOLK_RELOAD = registerSound("volk_reload");

	public static final class_3414 VP70 = registerSound("vp70");

	public static final class_3414 VSS_VINTOREZ = registerSound("vss_vintorez");

	/**
	 * The zombie ids come last in the alphabetical run. New ids added after this point still
	 * register in their textual position, not in any sorted position.
	 */
	public static final class_3414 ZOMBIE_AMBIENT = registerSound("zombie_ambient");
	public static final class_3414 ZOMBIE_DEATH = registerSound("zombie_death");
	public static final class_3414 ZOMBIE_HURT = registerSound("zombie_hurt");
	public static final class_3414 ZOMBIE_STEP = registerSound("zombie_step");

	/**
	 * The ids in this block end in "_fire" or "_shoot" rather than using the plain stem. AN94_FIRE
	 * is keyed "eftmod:an94_fire", and it is a separate object from anything registered above.
	 */
	public static final class_3414 AN94_FIRE = registerSound("an94_fire");
	public static final class_3414 AKS74U_SHOOT = registerSound("aks74u_shoot");
	public static final class_3414 DVL_FIRE = registerSound("dvl_fire");
	public static final class_3414 AXMC_FIRE = registerSound("axmc_fire");
	/**
	 * "m79_fire" is a second id for this stem besides the plain "m79" above. soundsMap holds both
	 * keys, each with its own object.
	 */
	public static final class_3414 M79_FIRE = registerSound("m79_fire");
	public static final class_3414 PKP_FIRE = registerSound("pkp_fire");
	public static final class_3414 PP19_FIRE = registerSound("pp19_fire");
	/**
	 * "spas12_fire" is distinct from "spas12", registered earlier, so both keys exist.
	 */
	public static final class_3414 SPAS12_FIRE = registerSound("spas12_fire");
	public static final class_3414 SVD_FIRE = registerSound("svd_fire");
	/**
	 * The id has an extra underscore that the field name lacks, so TT33_SHOT is keyed
	 * "eftmod:tt_33_shot".
	 */
	public static final class_3414 TT33_SHOT = registerSound("tt_33_shot");
	public static final class_3414 UMP45_FIRE = registerSound("ump45_fire");
	public static final class_3414 USP45_SHOOT = registerSound("usp45_shoot");	
	/**
	 * Registers nothing: RPD_FIRE holds the same object as PKP_FIRE. There is no "eftmod:rpd_fire"
	 * key, and RPD_FIRE == PKP_FIRE is true. It must stay below PKP_FIRE, because Java rejects a
	 * static initializer that reads a static field by simple name before that field's declaration.
	 */
	public static final class_3414 RPD_FIRE = PKP_FIRE;
	/**
	 * Also an alias, of USP45_SHOOT. It adds no key and no registration, and it relies on the
	 * declaration order just as RPD_FIRE does.
	 */
	public static final class_3414 USP45B_SHOOT = USP45_SHOOT;
	/**
	 * The reload fields from here register ids ending in "_reload_empty" even though the field
	 * names end in _RELOAD. For example, AKS74U_RELOAD is keyed "eftmod:aks74u_reload_empty".
	 */
	public static final class_3414 AKS74U_RELOAD = registerSound("aks74u_reload_empty");
	public static final class_3414 DVL_RELOAD = registerSound("dvl_reload_empty");
	public static final class_3414 AXMC_RELOAD = registerSound("axmc_reload_empty");
	public static final class_3414 M79_RELOAD = registerSound("m79_reload_empty");
	public static final class_3414 PKP_RELOAD = registerSound("pkp_reload_empty");
	/**
	 * This id drops the second underscore: "pp19_reloadempty", keyed "eftmod:pp19_reloadempty".
	 */
	public static final class_3414 PP19_RELOAD = registerSound("pp19_reloadempty");
	public static final class_3414 RPG7_RELOAD = registerSound("rpg7_reload_empty");
	/**
	 * The field is named SVDS_RELOAD, but its id uses the stem "svd", so the key is
	 * "eftmod:svd_reload_empty".
	 */
	public static final class_3414 SVDS_RELOAD = registerSound("svd_reload_empty");
	/**
	 * The reload id uses "tt33" with no underscore, while the shot id above uses "tt_33". The two
	 * stems do not match.
	 */
	public static final class_3414 TT33_RELOAD = registerSound("tt33_reload_empty");
	public static final class_3414 UMP45_RELOAD = registerSound("ump45_reload_empty");
	public static final class_3414 USP45_RELOAD = registerSound("usp45_reload_empty");
	/**
	 * Alias of PKP_RELOAD. No "eftmod:rpd_reload" key exists.
	 */
	public static final class_3414 RPD_RELOAD = PKP_RELOAD;
	/**
	 * Alias of USP45_RELOAD. It shares that object and adds no map entry.
	 */
	public static final class_3414 USP45B_RELOAD = USP45_RELOAD;
	/**
	 * Alias of AKS74U_RELOAD. AN94 has its own fire id but no reload id of its own.
	 */
	public static final class_3414 AN94_RELOAD =  AKS74U_RELOAD;
	/**
	 * Alias of R870_RELOAD_FINAL, which is declared far above, so the forward-reference rule is
	 * met. No "eftmod:spas12_reload" key is created.
	 */
	public static final class_3414 SPAS12_RELOAD = R870_RELOAD_FINAL;

	/**
	 * The numbered ids in these groups, such as afak1 and afak2, are separate registrations with
	 * separate keys. No code in this class chooses between them.
	 */
	public static final class_3414 AFAK1 = registerSound("afak1"); // AFAK
	public static final class_3414 AFAK2 = registerSound("afak2");
	public static final class_3414 AI2 = registerSound("ai2"); // ai2 polymer
	public static final class_3414 ALUSPLINT = registerSound("alusplint"); // Aluminum Splint
	public static final class_3414 ANALGIN = registerSound("analgin"); // Analgin
	public static final class_3414 ARMYBANDAGE = registerSound("armybandage"); // Army Bandage
	public static final class_3414 AUGMENTIN = registerSound("augmentin"); // Augmentin
	public static final class_3414 BANDAGE = registerSound("bandage"); // Tan Bandage
	/**
	 * BUSHES sits among the medical ids but is an independent registration keyed "eftmod:bushes".
	 */
	public static final class_3414 BUSHES = registerSound("bushes");
	public static final class_3414 CATTOURN = registerSound("cattourn"); // CAT Tourniquet
	public static final class_3414 ESMARCH = registerSound("esmarch"); // Esmarch's Tourniquet
	/**
	 * From here many field names are lowercase. That does not change anything, because keys come
	 * only from the id string, e.g. "eftmod:grizzly1".
	 */
	public static final class_3414 grizzly1 = registerSound("grizzly1");
	public static final class_3414 grizzly2 = registerSound("grizzly2");
	public static final class_3414 ibuprofen = registerSound("ibuprofen"); // Ibuprofen
	public static final class_3414 ifak1 = registerSound("ifak1");
	public static final class_3414 ifak2 = registerSound("ifak2"); 
	public static final class_3414 ifak3 = registerSound("ifak3");
	public static final class_3414 salewa1 = registerSound("salewa1");
	public static final class_3414 salewa2 = registerSound("salewa2");
	public static final class_3414 splint = registerSound("splint"); // Splint
	/**
	 * The fracture, inventory and lootingdrawer ids are independent entries with keys equal to
	 * "eftmod:" plus each literal.
	 */
	public static final class_3414 fracture = registerSound("fracture");
	public static final class_3414 inventory = registerSound("inventory");
	public static final class_3414 lootingdrawer = registerSound("lootingdrawer");
	/**
	 * The wander_ ids form a prefixed group. Code can find all of them by the "eftmod:wander_" key
	 * prefix, since soundsMap keys keep the full id.
	 */
	public static final class_3414 wander_needfood = registerSound("wander_needfood");
	public static final class_3414 wander_question = registerSound("wander_question");
	public static final class_3414 wander_random1 = registerSound("wander_random1");
	public static final class_3414 wander_random2 = registerSound("wander_random2");
	/**
	 * The sus_ ids form a prefixed group of five registrations. Their keys share the prefix
	 * "eftmod:sus_".
	 */
	public static final class_3414 sus_hearthat = registerSound("sus_hearthat");
	public static final class_3414 sus_hey = registerSound("sus_hey");
	public static final class_3414 sus_hmm = registerSound("sus_hmm");
	public static final class_3414 sus_whosthere = registerSound("sus_whosthere");
	public static final class_3414 sus_oh_fuck = registerSound("sus_oh_fuck");
	/**
	 * The angry_ ids mix numbered and unnumbered names. For example, "angry_gethim1" and
	 * "angry_gethim2" are two keys, and there is no "angry_gethim" key.
	 */
	public static final class_3414 angry_cyka1 = registerSound("angry_cyka1");
	public static final class_3414 angry_cyka2 = registerSound("angry_cyka2");
	public static final class_3414 angry_bitch = registerSound("angry_bitch");
	public static final class_3414 angry_damn = registerSound("angry_damn");
	public static final class_3414 angry_shit = registerSound("angry_shit");
	public static final class_3414 angry_gethim1 = registerSound("angry_gethim1");
	public static final class_3414 angry_gethim2 = registerSound("angry_gethim2");
	public static final class_3414 angry_heshere1 = registerSound("angry_heshere1");
	public static final class_3414 angry_heshere2 = registerSound("angry_heshere2");
	public static final class_3414 angry_ikillyou1 = registerSound("angry_ikillyou1");
	public static final class_3414 angry_ikillyou2 = registerSound("angry_ikillyou2");
	public static final class_3414 angry_stop1 = registerSound("angry_stop1");
	public static final class_3414 angry_stop2 = registerSound("angry_stop2");
	public static final class_3414 angry_threat1 = registerSound("angry_threat1");
	public static final class_3414 angry_threat2 = registerSound("angry_threat2");
	/**
	 * The hurt_ ids are separate from the bare "hurt" id registered earlier. Numbered and
	 * unnumbered names are mixed here as well.
	 */
	public static final class_3414 hurt_ahh1 = registerSound("hurt_ahh1");
	public static final class_3414 hurt_ahh2 = registerSound("hurt_ahh2");
	public static final class_3414 hurt_aaa = registerSound("hurt_aaa");
	public static final class_3414 hurt_agh = registerSound("hurt_agh");
	public static final class_3414 hurt_fuck_im_bleeding = registerSound("hurt_fuck_im_bleeding");
	public static final class_3414 hurt_help = registerSound("hurt_help");
	/**
	 * The field is named hurt_it_got_me, but the id is "hurt_i_got_hit". The next field's id,
	 * "hurt_oh_it_got_me", follows its field name, so each key must be read from its literal.
	 */
	public static final class_3414 hurt_it_got_me = registerSound("hurt_i_got_hit");
	public static final class_3414 hurt_oh_it_got_me = registerSound("hurt_oh_it_got_me");
	public static final class_3414 hurt_ugh_fucking_hurts = registerSound("hurt_ugh_fucking_hurts");
	public static final class_3414 hurt_cuss1 = registerSound("hurt_cuss1");
	public static final class_3414 hurt_cuss2 = registerSound("hurt_cuss2");
	public static final class_3414 hurt_cyka1 = registerSound("hurt_cyka1");
	public static final class_3414 hurt_cyka2 = registerSound("hurt_cyka2");
	/**
	 * Field names use "_1" style suffixes, but these ids use "light_miss1" with no underscore, so
	 * light_miss_1 is keyed "eftmod:light_miss1".
	 */
	public static final class_3414 light_miss_1 = registerSound("light_miss1");
	public static final class_3414 light_miss_2 = registerSound("light_miss2");
	public static final class_3414 light_miss_3 = registerSound("light_miss3");
	public static final class_3414 light_miss_4 = registerSound("light_miss4");
	public static final class_3414 light_miss_5 = registerSound("light_miss5");
	/**
	 * Unlike the miss ids above, the hit ids keep the underscore: "light_hit_1" and
	 * "medium_hit_1".
	 */
	public static final class_3414 light_hit_1 = registerSound("light_hit_1");
	public static final class_3414 medium_hit_1 = registerSound("medium_hit_1");

	/**
	 * The armor and block ids drop the underscore before the digit, e.g. medium_block_3 is keyed
	 * "eftmod:medium_block3". Each of these two groups registers five ids.
	 */
	public static final class_3414 medium_armor_1 = registerSound("medium_armor1");
	public static final class_3414 medium_armor_2 = registerSound("medium_armor2");
	public static final class_3414 medium_armor_3 = registerSound("medium_armor3");
	public static final class_3414 medium_armor_4 = registerSound("medium_armor4");
	public static final class_3414 medium_armor_5 = registerSound("medium_armor5");
	public static final class_3414 medium_block_1 = registerSound("medium_block1");
	public static final class_3414 medium_block_2 = registerSound("medium_block2");
	public static final class_3414 medium_block_3 = registerSound("medium_block3");
	public static final class_3414 medium_block_4 = registerSound("medium_block4");
	public static final class_3414 medium_block_5 = registerSound("medium_block5");
	/**
	 * The heavy miss ids follow the same digit-without-underscore pattern, "heavy_miss1" to
	 * "heavy_miss5", while heavy_hit_1 keeps its underscore.
	 */
	public static final class_3414 heavy_miss_1 = registerSound("heavy_miss1");
	public static final class_3414 heavy_miss_2 = registerSound("heavy_miss2");
	public static final class_3414 heavy_miss_3 = registerSound("heavy_miss3");
	public static final class_3414 heavy_miss_4 = registerSound("heavy_miss4");
	public static final class_3414 heavy_miss_5 = registerSound("heavy_miss5");
	public static final class_3414 heavy_hit_1 = registerSound("heavy_hit_1");

	/**
	 * Five heavy armor ids, "heavy_armor1" to "heavy_armor5". There is no heavy block group
	 * matching the medium block group above.
	 */
	public static final class_3414 heavy_armor_1 = registerSound("heavy_armor1");
	public static final class_3414 heavy_armor_2 = registerSound("heavy_armor2");
	public static final class_3414 heavy_armor_3 = registerSound("heavy_armor3");
	public static final class_3414 heavy_armor_4 = registerSound("heavy_armor4");
	public static final class_3414 heavy_armor_5 = registerSound("heavy_armor5");


	/**
	 * This is the last field initializer. Once it runs, class initialization is complete and
	 * soundsMap holds the entries from every registerSound call above. A new field added below it
	 * registers last, and fields must come after any field they alias.
	 */
	public static final class_3414 equip_weapon = registerSound("equip_weapon");

}
