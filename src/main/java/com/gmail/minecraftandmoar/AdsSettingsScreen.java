/*
 * Builds a scrollable client settings screen whose sliders and buttons write straight into static
 * fields of other classes (EFTModMain, StanceHud, ShadowCasters, StanceClient, TarkPerf). Each
 * slider maps its 0–1 position to a setting, and each button flips or cycles a value and rewrites
 * its own label. Changes that affect cached render data also set dirty flags or request an LOD
 * clear, so the renderers rebuild. Closing the screen or pressing Done saves through ClientConfig
 * and returns to the parent screen. The scroll offset is kept across re-initialisation by shifting
 * every widget's y position.
 */
package com.gmail.minecraftandmoar;

import com.gmail.minecraftandmoar.gui.StanceHud;
import com.gmail.minecraftandmoar.render.ShadowCasters;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class AdsSettingsScreen extends class_437 {
    /**
     * Screen to show again when this one closes, both from close handling and from the Done
     * button.
     */
    private final class_437 parent;

    // Scroll state
    private int scrollOffset = 0;
    /**
     * Largest allowed scrollOffset in pixels; 0 means all rows fit and scrolling is passed to the
     * superclass.
     */
    private int maxScroll = 0;

    public AdsSettingsScreen(class_437 parent) {
        // The title is a fixed literal; the row labels are built separately by each widget.
        super(class_2561.method_43470("Tarkraft Settings"));
        this.parent = parent;
    }

    @Override
    public void method_25419() {
        // Save settings when the screen closes
        ClientConfig.save();
        // Runs only after the save, so the parent screen returns with settings already written.
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // With nothing to scroll, the event goes to the default handling.
        if (maxScroll <= 0) return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        int before = scrollOffset;
        // One wheel notch moves 20 px. For example, with scrollOffset 100 and verticalAmount -1
        // the offset becomes 120, clamped to [0, maxScroll].
        scrollOffset = class_3532.method_15340(scrollOffset - (int)(verticalAmount * 20), 0, maxScroll);
        // A positive moved value shifts widgets down and a negative one shifts them up. In the
        // example above moved is -20, so every widget rises 20 px.
        int moved = before - scrollOffset;
        if (moved != 0) {
            for (class_364 e : this.method_25396()) {
                // Only positioned widgets are moved; other children have no y position to adjust.
                if (!(e instanceof class_339 cw)) continue;
                cw.method_46419(cw.method_46427() + moved);
            }
        }
        return true;
    }

    @Override
    protected void method_25426() {
        // Rows form a 200 px wide column centred horizontally, starting 110 px above the vertical
        // centre.
        int x = this.field_22789 / 2 - 100;
        int y = this.field_22790 / 2 - 110;
        int step = 24; // row spacing

        // HUD fade controls
        this.method_37063(new class_357(x, y, 200, 20, class_2561.method_43470("HUD Fade Start: "), 
            EFTModMain.hudFadeStartMs < 0 ? 0.0 : EFTModMain.hudFadeStartMs / 10000.0f) {
            { method_25346(); }
            @Override
            protected void method_25346() {
                // A slider at 0 means disabled. Any other value v is shown as whole seconds (v *
                // 10), so 0.5 shows 5s.
                if (this.field_22753 == 0.0) {
                    this.method_25355(class_2561.method_43470("HUD Fade: Disabled"));
                } else {
                    this.method_25355(class_2561.method_43470("HUD Fade Start: " + (int)(this.field_22753 * 10) + "s"));
                }
            }
            @Override
            protected void method_25344() {
                // Stores -1 for disabled, else v * 10000 ms; 0.5 becomes 5000 ms. A stored
                // negative value opens the slider at 0.
                EFTModMain.hudFadeStartMs = this.field_22753 == 0.0 ? -1.0f : (float)(this.field_22753 * 10000);
            }
        });
        y += step;
        this.method_37063(new class_357(x, y, 200, 20, class_2561.method_43470("Limb Fade Start: "),
            EFTModMain.limbHudFadeStartMs < 0 ? 0.0 : EFTModMain.limbHudFadeStartMs / 10000.0f) {
            { method_25346(); }
            @Override
            protected void method_25346() {
                if (this.field_22753 == 0.0) {
                    this.method_25355(class_2561.method_43470("Limb Fade: Disabled"));
                } else {
                    this.method_25355(class_2561.method_43470("Limb Fade Start: " + (int)(this.field_22753 * 10) + "s"));
                }
            }
            @Override
            protected void method_25344() {
                // Same mapping as the HUD fade slider: 0 gives -1 (disabled), and 0.35 gives 3500
                // ms.
                EFTModMain.limbHudFadeStartMs = this.field_22753 == 0.0 ? -1.0f : (float)(this.field_22753 * 10000);
            }
        });

        // Limb HUD always visible below this HP fraction (0–100%)
        y += step;
        {
            double initValue = EFTModMain.limbHudAlwaysVisibleThreshold;
            // There is no label-refresh initialiser here because the full label is passed in
            // already. The slider value is the HP fraction itself, so 0.25 shows and stores 25%.
            this.method_37063(new class_357(x, y, 200, 20,
                    class_2561.method_43470("Limb HUD Always Visible: " + (int)(EFTModMain.limbHudAlwaysVisibleThreshold * 100) + "% HP"),
                    initValue) {
                @Override
                protected void method_25346() {
                    int pct = (int)(this.field_22753 * 100);
                    this.method_25355(class_2561.method_43470("Limb HUD Always Visible: " + pct + "% HP"));
                }
                @Override
                protected void method_25344() {
                    EFTModMain.limbHudAlwaysVisibleThreshold = (float)this.field_22753;
                }
            });
        }

        // Limb HUD mode toggle
        y += step;
        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Limb HUD Mode: " + (EFTModMain.limbHudMonochrome ? "Monochrome" : "Color")),
            button -> {
                // Flips the flag, then rebuilds the label from the new value so the text always
                // matches the state.
                EFTModMain.limbHudMonochrome = !EFTModMain.limbHudMonochrome;
                button.method_25355(class_2561.method_43470("Limb HUD Mode: " + (EFTModMain.limbHudMonochrome ? "Monochrome" : "Color")));
            })
            .method_46434(x, y, 200, 20)
            .method_46431()
        );

        // Stance HUD Fade Start Slider
        y += step;
        // The start position inverts the label mapping: 2000 ms gives (2000-500)/9500 ≈ 0.16. The
        // lower clamp of 0.01 keeps any non-negative delay from opening at 0, which would read as
        // Always Shown.
        this.method_37063(new class_357(x, y, 200, 20, class_2561.method_43470("Stance HUD Fade: "), 
            StanceHud.fadeDelayMs < 0 ? 0.0 : class_3532.method_15363((StanceHud.fadeDelayMs - 500.0f) / 9500.0f, 0.01f, 1.0f)) {
            { method_25346(); }
            @Override
            protected void method_25346() {
                if (this.field_22753 == 0.0) {
                    this.method_25355(class_2561.method_43470("Stance HUD Fade: Always Shown"));
                } else {
                    // Maps 0–1 onto 0.5–10 s; 0.5 gives 0.5 + 4.75 = 5.25 s, shown as 5.2s or 5.3s
                    // by %.1f.
                    float seconds = (float)(0.5 + this.field_22753 * 9.5);
                    this.method_25355(class_2561.method_43470(String.format("Stance HUD Fade: %.1fs", seconds)));
                }
            }
            @Override
            protected void method_25344() {
                // The label's seconds times 1000, so 5.25 s becomes 5250 ms; 0 stores -1 for
                // always shown.
                StanceHud.fadeDelayMs = this.field_22753 == 0.0 ? -1.0f : (float)((0.5 + this.field_22753 * 9.5) * 1000);
            }
        });

        // ADS Mode Button
        y += step;
        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("ADS Mode: " + (EFTModMain.adsToggleMode ? "Toggle" : "Hold")),
            button -> {
                EFTModMain.adsToggleMode = !EFTModMain.adsToggleMode;
                button.method_25355(class_2561.method_43470("ADS Mode: " + (EFTModMain.adsToggleMode ? "Toggle" : "Hold")));
            })
            .method_46434(x, y, 200, 20)
            .method_46431()
        );

        // Gas Effects Button
        y += step;
        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Gas Effects: " + (EFTModMain.gasEffectsEnabled ? "Enabled" : "Disabled")),
            button -> {
                EFTModMain.gasEffectsEnabled = !EFTModMain.gasEffectsEnabled;
                button.method_25355(class_2561.method_43470("Gas Effects: " + (EFTModMain.gasEffectsEnabled ? "Enabled" : "Disabled")));
            })
            .method_46434(x, y, 200, 20)
            .method_46431()
        );

        // Shadows: the shadow toggle, plus "All Shadows", which switches
        // shadows and shadow casters together.

        y += step;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Shadows: " + (EFTModMain.SHADOWS_ENABLED ? "Enabled" : "Disabled")),
                button -> {
                    EFTModMain.SHADOWS_ENABLED = !EFTModMain.SHADOWS_ENABLED;
                    // The dirty flags make the sun, flashlight and laser depth data and the point
                    // lights rebuild under the new shadow setting.
                    ScopeRenderer.sunTerrainShadowDataDirty = true;
                    ScopeRenderer.flashShadowDataDirty = true;
                    ScopeRenderer.laserDepthDataDirty = true;
                    EFTModMain.pointLightsDirty = true;
                    button.method_25355(class_2561.method_43470("Shadows: " + (EFTModMain.SHADOWS_ENABLED ? "Enabled" : "Disabled")));
                })
                .method_46434(x, y, 200, 20)
                .method_46431()
        );

        y += step;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("All Shadows: " + (EFTModMain.SHADOWS_ENABLED && ShadowCasters.enabled ? "Enabled" : "Disabled")),
                button -> {
                    // The result is true unless both flags are already on. If either is off, one
                    // press turns both on; if both are on, it turns both off.
                    boolean next = !EFTModMain.SHADOWS_ENABLED || !ShadowCasters.enabled;
                    EFTModMain.SHADOWS_ENABLED = next;
                    ShadowCasters.enabled = next;
                    ScopeRenderer.sunTerrainShadowDataDirty = true;
                    ScopeRenderer.flashShadowDataDirty = true;
                    ScopeRenderer.laserDepthDataDirty = true;
                    EFTModMain.pointLightsDirty = true;
                    button.method_25355(class_2561.method_43470("All Shadows: " + (EFTModMain.SHADOWS_ENABLED && ShadowCasters.enabled ? "Enabled" : "Disabled")));
                })
                .method_46434(x, y, 200, 20)
                .method_46431()
        );

        // World lighting toggle
        y += step;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Lights: " + (TarkPerf.lightsOn() ? "Enabled" : "Disabled")),
                button -> {
                    // The label reads the state back from TarkPerf after setting it rather than
                    // assuming the toggle took effect.
                    TarkPerf.setLights(!TarkPerf.lightsOn());
                    button.method_25355(class_2561.method_43470("Lights: " + (TarkPerf.lightsOn() ? "Enabled" : "Disabled")));
                })
                .method_46434(x, y, 200, 20)
                .method_46431()
        );

        // Shadow render distance slider (8–32 chunks), capped at the
        // detailed render distance.
        y += step;
        // The start position maps 8–32 chunks onto 0–1, so 20 chunks opens at 0.5.
        this.method_37063(new class_357(x, y, 200, 20, class_2561.method_43470("Shadow Render Distance: "),
                class_3532.method_15350((EFTModMain.shadowRenderDistance - 8) / 24.0, 0.0, 1.0)) {
            { method_25346(); }
            @Override
            protected void method_25346() {
                // Converts v to 8 + round(v * 24), then caps it at the detailed render distance.
                // With v = 0.5 that is 20 chunks, but if staticRenderDistance is 16 the label
                // shows 16.
                int chunks = class_3532.method_15340(8 + Math.round((float)this.field_22753 * 24.0f), 8, EFTModMain.staticRenderDistance);
                this.method_25355(class_2561.method_43470("Shadow Render Distance: " + chunks + " chunks"));
            }
            @Override
            protected void method_25344() {
                // Uses the same formula as the label, so the stored value matches what was shown;
                // only the sun terrain shadow data is marked for rebuild.
                EFTModMain.shadowRenderDistance = class_3532.method_15340(8 + Math.round((float)this.field_22753 * 24.0f), 8, EFTModMain.staticRenderDistance);
                ScopeRenderer.sunTerrainShadowDataDirty = true;
            }
        });

        // Player and gun shadow casters toggle
        y += step;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(eft$castersLabel()),
                button -> {
                    ShadowCasters.enabled = !ShadowCasters.enabled;
                    button.method_25355(class_2561.method_43470(eft$castersLabel()));
                })
                .method_46434(x, y, 200, 20)
                .method_46431()
        );

        // Flashlight shadow refresh interval: cycles 1–4,
        // 1 = every frame, N = every Nth frame.
        y += step;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(eft$flashLabel("Own Flashlight Shadows", ShadowCasters.firstPersonFlashInterval)),
                button -> {
                    // Cycles 1→2→3→4→1. A value outside 1–4 falls back into range, for example 7
                    // becomes 4.
                    ShadowCasters.firstPersonFlashInterval = (ShadowCasters.firstPersonFlashInterval % 4) + 1;
                    button.method_25355(class_2561.method_43470(eft$flashLabel("Own Flashlight Shadows", ShadowCasters.firstPersonFlashInterval)));
                })
                .method_46434(x, y, 200, 20)
                .method_46431()
        );

        y += step;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(eft$flashLabel("Other Flashlight Shadows", ShadowCasters.worldFlashInterval)),
                button -> {
                    ShadowCasters.worldFlashInterval = (ShadowCasters.worldFlashInterval % 4) + 1;
                    button.method_25355(class_2561.method_43470(eft$flashLabel("Other Flashlight Shadows", ShadowCasters.worldFlashInterval)));
                })
                .method_46434(x, y, 200, 20)
                .method_46431()
        );

        // LOD Toggle Button
        y += step;
        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("LOD: " + (EFTModMain.lodEnabled ? "Enabled" : "Disabled")),
            button -> {
                EFTModMain.lodEnabled = !EFTModMain.lodEnabled;
                // Turning LOD off asks the LOD renderer to clear what it has already built.
                if (!EFTModMain.lodEnabled) StaticLodRenderer.requestClear();
                button.method_25355(class_2561.method_43470("LOD: " + (EFTModMain.lodEnabled ? "Enabled" : "Disabled")));
            })
            .method_46434(x, y, 200, 20)
            .method_46431()
        );

        // Detailed Render Distance Slider (8–32 chunks); keeps the medium LOD
        // ring at least 4 chunks beyond it.
        y += step;
        this.method_37063(new class_357(x, y, 200, 20, class_2561.method_43470("Detailed Render Distance: "), class_3532.method_15350((EFTModMain.staticRenderDistance - 8) / 24.0, 0.0, 1.0)) {
            { method_25346(); }
            @Override
            protected void method_25346() {
                // Clamped to 8–32, so 0.5 gives 8 + 12 = 20 chunks.
                int v = class_3532.method_15340(8 + Math.round((float)this.field_22753 * 24.0f), 8, 32);
                this.method_25355(class_2561.method_43470("Detailed Render Distance: " + v + " chunks"));
            }
            @Override
            protected void method_25344() {
                EFTModMain.staticRenderDistance = class_3532.method_15340(8 + Math.round((float)this.field_22753 * 24.0f), 8, 32);
                // Pushes the medium LOD ring out to keep it at least 4 chunks past the detailed
                // distance: static 20 raises medium from 22 to 24.
                EFTModMain.mediumLodDistance = Math.max(EFTModMain.mediumLodDistance, EFTModMain.staticRenderDistance + 4);
                class_310 client = class_310.method_1551();
                // Only when a world is loaded; otherwise just the stored setting changes.
                if (client.field_1687 != null) {
                    client.field_1687.method_2935().method_20180(EFTModMain.staticRenderDistance);
                    // Refresh the static map around the player for the new distance
                    StaticMapManager.refreshPlayerArea();
                }
            }
        });

        // LOD Render Distance Button (simple cycle; shift cycles backwards)
        y += step;
        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("LOD Render Distance: " + EFTModMain.lodRenderDistance + " chunks"),
            button -> {
                // Shift is read straight from the GLFW window at click time, because the button
                // callback gets no modifier keys.
                long window = class_310.method_1551().method_22683().method_4490();
                boolean shift = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS ||
                                GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
                int[] vals = {32,64,128,192,256,512};
                int idx = 0;
                // If the current distance is not one of the listed values, idx stays 0, so the
                // next step is 64, or 512 with shift.
                for (int i = 0; i < vals.length; i++) { if (vals[i] == EFTModMain.lodRenderDistance) { idx = i; break; } }
                // Adding vals.length before subtracting keeps the backward step non-negative: from
                // index 0 with shift the result is index 5 (512).
                int next = shift ? (idx + vals.length - 1) % vals.length : (idx + 1) % vals.length;
                EFTModMain.lodRenderDistance = vals[next];
                // Keeps the medium ring inside the LOD distance: with medium 48, switching to 32
                // lowers medium to 32.
                EFTModMain.mediumLodDistance = Math.min(EFTModMain.mediumLodDistance, EFTModMain.lodRenderDistance);
                StaticLodRenderer.requestClear();
                button.method_25355(class_2561.method_43470("LOD Render Distance: " + EFTModMain.lodRenderDistance + " chunks"));
            })
            .method_46434(x, y, 200, 20)
            .method_46431()
        );

        // Medium LOD Distance Slider: ranges from (staticRenderDistance + 4)
        // up to 64 chunks, using the current detailed distance each time.
        final int medMin = EFTModMain.staticRenderDistance + 4;
        y += step;
        // medMin is taken once here only to place the slider. With static 16, min is 20 and the
        // range is 44, so medium 42 opens at 0.5.
        this.method_37063(new class_357(x, y, 200, 20, class_2561.method_43470("Medium LOD Distance: "),
                class_3532.method_15350((double)(EFTModMain.mediumLodDistance - medMin) / (64 - medMin), 0.0, 1.0)) {
            { method_25346(); }
            @Override
            protected void method_25346() {
                // Recomputes min from the current detailed distance on every update instead of
                // using medMin, so the range follows the detailed slider.
                int min = EFTModMain.staticRenderDistance + 4;
                int v = class_3532.method_15340(min + Math.round((float)this.field_22753 * (64 - min)), min, 64);
                this.method_25355(class_2561.method_43470("Medium LOD Distance: " + v + " chunks"));
            }
            @Override
            protected void method_25344() {
                int min = EFTModMain.staticRenderDistance + 4;
                // Uses the same mapping as the label. With min 20, v = 0.5 gives 20 + round(22) =
                // 42 chunks, clamped to [min, 64].
                int v = class_3532.method_15340(min + Math.round((float)this.field_22753 * (64 - min)), min, 64);
                EFTModMain.mediumLodDistance = v;
                StaticLodRenderer.requestClear();
            }
        });

        // Lean Mode Toggle Button
        y += step;
        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Lean Mode: " + (StanceClient.leanToggleMode ? "Toggle" : "Hold")),
            button -> {
                StanceClient.leanToggleMode = !StanceClient.leanToggleMode;
                button.method_25355(class_2561.method_43470("Lean Mode: " + (StanceClient.leanToggleMode ? "Toggle" : "Hold")));
            })
            .method_46434(x, y, 200, 20)
            .method_46431()
        );

        // Done button
        // Compute content height and clamp scroll
        maxScroll = Math.max(0, (y + step + 34) - (this.field_22790 - 12));

        // maxScroll was taken from the last settings row: the Done button sits one step lower plus
        // 10 px with 20 px height, and the bottom margin is 12 px. Since rows start at height/2 -
        // 110, this gives max(0, 392 - height/2); a 480 px tall screen allows 152 px of scrolling.
        y += step;
        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Done"),
            button -> {
                ClientConfig.save();
                class_310.method_1551().method_1507(parent);
            })
            .method_46434(x, y + 10, 200, 20)
            .method_46431()
        );

        // Apply any pending scroll adjustments after widgets created
        scrollOffset = class_3532.method_15340(scrollOffset, 0, maxScroll);
        // Widgets are recreated at unscrolled positions whenever this runs again, so the kept
        // offset, clamped to the new maxScroll, is reapplied by moving everything up.
        if (scrollOffset > 0) {
            for (class_364 e : this.method_25396()) {
                if (!(e instanceof class_339 cw)) continue;
                cw.method_46419(cw.method_46427() - scrollOffset);
            }
        }
    }

    /**
     * Used for both the initial label and the label after each toggle, so the two always agree.
     */
    private static String eft$castersLabel() {
        return "Player & Gun Shadows: " + (ShadowCasters.enabled ? "On" : "Off");
    }

    /**
     * Intervals of 1 or less read Every Frame.
     */
    private static String eft$flashLabel(String name, int interval) {
        if (interval <= 1) return name + ": Every Frame";
        // Only 2 and 3 get special suffixes, so 2 reads Every 2nd Frame and 4 reads Every 4th
        // Frame.
        String suffix = interval == 2 ? "nd" : interval == 3 ? "rd" : "th";
        return name + ": Every " + interval + suffix + " Frame";
    }
}
