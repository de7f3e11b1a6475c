package util.queue;

/**
 * A blocking queue whose blocked callers can be released: after cancelWaiting, a take that was
 * waiting returns null.
 */
public interface CancellableBlockingQueue<E> {
    void put(E e) throws InterruptedException;

    /** Blocks until an element is there; null when the wait was cancelled. */
    E take() throws InterruptedException;

    int size();

    boolean isEmpty();

    void clear();

    void cancelWaiting();
}
