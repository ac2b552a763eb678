// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** PlayerEntityRenderState. */
public class class_10055 extends class_10034 {
    /** spectator */
    public boolean field_53542;
    /** id (of the entity) */
    public int field_53528;
    /** render-state floats the mod pins while swimming (a yaw and a 0..1 amount) */ public float field_53521, field_53534;
}
