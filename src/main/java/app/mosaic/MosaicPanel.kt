/*
 * A bottom dialog lets the user pick a mosaic style from a list and set its intensity with a seek
 * bar, changing the selected mosaic clip through MosaicEffects. Choosing a style retypes the
 * tracked clip if one exists and otherwise creates a new clip. Releasing the seek bar applies the
 * intensity. Existing values are loaded in initView only when setNeedsInit(true) was called
 * beforehand. onSelectedClipChanged keeps effectClip pointed at the selected mosaic clip, and
 * revertChanges removes the clip and restores the original one.
 */
package app.mosaic

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.soldaza.R
import com.soldaza.phone.business.track.TrackEventUtils
import com.cydalin.mid.base.Clip
import com.cydalin.mid.base.ClipLayoutParam
import com.cydalin.mid.effect.EffectClip
import dialog.BaseBottomDialog
import app.media3.EditorManager
import app.sticker3.ResourceUtils

class MosaicPanel : BaseBottomDialog(listOf(6), listOf(15)) {
    private var valueText: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var seekBar: SeekBar? = null
    private var adapter: MosaicAdapter? = null
    private var effectClip: EffectClip? = null
    /**
     * Must be set through setNeedsInit before initView runs. Otherwise initData returns at once
     * and the panel starts empty.
     */
    private var needsInit = false
    private var savedType: Int = -1
    private var savedIntensity: Int = -1
    /**
     * Both stay at -1 until a style is chosen, the seek bar moves or initData loads a clip.
     */
    private var mosaicType: Int = -1
    private var intensity: Int = -1

    override fun getLayoutId(): Int {
        return R.layout.layout_bottom_mosaic
    }

    override fun initView(view: View) {
        bindViews(view)
        initData()
    }

    override fun onSelectedClipChanged(clip: Clip<Any?>) {
        super.onSelectedClipChanged(clip)
        // Type 15 matches the type createMosaicClip passes to createClip, so only clips made that
        // way count as mosaic clips.
        if (clip is EffectClip && clip.type == 15) {
            effectClip = clip
            // When the clip has no properties, no type property or a null value, the method
            // returns with effectClip already set and the adapter selection left unchanged.
            val properties = effectClip!!.getProperties() ?: return
            val effectProp = properties.find { 
                it.mEffectLabel == MosaicEffects.EffectLabels.labels.typeLabel 
            } ?: return
            val type = effectProp.mEffectValue ?: return
            adapter?.setSelectedPosition(type as Int)
        } else {
            // Clearing effectClip makes the next style click create a new clip instead of retyping
            // this one.
            effectClip = null
            needsInit = false
            adapter?.clearSelection()
        }
    }

    // Drops the mosaic clip and puts the original clip back in its place.
    override fun revertChanges() {
        super.revertChanges()
        // When no clip exists for the id, only the base class revert runs.
        val currentClip = EditorManager.getEditManager().getClipById(getClipId()) ?: return
        
        // A null original means the mosaic clip was newly added, so removing it is enough.
        // Otherwise the original clip is added back at its old level and position.
        if (getOriginalClip() == null) {
            MosaicEffects.removeClip(currentClip)
        } else {
            MosaicEffects.removeClip(currentClip)
            EditorManager.getEditManager().addClipAt(
                getOriginalClip(),
                ClipLayoutParam(getOriginalClip()!!.getLevel(), getOriginalClip()!!.getPosition(), 6)
            )
        }
        EditorManager.getEditManager().syncTimeline(true)
    }

    fun getMosaicType(): Int {
        return mosaicType
    }

    fun setNeedsInit(needsInit: Boolean) {
        this.needsInit = needsInit
    }

    private fun bindViews(view: View?) {
        valueText = view?.findViewById(R.id.tvCurrentValue)
        recyclerView = view?.findViewById(R.id.rvMosaic)

        adapter = MosaicAdapter()
        adapter!!.setOnItemClickListener { _, _, position ->
            onMosaicSelected(position)
        }
        recyclerView?.adapter = adapter

        seekBar = view?.findViewById(R.id.seekBarMosaic)
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Dragging only moves the label. The clip itself changes only in
                // onStopTrackingTouch.
                intensity = bar!!.progress
                updateProgressLabel()
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {}

            override fun onStopTrackingTouch(bar: SeekBar?) {
                intensity = bar!!.progress
                effectClip?.let { MosaicEffects.applyIntensity(it, intensity) }
                val title = ResourceUtils.getResourcesString(R.string.bottom_toolbar_mosaic)
                this@MosaicPanel.markChanged(title)
            }
        })
    }

    private fun initData() {
        if (!needsInit) return

        val mosaicClip = EditorManager.getEditManager().currentDataSource().getClipBy(getClipId())
        if (mosaicClip !is EffectClip) return

        seekBar!!.isEnabled = true
        valueText!!.visibility = View.VISIBLE

        effectClip = mosaicClip
        val props = mosaicClip.getProperties()
        // The adapter selection is keyed by the type value itself, not by a list index.
        for (prop in props) {
            when (prop.mEffectLabel) {
                MosaicEffects.EffectLabels.labels.typeLabel -> {
                    savedType = prop.mEffectValue as Int
                    mosaicType = savedType
                    adapter!!.setSelectedPosition(savedType)
                }
                MosaicEffects.EffectLabels.labels.intensityLabel -> {
                    savedIntensity = prop.mEffectValue as Int
                    intensity = savedIntensity
                    seekBar!!.setProgress(savedIntensity)
                    updateProgressLabel()
                }
            }
        }
    }

    private fun onMosaicSelected(position: Int) {
        seekBar!!.isEnabled = true
        valueText!!.visibility = View.VISIBLE

        // The adapter item at the clicked position is the style code, which is then used as the
        // selection key.
        mosaicType = this.adapter!!.getItem(position) as Int
        this.adapter!!.setSelectedPosition(mosaicType)

        // When needsInit is true but no clip was loaded, effectClip is null and no change is
        // applied. A newly created clip starts the seek bar at 50, which also refreshes the label
        // through onProgressChanged.
        if (needsInit || effectClip != null) {
            effectClip?.let { MosaicEffects.applyMosaicType(it, mosaicType) }
        } else {
            effectClip = MosaicEffects.createMosaicClip(mosaicType)
            seekBar?.setProgress(50)
        }

        val title = ResourceUtils.getResourcesString(R.string.bottom_toolbar_mosaic)
        markChanged(title)
        // The same click is reported twice, once as a category action and once as a key value
        // pair.
        TrackEventUtils.trackCategoryAction("mosaic_click", "mosaic_name", mosaicType.toString())
        TrackEventUtils.trackKeyValue("mosaic_click", "mosaic_name", mosaicType.toString())
    }

    // Shows the current value and moves the label along with the seek bar thumb.
    private fun updateProgressLabel() {
        valueText!!.text = intensity.toString()
        
        val params = (valueText!!.layoutParams) as ConstraintLayout.LayoutParams
        // The label's bias follows the fraction of the bar's range: an intensity of 50 with a max
        // of 100 gives 0.5, which centres it.
        params.horizontalBias = intensity * 1.0f / seekBar!!.max
        valueText!!.layoutParams = params
    }
}
