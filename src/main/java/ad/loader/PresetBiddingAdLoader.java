/*
 * Loads the context's fallbackAds with a preset floor price instead of an auction. It filters out
 * instances already pooled or in flight, then calls showBid on each with a floor price string and
 * a callback. The callback hands that same instance to startLoad with level "prebiding". With an
 * empty pool, each ad uses its own floorPrice. Otherwise every ad gets the pool's currentAd price
 * plus 0.01, so a loaded ad has to outbid what the pool already offers. reset clears only
 * finishedAds.
 */
package ad.loader;

import app.ad.instance.AdInstance;

import ad.context.AbstractBidAds;

import com.minovik.sdk.ad.AdPlanList;
import com.minovik.sdk.utils.AdLog;

public class PresetBiddingAdLoader<T extends AdInstance> extends AbsAdLoader<T> {

    public PresetBiddingAdLoader(AbstractBidAds<T> bidAds) {
        super(bidAds);
    }

    @Override
    public void reset() {
        finishedAds.clear();
    }

    @Override
    public boolean load(String requestId) {
        this.requestId = requestId;

        AdPlanList<T> prebids = filterLoadedAds(loaderContext.fallbackAds);
        if (!prebids.isEmpty()) {
            if (loaderContext.isPoolEmpty()) {
                for (T instance : prebids) {
                    String floorPrice = String.valueOf(instance.floorPrice);
                    AdLog.LogD("PresetBidingAdLoader", "set floor price, PlacementId = " + instance.placementId + ", MediationId = " + instance.mediationId + ", FloorPrice = " + floorPrice);
                    // The lambda captures the loop's instance; both callbacks ignore their second
                    // argument and load that captured instance.
                    instance.showBid(loaderContext.getActivity(), floorPrice, (instance1) -> onFloorPriceSetAll(instance, instance1));
                }
            } else {
                // Read once before the loop, so every fallback ad in this pass gets the same
                // floor.
                T currentAd = loaderContext.adPool.currentAd();
                for (T instance : prebids) {
                    //将底价设为当前的价格+0.01
                    String floorPrice = String.valueOf(currentAd.price + 0.01);
                    AdLog.LogD("PresetBidingAdLoader", "set floor price, PlacementId = " + instance.placementId + ", MediationId = " + instance.mediationId + ", FloorPrice = " + floorPrice);
                    instance.showBid(loaderContext.getActivity(), floorPrice, (instance1) -> onFloorPriceSetCurrent(instance, instance1));
                }
            }
            return true;
        }
        return false;
    }

    private void onFloorPriceSetAll(AdInstance bidInsAll, AdInstance bidInsCurrent) {
        startLoad((T) bidInsAll, "prebiding");
    }

    /**
     * Behaves the same as onFloorPriceSetAll.
     */
    private void onFloorPriceSetCurrent(AdInstance bidInsAll, AdInstance bidInsCurrent) {
        startLoad((T) bidInsAll, "prebiding");
    }
}
