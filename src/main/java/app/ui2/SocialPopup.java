/*
 * Shows a small popup with two social links below an anchor view while dimming the rest of the
 * Activity window. showAsDropDown2 adds a full-screen dim view to the decor view and sizes the
 * popup to its content; dismiss removes that view again. A tap on either link dismisses the popup
 * before opening the page. The stored context must be an Activity, since both methods cast it to
 * reach the window.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import util.ScreenUtils;

import app.util2.LinkOpener;

import app.ui.base2.AppContext;

public class SocialPopup extends PopupWindow implements View.OnClickListener {
    public final Context context;
    public View popupView;
    public View dimView;

    public SocialPopup(Context context) {
        super(context);
        this.context = context;
        setOutsideTouchable(true);
        setFocusable(true);
        // Together with outside-touchable and focusable, the background drawable lets outside taps
        // and the back key close the popup, while transparency keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(context);
    }

    public final void initView(Context context) {
        popupView = View.inflate(context, R.layout.pop_home_social, null);
        popupView.findViewById(R.id.tv_home_pop_social_ins).setOnClickListener(this);
        popupView.findViewById(R.id.tv_home_pop_social_youtube).setOnClickListener(this);
        setContentView(popupView);
    }

    public void showAsDropDown2(View anchorView) {
        ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        // The dim view is created once and reused, so dismiss must detach it before the next call,
        // because adding a view that already has a parent throws.
        if (dimView == null) {
            dimView = new View(context);
            dimView.setBackgroundColor(ContextCompat.getColor(context, R.color.dialog_alpha_bg));
        }
        decorView.addView(dimView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dimView.animate().setDuration(200).alpha(1f).start();

        // Measuring with unspecified specs gives the content's natural size, which becomes the
        // window size.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setHeight(popupView.getMeasuredHeight());
        setWidth(popupView.getMeasuredWidth());

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // Shifts the popup 8 dp left of the anchor's start and 10 pixels below it.
        showAsDropDown(anchorView, -ScreenUtils.dpToPx(AppContext.getInstance().getContext(), 8), 10);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dimView != null) {
            dimView.animate().cancel();
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(dimView);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.tv_home_pop_social_ins:
                LinkOpener.openUrl(context, "https://www.instagram.com/example.videoapp/");
                TrackEventUtils.trackEvent("page_flow", "project_ui", "social_ins");
                break;
            case R.id.tv_home_pop_social_youtube:
                LinkOpener.openUrl(context, "https://www.youtube.com/c/ExampleVideoApp/");
                TrackEventUtils.trackEvent("page_flow", "project_ui", "social_youtube");
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
