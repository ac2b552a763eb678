/*
 * Builds a weapon's attachment models, which are Bedrock geometry JSON, by snapping parts that
 * carry plug_ marker bones onto rail_ marker bones of parts already placed. Each name is resolved
 * from a cached classpath tree under _shared or from the caller's legacy map. assemble sorts parts
 * into providers and pending pluggers, then runs passes of bestSocket, placement, translate and
 * reparent until nothing more fits. It then clears rail mounts out of the optic's footprint, adds
 * a tiny optic_mount cube, and strips the marker bones. The cached shared JSON is guarded by one
 * lock and handed out only as copies, so the in-place rewriting never reaches the cache.
 */
package com.gmail.minecraftandmoar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Client-only static utility; the private constructor keeps it from being instantiated.
 */
@Environment(EnvType.CLIENT)
public final class AttachmentRails {
    private AttachmentRails() {}

    /** Folder holding the shared rail parts (optics/mounts/dust covers). */
    public static final String SHARED_FOLDER = "_shared";
    /**
     * Name of the marker bone addOpticMount appends; pushRailMountsAhead skips a mount_ bone with
     * this exact name.
     */
    public static final String OPTIC_MOUNT = "mount_optic";
    /**
     * findShared searches these folders in this order, and the first folder holding the file wins.
     */
    public static final List<String> SHARED_CATEGORIES =
            List.of("5 - Scopes", "10 - Mounts", "11 - Dust Cover");

    /**
     * A rail marker shorter than this along z counts as a point socket. It seats a part by centre
     * and can be used only once per assemble call.
     */
    static final double POINT_SOCKET = 0.25;
    private static final String PLUG = "plug_";
    private static final String RAIL = "rail_";

    /** One placed attachment: which file to render, where it came from, and the offset applied. */
    @Environment(EnvType.CLIENT)
    public static final class Part {
        /**
         * Keyed into assemble's lookup map by this name; category, json and source may all be
         * replaced during fallback.
         */
        public final String name;
        /** Category whose texture/materials this part renders with. */
        public String category;
        public JSONObject json;
        /**
         * Human-readable note of where the part came from or how it was placed, e.g. "snapped to
         * handguard:rail_picatinny d=(0.000, 2.000, 5.000)".
         */
        public String source;
        Part(String name, String category, JSONObject json, String source) {
            this.name = name;
            this.category = category;
            this.json = json;
            this.source = source;
        }
    }

    // 1) Resolve an attachment + find its source

    private static final Map<String, JSONObject> SHARED_CACHE = new HashMap<>();
    private static final Object CACHE_LOCK = new Object();
    /**
     * Length of one rail slot in model units; pushRailMountsAhead measures positions in these
     * slots.
     */
    static final double SLOT_PX = 0.5;
    static final double PUSH_PX = 1.5;

    /** Look an attachment up in the _shared/ tree. Null if it has no shared entry. */
    public static Located findShared(String name) {
        for (String cat : SHARED_CATEGORIES) {
            String path = "configs/bedrockmodels/" + SHARED_FOLDER + "/" + cat + "/" + name + ".json";
            JSONObject json;
            synchronized (CACHE_LOCK) {
                // containsKey rather than a null check, so cached misses are not retried.
                if (!SHARED_CACHE.containsKey(path)) SHARED_CACHE.put(path, readJson(path));
                json = SHARED_CACHE.get(path);
            }
            // Round-trips through a string to give the caller its own copy, because assemble later
            // translates and strips the JSON in place.
            if (json != null) return new Located(cat, new JSONObject(json.toString()));
        }
        return null;
    }

    @Environment(EnvType.CLIENT)
    public record Located(String category, JSONObject json) {}

    /** Read a bundled JSON by classpath path, or null if missing/unreadable. */
    static JSONObject readJson(String path) {
        InputStream is = AttachmentRails.class.getClassLoader().getResourceAsStream(path);
        if (is == null) return null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            return new JSONObject(new JSONTokener(reader));
        } catch (Exception e) {
            System.out.println("[EFT rails] Could not read " + path + ": " + e.getMessage());
            return null;
        }
    }

    // 2) Assemble the attachment tree: BFS from the gun's rails

    public static List<Part> assemble(List<String> names, Map<String, Located> legacy) {
        List<Part> placed = new ArrayList<>();
        List<Part> pending = new ArrayList<>();
        Map<String, Part> byName = new HashMap<>();

        for (String name : names) {
            Located shared = findShared(name);
            Located own = legacy.get(name);
            Part part;
            // Choice order: a shared model with a plug waits to be snapped; a shared model with
            // only rails becomes a provider; otherwise legacy beats a marker-free shared model.
            // For example, a scope present in both sources with a plug_ bone is taken from shared.
            if (shared != null && hasMarker(shared.json(), PLUG)) {
                part = new Part(name, shared.category(), shared.json(), "shared");
                pending.add(part);
            } else if (shared != null && hasMarker(shared.json(), RAIL)) {
                part = new Part(name, shared.category(), shared.json(), "shared");
                placed.add(part);
            } else if (own != null) {
                part = new Part(name, own.category(), own.json(), "legacy");
                placed.add(part);
            } else if (shared != null) {
                part = new Part(name, shared.category(), shared.json(), "shared");
                placed.add(part);
            } else {
                return null;
            }
            byName.put(name, part);
        }

        // BFS. Each pass places every part that can find a socket; a pass that places nothing ends it.
        Set<String> usedPointSockets = new HashSet<>();
        Part snappedOptic = null;
        Socket opticSocket = null;
        boolean progress = true;
        // Stops when every part is seated or a whole pass seats none, so parts whose plug type no
        // provider offers cannot loop forever.
        while (!pending.isEmpty() && progress) {
            progress = false;
            // Iterates a copy because seated parts are removed from pending mid-loop. Parts placed
            // earlier in the same pass already serve as providers for later ones.
            for (Part part : new ArrayList<>(pending)) {
                Marker plug = firstMarker(part.json, PLUG);
                if (plug == null) continue;
                String type = typeOf(plug.name, PLUG);
                Socket socket = bestSocket(placed, type, usedPointSockets);
                if (socket == null) continue;

                // The offset is computed from the plug's untranslated coordinates, so it must come
                // before translate.
                double[] d = placement(part, plug, socket, placed);
                translate(part.json, d);
                reparent(part.json, socket.bone);
                part.source = String.format(Locale.ROOT, "snapped to %s:%s d=(%.3f, %.3f, %.3f)",
                        socket.owner.name, socket.marker.name, d[0], d[1], d[2]);
                // Only point sockets are consumed; a rail section can take several parts.
                if (socket.isPoint()) usedPointSockets.add(socket.key());
                // Remember the optic so the exit-pupil cube can be added once the rails are known.
                if ("5 - Scopes".equals(part.category)) { snappedOptic = part; opticSocket = socket; }

                pending.remove(part);
                placed.add(part);
                progress = true;
            }
        }
        // Anything without a socket still renders at its own origin (fallback), never invisible.
        for (Part part : pending) {
            Located own = legacy.get(part.name);
            if (own != null) { part.json = own.json(); part.category = own.category(); part.source = "legacy (no socket)"; }
            else part.source = "shared (no socket)";
        }

        // Optics on point sockets skip the push; only rail-seated optics have a footprint along a
        // rail.
        if (snappedOptic != null && !opticSocket.isPoint()) {
            pushRailMountsAhead(snappedOptic, opticSocket);
        }
        // Runs even with no snapped optic, in which case a free picatinny or dovetail socket
        // decides the spot.
        addOpticMount(placed, snappedOptic, opticSocket, usedPointSockets, names, byName);

        List<Part> out = new ArrayList<>();
        // Markers are stripped only now, after every placement, push and mount lookup has read
        // them. Every name has a map entry, so p is never null here.
        for (String name : names) { Part p = byName.get(name); stripMarkers(p.json); out.add(p); }
        return out;
    }

    /** Shift {@code mount_*} rail modules so none overlaps the optic's footprint on the rail. */
    private static void pushRailMountsAhead(Part optic, Socket socket) {
        // The optic's JSON has already been translated, so this plug's coordinates are in the rail
        // owner's space.
        Marker plug = firstMarker(optic.json, PLUG);
        if (plug == null) return;
        Marker rail = socket.marker;
        // The rail's rear is its largest z, and slot counts grow toward smaller z.
        double rear = rail.max[2];
        // The optic's span on the rail, in slots counted from the rail's rear.
        double s = (rear - plug.max[2]) / SLOT_PX;
        double e = (rear - plug.min[2]) / SLOT_PX;
        // Clearance in slots kept between the optic span and any mount.
        double push = 3.0;
        JSONArray geos = socket.owner.json.optJSONArray("minecraft:geometry");
        if (geos == null) return;
        for (int g = 0; g < geos.length(); g++) {
            JSONArray bones = geos.getJSONObject(g).optJSONArray("bones");
            if (bones == null) continue;
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone == null) continue;
                String name = bone.optString("name", "").toLowerCase(Locale.ROOT);
                if (!name.startsWith("mount_") || name.equals("mount_optic")) continue;
                Marker m = cubeMarker(name, bone);
                // Only mount_ bones sitting on this rail qualify: x centre and rail top within 0.6
                // of the rail, and z centre within 0.3 beyond the rail's ends.
                if (m == null || Math.abs(m.cx() - rail.cx()) > 0.6
                        || Math.abs(m.cy() - rail.max[1]) > 0.6
                        || m.cz() < rail.min[2] - 0.3 || m.cz() > rail.max[2] + 0.3) continue;
                double p = (rear - m.cz()) / SLOT_PX; // its centre, in slots from the rail's rear
                // Anything within push slots of either end of the span is moved, including mounts
                // just behind the optic.
                if (p <= s - push || p >= e + push) continue; // clear of the optic already
                // Continuing the example, a mount centred at z=7 has p=6, so its new centre is
                // 10-(8+3)*0.5=4.5 and dz=-2.5.
                double newZ = rear - (e + push) * SLOT_PX; // move its centre to e+push
                double dz = newZ - m.cz();
                // Only pivots and cube origins move; the bone keeps its parent.
                shift(bone, "pivot", new double[] {0, 0, dz});
                JSONArray cubes = bone.optJSONArray("cubes");
                if (cubes != null) {
                    for (int c = 0; c < cubes.length(); c++) {
                        JSONObject cube = cubes.optJSONObject(c);
                        if (cube == null) continue;
                        shift(cube, "origin", new double[] {0, 0, dz});
                        shift(cube, "pivot", new double[] {0, 0, dz});
                    }
                }
            }
        }
    }

    /** The translation that seats a plug on a socket. */
    private static double[] placement(Part part, Marker plug, Socket socket, List<Part> placed) {
        // Both branches return the vector that translate adds to every coordinate of the plugging
        // part.
        Marker s = socket.marker;
        // Point sockets align the plug's box centre with the target centre on all three axes.
        if (socket.isPoint()) {
            // Optic spot for scopes if present, otherwise the socket centre.
            Marker target = s;
            if ("5 - Scopes".equals(part.category)) {
                // The spot is looked up on the socket owner as the socket marker's name plus
                // "_optic".
                Marker opticSpot = findMarker(socket.owner.json, s.name + "_optic");
                if (opticSpot != null) target = opticSpot;
            }
            return new double[] { target.cx() - plug.cx(), target.cy() - plug.cy(), target.cz() - plug.cz() };
        } else {
            // Rail seating: centre on x, set the plug's bottom on the rail's top, then choose z
            // from an anchor.
            double dx = s.cx() - plug.cx();
            double dy = s.max[1] - plug.min[1];
            // A part counts as magnified when it has an optic_origin bone; it then prefers the
            // _mag variants of every anchor.
            boolean magnified = hasGroup(part.json, "optic_origin");
            Double anchor = null;
            // Receiver eye, if a receiver is already placed.
            for (Part p : placed) {
                if (anchor != null) break;
                if ("6 - Receiver".equals(p.category)) {
                    if (magnified) anchor = anchorZ(p.json, "rail_eye_mag");
                    if (anchor == null) anchor = anchorZ(p.json, "rail_eye");
                }
            }
            // Fallback: the module's own anchor for this ocular.
            if (anchor == null && magnified) anchor = anchorZ(socket.owner.json, s.name + "_anchor_mag");
            if (anchor == null) anchor = anchorZ(socket.owner.json, s.name + "_anchor");
            double dz;
            Marker eye = findMarker(part.json, plug.name + "_eye");
            // With an anchor and a plug eye marker the eye centre meets the anchor. Otherwise the
            // plug's rear meets the anchor, or the rail's rear if there is no anchor.
            if (anchor != null && eye != null) dz = anchor - eye.cz();
            else dz = (anchor != null ? anchor : s.max[2]) - plug.max[2];
            // Keep the plug on the rail section.
            dz = clampOnRail(dz, plug.min[2], plug.max[2], s.min[2], s.max[2]);
            return new double[] { dx, dy, dz };
        }
    }

    /** Keep a body seated on a rail section along z. A body at least as long as the section is centred on it. */
    static double clampOnRail(double dz, double plugMin, double plugMax, double railMin, double railMax) {
        // A plug at least as long as the rail is centred: plug 0..12 on rail 0..10 gives 5-6=-1.
        if ((plugMax - plugMin) >= (railMax - railMin)) {
            return (railMin + railMax) / 2 - (plugMin + plugMax) / 2;
        }
        // Otherwise clamp the front then the rear. Plug 0..4 on rail 0..10 with dz=8 would end at
        // 12, so dz becomes 6. Because the plug is shorter than the rail, the two clamps cannot
        // conflict.
        if (plugMax + dz > railMax) dz = railMax - plugMax;
        if (plugMin + dz < railMin) dz = railMin - plugMin;
        return dz;
    }

    // 3) Sockets

    /** The best matching rail on a placed part's bone. */
    private static Socket bestSocket(List<Part> placed, String type, Set<String> usedPointSockets) {
        // Lower priority wins. Ties keep the first candidate, which favours parts placed earlier
        // and markers listed earlier.
        Socket best = null;
        int bestPriority = Integer.MAX_VALUE;
        for (Part owner : placed) {
            for (Marker m : markers(owner.json, RAIL)) {
                // Matches on the type word only, so rail_picatinny_top serves a plug_picatinny.
                if (!type.equals(typeOf(m.name, RAIL))) continue;
                Socket socket = new Socket(owner, m, m.bone);
                if (socket.isPoint() && usedPointSockets.contains(socket.key())) continue;
                // Priority is provider rank times 100, plus 1 unless the marker is exactly
                // rail_<type>. A mount's rail_picatinny scores 0; a handguard's rail_picatinny_top
                // scores 201; unlisted categories start at 900.
                int priority = PROVIDER_PRIORITY.getOrDefault(owner.category, 9) * 100
                        + (m.name.equals(RAIL + type) ? 0 : 1);
                if (best == null || priority < bestPriority) { best = socket; bestPriority = priority; }
            }
        }
        return best;
    }

    @Environment(EnvType.CLIENT)
    private record Socket(Part owner, Marker marker, JSONObject bone) {
        /**
         * Measured on z only; see POINT_SOCKET.
         */
        boolean isPoint() { return marker.max[2] - marker.min[2] < POINT_SOCKET; }
        /**
         * Unique per part and marker, since marker names are lowercased.
         */
        String key() { return owner.name + ":" + marker.name; }
    }

    // 4) Optic "exit pupil" mount

    /** Add one tiny empty cube at the spot where the optic should sit on the model. */
    private static void addOpticMount(List<Part> placed, Part optic, Socket opticSocket, Set<String> usedPointSockets, List<String> names, Map<String, Part> byName) {
        // at is the mount spot and into the model that receives the cube; both stay null when no
        // spot can be found.
        double[] at = null; JSONObject into = null;
        if (optic != null) {
            Marker plug = firstMarker(optic.json, PLUG);
            // The optic is already translated, so the spot is its plug's x and z centre at the
            // plug's bottom. An optic without a plug gets no mount.
            if (plug != null) { at = new double[] { plug.cx(), plug.min[1], plug.cz() }; into = optic.json; }
        } else {
            // With no snapped optic, a free picatinny socket is preferred over dovetail, using the
            // same ranking as snapping.
            Socket socket = bestSocket(placed, "picatinny", usedPointSockets);
            if (socket == null) socket = bestSocket(placed, "dovetail", usedPointSockets);
            if (socket != null) {
                Marker s = socket.marker;
                if (socket.isPoint()) {
                    Marker spot = findMarker(socket.owner.json, s.name + "_optic");
                    if (spot == null) spot = s;
                    at = new double[] { spot.cx(), spot.cy(), spot.cz() };
                } else {
                    // Rail socket: sit on the rail top, 1 unit short of the anchor (or the rail end), kept on the rail.
                    Double anchor = anchorZ(socket.owner.json, s.name + "_anchor");
                    // Example: anchor at z=4 gives z=3. With no anchor on rail z 0..10, z=9. The
                    // value is then clamped to the rail's span.
                    double z = (anchor != null ? anchor - 1.0 : s.max[2] - 1.0);
                    z = Math.max(s.min[2], Math.min(s.max[2], z));
                    at = new double[] { s.cx(), s.max[1], z };
                }
                into = socket.owner.json;
            }
        }
        if (at == null || into == null) return;
        JSONArray geos = into.optJSONArray("minecraft:geometry");
        // The cube goes into the first geometry only, and a bones array is created there if
        // missing.
        if (geos == null || geos.isEmpty()) return;
        JSONObject geo = geos.getJSONObject(0);
        JSONArray bones = geo.optJSONArray("bones");
        if (bones == null) { bones = new JSONArray(); geo.put("bones", bones); }
        // The 0.01 cube is centred on x and z and rests its bottom on at[1]; its single south face
        // has zero UV size.
        double s = 0.01;
        JSONObject south = new JSONObject().put("uv", new JSONArray().put(0).put(0)).put("uv_size", new JSONArray().put(0).put(0));
        JSONObject cube = new JSONObject()
                .put("origin", new JSONArray().put(at[0] - s / 2).put(at[1]).put(at[2] - s / 2))
                .put("size", new JSONArray().put(s).put(s).put(s))
                .put("uv", new JSONObject().put("south", south));
        JSONObject bone = new JSONObject()
                .put("name", OPTIC_MOUNT)
                .put("pivot", new JSONArray().put(at[0]).put(at[1]).put(at[2]))
                .put("cubes", new JSONArray().put(cube));
        bones.put(bone);
    }

    // 5) Rail/plug discovery

    @Environment(EnvType.CLIENT)
    private static final class Marker {
        /**
         * Lowercased marker name, including its prefix.
         */
        final String name;
        /**
         * Axis-aligned box from the bone's first cube, with min at most max on each axis.
         */
        final double[] min; // {x,y,z}
        final double[] max;
        final JSONObject bone;
        Marker(String name, double[] min, double[] max, JSONObject bone) {
            this.name = name; this.min = min; this.max = max; this.bone = bone;
        }
        double cx() { return (min[0] + max[0]) / 2; }
        double cy() { return (min[1] + max[1]) / 2; }
        double cz() { return (min[2] + max[2]) / 2; }
    }

    /**
     * Expects an already lowercased name. Anchor, eye and optic-spot bones share the rail_/plug_
     * prefixes, so they are kept out of socket and plug discovery.
     */
    private static boolean isHelper(String lowerName) {
        return lowerName.endsWith("_anchor") || lowerName.endsWith("_anchor_mag")
                || lowerName.endsWith("_eye") || lowerName.endsWith("_optic")
                // Receiver eye markers are depth helpers, not mount rails.
                || lowerName.startsWith("rail_eye");
    }

    /**
     * Scans geometries then bones in file order, so firstMarker returns the earliest qualifying
     * bone. Bones without a usable first cube are skipped.
     */
    private static List<Marker> markers(JSONObject model, String prefix) {
        List<Marker> out = new ArrayList<>();
        JSONArray geos = model.optJSONArray("minecraft:geometry");
        if (geos == null) return out;
        for (int g = 0; g < geos.length(); g++) {
            JSONArray bones = geos.getJSONObject(g).optJSONArray("bones");
            if (bones == null) continue;
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone == null) continue;
                String name = bone.optString("name", "").toLowerCase(Locale.ROOT);
                if (!name.startsWith(prefix) || isHelper(name)) continue;
                Marker m = cubeMarker(name, bone);
                if (m != null) out.add(m);
            }
        }
        return out;
    }

    private static Marker firstMarker(JSONObject model, String prefix) {
        List<Marker> all = markers(model, prefix);
        return all.isEmpty() ? null : all.getFirst();
    }

    private static boolean hasMarker(JSONObject model, String prefix) {
        return firstMarker(model, prefix) != null;
    }

    // Named/group marker lookups for the optic cube and depth anchors

    private static Marker findMarker(JSONObject model, String exactName) {
        // Name match ignores case, and the first matching bone in any geometry wins.
        JSONObject bone = findBone(model, exactName);
        return bone == null ? null : cubeMarker(exactName.toLowerCase(Locale.ROOT), bone);
    }

    /**
     * Returns only the z centre; anchors set depth along the rail.
     */
    private static Double anchorZ(JSONObject model, String exactName) {
        Marker m = findMarker(model, exactName);
        return m == null ? null : m.cz();
    }

    /**
     * Uses only the first cube. Negative sizes are normalised, e.g. origin 2 with size -3 gives
     * min -1 and max 2.
     */
    private static Marker cubeMarker(String name, JSONObject bone) {
        JSONArray cubes = bone.optJSONArray("cubes");
        if (cubes == null || cubes.isEmpty()) return null;
        JSONObject cube = cubes.getJSONObject(0);
        JSONArray o = cube.optJSONArray("origin");
        JSONArray s = cube.optJSONArray("size");
        if (o == null || s == null || o.length() < 3 || s.length() < 3) return null;
        double[] min = new double[3], max = new double[3];
        for (int i = 0; i < 3; i++) {
            double a = o.getDouble(i), b = a + s.getDouble(i);
            min[i] = Math.min(a, b); max[i] = Math.max(a, b);
        }
        return new Marker(name, min, max, bone);
    }

    private static JSONObject findBone(JSONObject model, String name) {
        JSONArray geos = model.optJSONArray("minecraft:geometry");
        if (geos == null) return null;
        for (int g = 0; g < geos.length(); g++) {
            JSONArray bones = geos.getJSONObject(g).optJSONArray("bones");
            if (bones == null) continue;
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone != null && bone.optString("name", "").equalsIgnoreCase(name)) return bone;
            }
        }
        return null;
    }

    private static boolean hasGroup(JSONObject model, String name) { return findBone(model, name) != null; }

    /**
     * Example: typeOf("rail_picatinny_top", "rail_") gives "picatinny"; "rail_dovetail" gives
     * "dovetail".
     */
    private static String typeOf(String markerName, String prefix) {
        String rest = markerName.substring(prefix.length());
        int us = rest.indexOf('_');
        return us < 0 ? rest : rest.substring(0, us);
    }

    // 6) JSON geometry rewriting

    static void translate(JSONObject model, double[] d) {
        // A zero offset leaves the JSON untouched.
        if (d[0] == 0 && d[1] == 0 && d[2] == 0) return;
        JSONArray geos = model.optJSONArray("minecraft:geometry");
        if (geos == null) return;
        for (int g = 0; g < geos.length(); g++) {
            JSONArray bones = geos.getJSONObject(g).optJSONArray("bones");
            if (bones == null) continue;
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone == null) continue;
                shift(bone, "pivot", d);
                JSONArray cubes = bone.optJSONArray("cubes");
                if (cubes != null) for (int c = 0; c < cubes.length(); c++) {
                    JSONObject cube = cubes.optJSONObject(c);
                    if (cube == null) continue;
                    shift(cube, "origin", d);
                    shift(cube, "pivot", d);
                }
                // Locators can be arrays of offsets or objects with an offset
                JSONObject locators = bone.optJSONObject("locators");
                if (locators != null) {
                    for (String key : locators.keySet()) {
                        Object v = locators.get(key);
                        if (v instanceof JSONArray arr) locators.put(key, shifted(arr, d));
                        else if (v instanceof JSONObject obj) shift(obj, "offset", d);
                    }
                }
            }
        }
    }

    /**
     * Arrays shorter than three entries are left as they are.
     */
    private static void shift(JSONObject obj, String key, double[] d) {
        JSONArray arr = obj.optJSONArray(key);
        if (arr == null || arr.length() < 3) return;
        obj.put(key, shifted(arr, d));
    }

    private static JSONArray shifted(JSONArray arr, double[] d) {
        JSONArray out = new JSONArray();
        // Only the first three entries are offset; any further entries are copied unchanged.
        for (int i = 0; i < arr.length(); i++) out.put(i < 3 ? arr.getDouble(i) + d[i] : arr.get(i));
        return out;
    }

    /**
     * Gives the part's root bones the rail marker bone's parent. The marker bone itself is later
     * removed by stripMarkers, so it cannot serve as the parent.
     */
    private static void reparent(JSONObject model, JSONObject socketBone) {
        String parent = socketBone.optString("parent", null);
        // A rail marker with no parent leaves the part's hierarchy unchanged.
        if (parent == null || parent.isEmpty()) return;
        JSONArray geos = model.optJSONArray("minecraft:geometry");
        if (geos == null) return;
        for (int g = 0; g < geos.length(); g++) {
            JSONArray bones = geos.getJSONObject(g).optJSONArray("bones");
            if (bones == null) continue;
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone == null) continue;
                String own = bone.optString("parent", null);
                String name = bone.optString("name", "").toLowerCase(Locale.ROOT);
                // Bones that already have a parent keep it, so the part's internal hierarchy
                // survives.
                if (own == null || own.isEmpty()) {
                    // Unparented non-marker bones take the rail's parent
                    if (!name.startsWith(PLUG) && !name.startsWith(RAIL)) bone.put("parent", parent);
                }
            }
        }
    }

    /** Remove the plug_/rail_ marker bones from every geometry. */
    static void stripMarkers(JSONObject model) {
        // Rebuilds each bones array without marker bones; null entries are dropped too.
        JSONArray geos = model.optJSONArray("minecraft:geometry");
        if (geos == null) return;
        for (int g = 0; g < geos.length(); g++) {
            JSONObject geo = geos.getJSONObject(g);
            JSONArray bones = geo.optJSONArray("bones");
            if (bones == null) continue;
            JSONArray kept = new JSONArray();
            for (int b = 0; b < bones.length(); b++) {
                JSONObject bone = bones.optJSONObject(b);
                if (bone == null) continue;
                String name = bone.optString("name", "").toLowerCase(Locale.ROOT);
                if (name.startsWith(PLUG) || name.startsWith(RAIL)) continue;
                kept.put(bone);
            }
            geo.put("bones", kept);
        }
    }

    // 7) Optic slot helper

    /** The optic seated on the string, or null. Index 4 of the raw "_"-split. */
    public static String opticOf(String attachments) {
        // Example: "a_b_c_d_acog_e" gives "acog". Fewer than five pieces, an empty piece or the
        // literal "null" give null.
        if (attachments == null) return null;
        String[] split = attachments.split("_");
        return (split.length > 4 && !"null".equals(split[4]) && !split[4].isEmpty()) ? split[4] : null;
    }

    /** The optic only when it is the sole non-empty entry (index 4), or null. */
    public static String looseOptic(String attachments) {
        // Example: "null_null_null_null_acog" gives "acog", while "grip_null_null_null_acog" gives
        // null. With nothing at index 4 the result is null.
        if (attachments == null) return null;
        String[] split = attachments.split("_");
        String found = null;
        for (int i = 0; i < split.length; i++) {
            if ("null".equals(split[i]) || split[i].isEmpty()) continue;
            if (i != 4) return null;
            found = split[i];
        }
        return found;
    }

    // Rail precedence
    // Anything not listed ranks last.
    private static final Map<String, Integer> PROVIDER_PRIORITY = Map.of(
            "10 - Mounts", 0,   // rail adapters
            "11 - Dust Cover", 1, // rail adapters
            "2 - Handguard", 2,
            "6 - Receiver", 3
    );
}
