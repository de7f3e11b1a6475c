/*
 * A future completed by hand: the set, setException and setFuture overrides only delegate to
 * AbstractFuture, widening their access to public so any holder can complete it.
 */
package app.future;

import androidx.work.impl.utils.futures.AbstractFuture;

import com.google.common.util.concurrent.ListenableFuture;

public final class ResultFuture<V> extends AbstractFuture<V> {
    public static <V> ResultFuture<V> create() {
        return new ResultFuture<>();
    }

    @Override
    public boolean set(V value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable t) {
        return super.setException(t);
    }

    @Override
    public boolean setFuture(ListenableFuture<? extends V> future) {
        return super.setFuture(future);
    }
}
