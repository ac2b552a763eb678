// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** Particle: position, velocity, gravity, drag and age, moved for real (no collisions: the world is air). */
public class class_703 {
    /**
     * Minecraft also multiplies the horizontal velocity by 0.7 while the particle is on the
     * ground, which this stub never does.
     */
    protected final class_638 field_3851;
    /** prevX/Y/Z, x/y/z, velocityX/Y/Z */
    protected double field_3858, field_3838, field_3856, field_3874, field_3854, field_3871, field_3852, field_3869, field_3850;
    /** gravityStrength, velocityMultiplier (drag), alpha */
    protected float field_3844, field_28786 = 0.98f, field_3841 = 1f;
    /** age, maxAge */
    protected int field_3866, field_3847;
    /** dead */
    protected boolean field_3843;
    /** random */
    protected final class_5819 field_3840 = class_5819.method_43053();
    protected class_703(class_638 world, double x, double y, double z) {
        field_3851 = world; field_3858 = field_3874 = x; field_3838 = field_3854 = y; field_3856 = field_3871 = z;
        field_3847 = (int) (4.0f / (field_3840.method_43057() * 0.9f + 0.1f));
    }
    /** tick */
    public void method_3070() {
        field_3858 = field_3874; field_3838 = field_3854; field_3856 = field_3871;
        if (field_3866++ >= field_3847) { method_3085(); return; }
        field_3869 -= 0.04 * field_3844;
        field_3874 += field_3852; field_3854 += field_3869; field_3871 += field_3850;
        field_3852 *= field_28786; field_3869 *= field_28786; field_3850 *= field_28786;
    }
    /** markDead / isAlive */
    public void method_3085() { field_3843 = true; }
    public boolean method_3086() { return !field_3843; }
    /** The host's part: the position as x, y, z. */
    public double x() { return field_3874; }
    public double y() { return field_3854; }
    public double z() { return field_3871; }
    public int maxAge() { return field_3847; }
}

