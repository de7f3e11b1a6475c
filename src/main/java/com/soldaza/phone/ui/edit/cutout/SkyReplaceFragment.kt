/*
 * Shows a six-column grid of preset sky images for the selected media clip and sends
 * sky-replacement requests to SkyReplaceDispatcher, recording the clip's original and pending
 * paths in its SkyReplaceInfo. onViewCreated builds the adapter, highlights the cell that matches
 * the clip's current sky path, and starts a replacement with the adapter's default path when the
 * clip has none. It then registers a dispatcher listener, which onDestroyView removes. The
 * callbacks lock switching in the parent BottomCutoutFragment while a replacement runs, pass the
 * refreshed clip to the parent once the timeline sync ends, and reselect a cell on completion. A
 * grid pick and a pick from AddResourceActivity both end in startSkyReplace with click tracking.
 */
package com.soldaza.phone.ui.edit.cutout

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chromakey.BottomCutoutFragment
import chromakey.PresetAdapter
import chromakey.PresetItem
import chromakey.SkyReplaceRequest
import app.dialog.BaseBottomFragment
import app.log.LogDispatcher
import app.media3.EditorManager
import com.soldaza.R
import com.soldaza.phone.business.track.TrackEventUtils
import com.soldaza.phone.ui.resource.AddResourceActivity
import com.cydalin.mid.base.Clip
import com.cydalin.mid.base.SkyReplaceInfo
import com.cydalin.mid.media.MediaClip
import beauty.BeautyRepository
import org.json.JSONObject

class SkyReplaceFragment : BaseBottomFragment() {
    private var presetAdapter: PresetAdapter? = null
    /**
     * Set true only as the last step of onViewCreated, after the grid and the dispatcher listener
     * exist; isViewReady exposes it.
     */
    private var viewReady = false
    /**
     * Last path returned by AddResourceActivity; it starts empty and is the adapter path fallback
     * when the clip has no usable sky path.
     */
    private var selectedPath = ""
    /**
     * The launcher is registered in a property initializer, so registration happens while the
     * fragment is constructed, as the Activity Result API requires.
     */
    private val addResourceLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            handlePickResult(
                this, result
            )
        }

    override fun getLayoutId(): Int = R.layout.fragment_sky_replace_list

    override fun onViewCreated(v: View) {
        // Only a RecyclerView root gets the grid, but the listener is registered and viewReady is
        // set whatever the root view is.
        if (v is RecyclerView) {
            val recyclerView = v as RecyclerView
            val gridLayoutManager = GridLayoutManager(recyclerView.context, 6)
            recyclerView.layoutManager = gridLayoutManager
            presetAdapter = PresetAdapter(buildPresetList())
            recyclerView.adapter = presetAdapter
            // The cell is chosen from the clip's current state before the branches below change
            // the adapter's custom path.
            applyPresetForClip()
            val clip = getSelectedClip()
            if (clip is MediaClip) {
                val skyReplaceInfo = clip.skyReplaceInfo
                // Priority is the pending temp path, then the committed skyReplacePath, then
                // selectedPath; each candidate must be non-empty and pass
                // BeautyRepository.isInvalidPath.
                if (!TextUtils.isEmpty(skyReplaceInfo?.skyReplacePathTemp) && !BeautyRepository.isInvalidPath(
                        skyReplaceInfo?.skyReplacePathTemp
                    )
                ) {
                    if (presetAdapter != null) {
                        presetAdapter!!.path = skyReplaceInfo.skyReplacePathTemp
                    }
                } else if (!TextUtils.isEmpty(skyReplaceInfo?.skyReplacePath) && !BeautyRepository.isInvalidPath(
                        skyReplaceInfo?.skyReplacePath
                    )
                ) {
                    if (presetAdapter != null) {
                        presetAdapter!!.path = skyReplaceInfo.skyReplacePath
                    }
                    setDefaultPath(skyReplaceInfo.skyReplacePath)
                } else {
                    if (presetAdapter != null) {
                        presetAdapter?.path = selectedPath
                    }
                    setDefaultPath(selectedPath)
                }
                // A clip with no info, or with both paths empty, gets a replacement started right
                // away with the adapter's default path and no click tracking.
                if (skyReplaceInfo == null) {
                    resetSkyReplace()
                } else if (TextUtils.isEmpty(skyReplaceInfo.skyReplacePathTemp) && TextUtils.isEmpty(
                        skyReplaceInfo.skyReplacePath
                    )
                ) {
                    resetSkyReplace()
                }
            }
            if (presetAdapter != null) {
                presetAdapter?.setListener(ResourceCallback(recyclerView, this))
            }
        }
        registerSkyListener()
        viewReady = true
    }

    fun registerSkyListener() {
        // Assigns the lateinit field that onDestroyView reads, so this must run before the view is
        // destroyed; onViewCreated always calls it.
        skyReplaceListener = object : SkyReplaceDispatcher.Listener {
            override fun onStartReplace(clipId: Int) {
                val clip = EditorManager.getEditManager().getClipById(clipId)
                // Events for clips whose mid differs from this fragment's clip are ignored.
                // Switching stays disabled until runnable or onReplaceComplete enables it again.
                if (clip != null && clip.mid == getClipMid()) {
                    val parent = parentFragment
                    if (parent is BottomCutoutFragment) {
                        parent.setSwitchable(false)
                        LogDispatcher.debug("----------------------LXD", "onStartReplace")
                    }
                }
            }

            override fun onProgress(mid: Int, progress: Int) {}
            // The clip is looked up only after the sync callback fires, so the parent receives the
            // clip as it stands after the timeline update.
            override fun onSkyPathReady(mid: Int, clipId: Int, skyPath: String) {
                if (mid != getClipMid()) return
                // Hand the clip over only once the timeline sync has finished
                EditorManager.getEditManager().syncTimelineWithCallback(true) {
                    runnable(clipId)
                }
            }

            // Reapplies the selection; when neither a preset nor a custom path matched, the parent
            // falls back to its none function.
            override fun onReplaceComplete(mid: Int, clipId: Int, result: Int, skyPath: String) {
                if (mid == getClipMid()) {
                    val selected = applyPresetForClip()
                    val parent = parentFragment
                    if (parent is BottomCutoutFragment) {
                        parent.setSwitchable(true)
                        if (!selected) {
                            parent.resetToNoneFunction()
                        }
                    }
                }
            }

            // dispatchClip drops a null lookup, but switching is enabled again here either way.
            private fun runnable(clipId: Int) {
                val clip = EditorManager.getEditManager().getClipById(clipId)
                dispatchClip(clip)
                val parent = parentFragment
                if (parent is BottomCutoutFragment) {
                    parent.setSwitchable(true)
                    LogDispatcher.debug("----------------------LXD", "onRenderSuccess: $clipId")
                }
            }
        }
        // The dispatcher is a shared instance, so the listener outlives the view unless
        // onDestroyView removes it.
        SkyReplaceDispatcher.instance().addListener(skyReplaceListener)
    }

    fun isViewReady(): Boolean = viewReady
    fun getSelectedPath(): String = selectedPath
    fun getAddResourceLauncher(): ActivityResultLauncher<Intent> = addResourceLauncher

    /**
     * Falls back to cell 1, the same cell applyPresetForClip selects when nothing matches; cell 0
     * holds the custom path.
     */
    fun currentSelectedIndex(): Int = if (presetAdapter != null) presetAdapter!!.selectedIndex else 1

    /**
     * Maps each preset path to grid cell 1 to 10, in the order of buildPresetList; null or unknown
     * paths give -1. For example, the second path in the list maps to 2.
     */
    fun getDefaultPathMapping(path: String?): Int {
        if (path == null) return -1
        return when (path) {
            "pcloud/1937/0/202207/1/4f2ea249d1950d8a99e85dea52fa2cfc.jpg" -> 1
            "pcloud/1937/0/202207/1/94d46715125741b506152f3816933021.jpg" -> 2
            "pcloud/1937/0/202207/1/55b0a3b9f9ebf4d8e265f827dc64fcc2.jpg" -> 3
            "pcloud/1937/0/202207/1/853375a8b27052fe2e36667dc03a3e05.jpg" -> 4
            "pcloud/1937/0/202207/1/38f0b410a8627ce6af6b034fbcd652b6.jpg" -> 5
            "pcloud/1937/0/202207/1/aced2c1314af7105b04d0f5e0e429061.jpg" -> 6
            "pcloud/1937/0/202207/1/3ac389b99fb3142d9b0608ee7b711bc4.jpg" -> 7
            "pcloud/1937/0/202207/1/5c804ba7436c96b81fb4b5be06215583.jpg" -> 8
            "pcloud/1937/0/202207/1/ab9a0c021c9623e8d33bd8b005b21d56.jpg" -> 9
            "pcloud/1937/0/202207/1/7745f98f6e7c18101ac70f45d7b8c1e3.jpg" -> 10
            else -> -1
        }
    }

    /**
     * applyPresetForClip passes the mapped index straight to adapter.select, so any added or
     * reordered entry needs the same change in getDefaultPathMapping.
     */
    fun buildPresetList(): java.util.ArrayList<PresetItem> {
        val presetList = java.util.ArrayList<PresetItem>()
        presetList.add(PresetItem(R.drawable.preset_sky_1, "pcloud/1937/0/202207/1/4f2ea249d1950d8a99e85dea52fa2cfc.jpg"))
        presetList.add(PresetItem(R.drawable.preset_sky_2, "pcloud/1937/0/202207/1/94d46715125741b506152f3816933021.jpg"))
        presetList.add(PresetItem(R.drawable.preset_sky_3, "pcloud/1937/0/202207/1/55b0a3b9f9ebf4d8e265f827dc64fcc2.jpg"))
        presetList.add(PresetItem(R.drawable.preset_sky_4, "pcloud/1937/0/202207/1/853375a8b27052fe2e36667dc03a3e05.jpg"))
        presetList.add(PresetItem(R.drawable.preset_sky_5, "pcloud/1937/0/202207/1/38f0b410a8627ce6af6b034fbcd652b6.jpg"))
        presetList.add(PresetItem(R.drawable.preset_sky_6, "pcloud/1937/0/202207/1/aced2c1314af7105b04d0f5e0e429061.jpg"))
        presetList.add(PresetItem(R.drawable.preset_sky_7, "pcloud/1937/0/202207/1/3ac389b99fb3142d9b0608ee7b711bc4.jpg"))
        presetList.add(PresetItem(R.drawable.preset_sky_8, "pcloud/1937/0/202207/1/5c804ba7436c96b81fb4b5be06215583.jpg"))
        presetList.add(PresetItem(R.drawable.preset_sky_9, "pcloud/1937/0/202207/1/ab9a0c021c9623e8d33bd8b005b21d56.jpg"))
        presetList.add(PresetItem(R.drawable.preset_sky_10, "pcloud/1937/0/202207/1/7745f98f6e7c18101ac70f45d7b8c1e3.jpg"))
        return presetList
    }

    // The value is not kept anywhere.
    fun setDefaultPath(path: String) {}
    /**
     * Does nothing for non-media clips or before the adapter exists.
     */
    fun resetSkyReplace() {
        if (getSelectedClip() is MediaClip) {
            presetAdapter?.let { startSkyReplace(it.getDefaultPath(), false) }
        }
    }

    fun setSelectedPath(path: String) {
        this.selectedPath = path
    }

    private lateinit var skyReplaceListener: SkyReplaceDispatcher.Listener

    override fun onDestroyView() {
        super.onDestroyView()
        SkyReplaceDispatcher.instance().removeListener(skyReplaceListener)
    }

    fun startSkyReplace(path: String?, trackClick: Boolean) {
        // Null and empty paths return at once, so the path!! below cannot throw.
        if (TextUtils.isEmpty(path)) return
        val clip = getSelectedClip()
        if (clip is MediaClip) {
            val mediaClip = clip
            // A clip without info gets a fresh SkyReplaceInfo, which is attached to the clip only
            // after the request is submitted.
            val skyReplaceInfo = mediaClip.skyReplaceInfo ?: SkyReplaceInfo()
            // The source path is captured only on the first replacement, so later ones still start
            // from the clip's original media. For example, the first call stores mediaClip.path,
            // and a second call with another sky reuses that stored path.
            val originalPath = if (TextUtils.isEmpty(skyReplaceInfo.pathBeforeSkyReplace)) {
                val srcPath = mediaClip.path
                skyReplaceInfo.pathBeforeSkyReplace = srcPath
                srcPath
            } else {
                skyReplaceInfo.pathBeforeSkyReplace
            }
            skyReplaceInfo.pathBeforeSkyReplace = originalPath
            skyReplaceInfo.skyReplacePathTemp = path!!
            LogDispatcher.debug(
                "------------LXD", "startSkyReplace: mid" + mediaClip.mid + "  skyReplacePathTemp:" + skyReplaceInfo.skyReplacePathTemp + " "
            )

            val request = SkyReplaceRequest(mediaClip.mid, originalPath, path, mediaClip.isImage)
            // The stored id goes into the request and is read back after submit, so the info keeps
            // whatever id the request carries after submission for the next call.
            request.id = skyReplaceInfo.skyReplaceId
            SkyReplaceDispatcher.instance().submit(request)

            skyReplaceInfo.skyReplaceId = request.id
            mediaClip.skyReplaceInfo = skyReplaceInfo

            // Images report -1 as the button; other clips report the adapter's selected index.
            if (trackClick) {
                if (mediaClip.isImage) {
                    trackSkyClick(-1)
                } else {
                    presetAdapter?.let { trackSkyClick(it.selectedIndex) }
                }
            }
        }
    }

    /**
     * Any exception from building the JSON or sending the event is printed and swallowed.
     */
    fun trackSkyClick(skyButton: Int) {
        try {
            val json = JSONObject()
            json.put("sky_button", skyButton)
            json.put("object", BottomCutoutFragment.getObjectType(getScene()))
            TrackEventUtils.trackJsonObject("keying_click", json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true when the clip's path matches a preset or a custom path exists; in every other
     * case cell 1 is selected and false is returned.
     */
    fun applyPresetForClip(): Boolean {
        var selected = false
        val clip = getSelectedClip()
        val adapter = presetAdapter
        if (adapter != null && clip is MediaClip) {
            val skyReplaceInfo = clip.skyReplaceInfo
            // The pending temp path wins when non-empty, else the committed path; null when the
            // clip has no info.
            val pathTemp = if (skyReplaceInfo == null) null else if (TextUtils.isEmpty(skyReplaceInfo.skyReplacePathTemp)) skyReplaceInfo.skyReplacePath else skyReplaceInfo.skyReplacePathTemp
            var index = getDefaultPathMapping(pathTemp)
            // A non-empty path that is not a preset goes to custom cell 0. For example, a gallery
            // path maps to -1, becomes 0, and is written to adapter.path.
            if (index == -1 && skyReplaceInfo != null && !TextUtils.isEmpty(pathTemp)) {
                index = 0
            }
            if (index != -1) {
                selected = true
                if (index == 0) {
                    if (adapter.path != pathTemp) {
                        adapter.path = pathTemp!!
                    }
                    adapter.select(0)
                } else {
                    adapter.select(index)
                }
            } else {
                adapter.select(1)
            }
        }
        return selected
    }

    /**
     * The selected clip is updated before the parent is told, so the parent sees the new clip when
     * onClipChanged runs.
     */
    fun dispatchClip(clip: Clip<Any>?) {
        if (clip == null) return
        setSelectedClip(clip)
        val parent = parentFragment
        if (parent is BottomCutoutFragment) {
            parent.onClipChanged(clip)
        }
    }

    companion object {
        @JvmStatic
        fun handlePickResult(fragment: SkyReplaceFragment, result: ActivityResult) {
            // Only result code 2 with a non-empty select_resource_path extra starts a replacement.
            if (result.resultCode == 2) {
                result.data?.getStringExtra("select_resource_path")?.let {
                    if (!TextUtils.isEmpty(it)) {
                        fragment.startSkyReplace(it, true)
                        // The replacement starts before selectedPath and the adapter's custom path
                        // change; the custom cell is then redrawn.
                        fragment.selectedPath?.let { it1 -> fragment.setDefaultPath(it1) }
                        fragment.setSelectedPath(it)
                        fragment.presetAdapter?.path = it
                        fragment.presetAdapter?.notifyItemChanged(0)
                    }
                }
            }
        }
    }

    /**
     * Routes grid events to the fragment: a picked path starts a tracked replacement, and the add
     * cell opens AddResourceActivity through the launcher.
     */
    private class ResourceCallback(private val recyclerView: RecyclerView, private val fragment: SkyReplaceFragment) : PresetAdapter.Listener {
        override fun onPathPicked(path: String) = fragment.startSkyReplace(path, true)
        override fun onAddResourceClick() {
            val intent = Intent(recyclerView.context, AddResourceActivity::class.java)
            intent.putExtra("add_resource_from", 2)
            fragment.addResourceLauncher.launch(intent)
        }
    }
}
