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
    static <B, V> class_9139<B, V> method_56431(V value) {
        return new class_9139<>() {
            public V decode(B buf) { return value; }
            public void encode(B buf, V v) { }
        };
    }

    /** tuple of 1 fields, written in order. */
    static <B, C, TA> class_9139<B, C> method_56434(class_9139<? super B, TA> c0, Function<C, TA> g0, Function1<TA, C> to) {
        return new class_9139<>() {
            public C decode(B buf) {
                TA v0 = c0.decode(buf);
                return to.apply(v0);
            }

            public void encode(B buf, C value) {
                c0.encode(buf, g0.apply(value));
            }
        };
    }

    /** tuple of 2 fields, written in order. */
    static <B, C, TA, TB> class_9139<B, C> method_56435(class_9139<? super B, TA> c0, Function<C, TA> g0, class_9139<? super B, TB> c1, Function<C, TB> g1, Function2<TA, TB, C> to) {
        return new class_9139<>() {
            public C decode(B buf) {
                TA v0 = c0.decode(buf);
                TB v1 = c1.decode(buf);
                return to.apply(v0, v1);
            }

            public void encode(B buf, C value) {
                c0.encode(buf, g0.apply(value));
                c1.encode(buf, g1.apply(value));
            }
        };
    }

    /** tuple of 3 fields, written in order. */
    static <B, C, TA, TB, TC> class_9139<B, C> method_56436(class_9139<? super B, TA> c0, Function<C, TA> g0, class_9139<? super B, TB> c1, Function<C, TB> g1, class_9139<? super B, TC> c2, Function<C, TC> g2, Function3<TA, TB, TC, C> to) {
        return new class_9139<>() {
            public C decode(B buf) {
                TA v0 = c0.decode(buf);
                TB v1 = c1.decode(buf);
                TC v2 = c2.decode(buf);
                return to.apply(v0, v1, v2);
            }

            public void encode(B buf, C value) {
                c0.encode(buf, g0.apply(value));
                c1.encode(buf, g1.apply(value));
                c2.encode(buf, g2.apply(value));
            }
        };
    }

    /** tuple of 4 fields, written in order. */
    static <B, C, TA, TB, TC, TD> class_9139<B, C> method_56905(class_9139<? super B, TA> c0, Function<C, TA> g0, class_9139<? super B, TB> c1, Function<C, TB> g1, class_9139<? super B, TC> c2, Function<C, TC> g2, class_9139<? super B, TD> c3, Function<C, TD> g3, Function4<TA, TB, TC, TD, C> to) {
        return new class_9139<>() {
            public C decode(B buf) {
                TA v0 = c0.decode(buf);
                TB v1 = c1.decode(buf);
                TC v2 = c2.decode(buf);
                TD v3 = c3.decode(buf);
                return to.apply(v0, v1, v2, v3);
            }

            public void encode(B buf, C value) {
                c0.encode(buf, g0.apply(value));
                c1.encode(buf, g1.apply(value));
                c2.encode(buf, g2.apply(value));
                c3.encode(buf, g3.apply(value));
            }
        };
    }

    /** tuple of 5 fields, written in order. */
    static <B, C, TA, TB, TC, TD, TE> class_9139<B, C> method_56906(class_9139<? super B, TA> c0, Function<C, TA> g0, class_9139<? super B, TB> c1, Function<C, TB> g1, class_9139<? super B, TC> c2, Function<C, TC> g2, class_9139<? super B, TD> c3, Function<C, TD> g3, class_9139<? super B, TE> c4, Function<C, TE> g4, Function5<TA, TB, TC, TD, TE, C> to) {
        return new class_9139<>() {
            public C decode(B buf) {
                TA v0 = c0.decode(buf);
                TB v1 = c1.decode(buf);
                TC v2 = c2.decode(buf);
                TD v3 = c3.decode(buf);
                TE v4 = c4.decode(buf);
                return to.apply(v0, v1, v2, v3, v4);
            }

            public void encode(B buf, C value) {
                c0.encode(buf, g0.apply(value));
                c1.encode(buf, g1.apply(value));
                c2.encode(buf, g2.apply(value));
                c3.encode(buf, g3.apply(value));
                c4.encode(buf, g4.apply(value));
            }
        };
    }

    /** tuple of 7 fields, written in order. */
    static <B, C, TA, TB, TC, TD, TE, TF, TG> class_9139<B, C> method_64265(class_9139<? super B, TA> c0, Function<C, TA> g0, class_9139<? super B, TB> c1, Function<C, TB> g1, class_9139<? super B, TC> c2, Function<C, TC> g2, class_9139<? super B, TD> c3, Function<C, TD> g3, class_9139<? super B, TE> c4, Function<C, TE> g4, class_9139<? super B, TF> c5, Function<C, TF> g5, class_9139<? super B, TG> c6, Function<C, TG> g6, Function7<TA, TB, TC, TD, TE, TF, TG, C> to) {
        return new class_9139<>() {
            public C decode(B buf) {
                TA v0 = c0.decode(buf);
                TB v1 = c1.decode(buf);
                TC v2 = c2.decode(buf);
                TD v3 = c3.decode(buf);
                TE v4 = c4.decode(buf);
                TF v5 = c5.decode(buf);
                TG v6 = c6.decode(buf);
                return to.apply(v0, v1, v2, v3, v4, v5, v6);
            }

            public void encode(B buf, C value) {
                c0.encode(buf, g0.apply(value));
                c1.encode(buf, g1.apply(value));
                c2.encode(buf, g2.apply(value));
                c3.encode(buf, g3.apply(value));
                c4.encode(buf, g4.apply(value));
                c5.encode(buf, g5.apply(value));
                c6.encode(buf, g6.apply(value));
            }
        };
    }

    /** tuple of 8 fields, written in order. */
    static <B, C, TA, TB, TC, TD, TE, TF, TG, TH> class_9139<B, C> method_65036(class_9139<? super B, TA> c0, Function<C, TA> g0, class_9139<? super B, TB> c1, Function<C, TB> g1, class_9139<? super B, TC> c2, Function<C, TC> g2, class_9139<? super B, TD> c3, Function<C, TD> g3, class_9139<? super B, TE> c4, Function<C, TE> g4, class_9139<? super B, TF> c5, Function<C, TF> g5, class_9139<? super B, TG> c6, Function<C, TG> g6, class_9139<? super B, TH> c7, Function<C, TH> g7, Function8<TA, TB, TC, TD, TE, TF, TG, TH, C> to) {
        return new class_9139<>() {
            public C decode(B buf) {
                TA v0 = c0.decode(buf);
                TB v1 = c1.decode(buf);
                TC v2 = c2.decode(buf);
                TD v3 = c3.decode(buf);
                TE v4 = c4.decode(buf);
                TF v5 = c5.decode(buf);
                TG v6 = c6.decode(buf);
                TH v7 = c7.decode(buf);
                return to.apply(v0, v1, v2, v3, v4, v5, v6, v7);
            }

            public void encode(B buf, C value) {
                c0.encode(buf, g0.apply(value));
                c1.encode(buf, g1.apply(value));
                c2.encode(buf, g2.apply(value));
                c3.encode(buf, g3.apply(value));
                c4.encode(buf, g4.apply(value));
                c5.encode(buf, g5.apply(value));
                c6.encode(buf, g6.apply(value));
                c7.encode(buf, g7.apply(value));
            }
        };
    }

    /** tuple of 10 fields, written in order. */
    static <B, C, TA, TB, TC, TD, TE, TF, TG, TH, TI, TJ> class_9139<B, C> method_74966(class_9139<? super B, TA> c0, Function<C, TA> g0, class_9139<? super B, TB> c1, Function<C, TB> g1, class_9139<? super B, TC> c2, Function<C, TC> g2, class_9139<? super B, TD> c3, Function<C, TD> g3, class_9139<? super B, TE> c4, Function<C, TE> g4, class_9139<? super B, TF> c5, Function<C, TF> g5, class_9139<? super B, TG> c6, Function<C, TG> g6, class_9139<? super B, TH> c7, Function<C, TH> g7, class_9139<? super B, TI> c8, Function<C, TI> g8, class_9139<? super B, TJ> c9, Function<C, TJ> g9, Function10<TA, TB, TC, TD, TE, TF, TG, TH, TI, TJ, C> to) {
        return new class_9139<>() {
            public C decode(B buf) {
                TA v0 = c0.decode(buf);
                TB v1 = c1.decode(buf);
                TC v2 = c2.decode(buf);
                TD v3 = c3.decode(buf);
                TE v4 = c4.decode(buf);
                TF v5 = c5.decode(buf);
                TG v6 = c6.decode(buf);
                TH v7 = c7.decode(buf);
                TI v8 = c8.decode(buf);
                TJ v9 = c9.decode(buf);
                return to.apply(v0, v1, v2, v3, v4, v5, v6, v7, v8, v9);
            }

            public void encode(B buf, C value) {
                c0.encode(buf, g0.apply(value));
                c1.encode(buf, g1.apply(value));
                c2.encode(buf, g2.apply(value));
                c3.encode(buf, g3.apply(value));
                c4.encode(buf, g4.apply(value));
                c5.encode(buf, g5.apply(value));
                c6.encode(buf, g6.apply(value));
                c7.encode(buf, g7.apply(value));
                c8.encode(buf, g8.apply(value));
                c9.encode(buf, g9.apply(value));
            }
        };
    }

    interface Function1<TA, R> { R apply(TA a); }
    interface Function2<TA, TB, R> { R apply(TA a, TB b); }
    interface Function3<TA, TB, TC, R> { R apply(TA a, TB b, TC c); }
    interface Function4<TA, TB, TC, TD, R> { R apply(TA a, TB b, TC c, TD d); }
    interface Function5<TA, TB, TC, TD, TE, R> { R apply(TA a, TB b, TC c, TD d, TE e); }
    interface Function7<TA, TB, TC, TD, TE, TF, TG, R> { R apply(TA a, TB b, TC c, TD d, TE e, TF f, TG g); }
    interface Function8<TA, TB, TC, TD, TE, TF, TG, TH, R> { R apply(TA a, TB b, TC c, TD d, TE e, TF f, TG g, TH h); }
    interface Function10<TA, TB, TC, TD, TE, TF, TG, TH, TI, TJ, R> { R apply(TA a, TB b, TC c, TD d, TE e, TF f, TG g, TH h, TI i, TJ j); }
}
