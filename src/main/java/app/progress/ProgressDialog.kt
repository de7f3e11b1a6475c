/*
 * Runs the bottom-sheet dialog for editing a progress-bar overlay, with a two-page ViewPager2 for
 * segment marks and style, and a strip that passes horizontal drags to a timeline in the host
 * activity. An observer on the ViewModel's clip list switches between an empty-state tip and the
 * pager with its tabs. segmentProgress, set through updateSegmentButton, decides whether the
 * button adds or deletes a mark. onViewCreated saves a copy of the editor's data source for
 * confirmExit to diff against. onDialogResume clears the editor's progress clips and re-adds the
 * copies stored by the three setters, so those setters must run before resume for their clips to
 * come back.
 */
package app.progress

import android.os.Bundle
import android.transition.TransitionManager
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.dialog.BaseBottomDialog2
import app.media3.EditorManager
import com.soldaza.R
import com.soldaza.phone.business.track.TrackEventUtils
import com.google.android.material.appbar.AppBarLayout
import com.cydalin.mid.base.Clip
import com.cydalin.mid.base.NonLinearEditingDataSource
import com.cydalin.mid.progress.ProgressClip
import com.cydalin.mid.text.TextClip
import com.cydalin.mid.utils.CollectionUtils
import dialog.CommonDialog
import app.sticker3.ResourceUtils
import com.soldaza.phone.ui.edit.progress.ProgressStyleFragment

/**
 * Acts as its own View.OnClickListener, so the add button, both tabs and the clear label all go
 * through one onClick that branches on view id.
 */
class ProgressDialog() : BaseBottomDialog2(), View.OnClickListener {

    private lateinit var viewPager: ViewPager2
    private lateinit var clTab: ConstraintLayout
    private lateinit var tvTabSegment: TextView
    private lateinit var tvTabStyle: TextView
    private lateinit var tvClearSegment: TextView
    private var addSegmentButton: ImageButton? = null
    private lateinit var tvEmptyTips: TextView
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var transparentView: View

    private lateinit var progressSegmentFragment: ProgressSegmentFragment
    private lateinit var progressStyleFragment: ProgressStyleFragment

    /**
     * -1.0 means no segment is targeted; any value of 0 or more turns the button into delete and
     * makes a click remove the segment near that value.
     */
    private var segmentProgress: Double = -1.0

    /**
     * Set at the end of onViewCreated and used only by confirmExit; stays null if the editor had
     * no current data source.
     */
    private var originalDataSource: NonLinearEditingDataSource? = null

    /**
     * Set only through setProgressClip, held with writeback on, and re-added to the editor on
     * every resume together with the two lists below.
     */
    private var progressClip: ProgressClip? = null
    private var primaryClips: ArrayList<Clip<*>>? = null
    private var secondaryClips: ArrayList<Clip<*>>? = null

    companion object {
        /**
         * 创建一个新的 ProgressDialog 实例。
         *
         * @param transparentViewHeight 透明视图高度
         * @param playerWidth 播放器宽度
         * @param playerHeight 播放器高度
         * @param timelineViewId 时间轴视图ID
         * @return ProgressDialog
         */
        @JvmStatic
        fun newInstance(
            transparentViewHeight: Int,
            playerWidth: Int,
            playerHeight: Int,
            timelineViewId: Int
        ): ProgressDialog {
            // These single-element lists go to the secondary constructor, which hands them to the
            // base dialog's setSubViews and setFootViews.
            val subViews = listOf(8)
            val footViews = listOf(18)
            val dialog = ProgressDialog(subViews, footViews)
            // Sizes and the timeline id travel in the arguments Bundle, which the fragment
            // framework restores when it recreates the fragment.
            val args = Bundle()
            args.putInt("transparent_view_height", transparentViewHeight)
            args.putInt("player_width", playerWidth)
            args.putInt("player_height", playerHeight)
            args.putInt("timeline_view_id", timelineViewId)
            dialog.arguments = args
            return dialog
        }
    }

    constructor(subViews: List<Int>, footViews: List<Int>) : this() {
        setSubViews(subViews)
        setFootViews(footViews)
    }

    /**
     * Ignores confirmExit's result; either way the dialog closes or a confirmation prompt decides.
     */
    fun onBackPressed() {
        confirmExit()
    }

    override fun onViewCreated(view: View) {
        setDialogTitle(ResourceUtils.getResourcesString(R.string.bottom_toolbar_progress))

        val coordinatorLayout: CoordinatorLayout = view.findViewById(R.id.coordinator_progress)

        viewPager = view.findViewById(R.id.vp_progress)
        addSegmentButton = view.findViewById(R.id.ib_add_segment)
        tvTabSegment = view.findViewById(R.id.tv_tab_segment)
        tvTabStyle = view.findViewById(R.id.tv_tab_style)
        tvClearSegment = view.findViewById(R.id.tv_clear_segment)
        clTab = view.findViewById(R.id.cl_tab)
        tvEmptyTips = view.findViewById(R.id.tv_empty_tips)
        appBarLayout = view.findViewById(R.id.progress_appbar)
        transparentView = view.findViewById(R.id.transparent_view)

        // Marks the segment tab selected to match the pager's first page before any page callback
        // runs.
        tvTabSegment.isSelected = true


        addSegmentButton!!.setOnClickListener(this)
        tvTabSegment.setOnClickListener(this)
        tvTabStyle.setOnClickListener(this)
        tvClearSegment.setOnClickListener(this)

        // Must come after transparentView is found above, because the gesture setup resizes it and
        // puts its touch listener on it.
        setupTimelineGesture()

        progressSegmentFragment = ProgressSegmentFragment()
        progressStyleFragment = ProgressStyleFragment()

        // Swiping is off, so pages change only when onClick sets currentItem from a tab tap.
        viewPager.isUserInputEnabled = false
        // With two pages, a limit of 1 keeps both fragments created, so the page not shown keeps
        // its state.
        viewPager.offscreenPageLimit = 1
        viewPager.adapter = ProgressFragmentAdapter(
            this,
            arrayOf<Fragment>(progressSegmentFragment, progressStyleFragment)
        )

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                tvTabSegment.isSelected = position == 0
                tvTabStyle.isSelected = position == 1

                // Clones the tab bar's current constraints, pins the indicator's start and end to
                // the chosen tab, then applies the set back to clTab.
                val constraintSet = ConstraintSet()
                constraintSet.clone(clTab)

                if (position == 0) {
                    constraintSet.connect(
                        R.id.view_tab_indicator, ConstraintSet.START,
                        R.id.tv_tab_segment, ConstraintSet.START
                    )

                    constraintSet.connect(
                        R.id.view_tab_indicator, ConstraintSet.END,
                        R.id.tv_tab_segment, ConstraintSet.END
                    )
                } else {

                    constraintSet.connect(
                        R.id.view_tab_indicator, ConstraintSet.START,
                        R.id.tv_tab_style, ConstraintSet.START
                    )

                    constraintSet.connect(
                        R.id.view_tab_indicator, ConstraintSet.END,
                        R.id.tv_tab_style, ConstraintSet.END
                    )

                }

                constraintSet.applyTo(clTab)

                TransitionManager.beginDelayedTransition(clTab)


            }
        })

        val viewModel = ViewModelProvider(this).get(
            ProgressViewModel::class.java
        )

        // getInt yields 0 for a key that is missing, so an absent size reaches the ViewModel as 0.
        arguments?.apply {
            viewModel.heightLiveData.setValue(getInt("player_height"))
            viewModel.widthLiveData.setValue(getInt("player_width"))

        }

        // Null or empty list: tip shown, pager hidden, tabs and clear label gone, button shows the
        // add icon, app bar expanded and fixed. segmentProgress is not reset here, so a later
        // non-empty list brings the delete icon back if it is still 0 or more. Non-empty list: the
        // button follows segmentProgress and the header gets scroll and snap.
        viewModel.clipsLiveData.observe(this){
            if (it.isNullOrEmpty()){
                viewPager.visibility = View.INVISIBLE
                clTab.visibility = View.GONE
                tvEmptyTips.visibility = View.VISIBLE
                tvClearSegment.visibility = View.GONE
                addSegmentButton?.setImageResource(R.drawable.ic_add_progress_segment)
                appBarLayout.setExpanded(true)

                val layoutParams = appBarLayout.getChildAt(0).layoutParams as AppBarLayout.LayoutParams
                layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
            }else{
                updateSegmentButton(segmentProgress)

                viewPager.visibility = View.VISIBLE
                clTab.visibility = View.VISIBLE
                tvEmptyTips.visibility = View.GONE
                tvClearSegment.visibility = View.VISIBLE

                val layoutParams = appBarLayout.getChildAt(0).layoutParams as AppBarLayout.LayoutParams
                layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP

            }
        }

        originalDataSource =
            EditorManager.getEditManager().currentDataSource()?.copy()
    }

    /**
     * Lets the style fragment record its tracking event before the base class pauses.
     */
    override fun onDialogPause() {
        refreshStyleFragment()
        super.onDialogPause()
    }

    /**
     * Editor progress clips are always cleared and the timeline always synced. Stored clips come
     * back only if a progress clip and at least one primary clip exist: the progress clip without
     * fitting, then primary, then secondary. Tracking runs only in that case, which keeps
     * reportProgressTrack from reading an empty list.
     */
    override fun onDialogResume() {
        super.onDialogResume()
        EditorManager.getEditManager().removeAllProgressClips()
        if (null != progressClip && !CollectionUtils.isEmpty(primaryClips)) {
            EditorManager.getEditManager().addClipWithoutFit(progressClip)
            EditorManager.getEditManager().addClips(primaryClips)
            EditorManager.getEditManager().addClips(secondaryClips)
            reportProgressTrack()
        }
        EditorManager.getEditManager().syncTimeline(false)
    }

    /**
     * Does nothing without arguments. The strip's height defaults to 100 if none is given. If the
     * timeline id does not resolve in the activity, the strip gets no touch listener.
     */
    fun setupTimelineGesture() {
        arguments?.let { args ->
            // 设置透明视图高度
            transparentView.layoutParams.height =
                args.getInt("transparent_view_height", 100)
            transparentView.requestLayout()

            // 获取时间轴视图
            val timelineViewId = args.getInt("timeline_view_id")
            val timelineView = requireActivity().findViewById<View>(timelineViewId)

            if (timelineView != null) {
                // 创建手势监听器
                val timelineListener = TimelineTouchListener(timelineView)
                val gestureDetector = GestureDetector(requireContext(), timelineListener)

                // 设置触摸事件监听
                transparentView.setOnTouchListener { _, event ->
                    // 处理 ACTION_UP 或 ACTION_CANCEL
                    if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)
                        && timelineListener.isDispatched()) {
                        // Once a scroll or fling has sent the opening down event to the timeline,
                        // the matching up or cancel must follow, or the timeline would see a
                        // gesture that never ends.
                        timelineListener.getTimelineView().dispatchTouchEvent(event)
                    }

                    // 传递给 GestureDetector 处理
                    gestureDetector.onTouchEvent(event)
                }
            }
        }
    }

    /**
     * Compares the editor's current data source with the snapshot from onViewCreated. For a
     * diffState of -1 or 0 the dialog cancels at once and returns false. Any other state opens a
     * prompt whose positive button cancels the dialog, and the method returns true.
     */
    fun confirmExit(): Boolean {
        val current =
            EditorManager.getEditManager().currentDataSource()
        val diffNode =
            EditorManager.getEditManager().diffDataSource(originalDataSource, current)

        if (diffNode.diffState == -1 || diffNode.diffState == 0){
            onCancel()
            return false
        }

        CommonDialog.Builder(context)
            .setMessage(R.string.progress_bar_exit_tips)
            .setPositiveButton(R.string.common_yes) { dialog, which ->
                onCancel()
            }.setCancelable(true).build().show()
        return true
    }

    /**
     * A null clip leaves any earlier progressClip in place; otherwise the stored copy is put in
     * writeback mode.
     */
    fun setProgressClip(clip: ProgressClip?) {
        clip?.let {
            progressClip = it.copy()
            progressClip!!.setWriteback(true)
        }
    }

    /**
     * Always replaces the list, so null gives an empty list. Only clips whose fatherMid is above 0
     * are copied, each in writeback mode; setPrimaryClips filters the same way.
     */
    fun setSecondaryClips(clips: List<Clip<*>>?) {
        secondaryClips = ArrayList<Clip<*>>()
        if (null != clips) {
            for (clip in clips) {
                if (clip.fatherMid > 0) {
                    val copyClip = clip.copy() as Clip<*>
                    copyClip.setWriteback(true) // 设置为回写模式
                    secondaryClips!!.add(copyClip)
                }
            }
        }
    }

    fun setPrimaryClips(clips: List<Clip<*>>?) {
        primaryClips = ArrayList<Clip<*>>()
        if (null != clips) {
            for (clip in clips) {
                if (clip.fatherMid > 0) {
                    val copyClip = clip.copy() as Clip<*>
                    copyClip.setWriteback(true) // 设置为回写模式
                    primaryClips!!.add(copyClip)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ib_add_segment -> {

                // At 0 or more the button is in delete mode, so the segment near that position is
                // removed; otherwise a mark is added at the current time and the add is tracked.
                if (segmentProgress >= 0){
                    progressSegmentFragment.deleteSegmentNear(segmentProgress)
                }else{
                    progressSegmentFragment.addMarkAtCurrentTime()
                    TrackEventUtils.trackKeyValue("progressbar_data", "button",
                        "segment")
                }
            }
            R.id.tv_tab_segment -> {
                viewPager.currentItem = 0
                TrackEventUtils.trackKeyValue("progressbar_data", "button",
                    "tab:mark")
            }

            R.id.tv_tab_style -> {
                viewPager.currentItem = 1
                TrackEventUtils.trackKeyValue("progressbar_data", "button",
                    "tab:style")

                // Closes the segment page's keyboard and input when moving to the style page.
                progressSegmentFragment.hideKeyboardAndInput()
            }

            R.id.tv_clear_segment -> {
                progressSegmentFragment.confirmClearAll()
                // Puts the button back in add mode right after the clear is requested, without
                // waiting for the fragment's confirmation.
                updateSegmentButton(-1.0)
                TrackEventUtils.trackKeyValue("progressbar_data", "button",
                    "empty")
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_bottom_progress

    /**
     * Stores the position for onClick and the clip observer and sets the matching icon, e.g. 0.0
     * shows delete and -1.0 shows add.
     */
    fun updateSegmentButton(progress: Double) {
        segmentProgress = progress
        addSegmentButton?.apply {
            if (progress >= 0) {
                setImageResource(R.drawable.ic_delete_progress_segment)
            } else {
                setImageResource(R.drawable.ic_add_progress_segment)
            }
        }
    }

    fun refreshStyleFragment() {
        progressStyleFragment.trackProgressEvent()
    }

    /**
     * Reads the text size from the first primary clip cast to TextClip, so it relies on the guard
     * in onDialogResume. The style number starts at 1 and changes only for a known slug, e.g.
     * "slug_progress_style_3" reports "style:3" and an unknown slug reports "style:1".
     */
    fun reportProgressTrack() {
        val size = primaryClips?.size
        val textSize = (primaryClips!![0] as TextClip).textSize
        val color = progressClip?.getFillColor()
        val imageClipId = progressClip?.getThumbnailPath()
        var style = 1
        val slug = progressClip?.getStyleSlug()
        if (slug != null) {
            when (slug) {
                "slug_progress_style_1" -> style = 1
                "slug_progress_style_2" -> style = 2
                "slug_progress_style_3" -> style = 3
            }
        }
        TrackEventUtils.trackKeyValue("progressbar_data_num",
            "progressbar_num",
            size.toString())
        TrackEventUtils.trackKeyValue("progressbar_style",
            "button",
            "size:$textSize,color:$color,image:$imageClipId,style:$style")
    }

    /**
     * Passes mainly horizontal gestures from the strip to the timeline. The dispatched flag makes
     * each gesture's first event (e1) reach the timeline only once, before the later events.
     */
    private inner class TimelineTouchListener(private val timelineView: View) : GestureDetector.SimpleOnGestureListener() {

        private var dispatched = false

        /**
         * 返回时间轴视图
         * @return View 时间轴视图
         */
        fun getTimelineView(): View = timelineView

        /**
         * 返回是否已经分发过事件
         * @return Boolean 是否已经分发
         */
        fun isDispatched(): Boolean = dispatched

        /**
         * Clears the flag at the start of each gesture so the next horizontal move sends its
         * opening event again.
         */
        override fun onDown(e: MotionEvent?): Boolean {
            dispatched = false  // 重置分发状态
            return super.onDown(e)
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent?,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // A fling counts as horizontal when |velocityX| exceeds |velocityY|, e.g. 800 against
            // -300. The parent is then told not to intercept, and the event is forwarded and
            // consumed. A vertical fling returns false and is left to the dialog.
            val parent = transparentView.parent
            // 判断水平或垂直滑动
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                // 水平滑动
                parent.requestDisallowInterceptTouchEvent(true)
                if (!dispatched) {
                    timelineView.dispatchTouchEvent(e1)
                    dispatched = true
                }
                // 分发事件给时间轴
                timelineView.dispatchTouchEvent(e2)
                // 拦截事件
                return true
            }

            return false
        }

        /**
         * Same test on the scroll distances, e.g. distanceX 12 against distanceY 5 is forwarded.
         * e2 is the latest move, so each scroll step passes the newest position to the timeline.
         */
        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            val parent = transparentView.parent
            // 判断水平或垂直滑动
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // 水平滑动
                parent.requestDisallowInterceptTouchEvent(true)
                if (!dispatched) {
                    timelineView.dispatchTouchEvent(e1)
                    dispatched = true
                }
                // 分发事件给时间轴
                timelineView.dispatchTouchEvent(e2)
                // 拦截事件
                return true
            }

            return false
        }
    }
}
