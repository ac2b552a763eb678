/*
 * Runs the animation system inside the test host. ModHost.run feeds scripted events (join, tick,
 * payloads, key holds and releases), and the tests then drive an AnimationPlayer with
 * tick(seconds) and read which clip it plays. The tests cover how payloads and keys queue clips,
 * how clips chain and end, the queue's own rules, and the evaluator's keyframe and bone maths.
 * Setup and teardown both run the shared player out to idle, because every test uses the same
 * cached player and a clip left running would leak into the next test.
 */
package com.gmail.minecraftandmoar;

import static org.junit.jupiter.api.Assertions.*;

import com.gmail.minecraftandmoar.AnimationPlayer.AnimationEvent;
import host.HostRunner;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AnimationTest {
    /**
     * The shared player kept for the adar_animation set, fetched again before each test.
     */
    private AnimationPlayer player;

    @BeforeEach
    void join() throws Exception {
        ModHost.run("join", "tick");
        player = AnimationSystem.getPlayer("adar_animation");
        player.tick(100f); // whatever played before ends; the player is back on static_idle
        player.tick(0f);
    }

    @AfterEach
    void leave() throws Exception {
        // The receiver is cleared so the next test does not inherit it. The long tick then
        // finishes any clip still queued. Releasing Inspect Item covers a test that left the key
        // held.
        EFTModMain.currentReceiver = "";
        player.tick(100f);
        player.tick(0f);
        ModHost.run("release Inspect Item", "tick", "leave");
    }

    /** The clip that the next rendered frame plays (the item renderer ticks the player per frame). */
    private AnimationEvent nextFrame() {
        // 0.01 s is enough to take the next queued clip but shorter than any clip used here, so
        // the returned event is the clip just started.
        player.tick(0.01f);
        return player.getCurrentEvent();
    }

    /** Lines the host prints while {@code r} runs outside a runner event. */
    private static List<String> printed(Runnable r) {
        // HostRunner.out is one static stream, so it is swapped for a buffer and restored in
        // finally even if r throws.
        PrintStream old = HostRunner.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        HostRunner.out = new PrintStream(buf, true);
        try { r.run(); } finally { HostRunner.out = old; }
        return buf.toString().lines().toList();
    }

    @Test
    void preloadedSetAndReloadPayloadAndInspectKeyQueueOnTheReceiversPlayer() throws Exception {
        // The adar set holds 11 clips once the join has run.
        assertEquals(11, AnimationSystem.ANIMATION_CACHE.get("adar_animation").size());
        // The held-gun renderer names the receiver from the attachment string.
        EFTModMain.currentReceiver = "adarreceiver";

        // The single payload byte picks the reload: 01 tactical, 00 empty, and 02 plays no
        // animation.
        ModHost.run("recv tarkov:reload 01", "tick");
        assertTrue(player.isReloading());
        assertEquals(AnimationEvent.RELOAD_TACTICAL, nextFrame());
        player.tick(2.5f); // 2 s clip: back to idle, the busy flag drops
        assertEquals(AnimationEvent.IDLE, nextFrame());
        assertFalse(player.isReloading());
        // The global busy flag drops together with the player's own reload flag.
        assertFalse(EFTModMain.ANIMATION_PLAYING);

        ModHost.run("recv tarkov:reload 00", "tick"); // empty reload: the set has reload_empty
        assertEquals(AnimationEvent.RELOAD_EMPTY, nextFrame());
        ModHost.run("recv tarkov:reload 02", "tick"); // type 2: no animation, the empty reload goes on
        assertEquals(AnimationEvent.RELOAD_EMPTY, nextFrame());
        // Runs the empty reload to its end so the inspect check starts from idle.
        player.tick(3f);
        nextFrame();

        // Inspect plays on release of the key.
        ModHost.run("hold Inspect Item", "tick");
        assertEquals(AnimationEvent.IDLE, nextFrame());
        ModHost.run("release Inspect Item", "tick");
        assertEquals(AnimationEvent.INSPECT, nextFrame());
    }

    @Test
    void shotOnBoltActionChainsBoltWithSoundAndJamStateTwoQueuesBolt() throws Exception {
        EFTModMain.currentReceiver = "dvl10urbana"; // bolt action, plays the default set
        AnimationSystem.queue(AnimationEvent.SHOOT); // as the shot path does
        assertEquals(AnimationEvent.SHOOT, nextFrame());
        List<String> out = printed(() -> player.tick(0.2f)); // 0.15 s shot is over
        assertEquals(AnimationEvent.BOLT, player.getCurrentEvent());
        // The chained bolt clip's sound reaches the host's printed output, which printed captures.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("sound eftmod:m40a6_boltaction")), out.toString());
        // Finishes the bolt so the next shot starts from idle.
        player.tick(1f);

        EFTModMain.currentReceiver = "adarreceiver"; // not bolt action: the shot ends in idle
        AnimationSystem.queue(AnimationEvent.SHOOT);
        nextFrame();
        player.tick(0.2f);
        assertEquals(AnimationEvent.IDLE, player.getCurrentEvent());

        // With first byte 01 the player stays idle, and with 02 a bolt is queued; the four
        // trailing zero bytes are sent in both cases.
        ModHost.run("recv tarkov:jam 0100000000", "tick");
        assertEquals(AnimationEvent.IDLE, nextFrame());
        ModHost.run("recv tarkov:jam 0200000000", "tick");
        assertEquals(AnimationEvent.BOLT, nextFrame());
    }

    @Test
    void queueRulesOverflowAndBusyFlags() {
        EFTModMain.currentReceiver = "adarreceiver";
        Map<String, AnimationSystem.AnimationClip> clips = AnimationSystem.ANIMATION_CACHE.get("adar_animation");
        // A fresh player over the same clips, separate from the shared one, so nothing else queues
        // onto or ticks it.
        AnimationPlayer p = new AnimationPlayer(clips);
        p.queue(AnimationEvent.DRAW);
        assertTrue(p.isDrawing()); // waiting at the head of the queue still counts
        p.tick(0.01f);
        // Buffered behind the draw: a repeat is dropped, a repeated loop is kept.
        p.queue(AnimationEvent.RELOAD_INTRO);
        p.queue(AnimationEvent.RELOAD_INTRO);
        p.queue(AnimationEvent.RELOAD_LOOP);
        p.queue(AnimationEvent.RELOAD_LOOP);
        assertTrue(p.isReloading());
        p.tick(0.6f); // draw (0.5) ends: 0.1 s carries into the intro
        assertEquals(AnimationEvent.RELOAD_INTRO, p.getCurrentEvent());
        // The overshoot carries over: 0.6 s minus the 0.5 s draw starts the intro at 0.1 s rather
        // than at zero.
        assertEquals(0.1f, p.getTime(), 1e-4);
        assertFalse(p.isDrawing());
        // Each 0.5 s tick moves one clip on: intro, first loop, second loop, then idle; the
        // repeated intro never plays.
        p.tick(0.5f);
        assertEquals(AnimationEvent.RELOAD_LOOP, p.getCurrentEvent());
        p.tick(0.5f);
        assertEquals(AnimationEvent.RELOAD_LOOP, p.getCurrentEvent()); // the second loop
        p.tick(0.5f);
        assertEquals(AnimationEvent.IDLE, p.getCurrentEvent());
        assertFalse(p.isReloading());
        // SHOOT cuts in at once and drops the queue.
        p.queue(AnimationEvent.INSPECT);
        p.tick(0.01f);
        p.queue(AnimationEvent.BOLT);
        // SHOOT queued behind BOLT still takes over on the next tick, replacing the inspect.
        p.queue(AnimationEvent.SHOOT);
        p.tick(0.01f);
        assertEquals(AnimationEvent.SHOOT, p.getCurrentEvent());
        p.tick(0.2f);
        // The dropped bolt never returns after the shot ends.
        assertEquals(AnimationEvent.IDLE, p.getCurrentEvent());
    }

    @Test
    void keyframesInterpolateAndBonesComposeIntoWorldMatrices() {
        Map<String, AnimationSystem.AnimationClip> clips = AnimationSystem.ANIMATION_CACHE.get("adar_animation");
        Map<String, BoneMeta> noMeta = Map.of();
        // Linear between keys: reload_tactical turns root 0 -> -20 deg about z over 1 s.
        assertEquals(-10f, zDegrees(AnimationEvaluator.evaluate(clips.get("reload_tactical"), noMeta, 0.5f).get("root")), 1e-3);
        // Before the first key and after the last the end values hold; a bare array is constant.
        assertEquals(0f, zDegrees(AnimationEvaluator.evaluate(clips.get("reload_intro"), noMeta, -1f).get("root")), 1e-3);
        assertEquals(-20f, zDegrees(AnimationEvaluator.evaluate(clips.get("reload_intro"), noMeta, 9f).get("root")), 1e-3);
        assertEquals(-20f, zDegrees(AnimationEvaluator.evaluate(clips.get("reload_loop"), noMeta, 0.3f).get("root")), 1e-3);
        // Positions are 1/16 block; x is mirrored.
        Vector3f moved = AnimationEvaluator.evaluate(clips.get("shoot"), noMeta, 0.05f).get("root").transformPosition(new Vector3f());
        // Rounding removes float noise so exact vector equality holds.
        assertEquals(new Vector3f(0, 0, 0.0625f), round(moved));

        // A catmullrom key bends the curve: inspect's key at 1.0 (yaw 30) between two zero keys.
        // Uniform Catmull-Rom with p0=p1=0, p2=30, p3=0 at 0.5 gives 0.5*(30*0.5 + 120*0.25 - 90*0.125) = 16.875.
        Matrix4f inspect = AnimationEvaluator.evaluate(clips.get("inspect"), noMeta, 0.5f).get("root");
        Vector3f x = inspect.transformDirection(new Vector3f(1, 0, 0));
        // atan2(z, x) of the turned x axis is the yaw in degrees.
        assertEquals(16.875, Math.toDegrees(Math.atan2(x.z, x.x)), 1e-2);

        // Rotation turns about the pivot (in 1/16 block): the pivot point stays put.
        AnimationSystem.AnimationClip turn = AnimationParser.parse(new JSONObject(
                "{\"bones\":{\"root\":{\"rotation\":[0,0,90]},\"mag\":{\"position\":[16,0,0]}}}"));
        // Pivots are in 1/16 block, so root's (0,16,0) is the point (0,1,0). mag and sight hang
        // from root, and sight has no entry in the clip.
        Map<String, BoneMeta> meta = Map.of(
                "root", new BoneMeta("root", new Vector3f(0, 16, 0), null),
                "mag", new BoneMeta("mag", new Vector3f(), "root"),
                "sight", new BoneMeta("sight", new Vector3f(), "root"));
        Map<String, Matrix4f> local = AnimationEvaluator.evaluate(turn, meta, 0f);
        // The pivot point maps to itself under root's turn.
        assertEquals(new Vector3f(0, 1, 0), round(local.get("root").transformPosition(new Vector3f(0, 1, 0))));

        // World matrices: a child composes its parent's; a bone without a clip entry follows its parent;
        // the cached parent is not changed by its children.
        Map<String, Matrix4f> cache = new HashMap<>();
        Vector3f mag = AnimationEvaluator.getAnimatedWorldMatrix("mag", local, meta, cache).transformPosition(new Vector3f());
        assertEquals(new Vector3f(1, 0, 0), round(mag)); // -1 x (x is mirrored), then turned 90 deg about (0,1,0)
        Vector3f sight = AnimationEvaluator.getAnimatedWorldMatrix("sight", local, meta, cache).transformPosition(new Vector3f());
        // sight has no local matrix, so it takes root's world matrix unchanged. The origin, turned
        // 90° about (0,1,0), lands at (1,1,0).
        assertEquals(new Vector3f(1, 1, 0), round(sight));
        // The cached root still sends the origin to (1,1,0), so composing mag did not multiply
        // into the cached matrix in place.
        assertEquals(new Vector3f(1, 1, 0), round(cache.get("root").transformPosition(new Vector3f())));
    }

    private static float zDegrees(Matrix4f m) {
        Vector3f x = m.transformDirection(new Vector3f(1, 0, 0));
        // The angle of the transformed x axis in the xy plane, i.e. the turn about z.
        return (float) Math.toDegrees(Math.atan2(x.y, x.x));
    }

    private static Vector3f round(Vector3f v) {
        // Rounds to four decimals; adding 0f turns −0.0 into 0.0, so Vector3f.equals matches.
        return new Vector3f(Math.round(v.x * 1e4f) / 1e4f + 0f, Math.round(v.y * 1e4f) / 1e4f + 0f, Math.round(v.z * 1e4f) / 1e4f + 0f);
    }
}
