/*
 * A client-only player entity that stands in for a dead player as a corpse, frozen at a
 * DeathSnapshot. The constructor places it at the snapshot position, zeroes its own rotations and
 * builds a RagdollSim from the same position, yaw, pose type and fall side. Each tick puts it back
 * at the snapshot position and then advances the ragdoll. Held items and armour are read from the
 * snapshot, and the skin comes from whatever setSkin last stored, so setSkin must run before the
 * skin is read.
 */
package com.gmail.minecraftandmoar;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.joml.Vector3d;
import org.jspecify.annotations.NonNull;

@Environment(EnvType.CLIENT)
public class CorpsePlayerEntity extends class_742 {

    @Environment(EnvType.CLIENT)
    public record DeathSnapshot(
            UUID uuid,
            Vector3d position,
            float yaw, float pitch,
            class_1799 head, class_1799 chest, class_1799 legs, class_1799 feet,
            class_1799 mainHand, class_1799 offHand,
            float limbSwing, float limbSwingAmount,
            float bodyYaw, float headYaw,
            int backpackNum
    ) {}

    /**
     * Flattened per-corpse visual record: plain x/y/z doubles instead of a vector, the same
     * equipment and angles as DeathSnapshot, a backpack id and a lastUpdated timestamp.
     */
    @Environment(EnvType.CLIENT)
    public record CachedVisualState(
            UUID uuid,
            double x, double y, double z,
            class_1799 head, class_1799 chest, class_1799 legs, class_1799 feet,
            class_1799 mainHand, class_1799 offHand,
            float bodyYaw, float headYaw, float pitch,
            float limbSwing, float limbSwingAmount,
            int backpackId,
            long lastUpdated
    ) {}

    private final DeathSnapshot snapshot;
    private final RagdollSim ragdoll;
    private final float yaw;
    private class_8685 skin;
    private final UUID corpseUUID;

    public CorpsePlayerEntity(class_638 level, GameProfile profile, DeathSnapshot snapshot, UUID corpseUUID, int poseTypeInt, int fallSide) {
        super(level, profile);
        this.corpseUUID = corpseUUID;
        this.snapshot = snapshot;
        // Positioned once here; method_5773 repeats this on every tick, so the entity stays pinned
        // to the snapshot position.
        this.method_5814(snapshot.position.x, snapshot.position.y, snapshot.position.z);
        this.yaw = snapshot.yaw;
        // The ragdoll gets its own class_243 copy of the snapshot position, so it does not share
        // the snapshot's mutable Vector3d.
        this.ragdoll = new RagdollSim(level, new class_243(snapshot.position.x, snapshot.position.y, snapshot.position.z), snapshot.yaw, poseTypeInt, fallSide);

        // Zero all entity rotations; the corpse's facing is kept separately in yaw
        this.method_36456(0f);
        this.field_5982 = 0f; this.field_6283 = 0f;
        this.field_6220 = 0f; this.field_6241 = 0f; this.field_6259 = 0f;
    }

    public RagdollSim getRagdoll() {
        return ragdoll;
    }

    public boolean method_5863() {
        return false;
    }

    public boolean method_5810() {
        return false;
    }

    public UUID getCorpseUUID() {
        return corpseUUID;
    }

    public void setSkin(class_8685 newSkin) {
        this.skin = newSkin;
    }

    public float getYaw() {
        return yaw;
    }

    /**
     * Both hands return the snapshot's stacks, so the corpse shows what was held at death rather
     * than any live inventory.
     */
    @Override public @NonNull class_1799 method_6047() { return snapshot.mainHand(); }
    @Override public @NonNull class_1799 method_6079() { return snapshot.offHand(); }

    @Override public @NonNull class_8685 method_52814() { return skin; }

    @Override public void method_6007() {}
    @Override public float method_6029() { return 0f; }
    @Override public boolean method_6128() { return false; }

    /**
     * Incoming motion is discarded and method_18798 always reports class_243.field_1353, so no
     * velocity ever builds up on the corpse.
     */
    @Override public void method_18799(@NonNull class_243 motion) {}

    @Override public @NonNull class_243 method_18798() { return class_243.field_1353; }

    @Override
    public void method_5773() {
        // Re-pinning before the ragdoll step undoes any shift applied since the last tick, so the
        // simulation always works from the death position.
        this.method_5814(snapshot.position.x, snapshot.position.y, snapshot.position.z);
        ragdoll.tick(method_73183());
    }

    /**
     * Only the four armour constants map to snapshot stacks; any other slot yields
     * class_1799.field_8037. The hands are served by method_6047 and method_6079 instead.
     */
    @Override public @NonNull class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6169 -> snapshot.head;
            case field_6174 -> snapshot.chest;
            case field_6172 -> snapshot.legs;
            case field_6166 -> snapshot.feet;
            default         -> class_1799.field_8037;
        };
    }
}
