/*
 * Two-button confirm dialog fragment whose title and ok label can be set before it is shown.
 * onViewCreated finds the buttons and the title view, applies the stored texts and attaches
 * lambdas. These go through the static click helpers, which run the handler and then report the
 * click to the auto-track helper. Ok reports onConfirm(true) and leaves the dialog open, while
 * cancel reports onCancel and dismisses. Every callback call is skipped when no callback is set.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import app.ui.base2.BaseDialogFragment;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class ConfirmCancelDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final Companion Companion = new Companion();

    /**
     * Optional; with no callback set, the ok button does nothing and cancel only dismisses.
     */
    @Nullable
    public ConfirmCallback callback;
    @Nullable
    public String okText;
    @Nullable
    public AppCompatButton okButton;
    @Nullable
    public AppCompatButton cancelButton;
    @Nullable
    public String title;
    @Nullable
    public AppCompatTextView titleView;

    /**
     * These setters take effect only if called before onViewCreated, which reads okText and title
     * once.
     */
    public final void setCallback(@Nullable ConfirmCallback confirmCallback) {
        this.callback = confirmCallback;
    }

    public final void setOkText(@Nullable String okText) {
        this.okText = okText;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window;
        Dialog dialog = getDialog();
        // The window animation and transparent background are applied only when both the dialog
        // and its window exist.
        if (!(dialog == null || (window = dialog.getWindow()) == null)) {
            window.setWindowAnimations(R.style.animate_dialog);
            window.setBackgroundDrawableResource(R.color.transparent_background);
        }
        return inflater.inflate(R.layout.dialog_confirm_cancel, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each lookup is null-checked before use, so a layout lacking one of these ids leaves that
        // part unset instead of failing.
        this.okButton = (AppCompatButton) view.findViewById(R.id.bt_ok);
        String okText = this.okText;
        if (okText != null) {
            Button button = this.okButton;
            if (button != null) {
                button.setText(okText);
            }
        }
        this.cancelButton = (AppCompatButton) view.findViewById(R.id.bn_cancel);
        Button button2 = this.okButton;
        if (button2 != null) {
            button2.setOnClickListener(v -> onOkButtonClick(this, v));
        }
        Button button3 = this.cancelButton;
        if (button3 != null) {
            button3.setOnClickListener(v -> onCancelButtonClick(this, v));
        }
        this.titleView = (AppCompatTextView) view.findViewById(R.id.tv_title);
        String title = this.title;
        if (title != null) {
            AppCompatTextView appCompatTextView = this.titleView;
            if (appCompatTextView != null) {
                appCompatTextView.setText(title);
            }
        }
    }

    /**
     * Does not dismiss, so the dialog stays open after a confirm unless something else closes it.
     */
    private void handleOkClick(View view) {
        ConfirmCallback confirmCallback = this.callback;
        if (confirmCallback != null) {
            confirmCallback.onConfirm(true);
        }
    }

    /**
     * The callback hears the cancel before the dialog is dismissed.
     */
    private void handleCancelClick(View view) {
        ConfirmCallback confirmCallback = this.callback;
        if (confirmCallback != null) {
            confirmCallback.onCancel();
        }
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface ConfirmCallback {
        void onCancel();

        void onConfirm(boolean confirmed);
    }

    /**
     * Acts only when a callback is set: it confirms for the bt_ok id and dismisses for any view.
     * The button lambdas in onViewCreated go through the static helpers instead.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        ConfirmCallback confirmCallback;
        if (this.callback != null) {
            if (v.getId() == R.id.bt_ok && (confirmCallback = this.callback) != null) {
                confirmCallback.onConfirm(true);
            }
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public static final class Companion {
        public Companion() {
        }
    }

    /**
     * Static entry points used by the button lambdas; the handler runs first, then the click is
     * reported.
     */
    @SensorsDataInstrumented
    public static final void onOkButtonClick(ConfirmCancelDialog confirmCancelDialog, View v) {
        confirmCancelDialog.handleOkClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    public static final void onCancelButtonClick(ConfirmCancelDialog confirmCancelDialog, View v) {
        confirmCancelDialog.handleCancelClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
