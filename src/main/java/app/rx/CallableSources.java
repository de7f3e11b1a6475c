/*
 * Shortcut paths for flat-mapping a Callable source into a Completable, Maybe or Single source,
 * subscribing the observer directly. Each helper calls the Callable once. A null result completes
 * the observer empty; a non-null result goes through the mapper, and the returned source is
 * subscribed. An exception from call or mapper, including the null-source check, reaches the
 * observer as an error. The boolean tells the caller whether the helper took over the
 * subscription.
 */
package app.rx;

import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.operators.maybe.MaybeToObservable;
import io.reactivex.internal.operators.single.SingleToObservable;

import java.util.concurrent.Callable;

import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.MaybeSource;
import io.reactivex.Observer;
import io.reactivex.SingleSource;

import io.reactivex.functions.Function;

// Each helper handles a Callable source directly and returns false for any other source.
public final class CallableSources {
    public static <T> boolean tryScalarCompletable(Object value, Function<? super T, ? extends CompletableSource> mapper, CompletableObserver observer) {
        if (value instanceof Callable) {
            Callable<?> callable = (Callable)value;
            CompletableSource source = null;
            try {
                value = callable.call();
                // A null value counts as an empty source, so the mapper is skipped and source
                // stays null.
                if (value != null)
                    source = io.reactivex.internal.functions.ObjectHelper.requireNonNull(mapper.apply((T)value), "The mapper returned a null CompletableSource");
            } catch (Throwable throwable) {
                // throwIfFatal rethrows fatal errors such as VirtualMachineError instead of
                // passing them to the observer.
                io.reactivex.exceptions.Exceptions.throwIfFatal(throwable);
                EmptyDisposable.error(throwable, observer);
                // Returns true even on error, because the observer has already received its
                // terminal signal.
                return true;
            }
            if (source == null) {
                EmptyDisposable.complete(observer);
            } else {
                // A CompletableObserver can subscribe to the mapped source directly, with no
                // adapter.
                source.subscribe(observer);
            }
            return true;
        }
        return false;
    }

    public static <T, R> boolean tryScalarMaybe(Object value, Function<? super T, ? extends MaybeSource<? extends R>> mapper, Observer<? super R> observer) {
        if (value instanceof Callable) {
            Callable<?> callable = (Callable)value;
            MaybeSource source = null;
            try {
                value = callable.call();
                // A null from the mapper makes requireNonNull throw NullPointerException, which
                // the catch below delivers as an error.
                if (value != null)
                    source = io.reactivex.internal.functions.ObjectHelper.requireNonNull(mapper.apply((T)value), "The mapper returned a null MaybeSource");
            } catch (Throwable throwable) {
                io.reactivex.exceptions.Exceptions.throwIfFatal(throwable);
                EmptyDisposable.error(throwable, observer);
                return true;
            }
            if (source == null) {
                EmptyDisposable.complete(observer);
            } else {
                // MaybeToObservable.create wraps the Observer so that the Maybe's success,
                // completion or error reaches it as Observable signals.
                source.subscribe(MaybeToObservable.create(observer));
            }
            return true;
        }
        return false;
    }

    public static <T, R> boolean tryScalarSingle(Object value, Function<? super T, ? extends SingleSource<? extends R>> mapper, Observer<? super R> observer) {
        if (value instanceof Callable) {
            Callable<?> callable = (Callable)value;
            SingleSource source = null;
            try {
                value = callable.call();
                if (value != null)
                    source = io.reactivex.internal.functions.ObjectHelper.requireNonNull(mapper.apply((T)value), "The mapper returned a null SingleSource");
            } catch (Throwable throwable) {
                io.reactivex.exceptions.Exceptions.throwIfFatal(throwable);
                EmptyDisposable.error(throwable, observer);
                return true;
            }
            if (source == null) {
                // This path is taken only when the Callable returned null, so the Observer
                // completes without receiving any item.
                EmptyDisposable.complete(observer);
            } else {
                // SingleToObservable.create adapts the Observer, so the Single's one success value
                // arrives as one item followed by completion.
                source.subscribe(SingleToObservable.create(observer));
            }
            return true;
        }
        return false;
    }
}
