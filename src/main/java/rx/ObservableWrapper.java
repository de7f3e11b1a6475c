/*
 * Adapts an RxJava Observable to a FlowSource. Each subscriber is wrapped so the Observable's
 * events are passed on, and cancelling the subscription disposes the Observable's subscription.
 */
package rx;

import io.reactivex.disposables.Disposable;

import reactive.FlowSource;
import io.reactivex.Observable;
import reactive.StreamObserver;

import streams.StreamSubscriber;
import streams.StreamSubscription;

public final class ObservableWrapper<T> extends FlowSource<T> {

    public final Observable<T> source;

    public ObservableWrapper(Observable<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(StreamSubscriber<? super T> s) {
        source.subscribe(new WrappingSubscriber<>(s));
    }

    public static final class WrappingSubscriber<T> implements StreamObserver<T>, StreamSubscription {

        public final StreamSubscriber<? super T> downstream;

        public Disposable disposable;

        public WrappingSubscriber(StreamSubscriber<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The disposable is stored before downstream sees this subscription, so a cancel made
            // inside downstream's onSubscribe has something to dispose.
            this.disposable = d;
            downstream.onSubscribe(this);
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        /**
         * Observable pushes items without demand, so requested amounts are not tracked and every
         * item is forwarded.
         */
        @Override
        public void request(long n) {
            // No backpressure, zero cost
        }

        @Override
        public void cancel() {
            disposable.dispose();
        }
    }

}
