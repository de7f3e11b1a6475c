/*
 * Loads and shows Minovik reward interstitials for a placement and turns SDK callbacks into calls
 * on the caller's AdListener. showAd7 clears the reward flag, stores the listener weakly, and
 * either shows a ready ad or reports failure and loads one. While the ad runs, onUserRewarded sets
 * the flag and passes revenue to listeners that implement RewardAdCallback. When the ad is hidden,
 * onAdHidden hands the flag to onMuteChanged, drops the listener and preloads the next ad.
 */
package ad.helper

import android.text.TextUtils
import ads.AdListener
import ads.AdViewState
import ads.RewardAdCallback
import app.log.LogDispatcher
import com.minovik.sdk.MinovikAd
import com.minovik.sdk.ad.rewardinterstitial.RewardInterstitialAd
import com.minovik.sdk.ad.rewardinterstitial.RewardInterstitialAdListener
import com.minovik.sdk.utils.MinovikError
import java.lang.ref.WeakReference

/**
 * retryCount is only decremented and never reset, so it caps reload attempts after failures over
 * the helper's whole life; the default allows one.
 */
class RewardInterstitialAdHelper(private var retryCount: Int = 1) : AdViewState(),
    RewardInterstitialAdListener {

    /**
     * True once the user has earned the reward during the current show; every showAd7 resets it.
     */
    private var rewarded = false

    /**
     * 预加载
     */
    fun loadAd7(id: String?) {
        if (TextUtils.isEmpty(id)) {
            LogDispatcher.error(TAG, "loadAd(), id is null")
            return
        }
        LogDispatcher.debug(TAG, "loadAd()")
        setName(id)
        // The name is stored whether or not a load is needed; the load is skipped when an ad is
        // already ready.
        if (!RewardInterstitialAd.isReady(id)) {
            RewardInterstitialAd.setListener(id, this)
            RewardInterstitialAd.loadAd(id)
        }
    }

    /**
     * 显示
     */
    fun showAd7(id: String?, listener: AdListener?) {
        if (TextUtils.isEmpty(id)) {
            LogDispatcher.error(TAG, "showAd(), id is null")
            listener?.onAdFailed()
            return
        }
        // Reset before showing so a reward from an earlier show is not reported for this one.
        rewarded = false
        setName(id)
        setListener(WeakReference(listener))
        if (RewardInterstitialAd.isReady(id)) {
            RewardInterstitialAd.setListener(id, this)
            RewardInterstitialAd.showAd(id)
        } else {
            // The listener was just stored, so the caller hears about the failure now. The ad
            // loaded here is not shown until showAd7 is called again.
            getListener()?.get()?.onAdFailed()
            // This reload registers this helper as the listener so its load callbacks arrive.
            RewardInterstitialAd.setListener(id, this)
            RewardInterstitialAd.loadAd(id)
        }
    }

    /**
     * 判断广告是否准备好
     */
    fun isAdReady(id: String?): Boolean {
        if (TextUtils.isEmpty(id)) {
            LogDispatcher.error(TAG, "isReady(), id is null")
            return false
        }
        return RewardInterstitialAd.isReady(id)
    }

    override fun onAdLoaded(minovikAd: MinovikAd?) {
        LogDispatcher.debug(TAG, "onAdLoaded()")
    }

    override fun onAdLoadFailed(id: String?, minovikError: MinovikError?) {
        LogDispatcher.error(
            TAG,
            "onAdLoadFailed(), minovikError: $minovikError"
        )
        // Unlike loadAd7, this reload neither checks readiness nor registers the listener again.
        if (retryCount>0) {
            RewardInterstitialAd.loadAd(getName())
            retryCount--
        }
    }

    override fun onAdClicked(minovikAd: MinovikAd?) {
        LogDispatcher.debug(TAG, "onAdClicked()")
        getListener()?.get()?.onAdClick()
    }

    override fun onAdDisplayed(minovikAd: MinovikAd?) {
        LogDispatcher.debug(TAG, "onAdDisplayed()")
        getListener()?.get()?.onAdShow()
    }

    override fun onAdDisplayFailed(minovikAd: MinovikAd?, error: MinovikError?) {
        LogDispatcher.error(TAG, "onAdDisplayFailed()")
        // Detaches this helper from the placement so no later callbacks for this ad reach it, then
        // ends the flow with onAdComplete.
        RewardInterstitialAd.setListener(getName(), null)
        getListener()?.get()?.onAdComplete()
    }

    override fun onAdHidden(minovikAd: MinovikAd?) {
        // Reports through onMuteChanged whether the reward was earned, then drops the listener and
        // preloads the same placement for the next show.
        getListener()?.get()?.onMuteChanged(this.rewarded)
        setListener(null)
        getName()?.let { loadAd7(it) }
    }

    override fun onRewardedInterstitialStarted(minovikAd: MinovikAd?) {
        LogDispatcher.debug(TAG, "onRewardedInterstitialStarted()")
    }

    override fun onRewardedInterstitialCompleted(minovikAd: MinovikAd?) {
        LogDispatcher.debug(TAG, "onRewardedInterstitialCompleted()")
    }

    override fun onUserRewarded(minovikAd: MinovikAd) {
        LogDispatcher.debug(TAG, "onUserRewarded()")
        // Set before the revenue callback, so onAdHidden reports the reward even when the listener
        // is not a RewardAdCallback.
        this.rewarded = true
        // 回调方实现了奖励回调时上报收益
        (getListener()?.get() as? RewardAdCallback)?.onRewarded(minovikAd.revenue)
    }

    companion object {
        private const val TAG = "RewardInterstitialAdHelper"
    }

}
