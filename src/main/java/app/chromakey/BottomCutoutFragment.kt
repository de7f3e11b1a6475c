/*
 * Runs the bottom panel that lets the user put one keying mode on the current clip: none, human
 * segmentation, sky replace or chroma key. initViews reads the clip's saved keying state to
 * preselect a mode and show its child fragment. A click records the mode being left and the new
 * one, swaps the child fragment in showFunctionFragment, then applyFunctionChange undoes the old
 * mode, often asynchronously, before applyFunction enables the new one. mSwitchable is cleared
 * when a switch starts and set again once the new mode is applied, so clicks in between are
 * dropped. Confirming pushes an undo step, and applyChromaKeyChanges writes the child fragments'
 * edits back to the timeline clip.
 */
package app.chromakey

import android.graphics.PointF
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import app.dialog.BaseBottomFragment
import app.media3.EditorManager
import app.sticker3.ResourceUtils
import app.util6.ToastUtils
import app.util2.ClickUtil
import com.soldaza.R
import com.soldaza.phone.business.event.ToSelectNewClipEvent
import com.soldaza.phone.business.track.TrackEventUtils
import com.soldaza.phone.ui.edit.cutout.CutoutView
import com.soldaza.phone.ui.edit.cutout.SkyReplaceDispatcher
import com.soldaza.phone.ui.edit.cutout.SkyReplaceFragment
import com.soldaza.phone.ui.guide.GuideManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydalin.mid.base.Clip
import com.cydalin.mid.base.NonLinearEditingDataSource
import com.cydalin.mid.base.SkyReplaceInfo
import com.cydalin.mid.media.MediaClip
import org.json.JSONObject

/**
 * Cutout(Matting) UI
 */
class BottomCutoutFragment : BaseBottomFragment(), View.OnClickListener {
    /**
     * Created on the first chroma key selection, then reattached on later selections instead of
     * being rebuilt.
     */
    private var mChromaKeyFragment: BottomChromaKeyFragment? = null
    private var mSkyReplaceFragment: SkyReplaceFragment? = null
    /**
     * The child fragment now in the container; showFunctionFragment detaches it before every
     * switch.
     */
    private var mCurrentFragment: Fragment? = null
    /**
     * mCutoutView and mPoints are kept so applyFunction can hand them to the chroma key fragment
     * when that mode is picked after bindCutoutView was called.
     */
    private var mCutoutView: CutoutView? = null
    private var mPoints: List<PointF>? = null
    private var mNoneView: View? = null
    /**
     * Holds a view id; the four option ids double as mode constants, so onClick compares v.id with
     * this field directly.
     */
    private var mCurrentFunction = R.id.cl_function_none
    /**
     * The mode being left, read by applyFunctionChange to decide what to undo; stays -1 until the
     * first switch.
     */
    private var mPreviousFunction = -1
    /**
     * Mode at opening; onConfirmClick uses it to label the undo step when the user ends on none.
     */
    private var mInitialFunction = R.id.cl_function_none
    /**
     * Gate checked by onClick; false while a mode change is still being applied.
     */
    private var mSwitchable = true
    /**
     * Only passed to a newly created SkyReplaceFragment, so a later change does not reach an
     * existing one.
     */
    private var mSkyImagePath = ""

    override fun getLayoutId() = R.layout.layout_bottom_cutout

    override fun initViews(view: View) {
        mNoneView = view.findViewById(R.id.cl_function_none)
        val humanView = view.findViewById<View>(R.id.cl_function_human_seg)
        val skyView = view.findViewById<View>(R.id.cl_function_sky_replace)
        val chromaKeyView = view.findViewById<View>(R.id.cl_function_chroma_key)
        mNoneView?.setOnClickListener(this)
        humanView.setOnClickListener(this)
        skyView.setOnClickListener(this)
        chromaKeyView.setOnClickListener(this)
        // 初始化选中的功能
        val clip = getClip()
        // With a non-media clip the listeners are set but nothing is preselected, no child
        // fragment is shown, and the cancel observer and exposure tracking are skipped.
        if (clip !is MediaClip) {
            return
        }
        val skyReplaceInfo = clip.getSkyReplaceInfo()
        // Order sets precedence: human segmentation beats chroma key, which beats sky replace; a
        // clip with both chroma key info and a sky path opens on chroma key.
        when {
            clip.isHumanSegEnabled() -> {
                humanView.isSelected = true
                mCurrentFunction = R.id.cl_function_human_seg
            }

            clip.getChromaKeyInfo() != null -> {
                chromaKeyView.isSelected = true
                mCurrentFunction = R.id.cl_function_chroma_key
            }

            // Sky replace counts only if the saved or the temporary path is non-empty; sky info
            // with both empty opens on none.
            skyReplaceInfo != null -> {
                if (!TextUtils.isEmpty(skyReplaceInfo.getSkyReplacePath())
                    || !TextUtils.isEmpty(skyReplaceInfo.getSkyReplacePathTemp())
                ) {
                    skyView.isSelected = true
                    mCurrentFunction = R.id.cl_function_sky_replace
                } else {
                    mNoneView?.isSelected = true
                    mCurrentFunction = R.id.cl_function_none
                }
            }

            else -> {
                mNoneView?.isSelected = true
                mCurrentFunction = R.id.cl_function_none
            }
        }
        mInitialFunction = mCurrentFunction
        // false keeps the none-mode toast and the sky click tracking from firing when the panel
        // opens.
        showFunctionFragment(clip, false)

        // 监听一键取消选中抠图片段
        LiveEventBus.get<Any>("event_click_to_cancel_human_seg").observe(this) {
            val noneView = view.findViewById<View>(R.id.cl_function_none)
            noneView?.performClick()
        }
        trackKeyingExpose("keyingbar")
    }

    override fun onConfirmClick() {
        if (completeListener != null) {
            completeListener?.onComplete()
        }
        (mCurrentFragment as? BottomChromaKeyFragment)?.releaseCutoutView()
        // The label for the undo step pushed below.
        val name = when (mCurrentFunction) {
            R.id.cl_function_none -> {
                // 如果没有进行操作，直接返回
                if (mInitialFunction == R.id.cl_function_none) {
                    return
                }
                // Ending on none after starting elsewhere labels the step with the removed mode;
                // starting on chroma key falls to the else branch.
                when (mInitialFunction) {
                    R.id.cl_function_human_seg -> ResourceUtils.getResourcesString(R.string.bottom_clip_human_segment)
                    R.id.cl_function_sky_replace -> ResourceUtils.getResourcesString(R.string.sky_replace)
                    else -> ResourceUtils.getResourcesString(R.string.bottom_text_cutout)
                }
            }

            R.id.cl_function_human_seg -> ResourceUtils.getResourcesString(R.string.bottom_clip_human_segment)
            R.id.cl_function_sky_replace -> ResourceUtils.getResourcesString(R.string.sky_replace)
            else -> {
                val editingClip = getEditingClip()
                if (editingClip != null) {
                    if (editingClip.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
                        TrackEventUtils.trackKeyingEvent(
                            "chroma_matting",
                            "chroma_matting_suc",
                            ""
                        )
                    } else {
                        TrackEventUtils.trackKeyingEvent(
                            "pip_chroma",
                            "pip_chroma_suc",
                            ""
                        )
                    }
                } else {
                    TrackEventUtils.trackKeyingEvent(
                        "pip_chroma",
                        "pip_chroma_suc",
                        ""
                    )
                }
                ResourceUtils.getResourcesString(R.string.smart_key)
            }
        }
        EditorManager.getEditManager().pushUndoName(name)
        EditorManager.getEditManager().syncNle(false)
        //埋点：抠图成功
        trackKeyingSuccess()

    }

    /**
     * Undoes the previous mode and then applies the current one; each branch ends in applyFunction
     * directly, in a callback, or through resetSkyReplace.
     */
    private fun applyFunctionChange(clip: MediaClip) {
        when (mPreviousFunction) {
            R.id.cl_function_human_seg -> {
                // 取消原本选择的人像抠像
                if (clip.isHumanSegEnabled()) {
                    // Disabling is asynchronous; the callback reads getCurrentFunction() when it
                    // fires rather than capturing a value.
                    HumanSegHelper.INSTANCE.disableHumanSeg(clip) {
                        applyFunction(clip, getCurrentFunction())
                    }
                } else {
                    applyFunction(clip, mCurrentFunction)
                }
            }

            R.id.cl_function_chroma_key -> {
                // 取消原本选中的色度抠图
                clip.setChromaKeyInfo(null)
                mChromaKeyFragment?.releaseCutoutView()
                // Native chroma data is pushed off the calling thread, and the new mode is applied
                // only after the timeline resync completes.
                EditorManager.getEditManager().runAsync({
                    ChromaKeyHelper.pushChromaKeyToNative(clip)
                }, {
                    EditorManager.getEditManager().syncTimelineWithCallback(true) {
                        applyFunction(clip, getCurrentFunction())
                    }
                })
            }

            R.id.cl_function_sky_replace -> {
                // resetSkyReplace itself calls applyFunction on every path that reaches a
                // MediaClip.
                resetSkyReplace(mCurrentFunction)
            }

            else -> {
                // Covers leaving none, and the first switch while mPreviousFunction is still -1.
                applyFunction(clip, mCurrentFunction)
            }
        }
    }

    private fun applySelectedFunction() {
        val clip = getClip()
        if (clip !is MediaClip) {
            return
        }
        // Blocks further clicks until applyFunction restores the flag.
        mSwitchable = false
        // 执行某个Fragment动作
        showFunctionFragment(clip, true)
        applyFunctionChange(clip)
    }

    /**
     * Enables one mode; each branch restores mSwitchable, chroma key and human segmentation only
     * in their completion callbacks.
     */
    private fun applyFunction(clip: MediaClip, function: Int) {
        when (function) {
            R.id.cl_function_chroma_key -> {
                //显示色度抠像
                GuideManager.getInstance().showCutoutGuide(requireActivity())
                mChromaKeyFragment?.bindCutoutView(mCutoutView, mPoints)
                mChromaKeyFragment?.refreshChromaKey()
                EditorManager.getEditManager().syncTimelineWithCallback(true) {
                    setSwitchable(true)
                }
            }
            R.id.cl_function_human_seg -> {
                //人像抠像
                clip.setHumanSegStatus(3)
                HumanSegHelper.INSTANCE.enableHumanSeg(clip) {
                    setSwitchable(true)
                }
            }
            R.id.cl_function_sky_replace -> {
                //AI换天
                mSkyReplaceFragment?.apply {
                    // Resets only once the sky fragment's view exists.
                    if (isViewReady()) {
                        resetSkyReplace()
                    }
                }
                mSwitchable = true
            }
            else -> {
                setSwitchable(true)
            }
        }
    }

    /**
     * 显示不同功能页面
     */
    private fun showFunctionFragment(clip: MediaClip, isportrait: Boolean) {
        // Every call sets the dispatcher index to the clip id, and the sky replace branch then
        // replaces it with -1.
        SkyReplaceDispatcher.skyReplaceInstance.index = getClipId()
        val transaction = childFragmentManager.beginTransaction()
        val currentFragment = mCurrentFragment
        if (currentFragment != null) {
            transaction.detach(currentFragment)
            mCurrentFragment = null
        }
        // Human segmentation and none attach no fragment, so after the detach above the container
        // is left empty.
        when (mCurrentFunction) {
            R.id.cl_function_human_seg -> {
                //人像分割
            }

            R.id.cl_function_sky_replace -> {
                //AI换天
                SkyReplaceDispatcher.skyReplaceInstance.index = -1
                if (mSkyReplaceFragment == null) {
                    val skyReplaceFragment = SkyReplaceFragment()
                    mSkyReplaceFragment = skyReplaceFragment
                    skyReplaceFragment.setSelectedPath(mSkyImagePath)
                    skyReplaceFragment.updateClip(getClip())
                    skyReplaceFragment.setClip(getEditingClip() as Clip<Any>?)
                    transaction.add(R.id.fl_fragment_container, skyReplaceFragment)
                }
                mCurrentFragment = mSkyReplaceFragment
                // Image clips keep the sky fragment detached, so no sky panel appears; video clips
                // get it attached.
                if (clip.getIsImage()) {
                    transaction.detach(mCurrentFragment!!)
                } else {
                    transaction.attach(mCurrentFragment!!)
                }
                trackKeyingExpose("skybar")
                //点击AI换天的埋点
                if (isportrait && clip.getIsImage()) {
                    mSkyReplaceFragment!!.trackSkyClick(-1)
                }
            }

            R.id.cl_function_chroma_key -> {
                //色度抠像
                GuideManager.getInstance().showCutoutGuide(requireActivity())
                if (mChromaKeyFragment == null) {
                    val chromaKeyFragment = BottomChromaKeyFragment()
                    mChromaKeyFragment = chromaKeyFragment
                    chromaKeyFragment.updateClip(getClip())
                    chromaKeyFragment.setClip(getEditingClip() as Clip<Any>?)
                    transaction.add(R.id.fl_fragment_container, chromaKeyFragment)
                } else {
                    // A reused fragment is reattached and handed the current clip, since it was
                    // built with the clip from its first showing.
                    transaction.attach(mChromaKeyFragment!!)
                    (mChromaKeyFragment)!!.setCurrentClip(clip)
                }
                mCurrentFragment = mChromaKeyFragment
                trackKeyingExpose("chromakeybar")
            }

            R.id.cl_function_none -> {
                if (isportrait) {
                    ToastUtils.showToast(requireContext(), R.string.human_seg_cancel)
                }
            }
        }
        // All detach, add and attach steps go into one transaction committed here.
        transaction.commit()
    }

    /**
     * 埋点：抠图成功
     */
    private fun trackKeyingSuccess() {
        // Any exception during tracking, including the fragment cast for video sky replace, is
        // caught and printed, so the confirm flow is not interrupted.
        try {
            val clip = getEditingClip()
            if (clip !is MediaClip) {
                return
            }
            val jsonObject = JSONObject()

            val keyingType = when (mCurrentFunction) {
                R.id.cl_function_chroma_key -> "chromakey"
                R.id.cl_function_human_seg -> "removebackground"
                R.id.cl_function_sky_replace -> "replacesky"
                R.id.cl_function_none -> "none"
                else -> "none"
            }
            jsonObject.put("keying_type", keyingType)
            // 抠图成功事件的天空类型字段
            if (mCurrentFunction == R.id.cl_function_sky_replace) {
                // Images report -1; video reports the index selected in the sky fragment.
                if (clip.getIsImage()) {
                    //如果是图片，保持原样不做修改
                    jsonObject.put("sky_type", -1)
                } else {
                    val skyItemCount = mCurrentFragment as SkyReplaceFragment
                    jsonObject.put("sky_type", skyItemCount.currentSelectedIndex())
                }
            }
            val object_type = getObjectType(clip)
            jsonObject.put("object", object_type)
            TrackEventUtils.trackEvent("keying_sus", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 埋点：按钮点击
     */
    private fun trackKeyingClick(keyingType: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("keying_button", keyingType)
            jsonObject.put("object", getObjectType(getEditingClip()))
            TrackEventUtils.trackEvent("keying_click", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 埋点：曝光
     */
    private fun trackKeyingExpose(bar: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("bar", bar)
            jsonObject.put("object", getObjectType(getEditingClip()))
            TrackEventUtils.trackEvent("keying_expose", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Propagates a new clip to the base class, the segmentation helper and both child fragments,
     * then posts a selection event with false.
     */
    fun onClipChanged(clip: Clip<Any>?) {
        super.setCurrentClip(clip)
        HumanSegHelper.INSTANCE.setSelectedClip(clip)
        mChromaKeyFragment?.updateClip(clip)
        mSkyReplaceFragment?.updateClip(clip)
        clip?.let {
            val event = ToSelectNewClipEvent(it, false)
            LiveEventBus.get(ToSelectNewClipEvent::class.java).post(event)
        }
    }

    override fun applyChromaKeyChanges() {
        (mCurrentFragment as? BottomChromaKeyFragment)?.apply {
            applyChromaKeyChanges()
            releaseCutoutView()
        }
        // updateClip is the timeline clip found by id and editingClip the working copy; a missing
        // one stops the write-back after the chroma edits are committed.
        val updateClip = EditorManager.getEditManager().getClipById(getClipId()) ?: return
        val editingClip = getEditingClip() ?: return
        if (updateClip is MediaClip) {
            if (updateClip.getSkyReplaceInfo() != null && !TextUtils.isEmpty(updateClip.getSkyReplaceInfo().getSkyReplacePathTemp())) {
                // A pending temporary sky result is remapped from the timeline clip's mid to the
                // working copy's mid.
                SkyReplaceDispatcher.skyReplaceInstance.updateMid(updateClip.getMid(), editingClip.getMid())
            }
        }
        // 需要保存，并替换片段
        if (!editingClip.getPath().equals(updateClip.getPath())) {
            editingClip.setWriteback(true)
            val replaceResult =
                EditorManager.getEditManager().replaceClip(updateClip, editingClip)
            if (!replaceResult) {
                // When replacement fails, the working copy's keying state is copied onto the clip
                // still on the timeline.
                syncChromaKeyState(editingClip, updateClip)
            } else {
                EditorManager.getEditManager().syncTimelineWithCallback(true) {
                    // 保存成功后需要重置AI换天
                    if (editingClip is MediaClip) {
                        // Clears the temporary sky state on the working copy once it is on the
                        // timeline.
                        editingClip.getSkyReplaceInfo()?.apply {
                            setSkyReplaceId(-1)
                            setSkyReplacePathTemp("")
                        }
                    }
                    val event = ToSelectNewClipEvent(editingClip, false)
                    LiveEventBus.get(ToSelectNewClipEvent::class.java).post(event)
                    // Runs off the calling thread: reapplies the copy's own chroma state, then
                    // restarts human segmentation from status 0 if it was enabled.
                    EditorManager.getEditManager().runAsync(null) {
                        syncChromaKeyState(editingClip, editingClip)
                        if (editingClip is MediaClip) {
                            if (editingClip.isHumanSegEnabled()) {
                                editingClip.setHumanSegStatus(0)
                                HumanSegHelper.INSTANCE.enableHumanSeg(editingClip) {
                                }
                            }
                        }
                    }
                }
            }
        } else {
            syncChromaKeyState(editingClip, updateClip)
        }
    }

    /**
     * 同步色度抠图信息
     */
    private fun syncChromaKeyState(syncClip: Clip<*>, targetClip: Clip<*>) {
        // Copies chroma key info and human segmentation state from syncClip to targetClip, then
        // refreshes and syncs the timeline; a non-media target is left unchanged.
        if (targetClip is MediaClip) {
            if (syncClip is MediaClip) {
                // 抠图
                targetClip.setChromaKeyInfo(syncClip.getChromaKeyInfo())
                // 智能抠图
                when (syncClip.getHumanSegStatus()) {
                    // Statuses 0 and 3 disable segmentation, 1 enables it, and any other value is
                    // copied as is.
                    0, 3 -> {
                        HumanSegHelper.INSTANCE.disableHumanSeg(targetClip, null)
                    }

                    1 -> {
                        HumanSegHelper.INSTANCE.enableHumanSeg(targetClip) {
                        }
                    }

                    else -> targetClip.setHumanSegStatus(syncClip.getHumanSegStatus())
                }
            } else {
                // 将色度抠图数据清空
                targetClip.setChromaKeyInfo(null)
            }
            ChromaKeyHelper.refreshChromaKey(targetClip)
            EditorManager.getEditManager().syncTimeline(false)
        }
    }

    /**
     * setClip and updateClip are forwarded only to child fragments already created; new ones
     * receive the clip when built.
     */
    override fun setClip(clip: Clip<Any>?) {
        super.setClip(clip)
        mChromaKeyFragment?.setClip(clip)
        mSkyReplaceFragment?.setClip(clip)
    }

    override fun updateClip(clip: Clip<*>?) {
        super.updateClip(clip)
        mChromaKeyFragment?.updateClip(clip)
        mSkyReplaceFragment?.updateClip(clip)
    }

    fun getCurrentFunction(): Int {
        return mCurrentFunction
    }

    override fun onClick(v: View?) {
        if (null == v) {
            return
        }
        // Guards run in order: unknown view, same mode, then a switch in progress or a fast repeat
        // click, all without side effects.
        if (v.id != R.id.cl_function_none && v.id != R.id.cl_function_human_seg && v.id != R.id.cl_function_sky_replace && v.id != R.id.cl_function_chroma_key) {
            return
        }
        if (v.id == mCurrentFunction) {
            return
        }
        if (!mSwitchable || ClickUtil.isFastClick()) {
            return
        }
        v.isSelected = true
        (view?.findViewById<View>(mCurrentFunction))?.isSelected = false
        mPreviousFunction = mCurrentFunction
        mCurrentFunction = v.id
        applySelectedFunction()
        //轨道上选择功能的点击
        if (v.id == R.id.cl_function_none) {
            trackKeyingClick("none")
        } else if (v.id == R.id.cl_function_human_seg) {
            trackKeyingClick("removebackground")
        } else if (v.id == R.id.cl_function_sky_replace) {
            trackKeyingClick("replacesky")
        } else if (v.id == R.id.cl_function_chroma_key) {
            trackKeyingClick("chromakey")
        }
    }

    /**
     * Undoes sky replace on the current clip and then applies function.
     */
    private fun resetSkyReplace(function: Int) {
        val clip = getClip()
        if (clip !is MediaClip) {
            return
        }
        // With no sky info there is nothing to undo, so the new mode is applied at once.
        val skyReplaceInfo = clip.getSkyReplaceInfo() ?: return applyFunction(clip, function)
        if (!TextUtils.isEmpty(skyReplaceInfo.getSkyReplacePathTemp())) {
            SkyReplaceDispatcher.skyReplaceInstance.updateMid(clip.getMid(), clip.getMid())
        }
        if (!TextUtils.isEmpty(skyReplaceInfo.getSkyReplacePath())) {
            // 用换天前的素材生成新片段替换当前片段
            val newClip = EditorManager.getEditManager().getClipFactory().copyClip(clip)
            newClip.setPath(skyReplaceInfo.getPathBeforeSkyReplace())
            val newMediaClip = newClip as MediaClip
            newMediaClip.setOrgPath(skyReplaceInfo.getPathBeforeSkyReplace())
            // The fresh info keeps only the pre-replacement path, with id -1 and empty sky paths.
            val info = SkyReplaceInfo()
            info.setSkyReplaceId(-1)
            info.setSkyReplacePath("")
            info.setSkyReplacePathTemp("")
            info.setPathBeforeSkyReplace(skyReplaceInfo.getPathBeforeSkyReplace())
            newMediaClip.setSkyReplaceInfo(info)
            SkyReplaceDispatcher.skyReplaceInstance.updateMid(clip.getMid(), newMediaClip.getMid())
            // On failure the new mode is applied to the old clip; on success, after the timeline
            // syncs, the replacement is propagated and the mode is applied to it.
            if (!EditorManager.getEditManager().replaceClip(clip, newClip)) {
                applyFunction(clip, function)
            } else {
                EditorManager.getEditManager().syncTimelineWithCallback(true) {
                    onClipChanged(newClip as Clip<Any>)
                    applyFunction(newClip as MediaClip, function)
                }
            }
        } else {
            applyFunction(clip, function)
        }
    }

    /**
     * Only while resumed and only from sky replace; it updates selection and mode ids but applies
     * nothing and swaps no fragment.
     */
    fun resetToNoneFunction() {
        if (!isResumed) {
            return
        }
        if (mCurrentFunction == R.id.cl_function_sky_replace) {
            (view?.findViewById<View>(mCurrentFunction))?.isSelected = false
            mPreviousFunction = mCurrentFunction
            mCurrentFunction = R.id.cl_function_none
            view?.findViewById<View>(R.id.cl_function_none)?.isSelected = true
        }
    }

    fun setSwitchable(switchable: Boolean) {
        mSwitchable = switchable
    }

    fun setSkyImagePath(skyImagePath: String) {
        mSkyImagePath = skyImagePath
    }

    /**
     * Always stored; forwarded now only if the chroma key fragment is the one shown, otherwise
     * applyFunction forwards it later.
     */
    fun bindCutoutView(cutoutView: CutoutView?, points: List<PointF>?) {
        mCutoutView = cutoutView
        mPoints = points
        if (mCurrentFragment == mChromaKeyFragment) {
            mChromaKeyFragment?.bindCutoutView(cutoutView, points)
        }
    }

    companion object {
        /**
         * 返回object
         */
        fun getObjectType(clip: Clip<*>?): String {
            var objectType = ""
            val clip2 = clip
            // Type codes 1, 7, 9 and 16 map to fixed names; a null clip or any other code yields
            // "mainvideo".
            when (clip2?.type) {
                1 -> {
                    objectType = "mainvideo"
                }

                7 -> {
                    objectType = "mainphoto"
                }

                9 -> {
                    objectType = "pipvideo"
                }

                16 -> {
                    objectType = "pipphoto"
                }

                else -> {
                    objectType = "mainvideo"
                }


            }
            return objectType
        }
    }
}
