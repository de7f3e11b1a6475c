/*
 * Shows one button per share channel from ShareChannelPresenter and, on a tap, sends the exported
 * video to that channel. The export path, template id and name come from the launch intent.
 * shareTo first checks whether the video is landscape, then picks a presenter method by the
 * channel's package id. Other installed apps get a generic share intent. Back goes to the home
 * screen instead of the previous screen.
 */
package com.soldaza.phone.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.bean.ShareInfo;

import java.util.List;

import app.project.ActivityView;
import app.project3.ShareChannelPresenter;
import app.util2.ShareUtil;

/**
 * The screen after an export: the share channels (ShareChannelPresenter decides which, in which
 * order) each hand the exported file to that app, "more" to the system share sheet; back
 * returns home (from = "share_activity").
 */
public class ShareActivity extends AppCompatActivity implements ActivityView {

    public static final String EXTRA_TEMPLATE_ID = "template_id";
    public static final String EXTRA_TEMPLATE_NAME = "template_name";
    public static final String EXTRA_EXPORT_PATH = "export_path";

    public ShareChannelPresenter presenter;
    public List<ShareInfo> channels;
    public String exportPath;
    public String templateId;
    public String templateName;
    public LinearLayout channelBar;

    public static void launch(Context context, String templateId, String templateName, String exportPath) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(EXTRA_TEMPLATE_ID, templateId);
        intent.putExtra(EXTRA_TEMPLATE_NAME, templateName);
        intent.putExtra(EXTRA_EXPORT_PATH, exportPath);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an activity, such as an application
            // context, needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exportPath = getIntent().getStringExtra(EXTRA_EXPORT_PATH);
        templateId = getIntent().getStringExtra(EXTRA_TEMPLATE_ID);
        templateName = getIntent().getStringExtra(EXTRA_TEMPLATE_NAME);
        presenter = new ShareChannelPresenter();
        // The view is attached before buildShareTargets runs, so the presenter already has it
        // while building the list.
        presenter.attachView(this);
        setContentView(R.layout.activity_share);
        channelBar = findViewById(R.id.ll_share_channels);
        channels = presenter.buildShareTargets();
        // Buttons keep the list's order, and each click lambda captures its own info.
        for (ShareInfo info : channels) {
            Button button = new Button(this);
            button.setText(info.getText());
            button.setCompoundDrawablesWithIntrinsicBounds(0, info.getIconResId(), 0, 0);
            button.setOnClickListener(v -> shareTo(info));
            channelBar.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Hands the exported file to the channel's app; false when that app is not installed. */
    public boolean shareTo(ShareInfo info) {
        // Read once per tap from the file's metadata, before any channel is chosen.
        boolean landscape = isLandscape(exportPath);
        switch (info.getPackageId()) {
            case "com.whatsapp":
                return presenter.shareToWhatsApp(exportPath, landscape);
            case "com.google.android.youtube":
                return presenter.shareToYouTube(exportPath, landscape);
            case "com.zhiliaoapp.musically":
                return presenter.shareToTikTok(exportPath, landscape);
            case "com.instagram.android":
                return presenter.shareToInstagram(exportPath, landscape);
            case "com.facebook.katana":
                return presenter.shareToFacebook(exportPath, landscape);
            // An empty package id takes the shareToOthers path and counts as shared without any
            // install check.
            case "":
                presenter.shareToOthers(exportPath, landscape);
                return true;
            default:
                // Any other package id is checked first. If the app is missing, the channel's tip
                // is shown as a toast and false is returned.
                if (!ShareUtil.isAppInstalled(info.getPackageId())) {
                    presenter.showToast(info.getTipsResId());
                    return false;
                }
                startShareIntent(ShareUtil.createShareIntent(exportPath, info.getPackageId(), info.getText(), true));
                return true;
        }
    }

    /** Whether the video at path is wider than high (false when it cannot be read). */
    public static boolean isLandscape(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // A 1920 by 1080 video gives true. 1080 by 1920, an equal width and height, or missing
            // metadata give false.
            return w != null && h != null && Integer.parseInt(w) > Integer.parseInt(h);
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                // Released in every case; an error while releasing is ignored, so it cannot
                // replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The presenter's share intents start here. */
    public void startShareIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Intent home = new Intent(this, HomePageActivityNewSinceV570.class);
        home.putExtra("from", "share_activity");
        // With both flags, an existing home in the task comes to the front and the activities
        // above it are closed. That home receives the intent in onNewIntent, which selects the
        // edit tab.
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(home);
        // finish also closes this screen in the case where no earlier home existed and a new one
        // was started.
        finish();
    }
}
