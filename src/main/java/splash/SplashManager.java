/*
 * Coordinates the splash instances of one placement on top of the bid-ads base class, turning
 * instance callbacks into SplashAdListener calls on the app's listener. onChannels hands
 * SplashInstance::new to distributeChannels, and canLoad throttles loading by a display interval
 * measured from the last stored show time. A show stores that time in SpUtils and dispatches
 * revenue, and a dismissal schedules loadIfNeeded three seconds later on the main thread.
 * prepareLoad and notifyLoadSuccess share loadPending: whichever runs first while it is false
 * notifies the listener and sets it, and after that both return early.
 */
package splash;

import app.ad.instance.AdInstance;
import app.ad.format.AdFormat;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import ad.context.AbstractBidAds;
import ad.context.ListenerWrapper;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.ad.splash.SplashAdListener;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.server.Channel;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.MinovikError;
import com.minovik.sdk.utils.SpUtils;

import java.util.List;

public class SplashManager extends AbstractBidAds<SplashInstance> {
	public SplashManager(Placement placement) {
		super(placement);
	}

	@Override
	public void loadAds() {
		super.loadAds();
	}

	@SuppressLint("MissingPermission")
	@Override
	public void onAdLoaded2(AdInstance instance) {
		// 展示广告时，更新数据
		if (instance == null) return;
		// Revenue is logged as price / 1000, so a price of 2.5 appears as 0.0025.
		AdLog.LogD("Minovik SpManager","Splash show: PlacementId = " + instance.placementId + ", UnitId = " + instance.unitId +", Revenue = " + instance.price / 1000);
		logImpressionRevenue(instance, AdFormat.AdFormatSplash.SPLASH);
		// This stored show time is what canLoad measures the display interval from.
		SpUtils.putSplashShowTime(placement.getId(), System.currentTimeMillis());
		// The field is read once into a local, so the null check and the later use see the same
		// wrapper.
		ListenerWrapper wrapper = listenerWrapper;
		if (wrapper != null) {
			MinovikAd minovikAd = getMinovikAd(instance);
			AbstractAdListener listener = wrapper.listener;
			if (listener != null)
				((SplashAdListener) listener).onSplashAdShowed(minovikAd);
		}
		dispatchRevenue(getMinovikAd(instance));
	}

	@Override
	public void onAdShown(AdInstance instance) {

	}

	@Override
	public void onAdClosed(AdInstance instance) {
		ListenerWrapper wrapper = listenerWrapper;
		if (wrapper != null) {
			MinovikAd minovikAd = getMinovikAd(instance);
			AbstractAdListener listener = wrapper.listener;
			if (listener != null)
				((SplashAdListener) listener).onSplashAdDismissed(minovikAd);
		}
		// The reload runs on the main looper 3000 ms after the dismissal has been reported to the
		// app.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadIfNeeded();
			}
		}, 3 * 1000);
	}

	@Override
	public void onAdFailed(AdInstance instance, AdapterError error) {
		// With a null error the app still gets a MinovikError, with code -1 and an empty message.
		int errorCode = -1;
		String errorMsg = "";
		if (error != null) {
			errorCode = error.getCode();
			errorMsg = error.getMessage();
		}
		ListenerWrapper wrapper = listenerWrapper;
		if (wrapper != null) {
			MinovikAd minovikAd = getMinovikAd(instance);
			MinovikError minovikError = new MinovikError(errorCode, errorMsg, 0);
			AbstractAdListener listener = wrapper.listener;
			if (listener != null)
				((SplashAdListener) listener).onSplashAdShowFailed(minovikAd, minovikError);
		}
	}

	@Override
	public boolean canLoad() {
		// Example: interval 30000, last show at 1000000 and now 1010000 give remainingTime 20000,
		// so loading is refused; a lastShowTime of 0 or an interval of 0 or less lets it through.
		long interval = getDisplayIntervalMillis();
		if (interval > 0) {
			long now = System.currentTimeMillis();
			long lastShowTime = SpUtils.getSplashShowTime(placement.getId());
			long showTime = lastShowTime + interval;
			long remainingTime = showTime - now;
			if (lastShowTime > 0 && remainingTime > 0) {
				AdLog.LogD("Minovik SpManager","Splash Ad canshow is false, the display interval is not reached, still need" + " : " + remainingTime);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onChannels(List<Channel> channels) {
		distributeChannels(channels, SplashInstance::new);
		AdLog.LogD("Minovik SpManager", "splash " + placement.getId() + " instance size: " + allAds.size());
	}

	@Override
	public void prepareLoad() {
		if (loadPending) return;
		loadPending = true;
		ListenerWrapper wrapper = listenerWrapper;
		String unitId = placement.getId();
		// Reports the collected loadErrors; listenerWrapper must be non-null here, as it is
		// dereferenced without a check.
		MinovikError error = new MinovikError(loadErrors);
		AbstractAdListener listener = wrapper.listener;
		if (listener != null)
			((SplashAdListener) listener).onSplashAdFailed(unitId, error);
	}

	@Override
	public void notifyLoadSuccess() {
		if (loadPending) return;
		ListenerWrapper wrapper = listenerWrapper;
		// The first pooled instance is the one reported, so adPool must be non-empty when this
		// runs.
		MinovikAd minovikAd = getMinovikAd(adPool.get(0));
		AbstractAdListener listener = wrapper.listener;
		if (listener != null)
			((SplashAdListener) listener).onSplashAdLoaded(minovikAd);
		// Because the flag is set after the callback, a later prepareLoad or notifyLoadSuccess
		// returns at once.
		loadPending = true;
	}
}
