/*
 * Loads and shows Minovik MREC ads and places the SDK's view in a caller-supplied container,
 * scaled against a reference size given with that container. setMrecContainer stores the weak
 * container and the reference size, and loadAd4 preloads. showAd5 attaches the view when MrecAd
 * reports it ready; otherwise it reports failure and starts a load. The helper is the SDK listener
 * for the placement, so a load failure comes back to onMrecAdLoadFailed for one retry and the
 * first impression reaches the caller's listener. Each show resets the reference size to 0, so
 * later shows get 0 unless setMrecContainer is called again.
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
import com.minovik.sdk.ad.mrec.MrecAd
import com.minovik.sdk.ad.mrec.MrecAdListener
import com.minovik.sdk.utils.MinovikError
import com.cydalin.ad.gx.GXAdManager
import util.ScreenUtils
import java.lang.ref.WeakReference

/**
 * 广告帮助类
 *
 *
 */
class MrecAdHelper(private var retryCount: Int  = 0) : AdViewState(),
    MrecAdListener {

    /**
     * scaleWidth and scaleHeight are the reference size for the next showAdsView3, which clears
     * them afterwards.
     */
    fun setMrecContainer(mrecContainer: ViewGroup,scaleWidth: Int, scaleHeight: Int) {
        this.mrecContainer = WeakReference(mrecContainer)
        this.refScaleWidth = scaleWidth
        this.refScaleHeight = scaleHeight
    }

    private var mrecContainer: WeakReference<ViewGroup>? = null

    /**
     * 预加载
     */
    fun loadAd4(id: String?) {
        if (TextUtils.isEmpty(id)) {
            LogDispatcher.error(TAG, "loadAd(), placementId is empty")
            return
        }

        // Nothing is loaded if the placement is already ready.
        if (!MrecAd.isReady(id)) {
            /**
             * 自动更新
             */
            MrecAd.setAutoUpdate(id, true)
            LogDispatcher.debug(TAG, "loadAd(), placementId: $id")
            // Set to 1 on each load. A failure calls loadAd4 again, which sets it back to 1 before
            // onMrecAdLoadFailed decrements it to 0, so two failures in a row end the retries.
            this.retryCount = 1
            setName(id)
            if (TextUtils.isEmpty(id)) {
                LogDispatcher.error(TAG, "loadAd(), placementId is empty")
                return
            }

            // Registered before loadAd so the load result comes back to this helper.
            MrecAd.setListener(id, this)
            try {
                MrecAd.loadAd(id)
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
    fun showAd5(
        id: String?,
        listener: AdListener?,
        disableFixedPos: Boolean
    ) {
        if (TextUtils.isEmpty(id)) {
            LogDispatcher.error(TAG, "showAd(), placementId is empty")
            listener?.onAdFailed()
            return
        }
        // Stored weakly; if the caller has been collected, callbacks are simply dropped.
        setListener(WeakReference(listener))
        LogDispatcher.debug(TAG, "showAd(), placementId: $id")
        setName(id)
        MrecAd.setListener(id, this)
        // When the ad is not ready, the caller is told at once and a load starts. The loaded ad is
        // not shown until showAd5 is called again.
        if (MrecAd.isReady(id)) {
            showAdsView3(id, disableFixedPos)
        } else {
            LogDispatcher.debug(TAG, "showAd(), not ready")
            listener?.onAdFailed()
            loadAd4(id)
        }
    }

    /**
     * 显示广告
     */
    private fun showAdsView3(
        id: String?,
        disableFixedPos: Boolean
    ) {
        // If the ad stopped being ready since showAd5 checked, this call does nothing.
        if (MrecAd.isReady(id)) {
            try {
                LogDispatcher.debug(
                    TAG,
                    "showAdsView(), placement: $id"
                )
                var viewContainer: ViewGroup? = null
                // Only ids containing the MREC placement id get the container. For any other id
                // the container stays null, and nothing is attached or reported.
                if (id?.contains(GXAdManager.mrecPlacementId())==true) {
                    viewContainer = mrecContainer?.get()
                }
                if (viewContainer != null) {
                    val adView = MrecAd.getMrecAd(id)
                    // A missing ad view is reported as a failure, and the container is left
                    // untouched.
                    if (adView == null) {
                        getListener()?.get()?.onAdFailed()
                        LogDispatcher.error(TAG, "showAdsView(), adView is null")
                        return
                    }
                    // The ad fills the width, keeps its own height and is centred; the centre rule
                    // applies only in a RelativeLayout container.
                    val layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    //load中图广告的时候，需要根据页面通告渲染出来的参照快告尺寸调整广告大小
                    val refHeight =
                        ScreenUtils.dpToPx(viewContainer.context.applicationContext, 250f)
                    val refWidth =
                        ScreenUtils.dpToPx(viewContainer.context.applicationContext, 300f)
                    // The pixel sizes dpToPx gives for 300 by 250 dp go to computeScale together
                    // with the reference size from setMrecContainer.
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
                    // At scale 1 the container is shown at once. Otherwise pivot, scale and
                    // visibility are set in one posted task that runs after layout, when the
                    // container's width and height are known.
                    if (scale!=1f) {
                        viewContainer.post(Runnable {
                            // The pivot is set to the centre explicitly so the scale shrinks the
                            // container evenly about its middle.
                            viewContainer.pivotX = viewContainer.width / 2.0f
                            viewContainer.pivotY = viewContainer.height / 2.0f
                            viewContainer.scaleX = scale
                            viewContainer.scaleY = scale
                            // With disableFixedPos set, the container moves up by half the height
                            // lost to scaling, which brings its top edge back when the scale is
                            // below 1. For example, a height of 500 px at scale 0.8 gives -500 ×
                            // 0.2 / 2 = -50 px.
                            if (disableFixedPos) {
                                viewContainer.translationY =
                                    -viewContainer.height * Math.abs(1 - scale) / 2
                            }
                            viewContainer.visibility = View.VISIBLE
                        })
                    } else {
                        viewContainer.visibility = View.VISIBLE
                    }
                    // Cleared so the reference size applies to this show only.
                    refScaleWidth = 0
                    refScaleHeight = 0
                    viewContainer.post { LogDispatcher.debug(TAG,"showAdsView(), adView width: "+adView.width+", height: "+adView.height) }
                }
            } catch (e: Exception) {
                // An exception while attaching the view is reported as a failed ad.
                getListener()?.get()?.onAdFailed()
                LogDispatcher.error(
                    TAG,
                    "showAdsView(), Exception： " + e.message
                )
            }
        }
    }

    override fun onMrecAdLoaded(p0: MinovikAd?) {
        LogDispatcher.debug(TAG, "onMrecAdLoaded()")
    }

    override fun onMrecAdLoadFailed(p0: String?, p1: MinovikError?) {
        LogDispatcher.error(
            TAG,
            "onMrecAdLoadFailed(), p0: $p0, p1: $p1"
        )
        if (retryCount>0) {
            // Reloads the id stored by setName, which is the placement most recently loaded or
            // shown here.
            getName()?.let { loadAd4(it) }
            retryCount--
        }
    }

    override fun onMrecAdClicked(p0: MinovikAd?) {
        LogDispatcher.debug(TAG, "onMrecAdClicked(), p0: $p0")
    }

    override fun onMrecAdImpression(p0: MinovikAd?) {
        LogDispatcher.debug(TAG, "onMrecAdImpression(), p0: $p0")
        // Forwards only the first impression after a show and then drops the listener, so
        // auto-update impressions are not forwarded until showAd5 stores a new one.
        getListener()?.get()?.onAdShow()
        getListener()?.clear()
        setListener(null)
    }

    /**
     * 关闭广告
     */
    fun closeAd3(id: String?) {
        if (TextUtils.isEmpty(id)) {
            LogDispatcher.error(TAG, "closeAd(), placementId is empty")
            return
        }
        // Closes the SDK ad and drops the container; showAdsView3 attaches nothing until
        // setMrecContainer is called again.
        MrecAd.closeAd(id)
        mrecContainer?.clear()
        mrecContainer = null
    }

    /**
     * 判断广告是否准备好
     */
    fun isMrecAdReady(id: String?): Boolean {
        if (TextUtils.isEmpty(id)) {
            LogDispatcher.error(TAG, "isReady(), placementId is empty")
            return false
        }
        return MrecAd.isReady(id)
    }

    companion object {
        private const val TAG = "MrecAdHelper"
    }

    private var refScaleWidth = 0

    private var refScaleHeight = 0

}
