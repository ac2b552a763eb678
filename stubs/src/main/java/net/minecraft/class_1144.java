// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The sound manager: each sound played is printed; there is no audio device. */
public class class_1144 {
    /** play */
    public void method_4873(class_1113 sound) {
        host.HostRunner.print("sound " + sound.method_4775() + " " + sound.method_4781() + " " + sound.method_4782());
    }

    /** stop */
    public void method_4870(class_1113 sound) { }
}
