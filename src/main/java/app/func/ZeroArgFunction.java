/*
 * Kotlin-compatible function type taking no arguments and returning a result.
 */
package app.func;

import kotlin.Function;

public interface ZeroArgFunction<R> extends Function<R> {
    R invoke();
}
