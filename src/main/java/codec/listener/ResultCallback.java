package codec.listener;

import error.DecodeError;

/**
 * Receives the outcome of an operation on a source; error carries the failure reported for it.
 */
public interface ResultCallback<T> {

    void onResult(T source, DecodeError error);
}
