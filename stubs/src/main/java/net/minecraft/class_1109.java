// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** PositionedSoundInstance. */
public class class_1109 extends class_1102 {
    public class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random, boolean repeat, int repeatDelay,
                      class_1113.class_1114 attenuationType, double x, double y, double z, boolean relative) {
        super(id, category, volume, pitch, repeat, repeatDelay, attenuationType, x, y, z, relative);
    }

    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, class_5819 random, double x, double y, double z) {
        this(sound.comp_3319(), category, volume, pitch, random, false, 0, class_1113.class_1114.field_5476, x, y, z, false);
    }

    /** A sound that is not positioned, in the order its caller passes volume and pitch. */
    public static class_1109 method_4757(class_3414 sound, float volume, float pitch) {
        return new class_1109(sound.comp_3319(), class_3419.field_15250, volume, pitch, class_1113.method_43221(), false, 0, class_1113.class_1114.field_5478, 0, 0, 0, true);
    }

    /** master(sound entry, pitch) at volume 0.25 */
    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) { return method_4757(sound.comp_349(), 0.25f, pitch); }

    /** music(sound) */
    public static class_1109 method_4759(class_3414 sound) {
        return new class_1109(sound.comp_3319(), class_3419.field_15253, 1f, 1f, class_1113.method_43221(), false, 0, class_1113.class_1114.field_5478, 0, 0, 0, true);
    }
}
