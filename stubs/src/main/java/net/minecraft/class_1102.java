// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** AbstractSoundInstance: the sound's id, category, volume, pitch, position and looping, as given. */
public abstract class class_1102 implements class_1113 {
    protected final class_2960 id;
    protected final class_3419 category;
    protected float volume, pitch;
    protected double x, y, z;
    protected boolean repeat, relative;
    protected int repeatDelay;
    protected class_1113.class_1114 attenuationType;

    protected class_1102(class_2960 id, class_3419 category, float volume, float pitch, boolean repeat, int repeatDelay,
                         class_1113.class_1114 attenuationType, double x, double y, double z, boolean relative) {
        this.id = id; this.category = category; this.volume = volume; this.pitch = pitch; this.repeat = repeat;
        this.repeatDelay = repeatDelay; this.attenuationType = attenuationType; this.x = x; this.y = y; this.z = z; this.relative = relative;
    }

    public class_2960 method_4775() { return id; }
    public float method_4781() { return volume; }
    public float method_4782() { return pitch; }
}
