package streams;

/** Receives the items of a FlowSource. */
public interface StreamSubscriber<T> {
    void onSubscribe(StreamSubscription subscription);

    void onNext(T t);

    void onError(Throwable t);

    void onComplete();
}
