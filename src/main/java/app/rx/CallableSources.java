package app.rx;

import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.operators.maybe.MaybeToObservable;
import io.reactivex.internal.operators.single.SingleToObservable;

import java.util.concurrent.Callable;

import so.b_2;
import so.c_2;
import so.i_2;
import so.p_2;
import so.t_2;

import xo.o_2;

// Each helper handles a Callable source directly and returns false for any other source.
public final class CallableSources {
    /**
     * If value is a Callable, maps its result and subscribes observer to that source, returning
     * true. A null result completes observer without calling mapper. Throws from call or mapper
     * reach observer as an error.
     */
    public static <T> boolean tryScalarCompletable(Object value, o_2<? super T, ? extends c_2> mapper, b_2 observer) {
        if (value instanceof Callable) {
            Callable<?> callable = (Callable)value;
            c_2 source = null;
            try {
                value = callable.call();
                if (value != null)
                    source = zo.a_2.e(mapper.apply((T)value), "The mapper returned a null CompletableSource");
            } catch (Throwable throwable) {
                wo.a_2.b(throwable);
                EmptyDisposable.error(throwable, observer);
                return true;
            }
            // source is still null here only when call() returned null.
            if (source == null) {
                EmptyDisposable.complete(observer);
            } else {
                source.a(observer);
            }
            return true;
        }
        return false;
    }

    /**
     * Same as tryScalarCompletable, with a MaybeSource whose items go to the observable observer.
     */
    public static <T, R> boolean tryScalarMaybe(Object value, o_2<? super T, ? extends i_2<? extends R>> mapper, p_2<? super R> observer) {
        if (value instanceof Callable) {
            Callable<?> callable = (Callable)value;
            i_2 source = null;
            try {
                value = callable.call();
                if (value != null)
                    source = zo.a_2.e(mapper.apply((T)value), "The mapper returned a null MaybeSource");
            } catch (Throwable throwable) {
                wo.a_2.b(throwable);
                EmptyDisposable.error(throwable, observer);
                return true;
            }
            if (source == null) {
                EmptyDisposable.complete(observer);
            } else {
                // MaybeToObservable.create wraps observer so the MaybeSource can deliver to it.
                source.a(MaybeToObservable.create(observer));
            }
            return true;
        }
        return false;
    }

    /**
     * Same as tryScalarCompletable, with a SingleSource whose value goes to the observable
     * observer.
     */
    public static <T, R> boolean tryScalarSingle(Object value, o_2<? super T, ? extends t_2<? extends R>> mapper, p_2<? super R> observer) {
        if (value instanceof Callable) {
            Callable<?> callable = (Callable)value;
            t_2 source = null;
            try {
                value = callable.call();
                if (value != null)
                    source = zo.a_2.e(mapper.apply((T)value), "The mapper returned a null SingleSource");
            } catch (Throwable throwable) {
                wo.a_2.b(throwable);
                EmptyDisposable.error(throwable, observer);
                return true;
            }
            if (source == null) {
                EmptyDisposable.complete(observer);
            } else {
                // SingleToObservable.create wraps observer so the SingleSource can deliver to it.
                source.a(SingleToObservable.create(observer));
            }
            return true;
        }
        return false;
    }
}
