package ad.loader2;

import app.ad.instance.AdInstance;

import android.os.Bundle;

import ad.context.AbstractBidAds;
import ad.loader.AbsAdLoader;
import ad.loader.BiddingAdLoader;
import ad.loader.PresetBiddingAdLoader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.AdapterUtils;
import com.minovik.sdk.utils.Utils;

import io.reactivex.Observable;

public class AdLoader<T extends AdInstance> {

  public final RetryScheduler retryScheduler = new RetryScheduler();
  public boolean loadFailedNotified;
  public LoadState loadState = LoadState.STANDBY;

  public final AbsAdLoader<T> bidLoader;
  public final AbsAdLoader<T> parallelLoader;
  public final WaterFallAdLoader<T> waterFallLoader;
  public final AbstractBidAds<T> placement;
  public AdInstance currentAd;

  /**
   * Fires from the retry timer. It drops the retry if release() has already returned the loader to
   * STANDBY.
   */
  public final RetryScheduler.RetryCallback retryCallback = new RetryScheduler.RetryCallback() {
    @Override
    public void onRetry() {
      if (isIdle()) return;
      AdLog.LogD("AdLoaderManager", "retryLoad start PlacementId = " + placement.placement.getId() + " failedCount = " + retryScheduler.failedCount);
      startLoad();
    }
  };

  public final WaterFallAdLoader.LoadCallback loadCallback = new WaterFallAdLoader.LoadCallback() {
    @Override
    public void onLoadFinished(boolean success, AdInstance ad) {
      if (isIdle()) return;
      // A non-empty pool counts as success whatever the waterfall reported. The depth event
      // records the last ad loaded and the time since the latest startLoad.
      if (!placement.isPoolEmpty()) {
        AdInstance loaded = currentAd;

        Bundle b1 = new Bundle();
        b1.putString("adid", placement.placement.getId());
        b1.putString("adn", loaded == null ? null :  AdapterUtils.getMediationName(loaded.mediationId, loaded.networkName));
        // -1 when no ad has been loaded yet.
        b1.putInt("depth", loaded == null ? -1 : loaded.retryCount);
        b1.putLong("time", System.currentTimeMillis() - loadStartTime);

        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(MediationUtil.getContext());

        instance.logEvent("waterfall_depth", b1);
        AdLog.LogD("AdLoaderManager", "waterfall depth bundle: " + b1.toString());
        AdLog.LogD("AdLoaderManager", "onFinish " + placement.placement.getId() + " pool is empty: " + placement.isPoolEmpty() + ", time: " + (System.currentTimeMillis() - loadStartTime));
      } else {
        // Shared with onAdLoaded: whichever notification sets the flag first suppresses any later
        // success or failure notice of the round (startLoad clears it).
        if (!loadFailedNotified) {
          loadFailedNotified = true;
          //通知加载失败
          AdLog.LogD("AdLoaderManager", "notifyLoadFailed  PlacementId = " + placement.placement.getId());
          MediationUtil.runOnUiThread(placement::prepareLoad);
        }
        // While a retry is scheduled the loader stays LOADING. Only when retries are exhausted
        // does it fall through to release().
        if (retryScheduler.scheduleRetry(placement.getExecutor(), retryCallback)) return;
      }
      release();
    }
  };
  public enum LoadState {
    STANDBY,
    LOADING
  }
  public long loadStartTime;

  public AdLoader(AbstractBidAds<T> placement) {
    this.placement = placement;
    this.bidLoader = new BiddingAdLoader<>(placement);
    this.parallelLoader = new PresetBiddingAdLoader<>(placement);
    this.waterFallLoader = new WaterFallAdLoader<>(placement);
  }

  public void onAdLoaded(AdInstance ad) {
    if (!loadFailedNotified) {
      loadFailedNotified = true;
      AdLog.LogD("AdLoaderManager", "onAdLoadSuccess notifyLoadSuccess PlacementId = " + placement.placement.getId() + ", UnitID = " + ad.unitId);
      MediationUtil.runOnUiThread(() -> notifyLoadSuccess());
    }
    currentAd = ad;

    // An ad is routed to the first list that contains it; an ad in none of them is ignored.
    if (placement.biddingAds.contains(ad)) {
      bidLoader.onLoadSuccess(ad);
    } else if (placement.fallbackAds.contains(ad)) {
      parallelLoader.onLoadSuccess(ad);
    } else if (placement.concurrentAds.contains(ad) || placement.sequentialAds.contains(ad)) {
      waterFallLoader.onLoadSuccess(ad);
    }

  }

  public void onAdLoadFailed(AdInstance ad, AdapterError e) {

    if (placement.biddingAds.contains(ad)) {
      bidLoader.onLoadFailed(ad, e);
    } else if (placement.fallbackAds.contains(ad)) {
      parallelLoader.onLoadFailed(ad, e);
    } else if (placement.concurrentAds.contains(ad) || placement.sequentialAds.contains(ad)) {
      waterFallLoader.onLoadFailed(ad, e);
    }
  }

  /**
   * Runs later on the UI thread, so the state is checked again in case release() ran meanwhile.
   */
  private void notifyLoadSuccess() {
    if (isIdle()) return;
    placement.notifyLoadSuccess();
  }

  public final void onStartError(Throwable error) {
    String msg = " startLoad error =  " + error.getMessage() + " PlacementId = " + placement.placement.getId();
    AdLog.LogE("AdLoaderManager", msg);
  }

  public boolean isIdle() {
    return loadState != LoadState.LOADING;
  }

  public void release() {
    AdLog.LogD("AdLoaderManager", "release PlacementId = " + placement.placement.getId() + " failedCount = " + retryScheduler.failedCount);
    loadState = LoadState.STANDBY;
    // Cancelling the pending retry and zeroing failedCount gives the next beginLoad a full set of
    // five retries.
    if (retryScheduler.retryTask != null && !retryScheduler.retryTask.isDisposed()) retryScheduler.retryTask.dispose();
    retryScheduler.failedCount = 0;
    //重置所有loader
    bidLoader.reset();
    parallelLoader.reset();
    waterFallLoader.reset();

    //清空所有loader正在加载的广告
    bidLoader.loadingAds.clear();
    parallelLoader.loadingAds.clear();
    waterFallLoader.loadingAds.clear();

    for (AdInstance instance : placement.adPool) {
      AdLog.LogD("AdLoaderManager", "AdPool AD: PlacementId = " + instance.placementId + ", MediationId = " + instance.mediationId +
        ", UnitId = " + instance.unitId + ", Revenue = " + instance.bidPrice);
    }

  }

  public void startLoad() {
    AdLog.LogD("AdLoaderManager", "startLoad PlacementId = " + placement.placement.getId() + ", waterFallState = " + this.loadState
      + ", failedCount = " + retryScheduler.failedCount);

    loadStartTime = System.currentTimeMillis();
    loadFailedNotified = false;

    // One request id per round, shared by all three loaders.
    String requestId = Utils.md5(placement.placement.getId() + System.currentTimeMillis() + Math.random() * 100 );

    //重置所有loader
    bidLoader.reset();
    parallelLoader.reset();
    waterFallLoader.reset();

    bidLoader.load(requestId);
    parallelLoader.load(requestId);
    waterFallLoader.load(requestId);
    // Assigned after reset(), which clears the waterfall callback; runNextGroup skips a null
    // callback.
    waterFallLoader.loadCallback = loadCallback;
  }

  public void beginLoad() {
    // Set before the first load is posted, so callbacks, which drop work while idle, are accepted.
    this.loadState = LoadState.LOADING;

    Observable.just(System.currentTimeMillis())
      .subscribeOn(placement.getExecutor())
      .observeOn(placement.getExecutor())
      .subscribe(this::onRetryTick, this::onStartError);
  }

  private void onRetryTick(Long t) {
    startLoad();
  }
}
