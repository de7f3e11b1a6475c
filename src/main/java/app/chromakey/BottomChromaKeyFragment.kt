package app.chromakey

import app.media3.EditorManager
import com.cydalin.mid.base.Clip
import com.cydalin.mid.media.MediaClip

/**
 * The chroma key page inside the cutout panel ([BottomCutoutFragment]). It edits the timeline clip
 * like [ChromaKeyFragment]; on confirm the result is copied onto the panel's editing clip, which the
 * panel then writes back.
 */
class BottomChromaKeyFragment : ChromaKeyFragment() {

    /** The panel switched back to this page: it works on the given clip again. */
    fun setCurrentClip(clip: MediaClip?) {
        updateClip(clip)
        refreshChromaKey()
    }

    override fun applyChromaKeyChanges() {
        val timelineClip = EditorManager.getEditManager().getClipById(getClipId()) as? MediaClip ?: return
        val editingClip: Clip<*>? = getEditingClip()
        if (editingClip is MediaClip && editingClip !== timelineClip) {
            editingClip.setChromaKeyInfo(timelineClip.getChromaKeyInfo())
        }
    }
}
