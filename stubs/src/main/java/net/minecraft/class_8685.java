// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** SkinTextures: the arm model (wide unless set) */
public class class_8685 {
    private final class_7920 model;
    public class_8685(class_7920 model) { this.model = model; }
    /** model */
    public class_7920 comp_1629() { return model; }
    /** body: the skin texture asset (default: the wide Steve skin) */
    public Body body = new Body(class_2960.method_60655("minecraft", "entity/player/wide/steve"));
    public Body comp_1626() { return body; }
    /** the texture asset (its class is not named by the mod) */
    public record Body(class_2960 comp_3627) { }
}

