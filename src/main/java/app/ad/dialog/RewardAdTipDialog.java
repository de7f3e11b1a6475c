/*
 * Shows a non-cancelable tip offering to resume a rewarded video, get the pro version, or close.
 * Each of the three buttons logs a tip-click event with the current source, calls the matching
 * listener method, then dismisses. When no rewarded ad is available, show hides the content text
 * and the resume button, leaving only the pro option and close.
 */
package app.ad.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.soldaza.R;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import ui.dialog.BaseDialog;

public final class RewardAdTipDialog extends BaseDialog implements View.OnClickListener {

    public AppCompatImageView mCloseIv;
    public AppCompatButton mResumeVideoBt;

    public LinearLayoutCompat mGoProLl;
    public AppCompatTextView mContentTv;

    public RewardAdTipListener listener;
    /**
     * This source tag goes with every tracked event unless setSource replaces it.
     */
    public String source = "jlad";

    /**
     * The dialog can be left only through its buttons. Views are bound here, so they exist before
     * show.
     */
    public RewardAdTipDialog(@NonNull Context context) {
        super(context);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initViews();
    }

    public void initViews() {
        setContentView(R.layout.dialog_reward_ad_tips_lite);
        mCloseIv = findViewById(R.id.iv_close);
        mCloseIv.setOnClickListener(this);

        mResumeVideoBt = findViewById(R.id.btn_resume_video);
        mResumeVideoBt.setOnClickListener(this);

        mContentTv = findViewById(R.id.tv_content);

        mGoProLl = findViewById(R.id.ll_get_all_pro);
        mGoProLl.setOnClickListener(this);
    }

    public void setListener(RewardAdTipListener listener) {
        this.listener = listener;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The checks run in order: close, then pro, then resume. A null view or any other id skips
        // all three and is only reported to click tracking.
        Integer id = v == null ? null : v.getId();
        if (id == null || id != R.id.iv_close) {
            if (id == null || id != R.id.ll_get_all_pro) {
                if (id != null && id == R.id.btn_resume_video) {
                    LiteTrackManager.Companion.getInstance().trackTipClick("watch", source);

                    if (listener != null) {
                        listener.onWatch();
                    }

                    dismiss();
                }
            } else {
                LiteTrackManager.Companion.getInstance().trackTipClick("subscribe", source);

                if (listener != null) {
                    listener.onGoPro();
                }

                dismiss();
            }
        } else {
            LiteTrackManager.Companion.getInstance().trackTipClick("close", source);

            if (listener != null) {
                listener.onDismiss();
            }

            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void show() {
        // Ignoring a repeat call avoids logging a second show event.
        if (isShowing()) {
            return;
        }

        super.show();

        // Availability is checked after each show, so the buttons match the ad state at each
        // opening.
        if (!AdManager.Companion.getInstance().isRewardAvailable()) {
            mContentTv.setVisibility(View.GONE);

            mResumeVideoBt.setVisibility(View.GONE);
        } else {
            mContentTv.setVisibility(View.VISIBLE);

            mResumeVideoBt.setVisibility(View.VISIBLE);
        }

        LiteTrackManager.Companion.getInstance().trackTipShow(source);
    }

    public interface RewardAdTipListener {
        void onGoPro();

        void onWatch();

        void onDismiss();
    }
}
