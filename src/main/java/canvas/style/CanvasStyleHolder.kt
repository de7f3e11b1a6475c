/*
 * Draws one canvas-style list item on top of CommonResourceItemHolder's download handling and
 * forwards download progress, pauses and selection to a StyleListener. Position 0 is a special
 * album slot: it shows a picked picture or a fallback drawable plus a delete button, and ignores
 * download progress. Every other position shows a cover with 6dp rounded corners, download and
 * retry icons and a pro badge, then runs the superclass refresh. When no listener is set,
 * selection goes straight to the editor's onResourceSelected.
 */
package canvas.style

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import app.ad.dialog.DownloadAdDialog
import app.ui.base2.AppContext
import app.download.item.CommonResourceItemHolder
import app.download.item.SelectParams
import app.log.LogDispatcher
import material.BitmapRoundCornerTransform
import app.user.ResourceStateManager2
import util.ScreenUtils
import app.util2.ClickUtil
import app.widget.progress.CircleProgressDrawable
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.soldaza.R
import com.soldaza.phone.ui.view.AssetsImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import glide.GlideHelper

internal open class CanvasStyleHolder(
    itemView: View,
    lifecycleOwner: LifecycleOwner
) : CommonResourceItemHolder(itemView, lifecycleOwner) {

    private val iconView: AssetsImageView = itemView.findViewById(R.id.iv_icon)
    private val downloadView: ImageView = itemView.findViewById(R.id.iv_download)
    private val retryView: AppCompatImageView = itemView.findViewById(R.id.iv_retry)
    private val proView: AppCompatImageView? = itemView.findViewById(R.id.iv_pro)
    private val deleteView: AppCompatImageView = itemView.findViewById(R.id.iv_delete)
    private val iconBgView: AppCompatImageView = itemView.findViewById(R.id.iv_icon_bg)

    /**
     * Optional callback target; every use goes through ?. so an unset listener just means nothing
     * is forwarded.
     */
    private var listener: CanvasStyleAdapter.StyleListener? = null

    fun setListener(listener: CanvasStyleAdapter.StyleListener?) {
        this.listener = listener
    }

    /**
     * The album slot at position 0 never shows download state, so the superclass progress handling
     * is skipped there.
     */
    override fun updateDownloadingProgress2(isDownloading: Boolean) {
        if (position == 0) {
            return
        }
        super.updateDownloadingProgress2(isDownloading)
    }

    /**
     * A selected item gets the rounded item background behind its icon; deselecting clears it to
     * null.
     */
    override fun onSelectionChanged(selected: Boolean, params: SelectParams<String>?) {
        LogDispatcher.debug(TAG,"updateItemSelect(), select: $selected, params: $params, mPos: $position")
        if (selected) {
            iconBgView.background =
                ContextCompat.getDrawable(iconView.context, R.drawable.shape_bottom_dialog_item_bg)
        } else {
            iconBgView.background = null
        }
    }

    /**
     * Three ranges of value: 1.0 or more hides the icon and reports exactly 1.0, 0 up to 1 shows a
     * circular progress ring, and below 0 shows the static download icon. For example, 0.4 sets
     * the ring to 0.4 and reports 0.4 to the listener.
     */
    override fun onDownloadProgress(value: Float) {
        if (position == 0) {
            return
        }
        LogDispatcher.debug(TAG,"updateDownloadProgress(), value: $value")
        if (value >= 0) {
            if (value >= 1.0) {
                downloadView.visibility = View.GONE
                listener?.onProgress(1.0f, null)
            } else {
                listener?.onProgress(value, null)
                downloadView.visibility = View.VISIBLE
                val progressDrawable = downloadView.drawable
                // The ring is built once and then reused, so later updates only move its progress
                // instead of allocating a new drawable.
                if (progressDrawable is CircleProgressDrawable) {
                    progressDrawable.progress = value
                } else {
                    // First in-progress update: the ring is sized from the same width, height and
                    // stroke dimens as the audio download icon.
                    val downloadingW = downloadView.context.resources
                        .getDimensionPixelOffset(R.dimen.audio_common_download_width)
                    val downloadingH = downloadView.context.resources
                        .getDimensionPixelOffset(R.dimen.audio_common_download_height)
                    val downloadingStrokeW = downloadView.context.resources
                        .getDimension(R.dimen.audio_common_download_size)
                    val d = CircleProgressDrawable(
                        ContextCompat.getColor(
                            downloadView.context,
                            R.color.public_color_brand
                        ),
                        ContextCompat.getColor(
                            downloadView.context,
                            R.color.public_color_text_gray
                        ),
                        downloadingW,
                        downloadingH,
                        downloadingStrokeW
                    )
                    downloadView.setImageDrawable(d)
                    d.progress = value
                }
                listener?.onProgress(value, null)
            }
        } else {
            // A negative value is treated as not downloading, so the plain download arrow replaces
            // any ring.
            downloadView.visibility = View.VISIBLE
            downloadView.setImageResource(R.drawable.ic_gif_down)
        }

        // 下载状态Icon隐藏
        retryView.visibility = View.INVISIBLE
    }

    override fun showDownloaded() {
        retryView.visibility = View.INVISIBLE
        downloadView.visibility = View.INVISIBLE
    }

    /**
     * With a listener, selection is deferred: the listener gets progress 1 and a dialog callback,
     * and onResourceSelected runs only when that dialog's onDismissed fires. With no listener, the
     * elvis branch selects at once.
     */
    override fun onItemSelected(view: View?) {
        listener?.run {
            onProgress(1f, object : DownloadAdDialog.DownloadListenerAdapter() {
                override fun onDismissed() {
                    editor?.apply {
                        LogDispatcher.debug(TAG,"onDownloadItemSelected()")
                        onResourceSelected(itemData, position, itemData?.getResFilePath())
                    }
                }
            })
        } ?: editor?.apply {
            LogDispatcher.debug(TAG,"onDownloadItemSelected()")
            onResourceSelected(itemData, position, itemData?.getResFilePath())
        }
    }

    override fun handleClick(view: View) {
        // Passes the click to the superclass only when ClickUtil.isQuickClickForId returns true
        // for this view id.
        if (!ClickUtil.isQuickClickForId(view.id)) {
            return
        }
        super.handleClick(view)
    }

    override fun refreshState() {
        // Album slot: every download, retry and pro indicator is hidden, and the slot shows the
        // picked picture or the album placeholder.
        if (position == 0) {
            downloadView.visibility = View.GONE
            retryView.visibility = View.GONE
            proView?.visibility = View.GONE
            val imgUrl = itemData?.marketCommonBean?.picture
            if (TextUtils.isEmpty(imgUrl)) {
                iconView.setImageResource(R.drawable.bg_canvans_album)
                deleteView.visibility = View.GONE
            } else {
                deleteView.visibility = View.VISIBLE
                // Holders are rebound many times, so the delete handler is attached only once.
                if (!deleteView.hasOnClickListeners()) {
                    deleteView.setOnClickListener(this@CanvasStyleHolder::onDeleteClick)
                }
                GlideHelper.withView(iconView)
                    .load(imgUrl)
                    .apply(
                        RequestOptions().transform(
                            CenterCrop(),
                            BitmapRoundCornerTransform(
                                iconView.context,
                                ScreenUtils.dpToPx(AppContext.getAppContext(), 1.0f)
                            )
                        )
                    )
                    .into(iconView)
            }
            // Returns before super.refreshState(), so the album slot never picks up download
            // state.
            return
        }

        // 隐藏删除按钮
        deleteView.visibility = View.GONE

        // 下载按钮显示
        downloadView.setImageResource(R.drawable.ic_gif_down)
        // Local items (isLoc) are already on the device and need no download arrow.
        downloadView.visibility = if (itemData != null && itemData!!.isLoc) View.GONE else View.VISIBLE

        // 下载对应的属性
        super.refreshState()

        // 封面刷新
        val imgUrl = itemData?.marketCommonBean?.picture
        // The cover is loaded after the superclass refresh, with 6dp corners, an error drawable
        // and caching of the source data on disk.
        GlideHelper.withView(iconView)
            .load(imgUrl)
            .error(R.drawable.ic_error_small_default)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .apply(
                RequestOptions().transform(
                    CenterCrop(),
                    BitmapRoundCornerTransform(
                        iconView.context,
                        ScreenUtils.dpToPx(AppContext.getAppContext(), 6.0f)
                    )
                )
            )
            .into(iconView)

        // pro标志刷新
        val vipStatus = itemData?.vipStatus
        // Badge flags: vipStatus 0 sets the first flag, 2 sets the second, and null or any other
        // value sets neither; the badge is 18dp.
        proView?.let { proIcon ->
            ResourceStateManager2.getInstance().applySingleBadge(
                proIcon,
                vipStatus != null && vipStatus == 0,
                vipStatus != null && vipStatus == 2,
                ScreenUtils.dpToPxInt(AppContext.getAppContext(),18)
            )
        }
    }

    /**
     * A pause shows the retry icon and reports -1 so the listener can tell it apart from real
     * progress.
     */
    override fun showDownloadPaused() {
        downloadView.visibility = View.INVISIBLE
        retryView.visibility = View.VISIBLE
        listener?.onProgress(-1.0f, null)
    }

    override fun showNotDownloaded() {
        retryView.visibility = View.INVISIBLE
        downloadView.visibility = View.VISIBLE
    }

    /**
     * Delete on the album slot reports the current itemData through onStyleSelected, then records
     * the click for analytics.
     */
    @SensorsDataInstrumented
    private fun onDeleteClick(view: View) {
        listener?.onStyleSelected(itemData)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    companion object{
        private const val TAG = "CanvasStyleHolder"
    }
}
