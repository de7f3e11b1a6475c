package app.timeline.volume

import android.view.View
import android.widget.SeekBar
import app.dialog.BaseBottomDialog2
import app.media3.EditorManager
import com.cydalin.mid.media.MediaClip
import com.soldaza.R

/**
 * The volume panel of the video, PIP and music menus: a slider of the clip's volume in percent
 * (100 the clip's own, 0 silent, up to 200); done keeps it as an undo step, the cross puts the
 * clip's volume back.
 */
class VolumeDialog : BaseBottomDialog2() {

    override fun getLayoutId(): Int = R.layout.dialog_bottom_volume

    override fun initViews(view: View) {
        val seekBar = view.findViewById<SeekBar>(R.id.sb_volume)
        seekBar.progress = VolumeUtils.getClipVolumePercent(currentClip)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (VolumeUtils.setClipVolumePercent(currentClip, progress)) {
                    pendingText = getString(R.string.bottom_clip_volume)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    override fun onCloseCleanup() {
        super.onCloseCleanup()
        val clip = EditorManager.getEditManager().getClipById(clipMid)
        val srcClip = getOriginalClip()
        if (clip is MediaClip && srcClip is MediaClip) {
            clip.volume = srcClip.volume
            clip.isMute = srcClip.isMute
            clip.multiKeyFrameInfoList = srcClip.multiKeyFrameInfoList
            EditorManager.getEditManager().syncTimeline(false)
        }
    }
}
