/*
 * Shows a grid of media resources, optionally interleaved with category title rows, and lets the
 * user select, cut and download them. getResourceAt maps an adapter position back to a list index
 * by skipping title rows. onBindViewHolder then loads a thumbnail, sets the selection overlay for
 * the current mode, and wires clicks that either report a ready item to OnDownloadFinishedListener
 * or start a download. Each download's LiveData and its observer are kept in two maps keyed by
 * position, and clearDownloadObservers must run when the adapter is dropped. On success, the
 * status handlers rewrite the MediaResourceInfo in place to its local files and rebind the row.
 */
package app.resource.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import app.media4.MediaImporter
import app.media4.MediaLoader
import app.mode.PipModeUtils
import app.resource.pixabal.PixabalResourceGroup
import app.resource.sample.SampleResourceGroup
import app.resource3.DownloadRequest
import app.resource3.ResourceManager
import app.resource4.ResourceNode
import app.task2.TaskState
import app.user.UserStateManager
import app.util2.TimeFormat
import app.widget.progress.CircleProgressDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.soldaza.R
import com.soldaza.phone.business.api.NewMarketCallFactory
import com.soldaza.phone.business.market.bean.MarketSampleBean
import com.soldaza.phone.business.track.TrackEventUtils
import com.soldaza.phone.business.track.bean.TrackMaterialBean
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo
import com.soldaza.phone.ui.resource.view.HumanSegSampleResourceView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.cydalin.common.gson.GsonHelper
import com.cydalin.common.json.JsonUtils
import com.cydalin.mid.utils.CollectionUtils
import editor.popup.UserGuidePopup
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.Objects
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.Observer as RxObserver

/**
 * Items of mediaResourceInfoList are changed in place by the bind and download code, so callers
 * sharing the list see new paths and flags; categoryTitles maps adapter positions to title text.
 */
class ResourceAdapter(
    private val mContext: Context,
    private val mediaResourceInfoList: List<MediaResourceInfo>,
    private val mode: Int,
    private var categoryTitles: SparseArray<String>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Used as both width and height for every thumbnail request, so all cover images are decoded
     * at 150x150.
     */
    private val thumbSize = 150

    /**
     * The LiveData of each running download, keyed by the adapter position that started it; it
     * always holds the same keys as downloadObservers, because both are written together and
     * removed together.
     */
    private val downloadRecord = HashMap<Int, LiveData<TaskState>>()
    private val downloadObservers = HashMap<Int, Observer<TaskState>>()

    private var downloadFinishedListener: OnDownloadFinishedListener? = null
    private var cutListener: OnCutClickListener? = null
    private var longClickListener: OnItemLongClickListener? = null
    /**
     * Created lazily the first time a visible cut button is bound and never replaced, so the guide
     * is shown at most once per adapter.
     */
    private var mUserGuidePopup: UserGuidePopup? = null

    /**
     * Without titles, getItemCount equals the list size and every row maps straight to a list
     * element.
     */
    constructor(
        mContext: Context,
        mediaResourceInfoList: List<MediaResourceInfo>,
        mode: Int
    ) : this(mContext, mediaResourceInfoList, mode, null)

    /**
     * The key is the current row count, so the title takes the position right after every row that
     * exists now; with 3 resources and 1 title already added, the new title's key is 4.
     */
    fun addCategoryTitle(title: String) {
        if (this.categoryTitles == null) {
            this.categoryTitles = SparseArray()
        }
        categoryTitles!!.put(itemCount, title)
    }


    fun setOnItemLongClickListener(longClickListener: OnItemLongClickListener) {
        this.longClickListener = longClickListener
    }


    fun setOnDownloadFinishedListener(listener: OnDownloadFinishedListener) {
        this.downloadFinishedListener = listener
    }

    fun setOnCutListener(listener: OnCutClickListener) {
        this.cutListener = listener
    }

    override fun getItemCount(): Int {
        // Titles are extra rows on top of the resources: 10 resources and 2 titles give 12 rows.
        return if (categoryTitles == null) mediaResourceInfoList.size else mediaResourceInfoList.size + categoryTitles!!.size()
    }

    override fun getItemViewType(position: Int): Int {
        // Type 1 marks a title row; onCreateViewHolder and getResourceAt both depend on these two
        // values.
        if (categoryTitles!=null && categoryTitles!!.indexOfKey(position) >=0) {
            return 1
        }
        return 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is CategoryTitleViewHolder) {
            // The title is formatted into a string resource; if no title is stored at this
            // position, get returns null and that is what gets formatted.
            viewHolder.titleView.text = mContext.getString(R.string.samples_resource_title_decor,
                    categoryTitles?.get(position))
            return
        }
        // onCreateViewHolder builds this holder type for every row of view type 0, which is every
        // non-title row.
        val resourceHolder = viewHolder as ResourceViewHolder
        val info = getResourceAt(position) ?: return
        // Types 16 and 256 bind the same way as type 2; type 1 prefers the cover image and type 4
        // always loads the path itself.
        when (info.type) {
            2 -> bindVideoItem(resourceHolder, info, position)
            1 -> bindCoverOrPath(resourceHolder, info, position)
            4 -> bindPathCover(resourceHolder, info, position)
            16, 256 -> {
                bindVideoItem(resourceHolder, info, position)
            }
        }

        // In these modes the order number is never shown, and an item rejected by isTooLongForPip
        // gets a mask instead of the selection frame.
        if (PipModeUtils.isSingleSelectMode(mode) || PipModeUtils.isPipMode(mode)) {
            if (isTooLongForPip(info)) {
                resourceHolder.selectView.setBackgroundResource(R.color.guide_mask_color)
            } else {

                // An index of 1 or more marks the item as selected.
                if (info.index >= 1) {
                    resourceHolder.selectView.setBackgroundResource(R.drawable.shape_add_resource_item_select_bg)
                } else {
                    resourceHolder.selectView.setBackgroundResource(R.color.public_color_transparent)
                }
                resourceHolder.indexView.text = ""
            }
        } else {
            // Outside those modes the selection order appears as text, so the second selected item
            // shows "2".
            if (info.index >= 1) {
                resourceHolder.selectView.setBackgroundResource(R.drawable.shape_add_resource_item_select_bg)
                resourceHolder.indexView.text = info.index.toString()
            } else {
                resourceHolder.selectView.setBackgroundResource(R.color.public_color_transparent)
                resourceHolder.indexView.text = ""
            }
        }

        // Both branches set visibility, because holders are recycled and may still carry the state
        // of another item.
        if (info.isDownloading) {
            resourceHolder.downloadIcon.visibility = View.VISIBLE
        } else {
            resourceHolder.downloadIcon.visibility = View.GONE
        }
        // Tapping the icon always starts a new download, even while one is running; the item click
        // below checks isDownloading first.
        resourceHolder.downloadIcon.setOnClickListener{ view->
            when (info.type) {
                16, 256 -> {
                    downloadRemoteSample(info, position, resourceHolder)
                }
                else -> {
                    downloadPixabel(info, position, resourceHolder)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // A tap either starts a download for an item that still needs one, or hands a ready item
        // to the listener through the same callback used when a download finishes.
        resourceHolder.itemView.setOnClickListener { view ->
            if (isTooLongForPip(info)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return@setOnClickListener
            }
            if (info.isNeedDown) {
                // The icon is shown at once, before the download code sets isDownloading; for
                // types 16 and 256 that happens only after the URL lookup succeeds.
                if (!info.isDownloading) {
                    resourceHolder.downloadIcon.visibility = View.VISIBLE
                    when (info.type) {
                        16, 256 -> {
                            downloadRemoteSample(info, position, resourceHolder)
                        }
                        else -> {
                            downloadPixabel(info, position, resourceHolder)
                        }
                    }
                }
            } else {
                mUserGuidePopup?.dismissTypeDelayed("pop_type_video_trim")
                downloadFinishedListener?.onDownloadFinished(position)
            }
            // Items of type 16 and 256 report a tracking event on every tap, whether or not they
            // still need downloading.
            if (info.type == 16 || info.type == 256) {
                var map = HumanSegSampleResourceView.buildMaterialTrackJson(info, position)
                TrackEventUtils.trackEvent("material_edit_click", map)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)

        }
        resourceHolder.itemView.setOnLongClickListener { v: View? ->
            if (!isTooLongForPip(info)) {
                longClickListener?.onItemLongClick(position)
            }
            // A long press the long-click listener takes is consumed, so the normal click does not
            // also fire; with no listener it stays a plain tap.
            longClickListener != null && !isTooLongForPip(info)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than 0 inflates the title layout, whose root must be a TextView for
        // CategoryTitleViewHolder.
        return if (viewType == 0) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_show_resource, parent, false)
            ResourceViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_resource_category_title, parent, false)
            CategoryTitleViewHolder(itemView)
        }
    }

    /**
     * Hides the cut and time views and loads coverPath, or path when coverPath is null or empty. A
     * failed load sets isDamaged, and returning false lets Glide still show its normal error
     * handling.
     */
    private fun bindCoverOrPath(holder: ResourceViewHolder, info: MediaResourceInfo, position: Int) {
        holder.cutButton.visibility = View.GONE
        holder.timeView.visibility = View.GONE
        ImageLoader.withContext(mContext)
                .load(if (TextUtils.isEmpty(info.coverPath)) info.path else info.coverPath)
                .override(thumbSize, thumbSize)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .addListener(object : RequestListener<Drawable>{
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        info.isDamaged = true
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        return false
                    }

                })
                .into(holder.coverView)
    }

    /**
     * Same as bindCoverOrPath, except that the thumbnail always comes from path and coverPath is
     * ignored.
     */
    private fun bindPathCover(holder: ResourceViewHolder, info: MediaResourceInfo, position: Int) {
        holder.cutButton.visibility = View.GONE
        holder.timeView.visibility = View.GONE
        ImageLoader.withContext(mContext)
                .load(info.path)
                .override(thumbSize, thumbSize)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .addListener(object : RequestListener<Drawable>{
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        info.isDamaged = true
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        return false
                    }

                })
                .into(holder.coverView)
    }

    private fun bindVideoItem(holder: ResourceViewHolder, info: MediaResourceInfo, position: Int) {
        // 视频类型监听剪切事件
        if (PipModeUtils.isPipMode(mode) || PipModeUtils.isNoCutMode(mode) || PipModeUtils.isReplaceMode(mode)) {
            holder.cutButton.visibility = View.GONE
        } else {
            holder.cutButton.visibility = if (info.index < 1) View.GONE else View.VISIBLE
            // The first cut button that becomes visible is the anchor for the one-time guide
            // popup.
            if (holder.cutButton.visibility == View.VISIBLE && mUserGuidePopup == null) {
                mUserGuidePopup = UserGuidePopup(mContext)
                mUserGuidePopup!!.showAt(holder.cutButton, position);
            }
            // The icon reflects whether the item still needs segmentation.
            if (info.isNeedSegmentation) {
                holder.cutButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_video_edit_after))
            } else {
                holder.cutButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_precut))
            }
            holder.cutButton.setOnClickListener { view ->
                if(!info.isNeedDown) {
                    mUserGuidePopup?.dismissTypeDelayed("pop_type_video_trim")
                    cutListener?.onCutClick(position, holder.cutButton)
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }
        // Types 16 and 256 hide the duration; every other video shows info.duration formatted as a
        // clock.
        if (info.type == 16 || info.type == 256) {
            holder.timeView.visibility = View.GONE
        } else {
            holder.timeView.visibility = View.VISIBLE
            holder.timeView.text = TimeFormat.formatClock(info.duration)
        }
        // 检测视频是否有问题
        if (info.duration == 0L) {
            // A zero duration counts as damaged: the cover is cleared and no image request is
            // made.
            info.isDamaged = true
            holder.coverView.setImageDrawable(null)
            return
        }
        // Unlike bindCoverOrPath, only a null coverPath falls back to path; an empty coverPath is
        // loaded as it is. If both are null, an empty string is requested and the placeholder
        // stays.
        val path = info.coverPath ?: info.path
        ImageLoader.withContext(mContext)
                .load(path ?: "")
                .override(thumbSize, thumbSize)
                .placeholder(R.drawable.bg_shape_home_short_cut)
                .addListener(object : RequestListener<Drawable>{
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        info.isDamaged = true
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        return false
                    }

                })
                .into(holder.coverView)
    }

    /**
     * Returns null for title rows. Otherwise it subtracts the number of titles whose keys are
     * below the position: with titles at 0 and 4, position 5 skips both titles and gives list
     * index 3.
     */
    private fun getResourceAt(position: Int): MediaResourceInfo? {
        if (getItemViewType(position) == 1) {
            return null
        }
        if (CollectionUtils.isEmpty(categoryTitles)) {
            // With no titles, the adapter position is the list index.
            return mediaResourceInfoList[position]
        }
        var realPosition = 0
        val size = categoryTitles!!.size()
        if (size > 0) {
            // Count the titles placed before this position; the keys are sorted
            var index = 0
            var count = 0
            while (true) {
                // This holds the next index into the SparseArray, not a key.
                val keyAtIndex = index + 1
                // Counting stops at the first key that is not below the position, or at the last
                // key. This depends on SparseArray keeping its keys in ascending order.
                if (categoryTitles!!.keyAt(index) < position) {
                    count++
                    if (keyAtIndex < size) {
                        index = keyAtIndex
                        continue
                    }
                }
                realPosition = count
                break
            }
        }
        // Trace for titles {0, 4} and position 5: key 0 gives count 1, key 4 gives count 2, the
        // keys run out, and index 5 - 2 = 3 is returned.
        return mediaResourceInfoList[position - realPosition]
    }

    private fun isTooLongForPip(info: MediaResourceInfo): Boolean {
        // True only in replace mode, for a video whose duration is below the importer's pending
        // position; such items cannot be tapped or long-pressed.
        val pendingServerCutVideo = MediaImporter.getDefault().isVideoType(info)
        val mPending2PipPos = MediaImporter.getDefault().pendingPosition
        return PipModeUtils.isReplaceMode(mode) && pendingServerCutVideo && info.duration < mPending2PipPos
    }

    interface OnCutClickListener {
        /**
         * Receives the adapter position and the tapped cut button, which callers can use as an
         * anchor.
         */
        fun onCutClick(position: Int, imageView: AppCompatImageView)
    }

    interface OnDownloadFinishedListener {
        /**
         * Called both when a download finishes and when a tap hits an item that needs no download.
         */
        fun onDownloadFinished(position: Int)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(position: Int)
    }


    /**
     * The child views are looked up once per holder and reused on every rebind.
     */
    inner class ResourceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverView: ImageView = itemView.findViewById(R.id.iv_item_cover)
        val cutButton: AppCompatImageView = itemView.findViewById(R.id.btn_item_cut)
        val selectView: View = itemView.findViewById(R.id.view_item)
        val indexView: TextView = itemView.findViewById(R.id.tv_item_index)
        val timeView: TextView = itemView.findViewById(R.id.tv_video_time)
        val downloadIcon: AppCompatImageView = itemView.findViewById(R.id.icon_item_download)

    }

    inner class CategoryTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The inflated title layout is itself the TextView, so no child lookup is needed.
         */
        val titleView: TextView = itemView as TextView
    }

    private fun downloadSample(info:MediaResourceInfo, position: Int, holder: ResourceViewHolder, sampleType:Int) {
        // The task id is the hash of the download URL, which downloadRemoteSample has just stored
        // in path, so the same URL always maps to the same task id.
        val taskId = info.path.hashCode().toString()
        val bean = toMarketSampleBean(info)
        // startTask is cast to LiveData; if it returns null, the progress icon and isDownloading
        // are still set but no status ever arrives.
        val liveData: LiveData<TaskState>? = ResourceManager.getInstance().downloadModule.startTask(
                taskId,
                DownloadRequest(mContext, bean.downloadUrl, bean.md5, bean.picture, bean.name, 2),
                buildSampleTask(bean, sampleType)
        ) as LiveData<TaskState>?
        val progressDrawable = CircleProgressDrawable(
                ContextCompat.getColor(mContext, R.color.public_color_brand),
                ContextCompat.getColor(mContext, R.color.public_color_text_gray),
                mContext.resources.getDimensionPixelOffset(R.dimen.audio_common_download_width),
                mContext.resources.getDimensionPixelOffset(R.dimen.audio_common_download_height),
                mContext.resources.getDimension(R.dimen.audio_common_download_size)
        )
        // The progress ring replaces the download icon image and is updated by the status
        // observer.
        holder.downloadIcon.setImageDrawable(progressDrawable)
        info.isDownloading = true
        liveData?.let {
            // Starting a second download at the same position detaches the earlier observer before
            // the stored pair is overwritten.
            downloadObservers[position]?.let { old -> downloadRecord[position]?.removeObserver(old) }
            downloadRecord[position] = it
            val observer = Observer<TaskState> { resourceDownloadStatus ->
                onSampleDownloadStatus(progressDrawable, info, position, holder, resourceDownloadStatus)
            }
            downloadObservers[position] = observer
            // observeForever is not tied to any lifecycle, so the observer stays attached until
            // clearDownloadObservers removes it.
            liveData.observeForever(observer)
        }
    }

    /**
     * Downloads straight from info.path with no md5 and logs a download-start event in two
     * tracking formats. Otherwise it follows the same observer bookkeeping as downloadSample.
     */
    private fun downloadPixabel(info:MediaResourceInfo, position: Int, holder: ResourceViewHolder) {
        val liveData: LiveData<TaskState>? = ResourceManager.getInstance().downloadModule.startTask(
                info.path.hashCode().toString(),
                DownloadRequest(mContext, info.path, null, info.coverPath, info.name, 2),
                buildPixabelTask(
                        info.id, info.path, info.coverPath, info.name
                )
        ) as LiveData<TaskState>?
        val progressDrawable = CircleProgressDrawable(
                ContextCompat.getColor(mContext, R.color.public_color_brand),
                ContextCompat.getColor(mContext, R.color.public_color_text_gray),
                mContext.resources.getDimensionPixelOffset(R.dimen.audio_common_download_width),
                mContext.resources.getDimensionPixelOffset(R.dimen.audio_common_download_height),
                mContext.resources.getDimension(R.dimen.audio_common_download_size)
        )
        holder.downloadIcon.setImageDrawable(progressDrawable)
        info.isDownloading = true

        // Sent once as a category event carrying the bean as JSON, and once more below as a flat
        // JSONObject.
        val bean = TrackMaterialBean()
        bean.element_unique_id = info.id
        bean.material_unique_id = info.id
        bean.material_type = "pixabel"
        bean.material_name = info.name
        bean.material_element_loc = position.toString()
        TrackEventUtils.trackCategoryEvent(
                "material",
                "material_edit_download",
                JsonUtils.toJson(bean)
        )
        val json = JSONObject()
        // Only the JSONObject event is covered by this catch; a JSONException just prints the
        // stack trace, and the category event has already been sent.
        try {
            json.put("material_element_loc", position.toString())
            json.put("element_unique_id", info.id)
            json.put("material_unique_id", info.id)
            json.put("material_name", info.name)
            json.put("material_type", "pixabel")
            json.put("is_pro_material", "0")

            TrackEventUtils.trackEvent(
                    "material_edit_download",  json
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        liveData?.let {
            // This detaches the earlier observer before the stored pair is overwritten, as in
            // downloadSample.
            downloadObservers[position]?.let { old -> downloadRecord[position]?.removeObserver(old) }
            downloadRecord[position] = it
            val observer = Observer<TaskState> { resourceDownloadStatus ->
                onPixabelDownloadStatus(progressDrawable, info, position, holder, resourceDownloadStatus)
            }
            downloadObservers[position] = observer
            liveData.observeForever(observer)
        }
    }

    /**
     * Copies only the fields the download and resource node need; downloadUrl comes from path,
     * which by now holds the fetched URL.
     */
    private fun toMarketSampleBean(info: MediaResourceInfo): MarketSampleBean {
        val bean = MarketSampleBean()
        bean.id = info.id
        bean.name = info.name
        bean.onlyKey = info.onlyKey
        bean.downloadUrl = info.path
        bean.picture = info.coverPath
        bean.md5 = info.md5
        bean.version = info.version
        return bean
    }

    /**
     * The bean serialised with Gson is stored as the node's extra data. sampleType 1, passed for
     * type 256 items, selects sampleSecondary; any other value selects samplePrimary.
     */
    private fun buildSampleTask(bean: MarketSampleBean, sampleType:Int): ResourceNode {
        val id = bean.id
        val extra = GsonHelper.toJson(bean)
        val userId = UserStateManager.getInstance().userId.toString()
        val sampleResourceManagerImp = if (sampleType == 1) {
            ResourceManager.getInstance().sampleSecondary
        } else {
            ResourceManager.getInstance().samplePrimary
        }
        return sampleResourceManagerImp.createResourceNode(
                id, 1, bean.downloadUrl, bean.picture,
                bean.name, 1, extra,
                userId, null, bean.version, bean.onlyKey
        )
    }

    /**
     * Builds the node with an empty extra string and reuses id as the last argument.
     */
    private fun buildPixabelTask(id: String, path: String, coverPath: String, name: String): ResourceNode {
        val user = UserStateManager.getInstance().userId.toString()
        return ResourceManager.getInstance().pixabayModule.createResourceNode(
                id, 1, path, coverPath,
                name, 1, "",
                user, null, "3", id
        )
    }

    /**
     * Runs on each status emission. Progress is always updated, and only success or pause change
     * anything else.
     */
    private fun onSampleDownloadStatus(
            progressDrawable: CircleProgressDrawable,
            info:MediaResourceInfo,
            position: Int,
            holder: ResourceViewHolder,
            resourceDownloadStatus: TaskState) {
        progressDrawable.setProgress(resourceDownloadStatus.progress)
        if (resourceDownloadStatus.isSuccess) {
            // On success, info switches to the downloaded local files and the two map entries are
            // dropped, so clearDownloadObservers no longer covers this download.
            val resource = (resourceDownloadStatus.group as SampleResourceGroup).resource
            info.isNeedDown = false
            info.isDownloading = false
            info.path = resource.localPath
            info.coverPath = resource.coverPath
            // The duration is read from the local file and also becomes endUs, so the full clip is
            // the default range.
            val duration = MediaLoader.getVideoDuration(resource.localPath)
            info.duration = duration
            info.endUs = duration
            downloadObservers.remove(position)
            downloadRecord.remove(position)
            // The row is rebound before the listener runs, so the listener sees the updated item.
            notifyItemChanged(position)
            downloadFinishedListener?.onDownloadFinished(position)
        } else if (resourceDownloadStatus.isPaused) {
            // On pause, the ring gives way to the plain download icon; isDownloading stays true.
            holder.downloadIcon.setImageResource(R.drawable.ic_resource_download)
        }
    }



    /**
     * Like onSampleDownloadStatus, but it does not read the duration and it calls the listener
     * before rebinding the row.
     */
    private fun onPixabelDownloadStatus(
            progressDrawable: CircleProgressDrawable,
            info:MediaResourceInfo,
            position: Int,
            holder: ResourceViewHolder,
            resourceDownloadStatus: TaskState) {

        progressDrawable.setProgress(resourceDownloadStatus.progress)
        if (resourceDownloadStatus.isSuccess) {
            val resource = (resourceDownloadStatus.group as PixabalResourceGroup).resource
            info.isNeedDown = false
            info.isDownloading = false
            info.path = resource.localPath
            info.coverPath = resource.coverPath
            downloadObservers.remove(position)
            downloadRecord.remove(position)
            downloadFinishedListener?.onDownloadFinished(position)
            notifyItemChanged(position)

            // Type 16 returns without a success event; only type 256 reports one, and all other
            // types are left untracked.
            if (info.type == 16) {
                return
            }
            if (info.type == 256) {
                val bean = TrackMaterialBean()
                bean.element_unique_id = info.id
                bean.material_unique_id = info.id
                bean.material_type = "pixabel"
                bean.material_name = info.name
                bean.material_element_loc = position.toString()
                TrackEventUtils.trackCategoryEvent(
                        "material",
                        "material_edit_download_suc",
                        JsonUtils.toJson(bean)
                )
                val json = JSONObject()
                try {
                    json.put("material_element_loc", position.toString())
                    json.put("element_unique_id", info.id)
                    json.put("material_unique_id", info.id)
                    json.put("material_name", info.name)
                    json.put("material_type", "pixabel")
                    json.put("is_pro_material", "0")

                    TrackEventUtils.trackEvent(
                            "material_edit_download_suc",
                            json
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

        } else if (resourceDownloadStatus.isPaused) {
            // Pause handling is the same as for samples.
            holder.downloadIcon.setImageResource(R.drawable.ic_resource_download)
        }
    }

    /**
     * Fetches the real download URL for the item id on the IO scheduler, then starts
     * downloadSample on the main thread.
     */
    private fun downloadRemoteSample(info:MediaResourceInfo, position: Int, holder: ResourceViewHolder) {
        Observable.create<String> { emitter ->
            val response = NewMarketCallFactory.getInstance().getResourceDownloadForMediaV2(info.id.toInt()).execute()
            // A failed response, an empty body or a body whose isSuc is false each end in onError,
            // and no download starts.
            if (!response.isSuccessful) {
                emitter.onError(RuntimeException("response.isSuccessful false"))
                return@create
            }
            if (response.body() == null) {
                emitter.onError(RuntimeException("response.body null"))
                return@create
            }
            if (!response.body()!!.isSuc) {
                emitter.onError(RuntimeException("response.body.isSuc false"))
                return@create
            }
            // Only one value is emitted and onComplete is never called.
            emitter.onNext(response.body()!!.getData().download_url)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RxObserver<String> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    // path now holds the remote URL, which downloadSample uses as both the task id
                    // source and the download address.
                    override fun onNext(path: String) {
                        info.path = path
                        downloadSample(info, position, holder, if (info.type == 256) 1 else 0)
                    }

                    override fun onError(e: Throwable) {
                        // A failed lookup is only printed: isDownloading stays false, so a later
                        // tap tries again.
                        e.printStackTrace()
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Detaches every observer still attached by observeForever. requireNonNull depends on every
     * record having its observer, which the paired writes guarantee; afterwards both maps are
     * empty.
     */
    fun clearDownloadObservers() {
        for (key in downloadRecord.keys) {
            val liveData = downloadRecord[key] ?: continue
            liveData.removeObserver(Objects.requireNonNull<Observer<in TaskState>>(downloadObservers[key]))
        }
        downloadRecord.clear()
        downloadObservers.clear()
    }



}
