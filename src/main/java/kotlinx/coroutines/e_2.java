/*
 * Forwards every call unchanged to static methods of g_2 and f_2. a and b go to g_2.a and g_2.b, e
 * goes to g_2.c, and c and d go to f_2.a and f_2.b.
 */
package kotlinx.coroutines;

public final class e_2 {
    public static final j1 a(f0 scope, kotlin.d0.g_2 context, h0 start,
            kotlin.g0.c.p<? super f0, ? super kotlin.d0.d_2<? super kotlin.z>, ? extends Object> block) {
        return g_2.a(scope, context, start, block);
    }

    public static j1 b(f0 scope, kotlin.d0.g_2 context, h0 start, kotlin.g0.c.p block, int mask, Object marker) {
        return g_2.b(scope, context, start, block, mask, marker);
    }

    /**
     * c and d are the only methods here that declare InterruptedException, which propagates from
     * f_2, so callers must catch or rethrow it.
     */
    public static final <T> T c(kotlin.d0.g_2 context,
            kotlin.g0.c.p<? super f0, ? super kotlin.d0.d_2<? super T>, ? extends Object> block)
            throws InterruptedException {
        return f_2.a(context, block);
    }

    public static Object d(kotlin.d0.g_2 context, kotlin.g0.c.p block, int mask, Object marker)
            throws InterruptedException {
        return f_2.b(context, block, mask, marker);
    }

    public static final <T> Object e(kotlin.d0.g_2 context,
            kotlin.g0.c.p<? super f0, ? super kotlin.d0.d_2<? super T>, ? extends Object> block,
            kotlin.d0.d_2<? super T> completion) {
        return g_2.c(context, block, completion);
    }
}
