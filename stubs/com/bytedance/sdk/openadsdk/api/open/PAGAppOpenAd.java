// Stand-in for the Pangle (PAG) ads SDK (not served): init succeeds, every load reports no fill.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGAd;

public abstract class PAGAppOpenAd extends PAGAd {
    public static void loadAd(String adUnitId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        noFill(listener);
    }

    public abstract void setAdInteractionListener(PAGAppOpenAdInteractionListener listener);

    public abstract void show(Activity activity);
}
