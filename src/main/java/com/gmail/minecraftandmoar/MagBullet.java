package com.gmail.minecraftandmoar;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10817;
import net.minecraft.class_10820;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_777;
import net.minecraft.class_793;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Topmost cartridge graphics for a tarkedmods magazine: reads the top round
 * from the item data, finds the legacy cartridge and chamber groups of a gun
 * model and bakes cartridge models to be placed on the
 * {@code mag_bullet_pos} marker.
 */
@Environment(EnvType.CLIENT)
public final class MagBullet {
    private MagBullet() {}

    /**
     * Bone names whose subtrees hold legacy magazine cartridge geometry.
     */
    private static final Set<String> LEGACY_MAG_BULLET_BONES = Set.of(
            "bullet", "bullet_in_mag", "bullet_in_mag2", "magazine_bullet");

    /**
     * Receivers loaded round by round; no legacy magazine groups are
     * collected for them.
     */
    private static final Set<String> ROUND_BY_ROUND_RECEIVERS = Set.of(
            "sksreceiver", "kar98k",
            "m870t", "dbstreceiver", "db50receiver");

    /**
     * The top round of a magazine as its cmd: the last entry of
     * tarkraft:rounds ("cmd:count,cmd:count,..."), or tarkraft:ammo when no
     * rounds string is stored and tarkraft:ammo_count is positive.
     * 0 = empty or unknown.
     */
    public static int topRound(class_1799 gun) {
        if (gun != null && !gun.method_7960()) {
            class_9279 cmd = gun.method_58694(class_9334.field_49628);
            if (cmd == null) {
                return 0;
            }
            class_2487 pub = cmd.method_57461().method_68568("PublicBukkitValues");
            String rounds = pub.method_68564("tarkraft:rounds", null);
            if (rounds != null) {
                if (rounds.isBlank()) {
                    return 0; // drained/unloaded mag
                }
                // lastIndexOf returns -1 when there is no comma, so a single entry is taken whole.
                // For example, "12:30,15:5" gives "15:5", which yields cmd 15.
                String last = rounds.substring(rounds.lastIndexOf(',') + 1);
                int col = last.indexOf(':');
                // A col of 0 or -1 means the entry has no cmd before the colon, or no colon at
                // all; either case counts as empty.
                if (col <= 0) {
                    return 0;
                }
                try {
                    int cmdTop = Integer.parseInt(last.substring(0, col).trim());
                    int count = Integer.parseInt(last.substring(col + 1).trim());
                    // A last entry with a count of 0 or below reports an empty magazine rather
                    // than its cmd.
                    return count > 0 ? cmdTop : 0;
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
            // No rounds string: fall back to the scalar count and cmd.
            return pub.method_68083("tarkraft:ammo_count", 0) > 0
                    ? pub.method_68083("tarkraft:ammo", 0) : 0;
        }
        return 0;
    }

    /** The top round shown for the gun's magazine, as given by {@link MagSwap#mainTop}. */
    public static int displayedTop(class_1799 gun, AnimationPlayer player) {
        return MagSwap.mainTop(gun);
    }

    /**
     * Per attachment set: the geometry groups lying under a legacy
     * magazine cartridge bone.
     */
    private static final Map<String, Set<String>> LEGACY_GROUPS = new HashMap<>();

    public static Set<String> legacyGroups(String attachments, CustomBakedModel model,
                                           String receiver) {
        // Results are cached by the attachments string alone, so a later call with another model
        // or receiver under the same key gets the first result.
        return LEGACY_GROUPS.computeIfAbsent(attachments, k -> {
            Set<String> out = new HashSet<>();
            if (receiver != null && ROUND_BY_ROUND_RECEIVERS.contains(receiver)) {
                return out;
            }
            if (model.bones() == null) {
                return out;
            }
            for (String group : model.groupGeometry().keySet()) {
                String cur = group;
                // walk up the parent chain, bounded against cycles
                for (int guard = 0; cur != null && guard++ < 64;) {
                    // The group's own name is tested first, so a group named like a legacy bone
                    // counts too. The test ignores case.
                    if (LEGACY_MAG_BULLET_BONES.contains(cur.toLowerCase(java.util.Locale.ROOT))) {
                        out.add(group);
                        break;
                    }
                    var b = model.bones().get(cur);
                    cur = b != null ? b.parent() : null;
                }
            }
            return out;
        });
    }

    /**
     * The chamber cartridge bone, the non-empty geometry groups under it and
     * the center of their bounding box.
     */
    @Environment(EnvType.CLIENT)
    public record Chamber(String bone, Set<String> groups, org.joml.Vector3f center) {}

    private static final Map<String, java.util.Optional<Chamber>> CHAMBERS = new HashMap<>();

    /**
     * The loaded-chamber cartridge: the groups whose ancestor chain reaches
     * the {@code bullet_in_barrel} bone. Cached per attachment set; null when
     * the model has no such bone or no geometry under it.
     */
    public static Chamber chamber(String attachments, CustomBakedModel model) {
        return CHAMBERS.computeIfAbsent(attachments, k -> {
            if (model.bones() == null) return java.util.Optional.empty();
            // When several bones differ from bullet_in_barrel only by case, the match is whichever
            // bones() yields first.
            String chamber = model.bones().keySet().stream()
                    .filter(b -> b.equalsIgnoreCase("bullet_in_barrel"))
                    .findFirst().orElse(null);
            if (chamber == null) return java.util.Optional.empty();
            Set<String> groups = new HashSet<>();
            float[] lo = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
            float[] hi = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (var e : model.groupGeometry().entrySet()) {
                String node = e.getKey();
                boolean under = false;
                for (int guard = 0; node != null && guard++ < 64; ) {
                    if (node.equals(chamber)) {
                        under = true;
                        break;
                    }
                    var b = model.bones().get(node);
                    node = b != null ? b.parent() : null;
                }
                // Empty groups are left out of both the group set and the bounding box.
                if (!under || e.getValue().method_68048().isEmpty()) continue;
                groups.add(e.getKey());
                for (var q : e.getValue().method_68048()) {
                    for (org.joml.Vector3fc v : List.of(q.comp_5238(), q.comp_5239(),
                            q.comp_5240(), q.comp_5241())) {
                        lo[0] = Math.min(lo[0], v.x());
                        hi[0] = Math.max(hi[0], v.x());
                        lo[1] = Math.min(lo[1], v.y());
                        hi[1] = Math.max(hi[1], v.y());
                        lo[2] = Math.min(lo[2], v.z());
                        hi[2] = Math.max(hi[2], v.z());
                    }
                }
            }
            // The empty result is cached too, so a model without chamber geometry is not searched
            // again for the same attachments.
            if (groups.isEmpty()) return java.util.Optional.empty();
            return java.util.Optional.of(new Chamber(chamber, groups, new org.joml.Vector3f(
                    (lo[0] + hi[0]) * 0.5f, (lo[1] + hi[1]) * 0.5f, (lo[2] + hi[2]) * 0.5f)));
        }).orElse(null);
    }

    /**
     * Geometry group marking where the magazine's top cartridge is drawn.
     */
    public static final String MARKER_GROUP = "mag_bullet_pos";

    public static boolean hasMarker(CustomBakedModel model) {
        var g = model.groupGeometry().get(MARKER_GROUP);
        return g != null && !g.method_68048().isEmpty();
    }

    /** Average of all quad vertices of the marker. */
    public static Vector3f markerCenter(class_10817 marker) {
        Vector3f c = new Vector3f();
        int n = 0;
        for (var q : marker.method_68048()) {
            c.add(q.comp_5238()).add(q.comp_5239()).add(q.comp_5240()).add(q.comp_5241());
            n += 4;
        }
        // A marker with no quads gives the origin instead of dividing by zero.
        return n == 0 ? c : c.div(n);
    }

    /**
     * Per cmd: the baked cartridge, empty when it could not be built.
     */
    private static final java.util.Map<Integer, java.util.Optional<Bullet>> BULLETS = new HashMap<>();
    private static java.util.Map<Integer, String> cmdToModel;

    /** Append one bullet: {@code animated} is the full animated transform of the
     * mag_bullet_pos group, {@code center} its baked quad center. */
    public static void appendBullet(List<class_777> out, int cmd, Matrix4f animated, Vector3f center) {
        Bullet b = bullet(cmd);
        if (b == null) {
            return;
        }
        // The steps apply right to left. The cartridge is first centred on its box, then scaled,
        // then turned -90° about X so its y length lies along the marker's z, then moved to the
        // marker center, and last given the animated transform.
        Matrix4f m = new Matrix4f(animated).translate(center)
                .rotateX((float) (-Math.PI / 2.0)).scale(b.scale).translate(-b.cx, -b.cy, -b.cz);
        for (var q : b.quads) {
            out.add(QuadTransformer.transform(q, m));
        }
    }

    @Environment(EnvType.CLIENT)
    private record Bullet(List<class_777> quads, float scale, float cx, float cy, float cz) {}

    private static Bullet bullet(int cmd) {
        if (cmd <= 0) {
            return null;
        }
        java.util.Optional<Bullet> cached = BULLETS.get(cmd);
        if (cached != null) {
            return cached.orElse(null);
        }
        if (EFTModMain.baker == null) {
            // This is the only failure that is not cached.
            return null;  // baker not up yet - leave uncached so the next frame retries
        }
        Bullet built = null;
        try {
            String model = modelFor(cmd);
            if (model != null) {
                built = bake(cmd, model);
            }
        } catch (Exception e) {
            System.err.println("[EFT] Mag bullet " + cmd + " failed: " + e.getMessage());
        }
        // Failed or null builds are stored as empty, so a broken cmd is tried only once rather
        // than every frame.
        BULLETS.put(cmd, java.util.Optional.ofNullable(built));
        return built;
    }

    /** Reverse the gold_nugget dispatch: bullet cmd -> tarkedmods model name. */
    private static String modelFor(int cmd) {
        // The map is built once. If gold_nugget.json is missing or has no entries, it stays empty
        // and every cmd then resolves to null.
        if (cmdToModel == null) {
            cmdToModel = new HashMap<>();
            JSONObject json = readJson("assets/minecraft/items/gold_nugget.json");
            if (json != null) {
                JSONArray entries = json.getJSONObject("model").optJSONArray("entries");
                if (entries != null) {
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject e = entries.getJSONObject(i);
                        String model = e.getJSONObject("model").optString("model", "");
                        int slash = model.lastIndexOf('/');
                        // Thresholds are truncated to int, and a later entry with the same
                        // threshold overwrites an earlier one. With no slash, slash + 1 is 0 and
                        // the whole name is kept.
                        cmdToModel.put((int) e.getDouble("threshold"), model.substring(slash + 1));
                    }
                }
            }
        }
        return cmdToModel.get(cmd);
    }

    /**
     * Cartridge length in mm, picked by cmd range or by the calibre prefix
     * of the model name, divided by 22.2.
     */
    private static float cartridgeLength(int cmd, String model) {
        float mm;
        // The cmd ranges take priority over the name prefix.
        if (cmd >= 49 && cmd <= 51) {
            mm = 57.0f;
        } else if (cmd >= 40 && cmd <= 42) {
            mm = 93.5f;
        } else if (model.startsWith("556x45")) {
            mm = 57.4f;
        } else if (model.startsWith("545x39")) {
            mm = 57.0f;
        } else if (model.startsWith("762x39")) {
            mm = 56.0f;
        } else if (model.startsWith("762x51")) {
            mm = 71.0f;
        } else if (model.startsWith("762x54")) {
            mm = 77.0f;
        } else if (model.startsWith("762x25")) {
            mm = 34.5f;
        } else if (model.startsWith("9x39")) {
            mm = 56.0f;
        } else if (model.startsWith("9x19")) {
            mm = 29.7f;
        } else if (model.startsWith("9x18")) {
            mm = 25.0f;
        } else if (model.startsWith("45acp")) {
            mm = 32.4f;
        } else if (model.startsWith("4630")) {
            mm = 38.5f;
        } else if (model.startsWith("57x28")) {
            mm = 40.5f;
        } else if (model.startsWith("1270")) {
            mm = 70.0f;
        } else {
            // Unknown calibres fall back to 57 mm.
            mm = 57.0f;
        }
        return mm / 22.2f;
    }

    /**
     * Bakes the cartridge model and scales it so its height along y matches
     * the cartridge length.
     */
    private static Bullet bake(int cmd, String modelName) throws Exception {
        String path = "assets/minecraft/models/item/custom/" + modelName + ".json";
        JSONObject json = readJson(path);
        // Models without their own elements yield no cartridge.
        if (json == null || !json.has("elements")) {
            return null;
        }
        class_793 blockModel = class_793.method_3437(new StringReader(json.toString()));
        class_10820 geometry = blockModel.comp_3739();
        if (geometry == null) {
            return null;
        }
        var textures = json.optJSONObject("textures");
        var mapBuilder = new net.minecraft.class_10419.class_10420.class_10421();
        if (textures != null) {
            for (String key : textures.keySet()) {
                String value = textures.getString(key);
                // A "#" value points at another texture key, so it is kept as a reference without
                // the '#'.
                if (value.startsWith("#")) {
                    mapBuilder.method_65549(key, value.substring(1));
                    continue;
                }
                // A name without a namespace is put in the minecraft namespace.
                net.minecraft.class_2960 texId = value.contains(":")
                        ? net.minecraft.class_2960.method_60654(value)
                        : net.minecraft.class_2960.method_60655("minecraft", value);
                mapBuilder.method_65548(key, new net.minecraft.class_4730(
                        EFTModMain.BLOCKS_ATLAS_IDENTIFIER, texId));
            }
        }
        var aliases = new net.minecraft.class_10419.class_10423();
        net.minecraft.class_10813 debugName = new com.gmail.minecraftandmoar.JsonBackedSimpleModel(
                "magbullet_" + modelName, geometry);
        aliases.method_65550(mapBuilder.method_65547());
        net.minecraft.class_10419 slots = aliases.method_65551(debugName);
        var baked = geometry.bake(slots, EFTModMain.baker,
                new net.minecraft.class_3665() {
                    @Override
                    @org.jetbrains.annotations.NotNull
                    public net.minecraft.class_4590 method_3509() {
                        return net.minecraft.class_3665.super.method_3509();
                    }
                }, debugName);
        List<class_777> quads = new ArrayList<>(baked.method_68048());
        if (quads.isEmpty()) {
            return null;
        }
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (var q : quads) {
            for (org.joml.Vector3fc v : List.of(q.comp_5238(), q.comp_5239(), q.comp_5240(), q.comp_5241())) {
                minX = Math.min(minX, v.x());
                maxX = Math.max(maxX, v.x());
                minY = Math.min(minY, v.y());
                maxY = Math.max(maxY, v.y());
                minZ = Math.min(minZ, v.z());
                maxZ = Math.max(maxZ, v.z());
            }
        }
        float length = maxY - minY;
        // Flat or near-flat models are rejected so the scale below does not divide by about zero.
        if (length <= 0.0001f) {
            return null;
        }
        // For example, a 9x19 round gives 29.7 / 22.2 ≈ 1.338, and / 16 ≈ 0.0836. With a model
        // height of 0.5, the scale is about 0.167.
        float scale = cartridgeLength(cmd, modelName) / 16.0f / length;
        return new Bullet(quads, scale, (minX + maxX) * 0.5f, (minY + maxY) * 0.5f, (minZ + maxZ) * 0.5f);
    }

    private static JSONObject readJson(String path) {
        try (InputStream is = MagBullet.class.getClassLoader().getResourceAsStream(path)) {
            // A missing resource, and any read or parse error below, give null.
            if (is == null) {
                return null;
            }
            return new JSONObject(new org.json.JSONTokener(
                    new java.io.InputStreamReader(is, java.nio.charset.StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }
}
