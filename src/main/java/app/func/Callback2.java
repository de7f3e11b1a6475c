/*
 * Kotlin-compatible function type taking two arguments and returning a result.
 */
package app.func;

import kotlin.Function;

public interface Callback2<P1, P2, R> extends Function<R> {
  R invoke(P1 arg1, P2 arg2);
}
