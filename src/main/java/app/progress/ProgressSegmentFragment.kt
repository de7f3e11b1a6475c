/*
 * Lets the user split a progress-bar clip into labelled segments, and edit, add or delete those
 * segments. Marks are stored as fractions in the ProgressClip's segmentPoints, from 0.0 to 1.0.
 * Each segment has one TextClip child, kept in segmentClips in x order and shown by
 * progressSegmentAdapter. Every edit writes the points and per-point frame offsets back into the
 * clip and republishes it through ProgressViewModel, whose clipLiveData observer rebuilds the
 * time-range labels. Tapping a label opens a custom input bar above the soft keyboard, and each
 * keystroke refits the selected segment's text.
 */
package app.progress

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.base2.AppContext
import app.config.StoragePaths
import dialog.CommonDialog
import app.media3.EditorManager
import app.keyboard.InputMethodHelper
import util.ScreenUtils
import app.util6.ToastUtils
import app.util2.SoftKeyboardPopup
import app.util2.TimeFormat
import com.soldaza.R
import com.soldaza.phone.business.track.TrackEventUtils
import com.cydalin.mid.base.ArrayF
import com.cydalin.mid.base.Clip
import com.cydalin.mid.base.PointF
import com.cydalin.mid.base.ProgressPresetStyle
import com.cydalin.mid.base.SizeF
import com.cydalin.mid.base.TimeRange
import com.cydalin.mid.media.MediaClip
import com.cydalin.mid.progress.ProgressClip
import com.cydalin.mid.text.TextClip

class ProgressSegmentFragment : Fragment(), SoftKeyboardPopup.VisibleFrameListener {

    private lateinit var rvSegment: RecyclerView
    private lateinit var progressSegmentAdapter: SegmentTextAdapter
    private lateinit var progressViewModel: ProgressViewModel
    /**
     * Text children of the current progress clip, in x order. Positions here must match the
     * adapter's item positions, because updateSegmentText and deleteSegment index both lists with
     * the same number.
     */
    private var segmentClips: MutableList<TextClip>? = null
    private var inputView: View? = null
    private var inputEditText: EditText? = null
    /**
     * Adapter position of the segment whose text is being edited. It is set when a label is
     * tapped, before the keyboard opens.
     */
    private var selectedIndex = 0
    private var keyboardHelper: SoftKeyboardPopup? = null
    /**
     * Time the input bar was last shown. onVisibleFrameChanged compares against it so that a zero
     * keyboard height reported within hideDelayMs of opening does not hide the bar.
     */
    private var inputOpenTime: Long = 0

    /**
     * Read when the fragment is constructed, so an edit manager and a current data source must
     * already exist then, or the !! throws.
     */
    private val totalFrame = EditorManager.getEditManager()!!.getCurrentDataSource()!!.totalFrame
    /**
     * Minimum gap from a new mark to a neighbouring interior mark: three seconds' worth of frames,
     * for example 90 at 30 fps.
     */
    private val minRangeFrames = AppContext.getInstance().frameRate * 3
    /**
     * Compared against the count of interior points (size minus the 0.0 and 1.0 ends), so at most
     * 14 marks and 15 segments.
     */
    private val maxSegmentCount = 14
    private val hideDelayMs = 100
    /**
     * Text shown when the input bar opened; the close button restores the segment to this value.
     */
    private var inputText = ProgressBarUtils.instance.getDescription()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvSegment = view as RecyclerView
        progressSegmentAdapter = SegmentTextAdapter()
        progressSegmentAdapter.addChildClickViewIds(R.id.ib_delete, R.id.tv_segment)
        // A delete tap removes that segment; a label tap records the position and then opens the
        // keyboard, so showInputView reads the right item.
        progressSegmentAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ib_delete -> deleteSegment(position)
                R.id.tv_segment -> {
                    selectedIndex = position
                    showKeyboard()
                }
            }
        }
        rvSegment.adapter = progressSegmentAdapter
        // Scoped to the parent fragment so sibling fragments share the same clip, style and colour
        // state.
        progressViewModel =
            ViewModelProvider(requireParentFragment()).get(ProgressViewModel::class.java)
        loadSegments()
    }

    /**
     * Sets up from the first ProgressClip in the data source, or creates one with a first mark
     * when none exists.
     */
    private fun loadSegments() {
        val clip = EditorManager.getEditManager()!!.getCurrentDataSource()?.clips?.firstOrNull {
            it is ProgressClip
        } as? ProgressClip
        // The observer is registered before clipLiveData is set below, so that assignment already
        // produces the range labels.
        progressViewModel.clipLiveData.observe(viewLifecycleOwner) { newClip ->
            onSegmentClipChanged(newClip)
        }
        if (clip != null) {
            segmentClips = ArrayList()
            EditorManager.getEditManager()!!.getCurrentDataSource()?.clips?.forEach {
                // Segment texts are the TextClips whose fatherMid equals the progress clip's mid;
                // they are sorted so list positions follow the bar's left-to-right order.
                if (it.fatherMid == clip.mid && it is TextClip) {
                    segmentClips!!.add(it)
                }
            }
            ProgressBarUtils.sortClips(segmentClips as ArrayList<TextClip>)
            progressSegmentAdapter.setNewData(segmentClips)
            progressViewModel.clipLiveData.value = clip
            // textLiveData carries the clip's thumbnailPath and indexLiveData its fillColor, the
            // same fields createDefaultProgressClip reads back from them.
            progressViewModel.textLiveData.value = clip.thumbnailPath
            progressViewModel.indexLiveData.value = clip.fillColor
            progressViewModel.clipsLiveData.value = segmentClips
        } else {
            addMarkAtCurrentTime()
        }
    }

    /**
     * Builds one "start~end" label per pair of adjacent points. For example, points [0.0, 0.5,
     * 1.0] with totalFrame 300 give frames 0 to 150 and 150 to 300, so two labels. A null clip or
     * null point data leaves the labels unchanged.
     */
    private fun onSegmentClipChanged(progressClip: ProgressClip?) {
        val segmentPoints = progressClip?.segmentPoints?.data ?: return
        val texts = mutableListOf<String>()
        for (i in 0 until segmentPoints.size - 1) {
            val start = TimeFormat.formatDuration(Math.round(segmentPoints[i] * totalFrame))
            val end = TimeFormat.formatDuration(Math.round(segmentPoints[i + 1] * totalFrame))
            texts.add("$start~$end")
        }
        progressSegmentAdapter.setSegmentTexts(texts)
        progressSegmentAdapter.notifyDataSetChanged()
    }

    /**
     * Adds a mark at the playhead, creating a default progress clip if needed. The playhead
     * becomes the fraction center = playPositionMs / trimLength. With no points yet, center 0.4
     * gives points [0.0, 0.4, 1.0] and two texts at 0.2 and 0.7, the middles of both halves.
     * Otherwise the mark goes into the segment containing it: the old text moves to the left half,
     * a new text goes at the right half's middle, and it is inserted right after.
     */
    fun addMarkAtCurrentTime() {
        val manager = EditorManager.getEditManager()
        val currentPosition: Long = manager!!.playPositionMs
        val clip = progressViewModel.clipLiveData.value ?: createDefaultProgressClip()
        val currentFrame = currentPosition.toDouble()
        val center = currentFrame / clip.trimLength
        // X centres of the TextClips to create for this mark; one or two entries.
        val originLengths = ArrayList<Double>()
        if (segmentClips == null) {
            segmentClips = ArrayList<TextClip>()
            progressSegmentAdapter.setNewData(segmentClips)
        }
        var insertIndex = -1
        // When the clip already has points, this is the clip's own list, so the add and sort below
        // change the clip directly.
        val segmentPoints = if (clip.segmentPoints != null && clip.segmentPoints.data != null) {
            clip.segmentPoints.data
        } else {
            ArrayList()
        }
        if (segmentPoints.size == 0) {
            segmentPoints.add(0.0)
            segmentPoints.add(1.0)
            // If center is exactly 0.0 or 1.0 no mark is added, and one text is placed at the
            // middle of the whole bar.
            if (!segmentPoints.contains(center)) {
                segmentPoints.add(1, center)
                originLengths.add(center / 2.0)
                originLengths.add((center + 1) / 2.0)
            } else {
                originLengths.add(0.5)
            }
        } else {
            // Refuses once 14 interior marks exist, before anything is changed.
            if (segmentPoints.size - 2 >= maxSegmentCount) {
                ToastUtils.showToast(requireContext(), R.string.progress_max_count_limit_toast)
                return
            }
            for (i in 1 until segmentPoints.size) {
                // Refuses a mark at the very start or end position, again before any change.
                if (currentPosition == 0L || currentPosition == totalFrame) {
                    ToastUtils.showToast(requireContext(), R.string.progress_bar_unable_mark_toast)
                    return
                }
                val current = segmentPoints[i]
                // The first point past center is the right end of the segment being split. For
                // example, points [0.0, 0.4, 1.0] with center 0.7 stop at i = 2: the old text
                // moves to 0.55, a new text goes at 0.85 and is inserted at index 2.
                if (current > center) {
                    val previous = segmentPoints[i - 1]
                    val firstSegment = previous == 0.0
                    val lastSegment = current == 1.0
                    // The gap check is skipped against the 0.0 and 1.0 ends, so only interior
                    // marks enforce minRangeFrames.
                    if (!firstSegment && currentFrame - previous * totalFrame < minRangeFrames ||
                        !lastSegment && current * totalFrame - currentFrame < minRangeFrames
                    ) {
                        ToastUtils.showToast(requireContext(), R.string.progress_min_range_limit_toast)
                        return
                    }
                    insertIndex = i
                    val newCenter = (previous + center) / 2
                    val currentCenter = (current + center) / 2
                    // The text of the split segment moves to the centre of its left half
                    segmentClips?.firstOrNull {
                        it.transformCenter.x > previous && it.transformCenter.x < current
                    }?.let {
                        // The matching clip in the edit manager is updated too, so the timeline
                        // sees the new position and not only this list's copy.
                        val mediaClip = manager.getClipById(it.mid)
                        it.transformCenter = PointF(newCenter, it.transformCenter.y)
                        mediaClip.transformCenter = it.transformCenter
                    }
                    originLengths.add(currentCenter)
                    break
                }
            }
            segmentPoints.add(center)
            segmentPoints.sort()
        }
        val newFactors = ArrayF()
        val newOriginLengths = ArrayF()
        val newLengthList = ArrayList<Double>()
        // Frame offset of every point except the final 1.0. For example, [0.0, 0.4, 1.0] with
        // totalFrame 300 gives [0, 120].
        segmentPoints.forEach { value ->
            if (value != 1.0) {
                newLengthList.add(value * totalFrame)
            }
        }
        newFactors.data = segmentPoints
        newOriginLengths.data = newLengthList
        clip.segmentPoints = newFactors
        clip.originSegmentLengths = newOriginLengths
        for (i in originLengths.indices) {
            val percent = originLengths[i]
            // In the first-mark case insertIndex stays -1 and both texts are appended in
            // left-to-right order. In the split case the single new text goes right after the
            // segment it was split from.
            val segmentClip = createSegmentClip(clip, percent)
            manager.addClipWithoutFit(segmentClip)
            if (insertIndex >= 0) {
                segmentClips!!.add(insertIndex, segmentClip)
            } else {
                segmentClips!!.add(segmentClip)
            }
        }
        // Each interior mark gets a child clip at the mark's x, tied to the progress clip's mid.
        // deleteSegment later finds it by that parent and x.
        if (segmentPoints.size > 2) {
            val slug = clip.styleSlug
            ProgressBarUtils.createMediaClip(
                slug,
                manager,
                PointF(center, clip.progressBarCenter.y),
                TimeRange(0, clip.trimLength - 1L),
                clip.transformScale.mHeight.toDouble(),
                clip.mid
            )
        }
        // Republishing the clip makes the observer rebuild the range labels.
        progressViewModel.clipLiveData.value = clip
        progressSegmentAdapter.notifyDataSetChanged()
        // Sorted after the insert so positions stay in x order for the adapter and for later
        // deletes.
        ProgressBarUtils.sortClips(segmentClips as ArrayList<TextClip>)
        progressViewModel.clipsLiveData.value = segmentClips
        refreshSegmentTexts()
    }

    /**
     * After confirmation, removes every progress clip and empties both segment lists. clipLiveData
     * becomes null, so the next addMarkAtCurrentTime starts again with a new default clip.
     */
    fun confirmClearAll() {
        CommonDialog.Builder(requireContext()).setMessage(R.string.progress_bar_clear_all)
            .setPositiveButton(R.string.common_yes, { dialog: DialogInterface, which: Int ->
                EditorManager.getEditManager()!!.removeAllProgressClips()
                progressSegmentAdapter.data.clear()
                progressViewModel.clipLiveData.value = null
                EditorManager.getEditManager()!!.syncTimeline(true)
                segmentClips?.clear()
                progressSegmentAdapter.notifyDataSetChanged()
                progressViewModel.clipsLiveData.value = segmentClips
            }).setCancelable(true).create().show()
    }

    /**
     * Makes a progress clip spanning the whole timeline. It starts from preset style 1, then takes
     * any style, fill colour and font already held in the view model. Sizes and radius are divided
     * by the player view height in pixels, so the presets' pixel values become fractions of the
     * player.
     */
    private fun createDefaultProgressClip(): ProgressClip {
        val factory = EditorManager.getEditManager()!!.getClipFactory()
        val clip = factory.createClip(
            StoragePaths.getOpenclProgressDir().path,
            18
        ) as ProgressClip
        clip.styleSlug = "slug_progress_style_1"
        clip.transformScale = SizeF(
            ProgressPresetStyle.PresetStyle1.widthRatio,
            ProgressPresetStyle.PresetStyle1.height.toDouble() / progressViewModel.playerViewHeight.value!!
        )
        clip.fillColor = ProgressPresetStyle.PresetStyle1.fillColor
        clip.bgColor = ProgressPresetStyle.PresetStyle1.bgColor
        clip.radius =
            (ProgressPresetStyle.PresetStyle1.radius.toDouble() / progressViewModel.playerViewHeight.value!!)
        clip.thumbnailScale =
            (ProgressPresetStyle.PresetStyle1.thumbSize.toDouble() / ProgressBarUtils.instance.getBarHeight())
        val _progressPresetStyle =
            progressViewModel.presetStyleLiveData.value as ProgressPresetStyle?
        if (_progressPresetStyle != null) {
            clip.styleSlug = _progressPresetStyle.slug
            clip.transformScale = SizeF(
                _progressPresetStyle.widthRatio,
                _progressPresetStyle.height.toDouble() / progressViewModel.playerViewHeight.value!!
            )
            clip.fillColor = _progressPresetStyle.fillColor
            clip.bgColor = _progressPresetStyle.bgColor
            clip.radius =
                _progressPresetStyle.radius.toDouble() / progressViewModel.playerViewHeight.value!!
        }
        // indexLiveData carries the fill colour; after any override it is written back so the view
        // model matches the clip.
        val _fillColor = progressViewModel.indexLiveData.value as Int?
        if (_fillColor != null) {
            clip.fillColor = _fillColor
        }
        progressViewModel.indexLiveData.value = clip.fillColor
        val _fontText = progressViewModel.textLiveData.value as String?
        if (_fontText != null) {
            clip.thumbnailPath = _fontText
        }
        clip.transformCenter = PointF(0.5, 0.95)
        // Covers frames 0 to totalFrame - 1, so originTrimLength is the full timeline length.
        clip.trimRange = TimeRange(0, totalFrame - 1)
        clip.originTrimLength = clip.trimRange.length()
        clip.progressBarCenter = PointF(0.5, 0.5)
        clip.setWriteback(true)
        ProgressBarUtils.instance.assignUpdating(true)
        EditorManager.getEditManager()!!.addClipWithoutFit(clip)
        return clip
    }

    /**
     * Places a segment text at the given x. For style 2 the text sits 10 dp above the player's
     * vertical middle, as a fraction of player height; other styles use the bar's own centre y.
     */
    private fun createSegmentClip(clip: ProgressClip, center: Double): TextClip {
        val y = if (clip.styleSlug.equals("slug_progress_style_2")) {
            0.5 - ScreenUtils.dpToPx(AppContext.getContext(), 10) * 1.0 /
                    progressViewModel.playerViewHeight.value!!
        } else {
            clip.progressBarCenter.y
        }
        return ProgressBarUtils.createTextClip(
            clip,
            center, y, progressViewModel.durationLiveData.value!!.toDouble()
        )
    }

    /**
     * Deletes the segment whose text centre is the last one left of x with the next one right of
     * x. With two or fewer segments it always deletes the first; if no pair straddles x, nothing
     * is deleted.
     */
    fun deleteSegmentNear(x: Double) {
        if (progressSegmentAdapter.itemCount <= 0) {
            return
        } else if (progressSegmentAdapter.itemCount <= 2) {
            deleteSegment(0)
            return
        }
        for (i in 0..progressSegmentAdapter.itemCount - 2) {
            if (((progressSegmentAdapter.getItem(i) as TextClip).transformCenter.x) < x && ((progressSegmentAdapter.getItem(
                    i + 1
                ) as TextClip).transformCenter.x) > x
            ) {
                deleteSegment(i)
                return
            }
        }
    }

    /**
     * Merges a segment into a neighbour by removing one boundary point and re-centring the
     * neighbour's text over the merged range. With only one segment, or no interior points, it
     * asks to clear everything instead.
     */
    private fun deleteSegment(position: Int) {
        TrackEventUtils.trackEvent(
            "progressbar_data",
            "button",
            "delete"
        )
        val size = progressSegmentAdapter.itemCount
        val nextClip: TextClip? = if (position + 1 < size) {
            progressSegmentAdapter.getItem(position + 1) as TextClip
        } else {
            null
        }
        val lastClip: TextClip? = if (position - 1 >= 0 && position - 1 < size) {
            progressSegmentAdapter.getItem(position - 1) as TextClip
        } else {
            null
        }
        val clip = progressViewModel.clipLiveData.value
        if (clip != null) {
            val factors = clip.segmentPoints
            if (factors == null) {
                return
            }
            // Takes the first point right of the deleted text's centre, i.e. that segment's right
            // end.
            if (size > 1 && factors.data.size > 2) {
                if (position < 0 || position >= size) {
                    return
                }
                val segment = progressSegmentAdapter.getItem(position) as TextClip
                EditorManager.getEditManager()!!.removeClip(segment as Clip<*>)
                val segmentX = segment.transformCenter.x
                for (i in 0..factors.data.size) {
                    if (factors.data[i] > segmentX) {
                        // When a later segment exists, the right end is removed and the next text
                        // centres over [data[i-1], data[i+1]]. For example, points [0.0, 0.4, 0.7,
                        // 1.0] with the text at 0.55 deleted: i = 2, the next text moves to 0.7,
                        // and the points become [0.0, 0.4, 1.0].
                        if (nextClip != null) {
                            val nextMediaClip =
                                EditorManager.getEditManager()!!.getClipById(nextClip.mid)
                            nextMediaClip?.let {
                                val start = factors.data[i - 1].toDouble()
                                val end = factors.data[i + 1].toDouble()
                                val centerX = (start + end) / 2
                                it.transformCenter = PointF(centerX, it.transformCenter.y)
                            }
                            val removeX = factors.data[i]
                            factors.data.removeAt(i)
                            // Removes the mark child clip at the dropped point's x: same parent
                            // mid, exact x match, first match only.
                            val mediaClips =
                                EditorManager.getEditManager()!!.getCurrentDataSource()!!
                                    .getClipsByLevel(9901)
                            for (mediaClip in mediaClips) {
                                if (mediaClip !is MediaClip) continue
                                if (mediaClip.fatherMid == progressViewModel.clipLiveData.value!!.mid) {
                                    if (mediaClip.transformCenter.x == removeX) {
                                        EditorManager.getEditManager()!!.removeClip(mediaClip)
                                        break
                                    }
                                }
                            }
                        } else if (lastClip != null) {
                            val lastMediaClip =
                                EditorManager.getEditManager()!!.getClipById(lastClip.mid)
                            lastMediaClip?.let {
                                val centerX = (factors.data[factors.data.size - 3] + 1) / 2.0
                                it.transformCenter = PointF(centerX, it.transformCenter.y)
                            }
                            val removeX = factors.data[i - 1]
                            factors.data.removeAt(i - 1)
                            val mediaClips =
                                EditorManager.getEditManager()!!.getCurrentDataSource()!!
                                    .getClipsByLevel(9901)
                            for (mediaClip in mediaClips) {
                                if (mediaClip !is MediaClip) continue
                                if (mediaClip.fatherMid == progressViewModel.clipLiveData.value!!.mid) {
                                    if (mediaClip.transformCenter.x == removeX) {
                                        EditorManager.getEditManager()!!.removeClip(mediaClip)
                                        break
                                    }
                                }
                            }
                        }
                        break
                    }
                }
                segmentClips?.removeAt(position)
                progressViewModel.clipsLiveData.value = segmentClips
                // Setting the same value again still notifies the observer, so the range labels
                // update from the point list changed above.
                progressViewModel.clipLiveData.value = progressViewModel.clipLiveData.value
                val newFactors = factors.copy()
                val newOriginLengths = ArrayF()
                val newLengthList = ArrayList<Double>()
                newFactors.data.forEach { value ->
                    if (value != 1.0) {
                        newLengthList.add(value * totalFrame)
                    }
                }
                newOriginLengths.data = newLengthList
                progressViewModel.clipLiveData.value?.segmentPoints = newFactors
                progressViewModel.clipLiveData.value?.originSegmentLengths = newOriginLengths
                // The two texts now next to the merged range are refitted, since their segment
                // widths changed.
                if (position - 1 >= 0 && position - 1 < segmentClips!!.size) {
                    segmentClips?.get(position - 1)?.let {
                        ProgressBarUtils.fitTextToSegment(
                            it.progressText, it.textSize, it,
                            progressViewModel.clipLiveData.value!!, position - 1,
                            progressViewModel.playerViewWidth.value!!
                        )
                    }
                }
                if (position >= 0 && position < segmentClips!!.size) {
                    segmentClips?.get(position)?.let {
                        ProgressBarUtils.fitTextToSegment(
                            it.progressText, it.textSize, it,
                            progressViewModel.clipLiveData.value!!, position,
                            progressViewModel.playerViewWidth.value!!
                        )
                    }
                }
                EditorManager.getEditManager()!!.syncTimeline(true)
            } else {
                confirmClearAll()
            }
        }
    }

    /**
     * Refits every segment text to its segment width. When durationLiveData holds a value it is
     * used as the size; otherwise each clip keeps its own textSize.
     */
    private fun refreshSegmentTexts() {
        val _progressClip = progressViewModel.clipLiveData.value
        segmentClips!!.forEachIndexed { index, segmentClip ->
            val textSize = if (progressViewModel.durationLiveData.value != null) {
                progressViewModel.durationLiveData.value!! * 1.0
            } else {
                segmentClip.textSize
            }
            ProgressBarUtils.fitTextToSegment(
                segmentClip.progressText, textSize, segmentClip,
                _progressClip, index,
                progressViewModel.playerViewWidth.value!!
            )
        }
        EditorManager.getEditManager()!!.syncTimeline(false)
    }

    /**
     * The frame listener is created and shown once and reused; only the keyboard request repeats
     * on each tap.
     */
    private fun showKeyboard() {
        if (keyboardHelper == null) {
            keyboardHelper = SoftKeyboardPopup(requireActivity())
            keyboardHelper!!.setVisibleFrameListener(this)
            keyboardHelper!!.show()
        }
        InputMethodHelper.showKeyboard(view, requireContext())
    }

    /**
     * keyboardHeight is the gap between the root bottom and the visible frame's bottom. Heights
     * over two thirds of the root are ignored. A positive height shows the input bar. Zero hides
     * it, unless it arrives within hideDelayMs of opening.
     */
    override fun onVisibleFrameChanged(rootRect: Rect, rect: Rect, visibleHeight: Int) {
        val keyboardHeight = rootRect.bottom - rect.bottom
        if (keyboardHeight > rootRect.height() * 2 / 3) {
            return
        }
        if (keyboardHeight > 0) {
            showInputView(rootRect, rect)
        } else {
            val currentTime = System.currentTimeMillis()
            if (currentTime - inputOpenTime > hideDelayMs) {
                hideInputView()
            }
        }
    }


    /**
     * Inflates the bar once into the activity's decor view. After that it only re-shows it and
     * reloads the selected segment's text. The text comes from progressText when that is
     * non-empty, otherwise from text, and the cursor goes to the end.
     */
    private fun showInputView(keyboardRect: Rect, visibleRect: Rect) {
        if (inputView == null) {
            val rootView = requireActivity().window.decorView as ViewGroup
            inputView = layoutInflater.inflate(R.layout.layout_text_input, rootView, false)
            inputEditText = inputView!!.findViewById(R.id.edit_input)
            rootView.addView(inputView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Positioning is posted so it runs after layout, when the bar's measured height is
            // known.
            rootView.post { positionInputView(visibleRect) }
            inputView!!.findViewById<View>(R.id.iv_close)
                .setOnClickListener { onCloseInputClick(it) }
            inputView!!.findViewById<View>(R.id.iv_complete)
                .setOnClickListener { onCompleteInputClick(it) }
            // Each edit writes through to the segment straight away, so the preview follows
            // typing.
            inputEditText!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable) {
                    updateSegmentText(inputEditText!!.text.toString())
                }
            })
        }
        inputEditText?.requestFocus()
        if (inputView!!.visibility != View.VISIBLE) {
            inputView!!.visibility = View.VISIBLE
            inputView!!.setPadding(0, 0, 0, 0)
        }
        if (!TextUtils.isEmpty((progressSegmentAdapter.getItem(selectedIndex) as TextClip).progressText)) {
            inputText = (progressSegmentAdapter.getItem(selectedIndex) as TextClip).progressText
            inputEditText!!.setText(inputText)
        } else {
            inputText = (progressSegmentAdapter.getItem(selectedIndex) as TextClip).text
            inputEditText!!.setText(inputText)
        }
        inputEditText!!.setSelection(inputText.length)
        inputOpenTime = System.currentTimeMillis()
    }

    /**
     * topMargin places the bar's bottom at the bottom of the visible frame, just above the
     * keyboard. For example, a frame spanning 0 to 1200 with a 150 px bar gives a margin of 1050.
     */
    private fun positionInputView(rect: Rect) {
        inputView!!.setPadding(0, 0, 0, 0)
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.TOP
        lp.topMargin = rect.bottom - inputView!!.height - rect.top
        inputView!!.layoutParams = lp
    }

    /**
     * Sets the adapter item's text and refits segmentClips at the same index. This relies on both
     * lists holding the same clip order.
     */
    private fun updateSegmentText(text: String) {
        (progressSegmentAdapter.getItem(selectedIndex) as TextClip).text = text
        progressSegmentAdapter.notifyItemChanged(selectedIndex)
        val segmentClip = segmentClips!![selectedIndex]
        val fontSize = if (progressViewModel.durationLiveData.value != null) {
            progressViewModel.durationLiveData.value!! * 1.0
        } else {
            segmentClip.textSize
        }
        ProgressBarUtils.fitTextToSegment(
            text, fontSize, segmentClip,
            progressViewModel.clipLiveData.value,
            selectedIndex,
            progressViewModel.playerViewWidth.value!!
        )
        EditorManager.getEditManager()!!.syncTimeline(false)
    }

    private fun onCompleteInputClick(v: View) {
        updateSegmentText(inputEditText!!.text.toString())
        hideKeyboardAndInput()
    }

    private fun onCloseInputClick(v: View) {
        // Restores the text captured when the bar opened, undoing the live edits.
        updateSegmentText(inputText)
        hideKeyboardAndInput()
    }

    fun hideKeyboardAndInput() {
        InputMethodHelper.hideKeyboard(view, requireActivity())
        hideInputView()
    }

    private fun hideInputView() {
        inputView?.visibility = View.INVISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_progress_segment, container, false)
    }

    /**
     * The input bar sits in the activity's decor view, not in this fragment's views, so it is
     * detached here; otherwise it would outlive the fragment's view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (keyboardHelper != null) {
            keyboardHelper!!.release()
            keyboardHelper!!.setHeightListener(null)
            keyboardHelper = null
        }
        if (inputView?.parent != null) {
            val group = inputView!!.parent as ViewGroup
            group.removeView(inputView)
        }
        inputView = null
        inputEditText = null
    }

}
