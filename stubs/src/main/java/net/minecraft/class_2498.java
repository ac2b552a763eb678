// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** BlockSoundGroup */
public class class_2498 {
    /**
     * Bare markers with no sounds, volume or pitch.
     */
    public static final class_2498 field_11544 = new class_2498(), field_11533 = new class_2498(), field_11531 = new class_2498(),
            field_27204 = new class_2498(), field_24119 = new class_2498(), field_17734 = new class_2498(), field_22150 = new class_2498();
}

