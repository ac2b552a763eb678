// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** EnvironmentAttribute with its default value. */
public class class_12206<T> {
    /** cloud height */
    public static final class_12206<Float> field_63748 = new class_12206<>(192.33f);
    public final T defaultValue;
    public class_12206(T defaultValue) { this.defaultValue = defaultValue; }
    /** sky light factor (0..1; full daylight by default) */
    public static final class_12206<Float> field_64346 = new class_12206<>(1.0f);
    /** The world's attribute values (the stand-in answers each attribute's default). */
    public static class Values {
        /** getAttributeValue */
        public <T> T method_75694(class_12206<T> attribute) { return attribute.defaultValue; }
    }
}

