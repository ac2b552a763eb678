/*
 * Sends body, collision and clear payloads encoded with their PACKET_CODECs through EffectsTest's
 * run and recv, then follows the corpse entity the client creates. settle keeps ticking until the
 * ragdoll sleeps and reports where its centre came to rest. That lets one test compare a corpse on
 * a collision slab with one that drops to the floor. Another spawns a body far from the player and
 * checks that it appears only once the player comes near.
 */
package com.gmail.minecraftandmoar;

import static com.gmail.minecraftandmoar.EffectsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.gmail.minecraftandmoar.EFTModMain.*;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.*;
import org.junit.jupiter.api.Test;

/** Corpses from `tarkov:body` wait for their chunk, then the ragdoll falls and settles. */
class RagdollTest {
    /**
     * Each call gets a fresh first UUID; the corpse UUID and x are what the tests vary, and the
     * height 71 is the spawn they measure against.
     */
    static String body(UUID corpse, double x) {
        return recv("body", BodyPacket.PACKET_CODEC, new BodyPacket(UUID.randomUUID().toString(), corpse.toString(),
                x, 71, 0, 90f, 0f, "", 0, "", 0, class_1799.field_8037, class_1799.field_8037, 0, 0, 7));
    }

    static final String SLAB = recv("collisions", CollisionPacket.PACKET_CODEC, new CollisionPacket(
            UUID.randomUUID().toString(), 0, 70, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 3, 0.5f, 3)); // top at 70.5
    /**
     * Clears every collision box, so boxes left by earlier tests cannot hold a corpse up.
     */
    static final String CLEAR = recv("collision_clear", ClearPacket.PACKET_CODEC, new ClearPacket(0));

    static CorpsePlayerEntity corpse(UUID id) { return (CorpsePlayerEntity) mc().field_1687.method_66347(id); }

    /** Ticks and frames until the ragdoll sleeps; returns its centre's height. */
    static double settle(UUID id, List<String> out) throws Exception {
        // Asserting it awake first makes sure the wait sees a real fall, not a ragdoll already at
        // rest.
        var sim = corpse(id).getRagdoll();
        assertFalse(sim.isAsleep());
        out.addAll(until(sim::isAsleep));
        return sim.center().field_1351;
    }

    @Test
    void ragdollSettlesOnTheCollisionBoxesOrOnTheFloorBelowItsSpawn() throws Exception {
        UUID onSlab = UUID.randomUUID(), onFloor = UUID.randomUUID();
        List<String> out = new ArrayList<>(run("join", CLEAR, SLAB, "tick", body(onSlab, 0), "tick"));
        double y = settle(onSlab, out);
        assertTrue(y > 70.5 && y < 71.2, "on the slab: " + y);
        out.addAll(run(CLEAR, body(onFloor, 0), "tick"));
        y = settle(onFloor, out);
        assertTrue(y < 70.5 && y > 69.75, "on the floor 1.25 below the spawn: " + y);

        class_630[] p = new class_630[6]; // the model pose, as RagdollMixin writes it
        for (int i = 0; i < 6; i++) p[i] = new class_630();
        var c = corpse(onFloor);
        // applyTo writes the ragdoll's pose into the six parts at partial tick 1, relative to the
        // corpse's position.
        c.getRagdoll().applyTo(p[0], p[1], p[2], p[3], p[4], p[5], 1f, c.method_23317(), c.method_23318(), c.method_23321());
        assertNotEquals(0f, p[1].field_3654 + p[1].field_3675 + p[1].field_3674); // the body lies turned

        out.addAll(run(recv("body_clear", BodyClearPacket.PACKET_CODEC, new BodyClearPacket(onFloor.toString())), "tick"));
        assertNull(corpse(onFloor));
        quiet(out);
    }

    @Test
    void corpseOutsideTheLoadedChunksWaitsUntilThePlayerComesNear() throws Exception {
        UUID far = UUID.randomUUID();
        // x 4000 lies outside the loaded chunks, so three ticks pass without the corpse appearing.
        var out = run("join", CLEAR, body(far, 4000), "tick 3");
        assertNull(corpse(far));
        // Moving the player to 3990 brings that chunk near; one tick later the waiting corpse
        // spawns.
        mc().field_1724.method_5814(3990, 70, 0);
        run("tick");
        assertNotNull(corpse(far));
        quiet(out);
    }
}
