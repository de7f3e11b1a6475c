/*
 * Loads and shows Minovik banner ads one placement id at a time and attaches the SDK's ad view to
 * a container the caller registered. A caller registers containers, calls loadAd2 to preload, then
 * calls showAd3. If BannerAd reports the ad ready, showAd3 attaches it; if not, it reports failure
 * and starts a load. The helper registers itself as the SDK listener, so a load failure comes back
 * to onBannerAdLoadFailed for one retry and the first impression goes to the caller's AdListener.
 * The placement name and the caller's listener are kept through the inherited setName and
 * setListener, and closeAd2 drops both containers.
 */
package ad.helper

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import ads.AdListener
import ads.AdViewState
import app.log.LogDispatcher
import com.minovik.sdk.MinovikAd
import com.minovik.sdk.ad.banner.AdSize
import com.minovik.sdk.ad.banner.BannerAd
import com.minovik.sdk.ad.banner.BannerAdListener
import com.minovik.sdk.utils.MinovikError
import com.cydalin.ad.gx.GXAdManager
import util.ScreenUtils
import java.lang.ref.WeakReference

/**
 * 广告帮助类
 *
 *
 */
class BannerAdHelper(private var retryCount: Int = 0) : AdViewState(),
    BannerAdListener {

    /**
     * Held weakly so this helper never keeps a detached screen alive.
     */
    private var mediumRectContainer: WeakReference<ViewGroup>? = null

    /**
     * The container that showAd3 puts a medium-rect placement's ad in.
     */
    fun setMediumRectContainer(container: ViewGroup) {
        mediumRectContainer = WeakReference<ViewGroup>(container)
    }

    /**
     * Container for every placement that showAdsView2 does not treat as medium-rect; the banner
     * fills its width. A later call replaces the earlier container.
     */
    fun setAdaptiveContainer(container: ViewGroup) {
        adaptiveContainer = WeakReference<ViewGroup>(container)
    }

    private var adaptiveContainer: WeakReference<ViewGroup>? = null

    /**
     * 预加载
     */
    fun loadAd2(id: String?) {
        // An empty or null id is logged and ignored, and no SDK call is made.
        if (TextUtils.isEmpty(id)) {
            LogDispatcher.error(TAG, "loadAd(), placementId is empty")
            return
        }

        // Loading is skipped when BannerAd already has this placement ready, so a repeated preload
        // does not start a second load.
        if (!BannerAd.isReady(id)) {
            LogDispatcher.debug(TAG, "loadAd(), placementId: $id")
            // Each fresh load grants one retry. On failure, onBannerAdLoadFailed calls back into
            // this method, which sets the count to 1 again; the handler then decrements it to 0,
            // so a second failure in a row stops retrying.
            this.retryCount = 1
            // Stored so the failure callback, which gets only an error, knows which placement to
            // reload.
            setName(id)
            /**
             * 自动更新
             */
            BannerAd.setAutoUpdate(id, true)

            // The size is chosen by exact id match: the adaptive placement gets ADAPTIVE, both
            // medium-rect placements get MEDIUM_RECTANGLE, and any other id keeps whatever size
            // the SDK already has for it.
            when (id) {
                GXAdManager.adaptivePlacementId() -> {
                    // 将 Banner 广告设置为自适应规格
                    BannerAd.setAdSize(id, AdSize.ADAPTIVE);
                }

                GXAdManager.mediumRectPlacementId() -> {
                    // 将 Banner 广告设置为中图规格
                    BannerAd.setAdSize(id, AdSize.MEDIUM_RECTANGLE)
                }

                GXAdManager.mediumRectPlacementId2()->{
                    //Banner 广告设置为中图规格
                    BannerAd.setAdSize(id, AdSize.MEDIUM_RECTANGLE)
                }
            }

            LogDispatcher.debug(TAG, "loadAd(), start load placementId: $id")
            if (TextUtils.isEmpty(id)) {
                LogDispatcher.error(TAG, "loadAd(), placementId is empty")
                return
            }

            // Set before loadAd so the load result reaches this helper.
            BannerAd.setListener(id, this)
            // A throw from loadAd is only logged; it does not pass through onBannerAdLoadFailed,
            // so it triggers no retry.
            try {
                BannerAd.loadAd(id)
            } catch (throwable: Throwable) {
                LogDispatcher.error(
                    TAG,
                    "loadAd(), onFailure: " + throwable.message
                )
            }
        } else {
            LogDispatcher.debug(TAG, "loadAd(), placementId: $id isReady")
        }
    }

    /**
     * 显示
     */
    fun showAd3(id: String?, listener: AdListener?) {
        // An empty id fails at once, before the listener is stored.
        if (TextUtils.isEmpty(id)) {
            LogDispatcher.error(TAG, "showAd(), placementId is empty")
            listener?.onAdFailed()
            return
        }
        // Held weakly, so a caller that has been collected just receives no callbacks.
        setListener(WeakReference(listener))
        LogDispatcher.debug(TAG, "showAd(), placementId: $id")
        setName(id)
        // Registers this helper for the placement again so its impression callback reaches the
        // listener stored just above.
        BannerAd.setListener(id, this)
        // When the ad is not ready, the caller is told at once and a load starts. The loaded ad is
        // not shown automatically, so showAd3 must be called again.
        if (BannerAd.isReady(id)) {
            showAdsView2(id)
        } else {
            LogDispatcher.debug(TAG, "showAd(), not ready")
            listener?.onAdFailed()
            loadAd2(id)
        }
    }

    /**
     * 显示广告
     */
    private fun showAdsView2(id: String?) {
        // Readiness is checked again; if the ad is no longer ready, nothing is shown and the
        // listener is not called.
        if (BannerAd.isReady(id)) {
            try {
                LogDispatcher.debug(
                    TAG,
                    "showAdsView(), placement: $id"
                )
                var viewContainer: ViewGroup? = null
                // This uses contains, unlike loadAd2's exact match, so any id containing either
                // medium-rect id goes to the medium-rect container and every other id goes to the
                // adaptive one.
                val isMediumRectAd =
                    id?.contains(GXAdManager.mediumRectPlacementId())==true||id?.contains(GXAdManager.mediumRectPlacementId2())==true
                viewContainer = if (isMediumRectAd) {
                    mediumRectContainer?.get()
                } else {
                    adaptiveContainer?.get()
                }
                // If the chosen container was never set or has been collected, the ad is only
                // logged as not shown.
                if (viewContainer != null) {
                    if (!isMediumRectAd) {
                        val adView = BannerAd.getBannerAd(id)
                        if (adView != null) {
                            // The adaptive banner fills the container's width, keeps its own
                            // height and is centred; the centring rule takes effect only when the
                            // container is a RelativeLayout.
                            val layoutParams = RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                            // Earlier views are removed so the container holds only this ad.
                            viewContainer.removeAllViews()
                            viewContainer.addView(adView, layoutParams)
                            // Posted so the size is logged after the view has gone through layout
                            // rather than before it is measured.
                            viewContainer.post { LogDispatcher.debug(TAG,"showAdsView(), adView width: "+adView.width+", height: "+adView.height) }
                        } else {
                            LogDispatcher.error(TAG, "showAdsView(), adView is null")
                        }
                    } else {
                        // A medium-rect ad keeps its own size, is centred, and is then scaled as a
                        // whole through the container.
                        val adView = BannerAd.getBannerAd(id)
                        val layoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        //广告缩放处理
                        val refHeight =
                            ScreenUtils.dpToPx(viewContainer.context.applicationContext, 250f)
                        val refWidth =
                            ScreenUtils.dpToPx(viewContainer.context.applicationContext, 300f)
                        // refWidth and refHeight are the pixel sizes dpToPx gives for a 300 by 250
                        // dp rectangle; they go to computeScale together with refScaleWidth and
                        // refScaleHeight.
                        val scale =
                            computeScale(
                                refScaleWidth,
                                refScaleHeight,
                                refWidth,
                                refHeight,
                                TAG
                            )
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                        LogDispatcher.debug(TAG, "showAdsView(), refScaleWidth: $refScaleWidth, refScaleHeight: $refScaleHeight, scale: $scale, layoutParams.width: ${layoutParams.width}, layoutParams.height: ${layoutParams.height}")
                        viewContainer.removeAllViews()
                        viewContainer.addView(adView, layoutParams)
                        // At a scale of exactly 1 no transform is needed and the container is
                        // shown at once. Otherwise scaling and showing happen in one posted task,
                        // so the container is never displayed unscaled.
                        if (scale!=1f) {
                            viewContainer.post(Runnable {
                                viewContainer.scaleX = scale
                                viewContainer.scaleY = scale
                                // No pivot is set, so Android scales about the view's centre, and
                                // shrinking moves the top edge down by half the height lost. The
                                // upward shift is computed from the 250 dp height; for example, at
                                // scale 0.8 it is 250 dp × 0.2 / 2 = 25 dp.
                                viewContainer.translationY = -ScreenUtils.dpToPx(
                                    viewContainer.context.applicationContext,
                                    250f
                                ) * Math.abs(1 - scale) / 2
                                viewContainer.visibility = View.VISIBLE
                            })
                        } else {
                            viewContainer.visibility = View.VISIBLE
                        }
                        // Cleared after each medium-rect show so the next show does not reuse this
                        // reference size.
                        refScaleWidth = 0
                        refScaleHeight = 0
                        viewContainer.post { LogDispatcher.debug(TAG,"showAdsView(), adView width: "+adView.width+", height: "+adView.height) }
                    }
                } else {
                    LogDispatcher.error(
                        TAG,
                        "showAdsView(), viewContainerRef is null"
                    )
                }
            } catch (e: Exception) {
                // Any exception while attaching is logged and reported to the listener through
                // onAdComplete.
                getListener()?.get()?.onAdComplete()
                LogDispatcher.error(
                    TAG,
                    "showAdsView(), Exception： " + e.message
                )
            }
        }
    }

    /**
     * Loading only logs here; showing waits for a later showAd3 call.
     */
    override fun onBannerAdLoaded(p0: MinovikAd?) {
        LogDispatcher.debug(TAG, "onBannerAdLoaded(), p0: $p0")
    }

    override fun onBannerAdLoadFailed(p0: String?, p1: MinovikError?) {
        LogDispatcher.error(
            TAG,
            "onBannerAdLoadFailed(), p0: $p0, p1: $p1"
        )
        // Reloads the id last passed to setName, so when one helper serves several placements, the
        // retry goes to whichever was loaded or shown most recently.
        if (retryCount>0) {
            getName()?.let { loadAd2(it) }
            retryCount--
        }
    }

    override fun onBannerAdClicked(p0: MinovikAd?) {
        LogDispatcher.debug(TAG, "onBannerAdClicked(), p0: $p0")
    }

    override fun onBannerAdImpression(p0: MinovikAd?) {
        LogDispatcher.debug(TAG, "onBannerAdImpression(), p0: $p0")
        // The listener hears only the first impression after a show. It is cleared here, so
        // impressions from auto-updated banners are not forwarded until showAd3 stores a new
        // listener.
        getListener()?.get()?.onAdShow()
        getListener()?.clear()
        setListener(null)
    }

    /**
     * 关闭广告
     */
    fun closeAd2(id: String?) {
        if (TextUtils.isEmpty(id)) {
            LogDispatcher.error(TAG, "closeAd(), placementId is empty")
            return
        }
        // Closes the SDK ad and drops both containers, whichever placement the id names.
        // showAdsView2 attaches nothing until containers are set again.
        BannerAd.closeAd(id)
        adaptiveContainer?.clear()
        adaptiveContainer = null
        mediumRectContainer?.clear()
        mediumRectContainer = null
    }

    /**
     * 判断广告是否准备好
     */
    fun isBannerAdReady(id: String?): Boolean {
        // An empty id reports false without asking the SDK.
        if (TextUtils.isEmpty(id)) {
            LogDispatcher.error(TAG, "isReady(), placementId is empty")
            return false
        }
        return BannerAd.isReady(id)
    }

    companion object {
        private const val TAG = "BannerAdHelper"
    }

    /**
     * Reference size handed to computeScale in the medium-rect path and set back to 0 after each
     * medium-rect show.
     */
    private var refScaleWidth = 0

    private var refScaleHeight = 0

}
