// Stand-in for the TopOn (AnyThink) ad SDK (not served): no fill.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

/** An interstitial placement; loads get no fill, so it is never ready and a show fails. */
public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onInterstitialAdLoadFail(AdError.noFill());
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
            listener.onInterstitialAdVideoError(AdError.noFill());
        }
    }
}
