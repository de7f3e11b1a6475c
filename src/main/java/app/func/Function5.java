package app.func;

import sp.b_2;

/**
 * Five-argument function type; invoke takes P1 to P5, returning R.
 */
public interface Function5<P1, P2, P3, P4, P5, R> extends b_2<R> {
    R invoke(P1 arg1, P2 arg2, P3 arg3, P4 arg4, P5 arg5);
}
