/*
 * Swaps the renderer's drawing of dropped items for custom baked models when the item's stack
 * matches one of five cases (weapon, armour tag, two custom model data items, backpack) and lets
 * every other stack render normally. Each frame an extraction hook stores a physics pose on the
 * render state; the translate and spin redirects and the custom-model path read it back through
 * eftmod$dropPose, so a state without a pose renders exactly as before. For weapons, mount marker
 * groups on the base model become mount points that place sub-attachment models, and their flash
 * or laser marker quads add emitters to FlashShadowData and LaserBeamData lists. A static identity
 * cache holds each model's vertex bounds so the physics pose can fit the model's real extent.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.CustomBakedModel;
import com.gmail.minecraftandmoar.CustomFeatureRenderer;
import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.ItemStackEntityRenderStateAccessor;
import com.gmail.minecraftandmoar.QuadTransformer;
import com.gmail.minecraftandmoar.TarkModelLoader;
import com.gmail.minecraftandmoar.render.DroppedItemPhysics;
import com.gmail.minecraftandmoar.render.FlashShadowData;
import com.gmail.minecraftandmoar.render.LaserBeamData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10039;
import net.minecraft.class_10817;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_777;
import net.minecraft.class_7833;
import net.minecraft.class_916;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.joml.Matrix4f;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client-only mixin into class_916; its injected members share state only through the render
 * state's accessor and the static bounds cache.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_916.class)
public class ItemEntityRendererMixin {
    @Unique
    private static final String SUBMIT = "submit(Lnet/minecraft/client/renderer/entity/state/ItemEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/CameraRenderState;)V";

    /**
     * Runs at the tail so the state fields written by method_62470 are filled in before the
     * physics pose is derived from them.
     */
    @Inject(method = "method_62470(Lnet/minecraft/class_1542;Lnet/minecraft/class_10039;F)V", at = @At("TAIL"))
    private void eftmod$extractDropPose(class_1542 entity, class_10039 state, float partialTick, CallbackInfo ci) {
        // Render states lacking the accessor keep no pose, and the other hooks then fall back to
        // their default drawing.
        if (!(state instanceof ItemStackEntityRenderStateAccessor w)) return;
        // The previous pose stored on the state is passed back in, so DroppedItemPhysics.extract
        // can build each frame's pose from the last one.
        w.eftmod_setDropPose(DroppedItemPhysics.extract(entity, state.field_53326, partialTick, w.eftmod_getDropPose()));
    }

    /**
     * Returns the stored pose, or null when the state has no accessor or extract stored none; null
     * is the signal every hook uses to keep the default path.
     */
    @Unique
    private static DroppedItemPhysics.RenderPose eftmod$dropPose(class_10039 state) {
        return state instanceof ItemStackEntityRenderStateAccessor w ? w.eftmod_getDropPose() : null;
    }

    // Replaces the vanilla bobbing translation with the physics pose when one is available.
    @Redirect(
            method = "method_3996(Lnet/minecraft/class_10039;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_46416(FFF)V")
    )
    private void eftmod$dropTranslate(class_4587 instance, float x, float y, float z, class_10039 state, class_4587 poseStack, class_11659 collector, class_12075 camera) {
        // Without an ordinal this redirect applies to every method_46416 call inside method_3996,
        // and each one takes this branch.
        DroppedItemPhysics.RenderPose pose = eftmod$dropPose(state);
        if (pose == null) {
            // No pose: perform the redirected call with its original arguments, so behaviour is
            // unchanged.
            instance.method_46416(x, y, z);
            return;
        }

        // The pose is fitted to the bounding box from field_55310 rather than to the translation
        // arguments, which are ignored in this branch.
        class_238 box = state.field_55310.method_72173();
        double minX = box.field_1323;
        double minY = box.field_1322;
        double minZ = box.field_1321;
        double maxX = box.field_1320;
        double maxY = box.field_1325;
        double maxZ = box.field_1324;
        // Stacks render several copies, so widen the box to cover them.
        if (state.field_55311 > 1) {
            // Two cases by the value method_17941 returns: above 0.0625 all six faces grow by
            // 0.15; otherwise only Z grows, in proportion to the copy count.
            double d = box.method_17941();
            if (d > 0.0625) {
                minX -= 0.15;
                minY -= 0.15;
                minZ -= 0.15;
                maxX += 0.15;
                maxY += 0.15;
                maxZ += 0.15;
            } else {
                // Example: d = 0.05 with field_55311 = 3 gives h = 0.05 * 1.5 * 2 * 0.5 = 0.075,
                // added on each Z side.
                double h = d * 1.5 * (state.field_55311 - 1) * 0.5;
                minZ -= h;
                maxZ += h;
            }
        }
        // applyPose receives the widened box, so a stack is fitted as one block instead of as its
        // first copy only.
        DroppedItemPhysics.applyPose(pose, instance, minX, minY, minZ, maxX, maxY, maxZ);
    }

    // Suppresses the vanilla spin while a physics pose drives the rotation.
    @Redirect(
            method = "method_3996(Lnet/minecraft/class_10039;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_22907(Lorg/joml/Quaternionfc;)V")
    )
    private void eftmod$dropSpin(class_4587 instance, Quaternionfc rotation, class_10039 state, class_4587 poseStack, class_11659 collector, class_12075 camera) {
        // With a pose present the rotation is dropped, not replaced; with none it is applied
        // unchanged.
        if (eftmod$dropPose(state) == null) instance.method_22907(rotation);
    }

    /**
     * Model bounds as {minX, minY, minZ, maxX, maxY, maxZ}, keyed by model identity only, so a
     * later call returns the first cached array whatever its grouped flag is.
     */
    @Unique
    private static final Map<CustomBakedModel, float[]> EFTMOD_BOUNDS = new IdentityHashMap<>();

    /**
     * Groups that mark positions (hands, optics, mounts, muzzles) rather than carry visible
     * geometry; names compare case-insensitively and "mount_" is a case-insensitive prefix.
     */
    @Unique
    private static boolean eftmod$isMarkerGroup(String groupName) {
        // Matches the skip list used by the weapon render loop, plus mount groups, which that loop
        // handles separately.
        return groupName.equalsIgnoreCase("righthand_pos")
                || groupName.equalsIgnoreCase("lefthand_pos")
                || groupName.equalsIgnoreCase("test_arms")
                || groupName.equalsIgnoreCase("optic_origin")
                || groupName.equalsIgnoreCase("collimator_plane")
                || groupName.equalsIgnoreCase("iron_plane")
                || groupName.regionMatches(true, 0, "mount_", 0, "mount_".length())
                || EFTModMain.getMuzzleMarkerPriority(groupName) > 0;
    }

    @Unique
    private static float[] eftmod$modelBounds(CustomBakedModel model, boolean grouped) {
        float[] cached = EFTMOD_BOUNDS.get(model);
        if (cached != null) {
            return cached;
        }

        // Starts inverted (min above max) so the first vertex fixes every slot, and b[0] > b[3]
        // afterwards means nothing was added.
        float[] b = {
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE
        };
        // Grouped bounds leave out marker groups, so mount and muzzle positions do not enlarge the
        // box.
        if (grouped && model.groupGeometry() != null) {
            for (Map.Entry<String, class_10817> entry : model.groupGeometry().entrySet()) {
                if (eftmod$isMarkerGroup(entry.getKey())) continue;
                for (class_777 quad : entry.getValue().method_68048()) {
                    eftmod$grow(b, quad);
                }
            }
        }
        // Falls back to the model's baked geometry when the grouped pass found no vertex or was
        // skipped.
        if (b[0] > b[3] && model.bakedGeometry() != null) {
            for (class_777 quad : model.bakedGeometry().method_68048()) {
                eftmod$grow(b, quad);
            }
        }
        // With no geometry at all, a 0.5-wide cube centred on the origin keeps applyPose supplied
        // with finite bounds.
        if (b[0] > b[3]) {
            b = new float[] {-0.25F, -0.25F, -0.25F, 0.25F, 0.25F, 0.25F};
        }
        // The whole cache is dropped once it holds more than 1024 entries, so it never exceeds
        // 1025; emptied entries are rebuilt on the next call.
        if (EFTMOD_BOUNDS.size() > 1024) {
            EFTMOD_BOUNDS.clear();
        }
        EFTMOD_BOUNDS.put(model, b);
        return b;
    }

    @Unique
    private static void eftmod$grow(float[] b, class_777 quad) {
        // Grows the box by the quad's four vertex positions, returned by comp_5238 to comp_5241.
        eftmod$grow(b, quad.comp_5238());
        eftmod$grow(b, quad.comp_5239());
        eftmod$grow(b, quad.comp_5240());
        eftmod$grow(b, quad.comp_5241());
    }

    @Unique
    private static void eftmod$grow(float[] b, Vector3fc v) {
        b[0] = Math.min(b[0], v.x());
        b[1] = Math.min(b[1], v.y());
        b[2] = Math.min(b[2], v.z());
        b[3] = Math.max(b[3], v.x());
        b[4] = Math.max(b[4], v.y());
        b[5] = Math.max(b[5], v.z());
    }

    /**
     * Sets up the pose stack for one custom model: when a physics pose exists it goes on first,
     * then the model's local matrix, so the pose acts on the already-positioned model.
     */
    @Unique
    private static void eftmod$beginCustomModel(class_10039 state, class_4587 poseStack, CustomBakedModel model, boolean grouped, Matrix4f local) {
        DroppedItemPhysics.RenderPose pose = eftmod$dropPose(state);
        if (pose != null) {
            // Bounds come in model space and are transformed below, so the pose is fitted to where
            // the local matrix puts the model.
            float[] raw = eftmod$modelBounds(model, grouped);
            float minX = Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float minZ = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            float maxZ = -Float.MAX_VALUE;
            Vector3f c = new Vector3f();
            // Transform all eight corners of the model bounds into the local frame.
            for (int i = 0; i < 8; i++) {
                c.set((i & 1) == 0 ? raw[0] : raw[3], (i & 2) == 0 ? raw[1] : raw[4], (i & 4) == 0 ? raw[2] : raw[5]);
                // Carrying all eight corners keeps the box enclosing the model after rotation,
                // which transforming only the min and max corners would not.
                local.transformPosition(c);
                minX = Math.min(minX, c.x);
                minY = Math.min(minY, c.y);
                minZ = Math.min(minZ, c.z);
                maxX = Math.max(maxX, c.x);
                maxY = Math.max(maxY, c.y);
                maxZ = Math.max(maxZ, c.z);
            }
            DroppedItemPhysics.applyPose(pose, poseStack, minX, minY, minZ, maxX, maxY, maxZ);
        }
        // Applied whether or not a pose exists, so callers always get the local transform.
        poseStack.method_34425(local);
    }

    /**
     * Runs at the head and cancels only after a custom model has been drawn; every early return
     * lets the default rendering go ahead.
     */
    @Inject(
            method = "method_3996(Lnet/minecraft/class_10039;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onRenderCustomModel(class_10039 itemEntityRenderState, class_4587 poseStack, class_11659 submitNodeCollector, class_12075 cameraRenderState, CallbackInfo ci) {

        // Only states with the accessor carry the stack this hook reads.
        if (!(itemEntityRenderState instanceof ItemStackEntityRenderStateAccessor)) return;
        class_1799 stack = ((ItemStackEntityRenderStateAccessor) itemEntityRenderState).eftmod_getStack();
        if (stack.method_7909() == class_1802.field_8184) {
            Optional<String> attachmentsOpt = EFTModMain.getAttachmentString(stack);
            // Sub-attachment models load on demand, tested by the "taclaser" entry; only this
            // branch triggers the load, so the branch keyed on field_23254 finds no models until a
            // weapon has rendered.
            if (EFTModMain.SUB_ATTACHMENT_MODELS.get("taclaser") == null) {
                EFTModMain.loadSubAttachmentModels();
            }
            // With no attachment string or no model for it, nothing is pushed or cancelled and the
            // default item renders.
            attachmentsOpt.ifPresent(attachments -> {
                CustomBakedModel model1 = EFTModMain.MODEL_MAP.get(attachments);
                if (model1 == null) return;


                Optional<String> subAttOpt = EFTModMain.getSubAttachmentString(stack);
                // A missing sub-attachment string yields an empty list, so the base model still
                // draws without attachments.
                List<EFTModMain.SubAttachment> subAttachments = subAttOpt.map(EFTModMain::parseSubAttachments).orElseGet(ArrayList::new);


                // Pushed here and popped just before cancel; every path inside the lambda past
                // this point reaches that pop.
                poseStack.method_22903();
                // Run before any quads are emitted, in the same order in every branch that draws a
                // custom model.
                EFTModMain.ensureSunSlice();
                EFTModMain.updatePointLightBuffer();
                EFTModMain.ensureFlashShadowSlice();
                EFTModMain.ensureLaserDepthSlice();
                EFTModMain.ensureSunTerrainShadowSlice();


                // One consumer for ARMOR_RENDER_TYPE serves both base and attachment quads in this
                // branch.
                class_4588 consumer1 = class_310.method_1551().method_22940().method_23000().method_73477(EFTModMain.ARMOR_RENDER_TYPE);


                // Base weapon placement: offset by -0.25 on X and Z, then scaled to 0.7; the
                // bounds are computed over grouped geometry with markers left out.
                eftmod$beginCustomModel(itemEntityRenderState, poseStack, model1, true, new Matrix4f().translate(-0.25f, 0.0f, -0.25f).scale(0.7f));


                // Keyed by lowercase group name so sub-attachment mount names match
                // case-insensitively.
                HashMap<String, EFTModMain.MountPoint> mounts = new HashMap<>();

                for (Map.Entry<String, class_10817> entry : model1.groupGeometry().entrySet()) {
                    String groupName = entry.getKey();

                    // Marker groups are neither drawn nor turned into mounts; "mount_" groups are
                    // absent from this test because they are handled below.
                    if (groupName.equalsIgnoreCase("righthand_pos") || groupName.equalsIgnoreCase("lefthand_pos") || groupName.equalsIgnoreCase("test_arms") || groupName.equalsIgnoreCase("optic_origin") || groupName.equalsIgnoreCase("collimator_plane") || groupName.equalsIgnoreCase("iron_plane") || EFTModMain.getMuzzleMarkerPriority(groupName) > 0) {
                        continue;
                    }

                    boolean isMount = groupName.regionMatches(true, 0, "mount_", 0, "mount_".length());
                    class_10817 quads = entry.getValue();

                    // Left as the identity, so each mount location below equals the quad centre in
                    // model space and the stored matrix is the identity.
                    Matrix4f mountModel = new Matrix4f();

                    for (class_777 quad : quads.method_68048()) {
                        if (isMount) {
                            // Only quads whose comp_3723 equals class_2350.field_11035 define a
                            // mount; the group's other quads are not drawn, and a later matching
                            // quad in the same group overwrites the earlier one.
                            if (quad.comp_3723() == class_2350.field_11035) {
                                Vector3f mountLocal = EFTModMain.getQuadCenter(quad);
                                Vector4f mountWorld = new Vector4f(mountLocal.x(), mountLocal.y(), mountLocal.z(), 1.0f);
                                mountWorld.mul(mountModel);
                                Vector3f mountLocation = new Vector3f(mountWorld.x(), mountWorld.y(), mountWorld.z());
                                String mountName = groupName.toLowerCase(Locale.ROOT);
                                // nameUUIDFromBytes is deterministic, so the same lowercase mount
                                // name always gets the same id.
                                mounts.put(mountName, new EFTModMain.MountPoint(
                                        UUID.nameUUIDFromBytes(mountName.getBytes(StandardCharsets.UTF_8)),
                                        groupName,
                                        EFTModMain.getMountType(groupName),
                                        mountLocation,
                                        new Matrix4f(mountModel)
                                ));
                            }
                        } else {
                            // Non-mount groups draw with the current pose entry, white colour,
                            // full alpha, the state's field_61820 light value and overlay
                            // field_21444.
                            consumer1.method_22919(poseStack.method_23760(), quad, 1.0F, 1.0F, 1.0F, 1.0F, itemEntityRenderState.field_61820, class_4608.field_21444);
                        }
                    }
                }


                for (EFTModMain.SubAttachment subAttachment : subAttachments) {
                    // The literal mount name "null" (any case) means the attachment is not
                    // mounted.
                    if (subAttachment.mount().equalsIgnoreCase("null")) {
                        continue;
                    }

                    CustomBakedModel attachment = EFTModMain.SUB_ATTACHMENT_MODELS.get(subAttachment.subAttName());
                    if (attachment == null) {
                        continue;
                    }


                    // Attachments naming a mount that the base model lacks are skipped without
                    // error.
                    EFTModMain.MountPoint mount = mounts.get(subAttachment.mount().toLowerCase(Locale.ROOT));
                    if (mount == null) {
                        continue;
                    }

                    // The copy keeps the mount matrix's other components and replaces its
                    // translation with the mount location, so attachment geometry starts at the
                    // mount point.
                    Matrix4f attachmentTransform = new Matrix4f(mount.matrix())
                            .setTranslation(mount.location().x(), mount.location().y(), mount.location().z());

                    String mountType = EFTModMain.getMountType(subAttachment.mount().toLowerCase(Locale.ROOT));
                    // Turns the attachment about Z by the mount type's suffix: "_lower" by pi,
                    // "_right" by -pi/2, "_left" by -3pi/2 (one quarter-turn opposite to
                    // "_right"); other types stay unrotated.
                    if (mountType.endsWith("_lower")) {
                        attachmentTransform.rotateZ((float)Math.PI);
                    } else if (mountType.endsWith("_right")) {
                        attachmentTransform.rotateZ((float)-Math.PI / 2);
                    } else if (mountType.endsWith("_left")) {
                        attachmentTransform.rotateZ(-3 * (float)Math.PI / 2);
                    }

                    for (Map.Entry<String, class_10817> attachmentEntry : attachment.groupGeometry().entrySet()) {
                        String attachmentGroupName = attachmentEntry.getKey();

                        // Muzzle markers in the attachment are neither drawn nor used as emitters.
                        boolean isMuzzleLoc = EFTModMain.getMuzzleMarkerPriority(attachmentGroupName) > 0;
                        if (isMuzzleLoc) {
                            continue;
                        }


                        // "flash_loc" compares case-insensitively, but the laser prefix test is
                        // case-sensitive.
                        boolean isFlashLoc = attachmentGroupName.equalsIgnoreCase("flash_loc");
                        boolean isLaserLoc = attachmentGroupName.startsWith("laser_emitter");
                        for (class_777 quad : attachmentEntry.getValue().method_68048()) {

                            // Attachment quads are transformed into the base model's frame, then
                            // drawn with the same pose entry as the base.
                            class_777 transformed = QuadTransformer.transform(quad, attachmentTransform);

                            // Emitters come only from marker quads facing class_2350.field_11035
                            // and only when the sub-attachment state is above zero.
                            if ((isFlashLoc || isLaserLoc) && quad.comp_3723() == class_2350.field_11035 && subAttachment.state() > 0) {
                                EFTModMain.EmitterType emitterType;
                                if (isFlashLoc) {
                                    emitterType = EFTModMain.EmitterType.FLASHLIGHT;
                                } else if (attachmentGroupName.equalsIgnoreCase("laser_emitter")) {
                                    emitterType = EFTModMain.EmitterType.VISIBLE_LASER;
                                } else {
                                    emitterType = EFTModMain.EmitterType.IR_LASER;
                                }



                                // These continues also skip the draw call below, so a switched-off
                                // or unseen emitter quad is not drawn.
                                if (EFTModMain.isEmitterOff(subAttachment, emitterType)) {
                                    continue;
                                }
                                if (emitterType == EFTModMain.EmitterType.IR_LASER && EFTModMain.cannotSeeIR()) {
                                    continue;
                                }


                                // Takes the centre of the untransformed quad and applies
                                // attachmentTransform itself, matching where the transformed quad
                                // is drawn.
                                Vector3f flashLocal = EFTModMain.getQuadCenter(quad);
                                Vector4f flashWorld = new Vector4f(flashLocal.x(), flashLocal.y(), flashLocal.z(), 1.0f);
                                flashWorld.mul(attachmentTransform);
                                Vector3f emitterPosition = new Vector3f(flashWorld.x(), flashWorld.y(), flashWorld.z());


                                // Only the pose stack's top matrix is applied, so the position
                                // includes the local matrix and any physics pose.
                                poseStack.method_23760().method_23761().transformPosition(emitterPosition);


                                // Pose space is camera-relative; shift into world space.
                                class_4184 camera = class_310.method_1551().field_1773.method_19418();
                                emitterPosition.add((float) camera.method_71156().field_1352, (float) camera.method_71156().field_1351, (float) camera.method_71156().field_1350);

                                // The emitter aims along local -Z; transformDirection ignores
                                // translation, and the normalize undoes the 0.7 scale and any
                                // other scaling in the pose.
                                Vector3f emitterDirection = new Vector3f(0, 0, -1);
                                attachmentTransform.transformDirection(emitterDirection);
                                poseStack.method_23760().method_23761().transformDirection(emitterDirection);
                                emitterDirection.normalize();

                                if (isFlashLoc) {
                                    FlashShadowData.WORLD_FLASHLIGHTS.add(new EFTModMain.Flashlight(emitterPosition, emitterDirection, 0));
                                } else {
                                    // The two lasers differ only in the fourth component of the
                                    // colour vector: 1 for IR, 0 for visible.
                                    LaserBeamData.WORLD_LASERS.add(new EFTModMain.Laser(emitterPosition, emitterDirection, emitterType == EFTModMain.EmitterType.IR_LASER ? new Vector4f(1, 1, 0, 1) : new Vector4f(1, 1, 0, 0), 0));
                                }
                            }


                            consumer1.method_22919(poseStack.method_23760(), transformed, 1.0F, 1.0F, 1.0F, 1.0F, itemEntityRenderState.field_61820, class_4608.field_21444);
                        }
                    }
                }

                poseStack.method_22909();
                // Cancelling after the pop stops the default item from drawing over the custom
                // model.
                ci.cancel();
            });
        } else if (stack.method_31573(class_3489.field_48296) || stack.method_31573(class_3489.field_48297)) {
            class_9280 cmd = stack.method_58694(class_9334.field_49637);
            if (cmd == null) return;
            // Armour needs a custom model data component with at least one value; otherwise the
            // default item renders.
            if (cmd.comp_3354().isEmpty()) return;

            CustomBakedModel model = null;
            if (stack.method_31573(class_3489.field_48296)) {
                // Each tag tries the first model lookup, then the Obj variant; when both are null
                // the default item renders.
                model = CustomFeatureRenderer.getCustomArmorVest(stack);
                if (model == null) {
                    model = CustomFeatureRenderer.getCustomArmorVestObj(stack);
                }
            } else if (stack.method_31573(class_3489.field_48297)) {
                model = CustomFeatureRenderer.getCustomArmorHelmet(stack);
                if (model == null) {
                    model = CustomFeatureRenderer.getCustomArmorHelmetObj(stack);
                }
            }
            if (model == null) return;

            poseStack.method_22903();
            // Items tagged field_48297 are lowered 0.6 further, giving a total offset of (-0.5,
            // -1.4, -0.5).
            Matrix4f local = new Matrix4f().translate(-0.5f, -0.8f, -0.5f);
            if (stack.method_31573(class_3489.field_48297)) {
                local.translate(0.0f, -0.6f, 0.0f);
            }
            // grouped is false here, so the bounds come from baked geometry only.
            eftmod$beginCustomModel(itemEntityRenderState, poseStack, model, false, local);

            EFTModMain.ensureSunSlice();
            EFTModMain.updatePointLightBuffer();
            EFTModMain.ensureFlashShadowSlice();
            EFTModMain.ensureLaserDepthSlice();
            EFTModMain.ensureSunTerrainShadowSlice();

            for (class_777 quad : model.bakedGeometry().method_68048()) {
                // The consumer is fetched again for each quad with the same arguments; one fetch
                // before the loop would give the same draw calls.
                class_4588 consumer = class_310.method_1551().method_22940().method_23000().method_73477(EFTModMain.ARMOR_RENDER_TYPE);
                consumer.method_22919(poseStack.method_23760(), quad, 1.0F, 1.0F, 1.0F, 1.0F, itemEntityRenderState.field_61820, class_4608.field_21444);
            }

            poseStack.method_22909();
            ci.cancel();
        } else if (stack.method_7909() == class_1802.field_8600) {
            class_9280 cmd = stack.method_58694(class_9334.field_49637);
            if (cmd == null) return;
            if (cmd.comp_3354().isEmpty()) return;

            // Only the first custom model data value selects the model.
            int realCMD = cmd.comp_3354().getFirst().intValue();

            // Values of 73 or below and exactly 100 are left to the default renderer; 74 or 99
            // would try BEDROCK_MAP.
            if (realCMD > 73 && realCMD != 100) {
                CustomBakedModel model = TarkModelLoader.BEDROCK_MAP.get(realCMD);
                if (model == null) return;

                poseStack.method_22903();

                // The identity local matrix keeps the model at its own origin, so only the physics
                // pose, when present, moves it.
                eftmod$beginCustomModel(itemEntityRenderState, poseStack, model, false, new Matrix4f());

                EFTModMain.ensureSunSlice();
                EFTModMain.updatePointLightBuffer();
                EFTModMain.ensureFlashShadowSlice();
                EFTModMain.ensureLaserDepthSlice();
                EFTModMain.ensureSunTerrainShadowSlice();

                for (class_777 quad : model.bakedGeometry().method_68048()) {
                    class_4588 consumer = class_310.method_1551().method_22940().method_23000().method_73477(EFTModMain.ARMOR_RENDER_TYPE);
                    consumer.method_22919(poseStack.method_23760(), quad, 1F, 1F, 1F, 1.0F, itemEntityRenderState.field_61820, class_4608.field_21444);
                }

                poseStack.method_22909();
                ci.cancel();
            }
        } else if (stack.method_7909() == class_1802.field_23254) {
            class_9280 cmd = stack.method_58694(class_9334.field_49637);
            if (cmd == null) return;
            if (cmd.comp_3354().isEmpty()) return;

            int realCMD = cmd.comp_3354().getFirst().intValue();

            CustomBakedModel model = null;
            // Five fixed values map to sub-attachment models by name; any other value, or a model
            // not yet loaded, returns before anything is pushed.
            if (realCMD == 101) {
                model = EFTModMain.SUB_ATTACHMENT_MODELS.get("taclaser");
            } else if (realCMD == 102) {
                model = EFTModMain.SUB_ATTACHMENT_MODELS.get("ubflashlight");

            } else if (realCMD == 103) {
                model = EFTModMain.SUB_ATTACHMENT_MODELS.get("cobratacticalgrip");
            } else if (realCMD == 104) {
                model = EFTModMain.SUB_ATTACHMENT_MODELS.get("mlokafgtacgrip");
            } else if (realCMD == 105) {
                model = EFTModMain.SUB_ATTACHMENT_MODELS.get("verticalforegrip");
            }
            if (model == null) return;

            poseStack.method_22903();

            eftmod$beginCustomModel(itemEntityRenderState, poseStack, model, false, new Matrix4f());

            EFTModMain.ensureSunSlice();
            EFTModMain.updatePointLightBuffer();
            EFTModMain.ensureFlashShadowSlice();
            EFTModMain.ensureLaserDepthSlice();
            EFTModMain.ensureSunTerrainShadowSlice();

            for (class_777 quad : model.bakedGeometry().method_68048()) {
                class_4588 consumer = class_310.method_1551().method_22940().method_23000().method_73477(EFTModMain.ARMOR_RENDER_TYPE);
                consumer.method_22919(poseStack.method_23760(), quad, 1F, 1F, 1F, 1.0F, itemEntityRenderState.field_61820, class_4608.field_21444);
            }

            poseStack.method_22909();
            ci.cancel();
        } else if (stack.method_7909() == class_1802.field_8545) {
            class_9280 cmd = stack.method_58694(class_9334.field_49637);
            if (cmd == null) return;
            if (cmd.comp_3354().isEmpty()) return;

            int realCMD = cmd.comp_3354().getFirst().intValue();

            // Backpack models are looked up directly by the first custom model data value.
            CustomBakedModel model = CustomFeatureRenderer.BACKPACK_MODEL_LIST.get(realCMD);
            if (model == null) return;

            poseStack.method_22903();
            // Lowered by 0.5, then turned 90 degrees using class_7833.field_40716; the bounds
            // fitted to the physics pose are taken after both steps.
            Matrix4f local = new Matrix4f().translate(0.0f, -0.5f, 0.0f)
                    .rotate(class_7833.field_40716.rotationDegrees(90.0f));
            eftmod$beginCustomModel(itemEntityRenderState, poseStack, model, false, local);

            EFTModMain.ensureSunSlice();
            EFTModMain.updatePointLightBuffer();
            EFTModMain.ensureFlashShadowSlice();
            EFTModMain.ensureLaserDepthSlice();
            EFTModMain.ensureSunTerrainShadowSlice();

            for (class_777 quad : model.bakedGeometry().method_68048()) {
                class_4588 consumer = class_310.method_1551().method_22940().method_23000().method_73477(EFTModMain.ARMOR_RENDER_TYPE);
                consumer.method_22919(poseStack.method_23760(), quad, 1.0F, 1.0F, 1.0F, 1.0F, itemEntityRenderState.field_61820, class_4608.field_21444);
            }

            poseStack.method_22909();
            ci.cancel();
        }

    }
}
