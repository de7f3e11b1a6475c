/*
 * Modal dialog with three states: a static loading image, a spinning loader with text, and an
 * error state with a cancel button. Close and cancel clicks go to an optional listener. initViews
 * runs from the constructor and binds every view field, so the state methods are only valid after
 * construction. Back press and outside taps never dismiss the dialog. Only the cancel button calls
 * cancel(), while the close icon just notifies the listener and leaves the dialog open.
 */
package app.player;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import kotlin.Pair;
import kotlin.Unit;

import ui.dialog.BaseDialog;

public final class LoadingDialog extends BaseDialog {

    public AppCompatImageView mLoadingIv;
    public AppCompatImageView mLoadingCenterIv;
    public AppCompatTextView mTitleTv;
    public AppCompatTextView mContentTv;
    public AppCompatButton mCancelBtn;
    public AppCompatImageView mCloseIv;

    public LoadingDialogListener listener;

    public LoadingDialog(Context context) {
        super(context);

        initViews();
    }

    public final void initViews() {
        setContentView(R.layout.dialog_loading_tips);

        mLoadingIv = findViewById(R.id.iv_loading);
        mLoadingCenterIv = findViewById(R.id.iv_loading_center);
        mTitleTv = findViewById(R.id.tv_title);
        mContentTv = findViewById(R.id.tv_content);
        // A TextView only runs a marquee while selected, and the later state methods keep this
        // flag in step with the content's visibility.
        mContentTv.setSelected(true);

        mCancelBtn = findViewById(R.id.btn_cancel);
        mCloseIv = findViewById(R.id.iv_close);

        mCloseIv.setOnClickListener((view) -> onCloseClicked(this, view));
        // These two calls leave the cancel button as the only path that dismisses the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mCancelBtn.setOnClickListener((view) -> onCancelClicked(this, view));
    }

    public final void setListener(LoadingDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Repeat calls while visible are ignored, so callers can call show() on every state
        // change.
        if (isShowing()) {
            return;
        }
        super.show();
    }

    /**
     * Static loading state: shows the given drawable without rotation and hides the center icon,
     * the content line and the cancel button.
     */
    public final void showLoadingState(String title, int loadingRes) {
        // This stops any rotation left by showLoadingWithText; without it the new image would keep
        // spinning.
        mLoadingIv.clearAnimation();
        mLoadingIv.setImageResource(loadingRes);
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingCenterIv.setVisibility(View.GONE);

        mTitleTv.setText(title);
        mTitleTv.setVisibility(View.VISIBLE);
        mContentTv.setVisibility(View.GONE);

        mCancelBtn.setVisibility(View.GONE);
    }

    /**
     * Error state: shows the error icon, stops the spinner and reveals the cancel button. A null
     * pair leaves the title and content as they were. Otherwise any null half is hidden, so
     * Pair("Failed", null) shows "Failed" and hides the content line.
     */
    public final void showError(Pair<String, String> errorMessage) {
        mLoadingCenterIv.setImageResource(R.drawable.ic_picture_play_loading_error);
        mLoadingCenterIv.setVisibility(View.VISIBLE);
        mLoadingIv.clearAnimation();
        mCancelBtn.setVisibility(View.VISIBLE);

        if (errorMessage == null) {
            return;
        }

        String first = errorMessage.getFirst();
        // The flag stays null only when there is no title text, and that sends control to the hide
        // branch below.
        Unit titleDone = null;
        if (first != null) {
            mTitleTv.setText(first);
            mTitleTv.setVisibility(View.VISIBLE);
            titleDone = Unit.INSTANCE;
        }
        if (titleDone == null) {
            mTitleTv.setVisibility(View.GONE);
        }

        String second = errorMessage.getSecond();
        Unit contentDone = null;
        if (second != null) {
            mContentTv.setText(second);
            mContentTv.setVisibility(View.VISIBLE);
            mContentTv.setSelected(true);
            contentDone = Unit.INSTANCE;
        }
        if (contentDone == null) {
            mContentTv.setVisibility(View.GONE);
            // Deselecting stops any marquee on the now hidden content.
            mContentTv.setSelected(false);
        }
    }

    /**
     * Spinning state: the center icon sits over a rotating background image. A null title keeps
     * the previous title text and visibility, a null content hides the content line, and the
     * cancel button is hidden again.
     */
    public final void showLoadingWithText(String title, String content) {
        mLoadingCenterIv.setImageResource(R.drawable.ic_picture_play_loading_center);
        mLoadingCenterIv.setVisibility(View.VISIBLE);

        // The rotation is loaded fresh on each call and replaces any animation already running on
        // the view.
        Animation animation = AnimationUtils.loadAnimation(mLoadingIv.getContext(), R.anim.rotate_player_loading);
        mLoadingIv.startAnimation(animation);
        mLoadingIv.setImageResource(R.drawable.ic_picture_play_loading_bg);

        if (title != null) {
            mTitleTv.setText(title);
        }

        Unit contentDone = null;
        if (content != null) {
            mContentTv.setVisibility(View.VISIBLE);
            mContentTv.setText(content);
            mContentTv.setSelected(true);
            contentDone = Unit.INSTANCE;
        }
        if (contentDone == null) {
            mContentTv.setVisibility(View.GONE);
        }

        mCancelBtn.setVisibility(View.GONE);
    }

    /**
     * Loading states hide the cancel button, so this lets callers offer it while loading.
     */
    public final void showCancelButton() {
        mCancelBtn.setVisibility(View.VISIBLE);
    }

    /**
     * onCancel fires just before the dialog cancels itself, and onClose fires without any
     * dismissal.
     */
    public interface LoadingDialogListener {
        void onCancel();
        void onClose();

        /**
         * Static holder for the default onClose body, which implementations delegate to.
         */
        public static final class LoadingDialogListenerDefaults {
            public static void onClose(LoadingDialogListener $this) {
                // Closing does nothing by default.
            }
        }
    }

    /**
     * Supplies the empty onClose, so subclasses only need to implement onCancel.
     */
    public static abstract class LoadingDialogListenerAdapter implements LoadingDialogListener {
        @Override
        public void onClose() {
            LoadingDialogListenerDefaults.onClose(this);
        }

    }

    /**
     * Close-icon handler: notifies the listener if one is set, then reports the click to the
     * Sensors Data tracker.
     */
    @SensorsDataInstrumented
    public static final void onCloseClicked(LoadingDialog $this, View view) {
        LoadingDialogListener listener = $this.listener;
        if (listener != null) {
            listener.onClose();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    public static final void onCancelClicked(LoadingDialog $this, View view) {
        LoadingDialogListener listener = $this.listener;
        if (listener != null) {
            listener.onCancel();
        }
        // Runs after onCancel, so the listener is called while the dialog is still showing.
        $this.cancel();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
