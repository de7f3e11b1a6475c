/*
 * Kotlin-compatible function type taking one argument and returning a result.
 */
package app.func;

import kotlin.Function;

public interface Callback1<P1, R> extends Function<R> {
  R invoke(P1 arg1);
}
