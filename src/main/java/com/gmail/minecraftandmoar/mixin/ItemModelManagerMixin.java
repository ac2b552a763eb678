/*
 * Hooks the end of method_65596 in class_10442 and, for this mod's items, replaces the item render
 * state with layers built from its own baked models. Gun stacks are assembled from an attachment
 * string. In first-person hand contexts the model is posed by the animation player and each
 * group's quads are routed to gun, arm, heat, optic, collimator, mount or muzzle lists.
 * Sub-attachments are then hung on the mounts, and their emitters and the muzzle go into
 * EFTModMain's static fields; in every other context the same parts are combined in model space,
 * with emitters and the muzzle stored per render state. Both gun paths then add shared sprite,
 * arm, heat and scope layers and write scope uniforms, while armour, backpack and three other
 * items draw one whole baked model picked by the first value of their class_9280 component. Gun
 * models not yet baked are fetched in the background and drawn on a later call.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.AnimationEvaluator;
import com.gmail.minecraftandmoar.AnimationPlayer;
import com.gmail.minecraftandmoar.AnimationSystem;
import com.gmail.minecraftandmoar.BoneMeta;
import com.gmail.minecraftandmoar.CantedSight;
import com.gmail.minecraftandmoar.CustomBakedModel;
import com.gmail.minecraftandmoar.CustomFeatureRenderer;
import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.HandGrip;
import com.gmail.minecraftandmoar.MagBullet;
import com.gmail.minecraftandmoar.MagSwap;
import com.gmail.minecraftandmoar.QuadTransformer;
import com.gmail.minecraftandmoar.RedDotSight;
import com.gmail.minecraftandmoar.ScopeOccluder;
import com.gmail.minecraftandmoar.ScopeRenderer;
import com.gmail.minecraftandmoar.TarkModelLoader;
import com.gmail.minecraftandmoar.ThirdPersonMuzzle;
import com.gmail.minecraftandmoar.render.BarrelHeat;
import com.gmail.minecraftandmoar.render.FlashShadowData;
import com.gmail.minecraftandmoar.render.HandInspect;
import com.gmail.minecraftandmoar.render.LaserBeamData;
import com.gmail.minecraftandmoar.render.ShadowCasters;
import com.gmail.minecraftandmoar.render.SkinArms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_1058;
import net.minecraft.class_10817;
import net.minecraft.class_11540;
import net.minecraft.class_11566;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_241;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_4587;
import net.minecraft.class_4730;
import net.minecraft.class_5611;
import net.minecraft.class_777;
import net.minecraft.class_804;
import net.minecraft.class_811;
import net.minecraft.class_8685;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.json.JSONObject;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_10442.class)
public class ItemModelManagerMixin {
    /**
     * Third-person display transforms keyed by the full attachment string. getTransformForContext
     * fills an entry on first use of each string and nothing in this class removes entries, so a
     * string keeps the transform it first received.
     */
    @Unique
    private static final HashMap<String,class_804> CACHED_TRANSFORMS = new HashMap<>();

    /**
     * Runs at the tail of method_65596 and takes one branch by item: the gun item with attachment
     * data, custom armour, or three items keyed by their first class_9280 value. A branch that
     * finds a model calls method_65605 and then fills fresh layers; a branch that finds none
     * returns before that call and leaves the state as method_65596 built it.
     */
    @Inject(method = "method_65596", at = @At("TAIL"))
    private void injectCustomModel(class_10444 itemStackRenderState, class_1799 itemStack, class_811 itemDisplayContext, class_1937 level, class_11566 itemOwner, int light, CallbackInfo ci) {
        // tp covers the two contexts the later code also treats as third person, field_4320 and
        // field_4323; it drives the early exit below and the third-person muzzle matrix.
        boolean tp = itemDisplayContext == class_811.field_4320 || itemDisplayContext == class_811.field_4323;
        class_310 mc = class_310.method_1551();
        // The cast through Object lets the pattern test class_11566 against class_1309.
        // localPlayer is true only when the owner is that exact instance, mc.field_1724, so other
        // entities holding the same item never take the early exit.
        boolean localPlayer = (Object) itemOwner instanceof class_1309 living && living == mc.field_1724;

        // Called on every invocation, before any branch test, including for vanilla items and the
        // early exit.
        EFTModMain.ensureSunSlice();

        // Both the option check on mc.field_1690 and HandInspect.heldByBody must be true; the &&
        // means heldByBody is not queried when the option is off.
        boolean heldByBody = mc.field_1690.method_31044().method_31034()
                && HandInspect.heldByBody(itemStack);

        // For the local player's own item in a third-person context, with renderOn set and no body
        // hold, the state is reset and everything else is skipped, so no gun, armour or other
        // custom layer is built for it.
        if (EFTModMain.renderOn && tp && localPlayer && !heldByBody) {
            itemStackRenderState.method_65605();
            return;
        }

        // Gun branch: only class_1802.field_8184 stacks for which getAttachmentString yields a
        // value build anything, and the whole assembly runs inside the ifPresent lambda below.
        if (itemStack.method_7909() == class_1802.field_8184) {
            // The taclaser lookup gates loading: while it returns null, loadSubAttachmentModels
            // runs synchronously on each gun render, before any sub-attachment lookup in this
            // branch.
            CustomBakedModel testAtt = EFTModMain.SUB_ATTACHMENT_MODELS.get("taclaser");
            if (testAtt == null) {
                EFTModMain.loadSubAttachmentModels();
            }

            boolean firstPersonHeld = itemDisplayContext == class_811.field_4322 || itemDisplayContext == class_811.field_4321;
            // In the two hand contexts outside inspection mode, MagSwap.pick may replace the
            // stored string. The model key, caches, mounts and transforms below then all follow
            // the picked string rather than the stack's own.
            java.util.Optional<String> attachmentsOpt = EFTModMain.getAttachmentString(itemStack).map(held ->
                    firstPersonHeld && !EFTModMain.inspectionMode ? MagSwap.pick(held, itemStack) : held);
            attachmentsOpt.ifPresent(attachments -> {
            boolean firstPersonContext = itemDisplayContext == class_811.field_4322 || itemDisplayContext == class_811.field_4321;
            // MUZZLE_LOC is cleared only in the hand contexts; considerMuzzleMarker sets it again
            // when a marker is found, so a pass with no marker leaves it null rather than stale.
            // Passes in other contexts leave it untouched.
            if (firstPersonContext) {
                EFTModMain.MUZZLE_LOC = null;
            }
            class_811 transformdisplayContext = itemDisplayContext;
            // One-element array so the lambda and considerMuzzleMarker can raise the best priority
            // seen. It starts at 0, so only groups with a positive priority can set MUZZLE_LOC,
            // and gun and sub-attachment groups of one pass compete through it.
            int[] bestMuzzlePriority = {0};

            // startModelCache gets the attachment string before the model lookup, so it runs even
            // when the model still has to be loaded.
            EFTModMain.startModelCache(attachments);
            String subAttachmentsString = EFTModMain.getSubAttachmentString(itemStack).orElse("");
            // A null model means it is not yet baked: the else-if at the end of this lambda queues
            // a background load, and this call draws nothing custom.
            CustomBakedModel gunModel = EFTModMain.MODEL_MAP.get(attachments);
            if (gunModel != null) {
                // The key string joins the attachment string, the raw sub-attachment string and
                // MagBullet.topRound. A change in any of the three gives a different key; e.g.
                // attachments A, sub string S and top round 3 give eftmod_model_A_subatt_S_top_3.
                if ((Object) itemStackRenderState instanceof class_11540 keyed1) {
                    keyed1.method_70946("eftmod_model_" + attachments + "_subatt_"
                            + subAttachmentsString + "_top_" + MagBullet.topRound(itemStack));
                }
                // Same reset call the early exit uses. Every layer below is obtained afterwards
                // with method_65601, in this order: main gun layer, arms, sleeves, heat, optic,
                // collimator.
                itemStackRenderState.method_65605();
                class_10444.class_10446 layer1 = itemStackRenderState.method_65601();
                // Per-call buckets filled only by the first-person loop: opticQuads and collQuads
                // feed the two optic layers at the end, hotQuads the heat layer, armQuads and
                // sleeveQuads the skin layers. In the static path they stay empty, so those layers
                // are skipped or get no quads.
                List<class_777> opticQuads = new ArrayList<>();
                List<class_777> collQuads = new ArrayList<>();
                List<class_777> hotQuads = new ArrayList<>();
                List<class_777> armQuads = new ArrayList<>();
                List<class_777> sleeveQuads = new ArrayList<>();
                // armSkin may be null; then arm groups are never converted and draw as ordinary
                // gun geometry.
                class_8685 armSkin = SkinArms.localSkin();
                boolean slimArms = SkinArms.isSlim(armSkin);
                // Computed once per call from the model's bones and tested per group in the
                // first-person loop.
                java.util.Set<String> hotGroups = BarrelHeat.hotGroups(gunModel.bones());
                // The animated path runs only in the two hand contexts outside inspection mode;
                // inspection and every other context take the static branch further down.
                if (firstPersonContext && !EFTModMain.inspectionMode) {
                    // Emitter counts restart at zero, so the EFTModMain emitter arrays describe
                    // only this pass; older entries beyond the new count are simply not read by
                    // this code.
                    EFTModMain.FIRST_PERSON_FLASHLIGHT_COUNT = 0;
                    EFTModMain.FIRST_PERSON_LASER_COUNT = 0;

                    // The receiver is the sixth underscore-separated field of the attachment
                    // string: for a_b_c_d_e_ak74receiver split[5] is ak74receiver. With five or
                    // fewer fields it stays empty and animationSetFor receives an empty name.
                    String receiverName = "";
                    String[] split = attachments.split("_");
                    if (split.length > 5) receiverName = split[5];
                    String animationSet = AnimationSystem.animationSetFor(receiverName);

                    AnimationPlayer player = AnimationSystem.getPlayer(animationSet);
                    // The player is ticked at most once per RENDER_FRAME_ID, so several gun
                    // renders in one frame do not advance the animation several times.
                    // LAST_ANIMATION_FRAME is one field shared by every animation set.
                    if (EFTModMain.LAST_ANIMATION_FRAME != EFTModMain.RENDER_FRAME_ID) {
                        long now = System.nanoTime();
                        // lastNs uses -1 as a not-yet-set marker, so the very first tick gets a
                        // delta of zero.
                        if (EFTModMain.lastNs == -1) {
                            EFTModMain.lastNs = now;
                        }
                        long deltaNs = now - EFTModMain.lastNs;
                        EFTModMain.lastNs = now;
                        // Nanoseconds become seconds and are capped: a 100 ms gap gives 0.1,
                        // clamped to 0.0333, so a stall advances the clip by that much at most; a
                        // 16 ms gap passes through as 0.016.
                        float deltaSeconds = Math.min(deltaNs / 1_000_000_000f, 0.0333333333f);

                        player.tick(deltaSeconds);
                        EFTModMain.LAST_ANIMATION_FRAME = EFTModMain.RENDER_FRAME_ID;
                    } else if (player.getCurrentClip() == null) {
                        player.tick(0f);
                    }
                    AnimationSystem.AnimationClip clip = player.getCurrentClip();
                    float animTime = player.getTime();
                    // This return leaves only the ifPresent lambda: method_65605 has already run
                    // and layer1 exists, so with no clip the stack gets no custom quads on this
                    // call.
                    if (clip == null) return;
                    // Local bone matrices at animTime; the same map goes to HandGrip.apply with
                    // the raw sub-attachment string before any world matrix is built from it.
                    Map<String, Matrix4f> boneMatrices = AnimationEvaluator.evaluate(clip, gunModel.bones(), animTime);
                    HandGrip.apply(gunModel.bones(), animationSet, clip, boneMatrices, animTime, EFTModMain.getSubAttachmentString(itemStack).orElse(null));

                    // Passed to every getAnimatedWorldMatrix call of this pass, including the
                    // chamber bullet and MagSwap, so they all share one cache.
                    Map<String, Matrix4f> worldCache = new HashMap<>();

                    // beginFrame and endFrame bracket the group loop: roll is applied to each
                    // group matrix and consumeSideQuad to each quad in between, and endFrame gets
                    // the collimator quads after the loop.
                    CantedSight.beginFrame(gunModel, attachments);

                    List<class_777> finalQuads = new ArrayList<>();
                    List<class_777> occluderQuads = new ArrayList<>();
                    Set<String> opticGroups = ScopeOccluder.opticGroups(attachments);
                    // Mount maps and the optic delta are cleared before the loop so they hold only
                    // this pass's values; OPTIC_ANIMATION_DELTA stays null if no optic_origin quad
                    // qualifies.
                    EFTModMain.mounts.clear();
                    EFTModMain.ATTACHMENT_MOUNTS.clear();
                    EFTModMain.OPTIC_ANIMATION_DELTA = null;

                    // Three bullet schemes meet here: a mag_bullet_pos marker group, older
                    // per-bullet groups from legacyGroups, and chamber groups.
                    java.util.Set<String> legacyMagBullets = MagBullet.legacyGroups(attachments, gunModel, receiverName);
                    boolean magMarker = MagBullet.hasMarker(gunModel);
                    // displayedTop takes the animation player as well as the stack, unlike the
                    // topRound used in the key above.
                    int topRound = MagBullet.displayedTop(itemStack, player);
                    MagBullet.Chamber chamber = MagBullet.chamber(attachments, gunModel);
                    // Each quad goes to the first branch that matches, in this order: skipped
                    // marker and bullet groups, canted side quads, optic, collimator, iron sight,
                    // mount, muzzle marker, skin arms, or plain gun geometry; a heat copy may be
                    // added on top of the last two.
                    for (String group : gunModel.groupGeometry().keySet()) {
                        // A group without its own channel in the clip follows its nearest animated
                        // ancestor, or root.
                        String bone = resolveAnimatedBone(group, gunModel.bones(), clip);
                        // With HIDE_LEFT_ARM set the left hand group is dropped whole, before any
                        // classification.
                        if (EFTModMain.HIDE_LEFT_ARM && group.equalsIgnoreCase("lefthand_pos")) continue;
                        boolean isOptic = group.equalsIgnoreCase("optic_origin");
                        boolean isColl = group.equalsIgnoreCase("collimator_plane");
                        boolean isIronView = group.equalsIgnoreCase("iron_plane");
                        boolean isMount = group.regionMatches(true, 0, "mount_", 0, "mount_".length());
                        boolean isMuzzleLoc = EFTModMain.getMuzzleMarkerPriority(group) > 0;
                        class_10817 quads = gunModel.groupGeometry().get(group);
                        // animMat is the pure animated matrix, kept only for the optic delta; mat
                        // adds the canted-sight roll and is used for all geometry, recorded
                        // positions of mounts and muzzle, and mount matrices.
                        Matrix4f animMat = AnimationEvaluator.getAnimatedWorldMatrix(bone, boneMatrices, gunModel.bones(), worldCache);
                        Matrix4f mat = CantedSight.roll(animMat);

                        // The marker's own quads are never drawn: one bullet is placed at the
                        // marker's centre when the top round is non-zero, and the group is skipped
                        // either way.
                        if (group.equalsIgnoreCase("mag_bullet_pos")) {
                            if (topRound != 0) MagBullet.appendBullet(finalQuads, topRound, mat,
                                    MagBullet.markerCenter(quads));
                            continue;
                        }
                        // Legacy bullet groups are hidden whenever a marker exists or the magazine
                        // shows no top round, so the two schemes never draw together.
                        if ((magMarker || topRound == 0) && legacyMagBullets.contains(group)) continue;
                        // Chamber groups are skipped here and replaced after the loop by one
                        // bullet at the chamber bone.
                        if (chamber != null && chamber.groups().contains(group)) continue;

                        // transformed is computed before the per-kind checks; the branches that
                        // draw use it, while the optic, collimator and iron positions below use
                        // the untransformed quad.
                        for (class_777 quad : quads.method_68048()) {
                            class_777 transformed = QuadTransformer.transform(quad, mat);
                            // consumeSideQuad can claim a quad for the canted sight; a claimed
                            // quad goes to none of the lists here.
                            if (CantedSight.consumeSideQuad(group, transformed, mat)) continue;
                            // Only the field_11035-facing quad of optic_origin is used: it sets
                            // the optic delta and LAST_OPTIC_POS and is added, with UVs stretched
                            // to the full 0..1 square, to opticQuads only, never to the gun
                            // geometry.
                            if (isOptic) {
                                if (quad.comp_3723() != class_2350.field_11035) continue;
                                EFTModMain.OPTIC_ANIMATION_DELTA = opticAnimationDelta(
                                        animMat, player, animationSet, bone, gunModel.bones());
                                Vector4f p3 = new Vector4f(0, 0, 0, 1);
                                p3.mul(mat);
                                // LAST_OPTIC_POS is the model-space centre of the untransformed
                                // quad. Both optic_origin and collimator_plane write it, so
                                // whichever group groupGeometry yields later wins.
                                EFTModMain.LAST_OPTIC_POS = EFTModMain.getQuadCenter(quad);
                                transformed = normalizeQuadUVs(transformed);
                                opticQuads.add(transformed);
                                continue;
                            }
                            // Collimator quads get the same face filter and UV stretch but go to
                            // collQuads, which feed CantedSight.endFrame and the collimator layer.
                            if (isColl) {
                                if (quad.comp_3723() != class_2350.field_11035) continue;
                                Vector4f p3 = new Vector4f(0, 0, 0, 1);
                                p3.mul(mat);
                                EFTModMain.LAST_OPTIC_POS = EFTModMain.getQuadCenter(quad);
                                transformed = normalizeQuadUVs(transformed);
                                collQuads.add(transformed);
                                continue;
                            }
                            // iron_plane contributes only IRON_VIEW_POS, the model-space centre of
                            // its field_11035 quad, and draws nothing.
                            if (isIronView) {
                                if (quad.comp_3723() != class_2350.field_11035) continue;
                                Vector4f p3 = new Vector4f(0, 0, 0, 1);
                                p3.mul(mat);
                                EFTModMain.IRON_VIEW_POS = EFTModMain.getQuadCenter(quad);
                                continue;
                            }
                            // A mount's location is the centre of its field_11035 quad after mat,
                            // and its matrix is a copy of mat, so sub-attachments follow the
                            // animated and rolled mount; a later qualifying quad in the same group
                            // replaces the entry in mounts.
                            if (isMount) {
                                if (quad.comp_3723() != class_2350.field_11035) continue;
                                Vector3f loc = EFTModMain.getQuadCenter(quad);
                                Vector4f p3 = new Vector4f(loc.x(), loc.y(), loc.z(), 1.0f);
                                p3.mul(mat);
                                Vector3f model = new Vector3f(p3.x(), p3.y(), p3.z());
                                Matrix4f matrix = new Matrix4f(mat);
                                // Each frame creates a fresh UUID. ATTACHMENT_MOUNTS is cleared at
                                // the start of every first-person pass, so it holds only this
                                // frame's mounts. mounts is keyed by the lower-cased group name to
                                // match the lower-cased lookup below.
                                UUID uuid = UUID.randomUUID();
                                EFTModMain.MountPoint mount = new EFTModMain.MountPoint(uuid, group, EFTModMain.getMountType(group), model, matrix);
                                EFTModMain.mounts.put(group.toLowerCase(Locale.ROOT), mount);
                                EFTModMain.ATTACHMENT_MOUNTS.put(uuid, mount);
                                continue;
                            }
                            // Marker groups are never drawn; considerMuzzleMarker keeps only the
                            // highest-priority one.
                            if (isMuzzleLoc) {
                                considerMuzzleMarker(group, quad, mat, bestMuzzlePriority);
                                continue;
                            }
                            // Arm groups become skin-textured quads only when a skin exists; such
                            // a quad leaves finalQuads and occluderQuads and may gain a sleeve
                            // copy. When toSkin returns null the quad stays ordinary gun geometry.
                            class_777 armQuad = armSkin != null && SkinArms.isArmGroup(group)
                                    ? SkinArms.toSkin(transformed, group.equalsIgnoreCase("lefthand_pos"), slimArms)
                                    : null;
                            if (armQuad != null) {
                                armQuads.add(armQuad);
                                class_777 sleeve = SkinArms.toSleeve(
                                        transformed, group.equalsIgnoreCase("lefthand_pos"), slimArms);
                                if (sleeve != null) sleeveQuads.add(sleeve);
                            } else {
                                // Gun quads always draw, but quads of groups in opticGroups are
                                // kept out of the occluder list passed to ShadowCasters.
                                finalQuads.add(transformed);
                                if (!opticGroups.contains(group)) occluderQuads.add(transformed);
                            }
                            // Heat uses a tinted copy in addition to the normal quad, and this
                            // also applies to arm groups listed in hotGroups.
                            if (hotGroups.contains(group)) hotQuads.add(BarrelHeat.tinted(transformed));
                        }
                    }

                    // The chamber bullet follows the animated chamber bone with roll, like any gun
                    // group; with top round zero the chamber stays empty.
                    if (chamber != null && topRound != 0) {
                        Matrix4f chamberMat = CantedSight.roll(AnimationEvaluator.getAnimatedWorldMatrix(
                                resolveAnimatedBone(chamber.bone(), gunModel.bones(), clip),
                                boneMatrices, gunModel.bones(), worldCache));
                        MagBullet.appendBullet(finalQuads, topRound, chamberMat, chamber.center());
                    }

                    // Runs after the main loop with the same bone matrices and world cache, so the
                    // extra magazine uses this pass's pose.
                    MagSwap.appendSecondMagazine(finalQuads, gunModel, clip, boneMatrices, worldCache, itemStack);

                    // endFrame sees the complete collimator list only here; sub-attachment quads
                    // never enter collQuads.
                    CantedSight.endFrame(collQuads);

                    Optional<String> subAttOpt = EFTModMain.getSubAttachmentString(itemStack);

                    // The sub-attachment string is read again; when absent the list is empty and
                    // the loop does nothing.
                    List<EFTModMain.SubAttachment> subAttachments = subAttOpt
                            .map(EFTModMain::parseSubAttachments)
                            .orElseGet(ArrayList::new);
                    for (EFTModMain.SubAttachment sub : subAttachments) {
                        // Entries named null in any case are skipped, as are names without a
                        // loaded model and mounts not registered in this pass.
                        if (sub.subAttName().equalsIgnoreCase("null")) continue;
                        CustomBakedModel cmd = EFTModMain.SUB_ATTACHMENT_MODELS.get(sub.subAttName());
                        if (cmd == null) continue;
                        String m = sub.mount().toLowerCase(java.util.Locale.ROOT);
                        EFTModMain.MountPoint mount2 = EFTModMain.mounts.get(m);
                        String mt = EFTModMain.getMountType(m);
                        if (mount2 == null) continue;
                        // The rotation comes from the mount's matrix while the translation is
                        // replaced by the transformed face centre, so the attachment's origin
                        // lands on the centre of the mount face rather than on the bone origin.
                        Matrix4f mountMatrix = new Matrix4f(mount2.matrix()).setTranslation(mount2.location().x(), mount2.location().y(), mount2.location().z());

                        // The mount type's suffix, compared case-insensitively, turns the
                        // attachment about Z: _lower by pi, _right by -pi/2, _left by the constant
                        // below; any other type keeps the mount's orientation.
                        if (mt.toLowerCase(java.util.Locale.ROOT).endsWith("_lower")) {
                            mountMatrix.rotateZ((float) Math.PI);
                        } else if (mt.toLowerCase(java.util.Locale.ROOT).endsWith("_right")) {
                            mountMatrix.rotateZ((float) -Math.PI / 2f);
                        } else if (mt.toLowerCase(java.util.Locale.ROOT).endsWith("_left")) {
                            mountMatrix.rotateZ(-4.712389f);
                        }

                        List<EFTModMain.Emitter> emitters = EFTModMain.SUB_ATTACHMENT_EMITTERS.get(sub.subAttName());
                        // Emitters are recorded only when the attachment's state is above zero and
                        // isEmitterOff leaves the type on; IR lasers are also dropped when
                        // cannotSeeIR is true. Positions and directions go through mountMatrix, so
                        // they share the space of the drawn quads.
                        if (emitters != null && sub.state() > 0) {
                            for (EFTModMain.Emitter emitter : emitters) {
                                if (EFTModMain.isEmitterOff(sub, emitter.type())) continue;
                                if (emitter.type() == EFTModMain.EmitterType.IR_LASER && EFTModMain.cannotSeeIR()) continue;
                                Vector3f loc = new Vector3f(emitter.position());
                                mountMatrix.transformPosition(loc);
                                Vector3f dir = new Vector3f(emitter.direction());
                                mountMatrix.transformDirection(dir);
                                // transformDirection ignores translation but keeps any scale in
                                // the matrix, hence the normalise afterwards.
                                dir.normalize();
                                if (emitter.type() == EFTModMain.EmitterType.FLASHLIGHT) {
                                    // At most 8 flashlights are stored per pass; further ones are
                                    // dropped and the count stays the number of filled slots.
                                    if (EFTModMain.FIRST_PERSON_FLASHLIGHT_COUNT < 8) {
                                        EFTModMain.FIRST_PERSON_FLASH_LOC[EFTModMain.FIRST_PERSON_FLASHLIGHT_COUNT] = new Vector3f(loc.x(), loc.y(), loc.z());
                                        EFTModMain.FIRST_PERSON_FLASH_DIRECTION[EFTModMain.FIRST_PERSON_FLASHLIGHT_COUNT] = new Vector3f(dir);
                                        EFTModMain.FIRST_PERSON_FLASHLIGHT_COUNT++;
                                    }
                                } else {
                                    // Every emitter that is not a flashlight counts as a laser; at
                                    // most 32 are kept, each with its type, in parallel arrays
                                    // indexed by the same count.
                                    if (EFTModMain.FIRST_PERSON_LASER_COUNT < 32) {
                                        EFTModMain.FIRST_PERSON_LASER_LOC[EFTModMain.FIRST_PERSON_LASER_COUNT] = new Vector3f(loc.x(), loc.y(), loc.z());
                                        EFTModMain.FIRST_PERSON_LASER_DIRECTION[EFTModMain.FIRST_PERSON_LASER_COUNT] = new Vector3f(dir);
                                        EFTModMain.FIRST_PERSON_LASERS[EFTModMain.FIRST_PERSON_LASER_COUNT] = emitter.type();
                                        EFTModMain.FIRST_PERSON_LASER_COUNT++;
                                    }
                                }
                            }
                        }

                        // Heat for sub-attachments is decided once per attachment from the
                        // lower-cased mount and the name, not per group.
                        boolean hotSub = BarrelHeat.isHotSubAttachment(m, sub.subAttName());
                        for (String g : cmd.groupGeometry().keySet()) {
                            boolean isMuzzleLoc = EFTModMain.getMuzzleMarkerPriority(g) > 0;
                            class_10817 quads = cmd.groupGeometry().get(g);
                            for (class_777 quad : quads.method_68048()) {
                                // Sub-attachment markers compete with the gun's through the shared
                                // bestMuzzlePriority and win only with a strictly higher priority;
                                // their quads are not drawn.
                                if (isMuzzleLoc) {
                                    considerMuzzleMarker(g, quad, mountMatrix, bestMuzzlePriority);
                                    continue;
                                }
                                class_777 quad1 = QuadTransformer.transform(quad, mountMatrix);
                                // Every other sub-attachment quad is drawn and always enters
                                // occluderQuads, unlike gun quads, which are filtered by
                                // opticGroups.
                                finalQuads.add(quad1);
                                occluderQuads.add(quad1);
                                if (hotSub) hotQuads.add(BarrelHeat.tinted(quad1));
                            }
                        }
                    }
                    // Called after all emitters of this pass have been written to the EFTModMain
                    // arrays.
                    EFTModMain.updatePointLightBuffer();

                    EFTModMain.ensureSunTerrainShadowSlice();
                    EFTModMain.ensureFlashShadowSlice();

                    // The main layer gets ARMOR_RENDER_TYPE and all gun, bullet, magazine and
                    // sub-attachment quads; ShadowCasters receives the same list plus arms,
                    // sleeves and occluders.
                    layer1.method_67992(EFTModMain.ARMOR_RENDER_TYPE);
                    layer1.method_67997().addAll(finalQuads);
                    ShadowCasters.setFirstPersonQuads(finalQuads, armQuads, sleeveQuads, occluderQuads);
                } else {
                    // Static path for inspection mode and every non-hand context. This render
                    // state's flashlight, laser and muzzle entries are removed first, so a state
                    // whose item no longer has an emitter or marker does not keep an old one.
                    FlashShadowData.THIRD_PERSON_FLASHLIGHTS.remove(itemStackRenderState);
                    LaserBeamData.THIRD_PERSON_LASERS.remove(itemStackRenderState);
                    ThirdPersonMuzzle.THIRD_PERSON_MUZZLES.remove(itemStackRenderState);
                    Vector3f firstPersonMuzzleLoc = null;
                    int firstPersonMuzzlePriority = 0;
                    // Finds the highest-priority muzzle marker in model space: groups whose
                    // priority is not above the best so far are skipped, and within a group the
                    // first field_11035 quad wins. E.g. priorities 1, then 3, then 2 end with the
                    // priority-3 centre.
                    for (Map.Entry<String, class_10817> geometryEntry : gunModel.groupGeometry().entrySet()) {
                        int markerPriority = EFTModMain.getMuzzleMarkerPriority(geometryEntry.getKey());
                        if (markerPriority <= firstPersonMuzzlePriority) continue;
                        for (class_777 quad : geometryEntry.getValue().method_68048()) {
                            if (quad.comp_3723() != class_2350.field_11035) continue;
                            firstPersonMuzzleLoc = EFTModMain.getQuadCenter(quad);
                            firstPersonMuzzlePriority = markerPriority;
                            break;
                        }
                    }
                    // Same receiver field as in the first-person path, but passed as null rather
                    // than empty when missing.
                    String[] staticSplit = attachments.split("_");
                    int staticTop = MagBullet.topRound(itemStack);
                    boolean staticMarker = MagBullet.hasMarker(gunModel);
                    java.util.Set<String> staticLegacy = MagBullet.legacyGroups(attachments, gunModel,
                            staticSplit.length > 5 ? staticSplit[5] : null);
                    // Untransformed gun quads without the bullet marker, hands, optic, collimator,
                    // iron plane, the five named mount groups and muzzle markers. Legacy bullet
                    // groups pass only when there is no marker and the top round is non-zero, the
                    // same rule as the first-person loop.
                    List<class_777> currentQuads = gunModel.groupGeometry().entrySet().stream()
                            .filter(g -> !g.getKey().equalsIgnoreCase("mag_bullet_pos")
                                    && (!staticMarker && staticTop != 0 || !staticLegacy.contains(g.getKey()))
                                    && !g.getKey().equalsIgnoreCase("righthand_pos")
                                    && !g.getKey().equalsIgnoreCase("lefthand_pos")
                                    && !g.getKey().equalsIgnoreCase("optic_origin")
                                    && !g.getKey().equalsIgnoreCase("collimator_plane")
                                    && !g.getKey().equalsIgnoreCase("iron_plane")
                                    && !g.getKey().equalsIgnoreCase("mount_upper")
                                    && !g.getKey().equalsIgnoreCase("mount_lower")
                                    && !g.getKey().equalsIgnoreCase("mount_right")
                                    && !g.getKey().equalsIgnoreCase("mount_left")
                                    && !g.getKey().equalsIgnoreCase("mount_receiver")
                                    && EFTModMain.getMuzzleMarkerPriority(g.getKey()) <= 0)
                            .flatMap(g -> g.getValue().method_68048().stream()).toList();
                    List<class_777> attachmentQuads = new ArrayList<>();
                    // With a marker and a round, one bullet is placed at the marker centre with an
                    // identity matrix, since static geometry stays in model space.
                    if (staticTop != 0 && staticMarker) {
                        MagBullet.appendBullet(attachmentQuads, staticTop, new Matrix4f(),
                                MagBullet.markerCenter(gunModel.groupGeometry().get("mag_bullet_pos")));
                    }

                    // Static mounts live in this local map with model-space face centres and
                    // identity matrices, so EFTModMain.mounts keeps whatever the last first-person
                    // pass stored.
                    Map<String, EFTModMain.MountPoint> mountPoints = new HashMap<>();
                    for (Map.Entry<String, class_10817> entry : gunModel.groupGeometry().entrySet()) {
                        String group = entry.getKey();
                        boolean isMount = group.regionMatches(true, 0, "mount_", 0, "mount_".length());
                        if (!isMount) continue;
                        for (class_777 quad : entry.getValue().method_68048()) {
                            if (quad.comp_3723() != class_2350.field_11035) continue;
                            Vector3f loc = EFTModMain.getQuadCenter(quad);
                            EFTModMain.MountPoint mount = new EFTModMain.MountPoint(UUID.randomUUID(), group, EFTModMain.getMountType(group), loc, new Matrix4f());
                            mountPoints.put(group.toLowerCase(Locale.ROOT), mount);
                        }
                    }

                    // Display transform for this context; emitters and the third-person muzzle are
                    // skipped when it is null.
                    class_804 transform = getTransformForContext(transformdisplayContext, attachments);

                    Optional<String> subAttOpt = EFTModMain.getSubAttachmentString(itemStack);

                    List<EFTModMain.SubAttachment> subAttachments = subAttOpt
                            .map(EFTModMain::parseSubAttachments)
                            .orElseGet(ArrayList::new);
                    for (EFTModMain.SubAttachment sub : subAttachments) {
                        if (sub.subAttName().equalsIgnoreCase("null")) continue;
                        CustomBakedModel cmd = EFTModMain.SUB_ATTACHMENT_MODELS.get(sub.subAttName());
                        if (cmd == null) continue;
                        EFTModMain.MountPoint mount = mountPoints.get(sub.mount().toLowerCase(Locale.ROOT));
                        if (mount == null) continue;
                        // Built like the first-person mount matrix: identity rotation with the
                        // face centre as translation, then the suffix rotation.
                        Matrix4f mountMatrix = new Matrix4f(mount.matrix());
                        mountMatrix.setTranslation(mount.location().x(), mount.location().y(), mount.location().z());
                        String mt = EFTModMain.getMountType(sub.mount().toLowerCase(Locale.ROOT));
                        // Here the suffix test runs on getMountType's result as returned, without
                        // lower-casing it first.
                        if (mt.endsWith("_lower")) {
                            mountMatrix.rotateZ((float) Math.PI);
                        } else if (mt.endsWith("_right")) {
                            mountMatrix.rotateZ((float) -Math.PI / 2f);
                        } else if (mt.endsWith("_left")) {
                            mountMatrix.rotateZ(-4.712389f);
                        }
                        for (String g : cmd.groupGeometry().keySet()) {
                            int markerPriority = EFTModMain.getMuzzleMarkerPriority(g);
                            // Sub-attachment markers are compared with the best priority from the
                            // gun loop above; a higher one replaces the location with the
                            // mount-transformed centre. Marker quads are never drawn.
                            if (markerPriority > 0) {
                                if (markerPriority > firstPersonMuzzlePriority) {
                                    for (class_777 quad : cmd.groupGeometry().get(g).method_68048()) {
                                        if (quad.comp_3723() != class_2350.field_11035) continue;
                                        firstPersonMuzzleLoc = mountMatrix.transformPosition(EFTModMain.getQuadCenter(quad));
                                        firstPersonMuzzlePriority = markerPriority;
                                        break;
                                    }
                                }
                                continue;
                            }
                            // Emitters here come from group names rather than
                            // SUB_ATTACHMENT_EMITTERS: flash_loc in any case is a flashlight,
                            // exactly laser_emitter is visible, and any other name starting with
                            // laser_emitter is IR.
                            boolean flashLoc = g.equalsIgnoreCase("flash_loc");
                            boolean laserEmitter = g.startsWith("laser_emitter");
                            class_10817 quads = cmd.groupGeometry().get(g);
                            for (class_777 quad : quads.method_68048()) {
                                class_777 quad1 = QuadTransformer.transform(quad, mountMatrix);
                                // Only the field_11035 face of an emitter group, on an attachment
                                // with state above zero and a known display transform, is treated
                                // as an emitter; every other quad is just drawn.
                                if ((flashLoc || laserEmitter) && quad.comp_3723() == class_2350.field_11035 && sub.state() > 0 && transform != null) {
                                    EFTModMain.EmitterType type = flashLoc ? EFTModMain.EmitterType.FLASHLIGHT
                                            : g.equalsIgnoreCase("laser_emitter") ? EFTModMain.EmitterType.VISIBLE_LASER
                                            : EFTModMain.EmitterType.IR_LASER;
                                    // This continue also skips attachmentQuads.add, so an emitter
                                    // face that is switched off or hidden as IR is not drawn
                                    // either.
                                    if (EFTModMain.isEmitterOff(sub, type)
                                            || type == EFTModMain.EmitterType.IR_LASER && EFTModMain.cannotSeeIR()) {
                                        continue;
                                    }
                                    Vector3f loc = EFTModMain.getQuadCenter(quad);
                                    Vector3f flashLoc1 = new Vector3f(loc);
                                    // The beam points opposite the face's direction vector; it
                                    // goes through mountMatrix and then the display pose, like the
                                    // position.
                                    Vector3f flashDir = new Vector3f(quad.comp_3723().method_10148(), quad.comp_3723().method_10164(), quad.comp_3723().method_10165());
                                    flashDir.mul(-1);
                                    mountMatrix.transformPosition(flashLoc1);
                                    mountMatrix.transformDirection(flashDir);

                                    // The display transform is written into a fresh class_4587
                                    // with method_23075 and its matrix copied, so the stored
                                    // emitter position and direction include that transform.
                                    class_4587 transformPose = new class_4587();
                                    transform.method_23075(false, transformPose.method_23760());
                                    Matrix4f transformMatrix = new Matrix4f(transformPose.method_23760().method_23761());
                                    transformMatrix.transformPosition(flashLoc1);
                                    transformMatrix.transformDirection(flashDir);
                                    flashDir.normalize();
                                    // Entries are keyed by the render state, so only the last
                                    // flashlight and the last laser found survive per state.
                                    if (flashLoc) {
                                        FlashShadowData.THIRD_PERSON_FLASHLIGHTS.put(itemStackRenderState, new FlashShadowData.ThirdPersonFlashData(new Vector3f(flashLoc1), new Vector3f(flashDir).normalize()));
                                    } else {
                                        LaserBeamData.THIRD_PERSON_LASERS.put(itemStackRenderState, new LaserBeamData.ThirdPersonLaserData(new Vector3f(flashLoc1), new Vector3f(flashDir).normalize(), type));
                                    }
                                }
                                attachmentQuads.add(quad1);
                            }

                        }
                    }
                    // Stored only in the tp contexts: the display pose matrix translated by the
                    // muzzle point, e.g. a centre of (0.5, 0.4, 1.2) becomes that translation
                    // applied after the display pose.
                    if (tp && firstPersonMuzzleLoc != null && transform != null) {
                        class_4587 muzzlePose = new class_4587();
                        transform.method_23075(false, muzzlePose.method_23760());
                        ThirdPersonMuzzle.THIRD_PERSON_MUZZLES.put(itemStackRenderState,
                                new Matrix4f(muzzlePose.method_23760().method_23761()).translate(firstPersonMuzzleLoc));
                    }
                    // Unlike the first-person path, this path also calls ensureLaserDepthSlice.
                    EFTModMain.updatePointLightBuffer();
                    EFTModMain.ensureFlashShadowSlice();
                    EFTModMain.ensureLaserDepthSlice();
                    EFTModMain.ensureSunTerrainShadowSlice();

                    layer1.method_67992(EFTModMain.ARMOR_RENDER_TYPE);
                    layer1.method_67997().addAll(currentQuads);
                    layer1.method_67997().addAll(attachmentQuads);
                }
                // The atlas sprite comes from the first entry the model's spriteMap yields; with
                // an empty map no sprite is set and the main layer also gets no display transform.
                class_2960 spriteId1 = gunModel.spriteMap().values().stream().findFirst()
                        .map(class_4730::method_24147).orElse(null);
                if (spriteId1 != null) {
                    class_4730 material1 = new class_4730(EFTModMain.BLOCKS_ATLAS_IDENTIFIER, spriteId1);
                    class_1058 sprite1 = class_310.method_1551().method_72703().method_73030(material1);
                    layer1.method_67994(sprite1);
                    layer1.method_67996(true);
                    // getTransformForContext is called again for each layer below; in the tp
                    // contexts repeated calls hit CACHED_TRANSFORMS.
                    class_804 gotTransform1 = getTransformForContext(transformdisplayContext, attachments);
                    if (gotTransform1 != null) {
                        layer1.method_67993(gotTransform1);
                    }
                }
                // Arm and sleeve layers appear only when the first-person loop produced arm quads,
                // and their render types are built from the skin's texture.
                if (!armQuads.isEmpty() && armSkin != null) {
                    class_10444.class_10446 armLayer = itemStackRenderState.method_65601();
                    armLayer.method_67992(SkinArms.renderType(armSkin.comp_1626().comp_3627()));
                    armLayer.method_67997().addAll(armQuads);
                    armLayer.method_67996(true);
                    class_804 armTransform = getTransformForContext(transformdisplayContext, attachments);
                    if (armTransform != null) armLayer.method_67993(armTransform);
                    // Sleeves get their own layer, added only together with arms, sharing the arm
                    // transform.
                    if (!sleeveQuads.isEmpty()) {
                        class_10444.class_10446 sleeveLayer = itemStackRenderState.method_65601();
                        sleeveLayer.method_67992(SkinArms.sleeveRenderType(armSkin.comp_1626().comp_3627()));
                        sleeveLayer.method_67997().addAll(sleeveQuads);
                        sleeveLayer.method_67996(true);
                        if (armTransform != null) sleeveLayer.method_67993(armTransform);
                    }
                }
                // The heat layer needs tinted quads and a current heat above 0.28; at or below
                // that the hot quads are discarded for this call.
                if (!hotQuads.isEmpty()) {
                    float heat = BarrelHeat.current();
                    if (heat > 0.28f) {
                        class_10444.class_10446 hotLayer = itemStackRenderState.method_65601();
                        hotLayer.method_67992(EFTModMain.HOT_METAL_RENDER_TYPE);
                        hotLayer.method_67997().addAll(hotQuads);
                        // Slot 0 of the array returned by method_65613(1) receives
                        // BarrelHeat.tint(heat).
                        hotLayer.method_65613(1)[0] = BarrelHeat.tint(heat);
                        hotLayer.method_67996(false);
                        class_804 hotTransform = getTransformForContext(transformdisplayContext, attachments);
                        if (hotTransform != null) hotLayer.method_67993(hotTransform);
                    }
                }


                // Scope uniform defaults: no vignette or radius change, lightBoost 1 and circle
                // 1.1. Each case below overrides only what it sets, e.g. pso1 changes only the
                // reticle and deltaRadius to 0.015.
                float lightBoost = 1.00f;
                float deltaRadius = 0.0f;
                float dVignetteStart = 0.0f;
                float dVignetteEnd = 0.0f;
                float circle = 1.1f;
                // Matched on EFTModMain.currentScope in every gun pass, first or third person. The
                // default arm is written first but, as in any Java switch, applies only when no
                // case matches, giving TEXTURE6.
                switch (EFTModMain.currentScope) {
                    default -> {
                        ScopeRenderer.reticleTextureId = EFTModMain.CUSTOM_CROSSHAIR_TEXTURE6;
                        dVignetteEnd = 0.00f;
                        dVignetteStart = 0.00f;
                        deltaRadius = 0.00f;
                    }
                    case "flirrs32" -> {
                        ScopeRenderer.reticleTextureId = EFTModMain.CUSTOM_CROSSHAIR_TEXTURE3;
                        dVignetteEnd = 0.3f;
                        dVignetteStart = 0.25f;
                        lightBoost = 2.75f;
                        deltaRadius = 0.00f;
                        circle = 0.0f;
                    }
                    case "acog" -> {
                        ScopeRenderer.reticleTextureId = EFTModMain.CUSTOM_CROSSHAIR_TEXTURE1;
                        dVignetteEnd = -0.03f;
                        dVignetteStart = -0.05f;
                        deltaRadius = -0.15f;
                    }
                    case "acogcanted" -> {
                        deltaRadius = -0.1f;
                        dVignetteStart = -0.05f;
                        dVignetteEnd = -0.03f;
                        ScopeRenderer.reticleTextureId = EFTModMain.CUSTOM_CROSSHAIR_TEXTURE1;
                    }
                    case "pso1" -> {
                        ScopeRenderer.reticleTextureId = EFTModMain.CUSTOM_CROSSHAIR_TEXTURE10;
                        deltaRadius = 0.015f;
                    }
                    case "valdayps320" -> {
                        ScopeRenderer.reticleTextureId = EFTModMain.CUSTOM_CROSSHAIR_TEXTURE5;
                        dVignetteEnd = 0.20f;
                        dVignetteStart = 0.18f;
                        deltaRadius = 0.10f;
                    }
                    case "retro2xak" -> {
                        ScopeRenderer.reticleTextureId = EFTModMain.CUSTOM_CROSSHAIR_TEXTURE8;
                    }
                    case "scopevuduu" -> {
                        ScopeRenderer.reticleTextureId = EFTModMain.CUSTOM_CROSSHAIR_TEXTURE9;
                        dVignetteEnd = 0.1f;
                    }
                    case "scopekarrina" -> {
                        ScopeRenderer.reticleTextureId = EFTModMain.CUSTOM_CROSSHAIR_TEXTURE9;
                        dVignetteEnd = 0.15f;
                    }
                    case "eoholo" -> {
                        ScopeRenderer.reticleTextureId = EFTModMain.CUSTOM_CROSSHAIR_TEXTURE2;
                    }
                    case "okp7", "okp7ak" -> {
                        ScopeRenderer.reticleTextureId = EFTModMain.CUSTOM_CROSSHAIR_TEXTURE4;
                        dVignetteEnd = 0.15f;
                    }
                    case "rmrdot", "srodot", "sightolight" -> {
                        ScopeRenderer.reticleTextureId = EFTModMain.CUSTOM_CROSSHAIR_TEXTURE7;
                        dVignetteEnd = 0.15f;
                    }
                    case "sighthco" -> {
                        ScopeRenderer.reticleTextureId = EFTModMain.CUSTOM_CROSSHAIR_TEXTURE11;
                        dVignetteEnd = 0.15f;
                    }
                }
                // Both rebuild calls run on every gun render with a model, before the scope
                // uniform is written.
                EFTModMain.rebuildRenderSetup();
                EFTModMain.rebuildCollimator();
                // Width over height from mc.method_22683(), e.g. 1920 by 1080 gives about 1.778.
                float aspectRatio = ((float) mc.method_22683().method_4486() / mc.method_22683().method_4502());
                // The uniform is written through method_71102 and its return kept as
                // currentScopeSlice, replaced on every gun render.
                ScopeRenderer.currentScopeSlice = ScopeRenderer.SCOPE_UNIFORMS.method_71102(new EFTModMain.ScopeUniform(
                        EFTModMain.currentCaptureLevel,
                        deltaRadius,
                        lightBoost,
                        dVignetteStart, dVignetteEnd, circle, aspectRatio
                ));

                // A second, neutral uniform (no radius or vignette change, boost 1, circle 0) is
                // written only in a first-person hand pass outside inspection when CantedSight
                // reports a plate.
                if (firstPersonContext && !EFTModMain.inspectionMode && CantedSight.plateThisFrame()) {
                    CantedSight.collimatorSlice = ScopeRenderer.SCOPE_UNIFORMS.method_71102(new EFTModMain.ScopeUniform(
                            EFTModMain.currentCaptureLevel,
                            0.0f,
                            1.0f,
                            0.0f, 0.0f, 0.0f, aspectRatio
                    ));

                }
                // The optic layer is added on every gun render, even with no optic quads.
                class_10444.class_10446 opticLayer = itemStackRenderState.method_65601();
                opticLayer.method_67992(EFTModMain.SCOPE_RENDER_TYPE);
                opticLayer.method_67997().addAll(opticQuads);
                opticLayer.method_67996(false);
                class_804 gotTransform1 = getTransformForContext(transformdisplayContext, attachments);
                if (gotTransform1 != null) {
                    opticLayer.method_67993(gotTransform1);
                }

                class_10444.class_10446 opticLayer2 = itemStackRenderState.method_65601();
                // CantedSight's render type replaces the collimator one only in a first-person
                // hand pass outside inspection when plateThisFrame is true.
                opticLayer2.method_67992((!firstPersonContext || EFTModMain.inspectionMode
                        || !CantedSight.plateThisFrame())
                        ? EFTModMain.COLLIMATOR_RENDER_TYPE : CantedSight.renderType());
                opticLayer2.method_67997().addAll(collQuads);
                // RedDotSight gets the first-person collimator quads with this layer's list; it is
                // cleared in a hand context without collimator quads or in inspection mode, and
                // other contexts leave it alone.
                if (firstPersonContext && !EFTModMain.inspectionMode && !collQuads.isEmpty()) {
                    RedDotSight.register(collQuads, opticLayer2.method_67997());
                } else if (firstPersonContext) {
                    RedDotSight.clear();
                }
                opticLayer2.method_67996(false);
                class_804 gotTransform2 = getTransformForContext(transformdisplayContext, attachments);
                if (gotTransform2 != null) {
                    opticLayer2.method_67993(gotTransform2);
                }

            } else if (!EFTModMain.ALREADY_LOADING.contains(attachments)) {
                // Adding the key first stops later renders from queuing the same load while one is
                // pending.
                EFTModMain.ALREADY_LOADING.add(attachments);
                // The fetch runs on the common pool; a null JSON ends this attempt, and because
                // finally drops the key a later render can queue another.
                CompletableFuture.runAsync(() -> {
                    try {
                        JSONObject json = EFTModMain.getModel(attachments);
                        if (json == null) return;
                        // Baking and the MODEL_MAP write happen inside the Runnable given to
                        // method_20493; a failed bake only prints a message, and nothing is
                        // stored.
                        class_310.method_1551().method_20493(() -> {
                            CustomBakedModel baked = EFTModMain.bakeBedrockGeoJson(json, attachments);
                            if (baked != null) {
                                EFTModMain.MODEL_MAP.put(attachments, baked);
                            } else {
                                System.out.println("Failed to bake Bedrock Geo JSON model for cmd: " + attachments);
                            }
                        });


                    } catch (Exception e) {
                        // Exceptions from the fetch are only printed.
                        System.err.println("EFTMod: Exception for gun model: " + attachments + ", " + e.getMessage());
                    } finally {
                        EFTModMain.ALREADY_LOADING.remove(attachments);
                    }
                });
            }
        });
        } else if (EFTModMain.isCustomArmorStack(itemStack)) {
            // Armour is keyed by the first entry of comp_3354, truncated to int; missing data or a
            // value of zero or below leaves the state as method_65596 built it.
            class_9280 cmd = itemStack.method_58694(class_9334.field_49637);
            if (cmd == null || cmd.comp_3354().isEmpty()) return;
            int cmdInt = cmd.comp_3354().getFirst().intValue();
            if (cmdInt <= 0) return;
            boolean usingOBJ = false;
            CustomBakedModel model;
            // Stacks tagged field_48296 use the vest lookups and field_48297 the helmet ones, each
            // trying the primary model first and the OBJ one second; usingOBJ only moves the GUI
            // offset.
            if (itemStack.method_31573(class_3489.field_48296)) {
                model = CustomFeatureRenderer.getCustomArmorVest(itemStack);
                if (model == null) {
                    model = CustomFeatureRenderer.getCustomArmorVestObj(itemStack);
                    if (model != null) usingOBJ = true;
                }
            } else if (itemStack.method_31573(class_3489.field_48297)) {
                model = CustomFeatureRenderer.getCustomArmorHelmet(itemStack);
                if (model == null) {
                    model = CustomFeatureRenderer.getCustomArmorHelmetObj(itemStack);
                    if (model != null) usingOBJ = true;
                }
            } else {
                // Any other custom armour stack shares entry 0 of CustomFeatureRenderer.MODEL_MAP.
                model = CustomFeatureRenderer.MODEL_MAP.get(0);
            }
            if (model == null) {
                return;
            }
            // Keyed by the number alone, e.g. eftmod_armor_model_12.
            if ((Object) itemStackRenderState instanceof class_11540 keyed) {
                keyed.method_70946("eftmod_armor_model_" + cmdInt);
            }
            itemStackRenderState.method_65605();
            class_10444.class_10446 layer = itemStackRenderState.method_65601();
            // The whole baked geometry goes into one layer with no per-group routing.
            layer.method_67997().addAll(model.bakedGeometry().method_68048());
            EFTModMain.updatePointLightBuffer();
            EFTModMain.ensureFlashShadowSlice();
            EFTModMain.ensureLaserDepthSlice();
            EFTModMain.ensureSunTerrainShadowSlice();
            layer.method_67992(EFTModMain.ARMOR_RENDER_TYPE);
            class_2960 spriteId = model.spriteMap().values().stream().findFirst()
                    .map(class_4730::method_24147).orElse(null);
            if (spriteId != null) {
                class_4730 material = new class_4730(EFTModMain.BLOCKS_ATLAS_IDENTIFIER, spriteId);
                class_1058 sprite = class_310.method_1551().method_72703().method_73030(material);
                layer.method_67994(sprite);
            }
            layer.method_67996(false);
            // Helmet offsets follow the field_48297 tag test, regardless of which lookup found the
            // model.
            class_804 gotTransform = getTransformForArmorContext(itemDisplayContext, itemStack.method_31573(class_3489.field_48297), usingOBJ);
            if (gotTransform != null) {
                layer.method_67993(gotTransform);
            }
        } else if (itemStack.method_31574(class_1802.field_8545)) {
            // Backpacks use the number as an index into BACKPACK_MODEL_LIST; zero or below, values
            // past the end and null slots all return early.
            class_9280 cmd = itemStack.method_58694(class_9334.field_49637);
            if (cmd == null || cmd.comp_3354().isEmpty()) return;
            int backpackCMD = cmd.comp_3354().getFirst().intValue();
            if (backpackCMD <= 0) return;
            if (CustomFeatureRenderer.BACKPACK_MODEL_LIST.size() <= backpackCMD) return;
            CustomBakedModel model = CustomFeatureRenderer.BACKPACK_MODEL_LIST.get(backpackCMD);
            if (model == null) {
                return;
            }
            if ((Object) itemStackRenderState instanceof class_11540 keyed) {
                keyed.method_70946("eftmod_backpack_" + backpackCMD);
            }
            itemStackRenderState.method_65605();
            class_10444.class_10446 layer = itemStackRenderState.method_65601();
            layer.method_67997().addAll(model.bakedGeometry().method_68048());
            EFTModMain.updatePointLightBuffer();
            EFTModMain.ensureFlashShadowSlice();
            EFTModMain.ensureLaserDepthSlice();
            EFTModMain.ensureSunTerrainShadowSlice();
            layer.method_67992(EFTModMain.ARMOR_RENDER_TYPE);
            class_2960 spriteId = model.spriteMap().values().stream().findFirst()
                    .map(class_4730::method_24147).orElse(null);
            if (spriteId != null) {
                class_4730 material = new class_4730(EFTModMain.BLOCKS_ATLAS_IDENTIFIER, spriteId);
                class_1058 sprite = class_310.method_1551().method_72703().method_73030(material);
                layer.method_67994(sprite);
            }
            layer.method_67996(false);
            class_804 transform = getTransformForBackpackContext(itemDisplayContext);
            if (transform != null) {
                layer.method_67993(transform);
            }
        } else if (itemStack.method_31574(class_1802.field_8600)) {
            // Same single-layer pattern as armour, using TarkModelLoader.BEDROCK_MAP and the
            // centred-item transform.
            class_9280 cmd = itemStack.method_58694(class_9334.field_49637);
            if (cmd == null || cmd.comp_3354().isEmpty()) return;
            int cmdInt = cmd.comp_3354().getFirst().intValue();
            // Only numbers above 73 other than 100 are looked up; e.g. 74 proceeds, while 73 and
            // 100 return early.
            if (cmdInt <= 73 || cmdInt == 100) return;

            CustomBakedModel model = TarkModelLoader.BEDROCK_MAP.get(cmdInt);
            if (model == null) {
                return;
            }
            if ((Object) itemStackRenderState instanceof class_11540 keyed) {
                keyed.method_70946("eftmod_elec_model_" + cmdInt);
            }
            itemStackRenderState.method_65605();
            class_10444.class_10446 layer = itemStackRenderState.method_65601();
            layer.method_67997().addAll(model.bakedGeometry().method_68048());
            EFTModMain.updatePointLightBuffer();
            EFTModMain.ensureFlashShadowSlice();
            EFTModMain.ensureLaserDepthSlice();
            EFTModMain.ensureSunTerrainShadowSlice();
            layer.method_67992(EFTModMain.ARMOR_RENDER_TYPE);
            class_2960 spriteId = model.spriteMap().values().stream().findFirst()
                    .map(class_4730::method_24147).orElse(null);
            if (spriteId != null) {
                class_4730 material = new class_4730(EFTModMain.BLOCKS_ATLAS_IDENTIFIER, spriteId);
                class_1058 sprite = class_310.method_1551().method_72703().method_73030(material);
                layer.method_67994(sprite);
            }
            layer.method_67996(false);
            class_804 gotTransform = getTransformForCenteredItem(itemDisplayContext);
            layer.method_67993(gotTransform);
        } else if (itemStack.method_31574(class_1802.field_23254)) {
            class_9280 cmd = itemStack.method_58694(class_9334.field_49637);
            if (cmd == null || cmd.comp_3354().isEmpty()) return;
            int cmdInt = cmd.comp_3354().getFirst().intValue();

            CustomBakedModel model = null;
            // Numbers 101 to 105 select five fixed sub-attachment models; any other number finds
            // none and returns, as does a name missing from SUB_ATTACHMENT_MODELS.
            if (cmdInt == 101) {
                model = EFTModMain.SUB_ATTACHMENT_MODELS.get("taclaser");
            } else if (cmdInt == 102) {
                model = EFTModMain.SUB_ATTACHMENT_MODELS.get("ubflashlight");
            } else if (cmdInt == 103) {
                model = EFTModMain.SUB_ATTACHMENT_MODELS.get("cobratacticalgrip");
            } else if (cmdInt == 104) {
                model = EFTModMain.SUB_ATTACHMENT_MODELS.get("mlokafgtacgrip");
            } else if (cmdInt == 105) {
                model = EFTModMain.SUB_ATTACHMENT_MODELS.get("verticalforegrip");
            }
            if (model == null) {
                return;
            }
            if ((Object) itemStackRenderState instanceof class_11540 keyed) {
                keyed.method_70946("eftmod_subatt_" + cmdInt);
            }
            itemStackRenderState.method_65605();
            class_10444.class_10446 layer = itemStackRenderState.method_65601();
            layer.method_67997().addAll(model.bakedGeometry().method_68048());
            EFTModMain.updatePointLightBuffer();
            EFTModMain.ensureFlashShadowSlice();
            EFTModMain.ensureLaserDepthSlice();
            EFTModMain.ensureSunTerrainShadowSlice();
            layer.method_67992(EFTModMain.ARMOR_RENDER_TYPE);
            class_2960 spriteId = model.spriteMap().values().stream().findFirst()
                    .map(class_4730::method_24147).orElse(null);
            if (spriteId != null) {
                class_4730 material = new class_4730(EFTModMain.BLOCKS_ATLAS_IDENTIFIER, spriteId);
                class_1058 sprite = class_310.method_1551().method_72703().method_73030(material);
                layer.method_67994(sprite);
            }
            layer.method_67996(false);
            class_804 gotTransform = getTransformForCenteredItem(itemDisplayContext);
            layer.method_67993(gotTransform);
        }
    }

    /**
     * Only the field_11035 face counts, and only a strictly higher priority wins, so among equal
     * priorities the first one reached is kept. The face centre is moved by matrix as a point with
     * w = 1; e.g. centre (0, 0, 1) under a pure translation of (2, 0, 0) gives MUZZLE_LOC (2, 0,
     * 1).
     */
    @Unique
    private static void considerMuzzleMarker(String group, class_777 quad, Matrix4f matrix, int[] bestPriority) {
        if (quad.comp_3723() != class_2350.field_11035) return;
        int priority = EFTModMain.getMuzzleMarkerPriority(group);
        if (priority <= bestPriority[0]) return;
        Vector3f loc = EFTModMain.getQuadCenter(quad);
        Vector4f p = new Vector4f(loc.x(), loc.y(), loc.z(), 1.0f);
        p.mul(matrix);
        EFTModMain.MUZZLE_LOC = new Vector3f(p.x(), p.y(), p.z());
        bestPriority[0] = priority;
    }

    /**
     * Keeps positions and every other field but sets the four UVs to (0,0), (1,0), (1,1) and (0,1)
     * in vertex order, so the texture spans the whole face; the last argument is fixed at 15.
     */
    @Unique
    private static class_777 normalizeQuadUVs(class_777 quad) {
        float size = 0.5f;
        float minU = .5f - size;
        float maxU = .5f + size;
        float minV = .5f - size;
        float maxV = .5f + size;
        return new class_777(quad.comp_5238(), quad.comp_5239(), quad.comp_5240(), quad.comp_5241(),
                class_5611.method_76640(minU, minV), class_5611.method_76640(maxU, minV), class_5611.method_76640(maxU, maxV), class_5611.method_76640(minU, maxV),
                quad.comp_3722(), quad.comp_3723(), quad.comp_3724(), quad.comp_3725(), 15);
    }

    /**
     * Shifts every vertex UV by offset, u by field_1343 and v by field_1342; subtracting and
     * re-adding 0.5 leaves only that shift, e.g. u 0.25 with offset 0.1 becomes 0.35.
     */
    @Unique
    private static class_777 offsetQuadUVs(class_777 quad, class_241 offset) {

        float v00u = class_5611.method_76641(quad.comp_5242());
        float v00v = class_5611.method_76642(quad.comp_5242());
        float v01u = class_5611.method_76641(quad.comp_5243());
        float v01v = class_5611.method_76642(quad.comp_5243());
        float v11u = class_5611.method_76641(quad.comp_5244());
        float v11v = class_5611.method_76642(quad.comp_5244());
        float v10u = class_5611.method_76641(quad.comp_5245());
        float v10v = class_5611.method_76642(quad.comp_5245());


        v00u -= 0.5f;
        v00v -= 0.5f;

        v00u += offset.field_1343;
        v00v += offset.field_1342;

        v00u += 0.5f;
        v00v += 0.5f;

        v01u -= 0.5f;
        v01v -= 0.5f;

        v01u += offset.field_1343;
        v01v += offset.field_1342;

        v01u += 0.5f;
        v01v += 0.5f;

        v11u -= 0.5f;
        v11v -= 0.5f;

        v11u += offset.field_1343;
        v11v += offset.field_1342;

        v11u += 0.5f;
        v11v += 0.5f;

        v10u -= 0.5f;
        v10v -= 0.5f;

        v10u += offset.field_1343;
        v10v += offset.field_1342;

        v10u += 0.5f;
        v10v += 0.5f;


        return new class_777(quad.comp_5238(), quad.comp_5239(), quad.comp_5240(), quad.comp_5241(),
                class_5611.method_76640(v00u, v00v), class_5611.method_76640(v01u, v01v), class_5611.method_76640(v11u, v11v), class_5611.method_76640(v10u, v10v),
                quad.comp_3722(), quad.comp_3723(), quad.comp_3724(), quad.comp_3725(), 15);
    }

    /**
     * Idle-pose world matrices of optic bones, keyed by animation set, bone and the identity hash
     * of the bones map; each is computed once per key and never removed.
     */
    @Unique
    private static final Map<String, Matrix4f> IDLE_OPTIC_MATRICES = new HashMap<>();

    /**
     * Gives the transform from the idle optic pose to the current one: the current matrix times
     * the inverse of the bone's world matrix at time 0 of static_idle. Returns null when the set
     * has no static_idle clip, the player is null, or idle is the current clip.
     */
    private static org.joml.Matrix4f opticAnimationDelta(org.joml.Matrix4f mat, AnimationPlayer player,
                                                         String animationSet, String bone, Map<String, BoneMeta> bones) {
        java.util.Map<String, AnimationSystem.AnimationClip> clips =
                AnimationSystem.ANIMATION_CACHE.get(animationSet);
        AnimationSystem.AnimationClip idle = clips != null ? clips.get("static_idle") : null;
        if (idle == null || player == null || player.getCurrentClip() == idle) return null;
        // The identity hash gives a different bones map instance its own entry, even for the same
        // set and bone.
        org.joml.Matrix4f idleMat = IDLE_OPTIC_MATRICES.computeIfAbsent(animationSet + "|" + bone + "|"
                + System.identityHashCode(bones), key -> {
            java.util.Map<String, org.joml.Matrix4f> idleBones =
                    AnimationEvaluator.evaluate(idle, bones, 0f);
            String idleBone = resolveAnimatedBone(bone, bones, idle);
            return new org.joml.Matrix4f(AnimationEvaluator.getAnimatedWorldMatrix(
                    idleBone, idleBones, bones, new HashMap<>()));
        });
        // Both inputs are copied, so neither the caller's matrix nor the cached idle matrix
        // changes; e.g. if the current matrix is the idle one with a translation of (0, 0.1, 0)
        // applied first, the delta is that translation.
        return new org.joml.Matrix4f(mat).mul(new org.joml.Matrix4f(idleMat).invert());
    }

    /**
     * Climbs parents from the given bone until one has a channel in the clip; e.g. with
     * scope_mount parented to upper_receiver and only upper_receiver animated, the result is
     * upper_receiver. Unknown bones and chains with no animated bone end at root.
     */
    private static String resolveAnimatedBone(String bone, Map<String, BoneMeta> bones, AnimationSystem.AnimationClip clip) {
        String current = bone;
        while (current != null) {
            if (clip.bones().containsKey(current)) return current;
            BoneMeta meta = bones.get(current);
            current = meta != null ? meta.parent() : null;
        }
        return "root";
    }

    /**
     * Fixed transforms for single-model items; every context returns a fresh instance, never null,
     * which is why callers set it without a check.
     */
    @Unique
    private class_804 getTransformForCenteredItem(class_811 context) {
        if (context == class_811.field_4317) {
            return new class_804(
                    new Vector3f(225, -225, 180).div(1),
                    new Vector3f(0.75f, 0.25f, 0f),
                    new Vector3f(1f, 1f, 1f)
            );

        } else if (context == class_811.field_4322 || context == class_811.field_4321) { //first person
            return new class_804(
                    new Vector3f(0f, 270f, 0f).div(1),
                    new Vector3f(-0.5f, 0.5f, 0.5f),
                    new Vector3f(1f, 1f, 1f)
            );

        } else if (context == class_811.field_4320 || context == class_811.field_4323) { // third person
            return new class_804(
                    new Vector3f(90f, 270f, 90f).div(1),
                    new Vector3f(-0.5f, 0.5f, 0.5f),
                    new Vector3f(1f, 1f, 1f)
            );

        } else if (context == class_811.field_4318) {
            return new class_804(
                    new Vector3f(0, 0f, 0f),
                    new Vector3f(0f, 0f, 0f),
                    new Vector3f(1f, 1f, 1f)
            );

        } else if (context == class_811.field_4319) {
            return new class_804(
                    new Vector3f(-90f, 180f, 0f).div(1),
                    new Vector3f(-0.5f, -0.5f, -0.5f),
                    new Vector3f(1f, 1f, 1f)
            );

        } else {
            return new class_804(
                    new Vector3f(0, 0f, 0f),
                    new Vector3f(0f, 0f, 0f),
                    new Vector3f(1f, 1f, 1f)
            );
        }
    }

    /**
     * Armour display transforms: the GUI offset depends on both flags, e.g. an OBJ helmet gets
     * translation (-0.5, -1.2, 0), while other contexts depend only on the helmet flag.
     */
    @Unique
    private class_804 getTransformForArmorContext(class_811 context, boolean helmet, boolean usingOBJ) {
        if (context == class_811.field_4317) {
            class_804 transform = new class_804(
                    new Vector3f(0, 180f, 0f),
                    new Vector3f(0f, -0.6f, 0f),
                    new Vector3f(1f, 1f, 1f)
            );
            // An OBJ model shifts the GUI x offset by -0.5, for vests and helmets alike.
            if (usingOBJ) {
                transform = new class_804(
                        new Vector3f(0, 180f, 0f),
                        new Vector3f(-0.5f, -0.6f, 0f),
                        new Vector3f(1f, 1f, 1f)
                );
            }
            if (helmet) {
                transform = new class_804(
                        new Vector3f(0, 180f, 0f),
                        new Vector3f(0f, -1.2f, 0f),
                        new Vector3f(1f, 1f, 1f)
                );
                if (usingOBJ) {
                    transform = new class_804(
                            new Vector3f(0, 180f, 0f),
                            new Vector3f(-0.5f, -1.2f, 0f),
                            new Vector3f(1f, 1f, 1f)
                    );
                }
            }
            return transform;

        } else if (context == class_811.field_4318) {
            // On the ground a helmet uses its own transform with scale 0.7; other armour shares
            // GROUND_TRANSFORM.
            if (helmet) {
                return new class_804(
                        new Vector3f(1f, 1f, 1f),
                        new Vector3f(1f, 1f, 1f),
                        new Vector3f(0.7f, 0.7f, 0.7f)
                );
            } else {
                return GROUND_TRANSFORM;
            }

        } else if (context == class_811.field_4321 || context == class_811.field_4322) {
            // Both hand contexts share a 25-degree turn about x and an offset of 0.5 on each axis.
            return new class_804(
                    new Vector3f(25f, 0f, 0f),
                    new Vector3f(0.5f, 0.5f, 0.5f),
                    new Vector3f(1f, 1f, 1f)
            );

        } else if (context == class_811.field_4323 || context == class_811.field_4320) {
            if (helmet) {
                return new class_804(
                        new Vector3f(0f, 0f, 0f),
                        new Vector3f(0f, -0.8f, 0f),
                        new Vector3f(0.8f, 0.8f, 0.8f)
                );
            } else {
                return new class_804(
                        new Vector3f(0f, 0f, 0f),
                        new Vector3f(0f, -0.3f, 0f),
                        new Vector3f(1f, 1f, 1f)
                );
            }

        } else {
            return class_804.field_4284;
        }
    }

    /**
     * Backpack transforms, a fresh instance per call, with class_804.field_4284 for contexts not
     * listed.
     */
    @Unique
    private class_804 getTransformForBackpackContext(class_811 context) {
        if (context == class_811.field_4317) {
            return new class_804(
                    new Vector3f(0, 0f, 0f),
                    new Vector3f(0f, -0.6f, 0f),
                    new Vector3f(1f, 1f, 1f)
            );

        } else if (context == class_811.field_4321 || context == class_811.field_4322) {
            return new class_804(
                    new Vector3f(25f, 180f, 0f),
                    new Vector3f(0f, -0.5f, 0f),
                    new Vector3f(1f, 1f, 1f)
            );

        } else if (context == class_811.field_4323 || context == class_811.field_4320) {
            return new class_804(
                    new Vector3f(0f, 0f, 0f),
                    new Vector3f(0f, -0.3f, 0f),
                    new Vector3f(1f, 1f, 1f)
            );

        } else if (context == class_811.field_4318) {
            return new class_804(
                    new Vector3f(0f, 180f, 0f),
                    new Vector3f(0f, -1f, 0f),
                    new Vector3f(1f, 1f, 1f)
            );

        } else {
            return class_804.field_4284;
        }
    }

    /**
     * Gun transform by context: fitted in field_4317, GROUND_TRANSFORM in field_4318, a neutral
     * transform in the hand contexts, and a per-string offset in the tp contexts; any other
     * context returns class_804.field_4284. cmd is the attachment string.
     */
    @Unique
    private class_804 getTransformForContext(class_811 context, String cmd) {
        if (context == class_811.field_4317) {
            // Fits are computed from the loaded model's bounds and cached in GUI_FITS.
            return guiFitTransform(cmd);
        } else if (context == class_811.field_4318) {
            return GROUND_TRANSFORM;
        } else if (context == class_811.field_4321 || context == class_811.field_4322) {
            return new class_804(
                    new Vector3f(0f, 0f, 0f),
                    new Vector3f(0f, 0, 0f),
                    new Vector3f(1f, 1f, 1f)
            );

        } else if (context == class_811.field_4323 || context == class_811.field_4320) {
            // Results for the tp contexts are cached per attachment string, whichever route below
            // produced them.
            class_804 cached = CACHED_TRANSFORMS.get(cmd);
            if (cached != null) return cached;

            String[] parts = cmd.split("_");
            // Strings without a usable receiver field (five or fewer fields, empty, or null in any
            // case) are fitted by partFitTransform; when that returns null because the model or
            // its geometry is missing, the receiver table below applies instead.
            if (parts.length <= 5 || parts[5].isEmpty() || parts[5].equalsIgnoreCase("null")) {
                class_804 t = partFitTransform(cmd);
                if (t != null) {
                    CACHED_TRANSFORMS.put(cmd, t);
                    return t;
                }
            }

            float xTranslate = 0;
            float yTranslate = 0;
            float zTranslate = 0;
            float xScale = 1f;
            float yScale = 1f;
            float zScale = 1f;

            // Per-receiver offsets: every listed case uses x 0.42 and differs only in y and z,
            // e.g. svdsreceiver gives (0.42, 0.15, -0.16). An unlisted receiver keeps a zero
            // translation.
            String receiverName = "";
            String[] split = cmd.split("_");
            if (split.length > 5) receiverName = split[5];
            if (receiverName != null) {
                switch (receiverName) {
                    case "ak12receiver":
                        xTranslate = 0.42f;
                        break;
                    case "ak74receiver":
                        xTranslate = 0.42f;
                        break;
                    case "ak74mreceiver":
                        xTranslate = 0.42f;
                        break;
                    case "ak109receiver":
                        xTranslate = 0.42f;
                        break;
                    case "aks74ureceiver":
                        xTranslate = 0.42f;
                        break;
                    case "asval":
                        xTranslate = 0.42f;
                        break;
                    case "adarreceiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.4f;
                        break;
                    case "ar10receiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.4f;
                        break;
                    case "colt933receiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.4f;
                        break;
                    case "g36receiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.4f;
                        break;
                    case "auga3receiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.2f;
                        break;
                    case "dbstreceiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.0f;
                        break;
                    case "db50receiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.0f;
                        break;
                    case "dvl10urbana":
                        xTranslate = 0.42f;
                        yTranslate = 0.2f;
                        zTranslate = -0.02f;
                        break;
                    case "svdsreceiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.15f;
                        zTranslate = -0.16f;
                        break;
                    case "sr25":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.0f;
                        break;
                    case "sr15receiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.4f;
                        break;
                    case "hnybgr":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.4f;
                        break;
                    case "kar98k":
                        xTranslate = 0.42f;
                        yTranslate = 0.2f;
                        zTranslate = 0.0f;
                        break;
                    case "sv98":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.0f;
                        break;
                    case "mk47receiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.4f;
                        break;
                    case "m16a2receiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = -0.1f;
                        break;
                    case "m870t":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = -0.1f;
                        break;
                    case "ump9receiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.0f;
                        break;
                    case "vssvintorez":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.0f;
                        break;
                    case "sksreceiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.2f;
                        zTranslate = -0.1f;
                        break;
                    case "m17pistol":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.2f;
                        break;
                    case "mp443grach":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.3f;
                        break;
                    case "makarovpm":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.2f;
                        break;
                    case "m1911a1":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.2f;
                        break;
                    case "ppsh41":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.0f;
                        break;
                    case "mp7receiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.2f;
                        break;
                    case "p90":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.3f;
                        break;
                    case "vector9":
                        xTranslate = 0.42f;
                        yTranslate = -0.1f;
                        zTranslate = 0.18f;
                        break;
                    case "pp19vityaz":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.0f;
                        break;
                    case "mp5kreceiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.0f;
                        break;
                    case "mp5sdreceiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.0f;
                        break;
                    case "sa58":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.0f;
                        break;
                    case "g18creceiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.2f;
                        zTranslate = 0.3f;
                        break;
                    case "scarhamr":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.0f;
                        break;
                    case "scarssr":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.0f;
                        break;
                    case "rpk16receiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.0f;
                        break;
                    case "saiga12receiver":
                        xTranslate = 0.42f;
                        yTranslate = 0.1f;
                        zTranslate = 0.0f;
                        break;
                }
                // The scale is 0.85 on each axis for every receiver, listed or not.
                xScale *= 0.85f;
                yScale *= 0.85f;
                zScale *= 0.85f;
                class_804 t = new class_804(
                        new Vector3f(0f, 0f, 0f),
                        new Vector3f(xTranslate, yTranslate, zTranslate),
                        new Vector3f(xScale, yScale, zScale)
                );
                CACHED_TRANSFORMS.put(cmd, t);
                return t;
            }
            return new class_804(
                    new Vector3f(0f, 0f, 0f),
                    new Vector3f(0.5f, 0.09f, -0.01f),
                    new Vector3f(1f, 1f, 1f)
            );

        } else {
            return class_804.field_4284;
        }
    }

    /**
     * Degrees used both as the GUI rotation and, in radians, to rotate the bounds in
     * guiFitTransform, so the fit is measured in the rotated orientation.
     */
    @Unique
    private static final Vector3f GUI_ANGLES = new Vector3f(30f, 45f, 0f);
    /**
     * Target size for the larger of the rotated x and y extents.
     */
    @Unique
    private static final float GUI_FIT = 0.9f;
    /**
     * GUI fits per attachment string; only successful fits are stored, so a model that has not
     * loaded yet is fitted again on a later call.
     */
    @Unique
    private static final Map<String, class_804> GUI_FITS = new HashMap<>();

    /**
     * Largest box edge a part may reach after partFitTransform scales it.
     */
    @Unique
    private static final float PART_MAX_SPAN = 0.45f;

    /**
     * Scales a loaded model so its largest box edge is at most 0.45, never with a factor above
     * 0.85, and translates by minus the scale times each axis's centre offset from 0.5, plus 0.05
     * on y. Returns null when the model, its geometry or any drawable corner is missing.
     */
    @Unique
    private static class_804 partFitTransform(String cmd) {
        CustomBakedModel model = EFTModMain.MODEL_MAP.get(cmd);
        if (model == null || model.groupGeometry() == null) return null;
        float[] b = guiBounds(model, null);
        if (b == null) return null;
        // E.g. a box of x 0..1.5, y 0.2..0.6, z 0.4..0.6 gives span 1.5, s = min(0.85, 0.3) = 0.3
        // and translation (-0.075, 0.08, 0).
        float span = Math.max(b[3] - b[0], Math.max(b[4] - b[1], b[5] - b[2]));
        // The 0.0001 floor keeps a flat or single-point box from dividing by zero; such a box gets
        // the 0.85 cap.
        float s = Math.min(0.85f, PART_MAX_SPAN / Math.max(span, 0.0001f));
        return new class_804(new Vector3f(0f, 0f, 0f),
                new Vector3f(-s * ((b[0] + b[3]) * 0.5f - 0.5f),
                        -s * ((b[1] + b[4]) * 0.5f - 0.5f) + 0.05f,
                        -s * ((b[2] + b[5]) * 0.5f - 0.5f)),
                new Vector3f(s, s, s));
    }

    // min x, y, z then max x, y, z of the quad corners, skipping hand, optic, mount and muzzle marker groups
    @Unique
    private static float[] guiBounds(CustomBakedModel model, Quaternionf r) {
        // Starting at the opposite extremes lets the first corner set every bound; with no corners
        // the array stays inverted, which is why the result is then null.
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        Vector3f v = new Vector3f();
        int count = 0;
        for (Map.Entry<String, class_10817> entry : model.groupGeometry().entrySet()) {
            String group = entry.getKey();
            if (group.equalsIgnoreCase("righthand_pos") || group.equalsIgnoreCase("lefthand_pos")
                    || group.equalsIgnoreCase("optic_origin") || group.equalsIgnoreCase("collimator_plane")
                    || group.equalsIgnoreCase("iron_plane")
                    || group.regionMatches(true, 0, "mount_", 0, 6)
                    || EFTModMain.getMuzzleMarkerPriority(group) > 0) continue;
            for (class_777 quad : entry.getValue().method_68048()) {
                for (Vector3fc corner : new Vector3fc[]{quad.comp_5238(), quad.comp_5239(),
                        quad.comp_5240(), quad.comp_5241()}) {
                    v.set(corner);
                    // With r null, corners are measured as they are, with no centring.
                    if (r != null) {
                        // rotate about the model centre
                        v.sub(0.5f, 0.5f, 0.5f);
                        r.transform(v);
                    }
                    b[0] = Math.min(b[0], v.x);
                    b[3] = Math.max(b[3], v.x);
                    b[1] = Math.min(b[1], v.y);
                    b[4] = Math.max(b[4], v.y);
                    b[2] = Math.min(b[2], v.z);
                    b[5] = Math.max(b[5], v.z);
                    count++;
                }
            }
        }
        return count == 0 ? null : b;
    }

    /**
     * Rotates each drawable corner by GUI_ANGLES about (0.5, 0.5, 0.5), scales so the larger of
     * the x and y extents equals GUI_FIT, and translates by minus the scale times the rotated box
     * centre. Missing models, empty geometry and near-zero spans fall back to GUI_TRANSFORM
     * without caching.
     */
    @Unique
    private static class_804 guiFitTransform(String cmd) {
        class_804 cached = GUI_FITS.get(cmd);
        if (cached != null) return cached;
        CustomBakedModel model = EFTModMain.MODEL_MAP.get(cmd);
        if (model == null || model.groupGeometry() == null) return GUI_TRANSFORM;
        // rotationXYZ combines the three angles into one rotation applied to each centred corner.
        Quaternionf r = new Quaternionf().rotationXYZ(
                (float) Math.toRadians(GUI_ANGLES.x),
                (float) Math.toRadians(GUI_ANGLES.y),
                (float) Math.toRadians(GUI_ANGLES.z));
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        Vector3f v = new Vector3f();
        int count = 0;
        for (Map.Entry<String, class_10817> entry : model.groupGeometry().entrySet()) {
            String group = entry.getKey();
            if (group.equalsIgnoreCase("righthand_pos") || group.equalsIgnoreCase("lefthand_pos")
                    || group.equalsIgnoreCase("optic_origin") || group.equalsIgnoreCase("collimator_plane")
                    || group.equalsIgnoreCase("iron_plane")
                    || group.regionMatches(true, 0, "mount_", 0, 6)
                    || EFTModMain.getMuzzleMarkerPriority(group) > 0) continue;
            for (class_777 quad : entry.getValue().method_68048()) {
                for (Vector3fc corner : new Vector3fc[]{quad.comp_5238(), quad.comp_5239(),
                        quad.comp_5240(), quad.comp_5241()}) {
                    v.set(corner).sub(0.5f, 0.5f, 0.5f);
                    r.transform(v);
                    minX = Math.min(minX, v.x);
                    maxX = Math.max(maxX, v.x);
                    minY = Math.min(minY, v.y);
                    maxY = Math.max(maxY, v.y);
                    minZ = Math.min(minZ, v.z);
                    maxZ = Math.max(maxZ, v.z);
                    count++;
                }
            }
        }
        if (count == 0) return GUI_TRANSFORM;
        // fit to the larger of the two screen-plane extents
        float span = Math.max(maxX - minX, maxY - minY);
        if (span < 0.0001f) return GUI_TRANSFORM;
        // E.g. rotated extents of 1.8 in x and 1.2 in y give span 1.8 and s = 0.5; a box centre of
        // (0.2, -0.1, 0) then gives translation (-0.1, 0.05, 0).
        float s = GUI_FIT / span;
        class_804 fit = new class_804(
                new Vector3f(GUI_ANGLES),
                new Vector3f(-s * (minX + maxX) * 0.5f, -s * (minY + maxY) * 0.5f, -s * (minZ + maxZ) * 0.5f),
                new Vector3f(s, s, s));
        // Stored only after a successful fit, so each string is measured once.
        GUI_FITS.put(cmd, fit);
        return fit;
    }

    /**
     * Fallback GUI transform until a model can be fitted: the same angles as GUI_ANGLES, a 0.4 x
     * offset and scale 0.625.
     */
    @Unique
    private static final class_804 GUI_TRANSFORM = new class_804(
            new Vector3f(30f, 45f, 0f),
            new Vector3f(0.4f, 0.0f, 0f),
            new Vector3f(0.625f, 0.625f, 0.625f)
    );

    /**
     * Ground transform shared by guns and non-helmet armour; rotation, translation and scale are
     * each (1, 1, 1).
     */
    @Unique
    private static final class_804 GROUND_TRANSFORM = new class_804(
            new Vector3f(1f, 1f, 1f),
            new Vector3f(1f, 1f, 1f),
            new Vector3f(1f, 1f, 1f)
    );
}
