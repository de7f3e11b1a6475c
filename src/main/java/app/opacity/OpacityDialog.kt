/*
 * A bottom dialog edits one clip's opacity with a seek bar. Seek bar progress maps linearly onto
 * the AlphaUtils.minAlpha..maxAlpha range. Dragging writes keyframe alpha to the current clip as
 * it moves, and releasing writes it once more and sets pendingText. "Apply all" writes the value
 * as the clip alpha. Closing copies the original clip's keyframes and alpha back and resyncs the
 * timeline. When the current clip changes or an action runs, the shown value is re-read from the
 * clip.
 */
package app.opacity

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.sticker3.ResourceUtils
import app.dialog.ActionCallback
import app.dialog.BaseBottomDialog2
import app.media3.EditorManager
import com.soldaza.R
import com.cydalin.mid.base.Clip
import com.cydalin.mid.media.MediaClip

class OpacityDialog() : BaseBottomDialog2(), ActionCallback {

    lateinit var tvOpacity: TextView
    lateinit var tvMaxOpacity: TextView
    lateinit var seekBar: SeekBar

    /**
     * This holds the displayed value on the alpha scale, not raw seek bar progress; it stays 0
     * when there is no clip.
     */
    private var opacity = 0

    constructor(clipIds: List<Int>?, originClipIds: List<Int>?) : this() {
        selectedIds = clipIds
        lockedIds = originClipIds
    }

    override fun getLayoutId(): Int = R.layout.dialog_bottom_opacity

    override fun initViews(view: View) {
        tvOpacity = view.findViewById(R.id.tv_opacity_value)
        tvMaxOpacity = view.findViewById(R.id.tv_opacity_max_value)
        seekBar = view.findViewById(R.id.sb_opacity)

        this.currentClip?.let {
            opacity = AlphaUtils.alphaToProgress(it)
        }

        refreshViews()


        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set by refreshViews arrives with fromUser false, so it never writes
                // back into the clip.
                if (fromUser) {
                    opacity = progressToOpacity(progress)
                    tvOpacity.text = opacity.toString()
                    updateThumbBias(progress)
                    this@OpacityDialog.currentClip?.let {
                        AlphaUtils.setKeyframeAlpha(it, opacity)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Release repeats the final write and sets pendingText, which a plain drag does
                // not do.
                opacity = progressToOpacity(seekBar.progress)
                tvOpacity.text = opacity.toString()
                updateThumbBias(seekBar.progress)
                this@OpacityDialog.currentClip?.let {
                    AlphaUtils.setKeyframeAlpha(it, opacity)
                }
                pendingText = ResourceUtils.getResourcesString(R.string.opacity)
            }
        })


    }

    /**
     * 撤销编辑 还原关键帧和透明度数据
     */
    override fun onCloseCleanup() {
        super.onCloseCleanup()
        val currentClip = this.currentClip
        val originalClip = getOriginalClip()
        if (currentClip == null || originalClip == null) {
            return
        }
        // Keyframes are restored unconditionally, even when only the alpha changed.
        currentClip.keyFrameInfoList = originalClip.keyFrameInfoList
        if (currentClip is MediaClip && originalClip is MediaClip) {
            currentClip.multiKeyFrameInfoList = originalClip.multiKeyFrameInfoList
        }
        // The alpha is restored only when it changed; the timeline is resynced either way, so the
        // restored keyframes reach the preview too.
        if (currentClip.alpha != originalClip.alpha) {
            currentClip.alpha = originalClip.alpha
        }
        EditorManager.getEditManager().syncTimeline(true)
    }

    override fun updateCurrentClip(clip: Clip<*>?) {
        super.updateCurrentClip(clip)
        // Losing the clip closes the dialog instead of showing stale values.
        if (clip == null) {
            listener?.onClose()
            return
        }
        opacity = AlphaUtils.alphaToProgress(clip)
        refreshViews()
    }

    override fun onAction() {
        val alpha = AlphaUtils.alphaToProgress(this.currentClip)
        // The views are refreshed only when the clip's value differs from what is displayed.
        if (alpha != opacity) {
            opacity = alpha
            refreshViews()
        }
    }

    private fun refreshViews() {
        tvOpacity.text = opacity.toString()
        tvMaxOpacity.text = AlphaUtils.maxAlpha.toString()
        seekBar.progress = opacityToProgress(opacity)
        updateThumbBias(seekBar.progress)
    }

    private fun updateThumbBias(progress: Int) {
        val layoutParams = tvOpacity.layoutParams as ConstraintLayout.LayoutParams
        // The label follows the thumb: with a seek bar max of 200 and progress 50, the bias is
        // 0.25.
        layoutParams.horizontalBias = progress * 1f / seekBar.max
        tvOpacity.layoutParams = layoutParams
    }

    /**
     * For example, with minAlpha 0, maxAlpha 100 and a seek bar max of 200, opacity 40 maps to
     * progress 80.
     */
    private fun opacityToProgress(value: Int) =
        (seekBar.max.toFloat() * (value - AlphaUtils.minAlpha) / (AlphaUtils.maxAlpha - AlphaUtils.minAlpha)).toInt()

    /**
     * With the same range, progress 81 gives 40.5, which toInt truncates to 40; odd progress
     * values therefore round down.
     */
    private fun progressToOpacity(progress: Int) =
        (progress * (AlphaUtils.maxAlpha - AlphaUtils.minAlpha) / seekBar.max + AlphaUtils.minAlpha).toInt()

    override fun onApplyAllChecked() {
        super.onApplyAllChecked()
        AlphaUtils.setClipAlpha(this.currentClip, opacity)
        pendingText = ResourceUtils.getResourcesString(R.string.opacity)
    }

}
