// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** a frame pass */
public class class_9916 {
    /** transientResource(name, descriptor) */
    public class_9925<class_276> method_61930(String name, class_9923 desc) { return new class_9925<>(); }
    /** markToBeCulled(false) / disableCulling */
    public void method_61924() { }
    /** setRenderer */
    public void method_61929(Runnable renderer) { }
}
