/*
 * Runs the bottom panel that edits chroma keying on the selected clip: bindViews wires the sliders
 * and buttons, opens the eyedropper and loads the clip's saved key into the controls.
 * bindCutoutView then attaches the overlay, whose touches reach onCutoutChanged; there the colour
 * is sampled through ChromaKeyHelper and written to the clip, which also unlocks the sliders. Each
 * slider change sends strength and shadow together, and reset clears the key and locks the
 * controls again. pickedColor and the two chromakey fields hold the values last shown or sent, and
 * the selected state of pickerToggle decides whether the overlay is shown.
 */
package app.chromakey

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.soldaza.R
import com.soldaza.phone.ui.edit.cutout.CutoutView
import com.soldaza.phone.ui.edit.cutout.CutoutView.CutoutListener
import com.soldaza.phone.ui.view.CalibrationSeekBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import utils.PreferenceUtils
import app.dialog.BaseBottomFragment
import app.media3.EditorManager
import app.playback.PlaybackController
import player.MediaPlayerWrapper.ProgressListener
import com.cydalin.mid.media.MediaClip

/**
 * Bottom panel for chroma-key editing of the selected clip: an eyedropper picker on a
 * [CutoutView] overlay plus strength and shadow sliders.
 *
 * The slider labels are moved along with the thumb by setting their horizontal bias.
 */
open class ChromaKeyFragment : BaseBottomFragment(), SeekBar.OnSeekBarChangeListener,
    CutoutListener, ProgressListener {
    /**
     * Null until bindViews runs. Its isSelected flag is what setPickerVisible and
     * refreshPickerState read to decide whether the overlay is shown.
     */
    private var pickerToggle: ImageView? = null
    private lateinit var tvStrengthProgress: TextView
    private lateinit var sbStrength: CalibrationSeekBar
    private lateinit var tvShadowProgress: TextView
    private lateinit var sbShadow: CalibrationSeekBar
    private lateinit var btnReset: TextView

    /**
     * Set only by bindCutoutView and cleared by releaseCutoutView. Every use is a null-safe call,
     * so the picker and reset code does nothing to the overlay while none is attached.
     */
    private var cutoutView: CutoutView? = null
    /**
     * Starts false for each fragment instance, so the first pick in each instance writes the
     * preference once.
     */
    private var isCutoutUsed = false
    private var pickedColor = 0
    /**
     * Both defaults match the 10/10 that resetControls restores. The !! reads later rely on these
     * fields holding a value.
     */
    private var chromakeyStrength: Float? = 10f
    private var chromakeyShadow: Float? = 10f

    override fun getLayoutId(): Int = R.layout.layout_bottom_chroma_key

    override fun bindViews(rootView: View) {
        pickerToggle = rootView.findViewById(R.id.iv_picker)
        tvStrengthProgress = rootView.findViewById(R.id.tv_strength_progress)
        sbStrength = rootView.findViewById(R.id.sb_strength)
        tvShadowProgress = rootView.findViewById(R.id.tv_shadow_progress)
        sbShadow = rootView.findViewById(R.id.sb_shadow)
        btnReset = rootView.findViewById(R.id.btn_reset)
        sbStrength.setOnSeekBarChangeListener(this)
        sbShadow.setOnSeekBarChangeListener(this)
        pickerToggle?.setOnClickListener { onPickerClicked(it) }
        btnReset.setOnClickListener { onResetClicked(it) }
        // The picker is opened before syncFromClip, which may call resetControls and open it
        // again.
        setPickerVisible(true)       // eyedropper open by default
        // With no selected clip, syncFromClip returns at once, so the sliders keep their layout
        // defaults.
        syncFromClip()
        // Registers for playback callbacks, which onDestroyView removes.
        PlaybackController.getInstance().setCallback(this)
    }

    @SensorsDataInstrumented
    private fun onPickerClicked(view: View) {
        // Flips the current toggle state. For example, a selected toggle becomes unselected and
        // the overlay is hidden.
        val shouldEnable = !pickerToggle!!.isSelected
        setPickerVisible(shouldEnable)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onResetClicked(view: View) {
        resetChromaKey()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * The bias is progress divided by max. For example, 25 of 100 gives 0.25, so the label sits a
     * quarter of the way along its constraints.
     */
    private fun updateProgressLabel(label: TextView, progress: Int, max: Int) {
        label.text = progress.toString()
        // The cast assumes the label's parent is a ConstraintLayout, and setting the params again
        // makes the new bias take effect.
        val params = label.layoutParams as ConstraintLayout.LayoutParams
        params.horizontalBias = progress * 1.0f / max
        label.layoutParams = params
    }

    private fun getCutoutView(): CutoutView? = cutoutView

    /**
     * The listener is detached so later touches no longer reach onCutoutChanged. Afterwards the
     * overlay calls do nothing until bindCutoutView runs again.
     */
    fun releaseCutoutView() {
        cutoutView?.visibility = View.GONE
        cutoutView?.setOnCutoutListener(null)
        cutoutView = null
    }

    private fun syncFromClip() {
        val clip = getSelectedClip() ?: return
        if (clip !is MediaClip) {
            resetControls()
            return
        }
        val info = (clip as? MediaClip)?.chromaKeyInfo
        if (info != null) {
            // The progress is set silently so that showing the stored values does not fire
            // onProgressChanged and send them back to the clip.
            setSeekBarProgressSilently(sbStrength, info.strength.toInt())
            setSeekBarProgressSilently(sbShadow, info.shadow.toInt())
            // The fields keep the exact floats, while the sliders and labels show the truncated
            // ints. For example, 37.8 is shown as 37.
            chromakeyStrength = info.strength
            chromakeyShadow = info.shadow
            pickedColor = info.color
            updateProgressLabel(tvStrengthProgress, info.strength.toInt(), sbStrength.max)
            updateProgressLabel(tvShadowProgress, info.shadow.toInt(), sbStrength.max)
            setSlidersEnabled(true)
            getCutoutView()?.setPickedColor(info.color)
            btnReset.isEnabled = true
            btnReset.alpha = 1f
        } else {
            resetControls()
        }
    }

    /**
     * Only the overlay's picker drawing is hidden; the toggle stays selected, so
     * refreshPickerState can show it again.
     */
    private fun hidePicker() {
        if (pickerToggle != null) {
            getCutoutView()?.setShowPicker(false)
        }
    }

    /**
     * The playback callbacks have empty bodies here; registering only gives this fragment the
     * callback type.
     */
    override fun onProgress(position: Long, trimStart: Long) {}

    override fun onPlayStatusChanged2(position: Long) {}

    override fun onFpsChanged(index: Int) {}

    override fun onMotionStatusChanged(
        status: Int,
        x: Double,
        y: Double,
        scaleX: Double,
        scaleY: Double,
        angle: Double
    ) {}

    /**
     * Shows or hides the overlay again to match the toggle, after a drag has hidden the picker.
     */
    private fun refreshPickerState() {
        if (pickerToggle != null) {
            setPickerVisible(pickerToggle!!.isSelected)
        }
    }

    /**
     * Applies the picked colour to the selected clip and enables the sliders and the
     * reset button if any of them is still disabled.
     */
    private fun applyPickedColor() {
        val clip = EditorManager.getEditManager().getClipById(getSelectedClipId()) ?: return
        if (clip !is MediaClip) return
        getCutoutView()?.setPickedColor(pickedColor)
        ChromaKeyHelper.instance.setChromaKeyColor(clip, pickedColor)

        // After a reset, the first pick unlocks the sliders and the reset button; later picks skip
        // this block.
        if (!sbStrength.isEnabled || !sbShadow.isEnabled || !btnReset.isEnabled) {
            btnReset.isEnabled = true
            btnReset.alpha = 1f
            setSlidersEnabled(true)
        }
        if (!isCutoutUsed) {
            isCutoutUsed = true
            PreferenceUtils.putBoolean("is_cutout_used", true)
        }
    }

    /**
     * Sends nothing when no clip is selected or the clip is not a MediaClip.
     */
    private fun pushChromaKeyValues(strength: Float, shadow: Float) {
        val clip = EditorManager.getEditManager().getClipById(getSelectedClipId()) ?: return
        if (clip !is MediaClip) return
        ChromaKeyHelper.instance.setChromaKeyStrength(clip, strength, shadow)
    }

    private fun resetChromaKey() {
        // If the clip cannot be found, the controls are left unchanged; otherwise the key is
        // cleared on the clip before the UI is reset.
        val clip = EditorManager.getEditManager().getClipById(getSelectedClipId()) ?: return
        if (clip !is MediaClip) return
        ChromaKeyHelper.instance.clearChromaKey(clip)
        resetControls()
    }

    private fun setSlidersEnabled(enabled: Boolean) {
        sbStrength.isEnabled = enabled
        sbShadow.isEnabled = enabled
        sbStrength.alpha = if (enabled) 1f else 0.4f
        sbShadow.alpha = if (enabled) 1f else 0.4f
    }

    /**
     * Used when the clip has no chroma-key info or is not a MediaClip. The controls go back to
     * 10/10 and are disabled, so nothing can be tuned until a colour has been picked.
     */
    private fun resetControls() {
        setPickerVisible(true)
        setSeekBarProgressSilently(sbStrength, 10)
        setSeekBarProgressSilently(sbShadow, 10)
        chromakeyStrength = 10f
        chromakeyShadow = 10f
        updateProgressLabel(tvStrengthProgress, 10, sbStrength.max)
        updateProgressLabel(tvShadowProgress, 10, sbStrength.max)
        setSlidersEnabled(false)
        getCutoutView()?.reset()
        btnReset.isEnabled = false
        // The disabled reset button is dimmed more (0.24) than the disabled sliders (0.4).
        btnReset.alpha = 0.24f
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Frees the bitmap that bindCutoutView loaded through loadClipBitmap.
        ChromaKeyHelper.instance.releaseBitmap()
        PlaybackController.getInstance().removeCallbackAsync(this)
    }

    // ------------------------------------------------------------------
    // SeekBar callback
    // ------------------------------------------------------------------

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Both branches compare by equality with the two bound sliders; any other SeekBar updates
        // no label but still triggers the push below.
        when (seekBar) {
            sbStrength -> {
                updateProgressLabel(tvStrengthProgress, progress, seekBar.max)
                chromakeyStrength = progress * 1.0f
            }
            sbShadow -> {
                updateProgressLabel(tvShadowProgress, progress, seekBar.max)
                chromakeyShadow = progress * 1.0f
            }
        }
        // Both values are sent on every change, so moving one slider re-sends the other's last
        // value. These fields follow what the sliders show, also after the silent syncs from the
        // clip and the reset.
        pushChromaKeyValues(chromakeyStrength!!, chromakeyShadow!!)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // The picker is hidden while a slider is dragged, and onStopTrackingTouch restores it from
        // the toggle state.
        hidePicker()
    }

    @SensorsDataInstrumented
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        refreshPickerState()
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
    }

    // ------------------------------------------------------------------
    // CutoutView callback
    // ------------------------------------------------------------------

    override fun onCutoutChanged(view: CutoutView, x: Float, y: Float, start: Boolean, end: Boolean) {
        // The start and end flags pass the touch phase to the sampler together with the point.
        pickedColor = ChromaKeyHelper.instance.sampleColorAt(x, y, start, end)
        applyPickedColor()
    }

    // ------------------------------------------------------------------
    // helpers
    // ------------------------------------------------------------------

    private fun setPickerVisible(visible: Boolean) {
        // Does nothing before bindViews has found the toggle.
        val toggle = pickerToggle ?: return
        toggle.isSelected = visible
        if (visible) {
            getCutoutView()?.visibility = View.VISIBLE
            getCutoutView()?.setShowPicker(true)
        } else {
            getCutoutView()?.visibility = View.GONE
            getCutoutView()?.setShowPicker(false)
        }
    }

    /**
     * The listener is detached around the progress change so that no onProgressChanged fires, then
     * reattached to this fragment.
     */
    private fun setSeekBarProgressSilently(seekBar: SeekBar?, progress: Int) {
        seekBar?.let {
            it.setOnSeekBarChangeListener(null)
            it.progress = progress
            it.setOnSeekBarChangeListener(this)
        }
    }

    /**
     * Attaches the cutout overlay (a [CutoutView] for eyedropper colour picking) to the
     * selected clip.
     */
    fun bindCutoutView(view: CutoutView?, points: List<PointF>?) {
        // The view is stored before the clip check, so releaseCutoutView still works even when the
        // clip is not a MediaClip and no listener was attached.
        cutoutView = view
        val context: Context? = view?.context
        val clip = EditorManager.getEditManager().getClipById(getSelectedClipId())
        if (clip !is MediaClip) return
        // The overlay is made visible only if the toggle is selected, but the picker flag is set
        // to true in every case.
        if (pickerToggle?.isSelected == true && cutoutView != null) {
            cutoutView?.visibility = View.VISIBLE
        }
        cutoutView?.setShowPicker(true)
        cutoutView?.setOnCutoutListener(this)
        // The overlay bounds follow the clip's rotation angle, mirror and vertical flip, so touch
        // points line up with the displayed clip.
        cutoutView?.setBounds(points, clip.transformAngle.toFloat(), clip.getMirrorEnable(), clip.flipUpEnable)
        // The tip text shows until a first pick stores the preference in applyPickedColor.
        if (!PreferenceUtils.getBoolean("is_cutout_used", false) && cutoutView != null) {
            cutoutView?.setText(context?.getString(R.string.cutout_tips), 10f, Color.parseColor("#333333"))
        }
        ChromaKeyHelper.instance.loadClipBitmap(clip)
    }

    /**
     * Re-applies the current pickedColor and slider values to the selected clip.
     */
    fun refreshChromaKey() {
        // Returns until bindViews has run, because applyPickedColor and the slider fields depend
        // on views bound there.
        if (pickerToggle == null) return
        applyPickedColor()
        pushChromaKeyValues(chromakeyStrength!!, chromakeyShadow!!)
    }
}
