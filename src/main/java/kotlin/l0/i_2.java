/*
 * Provides static generic helpers over h_2 values. Each one passes its arguments unchanged to the
 * static method of the same name on n or l and returns that result. The class keeps no state and
 * adds no checks, so null handling and thrown exceptions come entirely from the called method.
 */
package kotlin.l0;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * i_2 extends n, so the calls to n are written with the class qualifier. An unqualified call such
 * as A(sequence) would first find this class's own method of that name, which accepts the same
 * arguments, and could end up calling itself until the stack overflows.
 */
public final class i_2 extends n {
    public static <T> List<T> A(h_2<? extends T> sequence) {
        return n.A(sequence);
    }

    public static <T> h_2<T> a(Iterator<? extends T> iterator) {
        return l.a(iterator);
    }

    public static <T> h_2<T> c() {
        return l.c();
    }

    public static <T> h_2<T> f(T seed, kotlin.g0.c.l<? super T, ? extends T> nextFunction) {
        return l.f(seed, nextFunction);
    }

    public static <T> h_2<T> g(kotlin.g0.c.a<? extends T> nextFunction) {
        return l.g(nextFunction);
    }

    public static <T> Iterable<T> i(h_2<? extends T> sequence) {
        return n.i(sequence);
    }

    public static <T> int j(h_2<? extends T> sequence) {
        return n.j(sequence);
    }

    public static <T> h_2<T> k(h_2<? extends T> sequence, int count) {
        return n.k(sequence, count);
    }

    public static <T> h_2<T> l(h_2<? extends T> sequence, kotlin.g0.c.l<? super T, Boolean> predicate) {
        return n.l(sequence, predicate);
    }

    public static <T> h_2<T> m(h_2<? extends T> sequence, kotlin.g0.c.l<? super T, Boolean> predicate) {
        return n.m(sequence, predicate);
    }

    public static <T> h_2<T> n(h_2<? extends T> sequence) {
        return n.n(sequence);
    }

    public static <T> T o(h_2<? extends T> sequence) {
        return n.o(sequence);
    }

    public static <T, R> h_2<R> p(h_2<? extends T> sequence,
            kotlin.g0.c.l<? super T, ? extends h_2<? extends R>> transform) {
        return n.p(sequence, transform);
    }

    /**
     * The raw types mean the compiler does not check that transform accepts the sequence's
     * elements. mask and marker are forwarded as given, and IOException is declared so it can
     * propagate from n.s.
     */
    public static String s(h_2 sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, kotlin.g0.c.l transform, int mask, Object marker) throws IOException {
        return n.s(sequence, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static <T, R> h_2<R> t(h_2<? extends T> sequence, kotlin.g0.c.l<? super T, ? extends R> transform) {
        return n.t(sequence, transform);
    }

    public static <T, R> h_2<R> u(h_2<? extends T> sequence, kotlin.g0.c.l<? super T, ? extends R> transform) {
        return n.u(sequence, transform);
    }

    public static <T> h_2<T> v(h_2<? extends T> sequence, Iterable<? extends T> elements) {
        return n.v(sequence, elements);
    }

    public static <T> h_2<T> w(h_2<? extends T> sequence, T element) {
        return n.w(sequence, element);
    }

    public static <T> h_2<T> x(h_2<? extends T> sequence, kotlin.g0.c.l<? super T, Boolean> predicate) {
        return n.x(sequence, predicate);
    }

    public static <T> List<T> z(h_2<? extends T> sequence) {
        return n.z(sequence);
    }
}
