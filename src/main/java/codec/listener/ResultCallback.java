/*
 * Result callback whose onResult forwards to onError, which ignores the error by default.
 */
package codec.listener;

import error.DecodeError;
import errors.DecodeError2;

public interface ResultCallback<T> {

    default void onResult(T source, DecodeError error) {
        onError(source, error);
    }

    default void onError(T source, DecodeError2 error) {
    }
}
