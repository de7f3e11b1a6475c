/*
 * Edits the look of a progress-bar clip through four controls: a text-size seek bar, a fill-color
 * list, a preset style list and a thumbnail list filled by a cloud style query. All state is
 * shared through a ProgressViewModel scoped to the parent fragment: clipLiveData holds the bar
 * clip, clipsLiveData its segments, durationLiveData the text size, indexLiveData the chosen
 * color, presetStyleLiveData the style and textLiveData the thumbnail path. Each control writes
 * its value into the clip and then calls syncTimeline(false). onViewCreated must build the
 * LiveData and adapters before starting the query, because the query callback fills the thumbnail
 * adapter. It then restores the controls from the clip.
 */
package com.soldaza.phone.ui.edit.progress

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.data.observable.TrackedLiveData
import app.dialog.SpacingItemDecoration
import app.download.item.ResourceItemData
import app.download.item.SelectParams
import app.media3.EditorManager
import app.profeature.ProFeatureManager
import app.ui.base2.AppContext
import com.soldaza.R
import com.soldaza.phone.business.abtest.ProFeatureRecord
import com.soldaza.phone.business.market.bean.MarketCommonBean
import com.soldaza.phone.business.resourcedata.ResourceDataAdapter
import com.soldaza.phone.business.track.TrackEventUtils
import com.soldaza.phone.ui.resource.AddResourceActivity
import com.cydalin.mid.base.PointF
import com.cydalin.mid.base.ProgressPresetStyle
import com.cydalin.mid.base.SizeF
import com.cydalin.mid.media.MediaClip
import com.cydalin.mid.progress.ProgressClip
import com.cydalin.mid.utils.CollectionUtils
import canvas.style.CanvasHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import org.json.JSONObject
import com.chad.library.adapter.base.listener.OnItemClickListener
import util.ScreenUtils
import app.progress.ProgressViewModel
import app.progress.ColorPickerAdapter
import app.progress.ProgressBarUtils
import app.progress.StyleCloudJob
import app.progress.ThumbnailAdapter

/**
 * Must be hosted inside a parent fragment: progressViewModel is only assigned when parentFragment
 * is non-null, and most handlers read it.
 */
class ProgressStyleFragment : Fragment() {

    /**
     * Assigned in initJobCallback and reused by startDownloadQuery in handleThumbnailChoice, so
     * URL answers come back through onDownloadUrl.
     */
    private lateinit var mProgressStyleJobCallBack: StyleCloudJob.Callback
    /**
     * Passed to ThumbnailAdapter; applyThumbnail publishes the current selection here, or null
     * when position is -1.
     */
    private lateinit var mStyleSelectLiveData: TrackedLiveData<SelectParams<String>>
    /**
     * Holds the params of the item being downloaded; applyThumbnailClick only applies an item
     * whose itemOnlyKey matches and then resets it to null.
     */
    private lateinit var mStyleDownloadLiveData: TrackedLiveData<SelectParams<String>>

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the fragment is created; it receives the picker result from AddResourceActivity.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == 24) {
                val data = result.data
                if (data != null) {
                    val resourcePath = data.getStringExtra("select_resource_path")
                    // A missing extra becomes an empty path, which still goes through
                    // onResourceSelected.
                    onResourceSelected(resourcePath ?: "")
                }
            }
        }

    /**
     * These views are bound in onViewCreated and used by every setup method, so none may run
     * earlier.
     */
    private lateinit var rvThumbnail: RecyclerView
    private lateinit var rvStyle: RecyclerView
    private lateinit var rvTextColor: RecyclerView
    private lateinit var sbTextSize: SeekBar
    private lateinit var tvSizeProgress: TextView

    /**
     * Once onStyleList has run, data[0] is the "none" entry and data[1] the local-image entry,
     * which is why several methods index 0 and 1 directly.
     */
    private lateinit var thumbnailAdapter: ThumbnailAdapter
    private lateinit var colorAdapter: ColorPickerAdapter
    private lateinit var progressViewModel: ProgressViewModel

    /**
     * Registers the selected pro item with ProFeatureManager and mirrors the same fields as JSON
     * in clip.proTrailData, so the clip carries them; clearProTrail undoes both halves.
     */
    private fun addProFeatureRecord(clip: ProgressClip, selectItem: ResourceItemData?) {
        // With no item, neither a record nor trail data is written.
        if (selectItem == null) return
        val record = ProFeatureRecord()
        val market = selectItem.getMarketCommonBean()
        // Items without a market bean, such as ones built locally, fall back to the fixed
        // "ProgressBar" group keys.
        if (market == null) {
            record.setGroupOnlyKey("ProgressBar")
            record.setGroupId("ProgressBar")
            record.setGroupName("progressbar")
        } else {
            record.setGroupOnlyKey(market.onlyKey)
            record.setGroupId(market.id)
            record.setGroupName(market.name)
        }
        record.setResourceId(selectItem.resFilePath)
        record.setResourceName(selectItem.itemName)
        record.setIconPath(selectItem.icon)
        record.setClipId(clip.mid)
        // The feature type 2048 is written both here and in the JSON below, and the two must stay
        // equal.
        record.setFeatureType(2048)
        ProFeatureManager.getInstance().addProFeature(record, true)

        // proTrailData
        try {
            // If building the JSON throws, the record stays registered but proTrailData keeps its
            // previous value.
            val json = JSONObject()
            json.put("groupId", record.getGroupId())
            json.put("groupOnlyKey", record.getGroupOnlyKey())
            json.put("groupName", record.getGroupName())
            json.put("resourceId", record.getResourceId())
            json.put("resourceName", record.getResourceName())
            json.put("iconPath", record.getIconPath())
            json.put("featureType", 2048)
            clip.proTrailData = json.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateSizeLabel(
        progress: Int,
        tv: TextView,
        sb: SeekBar
    ) {
        // The bar runs 0..99, so the label shows 1..100.
        tv.text = "${progress + 1}"
        val lp = tv.layoutParams as ConstraintLayout.LayoutParams
        // The progress fraction 0..1 of the bar is the label's horizontal bias, so the label
        // follows the thumb.
        lp.horizontalBias = progress * 1.0f / sb.max
        // Reassigning the layout params is what makes the ConstraintLayout apply the new bias.
        tv.layoutParams = lp
    }

    /**
     * Linearly maps progress 0..99 from getTextSize() up to getLineSpacing(); with bounds 10 and
     * 109, progress 50 gives 10 + 99 / 99 * 50 = 60, and textSizeToProgress maps 60 back to 50.
     */
    private fun progressToTextSize(progress: Int): Double {
        return ProgressBarUtils.getTextSize() + (ProgressBarUtils.getLineSpacing() - ProgressBarUtils.getTextSize()) / 99 * progress
    }

    /**
     * Inverse of progressToTextSize, clamped to the bar's range 0..99.
     */
    private fun textSizeToProgress(textSize: Double): Double {
        // Maps the text size back onto the seek bar range, kept within 0..99
        return 0.0.coerceAtLeast(
            99.0.coerceAtMost(
                (textSize - ProgressBarUtils.getTextSize()) * 99 /
                        (ProgressBarUtils.getLineSpacing() - ProgressBarUtils.getTextSize())
            )
        )
    }

    /**
     * Refits each segment's own text to the new size, passing the segment index and the player
     * width; playerViewWidth must already hold a value, since it is read with !!.
     */
    private fun updateClipsTextSize(newSize: Double) {
        progressViewModel.clipsLiveData.value?.let {
            for (i in it.indices) {
                // The parent bar clip is the same on every pass; only the segment and index vary.
                val clip = progressViewModel.clipLiveData.value
                ProgressBarUtils.fitTextToSegment(
                    it[i].progressText,
                    newSize,
                    it[i],
                    clip,
                    i,
                    progressViewModel.playerViewWidth.value!!
                )
            }
        }
        // Runs once after the loop, even when clipsLiveData is null and nothing was refit.
        EditorManager.getEditManager().syncTimeline(false)
    }

    /**
     * Builds the query callback and starts the style query; the callback needs thumbnailAdapter,
     * so setupThumbnailList must have run first.
     */
    private fun initJobCallback() {
        mProgressStyleJobCallBack = object : StyleCloudJob.Callback {
            override fun onStyleList(success: Boolean, items: ArrayList<ResourceItemData>?) {
                // A failed query or an empty list leaves the thumbnail list untouched.
                if (success && !CollectionUtils.isEmpty(items)) {
                    // Without a clip of type 18 the list is never filled, so the adapter stays
                    // empty.
                    val clip =
                        EditorManager.getEditManager().getClipByType(18)
                            ?: return
                    // Fixed "none" entry at index 0, shown with the canvas background image.
                    val itemNone = ResourceItemData()
                    itemNone.onlyKey = "noneItem"
                    itemNone.marketCommonBean = MarketCommonBean().apply {
                        id = "noneID"
                        picture = CanvasHelper.getBackgroundImage()
                    }
                    items?.add(0, itemNone)

                    // Fixed local-image entry at index 1; its vipStatus of 1 means picking it goes
                    // through addProFeatureRecord.
                    val itemLocal = ResourceItemData()
                    itemLocal.onlyKey = "localItem"
                    itemLocal.resFilePath = ProgressBarUtils.getThumbnail()
                    itemLocal.vipStatus = 1
                    itemLocal.marketCommonBean = MarketCommonBean().apply {
                        id = "localID"
                        picture = ProgressBarUtils.getThumbnail()
                    }
                    items?.add(1, itemLocal)

                    thumbnailAdapter.setNewData(items)
                    val progressClip = clip as ProgressClip
                    // A clip with no thumbnail path gets the "none" entry applied, which also
                    // clears any pro trail.
                    if (TextUtils.isEmpty(progressClip.getThumbnailPath())) {
                        val item = thumbnailAdapter.data[0]
                        applyThumbnail(
                            item,
                            0,
                            thumbnailAdapter.data[0]?.marketCommonBean?.picture
                        )
                        return
                    }
                    val thumbnail = progressClip.getThumbnailPath()
                    // Restores the selection by matching resFilePath; the local entry's path is
                    // the stored thumbnail, so a user-picked image matches index 1, and if nothing
                    // matches no selection is applied.
                    items?.forEachIndexed { index, each ->
                        if (TextUtils.equals(each.getResFilePath(), thumbnail)) {
                            applyThumbnail(
                                each,
                                index,
                                each.marketCommonBean?.picture
                            )
                            // Stops at the first match.
                            return
                        }
                    }
                }
            }

            override fun onDownloadUrl(downloadUrl: String?, downloadUniqueId: String) {
                updateItemProgress(downloadUrl, downloadUniqueId)
            }

        }
        StyleCloudJob.Companion.startStyleQuery(mProgressStyleJobCallBack)
    }

    /**
     * Handles the answer to startDownloadQuery: an empty URL posts -1.0 as the item's progress,
     * otherwise the URL is stored and the download started.
     */
    private fun updateItemProgress(downloadUrl: String?, downloadUniqueId: String) {
        val item = thumbnailAdapter.findItemByOnlyKey(downloadUniqueId) ?: return
        if (TextUtils.isEmpty(downloadUrl)) {
            // postValue hands the value to the main thread, so this works even if the callback
            // arrives on another thread.
            item.getProgress().postValue(-1.0f)
        } else {
            item.setDownloadUrl(downloadUrl)
            // Only a download that actually started is published, with the category id as group
            // key, so applyThumbnailClick can match it when it finishes.
            if (item.startDownload()) {
                thumbnailAdapter.getDownloadLiveData()?.let {
                    val selectParams = SelectParams<String>()
                    selectParams.setGroupOnlyKey(item.marketCommonBean.categoryId)
                    selectParams.setItemOnlyKey(item.getItemOnlyKey())
                    selectParams.setVipStatus(item.getVipStatus())
                    it.value = selectParams
                }
            }
        }
    }

    /**
     * On a pick, a null color falls back to the first palette color; it is written to the clip and
     * kept in indexLiveData, where the style handler and trackProgressEvent read it.
     */
    private fun setupColorList() {
        colorAdapter = ColorPickerAdapter(requireContext())
        colorAdapter.setOnColorSelectedListener { position, color ->
            val selectedColor = color ?: colorAdapter.getColors()[0]
            progressViewModel.clipLiveData.value?.let { clip ->
                clip.setFillColor(selectedColor)
                EditorManager.getEditManager().syncTimeline(false)
            }
            progressViewModel.indexLiveData.value = selectedColor
            colorAdapter.setSelectedColor(position)
        }
        val dp12 = ScreenUtils.dp2px(requireContext(), 12)
        rvTextColor.addItemDecoration(
            SpacingItemDecoration(
                ScreenUtils.dp2px(
                    requireContext(),
                    2
                ), dp12, dp12
            )
        )
        rvTextColor.setAdapter(colorAdapter)
        // Without an item animator, changing the selected color redraws rows with no change
        // animation.
        rvTextColor.setItemAnimator(null)
    }

    /**
     * Applying a preset rewrites the bar's slug, radius, colors and scale, then repositions the
     * bar's child clips to match.
     */
    private fun setupStyleList() {
        val styleAdapter = ProgressStyleAdapter()
        rvStyle.setAdapter(styleAdapter)
        val dp12 = ScreenUtils.dp2px(requireContext(), 12)
        rvStyle.addItemDecoration(
            SpacingItemDecoration(
                ScreenUtils.dp2px(
                    requireContext(),
                    4
                ), dp12, dp12
            )
        )
        // Handle preset selection
        styleAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val style: ProgressPresetStyle = styleAdapter.getItem(position) as ProgressPresetStyle
                // Tapping the style that is already selected (same instance) does nothing.
                if (styleAdapter.getSelectedStyle() === style) return
                styleAdapter.setSelectedStyle(style)
                progressViewModel.presetStyleLiveData.setValue(style)
                progressViewModel.clipLiveData.value?.let { clip ->
                    clip.setStyleSlug(style.slug)
                    // Pixel values become fractions of the player height; a radius of 8 on an 800
                    // px tall view gives 0.01.
                    clip.setRadius(style.radius * 1.0 / progressViewModel.playerViewHeight.value!!)
                    clip.setBgColor(style.bgColor)
                    clip.setFillColor(style.fillColor) // sync color
                    // A color the user already picked overrides the preset's own fill color.
                    progressViewModel.indexLiveData.value?.let { selectedColor ->
                            clip.setFillColor(selectedColor)
                        }
                    // The width comes from the preset's ratio, and the height is normalized like
                    // the radius.
                    clip.setTransformScale(
                        SizeF(
                            style.getWidthRatio(),
                            style.height * 1.0 / progressViewModel.playerViewHeight.value!!
                        )
                    )

                    // sync media clips
                    EditorManager.getEditManager().currentDataSource()
                        .getClips().let { clips ->
                            clips.forEach { each ->
                                if (each.getFatherMid() == clip.mid && CollectionUtils.isEmpty(
                                        each.getKeyFrameInfoList()
                                    )
                                ) {
                                    // Only children of this bar without keyframes are moved;
                                    // keyframed children keep their own transforms.
                                    if (each is MediaClip) {
                                        // Media children are scaled to a square sized from the bar
                                        // height: with a bar height of 0.05, style 2 gives 0.03125
                                        // and style 3 gives 0.039; other styles keep the current
                                        // scale.
                                        if (style.slug == "slug_progress_style_2") {
                                            each.setTransformScale(
                                                SizeF(
                                                    clip.getTransformScale().mHeight * 0.625,
                                                    clip.getTransformScale().mHeight * 0.625
                                                )
                                            )
                                        } else if (style.slug == "slug_progress_style_3") {
                                            each.setTransformScale(
                                                SizeF(
                                                    clip.getTransformScale().mHeight * 0.78,
                                                    clip.getTransformScale().mHeight * 0.78
                                                )
                                            )
                                        }
                                        // Media children keep their x and are centered vertically
                                        // on the bar.
                                        each.setTransformCenter(
                                            PointF(
                                                each.getTransformCenter().x,
                                                clip.getProgressBarCenter().y
                                            )
                                        )
                                        // Style 1 hides media children with alpha 0; every other
                                        // style shows them fully.
                                        each.setAlpha(if (style.slug == "slug_progress_style_1") 0 else 255)
                                    } else {
                                        // Other children under style 2 sit 10 dp above the
                                        // vertical middle; with 10 dp = 30 px on a 900 px tall
                                        // view, y = 0.5 - 0.0333 = 0.4667.
                                        if (style.slug == "slug_progress_style_2") {
                                            each.setTransformCenter(
                                                PointF(
                                                    each.getTransformCenter().x,
                                                    0.5 - ScreenUtils.dp2px(
                                                        AppContext.getContext(),
                                                        10
                                                    ) * 1.0 / progressViewModel.playerViewHeight.value!!
                                                )
                                            )
                                        } else {
                                            each.setTransformCenter(
                                                PointF(
                                                    each.getTransformCenter().x,
                                                    clip.getProgressBarCenter().y
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    // Sets writeback before the sync so the timeline picks up the changed clip.
                    clip.setWriteback(true)
                    EditorManager.getEditManager().syncTimeline(false)
                }
            }
        })
    }

    /**
     * Item clicks go to applyThumbnailClick, which applies a finished download; child clicks go to
     * handleThumbnailChoice. A null preSelectId becomes an empty path.
     */
    private fun setupThumbnailList() {
        thumbnailAdapter =
            ThumbnailAdapter(
                mStyleSelectLiveData,
                mStyleDownloadLiveData,
                this
            )
        thumbnailAdapter.setOnItemActionListener(object : ResourceDataAdapter.OnItemActionListener {
            override fun onItemClick(item: ResourceItemData?, position: Int, preSelectId: Any?) {
                applyThumbnailClick(
                    item,
                    position,
                    if (preSelectId == null) "" else preSelectId as String?
                )
            }

            override fun onItemChildClick(item: ResourceItemData?, position: Int, preSelectId: Any?) {
                handleThumbnailChoice(
                    item,
                    position,
                    if (preSelectId == null) "" else preSelectId as String?
                )
            }
        })
        // The adapter's own click opens the resource picker with source 24, the same launch used
        // for a local entry without a picture.
        thumbnailAdapter.setClickListener(object :
            ThumbnailAdapter.ThumbnailClickListener {
            override fun onClick() {
                val intent = Intent(activity, AddResourceActivity::class.java)
                intent.putExtra("add_resource_from", 24)
                resultLauncher.launch(intent)
            }
        })
        val dp12 = ScreenUtils.dp2px(requireContext(), 12)
        val dp4 = ScreenUtils.dp2px(requireContext(), 4)
        rvThumbnail.addItemDecoration(SpacingItemDecoration(dp4, dp12, dp12))
        rvThumbnail.setAdapter(thumbnailAdapter)
    }

    /**
     * Applies a downloaded item only if its state is 1, a pending download exists with the same
     * itemOnlyKey and the fragment is visible; clearing the pending params afterwards makes it
     * apply once.
     */
    private fun applyThumbnailClick(item: ResourceItemData?, position: Int, thumbnailPath: String?) {
        val state: Int? = item?.getDownloadState()
        if (state == null || state != 1) {
            return
        }
        if (thumbnailAdapter.getDownloadLiveData()?.value == null) {
            return
        }
        val selectedParams = thumbnailAdapter.getDownloadLiveData()?.value
        if (!TextUtils.equals(selectedParams?.itemOnlyKey, item?.getItemOnlyKey())) {
            return
        }
        if (!isVisible) return
        applyThumbnail(item, position, thumbnailPath)
        thumbnailAdapter.getDownloadLiveData()
            ?.setValue(null)
    }

    /**
     * Entries 0 and 1 are the fixed entries; other entries are applied when downloaded (state 1).
     * Otherwise they are downloaded directly when state is 0 or 3, or their URL is requested
     * first.
     */
    private fun handleThumbnailChoice(item: ResourceItemData?, position: Int, thumbnailPath: String?) {
        when (position) {
            0 -> {
                applyThumbnail(
                    thumbnailAdapter.data[0],
                    0,
                    thumbnailAdapter.data[0]?.marketCommonBean?.picture
                )
                return
            }

            1 -> {
                // A local entry without a picture opens the picker; once an image was chosen it is
                // applied directly.
                if (TextUtils.isEmpty(item?.marketCommonBean?.picture)) {
                    val intent = Intent(activity, AddResourceActivity::class.java)
                    intent.putExtra("add_resource_from", 24)
                    resultLauncher.launch(intent)
                } else {
                    applyThumbnail(
                        thumbnailAdapter.data[1],
                        1,
                        thumbnailAdapter.data[1]?.marketCommonBean?.picture
                    )
                }
                return
            }
        }

        val state: Int? = item?.getDownloadState()
        if (state == null || state != 1) {
            // Any state other than 0, 1 or 3, including a null item, goes to startDownloadQuery,
            // whose answer returns through onDownloadUrl to updateItemProgress.
            if (state == 0 || state == 3) {
                if (item?.startDownload() == true) {
                    thumbnailAdapter.getDownloadLiveData()?.let {
                        val selectParams = SelectParams<String>()
                        selectParams.setGroupOnlyKey(item?.marketCommonBean?.id)
                        selectParams.setItemOnlyKey(item?.itemOnlyKey)
                        // An item is non-null here because its state was 0 or 3.
                        selectParams.setVipStatus(item?.vipStatus!!)
                        it.value = selectParams
                    }
                }
            } else {
                StyleCloudJob.Companion.startDownloadQuery(mProgressStyleJobCallBack, item?.marketCommonBean?.categoryId,
                    item?.resId, item?.getItemOnlyKey()
                )
            }
            return
        }
        // An already downloaded item is applied and any pending download params are cleared.
        if (thumbnailAdapter.getSelectLiveData() == null) {
            return
        }
        applyThumbnail(item, position, thumbnailPath)
        thumbnailAdapter.getDownloadLiveData()
            ?.setValue(null)
    }

    /**
     * Linear search of the palette; a color not in it, for example one saved from another palette,
     * selects and scrolls to index 0.
     */
    private fun selectColor(preSelectColor: Int) {
        val count: Int = colorAdapter.getColors().size
        for (i in 0 until count) {
            if (preSelectColor == colorAdapter.getColors()[i]) {
                colorAdapter.setSelectedColor(i)
                rvTextColor.scrollToPosition(i)
                return
            }
        }
        colorAdapter.setSelectedColor(0)
        rvTextColor.scrollToPosition(0)
    }

    /**
     * A null clip is ignored; otherwise both the trail JSON and the manager's entry for this clip
     * are removed.
     */
    private fun clearProTrail(clip: ProgressClip?) {
        if (clip != null) {
            clip.proTrailData = null
            ProFeatureManager.getInstance().removeFeatureByClip(clip.mid, false)
        }
    }

    /**
     * Stores the picked path as the local thumbnail, refreshes the adapter's picture and applies
     * the local entry at index 1.
     */
    private fun onResourceSelected(resourcePath: String) {
        ProgressBarUtils.setThumbnail(resourcePath)
        thumbnailAdapter.updatePicture(resourcePath)
        applyThumbnail(
            thumbnailAdapter.data[1],
            1,
            thumbnailAdapter.data[1]?.marketCommonBean?.picture
        )
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_progress_style, container, false)
    }

    /**
     * Order matters: LiveData and views first, then the view model, listeners, adapters, the cloud
     * query, and finally restoring controls from the clip.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fresh LiveData on every view creation, made before setupThumbnailList hands it to the
        // adapter.
        mStyleSelectLiveData = TrackedLiveData()
        mStyleDownloadLiveData = TrackedLiveData()
        sbTextSize = view.findViewById(R.id.sb_text_size)
        rvTextColor = view.findViewById(R.id.rv_colors)
        rvThumbnail = view.findViewById(R.id.rv_thumbnail)
        rvStyle = view.findViewById(R.id.rv_style)
        tvSizeProgress = view.findViewById(R.id.tv_size_progress)

        // Must stay 99 to match the 99 used in progressToTextSize and textSizeToProgress.
        sbTextSize.max = 99
        parentFragment?.let {
            // Scoped to the parent, so other screens under the same parent share the same state.
            progressViewModel = ViewModelProvider(it).get(ProgressViewModel::class.java)
        }
        sbTextSize.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Ignores programmatic changes such as the restore below, so restoring does not
                // refit segments.
                if (fromUser) {
                    updateTextSize()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Applies once more on release, whether or not the value changed.
                updateTextSize()
            }
        })
        // The thumbnail adapter must exist before initJobCallback, whose callback fills it.
        setupThumbnailList()
        setupColorList()
        setupStyleList()
        initJobCallback()

        if (parentFragment != null) {
            // init style
            progressViewModel.clipLiveData.value?.let { clip ->
                val progressPresetStyle: ProgressPresetStyle =
                    ProgressPresetStyle.fromSlug(clip.getStyleSlug())
                // Restores the style and color from the clip; selectColor falls back to the first
                // color if the clip's color is not in the palette.
                progressViewModel.presetStyleLiveData.value = progressPresetStyle
                (rvStyle.getAdapter() as ProgressStyleAdapter).setSelectedStyle(progressPresetStyle)
                selectColor(clip.getFillColor())
            }
            progressViewModel.clipsLiveData.value?.let { clips ->
                if (clips.isNotEmpty()) {
                    // The first segment's text size seeds the shared text-size value.
                    progressViewModel.durationLiveData.value = clips[0].textSize;
                }
            }
            progressViewModel.durationLiveData.value?.let { textSize ->
                val progress: Int = Math.round(textSizeToProgress(textSize)).toInt()
                // Sets the bar from the stored text size, rounded and clamped to 0..99.
                sbTextSize.progress = progress
                updateSizeLabel(progress, tvSizeProgress, sbTextSize)
            }
        }
    }

    /**
     * Reads the bar, updates the label, stores the size in durationLiveData and refits every
     * segment.
     */
    private fun updateTextSize() {
        val newSize: Double = progressToTextSize(sbTextSize.progress)
        updateSizeLabel(sbTextSize.progress, tvSizeProgress, sbTextSize)
        progressViewModel.durationLiveData.value = newSize
        updateClipsTextSize(newSize)
    }

    /**
     * Applies a thumbnail entry to the clip: position -1 clears the selection, the path and any
     * pro trail. Otherwise, with a clip present, it publishes the selection and writes the
     * material fields.
     */
    fun applyThumbnail(
        item: ResourceItemData?,
        position: Int,
        thumbnailPath: String?,
        userSelected: Boolean = true
    ) {
        if (position == -1) {
            mStyleSelectLiveData.value = null
            progressViewModel.textLiveData.value = null
            clearProTrail(progressViewModel.clipLiveData.value)
            return
        }
        progressViewModel.clipLiveData.value?.let {
            val selectParams: SelectParams<String> = SelectParams<String>()
            selectParams.setUserSelected(userSelected)
            selectParams.setGroupOnlyKey(item?.marketCommonBean?.id)
            selectParams.setItemOnlyKey(item?.itemOnlyKey)
            if (item != null) {
                selectParams.setVipStatus(item.vipStatus)
            }
            // vipStatus 1 registers a pro record, and anything else clears it; the local entry at
            // index 1 always has vipStatus 1.
            if (selectParams.getVipStatus() == 1) {
                addProFeatureRecord(it, item)
            } else {
                clearProTrail(it)
            }
            selectParams.itemPosition = position
            selectParams.value = thumbnailPath
            mStyleSelectLiveData.value = selectParams

            // A null item leaves the thumbnail path and material fields null on the clip.
            progressViewModel.textLiveData.value = item?.resFilePath
            it.setThumbnailPath(item?.resFilePath)
            it.setMaterialGroupId(item?.marketCommonBean?.onlyKey)
            it.setMaterialName(item?.itemName)
            it.setMaterialId(item?.itemOnlyKey)
            it.setMaterialPro(selectParams.vipStatus == 1)
            EditorManager.getEditManager().syncTimeline(false)
        }
    }

    /**
     * Reports the chosen progress bar size, color, thumbnail and style.
     */
    fun trackProgressEvent() {
        // Without a chosen text size, the segment gap is reported instead.
        var size = ProgressBarUtils.getSegmentGap()
        // Without a chosen color, PresetStyle1's fill color is reported.
        val bgColor: Int = ProgressPresetStyle.PresetStyle1.fillColor
        val clips = progressViewModel.clipsLiveData.value
        val num: String = (clips?.size ?: 0).toString()
        if (progressViewModel.durationLiveData.value != null) {
            size = progressViewModel.durationLiveData.value!!
        }
        var color = bgColor
        if (progressViewModel.indexLiveData.value != null) {
            color = progressViewModel.indexLiveData.value!!
        }
        // Maps style slugs to 1..3; a missing or unknown slug reports 1.
        var style = 1
        val newStyle = progressViewModel.presetStyleLiveData.value
        if (newStyle != null) {
            when (newStyle.slug) {
                "slug_progress_style_1" -> {
                    style = 1
                }
                "slug_progress_style_2" -> {
                    style = 2
                }
                "slug_progress_style_3" -> {
                    style = 3
                }
            }
        }
        // An empty image means the clip has no thumbnail path.
        var image = ""
        val clip = progressViewModel.clipLiveData.value
        if (clip != null && !TextUtils.isEmpty(clip.getThumbnailPath())) {
            image = clip.getThumbnailPath()!!
        }
        TrackEventUtils.trackEvent("progressbar_data_num", "progressbar_num", num)
        // Sends one string such as "size:60.0,color:-1,image:,style:2".
        TrackEventUtils.trackEvent("progressbar_style", "button",
            "size:$size,color:$color,image:$image,style:$style"
        )
    }
}
