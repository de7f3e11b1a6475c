/*
 * Renders one thumbnail cell in a horizontal picker, putting download, retry, badge and switch
 * overlays over the picture. The five views are looked up once at construction and shared by all
 * the state hooks it overrides. Position 0 is a fixed "none" icon. Position 1 shows an add icon,
 * or the user's picture with a switch button while selected. Both of these positions skip all
 * download-progress drawing. Every other position loads its remote picture through Glide and shows
 * download progress with a ring drawable, which is created the first time a partial progress value
 * arrives.
 */
package app.progress

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import app.ui.base2.AppContext
import app.download.item.CommonResourceItemHolder
import app.download.item.SelectParams
import material.BitmapRoundCornerTransform
import app.log.LogDispatcher
import app.user.ResourceStateManager2
import util.ScreenUtils
import app.util2.ClickUtil
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.soldaza.R
import com.soldaza.phone.ui.view.AssetsImageView
import com.soldaza.phone.ui.view.drawable.RingProgressDrawable
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import glide.GlideHelper

class CanvasStyleHolder(itemView: View, lifecycleOwner: LifecycleOwner) :
    CommonResourceItemHolder(itemView, lifecycleOwner) {

    private var thumbView: AssetsImageView = itemView.findViewById(R.id.iv_icon)
    private var downloadView: ImageView = itemView.findViewById(R.id.iv_download)
    private var retryView: AppCompatImageView = itemView.findViewById(R.id.iv_retry)
    /**
     * No type is declared here, so every access goes through a safe call.
     */
    private var proView = itemView.findViewById<AppCompatImageView>(R.id.iv_pro)
    private var switchView: AppCompatImageView = itemView.findViewById(R.id.iv_switch)

    /**
     * Only invoked by the switch button, which is wired up only for position 1 when it has a
     * picture.
     */
    private var clickListener: ThumbnailAdapter.ThumbnailClickListener? = null

    /**
     * Runs the listener before reporting the click to the analytics helper.
     */
    @SensorsDataInstrumented
    private fun onSwitchClick(view: View) {
        clickListener?.onClick()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun updateDownloadingProgress2(refresh: Boolean) {
        // Positions 0 and 1 have their download and retry overlays hidden by refreshState, so the
        // base progress update is skipped for them.
        if (pos == 0 || pos == 1) {
            return
        }
        super.updateDownloadingProgress2(refresh)
    }

    fun setClickListener(clickListener: ThumbnailAdapter.ThumbnailClickListener?) {
        this.clickListener = clickListener
    }

    override fun onSelectionChanged(
        select: Boolean,
        params: SelectParams<String>?
    ) {
        LogDispatcher.debug(TAG, "updateItemSelect(), select: $select, params: $params, mPos: $pos")
        itemView.isSelected = select
        // The switch appears only on position 1 while it is selected and has a picture. Selecting
        // it with an empty picture leaves visibility unchanged, while deselecting always hides it.
        if (pos == 1) {
            if (select) {
                val picture = itemData?.marketCommonBean?.picture
                if (!TextUtils.isEmpty(picture)) switchView.visibility =
                    View.VISIBLE
            } else {
                switchView.visibility = View.GONE
            }
        }
    }

    override fun onDownloadProgress(progress: Float) {
        // The same early exit as in updateDownloadingProgress2 keeps the special positions free of
        // progress overlays.
        if (pos == 0 || pos == 1) {
            return
        }
        LogDispatcher.debug(TAG, "updateDownloadProgress(), value: $progress")
        // A negative value shows the plain download icon. Values from 0 up to but excluding 1 show
        // the ring. A value of 1 or more hides the overlay. For example, 0.4 reaches
        // setProgress(0.4) on the ring.
        if (progress >= 0) {
            if (progress >= 1) {
                downloadView.visibility = View.GONE
            } else {
                downloadView.visibility = View.VISIBLE
                // The ring is reused once installed. refreshState on ordinary positions puts the
                // plain icon back, so the next progress value builds a fresh ring.
                if (downloadView.drawable is RingProgressDrawable) {
                    val drawable = downloadView.drawable as RingProgressDrawable
                    drawable.setProgress(progress)
                } else {
                    val context = downloadView.context
                    val progressColor = ContextCompat.getColor(context, R.color.public_color_brand)
                    val backgroundColor = ContextCompat.getColor(context, R.color.public_color_text_gray)
                    val backgroundStrokeWidth = context.resources.getDimensionPixelOffset(R.dimen.audio_common_download_width)
                    val progressStrokeWidth = context.resources.getDimensionPixelOffset(R.dimen.audio_common_download_height)
                    val circleRadius = context.resources.getDimension(R.dimen.audio_common_download_size)
                    val drawable = RingProgressDrawable(progressColor, backgroundColor, backgroundStrokeWidth, progressStrokeWidth, circleRadius)
                    downloadView.setImageDrawable(drawable)
                    drawable.setProgress(progress)
                }
            }
        } else {
            downloadView.visibility = View.VISIBLE
            downloadView.setImageResource(R.drawable.ic_gif_down)
        }
        // Retry is hidden in every branch, because any progress report replaces the paused state.
        retryView.visibility = View.INVISIBLE
    }

    /**
     * Downloaded means that neither overlay is visible. INVISIBLE keeps their layout space, unlike
     * the GONE used for the special positions.
     */
    override fun showDownloaded() {
        retryView.visibility = View.INVISIBLE
        downloadView.visibility = View.INVISIBLE
    }

    override fun onItemSelected(view: View?) {
        // With no listener set the selection is dropped. Otherwise the listener gets the item, its
        // position and its local file path, and any of these values may be null.
        listener?.let {
            LogDispatcher.debug(TAG, "onDownloadItemSelected()")
            it.onSelected(itemData, pos, itemData?.resFilePath)
        }
    }

    override fun handleClick(view: View) {
        // The base click handling runs only when ClickUtil.isQuickClickForId returns true for this
        // view's id. A false result drops the click.
        if (view.id?.let { ClickUtil.isQuickClickForId(it) } != true) {
            return
        }
        super.handleClick(view)
    }

    override fun refreshState() {
        when (pos) {
            // "none" entry
            0 -> {
                downloadView.visibility = View.GONE
                retryView.visibility = View.GONE
                proView?.visibility = View.GONE
                // Icon entries get 16dp of padding, the user's own picture gets none, and remote
                // thumbnails get 4dp.
                val padding = ScreenUtils.dpToPx(AppContext.getContext(), 16)
                thumbView.setPadding(padding, padding, padding, padding)
                thumbView.setImageResource(R.drawable.selector_toolbar_none)
            }
            // "add" entry, shows the user's own picture once one is set
            1 -> {
                downloadView.visibility = View.GONE
                retryView.visibility = View.GONE
                proView?.let {
                    // Both badge flags are passed as false for the add entry.
                    ResourceStateManager2.getInstance().applySingleBadge(
                        it, false, false,
                        ScreenUtils.dpToPx(AppContext.getContext(), 18)
                    )
                }
                val picture = itemData?.marketCommonBean?.picture
                if (TextUtils.isEmpty(picture)) {
                    val padding = ScreenUtils.dpToPx(AppContext.getContext(), 16)
                    thumbView.setPadding(padding, padding, padding, padding)
                    thumbView.setImageResource(R.drawable.ic_progress_thumb_add)
                } else {
                    // This guard attaches the switch listener only once, although refreshState can
                    // run many times.
                    if (!switchView.hasOnClickListeners()) {
                        switchView.setOnClickListener { onSwitchClick(it) }
                    }
                    thumbView.setPadding(0, 0, 0, 0)
                    GlideHelper.withView(thumbView).load(itemData?.marketCommonBean?.picture)
                        .apply(
                            RequestOptions().transform(
                                CenterCrop(),
                                BitmapRoundCornerTransform(
                                    thumbView.context, ScreenUtils.dpToPx(AppContext.getContext(), 8f)
                                )
                            )
                        )
                        .into(thumbView)
                }
            }
            else -> {
                // The plain icon and the isLoc-based visibility are set before super.refreshState,
                // so anything the base sets afterwards takes precedence.
                downloadView.setImageResource(R.drawable.ic_gif_down)
                downloadView.visibility = if (itemData?.isLoc == true) View.GONE else View.VISIBLE
                super.refreshState()

                val padding = ScreenUtils.dpToPx(AppContext.getContext(), 4)
                thumbView.setPadding(padding, padding, padding, padding)

                // Falls back to a small error drawable, and caches the fetched source data on
                // disk.
                GlideHelper.withView(thumbView).load(itemData?.marketCommonBean?.picture)
                    .error(R.drawable.ic_error_small_default)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .apply(
                        RequestOptions().transform(
                            CenterCrop(),
                            BitmapRoundCornerTransform(
                                thumbView.context, ScreenUtils.dpToPx(AppContext.getContext(), 6f)
                            )
                        )
                    )
                    .into(thumbView)

                // A vipStatus of 0 sets the first badge flag and 2 sets the second. A null or any
                // other value leaves both flags false.
                val status = itemData?.vipStatus
                proView?.let {
                    ResourceStateManager2.getInstance().applySingleBadge(
                        it,
                        status == 0, status == 2,
                        ScreenUtils.dpToPx(AppContext.getContext(), 18)
                    )
                }
            }
        }
    }

    /**
     * The paused state swaps the download overlay for the retry button.
     */
    override fun showDownloadPaused() {
        downloadView.visibility = View.INVISIBLE
        retryView.visibility = View.VISIBLE
    }

    override fun showNotDownloaded() {
        retryView.visibility = View.INVISIBLE
        downloadView.visibility = View.VISIBLE
    }

    companion object {
        private const val TAG = "CanvasStyleHolder"
    }
}
