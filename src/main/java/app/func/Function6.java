/*
 * Kotlin function marker type with six parameter types; declares no invoke method.
 */
package app.func;

import kotlin.Function;

public interface Function6<P1, P2, P3, P4, P5, P6, R> extends Function<R> {}
