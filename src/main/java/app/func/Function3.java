package app.func;

import sp.b_2;

/**
 * Three-argument function type; invoke takes P1 to P3, returning R.
 */
public interface Function3<P1, P2, P3, R> extends b_2<R> {
  R invoke(P1 arg1, P2 arg2, P3 arg3);
}
