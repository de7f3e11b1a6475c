/*
 * Bottom-sheet panel that edits the blend mode and alpha of the clip found by the inherited
 * clipMid. initViews sets up a horizontal list of modes and a seek bar, fills them from the
 * current clip, then attaches listeners. Mode picks are applied at once, while alpha is written
 * only when a drag ends; both go through BlendUtils and set pendingText. On close, onCloseCleanup
 * writes the blend mode and alpha from getOriginalClip back onto the clip if either differs.
 */
package app.blend

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldaza.R
import com.soldaza.phone.ui.view.CalibrationSeekBar
import com.cydalin.mid.base.Clip
import app.sticker3.ResourceUtils
import util.ScreenUtils
import app.dialog.BaseBottomDialog2
import app.dialog.SpacingItemDecoration
import app.media3.EditorManager
import app.blend.BlendUtils.applyBlendMode
import app.blend.BlendUtils.applyBlendToAll
import app.blend.BlendUtils.getAlphaPercent
import app.blend.BlendUtils.getBlendMode
import app.blend.BlendUtils.setAlphaPercent

class BlendFragment : BaseBottomDialog2(listOf(-1), listOf(9, 16)) {

    lateinit var blendAdapter: BlendModeAdapter
    var blendList: RecyclerView? = null
    lateinit var seekBar: CalibrationSeekBar
    lateinit var tvValue: TextView

    override fun getLayoutId(): Int {
        return R.layout.fragment_bottom_blending_dialog
    }

    override fun initViews(view: View) {
        seekBar = view.findViewById(R.id.seekBar)
        tvValue = view.findViewById(R.id.tvValue)
        blendList = view.findViewById(R.id.rv_blend)

        blendAdapter = BlendModeAdapter(context)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        blendList?.adapter = blendAdapter
        blendList?.layoutManager = layoutManager

        // The 6 dp spacing in pixels is used for all three decoration arguments; with no context
        // the decoration is not added at all.
        val spacing = context?.let { ScreenUtils.dpToPx(it, 6f) }
        if (spacing != null) {
            blendList?.addItemDecoration(SpacingItemDecoration(spacing, spacing, spacing))
        }

        // bindClip runs before bindListeners, so setting the progress here does not reach
        // onProgressChanged, which is why bindClip updates the label and bias itself.
        bindClip(EditorManager.getInstance().getClipById(clipMid))
        bindListeners()
    }

    override fun onCloseCleanup() {
        super.onCloseCleanup()
        val clip = EditorManager.getInstance().getClipById(clipMid)
        // Nothing is restored when either the saved original clip or the current clip is missing, or when blend mode
        // and alpha already match.
        if (getOriginalClip() == null || clip == null) return
        if (clip.blendMode == getOriginalClip()?.blendMode && clip.alpha == getOriginalClip()?.alpha) return

        // Reapplies the saved original clip's blend mode and alpha to the current clip on close.
        applyBlendMode(EditorManager.getInstance().getClipById(clipMid), getOriginalClip()!!.blendMode)
        setAlphaPercent(clip, getAlphaPercent(getOriginalClip()))
    }

    override fun updateCurrentClip(clip: Clip<*>?) {
        super.updateCurrentClip(clip)
        // A null clip closes the panel through the inherited listener instead of being bound.
        if (clip == null) {
            listener?.onClose()
            return
        }
        // Binding is posted to the list's message queue rather than run inline; if blendList is
        // null, the safe call skips the post and nothing is rebound.
        blendList?.post {
            bindClip(clip as Clip<Any>)
        }
    }

    // Moves the value label along with the seek bar progress
    fun updateLayoutBias(progress: Int) {
        val layoutParams = tvValue.layoutParams as ConstraintLayout.LayoutParams
        // The bias is the filled fraction of the bar: progress 30 with a max of 100 gives 0.3,
        // placing the label 30 percent along its constraints.
        layoutParams.horizontalBias = progress * 1f / seekBar.max
        tvValue.layoutParams = layoutParams
    }

    fun bindListeners() {
        blendAdapter.setListener(object : BlendModeAdapter.OnBlendSelectListener {
            override fun onPositionSelected(position: Int) {
                pendingText = ResourceUtils.getResourcesString(R.string.toolbar_blend)
                applyBlendMode(EditorManager.getInstance().getClipById(clipMid), position)
            }
        })

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the label moves here and alpha is untouched, so progress set from bindClip
                // never writes back to the clip.
                tvValue.text = progress.toString()
                updateLayoutBias(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                pendingText = ResourceUtils.getResourcesString(R.string.toolbar_blend)
                // Alpha is committed once per drag, using the final progress as the percent.
                setAlphaPercent(EditorManager.getInstance().getClipById(clipMid), seekBar.progress)
            }
        })
    }

    fun bindClip(clip: Clip<Any>?) {
        if (clip == null) return

        val alpha = getAlphaPercent(clip)
        tvValue.text = alpha.toString()
        seekBar.progress = alpha
        updateLayoutBias(alpha)

        // The adapter position picked in bindListeners is the value stored as blendMode, so the
        // same number selects the entry here.
        blendAdapter.updateSelection(clip.blendMode)
    }

    override fun onApplyAllChecked() {
        super.onApplyAllChecked()
        val clip = EditorManager.getInstance().getClipById(clipMid)
        // The current clip's mode and alpha are read and passed to applyBlendToAll together.
        applyBlendToAll(getBlendMode(clip), getAlphaPercent(clip))
        pendingText = ResourceUtils.getResourcesString(R.string.toolbar_blend)
    }

}
