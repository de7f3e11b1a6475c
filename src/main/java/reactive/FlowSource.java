package reactive;

import streams.StreamSubscriber;

/** A source of items that subscribers take with demand (request) and can cancel. */
public abstract class FlowSource<T> {

    public final void subscribe(StreamSubscriber<? super T> subscriber) {
        util.ObjectChecks.requireNonNull(subscriber, "subscriber is null");
        subscribeActual(subscriber);
    }

    public abstract void subscribeActual(StreamSubscriber<? super T> subscriber);
}
