// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The view area: the render sections around the camera (none in the stand-in). */
public class class_769 implements com.gmail.minecraftandmoar.mixin.ViewAreaInvoker {
    @Override public class_846.class_851 tarkraft$getRenderSectionAt(class_2338 pos) { return method_3323(pos); }
    @Override public class_846.class_851 tarkraft$getRenderSection(long node) { return method_62963(node); }
    /** the section at a block position */
    class_846.class_851 method_3323(class_2338 pos) { return null; }
    /** the section for a packed section position */
    class_846.class_851 method_62963(long node) { return null; }
    /** the sections (none in the stand-in) */
    public class_846.class_851[] field_4150 = new class_846.class_851[0];
}
