/*
 * Kotlin-compatible function type taking four arguments and returning a result.
 */
package app.func;

import kotlin.Function;

public interface Function4<P1, P2, P3, P4, R> extends Function<R> {
    R invoke(P1 arg1, P2 arg2, P3 arg3, P4 arg4);
}
