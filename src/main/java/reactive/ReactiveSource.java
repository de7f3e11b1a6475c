package reactive;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * An Observable handed out by a data source; it replays the one it wraps.
 */
public final class ReactiveSource<T> extends Observable<T> {
    private final Observable<T> source;

    private ReactiveSource(Observable<T> source) {
        this.source = source;
    }

    public static <T> ReactiveSource<T> from(Observable<T> source) {
        return new ReactiveSource<>(source);
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }
}
