package reactive;

import io.reactivex.Observer;

/** An Observer that a FlowSource adapter subscribes to an Observable. */
public interface StreamObserver<T> extends Observer<T> {
}
