/*
 * Shows a multiple-choice survey dialog and reports the user's answer through analytics events.
 * show inflates the layout, attaches one SurveyClickListener to every option and to both buttons,
 * resizes the window and marks the dialog as shown in preferences. Each click comes back into
 * handleSurveyClick, which toggles options, enables or disables submit and, on submit or cancel,
 * dismisses the dialog and sends the checked option numbers. A single shared instance comes from a
 * holder class, and small preference helpers store the time a project was entered.
 */
package app.tutorial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import utils.PreferenceUtils;
import util.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDialog {
    
    /**
     * The shared instance is created when SurveyDialogHolder is first loaded, which happens on the
     * first call here.
     */
    public static SurveyDialog getInstance() {
        return SurveyDialogHolder.getInstance();
    }

    public void resetEnterProjectTime() {
        // Stores 0 under the same key that recordEnterProjectTime fills with the current time in
        // milliseconds.
        PreferenceUtils.putLong("enter_new_project_time", 0L);
    }
    
    public void recordEnterProjectTime() {
        PreferenceUtils.putLong("enter_new_project_time", System.currentTimeMillis());
    }
    
    public void markTutorialDialogShown() {
        PreferenceUtils.putBoolean("had_show_tutorial_dialog", true);
    }
    
    /**
     * Whether to pop up the dialog.
     */
    public boolean shouldShow() {
        // Always false, so a caller that shows the dialog only when this returns true never shows
        // it.
        return false;
    }
    
    public void show(Context context, DialogInterface.OnCancelListener cancelListener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_survey, null);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setOnCancelListener(cancelListener)
                .create();
        CheckedTextView option1 = dialogView.findViewById(R.id.ctv_1);
        CheckedTextView option2 = dialogView.findViewById(R.id.ctv_2);
        CheckedTextView option3 = dialogView.findViewById(R.id.ctv_3);
        CheckedTextView option4 = dialogView.findViewById(R.id.ctv_4);
        CheckedTextView option5 = dialogView.findViewById(R.id.ctv_5);
        CheckedTextView option6 = dialogView.findViewById(R.id.ctv_6);
        Button btnSubmit = dialogView.findViewById(R.id.btn_submit);
        SurveyClickListener surveyClickListener = new SurveyClickListener(
                option1,
                option2,
                option3,
                option4,
                option5,
                option6,
                btnSubmit,
                cancelListener,
                dialog
        );
        option1.setOnClickListener(surveyClickListener);
        option2.setOnClickListener(surveyClickListener);
        option3.setOnClickListener(surveyClickListener);
        option4.setOnClickListener(surveyClickListener);
        option5.setOnClickListener(surveyClickListener);
        option6.setOnClickListener(surveyClickListener);
        btnSubmit.setOnClickListener(surveyClickListener);
        dialogView.findViewById(R.id.btn_cancel)
                .setOnClickListener(surveyClickListener);
        // The window is adjusted after show(), once the dialog's window exists. Its background is
        // removed so only the inflated layout is drawn, and its width is fixed at 310 dp converted
        // to pixels for this screen.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ScreenUtils.dpToPx(context, 310);
            window.setAttributes(lp);
        }
        // Recorded as soon as the dialog appears, whether or not the user later submits.
        markTutorialDialogShown();
    }
    
    public static void handleClick(CheckedTextView option1, CheckedTextView option2, CheckedTextView option3, CheckedTextView option4, CheckedTextView option5, CheckedTextView option6, Button btnSubmit, DialogInterface.OnCancelListener cancelListener, AlertDialog dialog, View v) {
        SurveyDialog.handleSurveyClick(
                option1,
                option2,
                option3,
                option4,
                option5,
                option6,
                btnSubmit,
                cancelListener,
                dialog,
                v
        );
    }

    public static class SurveyDialogHolder {
        public static final SurveyDialog INSTANCE = new SurveyDialog();

        public static SurveyDialog getInstance() {
            return INSTANCE;
        }
    }

    @SensorsDataInstrumented
    public static void handleSurveyClick(CheckedTextView option1, CheckedTextView option2, CheckedTextView option3, CheckedTextView option4, CheckedTextView option5, CheckedTextView option6, Button btnSubmit, DialogInterface.OnCancelListener cancelListener, AlertDialog dialog, View v) {
        // Collects the checked option numbers as a comma list before any toggle below, so the text
        // is used only by the submit and cancel branches. With options 1 and 3 checked, the
        // builder holds "1,3," and the trailing comma is removed, giving "1,3". With option 6 also
        // checked, the result is "1,3,6" and there is no trailing comma to remove. With nothing
        // checked, the text stays empty.
        StringBuilder sb = new StringBuilder();
        if (option1.isChecked()) {
            sb.append("1,");
        }
        if (option2.isChecked()) {
            sb.append("2,");
        }
        if (option3.isChecked()) {
            sb.append("3,");
        }
        if (option4.isChecked()) {
            sb.append("4,");
        }
        if (option5.isChecked()) {
            sb.append("5,");
        }
        if (option6.isChecked()) {
            sb.append("6");
        } else if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        if (v instanceof CheckedTextView) {
            CheckedTextView checkedTextView = (CheckedTextView) v;
            checkedTextView.toggle();
            // Runs after the toggle, so submit is enabled exactly when at least one option is
            // checked in the new state.
            btnSubmit.setEnabled(option1.isChecked() || option2.isChecked() || option3.isChecked() || option4.isChecked() || option5.isChecked() || option6.isChecked());
        } else if (v.getId() == R.id.btn_submit) {
            // dismiss() does not call the dialog's OnCancelListener, so the caller's listener is
            // invoked by hand here and in the cancel branch.
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
            dialog.dismiss();
            TrackEventUtils.trackEvent("feedback_data", "user_feedback", "confirm");

            TrackEventUtils.trackEvent("feedback_data", "user_feedback_question", sb.toString());

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("te_button", "confirm");
                jsonObject.put("question_num", sb.toString());
                TrackEventUtils.trackJsonEvent("feedback_data", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.btn_cancel) {
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
            dialog.dismiss();
            TrackEventUtils.trackEvent("feedback_data", "user_feedback", "cancel");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("te_button", "cancel");
                jsonObject.put("question_num", sb.toString());
                TrackEventUtils.trackJsonEvent("feedback_data", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for every clicked view, including option toggles.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
