/*
 * Shows one 4-column RecyclerView grid per category page inside a ViewPager2, flattening that
 * category's effect groups into a single list of download tasks for a StickerAdapter.
 * attachToViewPager must run before any page is created, since it builds the shared view pool and
 * registers the page-change callback; release undoes that. A full bind rebuilds a page's list,
 * tags the page with its position and adds a scroll listener that reports reaching the end through
 * onDataQueryCallback. appendGroup, prependGroup and moveGroupToTop send a Pair payload that the
 * payload convert turns into an append, a prepend or a rebuild. When a page is selected, exposure
 * tracking starts on it one second later, and the trackers of every other page are stopped at
 * once.
 */
package app.clip

import android.os.Handler
import android.text.TextUtils
import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.market.effect.EffectDownloadTask
import app.market.effect.MarketEffectGroup
import app.market6.ItemSpacingDecoration
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.soldaza.R
import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean
import com.soldaza.phone.business.track.RecyclerExposeTracker
import com.soldaza.phone.business.track.TrackEventUtils
import com.cydalin.mid.utils.CollectionUtils
import org.json.JSONObject
import app.market7.MarketManager
import pair.TypedPair

/**
 * 特效分组分页适配器
 */
class MarketEffectGroupAdapter(
    list: MutableList<TypedPair<MarkCloudCategoryListBean, MutableList<MarketEffectGroup>>>,
    val onDataQueryCallback: OnDataQueryCallback
) :
    com.chad.library.adapter.base.BaseQuickAdapter<TypedPair<MarkCloudCategoryListBean, MutableList<MarketEffectGroup>>, BaseViewHolder>(
        0, list
    ) {

    /**
     * Handed to each page's StickerAdapter only during a full bind, so changing it affects a page
     * once that page is rebound.
     */
    var selectedPath: String? = null
    /**
     * Exposure trackers keyed by ViewPager2 page index; trackExposure creates them lazily and
     * reuses them when a page is revisited.
     */
    private val exposeTrackers = SparseArray<RecyclerExposeTracker>()
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter, and
     * the delayed exposure work runs there.
     */
    private val handler = Handler()
    private lateinit var viewPager2: ViewPager2
    private lateinit var callback: ViewPager2.OnPageChangeCallback
    /**
     * One decoration instance is shared by every page; its span of 4 matches the GridLayoutManager
     * span set in onCreateDefViewHolder.
     */
    private val itemDecoration = ItemSpacingDecoration(
        4,
        R.dimen.bottom_sticker_item_margin,
        R.color.public_color_transparent,
        false
    )
    /**
     * Set in attachToViewPager and read in onCreateDefViewHolder, so creating a page before
     * attaching throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerViewPool: RecyclerView.RecycledViewPool


    fun attachToViewPager(viewPager2: ViewPager2) {
        recyclerViewPool = RecyclerView.RecycledViewPool().apply {
            // Item views of type 0 are pooled across all pages, up to 24 of them, so paging does
            // not inflate fresh cells for every grid.
            setMaxRecycledViews(0, 24)
        }
        this.viewPager2 = viewPager2
        viewPager2.adapter = this@MarketEffectGroupAdapter
        callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Drops the exposure task of an earlier selection, so only a page that stays
                // selected for a full second gets tracked.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({
                    // The children are the page grids currently held by the RecyclerView this
                    // adapter is attached to; off-screen pages may also be among them.
                    val childCount = recyclerView.childCount
                    if (childCount <= 0) return@postDelayed
                    for (i in 0 until childCount) {
                        val childAt = recyclerView.getChildAt(i)
                        // convert sets each grid's tag to its binding position, so this picks the
                        // grid of the current page out of the kept pages.
                        if (childAt.tag == viewPager2.currentItem) {
                            trackExposure(position, childAt as RecyclerView)
                        }
                    }
                }, 1000L)

                // Runs without the delay: every tracker except the one for the newly selected
                // position is stopped immediately.
                val size = exposeTrackers.size()
                if (size <= 0) return
                for (i in 0 until size) {
                    if (exposeTrackers.keyAt(i) == position) continue
                    exposeTrackers.valueAt(i).stopTrack()
                }
            }
        }
        viewPager2.registerOnPageChangeCallback(callback)
    }

    /**
     * Each page is a bare RecyclerView built in code, which is why the layout id passed to the
     * base class is 0.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemRv = RecyclerView(context)
        itemRv.layoutManager = GridLayoutManager(context, 4)
        val adapter = StickerAdapter()
        itemRv.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        itemRv.setRecycledViewPool(recyclerViewPool)
        itemRv.setHasFixedSize(true)
        itemRv.itemAnimator = null
        itemRv.adapter = adapter

        // The listener is read when the page is created, so a value assigned later, or nulled by
        // release, does not reach pages that already exist.
        adapter.setOnItemClickListener(lifecycleListener)
        return BaseViewHolder(itemRv)
    }

    override fun convert(holder: BaseViewHolder, item: TypedPair<MarkCloudCategoryListBean, MutableList<MarketEffectGroup>>) {
        // Captured for the callbacks below; the scroll listener keeps this value until the view is
        // rebound to another position.
        val bindingAdapterPosition = holder.bindingAdapterPosition
        val itemRv = holder.itemView as RecyclerView
        // No decoration means this view is being bound for the first time; the check keeps rebinds
        // from stacking decorations or padding.
        if (itemRv.itemDecorationCount == 0) {
            itemRv.addItemDecoration(itemDecoration)
            val dimenSize =
                context.getResources().getDimensionPixelSize(R.dimen.bottom_sticker_item_margin)
            itemRv.setClipToPadding(false)
            itemRv.setPaddingRelative(dimenSize, dimenSize, dimenSize, dimenSize)
        }

        val adapter = itemRv.adapter as StickerAdapter
        val detailItemList = item.second
        val combineDataList: MutableList<EffectDownloadTask> = mutableListOf()
        // Groups with null items are skipped; for example, groups holding 3, null and 5 tasks give
        // 8 tasks in group order.
        if (!CollectionUtils.isEmpty(detailItemList)) {
            detailItemList.forEach { groupDataItem ->
                if (groupDataItem.items != null) {
                    val _detailItemList = groupDataItem.items
                    combineDataList.addAll(_detailItemList)
                }
            }
        }

        // Set before the new data so the new items are drawn with the current selection.
        adapter.setSelectedId(this.selectedPath)
        adapter.setNewInstance(combineDataList)
        // An empty page reports itself at once, so the callback can load data and push it back
        // through appendGroup.
        if (adapter.itemCount == 0) {
            onDataQueryCallback.onGroupEmpty(bindingAdapterPosition)
        }

        // The first bind has a null tag; the listener is replaced only when the view is bound to a
        // different position, which keeps exactly one listener per view.
        if (itemRv.getTag() != bindingAdapterPosition) {
            itemRv.clearOnScrollListeners()
            itemRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // GridLayoutManager extends LinearLayoutManager, so this cast holds for the
                    // grids made in onCreateDefViewHolder.
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastVisiblePosition =
                        layoutManager.findLastVisibleItemPosition()
                    val itemCount = adapter.getItemCount()
                    // Fires on every scroll event while the last item is visible; with 20 items, a
                    // last visible position of 19 calls onGroupEmpty each time.
                    if (lastVisiblePosition == itemCount - 1) {
                        onDataQueryCallback.onGroupEmpty(bindingAdapterPosition)
                    }
                }
            })
            itemRv.setTag(bindingAdapterPosition)
        }
    }

    override fun convert(
        holder: BaseViewHolder,
        item: TypedPair<MarkCloudCategoryListBean, MutableList<MarketEffectGroup>>,
        payloads: List<Any>
    ) {
        // Partial updates carry a Pair of (action, group): 1 adds the group's items at the end,
        // 2 adds them at the top and scrolls up, 3 rebuilds from the whole page's groups.
        // Any other payload is ignored.
        if (CollectionUtils.isEmpty(payloads)) {
            return
        }
        // Only the first payload is read; if several changes reach one bind together, the later
        // payloads are not applied.
        if (payloads[0] !is Pair<*, *>) {
            return
        }
        // Throws ClassCastException if the second value is not a MarketEffectGroup.
        val marketEffectGroupDataItem = (payloads[0] as Pair<*, *>).second as MarketEffectGroup
        // A group with null items is ignored for every action, including the rebuild in action 3.
        if (marketEffectGroupDataItem.items == null) {
            return
        }
        val itemRv = holder.itemView as RecyclerView
        val adapter = itemRv.adapter as StickerAdapter
        when (((payloads[0]) as Pair<*, *>).first as Int) {
            1 -> {
                val list: List<EffectDownloadTask> = marketEffectGroupDataItem.items
                // Only the StickerAdapter's list grows; item.second is not changed here, so a
                // later full bind shows whatever that list then holds.
                adapter.addData(list)
            }

            2 -> {
                val list: List<EffectDownloadTask> = marketEffectGroupDataItem.items
                adapter.addData(0, list)
                // Posted so that the scroll runs after the inserted items have been laid out.
                itemRv.post {
                    scrollRecyclerToTop(itemRv)
                }
            }

            3 -> {
                // Action 3 rebuilds from the page's own group list, so the caller must update
                // item.second before sending it.
                val detailItemList = item.second
                val combineDataList: MutableList<EffectDownloadTask> = mutableListOf()
                if (!CollectionUtils.isEmpty(detailItemList)) {
                    detailItemList.forEach { groupDataItem ->
                        if (groupDataItem.items != null) {
                            val _detailItemList = groupDataItem.items
                            combineDataList.addAll(_detailItemList)
                        }
                    }
                }
                adapter.setNewInstance(combineDataList)
                itemRv.post {
                    resetRecyclerScroll(itemRv)
                }
            }
        }
    }

    /**
     * 通知界面更新分组数据
     *
     * @param position 分组索引
     * @param marketEffectGroupDataItem 数据
     */
    fun appendGroup(position: Int, marketEffectGroupDataItem: MarketEffectGroup) {
        // Action 1: the payload convert appends the group's items to the end of the page.
        notifyItemChanged(
            position,
            Pair(1, marketEffectGroupDataItem)
        )
    }

    /**
     * Sends action 3, so the page is rebuilt from its current groups and scrolled to the first
     * item; the given group is only checked for non-null items.
     */
    fun moveGroupToTop(position: Int, marketEffectGroupDataItem: MarketEffectGroup) {
        notifyItemChanged(
            position,
            Pair(3, marketEffectGroupDataItem)
        )
    }

    /**
     * Action 2: the group's items are inserted at index 0 and the page scrolls to the top.
     */
    fun prependGroup(position: Int, marketEffectGroupDataItem: MarketEffectGroup) {
        notifyItemChanged(
            position,
            Pair(2, marketEffectGroupDataItem)
        )
    }

    fun release() {
        // Valid only after attachToViewPager, because viewPager2 and callback are lateinit.
        viewPager2.unregisterOnPageChangeCallback(callback)
        exposeTrackers.clear()
        handler.removeCallbacksAndMessages(null)
        lifecycleListener = null
    }

    fun trackExposure(position: Int, childRv: RecyclerView) {
        // The tracker is keyed by the page current at call time, so each page gets one tracker
        // that is reused when the page is revisited.
        var tracker = exposeTrackers.get(viewPager2.getCurrentItem())
        if (tracker == null) {
            tracker = RecyclerExposeTracker()
            exposeTrackers.put(viewPager2.getCurrentItem(), tracker)
        }
        val adapter = childRv.adapter as StickerAdapter
        tracker.track(
            childRv,
            "material",
            "material_edit_element_expose",
            "material_edit_element_expose",
            -1,
            object : RecyclerExposeTracker.ExposeDataProvider {
                override fun getExposeKey(index: Int): String {
                    var jsonStr = ""
                    // An index outside the adapter's data yields an empty key string.
                    if (index >= 0 && index < adapter.data.size) {
                        val task = adapter.data[index]
                        jsonStr = TrackEventUtils.keyValue2JSONString(
                            "material_unique_id",
                            task.resId,
                            "element_unique_id",
                            task.searchKey,
                            "material_name",
                            task.thumbnail,
                            "material_type",
                            "effect",
                            "material_element_loc",
                            (index + 1).toString(),
                        )
                    }
                    return jsonStr
                }

                override fun getExposeData(index: Int): JSONObject? {
                    val json = JSONObject()
                    if (index >= 0 && index < adapter.data.size) {
                        val task = adapter.data[index]
                        try {
                            // As written, a locked task is reported as "0" and an unlocked one as
                            // "1".
                            json.put("is_pro_material", if (task.isLocked) "0" else "1")
                            json.put("material_element_loc", (index + 1).toString())
                            json.put("element_unique_id", task.searchKey)
                            json.put("material_unique_id", task.resId)
                            json.put("material_name", task.thumbnail)
                            json.put("material_type", "effect")
                            json.put(
                                "material_tab",
                                getItem(position).first.onlyKey
                            )
                            val selectedBean = MarketManager.getInstance().getSelectedBean(6)
                            // Falls back to channel "1" when no selected bean or channel is
                            // available.
                            if (selectedBean != null && !TextUtils.isEmpty(selectedBean.channle)) {
                                json.put("material_channel", selectedBean.channle)
                            } else {
                                json.put("material_channel", "1")
                            }
                        } catch (e: Exception) {
                            // A failed put is only printed; the fields added before it are still
                            // returned.
                            e.printStackTrace()
                        }
                    }
                    return json
                }
            },
        )
    }

    /**
     * Implemented by the owner, which should load more data for the given page index and feed it
     * back through the update methods.
     */
    interface OnDataQueryCallback {
        /**
         * 分组数据调取为空,内数据显示为空和滑动到最后一条均会触发
         *
         * @param groupIndex 触发分组索引
         */
        fun onGroupEmpty(groupIndex: Int)
    }

    /**
     * Must be set before pages are created to reach their StickerAdapters.
     */
    var lifecycleListener: com.chad.library.adapter.base.listener.OnItemClickListener? = null

    /**
     * Both helpers simply scroll the page to position 0.
     */
    companion object {
        private fun scrollRecyclerToTop(recyclerView: RecyclerView) {
            recyclerView.scrollToPosition(0)
        }

        private fun resetRecyclerScroll(recyclerView: RecyclerView) {
            recyclerView.scrollToPosition(0)
        }
    }
}
