/*
 * Shows a dialog with a message and a single confirm button that closes it. The layout is set and
 * the views are looked up in the constructor, so setMessage works right away. The confirm click
 * dismisses the dialog and then reports the click to the Sensors Data analytics helper.
 */
package ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CommonTipDialog extends BaseDialog {
    public TextView messageView;

    public CommonTipDialog(Context context) {
        super(context);
        initView();
    }

    public final void initView() {
        setContentView(R.layout.dialog_common_tip);
        messageView = findViewById(R.id.tv_resource_tip);
        Button btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this::onConfirmClicked);
    }

    public void setMessage(String message) {
        if (messageView != null)
            messageView.setText(message);
    }

    @SensorsDataInstrumented
    private void onConfirmClicked(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
