// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The sound manager: each sound played is printed; there is no audio device. */
public class class_1144 implements com.gmail.minecraftandmoar.mixin.SoundManagerEngineAccessor {
    /** soundSystem */
    private final class_1140 field_5590 = new class_1140();

    /** The mod's accessor, as Mixin makes it over field_5590. */
    @Override public class_1140 eft$getSoundEngine() { return field_5590; }

    /** play */
    public class_1140.class_11518 method_4873(class_1113 sound) {
        host.HostRunner.print("sound " + sound.method_4775() + " " + sound.method_4781() + " " + sound.method_4782());
        return class_1140.class_11518.field_60954;
    }

    /** stopAll */
    public void method_4881() { }

    /** stop */
    public void method_4870(class_1113 sound) { }
    /** setVolume(category, volume): no audio device */ public void method_76570(class_3419 category, float volume) { }
}
