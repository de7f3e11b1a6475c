// Stand-in for the Pangle (PAG) ads SDK (not served): init succeeds, every load reports no fill.
package com.bytedance.sdk.openadsdk.api;

import java.util.HashMap;
import java.util.Map;

/** What every loaded ad carries: its extra info (the bid "price") and the bid result calls. */
public abstract class PAGAd implements PAGClientBidding {
    public static final int NO_FILL = 20001;

    public Map<String, Object> getMediaExtraInfo() {
        return new HashMap<>();
    }

    @Override
    public void win(Double price) {
    }

    @Override
    public void loss(Double price, String reason, String bidder) {
    }

    protected static void noFill(PAGLoadListener<?> listener) {
        if (listener != null) {
            listener.onError(NO_FILL, "no fill");
        }
    }
}
