/*
 * Survey dialog fragment that asks for a cancel reason through a radio group and reports the
 * choice as an analytics event. The view is inflated and wired in onCreateView. Once the activity
 * is created, the window is sized to 310 dp, centered and made non-cancelable by outside touch.
 * Submitting sends the mapped option and dismisses, while the close icon only dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.base2.BaseDialogFragment;

import app.ui.base2.AppContext;
import util.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelReasonDialog extends BaseDialogFragment implements View.OnClickListener {
    public RadioGroup radioGroup;

    public static CancelReasonDialog newInstance() {
        Bundle args = new Bundle();
        CancelReasonDialog fragment = new CancelReasonDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Wiring happens before the view is returned, so radioGroup is set by the time any click
        // can arrive.
        View root = inflater.inflate(R.layout.dialog_sub_cancel_reason, container, false);
        initViews(root);
        return root;
    }

    public final void initViews(View root) {
        root.findViewById(R.id.iv_sub_cancel_reason_close).setOnClickListener(this);
        root.findViewById(R.id.tv_sub_cancel_reason_submit).setOnClickListener(this);
        radioGroup = root.findViewById(R.id.rg_sub_cancel_reason_radio);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window tweaks are skipped when the fragment has no dialog or no window.
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            return;
        }

        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 310 dp is converted through the app context's density and truncated to int; for example,
        // 310 × 2.75 = 852.5 becomes 852 pixels.
        lp.width = (int) ScreenUtils.dpToPxFloat(AppContext.getInstance().getContext(), 310);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.iv_sub_cancel_reason_close) {
            dismiss();
        } else if (v.getId() == R.id.tv_sub_cancel_reason_submit) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("server_name","cancel_reason");
                // With nothing checked the group returns -1, which getReasonOption maps to other.
                jsonObject.put("option_results", getReasonOption(radioGroup.getCheckedRadioButtonId()));
                TrackEventUtils.trackEvent("survey_result_collect",jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dismiss();
        }
        // Both branches, and any other click, are passed to the auto-track helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Maps the five known radio ids to Option_1 through Option_5 and any other id, including -1,
     * to other.
     */
    public final String getReasonOption(int checkedRadioButtonId) {
        String optionResult = "other";
        if (checkedRadioButtonId == R.id.rb_sub_cancel_reason_reason_1) {
            optionResult = "Option_1";
        } else if (checkedRadioButtonId == R.id.rb_sub_cancel_reason_reason_2) {
            optionResult = "Option_2";
        } else if (checkedRadioButtonId == R.id.rb_sub_cancel_reason_reason_3) {
            optionResult = "Option_3";
        } else if (checkedRadioButtonId == R.id.rb_sub_cancel_reason_reason_4) {
            optionResult = "Option_4";
        } else if (checkedRadioButtonId == R.id.rb_sub_cancel_reason_reason_5) {
            optionResult = "Option_5";
        }

        return optionResult;
    }
}
