/*
 * Holds an enabled flag and a list of cancellables for a back-press handler. Subclasses supply
 * handleBack, and cancelAll cancels every registered cancellable.
 */
package app.backpress;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BackCallback {
    public boolean enabled;
    public CopyOnWriteArrayList<Cancellable> cancellables = new CopyOnWriteArrayList<>();

    public BackCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void handleBack();

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addCancellable(Cancellable cancellable) {
        this.cancellables.add(cancellable);
    }

    public final void cancelAll() {
        // The iterator walks a snapshot taken here, so cancellables added or removed meanwhile,
        // even from inside cancel(), neither disturb this pass nor join it.
        Iterator<Cancellable> it = this.cancellables.iterator();
        while (it.hasNext()) {
            it.next().cancel();
        }
    }

    public void removeCancellable(Cancellable cancellable) {
        this.cancellables.remove(cancellable);
    }
}
