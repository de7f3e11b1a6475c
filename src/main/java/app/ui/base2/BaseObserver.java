package app.ui.base2;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer of which a presenter overrides onNext (and onError where it reacts to a failure);
 * a failure it does not handle is logged.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    public Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onError(Throwable e) {
        Log.e("BaseObserver", "stream failed", e);
    }

    @Override
    public void onComplete() {
    }

    public void dispose() {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }
}
