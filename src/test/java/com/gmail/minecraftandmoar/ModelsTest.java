/*
 * Tests model loading and baking: the armour, helmet and backpack tables filled at start,
 * sub-attachment emitters, held-gun baking with rail snapping, the magazine shown during a
 * tactical reload, and the rebuilding of stacks from the body and backweapons payloads. Held guns
 * are baked off the first frame and finished on client ticks, so renderUntilBaked renders and
 * ticks until MODEL_MAP holds the attachment key. renderHeld calls the item-model mixin's handler
 * directly. The rail tests build receiver JSON with receiver and box and snap it with
 * AttachmentRails. Tests that change shared caches or shipped files restore them in finally.
 */
package com.gmail.minecraftandmoar;

import static org.junit.jupiter.api.Assertions.*;

import com.gmail.minecraftandmoar.mixin.ArmorLayerMixin;
import com.gmail.minecraftandmoar.mixin.ItemModelManagerMixin;
import com.mojang.authlib.GameProfile;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import org.joml.Vector3f;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class ModelsTest {
    private static final String GUN = "null_null_null_null_eoholo_adarreceiver";

    /**
     * Gives the stack model data with one float, the number the loaders use to pick a model; for
     * example the vest uses data 1 and no model has data 4.
     */
    private static class_1799 withModel(class_1792 item, float data) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49637, new class_9280(List.of(data), List.of(), List.of(), List.of()));
        return stack;
    }

    /**
     * Counts the quads in a baked geometry.
     */
    private static int quads(class_10817 geometry) {
        return geometry.method_68048().size();
    }

    @Test
    void modelLoadersAtStartFillArmourHelmetAndBackpackTables() throws Exception {
        // Only starting is needed, since the loaders fill these tables at start.
        ModHost.start();
        // OBJ helmet: one quad fanned into two triangles plus one triangle.
        assertEquals(3, quads(TarkModelLoader.OBJ_MAP.get("eft_helmet_ach").bakedGeometry()));
        // armor_0.json is the vest that data 1 on the vest item picks.
        CustomBakedModel vest = CustomFeatureRenderer.MODEL_MAP.get(0);
        assertEquals(6, quads(vest.bakedGeometry()));
        assertSame(vest, CustomFeatureRenderer.getCustomArmorVest(withModel(class_1802.field_8058, 1f)));
        assertNull(CustomFeatureRenderer.getCustomArmorVest(withModel(class_1802.field_8058, 4f)));
        // Backpacks: slot 0 reserved, 1 from the bedrock models/backpacks, 2 from the block-model models/sacks.
        List<CustomBakedModel> packs = CustomFeatureRenderer.BACKPACK_MODEL_LIST;
        assertNull(packs.get(0));
        assertEquals(6, quads(packs.get(1).groupGeometry().get("pack")));
        assertEquals(6, quads(packs.get(2).bakedGeometry()));
        // The armour layer draws a vest whose model data holds no float as vanilla does.
        class_1799 plain = new class_1799(class_1802.field_8058);
        // Model data with an empty float list, so no number is there to select a custom vest.
        plain.method_57379(class_9334.field_49637, new class_9280(List.of(), List.of(), List.of(), List.of()));
        Method layer = ArmorLayerMixin.class.getDeclaredMethod("onRenderArmorPiece", class_4587.class, class_11659.class,
                class_1799.class, class_1304.class, int.class, class_10034.class, CallbackInfo.class);
        layer.setAccessible(true);
        CallbackInfo ci = new CallbackInfo("method_4169", true);
        // The handler is invoked reflectively with mostly null arguments; an uncancelled callback
        // means the vanilla armour drawing goes on.
        layer.invoke(new ArmorLayerMixin() {}, null, null, plain, null, 15, null, ci);
        assertFalse(ci.isCancelled());
    }

    @Test
    void subAttachmentEmittersSitOnTheirSouthFaces() throws Exception {
        ModHost.run("join", "tick");
        // Shipped configs/subatt: a 2 px body, and at its front (z -2 px) a 1 px emitter face, baked mirrored in x.
        EFTModMain.loadSubAttachmentModels();
        List<class_777> body = EFTModMain.SUB_ATTACHMENT_MODELS.get("taclaser").groupGeometry().get("taclaser").method_68048();
        // The body's quads face all six directions.
        assertEquals(Set.of(class_2350.values()), body.stream().map(class_777::comp_3723).collect(Collectors.toSet()));
        assertEmitter(EFTModMain.EmitterType.VISIBLE_LASER, EFTModMain.SUB_ATTACHMENT_EMITTERS.get("taclaser"));
        assertEmitter(EFTModMain.EmitterType.FLASHLIGHT, EFTModMain.SUB_ATTACHMENT_EMITTERS.get("ubflashlight"));
        // Both on the shipped rail's optic mount, the laser in state 2 and the light in state 1: one of each this frame.
        class_1799 gun = new class_1799(class_1802.field_8184);
        EFTModMain.setAttachmentString(gun, "null_null_null_null_null_adarreceiver");
        EFTModMain.setSubAttachmentString(gun, "mount_optic:taclaser:2|mount_optic:ubflashlight:1");
        // The model is baked first because the first frame only starts the load.
        renderUntilBaked(gun, "null_null_null_null_null_adarreceiver");
        renderHeld(gun);
        // One laser and one flashlight drawn this frame, matching the states 2 and 1 in the
        // sub-attachment string.
        assertEquals(1, EFTModMain.FIRST_PERSON_LASER_COUNT);
        assertEquals(1, EFTModMain.FIRST_PERSON_FLASHLIGHT_COUNT);
        ModHost.run("leave");
    }

    private static void assertEmitter(EFTModMain.EmitterType type, List<EFTModMain.Emitter> emitters) {
        assertEquals(1, emitters.size());
        EFTModMain.Emitter e = emitters.get(0);
        assertEquals(type, e.type());
        // The emitter sits 1 px up and 2 px forward, (0, 1/16, -2/16), within 1e-6, and points
        // along -z.
        assertTrue(e.position().distance(0, 1 / 16f, -2 / 16f) < 1e-6, e.position().toString());
        assertEquals(new Vector3f(0, 0, -1), e.direction());
    }

    /** The held-gun item model update, as the item-model mixin runs at its tail. */
    private static class_10444 renderHeld(class_1799 gun) throws Exception {
        Method inject = ItemModelManagerMixin.class.getDeclaredMethod("injectCustomModel", class_10444.class, class_1799.class,
                class_811.class, class_1937.class, class_11566.class, int.class,
                org.spongepowered.asm.mixin.injection.callback.CallbackInfo.class);
        inject.setAccessible(true);
        // A fresh render state per call, so its layers hold only this call's output.
        class_10444 state = new class_10444();
        inject.invoke(new ItemModelManagerMixin(), state, gun, class_811.field_4322, class_310.method_1551().field_1687, null, 15, null);
        return state;
    }

    @Test
    void heldGunBakesWithTheScopeSnappedOnItsRail() throws Exception {
        ModHost.run("join", "tick");
        class_1799 gun = new class_1799(class_1802.field_8184);
        EFTModMain.setAttachmentString(gun, GUN);
        // The cached model is removed so this render starts a new load.
        EFTModMain.MODEL_MAP.remove(GUN);
        assertTrue(renderHeld(gun).layers.isEmpty()); // the first frame starts the load
        // Up to 200 rounds of 10 ms, about 2 s, with a tick each time, since the bake runs on the
        // client thread.
        for (int i = 0; i < 200 && !EFTModMain.MODEL_MAP.containsKey(GUN); i++) {
            Thread.sleep(10);
            ModHost.run("tick"); // the bake runs on the client thread
        }
        CustomBakedModel model = EFTModMain.MODEL_MAP.get(GUN);
        // The scope sits on the receiver's rail top (y 3.5 px): its cube, 0.5 px above its plug, starts at 4 px.
        float minY = Float.MAX_VALUE;
        for (class_777 q : model.groupGeometry().get("eoholo").method_68048())
            for (int v = 0; v < 4; v++) minY = Math.min(minY, q.method_76648(v).y());
        // The rail top is 3 + 0.5 = 3.5 px and the scope cube sits 0.5 px above its plug, so its
        // lowest vertex is 4 px, or 4/16.
        assertEquals(4 / 16f, minY, 1e-6);
        assertEquals("root", model.bones().get("eoholo").parent()); // it moves with the rail's bone
        assertFalse(model.groupGeometry().containsKey("rail_picatinny")); // markers are not drawn
        // The next frame draws receiver and scope (6 faces each).
        assertEquals(12, renderHeld(gun).layers.get(0).quads.size());
        ModHost.run("leave");
    }

    /** Renders the held gun, with client ticks, until the set's model is baked. */
    private static void renderUntilBaked(class_1799 gun, String attachments) throws Exception {
        // Like the loop in the held-gun test, but rendering each round so the first frame's load
        // is started; after about 2 s without a model the assertion fails.
        for (int i = 0; i < 200 && !EFTModMain.MODEL_MAP.containsKey(attachments); i++) {
            renderHeld(gun);
            Thread.sleep(10);
            ModHost.run("tick");
        }
        assertTrue(EFTModMain.MODEL_MAP.containsKey(attachments), attachments);
    }

    @Test
    void tacticalReloadDrawsTheIncomingMagazineFromTheHeldSetBeforeTheHandover() throws Exception {
        ModHost.run("join", "tick");
        // The clip takes the magazine 10 px down (furthest, the handover, at 1 s) and holds the
        // incoming one on additional_magazine 5 px off the body throughout (the new one, drawn).
        Map<String, AnimationSystem.AnimationClip> adar = AnimationSystem.ANIMATION_CACHE.get("adar_animation");
        // put returns the shipped clip, which finally puts back.
        AnimationSystem.AnimationClip shipped = adar.put("reload_tactical", AnimationParser.parse(new JSONObject(
                "{\"animation_length\":2,\"bones\":{\"magazine\":{\"position\":{\"0.0\":[0,0,0],\"1.0\":[0,-10,0],"
                        + "\"2.0\":[0,0,0]}},\"additional_magazine\":{\"position\":[0,-5,0]}}}")));
        AnimationPlayer player = AnimationSystem.getPlayer("adar_animation");
        try {
            // Test data (_shared): receiver zzr (hand markers), magazines maga and magb (one and two faces).
            class_1799 gun = new class_1799(class_1802.field_8184);
            EFTModMain.setAttachmentString(gun, "null_null_null_maga_null_zzr");
            renderUntilBaked(gun, "null_null_null_maga_null_zzr"); // outside a reload: the settled set
            // The receiver is named so the reload event can be applied to this gun.
            EFTModMain.currentReceiver = "zzr";
            ModHost.run("recv tarkov:reload 01", "tick"); // tactical
            // Ticks of 0 and 0.5 s leave the clip before its 1 s handover.
            player.tick(0f);
            player.tick(0.5f);
            // The held stack now names magb while the baked set used so far still has maga.
            EFTModMain.setAttachmentString(gun, "null_null_null_magb_null_zzr");
            renderUntilBaked(gun, "null_null_null_magb_null_zzr");
            assertEquals(AnimationPlayer.AnimationEvent.RELOAD_TACTICAL, player.getCurrentEvent());
            // Before the handover the settled set is drawn: its magazine maga (one face), and on
            // additional_magazine the held set's magb (two faces), not maga's mesh.
            assertEquals(3, renderHeld(gun).layers.get(0).quads.size());
        } finally {
            adar.put("reload_tactical", shipped);
            EFTModMain.currentReceiver = "";
            // A 100 s tick runs past the 2 s clip's end, so the player does not stay in the
            // reload.
            player.tick(100f);
            player.tick(0f);
            ModHost.run("leave");
        }
    }

    private static JSONObject receiver(String bones) {
        // Bedrock geometry with a root bone pivoted at the origin, followed by the given bones.
        return new JSONObject("{\"minecraft:geometry\":[{\"description\":{\"identifier\":\"geometry.r\"},\"bones\":["
                + "{\"name\":\"root\",\"pivot\":[0,0,0]}" + bones + "]}]}");
    }

    private static String box(String name, double y, double z0, double len) {
        // A bone parented to root with one cube 1 wide, 0.5 tall and len long, whose origin is
        // (-0.5, y, z0).
        return ",{\"name\":\"" + name + "\",\"parent\":\"root\",\"cubes\":[{\"origin\":[-0.5," + y + "," + z0 + "],\"size\":[1,0.5," + len + "]}]}";
    }

    private static List<AttachmentRails.Part> snap(JSONObject receiver) {
        // Assembles eoholo onto the receiver r, which is given as located under "6 - Receiver".
        return AttachmentRails.assemble(List.of("eoholo", "r"), Map.of("r", new AttachmentRails.Located("6 - Receiver", receiver)));
    }

    @Test
    void railSnapping() {
        // Rail: x centred, plug bottom on the rail top, plug front to the rail's anchor.
        AttachmentRails.Part scope = snap(receiver(box("rail_picatinny", 3, -3, 6) + box("rail_picatinny_anchor", 3, -0.5, 1))).get(0);
        // The scope's own origin [-1, 0.5, -1] moved by d (0, 3.5, -1) gives [-1, 4, -2]; 3.5 is
        // the rail cube's top, 3 + 0.5.
        assertEquals("snapped to r:rail_picatinny d=(0.000, 3.500, -1.000)", scope.source);
        String json = scope.json.toString();
        assertTrue(json.contains("\"origin\":[-1,4,-2]"), json);
        assertFalse(json.contains("plug_"), json);
        assertTrue(json.contains("\"name\":\"mount_optic\""), json);
        // A socket shorter than 0.25 is a point: centre to centre.
        assertEquals("snapped to r:rail_picatinny d=(0.000, 5.000, 2.100)",
                snap(receiver(box("rail_picatinny", 5, 2, 0.2))).get(0).source);
        // No rail of the plug's type: the scope stays at its own origin.
        AttachmentRails.Part loose = snap(receiver(box("rail_dovetail", 3, -3, 6))).get(0);
        assertEquals("shared (no socket)", loose.source);
        assertTrue(loose.json.toString().contains("\"origin\":[-1,0.5,-1]"));
        // A name found nowhere fails the whole set.
        assertNull(AttachmentRails.assemble(List.of("eoholo", "nosuchpart"), Map.of()));
        // Keeping a plug on its rail section.
        assertEquals(8, AttachmentRails.clampOnRail(10, 0, 2, 5, 10)); // overhangs the front
        assertEquals(5, AttachmentRails.clampOnRail(0, 0, 2, 5, 10)); // behind the rear
        // Centred case: the section from 5 to 9 has centre 7, and a plug 6 long starts at 7 - 3 =
        // 4.
        assertEquals(4, AttachmentRails.clampOnRail(0, 0, 6, 5, 9)); // longer than the rail: centred
    }

    private static void str(ByteBuf b, String s) {
        // Writes a string in the codec the body and backweapons payloads use.
        CustomCodecs.STRING_CODEC.encode(b, s);
    }

    @Test
    void bodyPayloadRebuildsHandStacksWithTheirAttachments() throws Exception {
        ModHost.run("join");
        UUID corpse = UUID.randomUUID();
        ByteBuf b = Unpooled.buffer();
        str(b, UUID.randomUUID().toString());
        str(b, corpse.toString());
        // The corpse is placed far away at (1e6, 64, 1e6), followed by two zero floats.
        b.writeDouble(1e6).writeDouble(64).writeDouble(1e6).writeFloat(0).writeFloat(0);
        str(b, "minecraft:iron_helmet");
        // The helmet's model number is 3, which the head stack gets as its model data float.
        b.writeInt(3);
        str(b, "minecraft:air");
        b.writeInt(0);
        str(b, "minecraft:carrot_on_a_stick"); // the gun: attachments and sub-attachments kept as they are
        str(b, GUN);
        str(b, "taclaser");
        str(b, "minecraft:stick"); // anything else: the second string is its model number
        str(b, "7");
        str(b, "null");
        // 2 is the backpack id read back below.
        b.writeInt(2).writeInt(0).writeInt(0);
        ModHost.run("recv tarkov:body " + ByteBufUtil.hexDump(b), "tick");
        // remove both reads the body and keeps it out of the cache for later tests.
        CorpsePlayerEntity.CachedVisualState body = EFTModMain.RAGDOLL_CACHE.remove(corpse);
        assertEquals(GUN, EFTModMain.getAttachmentString(body.mainHand()).orElseThrow());
        assertEquals("taclaser", EFTModMain.getSubAttachmentString(body.mainHand()).orElseThrow());
        class_9280 offModel = body.offHand().method_58694(class_9334.field_49637);
        assertEquals(List.of(7f), offModel.comp_3354());
        assertEquals(List.of(3f), ((class_9280) body.head().method_58694(class_9334.field_49637)).comp_3354());
        assertTrue(body.chest().method_7960());
        assertEquals(2, body.backpackId());
        ModHost.run("leave");
    }

    @Test
    void featureLayerOfAnotherPlayerKeepsBackWeaponsAndRequestsTheBackpack() throws Exception {
        ModHost.run("join", "tick");
        UUID other = UUID.randomUUID();
        // Another player is added to the world so the payload's UUID has an entity.
        class_742 otherPlayer = new class_742(class_310.method_1551().field_1687, new GameProfile(other, "Other"));
        class_310.method_1551().field_1687.method_53875(otherPlayer);
        ByteBuf b = Unpooled.buffer();
        str(b, other.toString());
        str(b, GUN);
        str(b, "null");
        ModHost.run("recv tarkov:backweapons " + ByteBufUtil.hexDump(b), "tick");
        assertEquals(GUN, EFTModMain.CACHED_BACKWEAPONS1.get(other)); // the key of the gun's baked model

        class_10055 state = new class_10055();
        // The render state carries that player's entity id, so the layer finds its cached data.
        state.field_53528 = otherPlayer.method_5628();
        // Drawing the feature layer once for that player makes it request the backpack.
        new CustomFeatureRenderer(new class_1007<class_742>(new class_5617.class_5618(), false))
                .method_4199(new class_4587(), null, 15, state, 0, 0);
        Thread.sleep(60); // the request waits out the 50 ms global window
        ByteBuf req = Unpooled.buffer();
        str(req, other.toString());
        // The expected request: the player's UUID string followed by 0.
        req.writeInt(0);
        assertTrue(ModHost.run("tick 10").contains("sent tarkov:backpack " + ByteBufUtil.hexDump(req)));
        ModHost.run("leave");
    }

    @Test
    void malformedOrMissingFilesAreSkippedAndTheRestLoad() throws Exception {
        ModHost.start();
        Path anims = FabricLoader.getInstance().getModContainer("eftmod").orElseThrow().findPath("assets/eftmod/animations").orElseThrow();
        Path electronics = anims.getParent().resolve("models/electronics");
        // Records whether the directory had to be created, so finally deletes only what the test
        // made.
        boolean madeDir = !Files.exists(electronics);
        // A copy of the cache, put back in finally after the preload replaces entries.
        Map<String, Map<String, AnimationSystem.AnimationClip>> before = new HashMap<>(AnimationSystem.ANIMATION_CACHE);
        List<Path> written = List.of(anims.resolve("zz_broken.json"), anims.resolve("zz_nobones.json"), anims.resolve("zz_mini.json"),
                electronics.resolve("cpu.json"), electronics.resolve("gpu.json"));
        try {
            // Truncated JSON, animations without bones, and a minimal valid file.
            Files.writeString(written.get(0), "{\"animations\": {");
            Files.writeString(written.get(1), "{\"animations\":{\"a\":{}}}");
            Files.writeString(written.get(2), "{\"animations\":{\"idle\":{\"bones\":{}}}}");
            AnimationSystem.preloadAnimations();
            assertTrue(AnimationSystem.ANIMATION_CACHE.containsKey("zz_mini"));
            assertFalse(AnimationSystem.ANIMATION_CACHE.containsKey("zz_broken"));
            assertFalse(AnimationSystem.ANIMATION_CACHE.containsKey("zz_nobones"));
            // The shipped adar_animation still has all 11 clips, so the bad files stopped nothing
            // else from loading.
            assertEquals(11, AnimationSystem.ANIMATION_CACHE.get("adar_animation").size());

            Files.createDirectories(electronics);
            Files.writeString(written.get(3), "{\"minecraft:geometry\":[{\"description\":{\"identifier\":\"geometry.cpu\",\"texture\":\"tarkov/cpu\",\"texture_width\":16,"
                    + "\"texture_height\":16},\"bones\":[{\"name\":\"cpu\",\"cubes\":[{\"origin\":[0,0,0],\"size\":[2,1,2]}]}]}]}");
            // A malformed electronics file next to a valid one.
            Files.writeString(written.get(4), "{ not json");
            TarkModelLoader.loadElectronics();
            // The valid cpu model is loaded and removed so no entry is left behind.
            assertNotNull(TarkModelLoader.BEDROCK_MAP.remove(1023)); // cpu
            assertFalse(TarkModelLoader.BEDROCK_MAP.containsKey(1036)); // gpu
        } finally {
            for (Path p : written) Files.deleteIfExists(p);
            if (madeDir) Files.deleteIfExists(electronics);
            // The cache is cleared and refilled so zz_mini and the reloaded clips do not outlast
            // the test.
            AnimationSystem.ANIMATION_CACHE.clear();
            AnimationSystem.ANIMATION_CACHE.putAll(before);
        }
        // A gun part with no file fails the whole gun; a missing OBJ bakes to nothing.
        assertNull(EFTModMain.getModel("null_null_null_null_nosuchscope_adarreceiver"));
        assertNull(TarkModelLoader.bakeObjModel("nosuchhelmet", true));
    }
}
