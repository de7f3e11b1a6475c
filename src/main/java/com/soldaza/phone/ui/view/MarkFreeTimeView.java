package com.soldaza.phone.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * The "free for a limited time" badge of a market item: counts the remaining seconds down as
 * HH:MM:SS and tells its listener when the free time has run out.
 */
public class MarkFreeTimeView extends AppCompatTextView {

    /** Told when the free time has run out. */
    public interface OnFreeTimeEndListener {
        void onFreeTimeEnd();
    }

    /** The same callback, under the name the preview dialogs implement. */
    public interface FreeTimeEndListener extends OnFreeTimeEndListener {
    }

    private CountDownTimer timer;
    private OnFreeTimeEndListener listener;
    private long remainingSeconds;

    public MarkFreeTimeView(Context context) {
        super(context);
    }

    public MarkFreeTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkFreeTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFreeTimeEndListener(OnFreeTimeEndListener listener) {
        this.listener = listener;
    }

    public long getRemainingSeconds() {
        return remainingSeconds;
    }

    /** Starts counting down from seconds; none left (0 or less) ends the free time at once. */
    public void startCountdown(long seconds) {
        stopCountdown();
        remainingSeconds = Math.max(0, seconds);
        setText(format(remainingSeconds));
        if (remainingSeconds == 0) {
            if (listener != null) {
                listener.onFreeTimeEnd();
            }
            return;
        }
        timer = new CountDownTimer(remainingSeconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingSeconds = (millisUntilFinished + 999) / 1000;
                setText(format(remainingSeconds));
            }

            @Override
            public void onFinish() {
                remainingSeconds = 0;
                setText(format(0));
                timer = null;
                if (listener != null) {
                    listener.onFreeTimeEnd();
                }
            }
        };
        timer.start();
    }

    public void startCountDown(long seconds) {
        startCountdown(seconds);
    }

    public void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void cancelCountDown() {
        stopCountdown();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopCountdown();
        super.onDetachedFromWindow();
    }

    static String format(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
