package humanseg;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * The player's tip that AI human segmentation is slowing playback down. init hands it the tip
 * view, showLagTip shows it for three seconds, release hides it and lets the view go.
 */
public enum HumanSegManager {
    INSTANCE;

    private static final long TIP_DURATION_MS = 3000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTip = this::hideTip;
    private WeakReference<TextView> tipView;

    public void init(TextView view) {
        tipView = view == null ? null : new WeakReference<>(view);
        hideTip();
    }

    public void showLagTip() {
        TextView view = tipView == null ? null : tipView.get();
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideTip);
        handler.postDelayed(hideTip, TIP_DURATION_MS);
    }

    public void release() {
        handler.removeCallbacks(hideTip);
        hideTip();
        tipView = null;
    }

    private void hideTip() {
        TextView view = tipView == null ? null : tipView.get();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
