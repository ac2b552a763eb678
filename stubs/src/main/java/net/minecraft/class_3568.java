// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** LightingProvider: no light is computed in the stand-in (the world is not drawn). */
public class class_3568 {
    /** setSectionStatus */
    public void method_15551(class_4076 pos, boolean notReady) {}
    /** setColumnEnabled */
    public void method_20601(class_1923 pos, boolean enabled) {}
    /** enqueueSectionData(type, pos, nibbles) */
    public void method_15558(class_1944 type, class_4076 pos, byte[] nibbles) {}
    /** setRetainData */
    public void method_15512(class_1923 pos, boolean retain) {}
    /** getBottomY / getTopY: light section range, one past the world's sections on each side */
    public int method_31929() { return -5; }
    /**
     * Both bounds are fixed numbers here, while the game derives them from the world's height.
     */
    public int method_31930() { return 21; }
}
