package app.func;

import sp.b_2;

/**
 * Function type taking no arguments; invoke returns a value of R.
 */
public interface ZeroArgFunction<R> extends b_2<R> {
    R invoke();
}
