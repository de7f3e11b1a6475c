/*
 * A bottom dialog that sets a clip's trimmed length with a seek bar. Durations are counted in
 * frames at the app frame rate, between a minimum and a maximum, and mapped linearly to seek bar
 * progress. Dragging trims the current clip and resyncs the timeline on every step. Closing
 * restores the original length if it changed, and "apply all" trims every clip of the first locked
 * type to the chosen length.
 */
package ui.duration

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialog.BaseBottomDialog2
import app.media3.ClipTrimmer
import app.media3.EditorManager
import app.util2.TimeUtils
import com.soldaza.R
import com.cydalin.mid.base.Clip
import com.cydalin.mid.utils.CollectionUtils
import app.ui.base2.AppContext
import app.sticker3.ResourceUtils

class BottomDurationDialog : BaseBottomDialog2 {
    /**
     * The range ends are derived from 100 ms and 60000 ms at the current frame rate, so both ends
     * are frame counts.
     */
    private val minDuration = TimeUtils.msToFrame(100, AppContext.getInstance().getFrameRate())
    private var maxDuration = TimeUtils.msToFrame(60000, AppContext.getInstance().getFrameRate())
    private var duration: Long = 0
    lateinit var tvDuration: TextView
    lateinit var tvMaxDuration: TextView
    lateinit var seekBar: SeekBar

    constructor() : super()

    /**
     * clipIdList becomes selectedIds and typeList becomes lockedIds; only the first entry of
     * lockedIds is read later, in onApplyAllChecked.
     */
    constructor(clipIdList: List<Int>, typeList: List<Int>) : this() {
        selectedIds = clipIdList
        lockedIds = typeList
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_bottom_duration
    }

    override fun initViews(view: View) {
        tvDuration = view.findViewById(R.id.tv_duration_value)
        tvMaxDuration = view.findViewById(R.id.tv_duration_max_value)
        seekBar = view.findViewById(R.id.sb_duration)
        // The lateinit views are assigned before this call, which reads all three of them.
        refreshDisplay()
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Programmatic progress changes, such as the one from refreshDisplay, are ignored
                // here, so they never trim a clip.
                if (fromUser) {
                    duration = progressToDuration(progress).toLong()
                    tvDuration.setText(
                        String.format(
                            "%.1f s",
                            TimeUtils.frameToSecond(duration, AppContext.getInstance().getFrameRate())
                        )
                    )
                    updateThumbPosition(progress)
                    // Each drag step trims the clip and syncs the timeline, so the preview follows
                    // the thumb.
                    applyTrimToClip(duration.toInt())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                duration = progressToDuration(seekBar.progress).toLong()
                tvDuration.setText(
                    String.format(
                        "%.1f s",
                        TimeUtils.frameToSecond(duration, AppContext.getInstance().getFrameRate())
                    )
                )
                updateThumbPosition(seekBar.progress)
                applyTrimToClip(duration.toInt())
                // Only the end of a drag sets pendingText; intermediate steps do not.
                pendingText = ResourceUtils.getResourcesString(R.string.bottom_clip_duration)
            }
        })
    }

    /**
     * If the clip's current trim length differs from the original clip's, the clip is trimmed back
     * to the original; nothing happens when either clip is missing.
     */
    override fun onCloseCleanup() {
        super.onCloseCleanup()
        val curClip = EditorManager.getEditManager().getClipById(getClipId())
        val model = getOriginalClip()
        if (curClip == null || model == null) {
            return
        }
        if (model.getTrimLength() != curClip.getTrimLength()) {
            applyTrimToClip(model.getTrimLength().toInt())
        }
    }

    override fun updateCurrentClip(model: Clip<*>?) {
        super.updateCurrentClip(model)
        // A null model, or any clip type other than 7, closes the dialog instead of showing it.
        if (model == null || model.type != 7) {
            listener?.onClose()
            return
        }
        duration = model.getTrimLength()
        // This needs initViews to have run first, because refreshDisplay touches the lateinit
        // views.
        refreshDisplay()
    }

    // Moves the duration label horizontally so it follows the seek bar thumb
    private fun updateThumbPosition(progress: Int) {
        val layoutParams = tvDuration.getLayoutParams() as ConstraintLayout.LayoutParams
        // Multiplying by 1.0f first forces float division; for example, progress 25 of max 100
        // gives a bias of 0.25.
        layoutParams.horizontalBias = 1.0f * progress / seekBar.max
        tvDuration.setLayoutParams(layoutParams)
    }

    private fun refreshDisplay() {
        tvDuration.setText(String.format("%.1f s", TimeUtils.frameToSecond(duration, AppContext.getInstance().getFrameRate())))
        tvMaxDuration.setText(
            String.format(
                "%.1f s",
                TimeUtils.frameToSecond(maxDuration, AppContext.getInstance().getFrameRate())
            )
        )
        // SeekBar clamps progress to its range, so a duration outside min..max puts the thumb at
        // an end.
        seekBar.progress = (durationToProgress(duration)).toInt()
        updateThumbPosition(seekBar.progress)
    }

    private fun durationToProgress(value: Long): Long {
        // This is Long integer arithmetic, so the result truncates; with min 3, max 1800 and a
        // seek bar max of 100, a duration of 901 frames gives 100*898/1797 = 49.
        return seekBar.max * (value - minDuration) / (maxDuration - minDuration)
    }

    private fun progressToDuration(progress: Int): Float {
        // This is the inverse mapping in float; with the same numbers, progress 50 gives
        // 50*1797/100+3 = 901.5, which callers truncate to 901.
        return 1.0f * progress * (maxDuration - minDuration) / seekBar.max + minDuration
    }

    val durationLabel: String
        get() {
            val durationF: Double = TimeUtils.frameToSecond(duration, AppContext.getInstance().getFrameRate())

            // Everything up to 2 s, including values below the 0.1 s minimum, falls in the first
            // bucket; above 60 s the label is empty.
            return if (durationF <= 2) {
                "0.1s-2s"
            } else if (2 < durationF && durationF <= 5) {
                "2s-5s"
            } else if (5 < durationF && durationF <= 10) {
                "5s-10s"
            } else if (10 < durationF && durationF <= 20) {
                "10s-20s"
            } else if (20 < durationF && durationF <= 30) {
                "20s-30s"
            } else if (30 < durationF && durationF <= 60) {
                "30s-60s"
            } else {
                ""
            }
        }

    fun setDuration(duration: Long) {
        // Only stores the value; labels and the seek bar update on the next refreshDisplay.
        this.duration = duration
    }

    fun applyTrimToClip(newDuration: Int) {
        val clip = EditorManager.getEditManager().getClipById(getClipId())
        clip?.let {
            // The trim is passed as a frame delta from the clip's current length; for example, a
            // new length of 60 on a clip of 90 gives -30.
            ClipTrimmer.trimClip(clip, 1, (newDuration - it.getTrimLength()).toInt())
            EditorManager.getEditManager().syncTimeline(true)
        }
    }

    override fun onApplyAllChecked() {
        super.onApplyAllChecked()
        // Without a locked type there is nothing to apply to, so no clips are trimmed and no text
        // is set.
        if (CollectionUtils.isEmpty(lockedIds)) {
            return
        }
        val clips = EditorManager.getEditManager()
            .getClipsByType(lockedIds!![0])
        for (clip in clips) {
            // Each clip gets its own delta, so clips of different lengths all end up at the same
            // duration.
            ClipTrimmer.trimClip(clip, 1, (duration-clip.getTrimLength()).toInt())
        }
        EditorManager.getEditManager().syncTimeline(true)
        pendingText = ResourceUtils.getResourcesString(R.string.bottom_clip_duration)
    }
}
