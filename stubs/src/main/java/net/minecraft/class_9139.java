// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** A packet codec: writes a value to a buffer and reads it back. */
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /** of(encoder, decoder): the encoder takes the buffer first. */
    static <B, V> class_9139<B, V> method_56437(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            public V decode(B buf) { return decoder.apply(buf); }
            public void encode(B buf, V value) { encoder.accept(buf, value); }
        };
    }

    /** unit: always decodes to the same value and writes nothing. */
    static <B, V> class_9139<B, V> method_56431(V value) { return method_56437((buf, v) -> { }, buf -> value); }

    /** A tuple: each field through its codec, in order; the decoded fields build the value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <B, C> class_9139<B, C> tuple(Function<Object[], C> to, Object... codecsAndGetters) {
        return method_56437((buf, value) -> {
            for (int i = 0; i < codecsAndGetters.length; i += 2)
                ((class_9139) codecsAndGetters[i]).encode(buf, ((Function) codecsAndGetters[i + 1]).apply(value));
        }, buf -> {
            Object[] fields = new Object[codecsAndGetters.length / 2];
            for (int i = 0; i < fields.length; i++) fields[i] = ((class_9139) codecsAndGetters[2 * i]).decode(buf);
            return to.apply(fields);
        });
    }

    @SuppressWarnings("unchecked")
    static <B, C, TA> class_9139<B, C> method_56434(class_9139<? super B, TA> c0, Function<C, TA> g0, Function1<TA, C> to) {
        return tuple(f -> to.apply((TA) f[0]), c0, g0);
    }

    @SuppressWarnings("unchecked")
    static <B, C, TA, TB> class_9139<B, C> method_56435(class_9139<? super B, TA> c0, Function<C, TA> g0, class_9139<? super B, TB> c1, Function<C, TB> g1, Function2<TA, TB, C> to) {
        return tuple(f -> to.apply((TA) f[0], (TB) f[1]), c0, g0, c1, g1);
    }

    @SuppressWarnings("unchecked")
    static <B, C, TA, TB, TC> class_9139<B, C> method_56436(class_9139<? super B, TA> c0, Function<C, TA> g0, class_9139<? super B, TB> c1, Function<C, TB> g1, class_9139<? super B, TC> c2, Function<C, TC> g2, Function3<TA, TB, TC, C> to) {
        return tuple(f -> to.apply((TA) f[0], (TB) f[1], (TC) f[2]), c0, g0, c1, g1, c2, g2);
    }

    @SuppressWarnings("unchecked")
    static <B, C, TA, TB, TC, TD> class_9139<B, C> method_56905(class_9139<? super B, TA> c0, Function<C, TA> g0, class_9139<? super B, TB> c1, Function<C, TB> g1, class_9139<? super B, TC> c2, Function<C, TC> g2, class_9139<? super B, TD> c3, Function<C, TD> g3, Function4<TA, TB, TC, TD, C> to) {
        return tuple(f -> to.apply((TA) f[0], (TB) f[1], (TC) f[2], (TD) f[3]), c0, g0, c1, g1, c2, g2, c3, g3);
    }

    @SuppressWarnings("unchecked")
    static <B, C, TA, TB, TC, TD, TE> class_9139<B, C> method_56906(class_9139<? super B, TA> c0, Function<C, TA> g0, class_9139<? super B, TB> c1, Function<C, TB> g1, class_9139<? super B, TC> c2, Function<C, TC> g2, class_9139<? super B, TD> c3, Function<C, TD> g3, class_9139<? super B, TE> c4, Function<C, TE> g4, Function5<TA, TB, TC, TD, TE, C> to) {
        return tuple(f -> to.apply((TA) f[0], (TB) f[1], (TC) f[2], (TD) f[3], (TE) f[4]), c0, g0, c1, g1, c2, g2, c3, g3, c4, g4);
    }

    @SuppressWarnings("unchecked")
    static <B, C, TA, TB, TC, TD, TE, TF, TG> class_9139<B, C> method_64265(class_9139<? super B, TA> c0, Function<C, TA> g0, class_9139<? super B, TB> c1, Function<C, TB> g1, class_9139<? super B, TC> c2, Function<C, TC> g2, class_9139<? super B, TD> c3, Function<C, TD> g3, class_9139<? super B, TE> c4, Function<C, TE> g4, class_9139<? super B, TF> c5, Function<C, TF> g5, class_9139<? super B, TG> c6, Function<C, TG> g6, Function7<TA, TB, TC, TD, TE, TF, TG, C> to) {
        return tuple(f -> to.apply((TA) f[0], (TB) f[1], (TC) f[2], (TD) f[3], (TE) f[4], (TF) f[5], (TG) f[6]), c0, g0, c1, g1, c2, g2, c3, g3, c4, g4, c5, g5, c6, g6);
    }

    @SuppressWarnings("unchecked")
    static <B, C, TA, TB, TC, TD, TE, TF, TG, TH> class_9139<B, C> method_65036(class_9139<? super B, TA> c0, Function<C, TA> g0, class_9139<? super B, TB> c1, Function<C, TB> g1, class_9139<? super B, TC> c2, Function<C, TC> g2, class_9139<? super B, TD> c3, Function<C, TD> g3, class_9139<? super B, TE> c4, Function<C, TE> g4, class_9139<? super B, TF> c5, Function<C, TF> g5, class_9139<? super B, TG> c6, Function<C, TG> g6, class_9139<? super B, TH> c7, Function<C, TH> g7, Function8<TA, TB, TC, TD, TE, TF, TG, TH, C> to) {
        return tuple(f -> to.apply((TA) f[0], (TB) f[1], (TC) f[2], (TD) f[3], (TE) f[4], (TF) f[5], (TG) f[6], (TH) f[7]), c0, g0, c1, g1, c2, g2, c3, g3, c4, g4, c5, g5, c6, g6, c7, g7);
    }

    @SuppressWarnings("unchecked")
    static <B, C, TA, TB, TC, TD, TE, TF, TG, TH, TI, TJ> class_9139<B, C> method_74966(class_9139<? super B, TA> c0, Function<C, TA> g0, class_9139<? super B, TB> c1, Function<C, TB> g1, class_9139<? super B, TC> c2, Function<C, TC> g2, class_9139<? super B, TD> c3, Function<C, TD> g3, class_9139<? super B, TE> c4, Function<C, TE> g4, class_9139<? super B, TF> c5, Function<C, TF> g5, class_9139<? super B, TG> c6, Function<C, TG> g6, class_9139<? super B, TH> c7, Function<C, TH> g7, class_9139<? super B, TI> c8, Function<C, TI> g8, class_9139<? super B, TJ> c9, Function<C, TJ> g9, Function10<TA, TB, TC, TD, TE, TF, TG, TH, TI, TJ, C> to) {
        return tuple(f -> to.apply((TA) f[0], (TB) f[1], (TC) f[2], (TD) f[3], (TE) f[4], (TF) f[5], (TG) f[6], (TH) f[7], (TI) f[8], (TJ) f[9]), c0, g0, c1, g1, c2, g2, c3, g3, c4, g4, c5, g5, c6, g6, c7, g7, c8, g8, c9, g9);
    }

    /**
     * The public codec's tuple builders take the final constructor as java.util.function.Function
     * for one field, BiFunction for two, and datafixers Function3 and up for more; this stub
     * declares its own nested interfaces instead. A lambda fits either, but a variable or method
     * reference typed as one of the library interfaces does not.
     */
    interface Function1<TA, R> { R apply(TA a); }
    interface Function2<TA, TB, R> { R apply(TA a, TB b); }
    interface Function3<TA, TB, TC, R> { R apply(TA a, TB b, TC c); }
    interface Function4<TA, TB, TC, TD, R> { R apply(TA a, TB b, TC c, TD d); }
    interface Function5<TA, TB, TC, TD, TE, R> { R apply(TA a, TB b, TC c, TD d, TE e); }
    interface Function7<TA, TB, TC, TD, TE, TF, TG, R> { R apply(TA a, TB b, TC c, TD d, TE e, TF f, TG g); }
    interface Function8<TA, TB, TC, TD, TE, TF, TG, TH, R> { R apply(TA a, TB b, TC c, TD d, TE e, TF f, TG g, TH h); }
    interface Function10<TA, TB, TC, TD, TE, TF, TG, TH, TI, TJ, R> { R apply(TA a, TB b, TC c, TD d, TE e, TF f, TG g, TH h, TI i, TJ j); }
}
