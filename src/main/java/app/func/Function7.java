/*
 * Kotlin function marker type with seven parameter types; declares no invoke method.
 */
package app.func;

import kotlin.Function;

public interface Function7<P1, P2, P3, P4, P5, P6, P7, R> extends Function<R> {}
