// Stand-in for the TopOn (AnyThink) ad SDK (not served): no fill.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

/** A banner slot; every load reports no fill to its listener. */
public class ATBannerView extends FrameLayout {
    private String placementId;
    private Map<String, Object> localExtra;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onBannerFailed(AdError.noFill());
        }
    }

    public ATAdStatusInfo checkAdStatus() {
        return ATAdStatusInfo.notReady();
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
