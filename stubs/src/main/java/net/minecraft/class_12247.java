// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** RenderSetup: a pipeline with its textures by sampler name and flags. */
public class class_12247 {
    public final com.mojang.blaze3d.pipeline.RenderPipeline pipeline;
    public final java.util.Map<String, class_2960> textures;
    private class_12247(com.mojang.blaze3d.pipeline.RenderPipeline pipeline, java.util.Map<String, class_2960> textures) { this.pipeline = pipeline; this.textures = textures; }
    /** builder(pipeline) */
    public static Builder method_75927(com.mojang.blaze3d.pipeline.RenderPipeline pipeline) { return new Builder(pipeline); }
    /** The setup builder (its class is not named by the mod): flags are accepted and dropped. */
    public static class Builder {
        private final com.mojang.blaze3d.pipeline.RenderPipeline pipeline;
        private final java.util.Map<String, class_2960> textures = new java.util.LinkedHashMap<>();
        Builder(com.mojang.blaze3d.pipeline.RenderPipeline pipeline) { this.pipeline = pipeline; }
        /** texture(samplerName, id) */
        public Builder method_75934(String sampler, class_2960 id) { textures.put(sampler, id); return this; }
        public Builder method_75928() { return this; }
        public Builder method_75931(class_12246 layering) { return this; }
        public Builder method_75932(class_4750 outline) { return this; }
        public Builder method_75935() { return this; }
        public Builder method_75936() { return this; }
        public Builder method_75937() { return this; }
        /** build */
        public class_12247 method_75938() { return new class_12247(pipeline, java.util.Map.copyOf(textures)); }
    }
    /** OutlineMode */
    public enum class_4750 { field_21853, field_21854, field_21855 }
}

