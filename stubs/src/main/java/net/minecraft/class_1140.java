// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The sound system. With no audio device no sound gets a channel, so the instance-to-channel map stays empty. */
public class class_1140 implements com.gmail.minecraftandmoar.mixin.SoundEngineChannelAccessor {
    /** sources: instance to channel entry */
    private final java.util.Map<class_1113, class_4235.class_4236> field_18950 = new java.util.HashMap<>();

    /** The mod's accessor, as Mixin makes it over field_18950. */
    @Override public java.util.Map<class_1113, class_4235.class_4236> eft$getInstanceToChannel() { return field_18950; }

    /** PlayResult: started, started silently, not started */
    public enum class_11518 { field_60954, field_60955, field_60956 }
}
