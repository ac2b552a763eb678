// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The interaction manager. */
public class class_636 {
    /** the game mode: a plain field (survival by default) */
    public class_1934 gameMode = class_1934.field_9215;
    /** getCurrentGameMode */
    public class_1934 method_2920() { return gameMode; }

}
