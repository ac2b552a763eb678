// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** LanguageManager: the chosen language code (en_us here). */
public class class_1076 {
    private String language = "en_us";
    /** getLanguage */
    public String method_4669() { return language; }
}
