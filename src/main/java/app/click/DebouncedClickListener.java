/*
 * Drops repeat clicks. A click runs onViewClicked only while a static flag is set, then clears the
 * flag and queues its reset on the view's message queue.
 */
package app.click;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 防止重复点击
 *
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    /**
     * Shared by every instance, so a click on one view also blocks clicks on other views until the
     * posted reset runs.
     */
    public static boolean enabled = true;

    public static final Runnable resetTask = DebouncedClickListener::resetEnabled;

    public static void resetEnabled() {
        enabled = true;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        if (enabled) {
            enabled = false;
            v.post(resetTask);
            onViewClicked(v);
        }

        // Tracking runs for every click, including dropped ones.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public abstract void onViewClicked(View v);
}
