/*
 * A confirmation dialog with OK and cancel buttons that reports the choice to an
 * OnConfirmListener, logs tracking events for it, and then closes itself.
 */
package app.profeature;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;

import app.ui.base2.SubscribeDialog;

public class RemoveProFeatureDialog extends SubscribeDialog implements View.OnClickListener {

    public Button okButton;
    public Button cancelButton;
    public RemoveProFeatureDialog.OnConfirmListener listener;

    /**
     * With this constructor (also the system's, when it rebuilds the dialog) no listener is set,
     * so both buttons only close the dialog.
     */
    public RemoveProFeatureDialog() {
    }

    /**
     * The context argument is not stored; only the listener is kept.
     */
    public RemoveProFeatureDialog(Context context, RemoveProFeatureDialog.OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the window animation and a transparent background before inflating, which needs
        // getDialog() to be non-null at this point.
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return inflater.inflate(R.layout.dialog_remove_pro_feature_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        okButton = view.findViewById(R.id.bt_ok);
        cancelButton = view.findViewById(R.id.bn_cancel);
        // Both buttons share onClick, which tells them apart by view id.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Without a listener, a click only dismisses the dialog.
        if (listener != null) {
            if (view.getId() == R.id.bt_ok) {
                listener.onResult(true);
                // The tracking events are sent after the listener has been told the result, and
                // only when a listener exists.
                TrackEventUtils.trackButtonEvent("paid_preview_free_ok", "", "");
                TrackEventUtils.trackCategoryAction("Export_Data", "project_export_rightup_popup_cfm", "confirm");
            } else {
                listener.onResult(false);
                TrackEventUtils.trackButtonEvent("paid_preview_free_cancel", "", "");
                TrackEventUtils.trackCategoryAction("Export_Data", "project_export_rightup_popup_cfm", "cancel");
            }
        }
        // Runs for either button, so the dialog closes whatever the choice.
        dismiss();
    }

    public interface OnConfirmListener {
        void onResult(boolean confirm); //true: confirmed, false: cancelled
    }
    
}
