/*
 * Shows a non-cancelable prompt that counts down and then starts a rewarded ad by itself. show
 * runs tick, which updates the button label each second through a Handler. When the count drops
 * below zero, tick cancels the dialog and calls onWatchAd as if the user had chosen it. Either
 * button stops the countdown through cancel, which also resets the counter to 5 for the next
 * showing.
 */
package app.ad.dialog;

import app.log.LogDispatcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.soldaza.R;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import ui.dialog.BaseDialog;

public final class RewardInterstitialAdTipDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "RewardInterstitialAdTipDialog";

    public AppCompatTextView continueWatchTv;
    public AppCompatTextView cancelTv;

    public RewardInterstitialListener listener;

    public String source;
    /**
     * The label shows 5 down to 0 at one-second steps, and the auto-watch fires about 6 seconds
     * after show.
     */
    public int countdown = 5;

    public Handler handler;
    public Runnable tickRunnable;

    public RewardInterstitialAdTipDialog(@NonNull Context context) {
        super(context);

        setCancelable(false);
        setCanceledOnTouchOutside(false);


        initViews();
    }

    public void initViews() {
        setContentView(R.layout.dialog_reward_interstitial_ad_tips_lite);
        continueWatchTv = findViewById(R.id.tv_continue_watch);
        continueWatchTv.setOnClickListener(this);

        cancelTv = findViewById(R.id.tv_cancel);
        cancelTv.setOnClickListener(this);
    }

    /**
     * Removes queued ticks and drops the listener. If the dialog is shown again, tick builds a new
     * handler, but callbacks stay off until setListener is called.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        listener = null;
    }

    public void setListener(RewardInterstitialListener listener) {
        this.listener = listener;
    }

    public void setSource(String source) {
        // Maps two source values to their click_ forms. Any other value, including null, is stored
        // as given.
        if ("new_project".equals(source)) {
            source = "click_new_project";
        } else if ("new_project_float".equals(source)) {
            source = "click_new_project_float";
        }
        this.source = source;
    }

    /**
     * Returns true once the countdown has run out and the auto-watch has fired, which tells tick
     * to stop rescheduling.
     */
    @SuppressLint("StringFormatMatches")
    public boolean updateCountdown() {
        if (countdown < 0) {
            // Cancel runs before the listener, so pending ticks are removed and the counter is
            // reset first.
            cancel();
            if (listener != null) {
                listener.onWatchAd();
            }
            LiteTrackManager.Companion.getInstance().trackInterstitialAction(source, "auto_watch");
            return true;
        } else {
            continueWatchTv.setText(getContext().getString(R.string.continue_watch, String.valueOf(countdown)));
            return false;
        }
    }

    /**
     * Creates the handler and the runnable lazily and only once. new Handler() binds to the
     * calling thread's looper, so the first tick must run on a looper thread such as the main
     * thread.
     */
    public final void tick() {
        if (handler == null) {
            handler = new Handler();
        }
        if (tickRunnable == null) {
            tickRunnable = () -> tickFromHandler(RewardInterstitialAdTipDialog.this);
        }
        boolean handled = updateCountdown();
        if (handled) {
            return;
        }
        // The decrement comes after the label update. For example, 0 is shown, the counter becomes
        // -1, and the next tick fires the auto-watch.
        countdown--;

        if (handler != null) {
            handler.postDelayed(tickRunnable, 1000);
        }
    }

    public static final void tickFromHandler(RewardInterstitialAdTipDialog this$0) {
        this$0.tick();
    }

    @Override
    public void cancel() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        countdown = 5;
        super.cancel();
    }

    @Override
    public void onDetachedFromWindow() {
        LogDispatcher.debug(TAG, "onDetachedFromWindow()");
        super.onDetachedFromWindow();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        Integer id = v == null ? null : v.getId();
        // Continue calls onWatchAd and cancel calls onCancel. In both cases the listener runs
        // before the dialog cancels, and the action is logged after.
        if (id == null || id != R.id.tv_continue_watch) {
            if (id != null && id == R.id.tv_cancel) {
                if (listener != null) {
                    listener.onCancel();
                }
                cancel();
                LiteTrackManager.Companion.getInstance().trackInterstitialAction(source, "no");
            }
        } else {
            if (listener != null) {
                listener.onWatchAd();
            }
            cancel();
            LiteTrackManager.Companion.getInstance().trackInterstitialAction(source, "watch_ad");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void show() {
        // Returning early here prevents a second countdown chain from starting while one is
        // running.
        if (isShowing()) {
            return;
        }
        super.show();
        LiteTrackManager.Companion.getInstance().trackInterstitialShow(source);
        // The first tick runs synchronously, so the label reads 5 as soon as the dialog appears.
        tick();
    }

    public interface RewardInterstitialListener {
        void onWatchAd();

        void onCancel();
    }
}
