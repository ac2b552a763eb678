// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** The registries. */
public class class_7923 {
    /** SOUND_EVENT, BLOCK, ITEM, PARTICLE_TYPE */
    public static final class_2378<class_3414> field_41172 = new class_2378<>();
    public static final class_2378<class_2248> field_41175 = new class_2378<>();
    /** ITEM: the host knows every item, so an id looked up here has its item (class_1792.byId) */
    public static final class_2378<class_1792> field_41178 = new class_2378<>() {
        // Looking up an unknown id registers an item under it first, so the lookup never comes
        // back empty, whereas Minecraft's registry returns an empty Optional.
        @Override public java.util.Optional<class_6880.class_6883<class_1792>> method_10223(class_2960 id) { if (!method_10250(id)) class_2378.method_10230(this, id, class_1792.byId(id)); return super.method_10223(id); }
        @Override public class_2960 method_10221(class_1792 item) { class_2960 id = super.method_10221(item); return id != null ? id : item.id(); }
    };
    public static final class_2378<class_2396<?>> field_41180 = new class_2378<>();
    static { class_2246.bootstrap(); }
}
