// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** An OpenAL source: its id. */
public class class_4224 implements com.gmail.minecraftandmoar.mixin.SoundChannelSourceAccessor {
    /** pointer: the OpenAL source id */
    private final int field_18893;
    public class_4224(int source) { this.field_18893 = source; }
    /** The mod's accessor, as Mixin makes it over field_18893. */
    @Override public int eft$getSource() { return field_18893; }
}
