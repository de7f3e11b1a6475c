/*
 * Presents a bottom sheet of share targets and turns each tap into a share intent, a web page or a
 * toast. initViews attaches this dialog as the click listener to every icon and its label, and
 * onClick sends both members of a pair to the same branch. Each share branch also records the
 * choice through two tracking calls, and every click is reported to the analytics SDK at the end.
 */
package app.ui2;

import android.content.Context;
import android.view.View;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.sticker3.ResourceUtils;

import app.util2.ShareUtil;
import app.util2.LinkOpener;

import app.util6.ToastUtils;

/**
 * Acting as its own click listener lets a single onClick switch on the view id for all thirteen
 * clickable views.
 */
public final class ShareDialog extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Views are bound in the constructor, so the sheet is ready to show as soon as it is created.
     */
    public ShareDialog(Context context) {
        super(context);
        initViews();
    }

    public final void initViews() {
        setContentView(R.layout.dialog_share);
        // Each lookup is null-checked, so a layout that omits a target simply leaves that button
        // inert.
        View ivSharePreviewWhatsapp = findViewById(R.id.ivSharePreviewWhatsapp);
        if (ivSharePreviewWhatsapp != null) {
            ivSharePreviewWhatsapp.setOnClickListener(this);
        }
        View tvSharePreviewWhatsapp = findViewById(R.id.tvSharePreviewWhatsapp);
        if (tvSharePreviewWhatsapp != null) {
            tvSharePreviewWhatsapp.setOnClickListener(this);
        }
        View ivSharePreviewYoutube = findViewById(R.id.ivSharePreviewYoutube);
        if (ivSharePreviewYoutube != null) {
            ivSharePreviewYoutube.setOnClickListener(this);
        }
        View tvSharePreviewYoutube = findViewById(R.id.tvSharePreviewYoutube);
        if (tvSharePreviewYoutube != null) {
            tvSharePreviewYoutube.setOnClickListener(this);
        }
        View ivSharePreviewTiktok = findViewById(R.id.ivSharePreviewTiktok);
        if (ivSharePreviewTiktok != null) {
            ivSharePreviewTiktok.setOnClickListener(this);
        }
        View tvSharePreviewTiktok = findViewById(R.id.tvSharePreviewTiktok);
        if (tvSharePreviewTiktok != null) {
            tvSharePreviewTiktok.setOnClickListener(this);
        }

        View ivSharePreviewIns = findViewById(R.id.ivSharePreviewIns);
        if (ivSharePreviewIns != null) {
            ivSharePreviewIns.setOnClickListener(this);
        }
        View tvSharePreviewIns = findViewById(R.id.tvSharePreviewIns);
        if (tvSharePreviewIns != null) {
            tvSharePreviewIns.setOnClickListener(this);
        }
        View ivSharePreviewFacebook = findViewById(R.id.ivSharePreviewFacebook);
        if (ivSharePreviewFacebook != null) {
            ivSharePreviewFacebook.setOnClickListener(this);
        }
        View tvSharePreviewFacebook = findViewById(R.id.tvSharePreviewFacebook);
        if (tvSharePreviewFacebook != null) {
            tvSharePreviewFacebook.setOnClickListener(this);
        }
        View ivSharePreviewMore = findViewById(R.id.ivSharePreviewMore);
        if (ivSharePreviewMore != null) {
            ivSharePreviewMore.setOnClickListener(this);
        }
        View tvSharePreviewMore = findViewById(R.id.tvSharePreviewMore);
        if (tvSharePreviewMore != null) {
            tvSharePreviewMore.setOnClickListener(this);
        }
        View tv_cancel = findViewById(R.id.tv_cancel);
        if (tv_cancel != null) {
            tv_cancel.setOnClickListener(this);
        }
    }

    /**
     * Passes 0, the value of Toast.LENGTH_SHORT, as the duration.
     */
    public final void showToast(int resId) {
        ToastUtils.show(ShareDialog.this.getContext(), resId, 0);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The title is resolved on every click, cancel included, and handed to each share intent.
        String shareTitle = ResourceUtils.getString(R.string.share_to);
        switch (v.getId()) {
            case R.id.ivSharePreviewWhatsapp:
            case R.id.tvSharePreviewWhatsapp:
                // When the target package is missing, the user gets that app's notice toast and no
                // activity starts; the tracking below runs either way.
                if (ShareUtil.isAppInstalled("com.whatsapp")) {
                    getContext().startActivity(ShareUtil.createShareIntent("", "com.whatsapp", shareTitle));
                } else {
                    showToast(R.string.whatsapp_notice);
                }

                // The two calls record the same event with different screen-name casing through
                // two separate tracking methods, so both need updating together when a target is
                // added.
                TrackEventUtils.logEvent("page_flow", "Share_UI", "share_whatsapp");
                TrackEventUtils.trackEvent("page_flow", "share_ui", "share_whatsapp");
                break;
            case R.id.ivSharePreviewYoutube:
            case R.id.tvSharePreviewYoutube:
                if (ShareUtil.isAppInstalled("com.google.android.youtube")) {
                    getContext().startActivity(ShareUtil.createShareIntent("", "com.google.android.youtube", shareTitle));
                } else {
                    showToast(R.string.youtube_notice);
                }

                TrackEventUtils.logEvent("page_flow", "Share_UI", "share_youtube");
                TrackEventUtils.trackEvent("page_flow", "share_ui", "share_youtube");
                break;
            case R.id.ivSharePreviewTiktok:
            case R.id.tvSharePreviewTiktok:
                // This target opens the service's home page instead of an app share, with no
                // install check.
                LinkOpener.openUrl(getContext(), "https://www.tiktok.com/");

                TrackEventUtils.logEvent("page_flow", "Share_UI", "share_tiktok");
                TrackEventUtils.trackEvent("page_flow", "share_ui", "share_tiktok");
                break;
            case R.id.ivSharePreviewIns:
            case R.id.tvSharePreviewIns:
                if (ShareUtil.isAppInstalled("com.instagram.android")) {
                    getContext().startActivity(ShareUtil.createShareIntent("", "com.instagram.android", shareTitle));
                } else {
                    showToast(R.string.instagram_notice);
                }

                TrackEventUtils.logEvent("page_flow", "Share_UI", "share_instagram");
                TrackEventUtils.trackEvent("page_flow", "share_ui", "share_instagram");
                break;
            case R.id.ivSharePreviewFacebook:
            case R.id.tvSharePreviewFacebook:
                if (ShareUtil.isAppInstalled("com.facebook.katana")) {
                    getContext().startActivity(ShareUtil.createShareIntent("", "com.facebook.katana", shareTitle));
                } else {
                    showToast(R.string.facebook_notice);
                }

                TrackEventUtils.logEvent("page_flow", "Share_UI", "share_facebook");
                TrackEventUtils.trackEvent("page_flow", "share_ui", "share_facebook");
                break;
            case R.id.ivSharePreviewMore:
            case R.id.tvSharePreviewMore:
                // The More branch passes an empty package, unlike the other share branches, and
                // has no install check.
                getContext().startActivity(ShareUtil.createShareIntent("", "", shareTitle));

                TrackEventUtils.logEvent("page_flow", "Share_UI", "share_more");
                TrackEventUtils.trackEvent("page_flow", "share_ui", "share_more");
                break;
            case R.id.tv_cancel:
                // Only cancel dismisses; after a share the sheet stays open beneath the launched
                // activity.
                dismiss();
                break;
            default:
                break;
        }
        // Runs after every branch, including cancel and unknown ids.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
