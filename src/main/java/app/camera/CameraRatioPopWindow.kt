/*
 * Shows a full-width drop-down popup under an anchor view that lets the user pick a camera aspect
 * ratio from a radio group. The constructor sets touch behaviour and inflates the layout through
 * initView. initView wires the radio group to store the chosen ratio and notify a RatioListener,
 * but only when the choice differs from the current one. toggle shows or dismisses the popup, and
 * on showing it calls autoAdjustArrowPos2 to slide the bubble arrow under the anchor's centre. The
 * selected ratio starts at 9:16 and is read back with getRatio.
 */
package app.camera

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.log.LogDispatcher
import util.ScreenUtils
import com.soldaza.R

class CameraRatioPopWindow(
    private val context: Context,
    private val anchorView: View
) : PopupWindow(context) {

    /**
     * Width divided by height, starting at 9:16 (0.5625); it is compared by exact float equality
     * with the Ratio getters, so stored values must come from those getters.
     */
    private var ratio: Float = Ratio.get9x16()


    private lateinit var mRadioGroup: RadioGroup

    companion object Defaults

    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.TYPE)
    annotation class Ratio {
        /**
         * Ratios are width over height, for example 4f / 3 ≈ 1.333 and 9f / 16 = 0.5625.
         */
        companion object {
            private val RATIO_9_16 = 9f / 16
            private val RATIO_16_9 = 16f / 9
            private val RATIO_1_1 = 1f
            private val RATIO_4_3 = 4f / 3
            private val RATIO_5_4 = 5f / 4
            private val RATIO_4_5 = 4f / 5

            fun get9x16(): Float = RATIO_9_16
            fun get16x9(): Float = RATIO_16_9
            fun get1x1(): Float = RATIO_1_1
            fun get4x3(): Float = RATIO_4_3
            fun get5x4(): Float = RATIO_5_4
            fun get4x5(): Float = RATIO_4_5
        }
    }

    private var listener: RatioListener? = null

    init {
        isOutsideTouchable = true
        isTouchable = true
        isFocusable = true
        // The background drawable, together with the outside-touchable and focusable flags, lets a
        // touch outside the popup or the back key dismiss it.
        setBackgroundDrawable(ColorDrawable())
        initView()
    }

    /**
     * Sets the arrow's left margin to the anchor's centre measured from the popup's left edge,
     * minus half of 14dp. Example: popup at x 0, anchor at x 300 and 80px wide, and 14dp as 42px
     * give 300 − 0 + 40 − 21 = 319.
     */
    fun autoAdjustArrowPos2(popWindow: View, anchorView: View) {
        val upArrow = popWindow.findViewById<AppCompatImageView>(R.id.camera_bubble_iv)
        val location = IntArray(2)
        popWindow.getLocationOnScreen(location)
        val popLeftPos = location[0]
        anchorView.getLocationOnScreen(location)
        val anchorLeftPos = location[0]
        val leftMargin =
            anchorLeftPos - popLeftPos + anchorView.width / 2 - ScreenUtils.dpToPx(
                popWindow.context,
                14f
            ) / 2
        (upArrow.layoutParams as ConstraintLayout.LayoutParams).leftMargin =
            leftMargin
        LogDispatcher.debug(
            "CameraCanvasPopWindow",
            "autoAdjustArrowPos(), leftMargin: $leftMargin, popLeftPos: $popLeftPos, anchorLeftPos: $anchorLeftPos, anchorView.width${anchorView.width}, upArrow.width: ${upArrow.width}"
        )
        // The new margin only takes effect after a layout pass, which requestLayout schedules.
        upArrow.requestLayout()
    }


    fun initView() {
        val inflater = LayoutInflater.from(context)
        contentView = inflater.inflate(R.layout.camera_canvas_pop_window, null)
        contentView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                contentView.viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
        })
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        mRadioGroup = contentView.findViewById(R.id.camera_ratio_rg)
        // Each branch notifies the listener before storing the new ratio, so getRatio() inside
        // onRatioChanged still returns the previous value; re-selecting the current ratio fires
        // nothing.
        mRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.camera_ratio_1_1 -> {
                    if (ratio != Ratio.get1x1()) {
                        listener?.onRatioChanged(Ratio.get1x1())
                        ratio = Ratio.get1x1()
                    }
                }
                R.id.camera_ratio_4_3 -> {
                    if (ratio != Ratio.get4x3()) {
                        listener?.onRatioChanged(Ratio.get4x3())
                        ratio = Ratio.get4x3()
                    }
                }
                R.id.camera_ratio_9_16 -> {
                    if (ratio != Ratio.get9x16()) {
                        listener?.onRatioChanged(Ratio.get9x16())
                        ratio = Ratio.get9x16()
                    }
                }
            }
        }
    }

    fun getRatio(): Float = ratio

    fun setListener(listener: RatioListener?) {
        this.listener = listener
    }

    fun toggle() {
        if (isShowing) {
            dismiss()
        } else {
            showAsDropDown(anchorView, 0, 0, Gravity.CENTER)
            // Runs after showAsDropDown because it reads the popup's on-screen position.
            autoAdjustArrowPos2(contentView, anchorView)
        }
    }

    interface RatioListener {
        fun onRatioChanged(ratio: Float)
    }
}
