/*
 * Hosts the variable-speed bottom panel for the one MediaClip found by getClipId(), with a preset
 * list, a curve editor view and a view showing the clip's length before and after speed. Picking a
 * preset applies its speed map through the edit manager. Tapping the already selected preset again
 * opens the curve editor, whose scroll, drag and curve-change callbacks re-apply speed and seek
 * playback. Playback progress is mapped back into a source-time fraction so the curve cursor
 * follows the preview. The panel listens to data-source and playback events from the end of
 * initViews until onDestroyView, and rereads the clip whenever the data source reports a change.
 */
package app.clip.speed

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import adapterlistener.OnItemClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.soldaza.R
import com.soldaza.phone.business.event.SeekToNewPositionEvent
import com.soldaza.phone.ui.edit.clip.speed.BezierSpeedView
import com.soldaza.phone.ui.edit.clip.speed.CurveSpeedDurationView
import com.soldaza.phone.ui.edit.clip.speed.EditSpeedCurveView
import com.soldaza.phone.ui.edit.clip.speed.PresetCurveSpeed
import com.soldaza.phone.ui.edit.clip.speed.SpeedHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydalin.jni.NativeMediaClip
import com.cydalin.mid.base.Clip
import com.cydalin.mid.base.NonLinearEditingDataSource
import com.cydalin.mid.base.OnClipDataSourceListener
import com.cydalin.mid.base.Rational
import com.cydalin.mid.bridge.MediaClipBridge
import com.cydalin.mid.media.MediaClip
import com.cydalin.mid.undo.ModifiedClipRecord
import app.ui.base2.AppContext
import app.dialog.BaseBottomDialog2
import app.media3.EditorManager
import player.MediaPlayerWrapper
import app.playback.PlaybackController
import java.util.Collections
import java.util.TreeMap

/**
 * 变速面板：处理预设样条与自定义曲线的编辑逻辑
 */
class CurveSpeedMenuDialog : BaseBottomDialog2, OnClipDataSourceListener, MediaPlayerWrapper.ProgressListener {

    /**
     * Rebound by initViews, updateCurrentClip and reloadMediaClip; every other method reads it, so
     * none of them may run before initViews has set it.
     */
    private lateinit var mediaClip: MediaClip

    /**
     * Clip length read with speed 1 and no speed points; it is assigned only by the completion
     * runnable of notifySpeedChange.
     */
    private var origTrimLength = 0.0
    /**
     * While true, onClipUpdated skips updateDurationView, and switching it back to false triggers
     * a fresh length read.
     */
    private var repaintLater = false

    /**
     * Makes drag starts and applied curve edits jump playback to the clip's last frame; it is
     * cleared when the editor is reopened from a preset and on back press in custom mode.
     */
    private var curveEdited = false
    /**
     * Follows every status report, so unlike curveEdited it drops back to false on the next status
     * other than the one tested.
     */
    private var customMode = false

    /**
     * Last progress reported by the curve view's scroll; syncCurveToPosition uses it as a fraction
     * between the clip's start and end source times.
     */
    private var scrollProgress: Double = 0.0
    /**
     * Copy of the clip's speed list taken when the curve editor is opened; the editor's close
     * listener re-applies it.
     */
    private var pendingSpeedList: TreeMap<Double, Double>? = null

    lateinit var curveSpeedDurationView: CurveSpeedDurationView
    private lateinit var editSpeedCurveView: EditSpeedCurveView

    private lateinit var curveSpeedPresetAdapter: PresetCurveSpeedAdapter

    /**
     * Told about duration changes only while the curve editor is visible, and told of cancellation
     * when the editor closes or is hidden.
     */
    private var durationUiCallback: DurationCallback? = null

    interface DurationCallback {
        fun onCancelled()

        fun onDurationChanged(old: Double, new: Double)
    }

    constructor() : super()

    /**
     * The two id lists are stored for the base dialog; nothing else in this class reads them.
     */
    constructor(
        selectedIds: List<Int>,
        excludedIds: List<Int>
    ) : this() {
        this.selectedIds = selectedIds
        this.lockedIds = excludedIds
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_bottom_curve_speed_menu
    }

    /**
     * 将片段的 speed 临时设置为 1 以读取其原始时长，读取后恢复原变速
     */
    fun notifySpeedChange() {
        var originTrimLen = 0.0
        // The work runs through the edit manager's async runner, and the second runnable consumes
        // the captured length afterwards. Because originTrimLen is a captured var, the worker's
        // write is what the completion reads.
        EditorManager.getEditManager().runAsync(Runnable {
            val bridge = EditorManager.getEditManager().getClipBridge2(mediaClip.mid)
            if (bridge !is MediaClipBridge) {
                return@Runnable
            }
            var origSpeed: Rational? = null
            // Speed is forced to 1 only when it differs, so origSpeed stays null and nothing is
            // restored for clips already at 1.
            if (mediaClip.speedFloat != 1f) {
                origSpeed = mediaClip.speed
                NativeMediaClip.nativeSetSpeed(mediaClip.nativeRef, Rational(1, 1))
            }
            var origSpeedList: TreeMap<Double, Double>? = null
            // The speed points are also cleared, because trimRange would otherwise reflect the
            // curve rather than the unsped length.
            if (mediaClip.nleSpeedList != null &&
                mediaClip.nleSpeedList.size > 0
            ) {
                origSpeedList = mediaClip.nleSpeedList
                bridge.doSetSpeedList(null, true)
            }
            // With no trim range the original speed and speed list are put back, and
            // origTrimLength is set to 0 by the completion runnable.
            if (bridge.trimRange == null) {
                if (origSpeed != null) {
                    NativeMediaClip.nativeSetSpeed(mediaClip.nativeRef, origSpeed)
                }
                if (origSpeedList != null) {
                    bridge.doSetSpeedList(origSpeedList, true)
                }
                return@Runnable
            }
            // Read while speed is 1 and the list is empty, then both are restored in the same
            // order as the no-range branch.
            originTrimLen = (bridge.trimRange.length() * 1.0)
            if (origSpeed != null) {
                NativeMediaClip.nativeSetSpeed(mediaClip.nativeRef, origSpeed)
            }
            if (origSpeedList != null) {
                bridge.doSetSpeedList(origSpeedList, true)
            }
        }, Runnable {
            this@CurveSpeedMenuDialog.origTrimLength = originTrimLen
            updateDurationView()
        })
    }

    override fun onPlayStatusChanged2(playingId: Long) {
        // 状态值 104 时标记为已编辑曲线
        customMode = playingId.toInt() == 104
        if (customMode) {
            curveEdited = true
        }
    }

    private fun setCurveValue(curveValue: Double) {
        editSpeedCurveView.setProgress(curveValue)
    }

    private fun setCurveOffset(offsetInClip: Float) {
        editSpeedCurveView.setOffset(offsetInClip)
    }

    private fun seekTo(renderTime: Long) {
        LiveEventBus.get(SeekToNewPositionEvent::class.java)
            .post(SeekToNewPositionEvent(renderTime.toFloat(), false, 0f))
        PlaybackController.getInstance().restartAt(renderTime.toInt())
    }

    /**
     * 挂起状态结束时重新计算原始时长
     */
    fun setPendingRefresh(pending: Boolean) {
        // Only the change from pending to not pending starts a read, so repeated calls with false
        // do nothing extra.
        if (repaintLater && !pending) {
            notifySpeedChange()
        }
        repaintLater = pending
    }

    fun setOutDurationCallback(outDurationUiCallback: DurationCallback) {
        this.durationUiCallback = outDurationUiCallback
    }

    private fun updateDurationView() {
        // Passes the unsped length first and the current trimmed length second, the same order the
        // callback receives.
        curveSpeedDurationView.setDurations(origTrimLength, mediaClip.trimLength * 1.0)

        if (editSpeedCurveView.visibility == View.VISIBLE) {
            if (durationUiCallback != null) {
                durationUiCallback!!.onDurationChanged(origTrimLength, mediaClip.trimLength * 1.0)
            }
        }
    }

    override fun initViews(view: View) {
        curveSpeedDurationView =
            view.findViewById(R.id.curve_speed_duration_view_menu)
        editSpeedCurveView = view.findViewById(R.id.edit_speed_curve_view)

        // If the id no longer maps to a MediaClip the panel closes at once, and none of the
        // listeners below are attached.
        val clipEntry = EditorManager.getEditManager().getClipById(getClipId())
        if (clipEntry !is MediaClip) {
            listener?.onClose()
            return
        }
        mediaClip = clipEntry
        // The length read is started before the first seek, but its result lands later in the
        // completion runnable, so the updateDurationView call at the end of this method shows the
        // earlier origTrimLength.
        notifySpeedChange()
        seekTo(mediaClip.position)
        pendingText = getString(R.string.variable_speed)

        val params = editSpeedCurveView.layoutParams
        // Falls back to 1000 when there is no activity or no timeline container, so the curve
        // editor always gets an explicit height.
        var timelineH = 1000
        val activity = getActivity()
        if (activity != null) {
            val timeline = activity.findViewById<View>(R.id.fl_timeline_container)
            if (timeline != null) {
                timelineH = timeline.height
            }
        }
        params.height = timelineH

        editSpeedCurveView.setClips(Collections.singletonList(mediaClip))

        editSpeedCurveView.setOnCloseListener(object: EditSpeedCurveView.CloseListener {
            override fun onClose() {
                durationUiCallback?.onCancelled()
                // Syncing is switched on before the snapshot is re-applied and off only in the
                // completion, after the seek back to the clip start.
                EditorManager.getEditManager().setSyncing(true)
                EditorManager.getEditManager().applySpeedList(
                    mediaClip,
                    pendingSpeedList,
                    false,
                    false
                ) {
                    seekTo(mediaClip.position)
                    EditorManager.getEditManager().setSyncing(false)
                }
            }

            override fun onCancelled() {
                durationUiCallback?.onCancelled()
            }
        })

        editSpeedCurveView.setOnBezierListener(object: BezierSpeedView.BezierSpeedListener {
            override fun onScrollChanged(
                progress: Double,
                byTouch: Boolean
            ) {
                scrollProgress = progress
                syncCurveToPosition()
            }

            override fun onValueChanged(curveValue: Double) {
            }

            override fun onModeChanged(newMode: Int) {
            }

            override fun onDragStart() {
                // Seeks to position + trimLength - 1, the clip's last render time in the same
                // units as position.
                if (curveEdited) {
                    PlaybackController.getInstance()
                        .seekTo((mediaClip.position + mediaClip.trimLength - 1).toInt())
                }
            }

            override fun onSpeedListChanged(preset: TreeMap<Double, Double>?) {
                // 应用前先创建副本
                val presetCopy: TreeMap<Double, Double>? = if (preset != null) {
                    // A shallow clone is enough because the keys and values are immutable Doubles,
                    // and later changes to the view's map cannot reach the applied one.
                    preset.clone() as TreeMap<Double, Double>
                } else null
                val currentSpdList = presetCopy
                EditorManager.getEditManager().setSyncing(true)
                EditorManager.getEditManager().applySpeedList(
                    mediaClip,
                    currentSpdList,
                    false,
                    false
                ) {
                    // After a curve edit the cursor resets to 0 and playback goes to the clip
                    // start and then to its last frame; otherwise the cursor is put back at the
                    // last scroll position. Either way playback restarts once syncing ends.
                    if (curveEdited) {
                        setCurveOffset(0f)
                        setCurveValue(.0)
                        seekTo(mediaClip.position)
                        PlaybackController.getInstance()
                            .seekTo((mediaClip.position + mediaClip.trimLength - 1).toInt())
                    } else {
                        syncCurveToPosition()
                    }
                    EditorManager.getEditManager().setSyncing(false)
                    PlaybackController.getInstance().restart()
                }
            }
        })
        // renderTimeFromLeft is measured from the clip's start on the timeline, so the seek adds
        // it to position.
        editSpeedCurveView.setOnUserScrollTimeLineFrameChangedListener { renderTimeFromLeft ->
            seekTo(
                (mediaClip.position + renderTimeFromLeft).toLong()
            )
            // Start, end and cursor are each converted from timeline units to seconds by dividing
            // by the time scale, then mapped to source time, so the progress follows source media
            // rather than sped-up render time.
            val startSrcTime =
                mediaClip.renderTimeToSourceTime(mediaClip.start * 1.0 / AppContext.instance()
                    .timeScale()
                )
            val endSrcTime =
                mediaClip.renderTimeToSourceTime(mediaClip.end * 1.0 / AppContext.instance()
                    .timeScale()
                )
            val localSrcTime =
                mediaClip.renderTimeToSourceTime((renderTimeFromLeft + mediaClip.start) * 1.0 / AppContext.instance()
                    .timeScale())
            // For example, with start and end source times of 2 s and 12 s and a cursor source
            // time of 4.5 s, progress is (4.5 - 2) / 10 = 0.25.
            val progress = (localSrcTime - startSrcTime) / (endSrcTime - startSrcTime)
            setCurveValue(progress)
        }

        val presetRecycler = view.findViewById<RecyclerView>(R.id.rv_preset_speed)
        var selectedPreset: String? = ""
        // The stored preset name wins; otherwise CUSTOMIZE or NONE is chosen from whether the clip
        // has any speed points.
        if (!TextUtils.isEmpty(mediaClip.presetCurveSpeed)) {
            selectedPreset = mediaClip.presetCurveSpeed
        } else if (mediaClip.speedList != null && mediaClip.speedList.size > 0) {
            //有变速点但没有预设时，显示为自定义
            selectedPreset = PresetCurveSpeed.CUSTOMIZE.name
        } else {
            selectedPreset = PresetCurveSpeed.NONE.name
        }
        curveSpeedPresetAdapter = PresetCurveSpeedAdapter()
        curveSpeedPresetAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val preset: PresetCurveSpeed =
                    adapter.getItem(position) as PresetCurveSpeed
                // A second tap on the current preset opens the editor for any preset except NONE.
                // A tap on NONE when it is already selected does nothing.
                if (curveSpeedPresetAdapter.selectedName == preset.name) {
                    if (preset != PresetCurveSpeed.NONE) {
                        //再次点击已选中的预设时打开曲线编辑
                        PlaybackController.getInstance().refresh()
                        curveEdited = false
                        editSpeedCurveView.setVisibility(View.VISIBLE)
                        val clipSpeedList: TreeMap<Double, Double>?
                        if (mediaClip.speedList == null) {
                            clipSpeedList = null
                        } else {
                            // The snapshot is cloned so that edits applied later to the clip's
                            // list do not change what the close listener restores.
                            clipSpeedList = mediaClip.speedList.clone() as TreeMap<Double, Double>?
                        }
                        pendingSpeedList = clipSpeedList
                        // This shadows the tapped preset with the one stored on the clip; a null
                        // stored name maps to NONE.
                        val preset = if (mediaClip.presetCurveSpeed == null) PresetCurveSpeed.NONE else PresetCurveSpeed.valueOf(
                            mediaClip.presetCurveSpeed
                        )
                        editSpeedCurveView.setProgress(.0)
                        // Receives both the clip's current points and the preset's default map.
                        editSpeedCurveView.setSpeed(mediaClip.speedList, preset.speed)
                        editSpeedCurveView.setTitle(preset.showNameStringRes)
                        updateDurationView()
                    }
                } else {
                    //点击了其他预设作为应用
                    curveSpeedPresetAdapter.selectedName = preset.name
                    editSpeedCurveView.setTitle(preset.showNameStringRes)
                    // The selection and title change first; the preset's own map is applied with
                    // both flags false, the same flags used by the curve editor's apply calls.
                    EditorManager.getEditManager().applySpeedList(
                        mediaClip,
                        preset.speed,
                        false,
                        false
                    ) {
                        seekTo(mediaClip.position)
                        if (preset != PresetCurveSpeed.NONE) {
                            // The jump to the last frame is queued through the edit manager's
                            // async runner after the seek to the clip start, and it is skipped for
                            // NONE.
                            EditorManager.getEditManager().runAsync(null) {
                                PlaybackController.getInstance()
                                    .seekTo((mediaClip.position + mediaClip.trimLength - 1).toInt())
                            }
                        }
                    }
                    // Runs right after applySpeedList is called, not inside its completion.
                    mediaClip.presetCurveSpeed = preset.name
                }
            }
        })
        presetRecycler.adapter = curveSpeedPresetAdapter
        //设置选中的预设
        val selectedPresetTmp = selectedPreset
        // The selection is posted so it is applied on a later pass of the view's message queue,
        // after the adapter has been attached.
        presetRecycler.post {
            curveSpeedPresetAdapter.selectedName = selectedPresetTmp
        }
        updateDurationView()
        // These registrations are undone in onDestroyView.
        EditorManager.getEditManager().currentDataSource.addClipDataSourceListener(this)
        PlaybackController.getInstance().setCallback(this)
    }

    override fun onCloseCleanup() {
        super.onCloseCleanup()
        // The speed list and preset are copied from the saved original clip onto mediaClip; a clip without speed
        // points instead gets its constant speedFloat.
        val entry = getOriginalClip() as? MediaClip ?: return
        // The original's nleSpeedList is applied with the first flag true, unlike the false used
        // everywhere else in this class.
        if (entry.speedList != null && entry.speedList.size > 0) {
            mediaClip.speedList = entry.speedList
            mediaClip.presetCurveSpeed = entry.presetCurveSpeed
            EditorManager.getEditManager().applySpeedList(
                mediaClip,
                entry.nleSpeedList,
                true,
                false,
                null
            )
        } else {
            SpeedHelper.applySpeedFloat(mediaClip, entry.speedFloat, false)
        }
    }

    override fun updateCurrentClip(clipEntry: Clip<*>?) {
        super.updateCurrentClip(clipEntry)
        if (clipEntry !is MediaClip) {
            return
        }
        // Points every view at the new clip and shows its stored preset name, which may be null,
        // then reads its unsped length again.
        mediaClip = clipEntry
        editSpeedCurveView.setClips(Collections.singletonList(mediaClip))
        curveSpeedPresetAdapter.selectedName = mediaClip.presetCurveSpeed
        notifySpeedChange()
    }

    override fun onClipAdded(
        dataSource: NonLinearEditingDataSource,
        clipEntries: List<Clip<Any>>
    ) {
    }

    override fun onClipRemoved(dataSource: NonLinearEditingDataSource, clipMids: List<Int>) {
    }

    override fun onClipDataSourceChanged(
        dataSource: NonLinearEditingDataSource,
        record: ModifiedClipRecord
    ) {
        // Only rebinds the clip; the views are refreshed by onClipUpdated instead.
        reloadMediaClip()
    }

    override fun onClipUpdated(
        dataSource: NonLinearEditingDataSource,
        clipEntries: List<Clip<Any>>
    ) {
        // Posting to the duration view runs the refresh on its UI thread, whatever thread reported
        // the update.
        curveSpeedDurationView.post(object : Runnable {
            override fun run() {
                reloadMediaClip()
                if (!repaintLater) {
                    updateDurationView()
                }
                editSpeedCurveView.setClips(Collections.singletonList(mediaClip))
            }
        })
    }

    override fun onDestroyView() {
        val dataSource: NonLinearEditingDataSource? =
            EditorManager.getEditManager().currentDataSource
        // Listeners are removed before the base teardown runs; the playback callback is removed
        // through its async variant.
        dataSource?.removeClipDataSourceListener(this)
        PlaybackController.getInstance().removeCallbackAsync(this)
        super.onDestroyView()
    }

    override fun onProgress(msec: Long, totalMsec: Long) {
        // msec is an absolute timeline time, so the test fires once preview reaches the clip's
        // last frame while the editor is open.
        if (editSpeedCurveView.visibility == View.VISIBLE && msec >= mediaClip.position + mediaClip.trimLength - 1) {
            //预览到片段末尾时
            PlaybackController.getInstance().refresh()
        }

        // The offset is relative to the clip's position, and the progress uses the same
        // source-time ratio as the scroll listener.
        setCurveOffset((msec - mediaClip.position) * 1f)
        val startSrcTime = mediaClip.renderTimeToSourceTime(
            mediaClip.start * 1.0 / AppContext.instance()
                .timeScale()
        )
        val endSrcTime = mediaClip.renderTimeToSourceTime(mediaClip.end * 1.0 / AppContext.instance().timeScale())
        val localSrcTime =
            mediaClip.renderTimeToSourceTime(((msec - mediaClip.position) + mediaClip.start) * 1.0 / AppContext.instance()
                .timeScale())
        val progress = (localSrcTime - startSrcTime) / (endSrcTime - startSrcTime)
        setCurveValue(progress)
    }

    fun reloadMediaClip() {
        val clipEntry = EditorManager.getEditManager().getClipById(getClipId())
        // The same rule as in initViews applies: a missing or non-media clip closes the panel and
        // leaves mediaClip unchanged.
        if (clipEntry !is MediaClip) {
            listener?.onClose()
            return
        }
        mediaClip = clipEntry
    }

    /**
     * Returns true when it hid the editor, so a caller can treat the back action as consumed; it
     * returns false if the editor was already hidden.
     */
    fun hideCurveEditor(): Boolean {
        if (editSpeedCurveView.getVisibility() == View.VISIBLE) {
            editSpeedCurveView.setVisibility(View.GONE)
            if (this.durationUiCallback != null) {
                this.durationUiCallback!!.onCancelled()
            }
            return true
        }
        return false
    }

    override fun onFpsChanged(page: Int) {
    }

    override fun onMotionStatusChanged(
        renderTime: Int,
        p1: Double,
        p2: Double,
        p3: Double,
        p4: Double,
        p5: Double
    ) {
    }

    /**
     * Inverse of the progress formula: a source-time fraction becomes a render time and then an
     * offset from the clip start.
     */
    private fun syncCurveToPosition() {
        //计算真实源时间的位置
        val startSrcTime =
            mediaClip.renderTimeToSourceTime(mediaClip.start * 1.0 / AppContext.instance().timeScale())
        val endSrcTime =
            mediaClip.renderTimeToSourceTime(mediaClip.end * 1.0 / AppContext.instance().timeScale())
        // For example, source times 2 s and 12 s with scrollProgress 0.5 give 7 s. If that maps to
        // 5 s of render time and the time scale is 1000, realLeftPos is 5000, and with start 1000
        // the offset is 4000.
        val absSrcTime = startSrcTime + (endSrcTime - startSrcTime) * scrollProgress
        val realLeftPos = mediaClip.sourceTimeToRenderTime(absSrcTime) * AppContext.instance()
            .timeScale()
        val offsetInClip = realLeftPos - mediaClip.start
        setCurveOffset(offsetInClip.toFloat())
        seekTo((mediaClip.position + offsetInClip).toLong())
    }

    /**
     * Always returns false, so whatever called it continues handling the back press; outside
     * custom mode playback also returns to the clip start.
     */
    fun onBackPressed(): Boolean {
        if (customMode) {
            curveEdited = false
        } else {
            seekTo(mediaClip.position)
        }
        return false
    }
}
