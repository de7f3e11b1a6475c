/*
 * Base class for ad loaders that take a placement's ad instances from the shared context and move
 * them from loadingAds into finishedAds. Subclasses implement load: they pick candidates with
 * filterLoadedAds, which skips instances already pooled or in flight, and hand each one to
 * startLoad. Both subclasses here set requestId in load before any startLoad call, and startLoad
 * passes it to showInstance. onLoadSuccess and onLoadFailed end a load the same way whatever the
 * outcome. onAdSuccess and onAdFailed are empty hooks that a subclass can override. createTimer
 * shares timer Observables per delay.
 */
package ad.loader;

import app.ad.instance.AdInstance;

import ad.context.AbstractBidAds;

import com.minovik.sdk.ad.AdPlanList;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.utils.AdLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

public abstract class AbsAdLoader<T extends AdInstance> {
    public final AbstractBidAds<T> loaderContext;
    public final AdPlanList<T> loadingAds = new AdPlanList<>();//当前正在加载ads
    public String requestId;
    public final AdPlanList<T> finishedAds = new AdPlanList<>();//已完成的ads队列

    /**
     * Keyed by delay in milliseconds; filled lazily by createTimer.
     */
    public final ConcurrentHashMap<Long, Observable<Long>> timers = new ConcurrentHashMap<>();

    public AbsAdLoader(AbstractBidAds<T> bidAds) {
        this.loaderContext = bidAds;
    }

    public abstract void reset();

    public abstract boolean load(String requestId);

    public void onAdSuccess(AdInstance adInstance) {

    }

    public void onAdFailed(AdInstance adInstance, AdapterError error) {

    }

    /**
     * 过滤出合法的未加载的广告
     *
     * @param adsList 需要加载的广告列表
     * @return 未加载且不在加载中的广告
     */
    public AdPlanList<T> filterLoadedAds(AdPlanList<T> adsList) {
        // Builds a new list, so adsList is not modified; an empty input gives an empty result.
        AdPlanList<T> result = new AdPlanList<>();
        for (T ad : adsList) {
            if (loaderContext.adPool.contains(ad)) {
                AdLog.LogD("AbsAdLoader", "filterAd: PlacementId = " + this.loaderContext.placement.getId() + ", this Ad is loaded and in pool, UnitId = " + ad.unitId);
                continue;
            }

            if (loadingAds.contains(ad)) {
                AdLog.LogD("AbsAdLoader", "filterAd PlacementId = " + this.loaderContext.placement.getId() + ", this Ad is loading, UnitId = " + ad.unitId);
                continue;
            }

            result.add(ad);
        }
        return result;
    }

    public void startLoad(T ad, String loadLevel) {
        if (loadLevel == null) {
            // The level is only used in log text: concurrency 1 gives "concurrency", and any other
            // value, such as 0 or 3, gives "normal".
            loadLevel = ad.concurrency == 1 ? "concurrency" : "normal";
        }
        AdLog.LogD("AbsAdLoader", "start load " + loadLevel + " PlacementId = " + loaderContext.placement.getId() + ", mediationId = " + ad.mediationId + ", UnitId = " + ad.unitId + ", adLevel = " + ad.priority);

        // Keeps each instance in flight once; a repeated call while it is still loading only logs.
        if (!loadingAds.contains(ad)) {
            loadingAds.add(ad);
            ad.showInstance(loaderContext.getActivity(), requestId);
        } else {
            AdLog.LogD("AbsAdLoader", "cancel load instance is loading " + loadLevel + " PlacementId = " + loaderContext.placement.getId() + ", channel = " + ad.mediationId + ", UnitId = " + ad.unitId);
        }
    }

    public void onLoadSuccess(AdInstance ad) {
        // Success and failure both finish the instance, so finishedAds holds every completed
        // attempt; the cast to T is unchecked.
        loadingAds.remove(ad);
        finishedAds.add((T) ad);
    }

    public void onLoadFailed(AdInstance ad, AdapterError error) {
        loadingAds.remove(ad);
        finishedAds.add((T) ad);
    }

    public Observable<Long> createTimer(long time) {
        Observable<Long> observable = timers.get(time);
        if (observable == null) {
            // Observable.timer is cold, so the cached object is reused but each subscriber gets
            // its own countdown, which emits a single 0L after time ms on the context executor.
            observable = Observable
                    .timer(time, TimeUnit.MILLISECONDS, this.loaderContext.getExecutor())
                    .observeOn(this.loaderContext.getExecutor());
            timers.put(time, observable);
        }
        return observable;
    }
}
