// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The game options: the vanilla key bindings. */
public class class_315 {
    private static final class_304.class_11900 MISC = class_304.class_11900.method_74698(class_2960.method_60655("minecraft", "misc"));
    /** inventory, player list, drop, use, sneak, sprint, attack */
    public final class_304 field_1822 = new class_304("key.inventory", class_3675.class_307.field_1668, 69, MISC);
    public final class_304 field_1907 = new class_304("key.playerlist", class_3675.class_307.field_1668, 258, MISC);
    public final class_304 field_1869 = new class_304("key.drop", class_3675.class_307.field_1668, 81, MISC);
    /** forward, back, left, right (W S A D) */
    public final class_304 field_1894 = new class_304("key.forward", class_3675.class_307.field_1668, 87, MISC);
    public final class_304 field_1881 = new class_304("key.back", class_3675.class_307.field_1668, 83, MISC);
    public final class_304 field_1913 = new class_304("key.left", class_3675.class_307.field_1668, 65, MISC);
    public final class_304 field_1849 = new class_304("key.right", class_3675.class_307.field_1668, 68, MISC);
    /** sprint, jump, use */
    public final class_304 field_1867 = new class_304("key.sprint", class_3675.class_307.field_1668, 341, MISC);
    public final class_304 field_1903 = new class_304("key.jump", class_3675.class_307.field_1668, 32, MISC);
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, MISC);
    /** sneak (left Shift: holding it holds Shift) */
    public final class_304 field_1832 = new class_304("key.sneak", class_3675.class_307.field_1668, 340, MISC);
    /** hudHidden (F1) */
    public boolean field_1842;
    /** allKeys: the vanilla bindings above, then each binding KeyBindingHelper registers. */
    public class_304[] field_1839 = class_304.ALL.toArray(new class_304[0]);
    private final class_7172<Integer> fov = new class_7172<>(70);
    private final class_7172<Boolean> sprintToggled = new class_7172<>(false);
    private final class_7172<Boolean> bobView = new class_7172<>(true);
    /** getBobView */
    public class_7172<Boolean> method_42448() { return bobView; }
    /** getFov */

    public class_7172<Integer> method_41808() { return fov; }
    /** getSprintToggled */
    public class_7172<Boolean> method_42450() { return sprintToggled; }

    /** The vanilla bindings' keys are read from options.txt in the game directory (the working directory) when the options are made. */
    public class_315() {
        try {
            // Only the inventory, player-list and drop bindings are read, each as a plain integer
            // key code. The game's options.txt holds every option and names keys like
            // key.keyboard.e.
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Path.of("options.txt")))
                for (class_304 k : new class_304[] {field_1822, field_1907, field_1869})
                    if (line.startsWith("key_" + k.method_1431() + ":")) k.method_1422(class_3675.class_307.field_1668.method_1447(Integer.parseInt(line.substring(line.indexOf(':') + 1).trim())));
        } catch (java.io.IOException | RuntimeException none) { }
    }

    /** write: the vanilla bindings' keys are saved to options.txt. */
    public void method_1640() {
        StringBuilder s = new StringBuilder();
        // Writing replaces the file with just these three lines, such as key_key.inventory:69,
        // where the game writes every option.
        for (class_304 k : new class_304[] {field_1822, field_1907, field_1869}) s.append("key_").append(k.method_1431()).append(':').append(k.boundKey().method_1444()).append('\n');
        try { java.nio.file.Files.writeString(java.nio.file.Path.of("options.txt"), s); } catch (java.io.IOException e) { }
    }
    /** the camera perspective: a plain field (first person by default) */ public class_5498 perspective = class_5498.field_26664;
    /** getPerspective */ public class_5498 method_31044() { return perspective; }
}
