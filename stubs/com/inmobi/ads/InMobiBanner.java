// Stand-in for the InMobi ads SDK (not served): no fill.
package com.inmobi.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBanner extends RelativeLayout {
    private final long placementId;
    private BannerAdEventListener listener;
    private int refreshInterval;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setBannerSize(int widthDp, int heightDp) {
    }

    public void setRefreshInterval(int seconds) {
        refreshInterval = seconds;
    }

    public PreloadManager getPreloadManager() {
        // Preload and load report no fill at once, on the caller's thread, whereas the InMobi SDK
        // requests an ad.
        return new PreloadManager(() -> {
            if (listener != null) {
                listener.onAdFetchFailed(this, InMobiAdRequestStatus.noFill());
            }
        }, () -> {
            if (listener != null) {
                listener.onAdLoadFailed(this, InMobiAdRequestStatus.noFill());
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
