package app.func;

import sp.b_2;

/**
 * Six-parameter function type; it declares no invoke method of its own.
 */
public interface Function6<P1, P2, P3, P4, P5, P6, R> extends b_2<R> {}
