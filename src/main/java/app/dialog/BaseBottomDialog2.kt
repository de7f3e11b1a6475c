/*
 * Base Fragment for bottom clip-editing panels. onViewCreated finds the optional close, complete
 * and apply-all views, wires their clicks, then passes the view down the subclass chain
 * onViewCreated(view), initViews, initView, initContentView. A close click runs onCancel: the
 * cancel hooks run in a fixed order, pendingText is emptied, and the listener gets onClose. A
 * complete click runs applyEdit: the apply hooks run, an undo step named by pendingText may be
 * pushed, and the listener gets onComplete. Every lifecycle callback also emits into a
 * BehaviorSubject that bindToLifecycle uses, and the SensorsData helper is told of clicks, resume
 * and visibility changes.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.media3.EditorManager
import app.playback.PlaybackController
import com.soldaza.R
import com.soldaza.phone.business.track.TrackEventUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import com.cydalin.mid.base.Clip
import org.json.JSONObject

/**
 * 剪辑编辑面板基类
 *
 * ### 子类必须实现
 * - [getLayoutId] : 返回布局资源 ID
 * - [initViews]   : 在 onViewCreated 中调用
 */
abstract class BaseBottomDialog2 : Fragment {

    /**
     * Told how the panel ended: onClose as the last step of onCancel, onComplete as the last step
     * of applyEdit.
     */
    interface CompleteListener {
        fun onClose()
        fun onComplete()
    }

    var listener: CompleteListener? = null
        private set

    /**
     * The listener's setter is private, so this is the way to set it; without it both flows run
     * with no callback.
     */
    fun setCompleteListener(completeListener: CompleteListener) {
        listener = completeListener
    }

    @JvmField var closeButton: ImageView? = null // 关闭按钮
    @JvmField var completeButton: ImageView? = null // 完成按钮
    /**
     * closeView and imageView hold the same object as closeButton, and completeView the same as
     * completeButton. All stay null when the layout lacks the ids, so each click wiring in
     * onViewCreated is guarded.
     */
    @JvmField var closeView: View? = null
    @JvmField var completeView: View? = null
    /** A view of the panel to post UI work to once it is laid out (the close button). */
    @JvmField var imageView: ImageView? = null
    /**
     * The click handler toggles it; applyEdit reads it and runs onApplyAllChecked only when it is
     * present and checked.
     */
    var applyAllCheck: CheckedTextView? = null // 全局应用选择
        private set
    /**
     * Sent as the properties of the material_edit_apply event when non-null at apply time.
     * setClickTrackParams, trackEvent and trackDownload each overwrite it, so the last call wins.
     */
    var trackData: JSONObject? = null
    /**
     * Undo name for the next apply. A non-empty value makes applyEdit push an undo step and sync,
     * and then it is emptied. onCancel empties it without pushing.
     */
    var pendingText: String = ""

    /** 保存传入 Clip 的副本。 */
    open var clip: Clip<*>? = null
        set(value) {
            // Stores what value.copy() returns, cast to Clip<*>, rather than the object passed in;
            // null clears it.
            field = if (value != null) value.copy() as Clip<*> else null
        }

    /** 当前作用的 Clip，设置时同步更新 [clipMid]。 */
    open var currentClip: Clip<*>? = null
        set(value) {
            // For example, a clip whose getMid() is 7 sets clipMid to 7, and null sets it to -1.
            field = value
            // 顺便更新一下 mid
            clipMid = value?.getMid() ?: -1
        }

    // 当前 Clip 的 mid，无 Clip 时为 -1
    var clipMid: Int = -1
        private set

    /**
     * Written by the two-argument constructor, by setFirstTabList and setSubViews (selectedIds),
     * and by setSecondTabList and setFootViews (lockedIds). This class only stores them.
     */
    var selectedIds: List<Int>? = null
    var lockedIds: List<Int>? = null

    /**
     * Gets one FragmentEvent from each lifecycle callback. Being a BehaviorSubject, it replays the
     * latest event, and bindFragment uses that event to pick the one that ends a stream.
     */
    private val lifecycle: io.reactivex.subjects.BehaviorSubject<FragmentEvent> =
        io.reactivex.subjects.BehaviorSubject.create<FragmentEvent>()

    constructor()

    constructor(selectedIds: List<Int>?, lockedIds: List<Int>?) : this() {
        this.selectedIds = selectedIds
        this.lockedIds = lockedIds
    }

    abstract fun getLayoutId(): Int
    open fun initViews(view: View) { initView(view) }

    /** 子类可覆写：面板关闭（取消）时的额外清理。*/
    open fun onCloseCleanup() {}

    // 更新当前 Clip，传入 null 时保持不变
    open fun updateCurrentClip(newClip: Clip<*>?) {
        // A null clip leaves currentClip, clipMid and the hooks untouched. Otherwise the three
        // hooks run in the order onClipChanged, onClipUpdated, onClipBound, all with the same
        // clip.
        if (newClip != null) {
            currentClip = newClip
            clipMid = newClip.getMid()
            @Suppress("UNCHECKED_CAST")
            (newClip as Clip<Any>).let { onClipChanged(it); onClipUpdated(it); onClipBound(it) }
        }
    }

    /**
     * 取消
     */
    open fun onCancel() {
        // Order: onCancelled, onDialogCancel, onRestoreClip, onResumeData, applyOriginalMotion,
        // onCloseCleanup. The listener hears onClose only after all of these hooks have run and
        // pendingText has been emptied.
        onCancelled()
        onDialogCancel()
        onRestoreClip()
        onResumeData()
        applyOriginalMotion()
        onCloseCleanup()
        pendingText = ""
        if (listener != null) {
            listener!!.onClose()
        }
    }

    @SensorsDataInstrumented
    private fun onCloseClicked(view: View?) {
        // Cancels first, then reports the click to the analytics helper.
        onCancel()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onCompleteClicked(view: View?) {
        applyEdit()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onApplyAllClicked(view: View?) {
        // Only flips the check state; nothing is applied until applyEdit runs.
        if (applyAllCheck != null) {
            applyAllCheck!!.toggle()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    open fun applyEdit() {
        // Subclass writes (onBeforeApply, commitChanges, applyChanges, refreshChildFragments)
        // finish before the apply-all pass, the undo push and the listener callback.
        onBeforeApply()
        commitChanges()
        applyChanges()
        refreshChildFragments()

        // 如果勾选了 "全局应用"
        if (applyAllCheck != null && applyAllCheck!!.isChecked()) {
            onApplyAllChecked()
        }

        // 保存 Undo 名称并同步刷新
        if (pendingText.length > 0) {
            // An empty pendingText skips both the undo push and the sync. Otherwise the sync gets
            // true and a Runnable that restarts playback.
            EditorManager.getEditManager().pushUndoName(pendingText)
            EditorManager.getEditManager()
                .syncNleWithCallback(true, Runnable { PlaybackController.getInstance().restart() })
            pendingText = ""
        }
        if (trackData != null) {
            TrackEventUtils.trackEvent("material_edit_apply", trackData)
        }
        if (listener != null) {
            listener!!.onComplete()
        }
    }

    // 子类可覆写: 点击确认按钮后最先调用
    open fun onBeforeApply() {}

    // 子类可覆写: "全局应用"被勾选时的回调
    open fun onApplyAllChecked() {}

    open fun onEditReset() {}

    /**
     * Start-up callbacks emit their event after super; teardown callbacks (onPause through
     * onDetach) emit before super.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifecycle.onNext(FragmentEvent.ATTACH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.onNext(FragmentEvent.CREATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.onNext(FragmentEvent.CREATE_VIEW)

        closeButton = view.findViewById<ImageView>(R.id.iv_close)
        completeButton = view.findViewById<ImageView>(R.id.iv_complete)
        closeView = closeButton
        imageView = closeButton
        completeView = completeButton
        applyAllCheck = view.findViewById<CheckedTextView>(R.id.check_apply_all)

        if (closeButton != null) {
            closeButton!!.setOnClickListener(View.OnClickListener { v: View? ->
                this@BaseBottomDialog2.onCloseClicked(v)
            })
        }
        if (completeButton != null) {
            completeButton!!.setOnClickListener(View.OnClickListener { v: View? ->
                this@BaseBottomDialog2.onCompleteClicked(v)
            })
        }
        if (applyAllCheck != null) {
            applyAllCheck!!.setOnClickListener(View.OnClickListener { v: View? ->
                this@BaseBottomDialog2.onApplyAllClicked(
                    v
                )
            })
        }

        // Runs after the buttons are found and wired, so subclass setup can read closeButton,
        // completeButton and applyAllCheck.
        onViewCreated(view)
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        lifecycle.onNext(FragmentEvent.START)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        lifecycle.onNext(FragmentEvent.RESUME)
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
        // After the RESUME event and its tracking, the hooks run in the order onShow,
        // onDialogResume, refreshFromEditor, onResumeClip.
        onShow()
        onDialogResume()
        refreshFromEditor()
        onResumeClip()
    }

    override fun onPause() {
        lifecycle.onNext(FragmentEvent.PAUSE)
        onDialogPause()
        super.onPause()
    }

    override fun onStop() {
        lifecycle.onNext(FragmentEvent.STOP)
        super.onStop()
    }

    override fun onDestroyView() {
        lifecycle.onNext(FragmentEvent.DESTROY_VIEW)
        // The teardown hooks run before super.onDestroyView, while the view still exists.
        onDismissed()
        releaseListeners()
        onRelease()
        onPageExit()
        onDestroyDialog()
        onCloseEditor()
        // The listener is cleared on both sides of super.onDestroyView.
        listener = null
        super.onDestroyView()
        listener = null
    }

    override fun onDestroy() {
        lifecycle.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    override fun onDetach() {
        lifecycle.onNext(FragmentEvent.DETACH)
        super.onDetach()
    }

    /**
     * A stream composed with this completes at the event that pairs with the latest one emitted;
     * for example, subscribed after RESUME, it ends at PAUSE.
     */
    open fun <T> bindToLifecycle(): com.trello.rxlifecycle2.LifecycleTransformer<T> {
        return RxLifecycleAndroid.bindFragment<T>(
            lifecycle
        )
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    // The panels' own names for the hooks above; each panel overrides the one it uses.

    /** Builds the views after the base views are bound (by default [initViews]). */
    open fun onViewCreated(view: View) { initViews(view) }

    open fun initView(view: View) { initContentView(view) }

    /** The current clip changed ([updateCurrentClip]). */
    open fun onClipChanged(clip: Clip<Any>?) {}
    open fun onClipUpdated(clip: Clip<Any>?) {}
    open fun onClipBound(clip: Clip<Any>?) {}

    /** Cancel: put the clip back as it was handed in. */
    open fun onRestoreClip() {}
    open fun onResumeData() {}
    open fun applyOriginalMotion() {}

    /** Apply: write the edit onto the timeline clip. */
    open fun commitChanges() {}
    open fun applyChanges() {}

    /** The panel is shown again. */
    open fun onDialogResume() {}
    open fun refreshFromEditor() {}
    open fun onResumeClip() {}

    /** The panel's view is going away. */
    open fun releaseListeners() {}
    open fun onRelease() {}
    open fun onPageExit() {}
    open fun onDestroyDialog() {}
    open fun onCloseEditor() {}

    open fun onCancelled() {}
    open fun onShow() {}
    /**
     * onResume also calls onDialogResume, so a panel overriding it reacts to both.
     */
    open fun onHostResume() { onDialogResume() }
    open fun onDismissed() {}
    open fun refresh() {}

    /**
     * A null clip is ignored, as in updateCurrentClip.
     */
    open fun updateClip(clip: Clip<*>?) { updateCurrentClip(clip) }

    fun getSelectedClip(): Clip<*>? = currentClip

    fun getCallback(): CompleteListener? = listener

    fun setFirstTabList(ids: List<Int>?) { selectedIds = ids }

    fun setSecondTabList(ids: List<Int>?) { lockedIds = ids }

    /** The properties of the "material_edit_apply" event (see [trackData]). */
    fun setClickTrackParams(data: JSONObject?) { trackData = data }

    fun trackEvent(data: JSONObject?) { trackData = data }

    fun trackDownload(data: JSONObject?) { trackData = data }

    /**
     * Same effect as onCancelAction: it only names the undo step for the next applyEdit.
     */
    fun notifyEditChanged(name: String) { pendingText = name }

    fun updateTitle(title: String?) { setDialogTitle(title) }
    open fun refreshChildFragments() {}

    /** The mid of the clip being edited, -1 without one. */
    open fun getClipId(): Int = clipMid

    /**
     * Returns clipMid, the same as getClipId, and -1 when no clip is set.
     */
    open fun getSelectedIndex(): Int = clipMid

    /** The copy of the clip as it was handed in. */
    fun getOriginalClip(): Clip<*>? = clip

    /** The copy taken when the panel opened: the panels edit it and put it back on cancel. */
    fun getEditClip(): Clip<*>? = clip

    /**
     * The same value as getSelectedClip.
     */
    fun getEditingClip(): Clip<*>? = currentClip

    fun getCloseListener(): CompleteListener? = listener

    /** Shows the title in the panel's title view, when its layout has one. */
    fun setDialogTitle(title: String?) {
        // Does nothing before the view exists, after it is destroyed, or when the layout has no
        // tv_title.
        view?.findViewById<android.widget.TextView>(R.id.tv_title)?.text = title
    }

    open fun setTitle(title: String) { setDialogTitle(title) }

    fun setSelectedText(text: String) { setDialogTitle(text) }

    /** Names the undo step of the choice that follows (see [pendingText]). */
    fun onCancelAction(name: String) { pendingText = name }

    // The canvas and progress panels' names: content setup, cancel, pause, tips, menu id lists.
    open fun initContentView(view: View) {}
    open fun onDialogCancel() {}
    open fun onDialogPause() {}
    fun showTip(text: String?) { app.util6.ToastUtils.showToast(context, text) }
    /**
     * Same fields as setFirstTabList and setSecondTabList.
     */
    fun setSubViews(ids: List<Int>?) { selectedIds = ids }
    fun setFootViews(ids: List<Int>?) { lockedIds = ids }
}
