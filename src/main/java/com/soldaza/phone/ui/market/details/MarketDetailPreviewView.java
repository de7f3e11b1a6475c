/*
 * Switches one FrameLayout among three states: a looping VideoView, an ImageView loaded through
 * Glide, or a title text alone, with a countdown badge over whichever is shown. showVideo,
 * showImage and showCover each stop playback before setting the visibilities for their state.
 * playWhenStarted records whether playback was asked for, so the host's stop can pause while
 * keeping that request and the host's start resumes only a view that was playing. Hiding the view
 * through setVisibility pauses it, and many public methods simply forward to one another.
 */
package com.soldaza.phone.ui.market.details;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.soldaza.R;
import com.soldaza.phone.ui.view.MarkFreeTimeView;

/**
 * The preview area at the top of a market detail dialog: the item's preview video or cover image,
 * a title line for items without a preview, and the limited-free countdown badge.
 */
public class MarketDetailPreviewView extends FrameLayout {
    private final VideoView videoView;
    private final ImageView imageView;
    private final TextView titleView;
    private final MarkFreeTimeView freeTimeView;
    private String videoUrl;
    /**
     * True while playback is wanted; onHostStop keeps its value across the pause so that
     * onHostStart knows whether to resume.
     */
    private boolean playWhenStarted;

    public MarketDetailPreviewView(Context context) {
        this(context, null);
    }

    public MarketDetailPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_market_detail_preview, this);
        videoView = findViewById(R.id.vv_market_detail_preview);
        imageView = findViewById(R.id.iv_market_detail_preview);
        titleView = findViewById(R.id.tv_market_detail_preview_title);
        freeTimeView = findViewById(R.id.v_market_detail_preview_free_time);
        // The listener stays set, so every video loaded later also loops once it is prepared.
        videoView.setOnPreparedListener(mp -> mp.setLooping(true));
        // Starts in the title-only state with null text, showing neither video nor image.
        showDefault();
    }

    public void setOnFreeTimeEndListener(MarkFreeTimeView.OnFreeTimeEndListener listener) {
        freeTimeView.setOnFreeTimeEndListener(listener);
    }

    /** Shows the badge counting seconds down; none left hides it. */
    public void setFreeTime(long seconds) {
        // Zero or a negative count hides the badge and also stops any countdown already running.
        if (seconds > 0) {
            showFreeTime();
            freeTimeView.startCountdown(seconds);
        } else {
            hideFreeTime();
        }
    }

    public void setRemainingFreeTime(long seconds) {
        setFreeTime(seconds);
    }

    public void showFreeTime() {
        freeTimeView.setVisibility(VISIBLE);
    }

    public void hideFreeTime() {
        freeTimeView.stopCountdown();
        freeTimeView.setVisibility(GONE);
    }

    public void showFreeTimeView() {
        showFreeTime();
    }

    public void hideFreeTimeView() {
        hideFreeTime();
    }

    /** A preview video; text is shown until the video draws. */
    public void showVideo(String url, String text) {
        // Stops and releases the previous video before the new URI is set.
        stop();
        videoUrl = url;
        imageView.setVisibility(GONE);
        titleView.setText(text);
        // An empty or null text hides the title line, so no empty bar is shown over the video.
        titleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        videoView.setVisibility(VISIBLE);
        videoView.setVideoURI(Uri.parse(url));
        playWhenStarted = true;
        videoView.start();
    }

    public void playPreview(String url, String text) {
        showVideo(url, text);
    }

    /** A preview given as a video file or an image, by its extension. */
    public void showPreview(String url, String text) {
        // Matching uses the lowercased URL's ending, so "clip.MP4" plays as a video, while
        // "a.mp4?x=1" ends in other text and is shown as an image.
        String lower = url.toLowerCase();
        if (lower.endsWith(".mp4") || lower.endsWith(".webm") || lower.endsWith(".3gp")) {
            showVideo(url, text);
        } else {
            showImage(url);
            showTitle(text);
        }
    }

    public void showImage(String url) {
        stop();
        videoView.setVisibility(GONE);
        titleView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        // With an empty URL the image view is made visible but no load starts, so it keeps
        // whatever picture it last showed.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(imageView).load(url).into(imageView);
        }
    }

    public void showTitle(String text) {
        titleView.setText(text);
        titleView.setVisibility(VISIBLE);
    }

    /** The item's name on the plain background, for items without a preview. */
    public void showCover(String text) {
        stop();
        videoView.setVisibility(GONE);
        imageView.setVisibility(GONE);
        showTitle(text);
    }

    public void showPreviewText(String text) {
        showCover(text);
    }

    public void showDefault() {
        showCover(null);
    }

    public void showEmpty() {
        showDefault();
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void play() {
        // Does nothing until showVideo has set a URL, and again after release.
        if (videoUrl != null) {
            playWhenStarted = true;
            videoView.start();
        }
    }

    public void resume() {
        play();
    }

    public void pause() {
        playWhenStarted = false;
        // pause is skipped when the video is not playing.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void stop() {
        playWhenStarted = false;
        videoView.stopPlayback();
    }

    public void release() {
        stop();
        // Clearing the URL turns later play and resume calls into no-ops until showVideo runs
        // again.
        videoUrl = null;
        freeTimeView.stopCountdown();
    }

    public void onHostStart() {
        if (playWhenStarted) {
            play();
        }
    }

    public void onHostStop() {
        // pause clears playWhenStarted, so the value is saved beforehand and restored afterwards,
        // which lets onHostStart resume playback.
        boolean wasPlaying = playWhenStarted;
        pause();
        playWhenStarted = wasPlaying;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE and GONE both pause the video; setting the view VISIBLE again does not resume
        // playback by itself.
        if (visibility != View.VISIBLE) {
            pause();
        }
    }
}
