// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

/** RegistryEntry */
public interface class_6880<T> {
    /** value */
    T comp_349();
    /** Reference */
    class class_6883<T> implements class_6880<T> {
        private final T value;
        public class_6883(T value) { this.value = value; }
        public T comp_349() { return value; }
    }
}

