// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** TitleScreen */
public class class_442 extends class_437 {
    public class_442() { super(class_2561.method_43470("Minecraft")); }
}
