/*
 * Draws a custom crosshair image over the client's screen. Four texture references under the
 * eftmod namespace are built once as constants. renderCustomCrosshair binds one of them through
 * the static client held by EFTModMain, then draws it with the context it is given.
 */
package com.gmail.minecraftandmoar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class CustomInGameHud{
    /**
     * Each texture constant is built once at class load. They differ only in the path under
     * textures/gui.
     */
    private static final class_2960 CUSTOM_CROSSHAIR_TEXTURE = class_2960.method_60655("eftmod", "textures/gui/hp.png");
    private static final class_2960 CUSTOM_CROSSHAIR_TEXTURE2 = class_2960.method_60655("eftmod", "textures/gui/lp.png");
    private static final class_2960 CUSTOM_CROSSHAIR_TEXTURE3 = class_2960.method_60655("eftmod", "textures/gui/g36.png");
    private static final class_2960 CUSTOM_CROSSHAIR_TEXTURE4 = class_2960.method_60655("eftmod", "textures/gui/pistolsight.png");


    public void renderCustomCrosshair(class_332 context) {
        class_2960 toUse = CUSTOM_CROSSHAIR_TEXTURE4;
        // The texture is bound before drawing. EFTModMain.client must already be set when this
        // runs, since it is dereferenced here.
        EFTModMain.client.method_1531().method_22813(toUse);

        // 绘制自定义准星
        context.method_25291(toUse, 0, 0, -90, 0, 0, context.method_51421(), context.method_51443(), context.method_51421(), context.method_51443());
    }
}
