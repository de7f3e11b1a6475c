/*
 * Blocking progress dialog used during imports. The constructor inflates the layout and wires the
 * cancel and close buttons, both of which end in cancel(); the back key and outside taps are
 * disabled. The text area shows either one progress line (setMessage, setProgress) or a
 * tips-plus-progress pair (setSeparateText), and switching between them toggles visibility. show
 * chooses between a banner ad and a GIF. dismiss resets the timer, releases AdManager and drops
 * the ad listener. startTime drives both the three-second minimum in getRemainingDelay and the
 * close tracking.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.soldaza.R;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.lite.track.LiteTrackManager;

import ads.AdListenerAdapter;

import app.check.EditionChecker;

import app.sticker3.ResourceUtils;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

import ui.dialog.BaseDialog;

public class ImportProgressDialog extends BaseDialog {
    /**
     * Set through setAdParams and passed to trackAdShow when the banner appears; that call is made
     * only if adSource is non-empty.
     */
    public Boolean adFlag = null;
    public String adSource = null;
    public AppCompatImageView closeButton;
    public FrameLayout separateLayout;
    public TextView progressText;
    public ViewGroup contentLayout;
    public Button cancelButton;
    public TextView tipsSeparateText;
    public TextView progressSeparateText;
    /**
     * Set in the constructor and again in show whenever it is 0; dismiss clears it, so showing
     * again restarts the clock.
     */
    public long startTime = 0;
    public GifImageView gifView;
    public RelativeLayout bannerContainer;
    public AdListenerAdapter adListener = null;
    public boolean adEnabled = false;
    public boolean showingBanner = false;
    /**
     * When true, the close button reports how long the dialog was open before cancelling.
     */
    public boolean trackOnClose = false;

    public ImportProgressDialog(Context context) {
        super(context);
        initViews();
        startTime = System.currentTimeMillis();
    }

    public final void initViews() {
        // 构造方法内 初始化控件
        setContentView(R.layout.dialog_import_resource_progress);
        contentLayout = findViewById(R.id.ll_content);
        cancelButton = findViewById(R.id.pop_import_cancel);
        progressText = findViewById(R.id.pop_import_progress);
        separateLayout = findViewById(R.id.fl_separate);
        tipsSeparateText = findViewById(R.id.tv_tips_separate);
        progressSeparateText = findViewById(R.id.tv_progress_separate);
        // Because cancelling by back key and outside tap is off, only the two buttons can end the
        // dialog from the UI.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        cancelButton.setOnClickListener(this::onCancelClick);
        gifView = findViewById(R.id.gif_iv);
        bannerContainer = findViewById(R.id.banner_container);
        LinearLayout rootView =  findViewById(R.id.rootView);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this::onCloseClick);
        // The lite edition gets a solid background color; other editions get the drawable
        // background.
        if (EditionChecker.isLiteEdition()) {
            contentLayout.setBackgroundColor(ResourceUtils.getColor(R.color.public_color_292929));
        } else {
            contentLayout.setBackgroundResource(R.drawable.dialog_background);
        }
    }

    private void onCancelClick(View view) {
        cancel();
    }

    private void onCloseClick(View view){
        if(trackOnClose){
            // Elapsed time is truncated to whole seconds; for example, 4700 ms is reported as 4.
            LiteTrackManager.getInstance().trackLoadingClose(false, (int) ((System.currentTimeMillis() - startTime)/1000));
        }
        cancel();
    }

    @Override
    public void dismiss() {
        // startTime is cleared before super.dismiss. The progress text is then reset to "0%", and
        // any exception from either step is printed. AdManager is released even if dismissing
        // failed.
        startTime = 0;
        try {
            super.dismiss();
            setProgress("", 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        AdManager.getInstance().release();
        adListener = null;
    }

    /**
     * 获取距最短显示时长（3 秒）还需等待的时间，已满足时返回 0。
     */
    public long getRemainingDelay() {
        long now = System.currentTimeMillis();
        long delay = 3 * 1000;
        // Example: with startTime 10000 and now 11200, elapsed is 1200 < 3000, so the result is
        // 1800 ms; at 13500 it is 0. After dismiss, startTime is 0, elapsed is huge and the result
        // is 0.
        return (now - startTime) < delay ? (startTime + delay - now) : 0;
    }

    public long getStartTime() {
        return startTime;
    }

    public void hideButtons() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    public boolean isShowingBanner() {
        return showingBanner;
    }

    public boolean isTrackOnClose() {
        return trackOnClose;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public void setTrackOnClose(boolean trackOnClose) {
        this.trackOnClose = trackOnClose;
    }

    @SuppressLint("SetTextI18n")
    public void setMessage(String message) {
        separateLayout.setVisibility(View.GONE);
        progressText.setVisibility(View.VISIBLE);
        this.progressText.setText(message);
    }

    @SuppressLint("SetTextI18n")
    public void setProgress(String title, int progress) {
        separateLayout.setVisibility(View.GONE);
        progressText.setVisibility(View.VISIBLE);
        // The title is joined directly to the percent; for example, ("Importing ", 42) gives
        // "Importing 42%", and Locale.US keeps ASCII digits.
        progressText.setText(title + String.format(Locale.US, "%d%%", progress));
    }

    @Override
    public void show() {
        if(startTime==0){
            startTime = System.currentTimeMillis();
        }
        // The banner appears only when AdManager has banners on and adEnabled was set; otherwise
        // the GIF shows.
        if(AdManager.getInstance().isBannerEnabled() && adEnabled){
            showingBanner = true;
        }else{
            showingBanner = false;
        }
        if(showingBanner){
            gifView.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
            // The banner request is posted to run after the container has been made visible; the
            // listener is created once and reused across shows until dismiss clears it.
            bannerContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (adListener == null) {
                        adListener = new AdListenerAdapter() {
                            @Override
                            public void onAdShow() {
                                if (!TextUtils.isEmpty(adSource)) {
                                    LiteTrackManager.getInstance().trackAdShow(adSource, adFlag);
                                }
                                LiteTrackManager.getInstance().trackEvent("ad_loading_banner_show");
                            }
                        };
                    }
                    AdManager.getInstance().showBanner(bannerContainer, adListener);
                }
            });
        } else {
            gifView.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.GONE);
        }
        super.show();
    }

    @SuppressLint("SetTextI18n")
    public void setSeparateText(String tips, String progress) {
        separateLayout.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.GONE);
        tipsSeparateText.setText(tips);
        progressSeparateText.setText(progress);
    }

    public void setAdParams(String adSource, Boolean adFlag) {
        this.adSource = adSource;
        this.adFlag = adFlag;
    }

    public void showButtons() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike showButtons and hideButtons, this method assumes both buttons exist.
     */
    public void showCloseOnly() {
        closeButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
    }
}
