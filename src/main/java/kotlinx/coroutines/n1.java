/*
 * Hands a context and a CancellationException unchanged to o1. a goes to o1.a, and b, with mask
 * and marker, goes to o1.b.
 */
package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

public final class n1 {
    public static final void a(kotlin.d0.g_2 context, CancellationException cause) {
        o1.a(context, cause);
    }

    public static void b(kotlin.d0.g_2 context, CancellationException cause, int mask, Object marker) {
        o1.b(context, cause, mask, marker);
    }
}
