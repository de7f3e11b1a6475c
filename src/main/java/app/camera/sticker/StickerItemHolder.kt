/*
 * Binds one downloadable sticker item in a list: it draws the selection highlight, the download,
 * progress and retry icons, the sticker thumbnail and a VIP badge. It builds on
 * CommonResourceItemHolder, which calls these overrides as selection and download state change.
 * Download progress comes in as a fraction. A negative value brings back the static download
 * arrow, and 1 or more hides the arrow. Values in between draw a CircleProgressDrawable that is
 * reused across updates. refreshState resets the icons for whichever item is bound, then loads the
 * thumbnail and badge.
 */
package app.camera.sticker

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import util.ScreenUtils
import app.ui.base2.AppContext
import app.download.item.CommonResourceItemHolder
import app.download.item.SelectParams
import app.log.LogDispatcher
import app.user.ResourceStateManager2
import app.util2.ClickUtil
import app.widget.progress.CircleProgressDrawable
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.soldaza.R
import glide.GlideHelper

class StickerItemHolder(itemView: View, lifecycleOwner: LifecycleOwner) : CommonResourceItemHolder(itemView, lifecycleOwner) {
    private val ivIcon = itemView.findViewById<AppCompatImageView>(R.id.iv_icon)
    private val ivDownload = itemView.findViewById<ImageView>(R.id.iv_download)
    private val ivRetry = itemView.findViewById<AppCompatImageView>(R.id.iv_retry)
    /**
     * The type is nullable because the layout may lack iv_pro; refreshState then skips the badge.
     */
    private val ivPro = itemView.findViewById<AppCompatImageView?>(R.id.iv_pro)

    private val backgroundView = itemView.findViewById<FrameLayout>(R.id.background_view)

    override fun onSelectionChanged(selected: Boolean, params: SelectParams<String>?) {
        if (selected) {
            // The check is true when params is null or isUserSelected is true or null. A selection
            // explicitly not made by the user leaves the current background as it is.
            if (params?.isUserSelected != false) {
                backgroundView.background = ContextCompat.getDrawable(backgroundView.context, R.drawable.shape_check_filter_bg)
            }
        } else {
            backgroundView.background = null
        }
    }

    override fun onDownloadProgress(progress: Float) {
        LogDispatcher.debug(TAG, "updateDownloadProgress(), value: $progress")
        // For example, -1 shows the static arrow, 0.4 shows the ring at 40%, and 1.0 hides the
        // icon.
        if (progress >= 0) {
            if (progress >= 1) {
                ivDownload.visibility = View.GONE
            } else {
                ivDownload.visibility = View.VISIBLE
                val oldDrawable = ivDownload.drawable
                // The existing ring is updated in place, so only the first update after the arrow
                // was set allocates a drawable.
                if (oldDrawable is CircleProgressDrawable) {
                    oldDrawable.progress = progress
                } else {
                    val ctx = ivDownload.context
                    val drawable = CircleProgressDrawable(
                        ContextCompat.getColor(ctx, R.color.public_color_brand),
                        ContextCompat.getColor(ctx, R.color.public_color_text_gray),
                        ctx.resources.getDimensionPixelOffset(R.dimen.audio_common_download_width),
                        ctx.resources.getDimensionPixelOffset(R.dimen.audio_common_download_height),
                        ctx.resources.getDimension(R.dimen.audio_common_download_size)
                    )
                    ivDownload.setImageDrawable(drawable)
                    drawable.progress = progress
                }
            }
        } else {
            ivDownload.visibility = View.VISIBLE
            // This replaces any progress ring, so the next in-range update builds a fresh
            // CircleProgressDrawable.
            ivDownload.setImageResource(R.drawable.ic_gif_down)
        }

        ivRetry.visibility = View.INVISIBLE

    }

    override fun showDownloaded() {
        ivRetry.visibility = View.INVISIBLE
        ivDownload.visibility = View.INVISIBLE
        LogDispatcher.debug(TAG, "hideDownloadAndRetryView()")
    }

    override fun handleClick(view: View) {
        // super.handleClick runs only when the click check returns true for this view id.
        if (!ClickUtil.isQuickClickForId(view.id)) {
            return
        }
        super.handleClick(view)
    }

    override fun refreshState() {
        // The arrow is reset first so a progress ring left from a previously bound item does not
        // carry over. Local items (isLoc true) hide it; a null item keeps it visible.
        ivDownload.setImageResource(R.drawable.ic_gif_down)
        ivDownload.setVisibility(if (itemData?.isLoc == true) View.GONE else View.VISIBLE)
        super.refreshState()
        // DiskCacheStrategy.DATA caches the fetched source data on disk. Load failures show the
        // small error drawable.
        GlideHelper.withView(ivIcon).load(itemData?.getIcon()).error(R.drawable.ic_error_small_default).skipMemoryCache(false).diskCacheStrategy(
            DiskCacheStrategy.DATA).into(ivIcon)

        // A status of 0 sets the badge's first flag and 2 sets its second; any other value or null
        // passes false for both. The badge size is 18dp converted to pixels.
        val vipStatus = itemData?.getVipStatus()
        ivPro?.let {
            ResourceStateManager2.getInstance()
                .applySingleBadge(
                    it,
                    vipStatus == 0,
                    vipStatus == 2,
                    ScreenUtils.dpToPx(AppContext.getContext(), 18)
                )
        }
    }

    override fun showDownloadPaused() {
        ivDownload.visibility = View.INVISIBLE
        ivRetry.visibility = View.VISIBLE
        LogDispatcher.debug(TAG, "showDownloadRetryView()")
    }

    override fun showNotDownloaded() {
        ivRetry.visibility = View.INVISIBLE
        ivDownload.visibility = View.VISIBLE
        LogDispatcher.debug(TAG, "showDownloadView()")
    }

    companion object {
        private const val TAG = "StickerItemHolder"
    }
}
