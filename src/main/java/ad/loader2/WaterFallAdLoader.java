package ad.loader2;

import app.ad.instance.AdInstance;

import ad.context.AbstractBidAds;
import ad.loader.AbsAdLoader;

import com.minovik.sdk.ad.AdPlanList;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.utils.AdLog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

/**
 * Loads ads group by group: the concurrent list first, then sequential ads in chunks of
 * maxConcurrent. A group gets 10 s before the next one starts, or less when all its ads finish.
 * The first success ends the waterfall.
 */
public class WaterFallAdLoader<T extends AdInstance> extends AbsAdLoader<T> {

  public final LoadQueueState queueState = new LoadQueueState();
  public AdPlanList<T> currentGroup;
  public Set<String> loadedPrices = new HashSet<>();

  public LoadCallback loadCallback;

  public WaterFallAdLoader(AbstractBidAds<T> loaderContext) {
    super(loaderContext);
  }

  public AdInstance loadedAd;

  @Override
  public void reset() {
    finishedAds.clear(); // 清空已完成列表
    if (currentGroup != null) {
      currentGroup.clear();
    }
    // 重置加载队列状态
    LoadQueueState state = queueState;
    // Dispose the pending timer so a group from the previous round cannot fire after reset.
    if (state.queueTask != null && !state.queueTask.isDisposed()) {
      state.queueTask.dispose(); // 取消当前任务
      state.queueTask = null;
    }
    if (state.groupQueue != null) {
      state.groupQueue.clear();
      state.groupQueue = null;
    }

    loadedAd = null;
    // The owner must set loadCallback again after each reset.
    loadCallback = null;
    loadedPrices.clear();
  }

  /**
   * 开始加载单个广告
   */
  @Override
  public void startLoad(T ad, String loadStrategy) {
    if (loadStrategy == null) {
      loadStrategy = ad.loadIndex == 1 ? "concurrency" : "normal";
    }
    AdLog.LogD("WaterFallAdLoader", "start load " + loadStrategy + " PlacementId = " + loaderContext.placement.getId()
      + ", mediationId = " + ad.mediationId + ", UnitId = " + ad.unitId
      + ", adLevel = " + ad.retryCount);
    // 检查广告是否正在加载
    if (!loadingAds.contains(ad)) {
      loadingAds.add(ad);  // 标记为正在加载
      // mediationId 为 10 的广告先设置底价再加载
      if (ad.mediationId == 10) {
        loadWithFloorPrice(ad);
      }else {
        ad.showInstance(loaderContext.getActivity(), requestId);
      }
    } else {
      AdLog.LogD("WaterFallAdLoader", "cancel load instance is loading " + loadStrategy + " PlacementId = " + loaderContext.placement.getId()
          + ", channel = " + ad.mediationId + ", UnitId = " + ad.unitId);
    }
  }

  @Override
  public boolean load(String scene) {
    this.requestId = scene;
    // 构建新的加载队列
    queueState.groupQueue = new ConcurrentLinkedQueue<>();  // 初始化队列
    // 继续构建队列
    ConcurrentLinkedQueue<AdPlanList<T>> groupQueue = queueState.groupQueue;

    CopyOnWriteArrayList<T> concurrentAdsToLoad = filterLoadedAds(loaderContext.concurrentAds);
    if (!concurrentAdsToLoad.isEmpty()) {
      groupQueue.add((AdPlanList<T>) concurrentAdsToLoad);
    }
    AdLog.LogD("WaterFallAdLoader", "initWaterFallQueue PlacementId = " + loaderContext.placement.getId()
      + ", ConcurrencyList size = " + loaderContext.concurrentAds.size()
      + ", Need to load ConcurrencyList size: " + concurrentAdsToLoad.size());

    CopyOnWriteArrayList<T> sequentialLoadAds = filterLoadedAds(loaderContext.sequentialAds);
    AdPlanList<T> sequentialGroup = new AdPlanList<>();
    for (T ad: sequentialLoadAds) {
      sequentialGroup.addAd(ad);
      // For example, 7 ads with maxConcurrent 3 give groups of 3, 3 and 1. A maxConcurrent of 0 or
      // less is never matched, so all sequential ads form one group.
      if (sequentialGroup.size() == loaderContext.placement.getMaxConcurrent()) {

        groupQueue.add(sequentialGroup);
        sequentialGroup = new AdPlanList<>();
      }
    }
    if (sequentialGroup.size() > 0) {
      groupQueue.add(sequentialGroup);
    }

    AdLog.LogD("WaterFallAdLoader", "initWaterFallQueue PlacementId = " + loaderContext.placement.getId()
      + ", NormalList size = " + loaderContext.sequentialAds.size()
      + ", Need to load NormalList size:" + sequentialLoadAds.size()
      + ", Normal concurrent = " + loaderContext.placement.getMaxConcurrent());

    // With nothing to load, runNextGroup still runs after 10 s, finds the queue empty and reports
    // failure.
    if (queueState.groupQueue.isEmpty()) {
      scheduleLoad(10 * 1000, queueState.groupQueue);
      return false;
    }else {
      // 启动加载流程
      scheduleLoad(0, queueState.groupQueue);
      return true;
    }
  }

  @Override
  public void onLoadSuccess(AdInstance ad) {
    loadingAds.remove(ad);
    finishedAds.add((T) ad);
    loadedAd = ad;
    scheduleNextTick();
  }

  @Override
  public void onLoadFailed(AdInstance ad, AdapterError error) {
    loadingAds.remove(ad);
    finishedAds.add((T) ad);
    scheduleNextTick();  // 尝试下一轮加载
  }

  public final void scheduleNextTick() {
    // Advance early only once every ad in the current group has finished; otherwise the 10 s timer
    // moves on.
    if (currentGroup == null || currentGroup.isEmpty() || !finishedAds.containsAll(currentGroup)) return;

    AdLog.LogD("WaterFallAdLoader", "runNextTick PlacementId = " + loaderContext.placement.getId());

    // Cancel the group timeout so it does not start the next group a second time.
    if (queueState.queueTask != null && !queueState.queueTask.isDisposed()) {
      queueState.queueTask.dispose();
    }
    scheduleLoad(0, queueState.groupQueue);
  }

  public final void runNextGroup(ConcurrentLinkedQueue<AdPlanList<T>> groupQueue, Long tick) {
    // Any success stops the waterfall; the remaining groups are never started.
    if (loadedAd != null) {
      if (loadCallback != null) {
        loadCallback.onLoadFinished(true, loadedAd);
      }
      return;
    }
    currentGroup = groupQueue.poll();
    if (currentGroup != null && currentGroup.size() > 0) {
      AdLog.LogD("WaterFallAdLoader", "waterFallLoad PlacementId = " + loaderContext.placement.getId() + " Group size = " + (groupQueue.size() + 1));
      for (T ad : currentGroup) {
        startLoad(ad, null);
      }
      // Timeout for this group: after 10 s the next group starts even if some ads are still
      // loading. Skipped when the group already finished and scheduled the next one.
      if (!finishedAds.containsAll(currentGroup)) {
        scheduleLoad(10*1000, groupQueue);
      }
    }else {
      // Queue exhausted with nothing loaded.
      if(loadCallback != null) {
        loadCallback.onLoadFinished(false, null);
      }
    }
  }

  public void scheduleLoad(long delay, ConcurrentLinkedQueue<AdPlanList<T>> groupQueue) {
    // Overwrites queueTask; a still-pending earlier timer must be disposed by the caller.
    queueState.queueTask = createTimer(delay)
      .subscribe(tick -> runNextGroup(groupQueue, tick), this::onLoadError);
  }

  public class LoadQueueState {
    public Disposable queueTask;
    public ConcurrentLinkedQueue<AdPlanList<T>> groupQueue;
  }

  public final void onLoadError(Throwable e) {
    String msg = "waterFallLoad error = " + e + " PlacementId = " + loaderContext.placement.getId();
    AdLog.LogE("WaterFallAdLoader", msg);
  }

  public final void loadWithFloorPrice(T ad) {
    AdLog.LogD("WaterFallAdLoader", "setMaxFloorPriceAndLoad PlacementId = " + loaderContext.placement.getId()
      + ", UnitId = " + ad.unitId + ", ad preset price = " + ad.floorPrice);
    T currentAd = loaderContext.adPool.currentAd();

    if(currentAd != null) {
      AdLog.LogD("WaterFallAdLoader", "setMaxFloorPriceAndLoad PlacementId = " + loaderContext.placement.getId()
        + ", UnitId = " + ad.unitId + ", currentAd = " + currentAd.bidPrice);
      //池中最高价格不低于预设价格时，以池中价格作为底价
      if(currentAd.bidPrice >= ad.floorPrice) {
        //该底价尚未请求过
        String floor = String.valueOf(currentAd.bidPrice);
        // Each pool price is used as a floor at most once per round. A repeat marks the ad
        // finished so the group can still advance.
        if(!loadedPrices.contains(floor)){
          AdLog.LogD("WaterFallAdLoader", "setMaxFloorPriceAndLoad PlacementId = " + loaderContext.placement.getId()
                  + ", UnitId = " + ad.unitId + ", floorPrice = " + floor);
          loadedPrices.add(floor);
          ad.showBid(loaderContext.getActivity(), String.valueOf(currentAd.bidPrice), bid ->  loadAdAfterPrice(ad,bid));
          return;
        }else {
          String msg1 = "onAdLoadFailed  PlacementId = " + loaderContext.placement.getId() + ", UnitId = " + ad.unitId + " （adpoll price > max price） already load" ;
          AdLog.LogD("WaterFallAdLoader", msg1);
          loadingAds.remove(ad);
          finishedAds.add(ad);
          scheduleNextTick();  // 尝试下一轮加载
          return;
        }
      }
    }
    // Adds 0.01 to 0.20 to the preset floor: a floorPrice of 1.0 becomes a value between 1.01 and
    // 1.20.
    double random = Math.random() * 0.19 + 0.01;
    String floor = String.valueOf(ad.floorPrice + random);
    AdLog.LogD("WaterFallAdLoader", "setMaxFloorPriceAndLoad PlacementId = " + loaderContext.placement.getId()
      + ", UnitId = " + ad.unitId + ", floorPrice = " + floor);
    ad.showBid(loaderContext.getActivity(), floor, bid ->  loadAdWithPrice(ad,bid));
  }

  private void loadAdWithPrice(T ad, AdInstance bid) {
    ad.showInstance(loaderContext.getActivity(), requestId);
  }

  private void loadAdAfterPrice(T ad, AdInstance bid) {
    ad.showInstance(loaderContext.getActivity(), requestId);
  }

  public interface LoadCallback {
    void onLoadFinished(boolean isSuccess, AdInstance currentAd);
  }
}
