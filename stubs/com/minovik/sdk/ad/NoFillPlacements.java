// Stand-in for the Minovik mediation SDK (not served): with no network adapter for rewarded interstitials, no network is reachable, so every load ends in no fill.
package com.minovik.sdk.ad;

import android.os.Handler;
import android.os.Looper;

import com.minovik.sdk.utils.MinovikError;

import java.util.HashMap;
import java.util.Map;

/**
 * Listeners per placement id for one ad format. A load never fills: the placement's listener
 * hears the failure on the main thread, the way the SDK reports a waterfall with no fill.
 */
public final class NoFillPlacements<L extends AbstractAdListener> {
    public interface FailureCall<L> {
        void onLoadFailed(L listener, String placementId, MinovikError error);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Map<String, L> listeners = new HashMap<>();
    private final FailureCall<L> failure;

    public NoFillPlacements(FailureCall<L> failure) {
        this.failure = failure;
    }

    public synchronized void setListener(String placementId, L listener) {
        if (listener == null) {
            listeners.remove(placementId);
        } else {
            listeners.put(placementId, listener);
        }
    }

    public synchronized L listener(String placementId) {
        return listeners.get(placementId);
    }

    public void load(final String placementId) {
        MAIN.post(() -> {
            L listener = listener(placementId);
            if (listener != null) {
                failure.onLoadFailed(listener, placementId, new MinovikError(MinovikError.CODE_NO_FILL, "no fill", 0));
            }
        });
    }
}
