package com.soldaza.phone.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar with a tick at its middle value (the "no change" point of the adjust panels), so the
 * user can find the neutral value again.
 */
public class CalibrationSeekBar extends AppCompatSeekBar {

    public final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalibrationSeekBar(Context context) {
        this(context, null);
    }

    public CalibrationSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public CalibrationSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tickPaint.setColor(0x80FFFFFF);
        tickPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingStart() - getPaddingEnd();
        float x = getPaddingStart() + width / 2f;
        float h = getHeight() / 2f;
        float half = 4 * getResources().getDisplayMetrics().density;
        canvas.drawLine(x, h - half, x, h + half, tickPaint);
        super.onDraw(canvas);
    }
}
