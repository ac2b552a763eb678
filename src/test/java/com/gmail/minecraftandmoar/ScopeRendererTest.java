/*
 * Checks the scope capture: one frame after joining registers a texture under the scope id, and
 * the texture's width follows the crop size chosen for each zoom.
 */
package com.gmail.minecraftandmoar;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

class ScopeRendererTest {
    @Test
    void eachFrameCapturesTheViewIntoTheScopeTexture() throws Exception {
        var out = ModHost.run("join", "frame");
        assertTrue(out.stream().noneMatch(l -> l.startsWith("error")), out.toString());
        assertNotNull(class_310.method_1551().method_1531().method_4619(ScopeRenderer.scopeTextureId));
    }

    @Test
    void lowZoomsCropTheViewEachByItsOwnMagnification() {
        var main = class_310.method_1551().method_1522();
        // With a 1920x1080 view, the crop side is 1080 divided by the zoom, truncated: 1.5 gives
        // 720, and 1.9 gives 568.42, so 568.
        main.method_1234(1920, 1080);
        try {
            ScopeRenderer.captureZoomedView(1.5f);
            assertEquals(720, scopeTextureWidth());
            ScopeRenderer.captureZoomedView(1.9f);
            assertEquals(568, scopeTextureWidth());
        } finally {
            // Sets the view back to 854x480 for the other tests.
            main.method_1234(854, 480);
        }
    }

    static int scopeTextureWidth() {
        return class_310.method_1551().method_1531().method_4619(ScopeRenderer.scopeTextureId).method_71659().texture().getWidth(0);
    }
}
