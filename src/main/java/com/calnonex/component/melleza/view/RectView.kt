/*
 * Draws a stroked rectangle outline, optionally rotated, with a bitmap handle centered on its
 * bottom-right corner. The constructor reads start position, size, border color and border width
 * from XML attributes into baseRect and borderPaint. The setters then change the rectangle,
 * rotation, pivot mode, paint and handle size. onLayout records the view's own screen position,
 * and onDraw subtracts it so that baseRect acts as screen coordinates. Drawing then happens in a
 * local frame whose origin is baseRect's top-left corner.
 */
package com.calnonex.component.melleza.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.soldaza.R
import layer.BitmapUtils

class RectView : View {


    /**
     * Rebuilt on every draw as (0, 0, baseRect width, baseRect height), so rotation and the handle
     * are computed relative to the rectangle's own corner.
     */
    private val localRect: Rect //局部坐标
    private var rotateAngle: Float = 0f
    /**
     * Any value other than 0 or 1 leaves the rectangle unrotated, because onDraw matches neither
     * branch.
     */
    private var rotateCenterMode: Int = 1 //0 通过中心点，1 通过左上角

    private var borderColor: Int = Color.parseColor("#80FCDF00") //边框颜色
    private var borderWidth: Float = 4f
    private val borderPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val resizeHandleRect: Rect

    /**
     * Treated as screen coordinates, because onDraw offsets the canvas by screenLocation before
     * using it.
     */
    private val baseRect: Rect  //全局坐标,默认0,0

    /**
     * Only the width and height are read; left and top stay 0 through setClipRect. While it is
     * empty, no handle is drawn.
     */
    private val clipRect: Rect //可调整区域，局部坐标
    /**
     * Stays (0, 0) until a layout pass reports a change.
     */
    private val screenLocation: IntArray = IntArray(2)

    /**
     * Loaded on the first draw with a non-empty clipRect; the drawn size comes from
     * resizeHandleRect, not from this bitmap's own size.
     */
    private val resizeBitmap by lazy {
        BitmapUtils.loadScaledBitmap(
            this,
            R.drawable.btn_rotate,
            BitmapUtils.dpToPx(32)
        )
    }

    private var startX: Float = 0f
    private var startY: Float = 0f
    private var rectWidth: Float = 0f
    private var rectHeight: Float = 0f

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        localRect = Rect()
        resizeHandleRect = Rect()
        clipRect = Rect()
        baseRect = Rect()
        Matrix()
        Path()
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.RectView)
        startX = typedArray.getDimension(R.styleable.RectView_rv_start_x, 0f)
        startY = typedArray.getDimension(R.styleable.RectView_rv_start_y, 0f)
        rectWidth = typedArray.getDimension(R.styleable.RectView_rv_rect_width, 0f)
        rectHeight = typedArray.getDimension(R.styleable.RectView_rv_rect_height, 0f)
        borderColor = typedArray.getColor(
            R.styleable.RectView_rv_border_color,
            Color.parseColor("#80FCDF00")
        )
        borderWidth = typedArray.getDimension(R.styleable.RectView_rv_border_width, 4f)
        typedArray.recycle()
        // Fractional dimensions are truncated. For example, startX 10.7 with width 20.6 gives left
        // 10 and right 31.
        baseRect.set(
            startX.toInt(),
            startY.toInt(),
            (startX + rectWidth).toInt(),
            (startY + rectHeight).toInt()
        )
        borderPaint.style = Paint.Style.STROKE
        borderPaint.color = borderColor
        borderPaint.strokeWidth = borderWidth
    }

    override fun onDraw(canvas: Canvas) {
        localRect.setEmpty()
        localRect.set(
            0, 0, baseRect.width(),
            baseRect.height()
        )
        canvas.save()
        //坐标平移
        canvas.translate(
            -screenLocation[0].toFloat(),
            -screenLocation[1].toFloat()
        )
        // This must follow the screen offset so that the rotation below pivots inside the
        // rectangle's local frame rather than the view's frame.
        canvas.translate(baseRect.left.toFloat(), baseRect.top.toFloat())
        if (rotateCenterMode == 1) {
            canvas.rotate(rotateAngle, localRect.left.toFloat(), localRect.top.toFloat())
        } else if (rotateCenterMode == 0) {
            // Because localRect starts at 0, a 200x100 rectangle pivots at (100, 50), its center.
            canvas.rotate(
                rotateAngle,
                (localRect.left + localRect.width()) / 2f,
                (localRect.top + localRect.height()) / 2f
            )

        }
        canvas.drawRect(localRect, borderPaint)

        if (!clipRect.isEmpty) {
            resizeHandleRect.setEmpty()
            // For a 200x100 rectangle with a 32x32 clipRect, the handle spans (184, 84) to (216,
            // 116), centered on the corner.
            resizeHandleRect.set(
                localRect.right - clipRect.width() / 2, localRect.bottom - clipRect.height() / 2,
                localRect.right + clipRect.width() / 2, localRect.bottom + clipRect.height() / 2
            )
            if (!resizeBitmap.isRecycled) {
                canvas.drawBitmap(
                    resizeBitmap,
                    null,
                    resizeHandleRect,
                    null
                )
            }
        }
        // Pairs with save() so the translations and rotation do not leak into later drawing.
        canvas.restore()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            getLocationOnScreen(screenLocation)
        }
    }

    /**
     * 设置边框颜色
     *
     * @param borderColor 边框颜色
     */
    fun setBorderColor(borderColor: Int) {
        borderPaint.color = borderColor
        invalidate()
    }


    /**
     * 设置边框宽度
     *
     * @param borderWidth 边框宽度
     */
    fun setBorderWidth(borderWidth: Int) {
        borderPaint.strokeWidth = borderWidth.toFloat()
        invalidate()
    }

    /**
     * 设置裁剪尺寸
     *
     */
    fun setClipRect(width: Int = 0, height: Int = 0) {
        clipRect.setEmpty()
        clipRect.right = width
        clipRect.bottom = height
    }


    /**
     * 设置基础矩形
     */
    fun setRect(left: Int = 0, top: Int = 0, width: Int, height: Int) {
        // Width and height are relative to the given top-left corner; for example, (10, 20, 100,
        // 50) yields (10, 20, 110, 70).
        baseRect.set(left, top, width + left, height + top)
        invalidate()
    }

    /**
     * 设置旋转
     * @param angle 旋转度数
     */
    fun setRotate(angle: Float) {
        rotateAngle = angle
        invalidate()
    }

    /**
     * 设置旋转中心
     * @param mode 参考坐标系，0 中心点，1 左上角
     */
    fun setRotateCenter(mode: Int = 1) {
        rotateCenterMode = mode
        invalidate()
    }

    /**
     * The values are copied into baseRect, so later changes to the argument do not move the drawn
     * rectangle.
     */
    fun setRect(rect: Rect) {
        baseRect.set(rect)
        invalidate()
    }

}
