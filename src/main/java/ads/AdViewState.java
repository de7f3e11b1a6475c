package ads;

import app.log.LogDispatcher;

import checks.NullChecks;

import java.lang.ref.WeakReference;

/**
 * Holds a name and a weakly held listener, so storing the listener here does not keep it alive.
 */
public class AdViewState {
    public String name;
    public WeakReference<AdListener> listener;

    public final WeakReference<AdListener> getListener() {
        return listener;
    }

    public final String getName() {
        return name;
    }

    public final float computeScale(final int selfWidth, final int selfHeight, final int adWidth, final int adHeight, final String tag) {
        NullChecks.checkParameter(tag, "tag");
        LogDispatcher.debug(tag, "getScale(), viewWidth: " + selfWidth + ", viewHeight: " + selfHeight + ", adViewWidth: " + adWidth + ", adViewHeight: " + adHeight);
        // The scale is 1 when both view sizes are 0 or the ad is not yet measured; one zero view side gives 0.
        if (selfWidth == 0 && selfHeight == 0) {
            return 1.0f;
        }
        if (adWidth == 0 || adHeight == 0) {
            return 1.0f;
        }
        // Smaller ratio fits the ad inside the view: view 300x300 with ad 600x200 gives min(0.5,
        // 1.5) = 0.5. A zero ad size has already returned above.
        return Math.min(selfWidth * 1.0f / adWidth, selfHeight * 1.0f / adHeight);
    }

    public final void setListener(final WeakReference<AdListener> newListener) {
        listener = newListener;
    }

    public final void setName(final String newName) {
        name = newName;
    }
}
