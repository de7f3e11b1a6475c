// Stand-in for the TopOn (AnyThink) ad SDK (not served): no fill.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

/** A rewarded-video placement; loads get no fill, so it is never ready and a show fails. */
public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onRewardedVideoAdFailed(AdError.noFill());
        }
    }

    public boolean isAdReady() {
        return false;
    }

    public ATAdStatusInfo checkAdStatus() {
        return ATAdStatusInfo.notReady();
    }

    public void show(Activity activity) {
        if (listener != null) {
            listener.onRewardedVideoAdPlayFailed(AdError.noFill(), null);
        }
    }
}
