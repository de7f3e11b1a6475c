/*
 * Shows a notice with agree and cancel buttons and reports the choice through NoticeCallback
 * before closing. onCreateView builds the view and wires the buttons, and onActivityCreated then
 * sizes and styles the window. A preference flag records that the notice was shown.
 */
package com.soldaza.phone.ui.aiface;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.ui.base2.AppContext;
import app.ui.base2.SubscribeDialog;
import utils.PreferenceUtils;
import util.ScreenUtils;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NoticeDialog extends SubscribeDialog implements View.OnClickListener {
    public NoticeCallback listener;

    /**
     * The arguments bundle is empty, so no state is passed in.
     */
    public static NoticeDialog newInstance() {
        Bundle args = new Bundle();
        NoticeDialog fragment = new NoticeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(NoticeCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // The transparent window background lets the layout's own shape show; the window is fixed
        // at 310 by 432 dp and centred.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 310.0F);
        lp.height = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 432.0F);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        // Tapping outside the window does not close it.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The listener hears the choice before dismiss; with a null listener, the dialog still
        // closes.
        switch (v.getId()) {
            case R.id.tv_gxaiface_notice_agree:
                if (listener != null) {
                    listener.onChoice(true);
                }
                dismiss();
                break;
            case R.id.tv_gxaiface_notice_cancel:
                if (listener != null) {
                    listener.onChoice(false);
                }
                dismiss();
                break;
            default:
                break;
        }
        // Runs for every click, including ids that the switch ignores.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gxaiface_notice, container, false);
        initListeners(view);
        return view;
    }

    public final void initListeners(View view) {
        // The flag is written each time the view is created, so it is set as soon as the dialog is
        // shown, before any choice is made.
        PreferenceUtils.putBoolean("kye_gx_notice_dialog_show", true);
        view.findViewById(R.id.tv_gxaiface_notice_agree).setOnClickListener(this);
        view.findViewById(R.id.tv_gxaiface_notice_cancel).setOnClickListener(this);
    }

    /**
     * agree is true for the agree button and false for cancel.
     */
    public interface NoticeCallback {
        void onChoice(boolean agree);
    }
}
