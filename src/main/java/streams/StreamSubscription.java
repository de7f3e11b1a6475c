package streams;

/** The link between a stream and one subscriber: demand and cancellation. */
public interface StreamSubscription {
    void request(long n);

    void cancel();
}
