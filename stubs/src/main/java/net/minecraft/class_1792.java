// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_1792 implements class_1935 {
    /** The item registry's entries by id (the host knows every item; here an id met in NBT makes its item). */
    static final java.util.Map<class_2960, class_1792> BY_ID = new java.util.LinkedHashMap<>();
    private class_2960 id;

    public class_1792() { }
    /** An item registered under an id. */
    public class_1792(class_2960 id) { this.id = id; BY_ID.put(id, this); }

    /** The registered item of that id. */
    public static class_1792 byId(class_2960 id) {
        class_1792 air = class_1802.field_8162; // the named items register first
        class_1792 item = BY_ID.get(id);
        return item != null ? item : new class_1792(id);
    }

    /** Its registry id (minecraft:air when it has none). */
    public class_2960 id() { return id != null ? id : class_2960.method_60655("minecraft", "air"); }

    /** asItem */
    @Override public class_1792 method_8389() { return this; }

    @Override public String toString() { return id().toString(); }

    public static class class_9635 {
    }
}
