// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_10799 {
    private static com.mojang.blaze3d.pipeline.RenderPipeline.Snippet snip(String p) { return com.mojang.blaze3d.pipeline.RenderPipeline.builder().withLocation(class_2960.method_60655("minecraft", p)).buildSnippet(); }
    /** snippets the mod builds its pipelines from (matrices/fog/globals, terrain, entity, gui, ...) */
    public static final com.mojang.blaze3d.pipeline.RenderPipeline.Snippet field_60127 = snip("pipeline/matrices_fog_snippet"), field_60128 = snip("pipeline/matrices_fog_light_snippet"),
        field_56853 = snip("pipeline/terrain_snippet"), field_56854 = snip("pipeline/position_tex_snippet"), field_60125 = snip("pipeline/matrices_color_fog_snippet"), field_56864 = snip("pipeline/gui_snippet");
    /** GUI_TEXTURED */ public static final com.mojang.blaze3d.pipeline.RenderPipeline field_56883 = com.mojang.blaze3d.pipeline.RenderPipeline.builder().withLocation(class_2960.method_60655("minecraft", "pipeline/gui_textured")).build();
    /** the textured GUI pipeline HudMixin tints its dot with */ public static final com.mojang.blaze3d.pipeline.RenderPipeline field_56879 = com.mojang.blaze3d.pipeline.RenderPipeline.builder().withLocation(class_2960.method_60655("minecraft", "pipeline/gui_textured_tinted")).build();
}
