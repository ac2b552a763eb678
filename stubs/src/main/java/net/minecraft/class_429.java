// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** OptionsScreen */
public class class_429 extends class_437 {
    /**
     * Parent and options are dropped here.
     */
    public class_429(class_437 parent, class_315 options) { super(class_2561.method_43470("Options")); }
}
