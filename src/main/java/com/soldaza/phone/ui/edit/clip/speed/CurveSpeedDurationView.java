/*
 * Formats a pair of frame counts as a centred white label reading the old seconds, an arrow and
 * the new seconds; setDurations keeps both values in public fields and rewrites the text.
 */
package com.soldaza.phone.ui.edit.clip.speed;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Shows a curve-speed change as "original → new" duration; both are frame counts at 30 fps,
 * shown in seconds with one decimal.
 */
public class CurveSpeedDurationView extends AppCompatTextView {

    public static final double FRAMES_PER_SECOND = 30.0;

    public double originDuration;
    public double newDuration;

    public CurveSpeedDurationView(Context context) {
        this(context, null);
    }

    public CurveSpeedDurationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setDurations(double originDuration, double newDuration) {
        this.originDuration = originDuration;
        this.newDuration = newDuration;
        // Each count is divided by 30 and shown with one decimal, e.g. 90 and 45 frames give "3.0s
        // → 1.5s"; Locale.US keeps the decimal separator a dot on any device.
        setText(String.format(Locale.US, "%.1fs → %.1fs", originDuration / FRAMES_PER_SECOND, newDuration / FRAMES_PER_SECOND));
    }
}
