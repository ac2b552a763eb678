/*
 * Draws one frame after joining, then checks that no error line was printed and that the texture
 * manager now holds a texture under ScopeRenderer.scopeTextureId.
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
}
