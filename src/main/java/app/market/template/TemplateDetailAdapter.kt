/*
 * Binds market templates as cards in an endlessly scrolling pager and shows ads in entries marked
 * as ad items. The reported count is Int.MAX_VALUE and getItem wraps positions over the data, so
 * the same list repeats. convert sizes each card from the template's aspect ratio, loads a cover
 * with a preview thumbnail, sets the pro badge and binds a designer chosen from the list given to
 * setDesigners. Ad entries skip convert's content; their ad view is added when the holder attaches
 * and removed, with another ad loaded, when it detaches. The first measured card width is cached
 * and sets the ad size.
 */
package app.market.template

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import util.ScreenUtils
import app.log.LogDispatcher
import app.util2.LinkOpener
import app.util2.ShareUtil
import app.user.ResourceStateManager2
import ads.AdListenerAdapter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.soldaza.R
import com.soldaza.phone.business.api.gxcloud.bean.DesignerBean
import com.soldaza.phone.business.market.bean.MarketCommonBean
import com.soldaza.phone.business.market.bean.MarketDetailPreviewsBean
import com.soldaza.phone.lite.ad.AdManager
import com.cydalin.mid.utils.CollectionUtils
import glide.GlideHelper

class TemplateDetailAdapter(data: List<MarketCommonBean>?) :
    BaseQuickAdapter<MarketCommonBean?, BaseViewHolder>(
        R.layout.vp_item_template_detail, data as MutableList<MarketCommonBean?>?
    ) {
    /**
     * Both counts report Int.MAX_VALUE whatever the data size; getItem maps positions back into
     * range.
     */
    override fun getDefItemCount(): Int {
        // Int.MAX_VALUE（2147483647）次
        return Int.MAX_VALUE
    }

    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    override fun getItem(position: Int): MarketCommonBean? {
        // Wraps any position into the list: with 5 items, position 12 returns item 2. Empty data
        // or a negative position gives null.
        return if (data.isNullOrEmpty() || position < 0) null else super.getItem(position % data.size)
    }

    /**
     * Filled from the first measured card and passed as the ad's width and height; 0 means not yet
     * measured.
     */
    private var cardWidth: Int = 0
    private var cardHeight: Int = 0

    /**
     * Filled by setDesigners; bindDesigner picks from it by template id.
     */
    private var designers = ArrayList<DesignerBean.Designer>()
    /**
     * Every page uses the same layout and view type.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun convert(holder: BaseViewHolder, item: MarketCommonBean?) {
        val cardView = holder.getView<CardView>(R.id.ac_view)
        val adLayout = holder.getView<RelativeLayout>(R.id.rl_ad_bg)
        val adItem = holder.getView<RelativeLayout>(R.id.rl_ad)
        val thumb = holder.getView<ImageView>(R.id.iv_temp_cover)
        // Reset first so a recycled holder shows no thumbnail or designer until the branches below
        // set them.
        thumb.visibility = View.GONE
        holder.getView<LinearLayout>(R.id.layout_designer).visibility = View.INVISIBLE
        LogDispatcher.debug(
            "TemplateDetailPagerAdapter", "convert(), position: ${holder.bindingAdapterPosition}"
        )
        // Ad entries are left blank here; their ad content is added in onViewAttachedToWindow.
        if (item?.isGxAdBean == true) {
            return
        } else {
            // Clears ad views a recycled holder may still hold from an ad entry.
            adItem.removeAllViews()
            adLayout.removeAllViews()
            thumb.visibility = View.VISIBLE

            // 加载缩略图
            val tempCover: Any?
            tempCover = if (item != null && !CollectionUtils.isEmpty(item.previews) && !TextUtils.isEmpty((item.previews[0] as MarketDetailPreviewsBean).url)) {
                (item.previews[0] as MarketDetailPreviewsBean).url
            } else {
                // Falls back to hightThumb when there is no first preview with a URL.
                item?.hightThumb
            }
            // 加载封面
            val tempBgRes = item?.picture
            // The ratio is multiplied by width to get height: a videoRatio of "9:16" gives 0.5625,
            // so a 1080px wide card gets 607px. An empty or unparseable videoRatio falls back to
            // 16/9.
            val radio = when {
                item?.customGXExtraBean != null -> {
                    val videoRatio = item.customGXExtraBean.videoRatio
                    if (!TextUtils.isEmpty(videoRatio)) {
                        val split: List<String> = videoRatio.split(":")
                        try {
                            split[0].toInt() * 1.0 / split[1].toInt()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            16.0 / 9
                        }
                    } else {
                        16.0 / 9
                    }
                }

                // When item is null this comparison is also true, and the elvis then yields 16/9.
                item?.templateRatio != 0.0 -> {
                    item?.templateRatio ?: 16.0 / 9
                }

                else -> {
                    16.0 / 9
                }
            }
            // An unmeasured card has width 0, so sizing waits for a callback posted after layout.
            if (cardView.width == 0) {
                cardView.post {
                    cardView.layoutParams.height = (cardView.width * radio).toInt()
                    cardView.requestLayout()
                    // Only the first measured card fills the cached ad size.
                    if (cardWidth == 0) {
                        bindCardSize(holder)
                    }
                    LogDispatcher.debug(
                        "TemplateDetailPagerAdapter",
                        "convert(), cardView post width: ${adItem.width}, height: ${adItem.width * radio}"
                    )
                }
            } else {
                cardView.layoutParams.height = (cardView.width * radio).toInt()
                cardView.requestLayout()
                if (cardWidth == 0) {
                    bindCardSize(holder)
                }
                LogDispatcher.debug(
                    "TemplateDetailPagerAdapter",
                    "convert(), cardView width: ${adItem.width}, height: ${adItem.width * radio}"
                )
            }
            // 缩略图
            val thumbnail =
                if (!TextUtils.isEmpty(tempCover as String?)) GlideHelper.withView(thumb)
                    .load(tempCover as String?) else null
            // The preview URL loads as a thumbnail request while picture loads as the main image,
            // with a default placeholder until either arrives.
            GlideHelper.withView(thumb).load(tempBgRes).thumbnail(thumbnail)
                .placeholder(R.drawable.shape_template_default_pic).into(thumb)

            // Shows the pro badge only when lockMode is 1, sized 34dp.
            ResourceStateManager2.getInstance().applySingleBadge(
                holder.getView(R.id.iv_temp_pro),
                item != null && item.lockMode == 1,
                false,
                ScreenUtils.dpToPx(context, 34)
            )

            bindDesigner(holder, item)
            // The edit icon shows only for templates flagged timeline-editable; a null item hides
            // it.
            holder.setVisible(R.id.iv_edit, item?.isTimelineEditableTemplate ?: false)
        }
    }

    /**
     * If the card is unmeasured, the size is filled on a posted callback, so callers still see
     * cardWidth 0 right after this returns.
     */
    private fun bindCardSize(holder: BaseViewHolder) {
        val cardView = holder.getView<CardView>(R.id.ac_view)
        if (cardView.width == 0) {
            cardView.post {
                cardWidth = cardView.width
                // The height is about 5/6 of the width, matching the 300:250 ad ratio.
                cardHeight = (cardWidth * 0.8333333f).toInt()
            }
        } else {
            cardWidth = cardView.width
            cardHeight = (cardWidth * 0.8333333f).toInt()
        }
    }

    /**
     * Adds a full-size placeholder background, clearing the layout first so repeated calls leave a
     * single view.
     */
    private fun addAdBackground(adLayout: RelativeLayout) {
        LogDispatcher.debug(
            "TemplateDetailPagerAdapter", "addAdBgView()"
        )
        val adBgView = LayoutInflater.from(adLayout.context)
            .inflate(R.layout.item_home_template_ad_bg, null)
        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        adLayout.removeAllViews()
        adLayout.addView(adBgView, lp)
    }

    /**
     * Returns false without showing an ad while the card size is unknown, and starts bindCardSize
     * so a later attach can succeed. Otherwise the card is reshaped to 300:250 before the ad is
     * shown.
     */
    private fun addAdView2(adLayout: RelativeLayout, holder: BaseViewHolder): Boolean {
        LogDispatcher.debug(
            "TemplateDetailPagerAdapter", "addAdView()"
        )
        // Dismisses whatever ad is showing before placing one in this page.
        AdManager.manager().dismiss()
        if (cardWidth == 0) {
            bindCardSize(holder)
            return false
        }
        val cardView = holder.getView<CardView>(R.id.ac_view)
        (cardView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "300:250"
        cardView.requestLayout()
        return loadAdInto(adLayout)
    }

    var adCallback: AdListenerAdapter? = null
    private fun loadAdInto(adLayout: RelativeLayout): Boolean {
        // If no ad is ready, loading starts and this call reports failure so the caller shows the
        // background instead.
        val ready = AdManager.manager().isReady
        if (ready) {
            var loadSuccess = true
            // Kept in a field so onDetachedFromRecyclerView can drop it.
            adCallback = object : AdListenerAdapter() {
                override fun onAdFailed() {
                    loadSuccess = false
                }
            }
            AdManager.manager().showInto(adLayout, cardWidth, cardHeight, adCallback, false)
            return loadSuccess
        } else {
            AdManager.manager().load()
            return false
        }
    }

    /**
     * Partial rebinds only handle a single payload equal to 1, which refreshes the designer; any
     * other payload leaves the page as it is.
     */
    override fun convert(holder: BaseViewHolder, item: MarketCommonBean?, payloads: List<Any>) {
        if (payloads.size == 1 && payloads[0] == 1) {
            bindDesigner(holder, item)
        }
    }

    /**
     * Replaces the list's contents without notifying the adapter; pages already bound keep their
     * designer until rebound.
     */
    fun setDesigners(designers: ArrayList<DesignerBean.Designer>) {
        if (this.designers.size > 0) {
            this.designers.clear()
        }
        this.designers.addAll(designers)
    }

    private fun bindDesigner(holder: BaseViewHolder, item: MarketCommonBean?) {
        val ivDesigner = holder.getView<ImageView>(R.id.iv_designer)
        val designName = holder.getView<TextView>(R.id.tv_designer_name)
        val layoutDesigner = holder.getView<LinearLayout>(R.id.layout_designer)
        // Only non-ad templates flagged isGXTemplate get a designer; otherwise the row is hidden
        // but keeps its space.
        if (designers.size > 0 && item != null && item.isGXTemplate && !item.isGxAdBean) {
            // Spreads templates over designers by id: id 7 with 3 designers picks index 1.
            val position = item.id.toInt() % designers.size
            val designer = designers[position]
            GlideHelper.withView(ivDesigner).asBitmap().load(designer.insHeadAddress)
                .apply(
                    RequestOptions.bitmapTransform(
                        RoundedCorners(
                            ScreenUtils.dpToPx(
                                ivDesigner.context, 16
                            )
                        )
                    )
                ).into(ivDesigner)

            designName.text = designer.designerName
            layoutDesigner.visibility = View.VISIBLE
            layoutDesigner.setOnClickListener {
                // 打开instagram
                if (ShareUtil.isAppInstalled("com.instagram.android")) {
                    try {
                        val uri: Uri = Uri.parse(designer.insAddress)
                        val it = Intent("android.intent.action.VIEW", uri)
                        it.setPackage("com.instagram.android")
                        context.startActivity(it)
                    } catch (e: ActivityNotFoundException) {
                        LinkOpener.openLink(context, designer.insAddress)
                    }
                } else {
                    LinkOpener.openLink(context, designer.insAddress)
                }
            }
        } else {
            layoutDesigner.visibility = View.INVISIBLE
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The item is read again by adapter position, since convert does not place ads.
        val item = getItem(holder.bindingAdapterPosition)
        val adLayout = holder.getView<RelativeLayout>(R.id.rl_ad_bg)
        val adItem = holder.getView<RelativeLayout>(R.id.rl_ad)
        LogDispatcher.debug(
            "TemplateDetailPagerAdapter", "onViewAttachedToWindow(), position: ${holder.bindingAdapterPosition}"
        )
        if (item?.isGxAdBean == true) {
            adLayout.removeAllViews()
            adItem.removeAllViews()
            // When no ad is shown, the card switches to 9:16 and gets the placeholder background.
            val loadAdSuccess = addAdView2(adItem, holder)
            if (!loadAdSuccess) {
                val cardView = holder.getView<CardView>(R.id.ac_view)
                (cardView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "9:16"
                cardView.requestLayout()
                addAdBackground(adLayout)
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val item = getItem(holder.bindingAdapterPosition)
        LogDispatcher.debug(
            "TemplateDetailPagerAdapter", "onViewDetachedFromWindow(), position: ${holder.bindingAdapterPosition}"
        )
        val adLayout = holder.getView<RelativeLayout>(R.id.rl_ad_bg)
        val adItem = holder.getView<RelativeLayout>(R.id.rl_ad)
        if (item?.isGxAdBean == true) {
            // Dismisses only when an ad view was placed in this page; a new ad is loaded either
            // way for the next ad entry.
            if (adItem.childCount > 0) {
                AdManager.manager().dismiss()
            }
            AdManager.manager().load()
            adItem.removeAllViews()

            adLayout.removeAllViews()
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Drops the listener reference when the adapter leaves its RecyclerView.
        if (adCallback != null) {
            adCallback = null
        }
    }
}
