/*
 * Holds the views and dialog that SurveyDialog.show built for one survey dialog, and forwards
 * every click on them to SurveyDialog.handleClick together with the clicked view. A single
 * instance serves the six options, the submit button and the cancel button, so the handler tells
 * them apart by the view it receives.
 */
package app.tutorial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

public final class SurveyClickListener implements View.OnClickListener {

    public final CheckedTextView mOption1;
    public final CheckedTextView mOption2;
    public final CheckedTextView mOption3;
    public final CheckedTextView mOption4;
    public final CheckedTextView mOption5;
    public final CheckedTextView mOption6;
    public final Button submitButton;
    public final DialogInterface.OnCancelListener cancelListener;
    public final AlertDialog dialog;

    public SurveyClickListener(CheckedTextView option1, CheckedTextView option2, CheckedTextView option3, CheckedTextView option4, CheckedTextView option5, CheckedTextView option6, Button submitButton, DialogInterface.OnCancelListener cancelListener, AlertDialog dialog) {
        mOption1 = option1;
        mOption2 = option2;
        mOption3 = option3;
        mOption4 = option4;
        mOption5 = option5;
        mOption6 = option6;
        this.submitButton = submitButton;
        this.cancelListener = cancelListener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Every captured reference is passed on unchanged, so the handler reads each option's
        // checked state as it is at the moment of the click.
        SurveyDialog.handleClick(
                mOption1,
                mOption2,
                mOption3,
                mOption4,
                mOption5,
                mOption6,
                submitButton,
                cancelListener,
                dialog,
                v
        );
    }
}
