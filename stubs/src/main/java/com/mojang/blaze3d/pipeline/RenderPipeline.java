// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
    private final net.minecraft.class_2960 location;
    /**
     * Falls back to quads when no vertex format is given, where the real builder requires a vertex
     * format.
     */
    private com.mojang.blaze3d.vertex.VertexFormat.class_5596 mode = com.mojang.blaze3d.vertex.VertexFormat.class_5596.field_27382;
    RenderPipeline(net.minecraft.class_2960 location) { this.location = location; }
    /** the draw mode given with the vertex format (quads when none was given) */
    public com.mojang.blaze3d.vertex.VertexFormat.class_5596 getVertexFormatMode() { return mode; }
    public net.minecraft.class_2960 getLocation() { return location; }
    /**
     * Only the location and draw mode are copied from snippets; every other setting is dropped.
     */
    public static Builder builder(Snippet... snippets) { Builder b = new Builder(); for (Snippet s : snippets) { if (s.location != null) b.location = s.location; if (s.mode != null) b.mode = s.mode; } return b; }
    /** a part of a pipeline's settings; the stand-in keeps only the location */
    public static class Snippet {
        final net.minecraft.class_2960 location;
        com.mojang.blaze3d.vertex.VertexFormat.class_5596 mode;
        Snippet(net.minecraft.class_2960 location) { this.location = location; }
    }
    /** settings are accepted and dropped: nothing is drawn */
    public static class Builder {
        net.minecraft.class_2960 location;
        com.mojang.blaze3d.vertex.VertexFormat.class_5596 mode;
        public Builder withLocation(net.minecraft.class_2960 l) { location = l; return this; }
        public Builder withVertexShader(net.minecraft.class_2960 id) { return this; }
        public Builder withFragmentShader(net.minecraft.class_2960 id) { return this; }
        public Builder withShaderDefine(String name) { return this; }
        public Builder withShaderDefine(String name, int v) { return this; }
        public Builder withShaderDefine(String name, float v) { return this; }
        public Builder withSampler(String name) { return this; }
        public Builder withUniform(String name, net.minecraft.class_10789 type) { return this; }
        public Builder withBlend(BlendFunction blend) { return this; }
        public Builder withCull(boolean cull) { return this; }
        public Builder withDepthWrite(boolean write) { return this; }
        public Builder withColorWrite(boolean write) { return this; }
        public Builder withColorWrite(boolean color, boolean alpha) { return this; }
        public Builder withDepthTestFunction(com.mojang.blaze3d.platform.DepthTestFunction f) { return this; }
        public Builder withDepthBias(float scale, float constant) { return this; }
        public Builder withVertexFormat(com.mojang.blaze3d.vertex.VertexFormat format, com.mojang.blaze3d.vertex.VertexFormat.class_5596 mode) { this.mode = mode; return this; }
        /**
         * Builds without checking anything, where the real builder throws when the location,
         * shaders or vertex format are missing.
         */
        public RenderPipeline build() { RenderPipeline p = new RenderPipeline(location); if (mode != null) p.mode = mode; return p; }
        public Snippet buildSnippet() { Snippet s = new Snippet(location); s.mode = mode; return s; }
    }
}
