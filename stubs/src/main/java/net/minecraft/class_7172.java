// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

public class class_7172<T> {
    private T value;
    /** The host's part: an option holding a value. */
    public class_7172(T value) { this.value = value; }
    /** getValue */
    public T method_41753() { return value; }
    /** setValue */
    public void method_41748(T value) { this.value = value; }
    /**
     * Unlike Minecraft's SimpleOption, setValue here neither checks the value against the
     * callbacks' range nor runs onChange.
     */
    private String key; private java.util.function.Consumer<T> onChange;
    /** SimpleOption(key, tooltip, valueText, callbacks, default, changeCallback) */
    public class_7172(String key, class_7277<T> tooltip, class_7303<T> text, class_7178<T> callbacks, T value, java.util.function.Consumer<T> onChange) { this(value); this.key = key; this.onChange = onChange; }
    /** emptyTooltip */
    public static <T> class_7277<T> method_42399() { return v -> null; }
    /** TooltipFactory */
    public interface class_7277<T> { Object apply(T value); }
    /** ValueTextGetter */
    public interface class_7303<T> { class_2561 toString(class_2561 optionText, T value); }
    /** Callbacks */
    public interface class_7178<T> { }
    /** ValidatingIntSliderCallbacks(min, max) */
    public static class class_7174 implements class_7178<Integer> {
        public final int min, max;
        public class_7174(int min, int max) { this.min = min; this.max = max; }
    }
}
