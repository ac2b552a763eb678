// Stand-in for the host (Minecraft client): only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final java.util.List<String> names;
    VertexFormat(java.util.List<String> names) { this.names = names; }
    public java.util.List<String> getElementAttributeNames() { return names; }
    public static Builder builder() { return new Builder(); }
    public static class Builder {
        private final java.util.List<String> names = new java.util.ArrayList<>();
        /**
         * Only the name is kept and the element is dropped, so this format has no offsets or
         * vertex size.
         */
        public Builder add(String name, VertexFormatElement e) { names.add(name); return this; }
        public VertexFormat build() { return new VertexFormat(java.util.List.copyOf(names)); }
    }
    /** DrawMode: field_27379 TRIANGLES, field_27382 QUADS (others as the callers name them) */
    public enum class_5596 { field_27377, field_27378, field_27379, field_27380, field_27381, field_27382 }
    /** IndexType */
    public enum class_5595 { field_27372, field_27373 }
}
