/*
 * Bottom-sheet dialog that edits a timeline clip's fade-in and fade-out durations with two seek
 * bars. refreshView2 derives the seek bar range from the clip's trim length, capped and divided by
 * timeline density, at 10000 steps per displayed second. It also maps the clip's current fades
 * onto that range. Dragging updates a value label that follows the thumb. On release, the progress
 * is converted back through density and written to the clip with FadeUtils, then the timeline is
 * synced. Close cleanup copies the original clip's fade ranges back. initViews must bind the views
 * before refreshView2 runs, because refreshView2 returns early while the seek bars are null.
 */
package app.timeline2

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.config.TimelineConfig
import app.dialog.BaseBottomDialog2
import app.log.LogDispatcher
import app.media3.EditorManager
import app.sticker3.ResourceUtils
import com.soldaza.R
import com.soldaza.phone.business.track.TrackEventUtils
import com.soldaza.phone.ui.view.CalibrationSeekBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.cydalin.mid.base.Clip
import com.cydalin.mid.media.MediaClip
import java.math.BigDecimal
import java.math.RoundingMode

class BottomFadeDialog() : BaseBottomDialog2(), SeekBar.OnSeekBarChangeListener {
    /**
     * Stores both id lists into inherited properties before any view exists.
     */
    constructor(selected: List<Int>?, other: List<Int>?) : this() {
        selectedIds = selected
        lockedIds = other
    }

    var fadeInLabel: TextView? = null
        private set
    var fadeOutLabel: TextView? = null
        private set
    var fadeInSeekBar: CalibrationSeekBar? = null
        private set
    var fadeOutSeekBar: CalibrationSeekBar? = null
        private set
    private var minFadeInValue: TextView? = null
    private var maxFadeInValue: TextView? = null
    private var minFadeOutValue: TextView? = null
    private var maxFadeOutValue: TextView? = null
    var fadeInValue: TextView? = null
        private set
    var fadeOutValue: TextView? = null
        private set
    /**
     * Set by trackFadeFeature. trackFadeApply sends nothing while this is false.
     */
    private var hasTrackedFeature = false

    /**
     * The last millisecond values written by the user on release. A zero value means no apply
     * event is sent for that side.
     */
    private var fadeInTime = 0
    private var fadeOutTime = 0



    override fun getLayoutId(): Int = R.layout.fragment_bottom_fade_dialog

    override fun initViews(view: View) {

        fadeInLabel = view.findViewById(R.id.tvFadeIn)
        fadeOutLabel = view.findViewById(R.id.tvFadeOut)
        fadeInSeekBar = view.findViewById(R.id.seekBarFadeIn)
        fadeOutSeekBar = view.findViewById(R.id.seekBarFadeOut)
        minFadeInValue = view.findViewById(R.id.tvMinFadeInValue)
        maxFadeInValue = view.findViewById(R.id.tvMaxFadeInValue)
        minFadeOutValue = view.findViewById(R.id.tvMinFadeOutValue)
        maxFadeOutValue = view.findViewById(R.id.tvMaxFadeOutValue)
        fadeInValue = view.findViewById(R.id.tvFadeInValue)
        fadeOutValue = view.findViewById(R.id.tvFadeOutValue)


        fadeInSeekBar!!.setOnSeekBarChangeListener(this)
        fadeOutSeekBar!!.setOnSeekBarChangeListener(this)
        // Posted so that both labels have been measured, since a width read before layout would be
        // zero.
        fadeOutLabel!!.post(Runnable { equalizeLabelWidths() })

        refreshView2(EditorManager.getEditManager().getClipById(clipMid))
    }

    /**
     * Widens the narrower label to match the wider one, so both seek bars start at the same x. For
     * example, widths of 80 and 100 set fadeIn to 100. Equal widths are left alone.
     */
    private fun equalizeLabelWidths() {
        if (fadeInLabel == null || fadeOutLabel == null) return
        val labelWidthFadeIn = fadeInLabel!!.width
        val labelWidthFadeOut = fadeOutLabel!!.width
        if (labelWidthFadeIn > labelWidthFadeOut) {
            fadeOutLabel!!.layoutParams.width = labelWidthFadeIn
            fadeOutLabel!!.requestLayout()
        } else if (labelWidthFadeIn < labelWidthFadeOut) {
            fadeInLabel!!.layoutParams.width = labelWidthFadeOut
            fadeInLabel!!.requestLayout()
        }
    }

    /**
     * Copies the fade ranges back from getOriginalClip and resyncs, but only when both clips are
     * MediaClip. Otherwise the current clip is left as it is.
     */
    override fun onCloseCleanup() {
        super.onCloseCleanup()
        val clip = EditorManager.getEditManager().getClipById(clipMid)
        val srcClip = getOriginalClip()
        if (clip is MediaClip && srcClip is MediaClip) {
            clip.fadeInRange = srcClip.fadeInRange
            clip.fadeOutRange = srcClip.fadeOutRange
            EditorManager.getEditManager().syncTimeline(false)
        }

    }

    override fun updateCurrentClip(clip: Clip<*>?) {
        super.updateCurrentClip(clip)
        // A null clip ends the dialog. Apply analytics are sent first, then the listener is asked
        // to close.
        if (clip == null) {
            trackFadeApply()
            listener?.onClose()
            return
        }
        currentClip = clip
        refreshView2(clip as Clip<Any>)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Label text and position follow every progress change, including programmatic ones from
        // refreshView2, since fromUser is ignored. The clip itself changes only on release.
        seekBar?.let {
            if (it.getId() == R.id.seekBarFadeIn) {
                fadeInValue!!.text = formatSeconds(indexToSeconds(progress))
                setValueBias(fadeInValue!!, progress, it.max)
            } else if (it.id == R.id.seekBarFadeOut) {
                fadeOutValue!!.text = formatSeconds(indexToSeconds(progress))
                setValueBias(fadeOutValue!!, progress, it.max)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    @SensorsDataInstrumented
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        pendingText = ResourceUtils.getResourcesString(R.string.bottom_clip_fade)
        val clip = EditorManager.getEditManager().getClipById(clipMid)
        if (seekBar != null && clip != null) {
            if (seekBar.id == R.id.seekBarFadeIn) {
                // The clip and the tracked time use the same conversion, so the value sent by
                // trackFadeApply matches what was written to the clip.
                FadeUtils.setFadeIn(clip, progressToMillis(seekBar.progress))
                fadeInTime = progressToMillis(seekBar.progress)

            } else if (seekBar.id == R.id.seekBarFadeOut) {
                FadeUtils.setFadeOut(clip, progressToMillis(seekBar.progress))
                fadeOutTime = progressToMillis(seekBar.progress)

            }
            EditorManager.getEditManager().syncTimeline(false)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
    }

    /**
     * Posted so each label's width is known when its margins are computed.
     */
    private fun layoutValueViews() {
        fadeInValue!!.post(Runnable { this.layoutFadeInValue() })
        fadeOutValue!!.post(Runnable { this.layoutFadeOutValue() })
    }

    private fun layoutFadeInValue() {
        val params = fadeInValue!!.layoutParams as ConstraintLayout.LayoutParams
        // The margins are the seek bar padding minus half the label width, so at bias 0 and 1 the
        // label centre lines up with the track ends. For example, padding 40 and width 30 give a
        // margin of 25.
        params.marginStart = fadeInSeekBar!!.paddingStart - fadeInValue!!.width / 2
        params.marginEnd = fadeInSeekBar!!.paddingEnd - fadeInValue!!.width / 2
        fadeInValue!!.setLayoutParams(params)
    }

    private fun layoutFadeOutValue() {
        val params = fadeOutValue!!.layoutParams as ConstraintLayout.LayoutParams
        params.marginStart = fadeOutSeekBar!!.paddingStart - fadeOutValue!!.width / 2
        params.marginEnd = fadeOutSeekBar!!.paddingEnd - fadeOutValue!!.width / 2

        fadeOutValue!!.setLayoutParams(params)
    }

    /**
     * Inverts the 10000-steps-per-unit scale used by refreshView2, so 5000 gives 0.5.
     */
    private fun indexToSeconds(indexPx: Int): Float {
        return indexPx * 0.0001f
    }

    /**
     * Reverses refreshView2's mapping and rounds half up through +0.5. With density 1000, progress
     * 5000 gives 5000*1000*0.0001+0.5 = 500.5, which becomes 500 ms.
     */
    private fun progressToMillis(progress: Int): Int {
        return (progress * TimelineConfig.getInstance().density * 0.0001f + 0.5).toInt()
    }

    private fun setValueBias(view: TextView, progress: Int, max: Int) {
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        // The progress as a fraction of max drives the label's horizontal bias. For example, 5000
        // of 30000 gives about 0.167.
        val value = progress * 1.0f / max
        params.horizontalBias = value
        view.setLayoutParams(params)
    }

    private fun formatSeconds(seconds: Float): String {
        val bd = BigDecimal.valueOf(seconds.toDouble())
        // Rounds to one decimal with HALF_DOWN, so 0.25 becomes "0.2s" and 1 becomes "1.0s".
        return (bd.setScale(1, RoundingMode.HALF_DOWN)).toFloat().toString() + "s"
    }

    private fun trackFadeFeature(clip: Clip<*>) {
        // Fires on every refresh of a type-4 clip, both from initViews and from updateCurrentClip.
        // That makes the apply event eligible from then on.
        if (clip.type == 4) {
            hasTrackedFeature = true
            TrackEventUtils.trackEvent(
                "Audio_Data",
                "Audio_Feature",
                "audio_fade"
            )
        }
    }

    private fun trackFadeApply() {
        if (!hasTrackedFeature) return
        // Fade-in and fade-out are reported as separate events, each only if that side was set to
        // a non-zero value in this dialog.
        if (fadeInTime != 0) {
            TrackEventUtils.trackEvent(
                "Audio_Data",
                "audio_fade_apply",
                "fade_in:${fadeInTime}"
            )
        }
        if (fadeOutTime != 0) {
            TrackEventUtils.trackEvent(
                "Audio_Data",
                "audio_fade_apply",
                "fade_out:${fadeOutTime}"
            )
        }
    }

    private fun refreshView2(clip: Clip<Any>?) {
        if ((fadeInSeekBar == null)) return
        if ((clip == null)) {
            LogDispatcher.error(TAG, "refreshView(), clip is null")
            return
        }


        val fadeInMillis = FadeUtils.getFadeIn(clip)
        val fadeOutMillis = FadeUtils.getFadeOut(clip)

        // With trimLength 3000 (under the bound) and density 1000, clipWidth is 3.0 and
        // maxProgress is 30000. A fade-in of 500 gives width 0.5 and progress (0.5+0.5*30000/3.0)
        // = 5000.
        val clipWidth = clip.trimLength.coerceAtMost(FadeConstants.TRIM_LENGTH_BOUND) * 1f / TimelineConfig.getInstance().density
        val maxProgress = ((0 + (clipWidth - 0) * 10000 + 0.5)).toInt()
        val stepProgress = maxProgress / 5

        fadeInSeekBar!!.max = maxProgress
        fadeOutSeekBar!!.max = maxProgress

        val fadeInWidth = fadeInMillis * 1f / TimelineConfig.getInstance().density
        val fadeOutWidth = fadeOutMillis * 1f / TimelineConfig.getInstance().density

        // The +0.5 rounds to the nearest step before truncation. A fade longer than the capped
        // clip width yields progress above max, which SeekBar limits to max.
        val fadeInProgress = (0.5 + fadeInWidth * maxProgress / (clipWidth)).toInt()
        val fadeOutProgress = (0.5 + fadeOutWidth * maxProgress / (clipWidth)).toInt()

        fadeInSeekBar!!.progress = fadeInProgress
        fadeOutSeekBar!!.progress = fadeOutProgress


        setValueBias(fadeInValue!!, fadeInProgress, maxProgress)
        setValueBias(fadeOutValue!!, fadeOutProgress, maxProgress)

        fadeInValue!!.text = formatSeconds(fadeInWidth)
        fadeOutValue!!.text = formatSeconds(fadeOutWidth)

        // Both seek bars share the same range labels, from "0.0s" up to the capped clip width.
        val minDuration = formatSeconds(0f)
        val maxDuration = formatSeconds(clipWidth)

        minFadeInValue!!.text = minDuration
        maxFadeInValue!!.text = maxDuration
        minFadeOutValue!!.text = minDuration
        maxFadeOutValue!!.text = maxDuration

        layoutValueViews()

        trackFadeFeature(clip)
    }

    companion object {
        private const val TAG = "BottomFadeDialog"
    }
}
