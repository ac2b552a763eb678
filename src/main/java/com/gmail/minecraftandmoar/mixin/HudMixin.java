/*
 * Client-side HUD mixin that adds its own drawing to the game HUD and suppresses several vanilla
 * pieces. While attachment mode is on, a RETURN injection lays out one callout box per weapon
 * mount, pushes overlapping boxes apart, and records which mount the mouse is over in EFTModMain
 * for other code to read. A second RETURN injection hands off to LootPrompt. The HEAD and RETURN
 * injections on the main HUD method share a pushed matrix: the head pushes and translates to slide
 * the hotbar area down while the player is idle, and the return pops it and then draws the
 * limb-health body diagram. The slide and limb fade values live on the HUD instance and ease
 * toward their targets a little each frame.
 */
package com.gmail.minecraftandmoar.mixin;

import com.gmail.minecraftandmoar.AttachmentRails;
import com.gmail.minecraftandmoar.EFTModMain;
import com.gmail.minecraftandmoar.LootPrompt;
import com.gmail.minecraftandmoar.TweakCommand;
import com.gmail.minecraftandmoar.gui.LimbData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_241;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.class_9779;

import org.joml.Vector2f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class HudMixin {

    @Inject(method = "method_1753", at = @At("RETURN"))
    private void eft$renderAttachmentMounts(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        // Only render the interactive attachment selector while in attachment mode.
        if (!EFTModMain.attachmentMode) return;
        // Callout box edge in GUI pixels; it also sets the minimum spacing of 22 used when
        // separating boxes.
        int size = 18;
        class_310 mc = class_310.method_1551();
        // Cursor position converted into scaled GUI coordinates through the window, so it can be
        // compared directly with the box rectangles.
        double mouseX = mc.field_1729.method_68879(mc.method_22683());
        double mouseY = mc.field_1729.method_68883(mc.method_22683());
        // Cleared before the empty check, so a hover from the last frame never survives a frame
        // with no mounts or no hit.
        EFTModMain.hoveredAttachmentMountId = null;
        Map<UUID, Vector2f> mounts = EFTModMain.ATTACHMENT_MOUNT_SCREEN_POSITIONS;
        if (mounts.isEmpty()) return;
        // Centroid of all mount points; each callout is pushed outward away from it.
        float cx = 0f;
        float cy = 0f;
        for (Vector2f p : mounts.values()) {
            cx += p.x();
            cy += p.y();
        }
        cx /= mounts.size();
        cy /= mounts.size();
        // Index i of ids and index i of squares refer to the same mount; the later draw loop
        // depends on this pairing.
        List<UUID> ids = new ArrayList<>(mounts.keySet());
        List<Vector2f> squares = new ArrayList<>();
        for (UUID id : ids) {
            Vector2f p = mounts.get(id);
            float dx = p.x() - cx;
            float dy = p.y() - cy;
            // Example: mounts at (100,100) and (140,100) give a centroid of (120,100), so with
            // CALLOUT_DISTANCE 34 the boxes land at (66,100) and (174,100).
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            // A single mount, or one lying on the centroid, has no outward direction, so it is
            // sent straight up instead of dividing by zero.
            if (len < 0.001f) {
                dx = 0f;
                dy = -1f;
                len = 1f;
            }
            squares.add(new Vector2f(p.x() + dx / len * CALLOUT_DISTANCE, p.y() + dy / len * CALLOUT_DISTANCE));
        }
        // Four relaxation passes over every pair; resolving one pair can create a new overlap with
        // a third box, so a single pass is not enough, and after four passes some overlap may
        // still remain.
        for (int pass = 0; pass < 4; pass++) {
            for (int a = 0; a < squares.size(); a++) {
                for (int b = a + 1; b < squares.size(); b++) {
                    Vector2f sa = squares.get(a);
                    Vector2f sb = squares.get(b);
                    float dx = sb.x - sa.x;
                    float dy = sb.y - sa.y;
                    float len = (float) Math.sqrt(dx * dx + dy * dy);
                    float min = size + 4;
                    if (len < min) {
                        // Push overlapping boxes apart; coincident boxes are separated horizontally.
                        if (len < 0.001f) {
                            dx = 1f;
                            dy = 0f;
                            len = 1f;
                        }
                        // Each box moves half of the shortfall, so one push brings the pair to
                        // exactly min apart; two centres 10 apart each move 6, ending 22 apart.
                        float push = (min - len) * 0.5f;
                        sa.sub(dx / len * push, dy / len * push);
                        sb.add(dx / len * push, dy / len * push);
                    }
                }
            }
        }
        for (int i = 0; i < ids.size(); i++) {
            UUID id = ids.get(i);
            Vector2f mount = mounts.get(id);
            Vector2f square = squares.get(i);
            int x = (int) square.x() - size / 2;
            int y = (int) square.y() - size / 2;
            // Half-open test on the integer box; for a square at (66,100), x is 57 and y is 91, so
            // mouseX must fall in [57,75). When several boxes overlap, the last one in list order
            // wins.
            boolean hovered = mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size;
            if (hovered) {
                EFTModMain.hoveredAttachmentMountId = id;
            }
            int lineColor = hovered ? 0xE0D8D8D8 : 0xB08C8C8C;
            // Vector from the mount to its box centre; its length sets how far the leader line
            // runs.
            float lx = square.x() - mount.x();
            float ly = square.y() - mount.y();
            float llen = (float) Math.sqrt(lx * lx + ly * ly);
            // Stop the line at the edge of the box.
            float stop = Math.max(0, llen - size * 0.5f);
            // With llen 34 the line stops at 34 - 9 = 25, on the box edge; a zero length leaves
            // the end at the mount, and eft$line then skips it.
            eft$line(guiGraphics, mount.x(), mount.y(), mount.x() + (llen > 0 ? lx / llen * stop : 0), mount.y() + (llen > 0 ? ly / llen * stop : 0), lineColor);
            // A 3 by 3 dot marks the mount point itself.
            guiGraphics.method_25294((int) mount.x() - 1, (int) mount.y() - 1, (int) mount.x() + 2, (int) mount.y() + 2, lineColor);
            int color = hovered ? 0xFF00FF00 : 0xFFFF00FF;
            // Dark translucent fill first, then four 1-pixel edges, green when hovered and magenta
            // otherwise.
            guiGraphics.method_25294(x, y, x + size, y + size, 0xCC202020);
            guiGraphics.method_25294(x, y, x + size, y + 1, color);
            guiGraphics.method_25294(x, y + size - 1, x + size, y + size, color);
            guiGraphics.method_25294(x, y, x + 1, y + size, color);
            guiGraphics.method_25294(x + size - 1, y, x + size, y + size, color);
            class_1799 installed = eft$installedItem(EFTModMain.ATTACHMENT_MOUNT_SCREEN_NAMES.get(id));
            // The 16-pixel icon is inset by one pixel so it sits inside the 18-pixel border.
            if (!installed.method_7960()) guiGraphics.method_51445(installed, x + 1, y + 1);
        }
    }

    /**
     * Cache of icon stacks keyed by "optic:" or "sub:" plus the part name, built once and shared
     * across frames.
     */
    @Unique private static final Map<String, class_1799> EFT_MOUNT_ICONS = new HashMap<>();
    /**
     * Distance in GUI pixels from the mount to its callout box centre before overlaps are
     * resolved.
     */
    @Unique private static final float CALLOUT_DISTANCE = 34f;

    // Returns a cached icon stack for the part installed on the given mount, or an empty stack.
    @Unique private static class_1799 eft$installedItem(String mountName) {
        class_310 mc = class_310.method_1551();
        // No name or no player means nothing to show.
        if (mountName == null || mc.field_1724 == null) return class_1799.field_8037;
        // The player's held stack is treated as the gun whose attachment data is read.
        final class_1799 gun = mc.field_1724.method_6047();
        if ("mount_optic".equalsIgnoreCase(mountName)) {
            String optic = AttachmentRails.opticOf(EFTModMain.getAttachmentString(gun).orElse(null));
            if (optic == null) return class_1799.field_8037;
            return EFT_MOUNT_ICONS.computeIfAbsent("optic:" + optic, k -> {
                class_1799 part = new class_1799(class_1802.field_8184);
                // Attachment string with only the optic slot filled.
                StringBuilder loose = new StringBuilder();
                // Builds 15 underscore-joined slots with the optic in slot 5 and "null" elsewhere,
                // so the icon stack carries only the optic.
                for (int slot = 1; slot <= 15; slot++) {
                    if (slot > 1) loose.append('_');
                    loose.append(slot == 5 ? optic : "null");
                }
                EFTModMain.setAttachmentString(part, loose.toString());
                return part;
            });
        }
        String data = EFTModMain.getSubAttachmentString(gun).orElse(null);
        // Scans the parsed sub-attachments and returns the icon for the first whose mount name
        // matches, ignoring case.
        for (EFTModMain.SubAttachment sub : EFTModMain.parseSubAttachments(data)) {
            if (!sub.mount().equalsIgnoreCase(mountName)) continue;
            String name = sub.subAttName().toLowerCase(Locale.ROOT);
            return EFT_MOUNT_ICONS.computeIfAbsent("sub:" + name, k -> {
                // Find the custom model data index whose attachment name matches.
                for (int cmd = 101; cmd <= 105; cmd++) {
                    if (name.equals(EFTModMain.getAttachmentName(cmd))) {
                        class_1799 stack = new class_1799(class_1802.field_23254);
                        // Sets the custom model data float list to the matching index so the item
                        // renders with that model.
                        stack.method_57379(class_9334.field_49637, new class_9280(List.of((float) cmd), List.of(), List.of(), List.of()));
                        return stack;
                    }
                }
                return class_1799.field_8037;
            });
        }
        return class_1799.field_8037;
    }

    /**
     * Draws a line as a rotated filled rectangle: translate to the start point, rotate by the
     * angle of the segment, then draw along the x axis.
     */
    @Unique private static void eft$line(class_332 g, float x0, float y0, float x1, float y1, int color) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // Segments shorter than half a pixel are skipped; this also covers the zero-length callout
        // line.
        if (length < 0.5f) return;

        // Undo the GUI scale while drawing so the line is one physical pixel thick.
        float guiScale = Math.max(1, class_310.method_1551().method_22683().method_4495());
        g.method_51448().pushMatrix();
        g.method_51448().translate(x0, y0);
        g.method_51448().rotate((float) Math.atan2(dy, dx));
        g.method_51448().scale(1f / guiScale, 1f / guiScale);
        // The width is multiplied back by the scale, so the length on screen is unchanged; a
        // length of 25 at scale 2 becomes a 50-by-1 fill in physical pixels.
        g.method_25294(0, 0, Math.round(length * guiScale), 1, color);
        g.method_51448().popMatrix();
    }

    @Inject(method = "method_1753", at = @At("RETURN"))
    private void eft$renderLootPrompt(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        LootPrompt.render(guiGraphics);
    }

    /**
     * Texture used as the tinted fill for the limb diagram outlines.
     */
    @Unique private static final class_2960 PISTOL_DOT = class_2960.method_60655("eftmod", "textures/gui/pistolsight.png");

    @Unique
    private static void renderDebugPoints(class_332 guiGraphics) {
        // Screen point published by EFTModMain; nothing is drawn until it has been set.
        class_241 reticle = EFTModMain.RETICLE_SCREEN_POINT;
        if (reticle == null) return;
        int size = 12;
        // Centres a 12-pixel quad on the point.
        int x = (int) reticle.field_1343 - size / 2;
        int y = (int) reticle.field_1342 - size / 2;
        guiGraphics.method_25290(EFTModMain.LASER_PIPELINE, EFTModMain.TRACER_TEXTURE, x, y, 0.0f, 0.0f, size, size, 1, 1);
    }

    @Unique
    private static int getReticleColor() {
        // A pending red flag becomes a three-call countdown and is cleared, so one hit shows red
        // for three calls: the countdown goes 3, 2, 1, 0 and the fourth call falls through.
        if (EFTModMain.isHUDRed) {
            EFTModMain.tickCountdown = 3;
            EFTModMain.isHUDRed = false;
        }
        if(EFTModMain.tickCountdown > 0) {
            EFTModMain.tickCountdown--;
            return 0xFFFF0000;
        }
        // Yellow while reloading and white otherwise, but only after any red countdown has run
        // out.
        if(EFTModMain.isReloading) {
            return 0xFFFFFF00;
        }
        return 0xFFFFFFFF;
    }

    /**
     * Cancels at HEAD on every call, so the target method's own body is skipped and only the debug
     * point may be drawn.
     */
    @Inject(method = "method_1736", at = @At(value = "HEAD", target = "Lnet/minecraft/class_329;method_1753(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V"), cancellable = true)
    void renderProxy(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        // The debug point is drawn only while TweakCommand.x1 is above 1.1.
        if (TweakCommand.x1 > 1.1f) {
            renderDebugPoints(guiGraphics);
        }
        ci.cancel();
    }

    // Fade-out animation state for the hotbar
    @Unique private float hudSlide = 0.0f; // 0.0 = fully visible, 1.0 = fully hidden
    /**
     * Eased limb diagram fade, 0 visible to 1 hidden, kept separate from hudSlide because its
     * timing setting differs.
     */
    @Unique private float limbFade  = 0.0f;
    /**
     * The same 1500 ms ramp length is used for both the hotbar slide and the limb fade.
     */
    @Unique private static final float LIMB_FADE_DURATION_MS = 1500;

    // Redirect the vanilla experience-level text render to a no-op.
    @Redirect(method = "method_55805",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_11223;method_70866(Lnet/minecraft/class_332;Lnet/minecraft/class_327;I)V"))
    private void eft$disableXpText(class_332 gfx, class_327 font, int level) {
        // no-op: drop the experience-level text entirely
    }

    // Hide vanilla armor bar
    @Inject(method = "method_58478", at = @At("HEAD"), cancellable = true)
    private static void eft$hideArmor(class_332 guiGraphics, class_1657 player, int i, int j, int k, int l, CallbackInfo ci) {
        ci.cancel();
    }

    // Hide vanilla health hearts
    @Inject(method = "method_37298", at = @At("HEAD"), cancellable = true)
    private void eft$hideHealth(class_332 guiGraphics, class_1657 player, int i, int j, int k, int l, float f, int m, int n, int o, boolean bl, CallbackInfo ci) {
        ci.cancel();
    }

    // Hide vanilla hunger bar
    @Inject(method = "method_58477", at = @At("HEAD"), cancellable = true)
    private void eft$hideFood(class_332 guiGraphics, class_1657 player, int i, int j, CallbackInfo ci) {
        ci.cancel();
    }

    /**
     * Runs before the main HUD method; it leaves a matrix pushed that onRenderMainHudReturn pops.
     */
    @Inject(method = "method_55805", at = @At("HEAD"), cancellable = true)
    private void onRenderMainHud(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;

        // Time since the last hotbar interaction recorded in EFTModMain drives the slide target.
        long idleMillis = System.currentTimeMillis() - EFTModMain.lastHotbarInteractionTime;

        // Target visibility: 0.0=visible, 1.0=hidden
        float target;
        float fadeStart = EFTModMain.hudFadeStartMs;
        final float fadeDuration = LIMB_FADE_DURATION_MS;

        if (fadeStart < 0) {
            target = 0.0f; // Always visible
        } else {
            if (idleMillis <= fadeStart) {
                target = 0.0f;
            } else {
                // Linear ramp after the delay; with fadeStart 5000 and 5750 ms idle, p is 0.5 and
                // the target is half hidden.
                float p = (float)(idleMillis - fadeStart) / fadeDuration;
                target = Math.min(p, 1.0f);
            }
        }

        // Lerp logic for smooth slide
        hudSlide += (target - hudSlide) * 0.08f;

        // When almost fully hidden, the vanilla method is cancelled; a HEAD cancel returns before
        // the RETURN injection runs, so no matrix is pushed here and the limb HUD is drawn
        // directly instead.
        if (hudSlide >= 0.99f) {
            renderLimbHud(guiGraphics);
            ci.cancel();
            return;
        }

        // Slide down by up to 50 pixels
        guiGraphics.method_51448().pushMatrix();
        // hudSlide 0.5 shifts everything drawn by the vanilla method down by 25 pixels.
        guiGraphics.method_51448().translate(0, hudSlide * 50.0f);
    }

    @Inject(method = "method_55805", at = @At("RETURN"))
    private void onRenderMainHudReturn(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        // Pops the matrix pushed at HEAD before drawing the limb HUD, so the diagram is not
        // shifted with the hotbar.
        guiGraphics.method_51448().popMatrix();
        renderLimbHud(guiGraphics);
    }

    // Helper to calculate the average HP of all 7 limbs (0.0 to 1.0)
    @Unique
    private float getTotalHpNormalized() {
        // Unweighted mean of the seven normalised limb values; it is compared against
        // limbHudAlwaysVisibleThreshold.
        float total = 0;
        total += getLimbHealth(LimbData.Limb.HEAD);
        total += getLimbHealth(LimbData.Limb.THORAX);
        total += getLimbHealth(LimbData.Limb.STOMACH);
        total += getLimbHealth(LimbData.Limb.LEFT_ARM);
        total += getLimbHealth(LimbData.Limb.RIGHT_ARM);
        total += getLimbHealth(LimbData.Limb.LEFT_LEG);
        total += getLimbHealth(LimbData.Limb.RIGHT_LEG);
        return total / 7.0f;
    }

    // Normalized HP (current / max) of a limb
    @Unique
    private static float getLimbHealth(LimbData.Limb limb) {
        // Maps each limb to the numeric id LimbData uses; any limb outside the seven listed counts
        // as 0.
        int limbId = -1;
        if (limb == LimbData.Limb.HEAD) {
            limbId = 0;
        } else if (limb == LimbData.Limb.LEFT_ARM) {
            limbId = 1;
        } else if (limb == LimbData.Limb.RIGHT_ARM) {
            limbId = 2;
        } else if (limb == LimbData.Limb.THORAX) {
            limbId = 3;
        } else if (limb == LimbData.Limb.STOMACH) {
            limbId = 4;
        } else if (limb == LimbData.Limb.LEFT_LEG) {
            limbId = 5;
        } else if (limb == LimbData.Limb.RIGHT_LEG) {
            limbId = 6;
        }
        if (limbId == -1) return 0.0f;
        LimbData limbData = LimbData.getLimbData(limbId);
        // Float division gives a fraction of max HP, for example 35 of 70 gives 0.5.
        return (float) limbData.hp() / LimbData.getMaxHP(limbId);
    }

    @Unique
    private float computeLimbFade() {
        // limbHudFadeStartMs < 0 means always visible
        if (EFTModMain.limbHudFadeStartMs < 0) {
            // fade toward 0 (visible) when always-on
            limbFade += (0.0f - limbFade) * 0.08f;
            return limbFade;
        }
        long idleMillis = System.currentTimeMillis() - EFTModMain.lastHotbarInteractionTime;
        float fadeStart = EFTModMain.limbHudFadeStartMs;
        float target = 0.0f;
        // Same ramp as the hotbar but with its own start delay; at or before the delay the target
        // is 0.
        if (idleMillis > fadeStart) {
            float p = (float)(idleMillis - fadeStart) / LIMB_FADE_DURATION_MS;
            target = Math.min(p, 1.0f);
        }
        limbFade += (target - limbFade) * 0.08f;
        return limbFade;
    }

    @Unique
    private static int getLimbColor(float hp, float alphaMul) {
        // Clamped first, so out-of-range HP cannot push the channels outside 0 to 255.
        hp = Math.max(0.0f, Math.min(1.0f, hp));
        int r, g, b = 0;
        // Zero HP is black; only b is set by the declaration, so r and g are assigned in every
        // branch.
        if (hp <= 0.0f) { r = 0; g = 0; }
        else if (hp > 0.5f) {
            // Above half HP red rises while green stays full: 0.75 gives t 0.5, red 127,
            // yellow-green. At or below half, green falls: 0.25 gives red 255, green 127.
            float t = (1.0f - hp) * 2.0f;
            r = (int)(255 * t);
            g = 255;
        } else {
            float t = hp * 2.0f;
            r = 255;
            g = (int)(255 * t);
        }
        // Fade inverts into alpha, so fade 0 is opaque (255) and fade 1 is transparent.
        int a = (int)(255 * (1.0f - alphaMul));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // Monochrome mode: grey shade by hp; otherwise green-to-red by hp
    @Unique
    private int getLimbColorWithMode(float hp, float fade) {
        if (EFTModMain.limbHudMonochrome) {
            int a = (int)(255 * (1.0f - fade));
            // Grey level follows HP directly and is not clamped here: 0.5 gives 127 on all three
            // channels.
            int v = (int)(255 * hp);
            return (a << 24) | (v << 16) | (v << 8) | v;
        }
        return getLimbColor(hp, fade);
    }

    @Unique
    private void drawRectOutline(class_332 g, int x, int y, int w, int h, int color) {
        // Four 1-pixel strips; the bottom and right strips sit inside the w by h area.
        drawLine(g, x, y, w, 1, color);           // top
        drawLine(g, x, y + h - 1, w, 1, color);   // bottom
        drawLine(g, x, y, 1, h, color);           // left
        drawLine(g, x + w - 1, y, 1, h, color);   // right
    }

    // Draws a tinted rectangle using the dot texture
    @Unique
    private void drawLine(class_332 g, int x, int y, int w, int h, int color) {
        g.method_25291(class_10799.field_56879, PISTOL_DOT, x, y, 0.0f, 0.0f, w, h, 1, 1, color);
    }

    @Unique
    private void drawGlowRect(class_332 g, int x, int y, int w, int h, int baseColor) {
        // Splits the colour so fainter copies can reuse the RGB with reduced alpha.
        int alpha = (baseColor >> 24) & 0xFF;
        int rgb   = baseColor & 0x00FFFFFF;

        for (int i = 1; i <= 3; i++) {
            // Three rings outside the box at 1/4, 1/8 and 1/12 of the base alpha; for alpha 255
            // that is 63, 31 and 21.
            int a = (int)(alpha * (0.25f / i));
            int color = (a << 24) | rgb;
            drawRectOutline(g, x - i, y - i, w + i * 2, h + i * 2, color);
        }
        // The full-strength outline is drawn last, on top of the rings.
        drawRectOutline(g, x, y, w, h, baseColor);
    }
    // Limb HUD rendering; body centered around x 26, starting at y 11.
    @Unique
    private void renderLimbHud(class_332 g) {
        final int centerX = 26;
        final int baseY   = 11;

        float totalHp = getTotalHpNormalized();
        // At or below the health threshold the diagram is forced fully visible and computeLimbFade
        // is not called, so limbFade stays frozen and resumes from its old value once health rises
        // above it.
        float fade = (totalHp <= EFTModMain.limbHudAlwaysVisibleThreshold) ? 0.0f : computeLimbFade();

        // Dimensions
        final int headW = 8,  headH = 8;
        final int thorW = 10, thorH = 8;
        final int stomW = 10, stomH = 6;
        final int armW  = 4,  armH  = 14;
        final int legW  = 4,  legH  = 15;

        // Head
        drawGlowRect(g, centerX - headW / 2, baseY, headW, headH,
                getLimbColorWithMode(getLimbHealth(LimbData.Limb.HEAD), fade));

        // Thorax starts two pixels below the head, at y 21 with the defaults.
        final int thorY = baseY + headH + 2;
        drawGlowRect(g, centerX - thorW / 2, thorY, thorW, thorH,
                getLimbColorWithMode(getLimbHealth(LimbData.Limb.THORAX), fade));

        final int stomY = thorY + thorH + 1;
        drawGlowRect(g, centerX - stomW / 2, stomY, stomW, stomH,
                getLimbColorWithMode(getLimbHealth(LimbData.Limb.STOMACH), fade));

        // Arms start level with the thorax top; the right arm is drawn at x 16, left of the
        // thorax, and the left arm at x 32, to its right.
        final int armY = thorY;
        drawGlowRect(g, centerX - thorW / 2 - armW - 1, armY, armW, armH,
                getLimbColorWithMode(getLimbHealth(LimbData.Limb.RIGHT_ARM), fade));

        drawGlowRect(g, centerX + thorW / 2 + 1, armY, armW, armH,
                getLimbColorWithMode(getLimbHealth(LimbData.Limb.LEFT_ARM), fade));

        // Legs start one pixel below the stomach, at y 37; the right leg is at x 21 and the left
        // at x 27, one pixel either side of the centre.
        final int legY = stomY + stomH + 1;
        drawGlowRect(g, centerX - legW - 1, legY, legW, legH,
                getLimbColorWithMode(getLimbHealth(LimbData.Limb.RIGHT_LEG), fade));

        drawGlowRect(g, centerX + 1, legY, legW, legH,
                getLimbColorWithMode(getLimbHealth(LimbData.Limb.LEFT_LEG), fade));
    }
}
