package support.cancel;

import android.os.CancellationSignal;

import androidx.core.os.OperationCanceledException;

/** Lets a caller cancel a running query; wraps the platform CancellationSignal. */
public class CancelToken {

    public final CancellationSignal signal = new CancellationSignal();

    public void cancel() {
        signal.cancel();
    }

    public boolean isCanceled() {
        return signal.isCanceled();
    }

    /** The platform signal (a CancellationSignal). */
    public Object getSignal() {
        return signal;
    }

    public void throwIfCanceled() {
        if (isCanceled()) throw new OperationCanceledException();
    }
}
