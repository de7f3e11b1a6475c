/*
 * Runs a bidding round. load filters the context's biddingAds, keeps them as currentBidList and
 * calls loadInstance on each. Bid results come back through onAdSuccess and onAdFailed: every
 * result goes into bidCompletedAds, and successes also go into bidSuccessAds. Two events call
 * loadBestBid: the first success, when other bids are still pending, starts a 1000 ms timer; and
 * checkBidsComplete fires once the whole round has answered. If the timer fires first, a later
 * complete round calls loadBestBid again, and startLoad ignores the winner while it is still in
 * loadingAds. reset clears the round and cancels the timer.
 */
package ad.loader;

import app.ad.instance.AdInstance;

import ad.context.AbstractBidAds;

import com.minovik.sdk.ad.AdPlanList;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.utils.AdLog;

import java.util.ListIterator;

import io.reactivex.disposables.Disposable;

public class BiddingAdLoader<T extends AdInstance> extends AbsAdLoader<T> {
    public final AdPlanList<T> bidCompletedAds = new AdPlanList<>();//bid请求完成ads队列
    public final AdPlanList<T> bidSuccessAds = new AdPlanList<>();//bid成功返回price的ads队列
    /**
     * Only replaced when load finds at least one candidate, and it is the set checkBidsComplete
     * waits for.
     */
    public AdPlanList<T> currentBidList;//当前正在bid ads
    /**
     * Held so reset and checkBidsComplete can cancel a pending timeout.
     */
    public Disposable bidTimer;

    public BiddingAdLoader(AbstractBidAds<T> bidAds) {
        super(bidAds);
    }

    /**
     * Clears per-round state and cancels the timer, so a leftover timeout cannot pick a winner
     * from the next round's lists.
     */
    public void reset() {
        finishedAds.clear();
        bidCompletedAds.clear();
        bidSuccessAds.clear();

        if (currentBidList != null) {
            currentBidList.clear();
        }

        if (bidTimer != null && !bidTimer.isDisposed()) {
            bidTimer.dispose();
        }
    }

    @Override
    public void onAdSuccess(AdInstance instance) {
        AdLog.LogD("BidingAdLoader", "onAdBidSuccess: " + instance.unitId + ", mediationId: " + instance.mediationId + " PlacementId = " + this.loaderContext.placement.getId() + " price = " + instance.price + " floor price = " + instance.floorPrice);
        bidCompletedAds.add((T) instance);
        bidSuccessAds.add((T) instance);

        // Only the first success arms the timer. For example, with 3 bids and the first success as
        // the first answer, 1 < 3 starts it. With a single bid, 1 < 1 is false, so
        // checkBidsComplete handles it instead.
        if (bidSuccessAds.size() == 1) {
            if (currentBidList != null && bidCompletedAds.size() < currentBidList.size()) {
                startBidTimer();
            }
        }
        checkBidsComplete();
    }

    @Override
    public void onAdFailed(AdInstance instance, AdapterError error) {
        AdLog.LogD("BidingAdLoader", "onAdBidFailed: " + instance.unitId + ", mediationId: " + instance.mediationId + ", Error: " + error.getMessage() + " PlacementId = " + this.loaderContext.placement.getId() + " floor price = " + instance.floorPrice);
        bidCompletedAds.add((T) instance);
        checkBidsComplete();
    }

    @Override
    public boolean load(String requestId) {
        this.requestId = requestId;

        // Drops instances already pooled or in flight, so they are not bid again.
        AdPlanList<T> biddings = filterLoadedAds(loaderContext.biddingAds);
        if (!biddings.isEmpty()) {
            currentBidList = biddings;
            for (T instance : biddings) {
                AdLog.LogD("BidingAdLoader", "start bid Ad: " + this.loaderContext.placement.getId() + ", mediationId: " + instance.mediationId + ", UnitId = " + instance.unitId);
                instance.loadInstance(loaderContext.getActivity());
            }
            return true;
        }
        // Nothing to bid; currentBidList keeps its previous value.
        return false;
    }

    /**
     * Timeout reached before all bids answered: choose among the successes received so far.
     */
    public final void onTimerSuccess(Long aLong) {
        AdLog.LogD("BidingAdLoader", "startTimer bidTimeInterval = 1000 success  PlacementId = " + this.loaderContext.placement.getId());
        loadBestBid();
    }

    public final void onTimerError(Throwable throwable) {
        AdLog.LogD("BidingAdLoader", "startTimer bidTimeInterval = 1000 failed  PlacementId = " + this.loaderContext.placement.getId());
    }

    public final void checkBidsComplete() {
        // A null or empty round never counts as complete; containsAll needs every current bid to
        // have reported, whether it succeeded or failed.
        if (currentBidList != null && !currentBidList.isEmpty() && bidCompletedAds.containsAll(currentBidList)) {
            // Cancels the pending timeout so it does not call loadBestBid a second time for this
            // round.
            if (bidTimer != null && !bidTimer.isDisposed()) {
                bidTimer.dispose();
            }
            loadBestBid();
        }
    }

    public void loadBestBid() {
        if (!bidSuccessAds.isEmpty()) {
            // The strict > keeps the first of equal prices: bids of 1.2, 3.0, 3.0 pick the first
            // 3.0.
            AdInstance bestAd = null;
            for (AdInstance ad : bidSuccessAds) {
                if (bestAd == null || ad.price > bestAd.price) {
                    bestAd = ad;
                }
            }

            if (loaderContext.isPoolFull()) {
                AdInstance currentAd = null;
                // Walks to the end so currentAd is the pool's last entry, the price a new bid must
                // beat.
                for (ListIterator<T> it = this.loaderContext.adPool.listIterator(); it.hasNext(); ) {
                    currentAd = it.next();
                }

                //广告池已满的情况下，需要当前bid出价>广告池尾部广告价格才允许加载
                if (bestAd.price > currentAd.price) {
                    // Reached only when the best bid beats the pool's last entry; otherwise
                    // nothing loads and nothing is logged. With the last entry at 2.0, a bid of
                    // 2.5 with floor 2.4 loads, while 2.5 with floor 3.0 only logs.
                    if (bestAd.price >= bestAd.floorPrice) {
                        this.startLoad((T) bestAd, "biding");
                    } else {
                        AdLog.LogD("BidingAdLoader", "startLoadBid failed PlacementId = " + this.loaderContext.placement.getId() + "AdPoolFull bidRevenue < preSetRevenue");
                    }
                }
            } else {
                //广告池没被填满先填充
                if (bestAd.price >= bestAd.floorPrice) {
                    // The pool still has room, so only the bid's own floor price has to be met.
                    this.startLoad((T) bestAd, "biding");
                } else {
                    AdLog.LogD("BidingAdLoader", "startLoadBid failed PlacementId = " + this.loaderContext.placement.getId() + " bidRevenue < preSetRevenue");
                }
            }
        }
    }

    public final void startBidTimer() {
        // Uses the shared 1000 ms timer from createTimer; the returned Disposable is what reset
        // and checkBidsComplete cancel.
        bidTimer = this.createTimer(1000L).subscribeOn(this.loaderContext.getExecutor()).subscribe(this::onTimerSuccess, this::onTimerError);
    }
}
