/*
 * Coordinates the interstitial instances of one placement on top of the shared bidding base class.
 * onChannels builds one InterstitialAdapter per channel, the base class drives loading, and the
 * adapters call back here on display, close and display failure. Each event wraps the instance
 * into a public ad object and forwards it to the app's InterstitialAdListener held in
 * listenerWrapper. The loadPending flag lets prepareLoad and notifySuccess each send a notice only
 * while it is false, and both set it to true. canLoad enforces a minimum gap between shows, using
 * the last show time stored per placement id.
 */
package interstitial;

import app.ad.instance.AdInstance;
import app.ad.format.AdFormat;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import ad.context.AbstractBidAds;
import ad.context.ListenerWrapper;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.interstitial.InterstitialAdListener;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.server.Channel;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.MinovikError;
import com.minovik.sdk.utils.SpUtils;

import java.util.List;

public class InterstitialManager extends AbstractBidAds<InterstitialAdapter> {

    private static final String TAG = "IsManager";

    @SuppressLint("MissingPermission")
    @Override
    public void onAdLoaded2(AdInstance instance) {
        // A null instance is dropped with no log, revenue or listener call.
        if (null == instance) {
            return;
        }
        // price is divided by 1000 only for the log. For example, a price of 2.5 logs 0.0025.
        AdLog.LogD(TAG, "Interstitial show: " +
                "PlacementId = " + instance.placementId
                + ", UnitId = " + instance.unitId
                + ", Revenue = " + instance.price / 1000);
        logImpressionRevenue(instance, AdFormat.AdFormatSplash.INTER);
        // This timestamp is the one canLoad reads to enforce the display interval.
        SpUtils.putInterstitialShowTime(placement.getId(), System.currentTimeMillis());
        if (listenerWrapper != null) {
            MinovikAd ad = getMinovikAd(instance);
            InterstitialAdListener listener = (InterstitialAdListener) listenerWrapper.listener;
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
        }
        // Revenue is dispatched even when there is no wrapper or listener.
        dispatchRevenue(getMinovikAd(instance));
    }

    @Override
    public void onAdShown(AdInstance adapter) {
    }

    @Override
    public void onAdClosed(AdInstance instance) {
        // 广告关闭时的处理，包括调用监听器的关闭方法和延迟加载新广告
        ListenerWrapper wrapper = listenerWrapper;
        MinovikAd ad = getMinovikAd(instance);
        InterstitialAdListener listener = (InterstitialAdListener)wrapper.listener;
        if (listener != null) {
            listener.onAdHidden(ad);
        }

        // 延迟加载新广告
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting to the main looper runs loadIfNeeded on the main thread 3000 ms after the close,
        // whatever thread delivered the close.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadIfNeeded();
            }
        }, 3000);
    }

    // 广告展示失败时的处理，调用监听器的失败方法
    @Override
    public void onAdFailed(AdInstance instance, AdapterError error) {

        String error_message= "";
        // A null error becomes code -1 with an empty message. The third MinovikError argument is
        // always 0.
        if (error != null){
            error_message = error.getMessage();
        }
        int error_code = -1;
        if (error != null){
            error_code = error.getCode();
        }

        ListenerWrapper wrapper = listenerWrapper;
        MinovikAd adWrapper = getMinovikAd(instance);
        MinovikError minovikError = new MinovikError(error_code,error_message,0);

        InterstitialAdListener listener = (InterstitialAdListener)wrapper.listener;
        if (listener != null) {
            listener.onAdDisplayFailed(adWrapper,minovikError);
        }
    }

    // 判断是否已达到展示间隔
    @Override
    public boolean canLoad() {
        long interval = getDisplayIntervalMillis();
        // An interval of zero or less turns the check off.
        if (interval>0){
            long showipt = SpUtils.getInterstitialShowTime(placement.getId());
            long canshow_miss = showipt+interval-System.currentTimeMillis();

            // A stored time of 0 means never shown, so loading is allowed. For example, with an
            // interval of 30000, a last show at 100000 and now at 120000, the wait left is 10000,
            // so the method returns false.
            if(showipt>0&&canshow_miss>0){
                AdLog.LogD(TAG, "Institial Ad canshow is false, the display interval is not reached, still need : "+canshow_miss);
                return false;
            }
        }
        return true;
    }

    // 通知广告加载失败
    @Override
    public void prepareLoad() {
        // The flag is set before notifying, so repeated calls report the accumulated loadErrors
        // only once until something else clears loadPending.
        if (!loadPending) {
            loadPending = true;
            ListenerWrapper wrapper = listenerWrapper;
            String ad = placement.getId();
            MinovikError minovikError = new MinovikError(loadErrors);
            InterstitialAdListener listener = (InterstitialAdListener)wrapper.listener;
            if (listener != null) {
                listener.onAdLoadFailed(ad,minovikError);
            }
        }
    }

    // 通知广告加载成功
    @Override
    public void notifyLoadSuccess() {
        if (!loadPending) {
            ListenerWrapper wrapper = listenerWrapper;
            // Reports the first pooled instance, so adPool must hold at least one entry or get(0)
            // throws.
            MinovikAd minovikAd = getMinovikAd(adPool.get(0));
            InterstitialAdListener listener = (InterstitialAdListener)wrapper.listener;
            if (listener != null) {
                listener.onAdLoaded(minovikAd);
            }
            // The flag is set after the listener call here, and it also stops a later prepareLoad
            // from reporting failure.
            loadPending = true;
        }
    }

    // 加载广告
    @Override
    public void loadAds() {
        // Only delegates to the base class.
        super.loadAds();
    }

    // 处理频道列表更新
    // 当广告频道列表更新时，分发新的频道列表到适配器进行相应的处理
    @Override
    public void onChannels(List<Channel> channels) {
        // 更新通道的处理逻辑
        distributeChannels(channels, InterstitialAdapter::new);
        // Logs how many instances allAds holds after the channels are distributed.
        AdLog.LogD(TAG, "interstitial " + placement.getId() + " instance: " + "size "+ allAds.size());

    }

    /**
     * The placement given here supplies the id used for listener notices, logs and the stored show
     * time.
     */
    public InterstitialManager(Placement placement) {
        super(placement);
    }
}
