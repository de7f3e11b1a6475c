package app.func;

import sp.b_2;

/**
 * One-argument function type; invoke takes a P1 and returns R.
 */
public interface Callback1<P1, R> extends b_2<R> {
  R invoke(P1 arg1);
}
