/*
 * Draws a ProgressClip's segment points as round yellow dots along the clip's vertical center. The
 * dot under the playhead is enlarged, and its value is reported to a SegmentListener on every
 * draw. The compact, placeholder, layout and frame hooks draw nothing, and copy() duplicates the
 * clip and its bounds.
 */
package clipview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import com.cydalin.mid.base.ArrayF
import com.cydalin.mid.base.Clip
import com.cydalin.mid.progress.ProgressClip
import com.cydalin.ui.ClipView
import kotlin.math.max

class SegmentView(context: Context?) : ClipView(context) {

    private var listener: SegmentListener? = null
    fun setListener(listener: SegmentListener?) {
        this.listener = listener
    }

    override fun drawClip(
        canvas: Canvas, clip: Clip<*>, visibleArea: Rect, direction: Int,
        currTime: Float, isSelect: Boolean, isCurrFrame: Boolean, paintColor: Int,
        paint: TextPaint
    ) {
        paint.color = Color.parseColor("#FFC53D")
        paint.strokeCap = Paint.Cap.ROUND
        val rt: Float = visibleArea.centerY().toFloat()
        val scrollX: Int = timeLineView.scrollX
        // The playhead is the horizontal middle of the timeline viewport, in scrolled content
        // coordinates.
        val playhead: Int = scrollX + timeLineView.width / 2
        val value: ArrayF? = (clip as ProgressClip).segmentPoints
        // Stays -1.0 when no point lies under the playhead, matching the listener's "not in range"
        // value.
        var subSelect = -1.0

        if (value?.data != null) {
            for (seg in value.data) {
                // 0.0 and 1.0 are the clip's own ends and get no dot.
                if (seg != 0.0 && seg != 1.0) {
                    // Point x equals bounds.left + width*seg: with bounds.left 100,
                    // visibleArea.left 150, width 400 and seg 0.5, we get 150 + 200 - 50 = 300.
                    val rb: Float =
                        (visibleArea.left + getBounds().width() * seg.toFloat() - max(
                            visibleArea.left - bounds.left,
                            0
                        ))

                    // 播放头落在分段点上时放大显示
                    if (rb - visibleArea.height() / 2 < playhead && visibleArea.height() / 2 + rb > playhead) {
                        // The dot is hit when the playhead is within half the strip height of it.
                        // With height 40 and x 300, that is 281 to 319. A later hit overwrites
                        // subSelect.
                        paint.strokeWidth = visibleArea.height().toFloat()
                        subSelect = seg
                    } else {
                        paint.strokeWidth = visibleArea.height() / 2f
                    }

                    canvas.drawPoint(rb, rt, paint)
                }
            }
        }

        // Fires on every draw, so the listener is told -1.0 as soon as the playhead leaves all
        // points.
        listener?.onSegmentSelected(subSelect)
    }

    override fun drawClipCompact(
        canvas: Canvas?, clip: Clip<*>?, rect: Rect?, direction: Int,
        currTime: Float, isSelect: Boolean, isCurrFrame: Boolean, paint: TextPaint?
    ) {
    }

    override fun drawPlaceholder(canvas: Canvas?, rect: Rect?, paint: TextPaint?) {}

    override fun layout(left: Int, top: Int, right: Int, bottom: Int) {}

    override fun drawFrame(canvas: Canvas?) {}

    override fun copy(): SegmentView {
        val view = SegmentView(context)
        // The copy gets its own clip and a new Rect, so changing it leaves this view's clip and
        // bounds untouched.
        val clip: Clip<*> = getClip().copy() as Clip<*>
        view.bind(clip, getClipIndex()).setBounds(Rect(getBounds()))
        return view
    }

    interface SegmentListener {
        /**
         * @param value 0.0-1.0; -1:不在分段范围内
         */
        fun onSegmentSelected(value: Double)
    }
}
