// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_3959 {
    final class_243 start, end;
    /**
     * Shape, fluid handling and entity are ignored here, unlike the game's context.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1297 entity) { this.start = start; this.end = end; }
    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_3726 context) { this.start = start; this.end = end; }
    /** FluidHandling: NONE, SOURCE_ONLY, ANY */
    public enum class_242 { field_1348, field_1345, field_1347 }
    /** ShapeType: COLLIDER, OUTLINE, VISUAL */
    public enum class_3960 { field_17558, field_17559, field_23142 }
}

