/*
 * Binds one filter resource row in a list and reflects its download state with a download icon, a
 * ring progress drawable and a retry icon. The base holder delivers selection, progress and state
 * callbacks to the overrides here. refreshState resets the download icon before calling the base
 * refresh, then fills in the title, the rounded thumbnail and the pro badge. Selection swaps the
 * row background and switches the title between scrolling marquee and end ellipsis.
 */
package camera.filter.ui

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import app.download.item.CommonResourceItemHolder
import app.download.item.SelectParams
import app.log.LogDispatcher
import app.util2.ClickUtil
import app.user.ResourceStateManager2
import com.soldaza.phone.ui.view.drawable.RingProgressDrawable
import app.core.AppHolder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.soldaza.R
import com.soldaza.phone.ui.view.AssetsImageView
import glide.GlideHelper
import material.BitmapRoundCornerTransform
import util.ScreenUtils

class FilterItemHolder(itemView: View, lifecycleOwner: LifecycleOwner) :
    CommonResourceItemHolder(itemView, lifecycleOwner) {
    private val thumbnail: AssetsImageView = itemView.findViewById(R.id.iv_icon)
    private val titleText: AppCompatTextView = itemView.findViewById(R.id.tv_text)
    private val downloadIcon: ImageView = itemView.findViewById(R.id.iv_download)
    private val retryIcon:AppCompatImageView = itemView.findViewById(R.id.iv_retry)
    /**
     * Nullable because the layout may not contain this view; the badge is applied only when it is
     * found.
     */
    private val proIcon: AppCompatImageView? = itemView.findViewById(R.id.iv_pro)
    private val backgroundView : ConstraintLayout = itemView.findViewById(R.id.background_view)

    companion object {
        private const val TAG = "FilterItemHolder"
    }

    /**
     * Selected rows get the highlighted background and a scrolling title; unselected rows drop the
     * background and truncate the title with an ellipsis.
     */
    override fun onSelectionChanged(selected: Boolean, params: SelectParams<String>?) {
        LogDispatcher.debug(TAG, "updateItemSelect(), select: $selected, params: $params")
        if (selected) {
            backgroundView.background = ContextCompat.getDrawable(backgroundView.context, R.drawable.shape_check_filter_bg)
            titleText.ellipsize = TextUtils.TruncateAt.MARQUEE //跑马灯效果

            // Repeats the scroll with no practical limit while the row stays selected.
            titleText.marqueeRepeatLimit = Int.MAX_VALUE
            // A TextView marquee scrolls only while the view is selected or focused, so this flag
            // starts the scroll and clearing it below stops it.
            titleText.isSelected = true
        } else {
            backgroundView.background = null
            titleText.ellipsize = TextUtils.TruncateAt.END
            titleText.isSelected = false
        }
    }

    /**
     * Negative progress shows the static download arrow, 1.0 or more hides the icon, and anything
     * in between drives a ring; for example, 0.4 makes the icon visible with the ring at 0.4.
     */
    override fun onDownloadProgress(progress: Float) {
        LogDispatcher.debug(TAG, "updateDownloadProgress(), value: $progress")
        if (progress >= 0) {
            if (progress >= 1.0f) {
                downloadIcon.visibility = View.GONE
            } else {
                downloadIcon.visibility = View.VISIBLE
                // The ring is created once and then reused, because setImageDrawable below leaves
                // it as the icon's drawable for later updates.
                if (downloadIcon.drawable is RingProgressDrawable) {
                    val drawable = downloadIcon.drawable as RingProgressDrawable
                    drawable.setProgress(progress)
                } else {

                    val context: Context = downloadIcon.context
                    val drawable = RingProgressDrawable(
                        ContextCompat.getColor(context, R.color.public_color_brand),
                        ContextCompat.getColor(
                            downloadIcon.context,
                            R.color.public_color_text_gray
                        ),
                        context.resources.getDimensionPixelOffset(R.dimen.audio_common_download_width),
                        context.resources.getDimensionPixelOffset(R.dimen.audio_common_download_height),
                        context.resources.getDimension(R.dimen.audio_common_download_size)
                    )
                    downloadIcon.setImageDrawable(drawable)
                    drawable.setProgress(progress)
                }
            }
        } else {
            downloadIcon.visibility = View.VISIBLE
            // Replacing the ring with the static image means the next in-range progress value
            // builds a new ring.
            downloadIcon.setImageResource(R.drawable.ic_gif_down)
        }
        // Any progress callback clears a retry state shown earlier.
        retryIcon.visibility = View.INVISIBLE
    }

    override fun showDownloaded() {
        retryIcon.visibility = View.INVISIBLE
        // INVISIBLE rather than GONE keeps the icons' space in the layout.
        downloadIcon.visibility = View.INVISIBLE
    }

    public override fun handleClick(view: View) {
        // The base click handling runs only when isQuickClickForId returns true for this view's
        // id; otherwise the click is dropped.
        if (!ClickUtil.isQuickClickForId(view.id)) {
            return
        }
        super.handleClick(view)
    }

    override fun refreshState() {
        // These defaults are set before super.refreshState, so any visibility the base class sets
        // during that call overrides them.
        downloadIcon.setImageResource(R.drawable.ic_gif_down)
        // Local items hide the icon; a null itemData compares unequal to true and leaves it
        // visible.
        downloadIcon.visibility = if(itemData?.isLoc == true) View.GONE else View.VISIBLE
        super.refreshState()
        // An empty or null name leaves the current title text unchanged.
        if (!TextUtils.isEmpty(itemData?.itemName)) {
            titleText.text = itemData?.itemName
        }
        // The thumbnail keeps the memory cache enabled, stores the source data on disk, and is
        // center-cropped before a 5dp corner rounding is applied; a failed load shows the small
        // error drawable.
        GlideHelper.withView(thumbnail)
            .load(itemData?.marketCommonBean?.picture)
            .error(R.drawable.ic_error_small_default)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .apply(RequestOptions().transform(
                CenterCrop(),
                BitmapRoundCornerTransform(
                    thumbnail.context,
                    ScreenUtils.dpToPx(AppHolder.getContext(), 5f).toFloat(),
                    false,
                    false,
                    false,
                    false
                )
            ))
            .into(thumbnail)

        // vipStatus is turned into two flags (equal to 0, equal to 2) for the badge manager, with
        // an 18dp badge size converted to pixels.
        val vipStatus = itemData?.vipStatus
        proIcon?.let {
            ResourceStateManager2.getInstance().applySingleBadge(
                it,
                vipStatus == 0,
                vipStatus == 2,
                ScreenUtils.dpToPxInt(AppHolder.getContext(), 18)
            )
        }
    }

    /**
     * A paused download swaps the download icon for the retry icon.
     */
    override fun showDownloadPaused() {
        downloadIcon.visibility = View.INVISIBLE
        retryIcon.visibility = View.VISIBLE
    }

    override fun showNotDownloaded() {
        retryIcon.visibility = View.INVISIBLE
        downloadIcon.visibility = View.VISIBLE
    }
}
