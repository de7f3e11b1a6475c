/*
 * Drives one native-ad network slot through init, bid, floor price, load, impression and destroy
 * by sending requests to its adapter and taking the adapter's replies through the NativeAdCallback
 * methods. Callback objects passed to the inherited bidAd, setFloorPrice and loadAd decide what
 * each step sends. Replies update the shared state, bidPrice and the held adnAdInfo, then report
 * back through inherited dispatch methods. Most adapter calls first check that adapter is non-null
 * and otherwise just log.
 */
package nativead;

import android.app.Activity;
import android.text.TextUtils;

import app.ad.instance.AdInstance;

import com.minovik.sdk.ad.nativead.ChoicesPlacement;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.AdnAdInfo;
import com.minovik.sdk.mediation.NativeAdCallback;
import com.minovik.sdk.utils.AdLog;

import java.util.Map;

public class ExpiryPolicy extends AdInstance implements NativeAdCallback {
    /**
     * Ad payload from the last successful load; a load reply with null adInfo keeps the previous
     * one, and setPayload clears it.
     */
    public AdnAdInfo adnAdInfo;
    public boolean showAdIcon = true;
    public ChoicesPlacement choicesPlacement = ChoicesPlacement.ADCHOICES_TOP_RIGHT;

    @Override
    public Map<String, Object> buildRequestParams() {
        // Adds this format's two options to the base request map; every adapter call in this class
        // sends this map.
        Map<String, Object> localExtras = super.buildRequestParams();
        localExtras.put("isShowAdIcon", showAdIcon);
        localExtras.put("choicesPlacement", choicesPlacement.getPlacement());
        return localExtras;
    }

    @Override
    public void loadInstance(Activity activity) {
        // Bidding path: the callback either prices the slot locally or asks the adapter to bid,
        // with this instance receiving the reply.
        bidAd(activity, new ShowCallback() {
            @Override
            public boolean canShow() {
                return true;
            }

            @Override
            public void onShown() {
                if (adapter == null) {
                    AdLog.LogD("NaInstance", "NaInstance bidAd failed: mAdapter is null");
                    return;
                }

                // mediation 8 is priced locally, falling back to 0.2 without a known price
                if (mediationId == 8) {
                    String bid;
                    if (bidPrice > 0) {
                        bid = String.valueOf(bidPrice);
                    } else {
                        bid = "0.2";
                    }
                    // Goes through onNativeAdBidSuccess, so the string is parsed back. A bidPrice
                    // of 1.5 stays 1.5; a bidPrice of 0 becomes 0.2 before dispatchReady.
                    onNativeAdBidSuccess(bid);
                    return;
                }
                
                // The adapter's reply arrives in onNativeAdBidSuccess or onNativeAdBidFailed.
                adapter.bidNativeAd(activity, unitId, buildRequestParams(), ExpiryPolicy.this);
            }
        });
    }

    @Override
    public void showBid(Activity activity, final String placementId, final ShowListener listener) {
        setFloorPrice(activity, placementId, new FloorCallback() {
            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void show(Activity activity, String floor) {
                // With no adapter the listener is never called, so the caller gets no result for
                // this slot.
                if (adapter == null) {
                    AdLog.LogD("NaInstance", "NaInstance showAd failed: mAdapter is null");
                    return;
                }
                
                adapter.setNativeFloorPrice(activity, unitId, buildRequestParams(), floor);
                // The listener receives this instance only after the floor has been passed to the
                // adapter.
                if (null != listener) {
                    listener.onResult(ExpiryPolicy.this);
                }
            }
        });
    }

    @Override
    public void showInstance(final Activity activity, String placementId) {
        // The callback either reports the payload already held or falls back to a real adapter
        // load.
        loadAd(activity, placementId, new LoadCallback() {
            @Override
            public boolean isCapped() {
                return true;
            }

            @Override
            public void onLoaded() {
                // Reports the held adnAdInfo and bidPrice as a bidding load without contacting the
                // adapter; the overload keeps the current values if adnAdInfo is null or bidPrice
                // is not positive.
                onNativeAdLoadSuccess(adnAdInfo, bidPrice, true, networkName);
            }

            @Override
            public void onFailed() {
                // Unlike the other adapter calls here, this one does not first check adapter for
                // null.
                adapter.loadNativeAd(activity, unitId, buildRequestParams(), ExpiryPolicy.this);
            }
        });
    }

    @Override
    public void onNativeAdInitFailed(AdapterError error) {
        AdLog.LogD("NaInstance", "NaInstance onNativeAdInitFailed: " + mediationId + " error " + error);
        // State is set before onInitFailed so that code reacting to the failure already sees
        // INIT_FAILED.
        state = InitState.INIT_FAILED;
        onInitFailed(this, error);
    }

    @Override
    public void onNativeAdInitSuccess() {
        state = InitState.INITIATED;
        onInitSuccess(this);
    }

    @Override
    public void initSdk(Activity activity) {
        if (adapter == null) {
            AdLog.LogD("NaInstance", "NaInstance loadAd failed: mAdapter is null");
            return;
        }
        
        adapter.initNativeAd(activity, buildRequestParams(), this);
    }

    @Override
    public void onNativeAdAdClicked() {
        AdLog.LogD("NaInstance", "onNativeAdAdClicked: " + mediationId);
    }

    @Override
    public void onNativeAdLoadFailed(AdapterError error) {
        AdLog.LogD("NaInstance", "onNativeAdLoadFailed: PlacementId = " + placementId
                + ", MediationId = " + mediationId + ", error " + error);
        // A failed load is reported with latency 0, then marked LOAD_FAILED before the failure is
        // passed on.
        reportLatency("Native", 0);
        state = InitState.LOAD_FAILED;
        markLoadFailed(this, error);
    }

    @Override
    public void onNativeAdImpression() {
        AdLog.LogD("NaInstance",  "onNativeAdImpression: " + mediationId);
        // Impressions go to the manager, which logs revenue and notifies the publisher's listener.
        manager.onAdLoaded2(this);
    }

    /**
     * Destroys the loaded ad: the adapter gets the current adnAdInfo first, then its native ad and
     * view are cleared and the slot returns to INITIATED so it can load again. With no adapter
     * nothing is cleared and the state is unchanged.
     */
    @Override
    public void setPayload(String placementId) {
        AdLog.LogD("NaInstance", "destroyAd PlacementId = " + placementId + " UnitID = " + unitId);
        
        if (adapter == null) {
            AdLog.LogD("NaInstance", "NaInstance destroyAd failed: mAdapter is null");
            return;
        }
        
        adapter.destroyNativeAd(unitId, adnAdInfo);
        if (adnAdInfo != null) {
            adnAdInfo.setAdnNativeAd(null);
            adnAdInfo.setView(null);
            adnAdInfo = null;
        }
        
        state = InitState.INITIATED;
    }

    @Override
    public void onNativeAdBidFailed(AdapterError error) {
        dispatchFailure(this, error);
    }

    @Override
    public void onNativeAdBidSuccess(String bidPrice) {
        // A null or empty price keeps the previous bidPrice; any other text must parse as a
        // double, or parseDouble throws before dispatchReady.
        if (!TextUtils.isEmpty(bidPrice)) {
            this.bidPrice = Double.parseDouble(bidPrice);
        }
        dispatchReady(this);
    }

    @Override
    public void onNativeAdLoadSuccess(AdnAdInfo adInfo, boolean bidding, String order) {
        AdLog.LogD("NaInstance", "NaInstance onNativeAdLoadSuccess: PlacementId = " + placementId
                + ", MediationId = " + mediationId);

        // A null payload keeps the previous adnAdInfo rather than clearing it.
        if (adInfo!= null) {
            adnAdInfo = adInfo; 
        }
        
        onAdLoaded(this, bidding, order, "Native", true);
    }

    @Override
    public void onNativeAdLoadSuccess(AdnAdInfo adInfo, double rev, boolean bidding, String order) {
        AdLog.LogD("NaInstance", "NaInstance onNativeAdLoadSuccess: PlacementId = " + placementId
                + ", MediationId = " + mediationId + ", bid = " + rev);

        // Only a positive revenue replaces bidPrice; with rev 0 the earlier price is kept.
        if (rev > 0) {
            bidPrice = rev;
        }
        if (adInfo!= null) {
            adnAdInfo = adInfo; 
        }
        
        onAdLoaded(this, bidding, order, "Native", true);
    }

    @Override
    public void onBidResult(boolean result, String bid) {
        // Destroyed slots ignore bid results, so the adapter is not told of them.
        if (isDestroyed) {
            AdLog.LogD("NaInstance", "bidResult failed : water fall no need bid");
            return;
        }
        
        if (adapter == null) {
            AdLog.LogD("NaInstance", "NaInstance bidResult failed: mAdapter is null");
            return;
        }

        adapter.bidNativeResult(unitId, result, bid);
    }
}
