/*
 * Drop-down pop-up offering two text options. Tapping either passes that view's displayed text to
 * the listener set through setOnTypeSelectedListener and then dismisses the pop-up. toggle shows
 * it under an anchor view, or hides it if it is already showing.
 */
package app.upload.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class UploadTypePopup extends PopupWindow {
    public AppCompatTextView mOriginalTv;
    public AppCompatTextView mReprintTv;



    public OnTypeSelectedListener listener;


    /**
     * Must be set before initViews runs, since inflation uses it; the constructor assigns it
     * before calling initViews.
     */
    public Context context;

    public UploadTypePopup(Context context) {
        super(context);
        this.context = context;
        // Taps outside the pop-up dismiss it; the background drawable set below is needed on older
        // platform versions before outside touches dismiss a pop-up, and with focus off, the
        // window behind keeps key input.
        setOutsideTouchable(true);
        setClippingEnabled(false);
        setTouchable(true);
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable());
        initViews();
    }

    public final void toggle(View anchorView) {
        if (isShowing()) {
            dismiss();
            return;
        }
        // Both offsets are zero, and Gravity.CENTER sets how the pop-up is aligned against the
        // anchor.
        showAsDropDown(anchorView, 0, 0, Gravity.CENTER);
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(String type);
    }


    public final void initViews() {
        // Inflating with a null root drops the layout root's own size attributes, which is why
        // width and height are set explicitly next.
        View view  = LayoutInflater.from(context).inflate(R.layout.pop_upload_work_type,null );
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        View originalView = view.findViewById(R.id.original_tv);
        mOriginalTv = (AppCompatTextView) originalView;
        AppCompatTextView originalTv = mOriginalTv;
        originalTv.setOnClickListener(v -> {
            onOriginalClick(this, v);
        });

        View reprintView = view.findViewById(R.id.reprint_tv);
        mReprintTv = (AppCompatTextView) reprintView;
        AppCompatTextView reprintTv = mReprintTv;
        reprintTv.setOnClickListener(v -> {
            onReprintClick(this, v);
        });
    }

    public final void setOnTypeSelectedListener(OnTypeSelectedListener onClickEventListener) {
        this.listener = onClickEventListener;
    }

    @SensorsDataInstrumented
    public static final void onOriginalClick(UploadTypePopup uploadTypePopup, View view) {
        OnTypeSelectedListener onTypeSelectedListener = uploadTypePopup.listener;
        if (onTypeSelectedListener != null) {
            AppCompatTextView originalTv = uploadTypePopup.mOriginalTv;
            CharSequence text = originalTv.getText();
            // The listener receives the label's current text, so the type string is whatever the
            // view shows; a null text is passed on as null.
            onTypeSelectedListener.onTypeSelected(text != null ? text.toString() : null);
        }
        // Dismissal runs whether or not a listener is set.
        uploadTypePopup.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    public static final void onReprintClick(UploadTypePopup uploadTypePopup, View view) {
        OnTypeSelectedListener onTypeSelectedListener = uploadTypePopup.listener;
        if (onTypeSelectedListener != null) {
            AppCompatTextView reprintTv = uploadTypePopup.mReprintTv;
            CharSequence text = reprintTv.getText();
            onTypeSelectedListener.onTypeSelected(text != null ? text.toString() : null);
        }
        uploadTypePopup.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
