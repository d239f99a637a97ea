/*
 * Gathers static String and CharSequence helpers behind one class that keeps no state. Every
 * method passes its arguments unchanged to the same-named static method of u, v, x, m, n, r or t
 * and returns that result. Many parameter lists end in an int mask and an Object marker, which are
 * forwarded as given. This class adds no defaults or validation, so the values callers supply must
 * already suit the target method.
 */
package kotlin.m0;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import kotlin.g0.d.b0;

/**
 * Because l extends x, the calls to H0 and I0 name x explicitly. Without the qualifier they could
 * resolve to this class's own H0 and I0 first, since those accept the same arguments, and recurse.
 */
public final class l extends x {
    public static boolean A(String text, String other, boolean ignoreCase) {
        return u.A(text, other, ignoreCase);
    }

    public static boolean B(String text, String other, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return u.B(text, other, startIndex, ignoreCase, mask, marker);
    }

    public static boolean C(String text, String suffix, boolean ignoreCase, int mask, Object marker) {
        return u.C(text, suffix, ignoreCase, mask, marker);
    }

    /**
     * C0 takes the delimiter as a char and D0 takes it as a String, each with a fallback value
     * plus mask and marker. E0 and F0 below take the same inputs without those two trailing
     * arguments.
     */
    public static String C0(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return v.C0(text, delimiter, missingDelimiterValue, mask, marker);
    }

    public static String D0(String text, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        return v.D0(text, delimiter, missingDelimiterValue, mask, marker);
    }

    public static String E0(String text, char delimiter, String missingDelimiterValue) {
        return v.E0(text, delimiter, missingDelimiterValue);
    }

    public static String F0(String text, String delimiter, String missingDelimiterValue) {
        return v.F0(text, delimiter, missingDelimiterValue);
    }

    public static boolean G(CharSequence sequence, char ch, boolean ignoreCase, int mask, Object marker) {
        return v.G(sequence, ch, ignoreCase, mask, marker);
    }

    public static CharSequence G0(CharSequence sequence) {
        return v.G0(sequence);
    }

    public static boolean H(CharSequence sequence, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return v.H(sequence, other, ignoreCase, mask, marker);
    }

    public static char H0(CharSequence sequence) {
        return x.H0(sequence);
    }

    public static String I0(String text, int count) {
        return x.I0(text, count);
    }

    public static boolean K(CharSequence sequence, char ch, boolean ignoreCase, int mask, Object marker) {
        return v.K(sequence, ch, ignoreCase, mask, marker);
    }

    public static kotlin.j0.e_2 N(CharSequence sequence) {
        return v.N(sequence);
    }

    public static int O(CharSequence sequence) {
        return v.O(sequence);
    }

    public static int T(CharSequence sequence, char ch, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return v.T(sequence, ch, startIndex, ignoreCase, mask, marker);
    }

    public static int U(CharSequence sequence, String string, int startIndex, boolean ignoreCase, int mask,
            Object marker) {
        return v.U(sequence, string, startIndex, ignoreCase, mask, marker);
    }

    public static int Y(CharSequence sequence, char ch, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return v.Y(sequence, ch, startIndex, ignoreCase, mask, marker);
    }

    public static int Z(CharSequence sequence, String string, int startIndex, boolean ignoreCase, int mask,
            Object marker) {
        return v.Z(sequence, string, startIndex, ignoreCase, mask, marker);
    }

    /**
     * The checked IOException is declared so that any raised by m.a while handling the Appendable
     * reaches the caller unchanged.
     */
    public static <T> void a(Appendable appendable, T element, kotlin.g0.c.l<? super T, ? extends CharSequence> transform)
            throws IOException {
        m.a(appendable, element, transform);
    }

    public static String e(String text, String other, int mask, Object marker) {
        return n.e(text, other, mask, marker);
    }

    /**
     * strings is varargs. A call with no strings passes an empty array, while an explicit null
     * hands r.f a null array.
     */
    public static StringBuilder f(StringBuilder builder, String... strings) {
        return r.f(builder, strings);
    }

    public static Integer g(String text) {
        return t.g(text);
    }

    public static Long i(String text) {
        return t.i(text);
    }

    public static String i0(String text, CharSequence suffix) {
        return v.i0(text, suffix);
    }

    public static String j0(String text, CharSequence prefix) {
        return v.j0(text, prefix);
    }

    public static String k(String text) {
        return u.k(text);
    }

    public static String l(String text, Locale locale) {
        return u.l(text, locale);
    }

    public static String m(String text) {
        return u.m(text);
    }

    /**
     * Returns a raw List, so the compiler checks nothing about its elements and callers must cast
     * each one themselves.
     */
    public static List m0(CharSequence sequence, char[] delimiters, boolean ignoreCase, int limit, int mask,
            Object marker) {
        return v.m0(sequence, delimiters, ignoreCase, limit, mask, marker);
    }

    public static boolean o(String text, String other, boolean ignoreCase, int mask, Object marker) {
        return u.o(text, other, ignoreCase, mask, marker);
    }

    public static boolean p(String text, String prefix, boolean ignoreCase) {
        return u.p(text, prefix, ignoreCase);
    }

    public static Comparator<String> q(b0 receiver) {
        return u.q(receiver);
    }

    public static boolean r(CharSequence sequence) {
        return u.r(sequence);
    }

    public static boolean r0(CharSequence sequence, char ch, boolean ignoreCase, int mask, Object marker) {
        return v.r0(sequence, ch, ignoreCase, mask, marker);
    }

    /**
     * The two Strings and the three int positions share types, so swapping text with other, or
     * thisOffset with otherOffset, still compiles. Check argument order at every call site.
     */
    public static boolean t(String text, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase,
            int mask, Object marker) {
        return u.t(text, thisOffset, other, otherOffset, length, ignoreCase, mask, marker);
    }

    /**
     * Inside method u, the qualifier in u.u still means the class u. Java treats a name before a
     * dot as a variable first, and no variable u is in scope. Adding a field or local named u, or
     * one named t for the t.g and t.i calls above, would change which code these lines reach.
     */
    public static String u(CharSequence sequence, int count) {
        return u.u(sequence, count);
    }

    public static String v0(String text, String oldValue, String newValue) {
        return v.v0(text, oldValue, newValue);
    }

    public static String w0(String text, char delimiter, String replacement, int mask, Object marker) {
        return v.w0(text, delimiter, replacement, mask, marker);
    }

    public static String x(String text, char oldChar, char newChar, boolean ignoreCase, int mask, Object marker) {
        return u.x(text, oldChar, newChar, ignoreCase, mask, marker);
    }

    public static String x0(String text, String delimiter, String replacement, int mask, Object marker) {
        return v.x0(text, delimiter, replacement, mask, marker);
    }

    /**
     * oldValue and newValue are both String, and in x above oldChar and newChar are both char.
     * Reversing either pair compiles silently and swaps the meaning of the call.
     */
    public static String y(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return u.y(text, oldValue, newValue, ignoreCase, mask, marker);
    }

    public static String y0(String text, char delimiter, String replacement) {
        return v.y0(text, delimiter, replacement);
    }

    public static boolean z(String text, String other, int startIndex, boolean ignoreCase) {
        return u.z(text, other, startIndex, ignoreCase);
    }

    public static String z0(String text, char delimiter, String replacement, int mask, Object marker) {
        return v.z0(text, delimiter, replacement, mask, marker);
    }
}
