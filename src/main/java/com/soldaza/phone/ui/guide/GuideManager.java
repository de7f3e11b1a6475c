/*
 * Shows one-time onboarding hints for the editing screen. There are three kinds: animated bubbles
 * added over the activity's content view, full-screen mask guides drawn around the timeline, and
 * dialog guides that play videos downloaded beforehand. Each hint is gated by a boolean preference
 * that is set to true when the hint is shown, so each hint appears once per stored preferences.
 * Several hints share the isGuideShowing flag: some refuse to show while it is true, and each path
 * that sets it also clears it on dismissal. Chained flows pass a Runnable to each step, which runs
 * it on dismissal, or right away when the step is skipped. The dialog guides depend on
 * preDownloadGuideVideos having completed a download earlier.
 */
package com.soldaza.phone.ui.guide;

import app.log.LogDispatcher;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.MainActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.ui.ClipView;
import com.cydalin.ui.TimeLineView;

import utils.PreferenceUtils;
import util.ScreenUtils;

import app.util2.ClickUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.timeline.TimelineTrack;
import app.timeline.TrimHandle;

import app.ui.base2.AppContext;
import download.FileDownloader;
import app.core.AppHolder;

public class GuideManager {

    /**
     * Log tag used when reporting download results.
     */
    public static final String TAG = "b";
    /**
     * True while a guide that uses this flag is on screen. The edit-export, transition and
     * curve-speed guides check it before showing.
     */
    public boolean isGuideShowing = false;
    /**
     * Maps a dialog guide type to the remote video it plays. The type also serves as its
     * preference key and fragment tag, and the key set decides which videos get pre-downloaded.
     */
    public HashMap<String, String> guideVideoUrls = new HashMap<>();

    /**
     * Returns the shared instance from InstanceHolder. It is created on the first call, when the
     * JVM initializes the holder class.
     */
    public static GuideManager getInstance() {
        return InstanceHolder.get();
    }

    public GuideManager() {
        guideVideoUrls.put("dialog_type_curve_speed_guide",
                "https://static.example/file/s5/7e175f72e1bdaab4a633f0109a0d8517.mp4");
        guideVideoUrls.put("dialog_type_keyframe_guide",
                "https://static.example/file/s5/efe0aac300ef2f1e5eab11d127ec0f58.mp4");
        guideVideoUrls.put("dialog_type_cutout_guide",
                "https://static.example/file/s4/22515ce6e0036b68630978a9d062d690.mp4");
        guideVideoUrls.put("dialog_type_mask_guide",
                "https://static.example/file/s4/27e7fef4634937455ca1420b69bf5591.mp4");
    }

    /**
     * Downloads every guide video into the external cache on the shared executor, so the caller is
     * not blocked. A finished download is kept under its file name prefixed with "downloaded_", so
     * that name marks a complete file. The plain name is used only while a download is in
     * progress.
     */
    public void preDownloadGuideVideos() {
        Iterator<Map.Entry<String, String>> iterator = guideVideoUrls.entrySet().iterator();
        File file = AppContext.get().getExternalCacheDir();
        AppHolder.getInstance().getExecutor().execute(() -> {
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String url = entry.getValue();
                String fileName = getFileName(url);
                File videoFile = new File(file, fileName);

                //先判断缓存文件是否存在
                if (videoFile.exists()) {
                    // A file still under the plain name is left from an earlier download that did
                    // not finish, so it is removed before trying again.
                    videoFile.delete();
                }

                //再判断带有downloaded_标记的文件是否存在
                String downloadedPrefix = "downloaded_";
                File downloadedFile = new File(file, downloadedPrefix + fileName);
                // A completed download is skipped, so each video is fetched at most once while its
                // marked file stays in the cache.
                if (downloadedFile.exists()) {
                    continue;
                }

                // Downloads into the plain name. The progress callback does nothing.
                boolean downloadResult = FileDownloader.download(url, videoFile, true,
                        (path, written, size) -> onDownloadProgress(path, written, size));
                // Renaming only after success means getDownloadedVideoPath never returns a partly
                // written file. A failed attempt deletes whatever was written, so the next run
                // starts clean.
                if (downloadResult) {
                    String downloadPrefix = "downloaded_";
                    videoFile.renameTo(new File(file, downloadPrefix + videoFile.getName()));
                } else {
                    videoFile.delete();
                }
                LogDispatcher.info(TAG, "download result " + downloadResult);
            }
        });
    }

    /**
     * Colors the first occurrence of style inside guideStr in the brand color and returns the text
     * for a TextView. Example: guideStr "Tap to add" with style "add" gives start 7 and end 10, so
     * characters 7 to 9 are colored. If style does not occur, indexOf returns -1 and the text
     * comes back without any span.
     */
    public final SpannableString highlightText(Context context, String style, String guideStr) {
        SpannableString spannableString = new SpannableString(guideStr);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getColor(R.color.public_color_brand));
        int start = guideStr.indexOf(style);
        int end = start + style.length();
        if (start >= 0) {
            spannableString.setSpan(foregroundColorSpan, start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Returns the local path only when the completed, prefixed file exists in the external cache.
     * It returns null for an unknown dialog type or a video not yet downloaded, and a null result
     * makes the show methods return early.
     */
    public final String getDownloadedVideoPath(String dialogType) {
        File file = AppContext.get().getExternalCacheDir();
        String url = guideVideoUrls.get(dialogType);
        if (url == null) {
            return null;
        }
        String videoName = "downloaded_" + getFileName(url);
        File videoFile = new File(file, videoName);
        if (videoFile.exists()) {
            return videoFile.getPath();
        } else {
            return null;
        }
    }

    /**
     * Returns the part after the last slash. Example: "a/b/c.mp4" has its last slash at index 3,
     * so nameIndex is 4 and the result is "c.mp4". With no slash, lastIndexOf gives -1, nameIndex
     * is 0, and an empty string is returned.
     */
    public final String getFileName(String url) {
        String prefix = "/";
        int nameIndex = url.lastIndexOf(prefix) + prefix.length();
        return nameIndex > 0 ? url.substring(nameIndex) : "";
    }

    /**
     * Shows a pulsing hand over the anchor once, then removes it on tap or after 3 seconds.
     * dismiss runs in each outcome: at once when the guide is skipped, otherwise from the click
     * handler after removal. The anchor's context must be an Activity, since it is cast to one.
     */
    public void showGxTemplateExportGuide(View viewAnchor, Runnable dismiss) {
        String key = "pop_type_edit_gx_template_export_button";
        boolean isShow = PreferenceUtils.getBoolean(key, false);
        if (isShow || viewAnchor == null || !canShowGuide(viewAnchor.getContext())) {
            dismiss.run();
            return;
        }
        // The flag is stored before the views are built, so the hint counts as shown even if it is
        // removed right away.
        PreferenceUtils.putBoolean(key, true);
        Context context = viewAnchor.getContext();
        Activity activity = (Activity) context;
        int bubble_guide_width = ScreenUtils.dp2px(context, 49);
        int bubble_guide_height = ScreenUtils.dp2px(context, 92);
        int[] location = new int[2];
        viewAnchor.getLocationOnScreen(location);
        int yLocation = location[1];
        int height = viewAnchor.getHeight();
        // Vertical center of the anchor in screen coordinates. The bubble's top edge is placed
        // there.
        int anchorCenterY = yLocation + (height / 2);

        FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);
        int[] contentLocation = new int[2];
        contentView.getLocationOnScreen(contentLocation);
        // A full-size transparent overlay holds the bubble and receives a tap anywhere on screen,
        // and that tap dismisses the guide.
        FrameLayout guideView = new FrameLayout(activity);
        //将气泡view插入contentView
        contentView.addView(guideView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout.LayoutParams guideParams
                = new FrameLayout.LayoutParams(bubble_guide_width, bubble_guide_height);
        guideParams.gravity = Gravity.END | Gravity.TOP;
        // Converts the screen y into a margin inside the content view by subtracting the content
        // view's own screen y. Example: an anchor at y 200 with height 80 has its center at 240;
        // with the content view at y 60, the margin is 180.
        guideParams.topMargin = anchorCenterY - contentLocation[1];
        // Centers the bubble horizontally on the anchor by measuring the bubble's right edge from
        // the screen's right side. Example: screen width 1080, anchor x 900 and width 100, bubble
        // width 147 give 1080 - (900 + 50 + 73) = 57. The bubble then spans 876 to 1023, centered
        // near the anchor's center at 950.
        guideParams.rightMargin = ScreenUtils.getScreenWidth(activity.getApplicationContext()) - (location[0] + viewAnchor.getWidth() / 2 + bubble_guide_width / 2);

        //手指圆圈
        RelativeLayout handLayout = new RelativeLayout(activity);
        int outWidth = ScreenUtils.dp2px(activity, 32);
        int outHeight = ScreenUtils.dp2px(activity, 32);
        ImageView outArcView = new ImageView(activity);
        outArcView.setImageResource(R.drawable.vector_lite_template_tips_out_circle);
        RelativeLayout.LayoutParams arcLayoutParams = new RelativeLayout.LayoutParams(outWidth, outHeight);
        // The outer ring and inner dot are both pinned to the right edge. With margins of 5dp and
        // 12dp and a 7dp top offset, the 18dp dot and the 32dp ring share one center, 21dp from
        // the right and 16dp from the top.
        arcLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arcLayoutParams.rightMargin = (int) ScreenUtils.dp2pxF(activity.getApplicationContext(), 5);
        handLayout.addView(outArcView, arcLayoutParams);

        int innerWidth = ScreenUtils.dp2px(activity, 18);
        int innerHeight = ScreenUtils.dp2px(activity, 18);
        ImageView innerArcView = new ImageView(activity);
        innerArcView.setImageResource(R.drawable.vector_lite_template_tips_inner_circle);
        RelativeLayout.LayoutParams innerArcLayoutParams = new RelativeLayout.LayoutParams(innerWidth, innerHeight);
        innerArcLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        innerArcLayoutParams.rightMargin = (int) ScreenUtils.dp2pxF(activity.getApplicationContext(), 12);
        innerArcLayoutParams.topMargin = ScreenUtils.dp2px(activity, 7);
        handLayout.addView(innerArcView, innerArcLayoutParams);

        int handWidth = ScreenUtils.dp2px(activity, 49);
        int handHeight = ScreenUtils.dp2px(activity, 76);
        ImageView handView = new ImageView(activity);
        handView.setImageResource(R.drawable.vector_lite_template_tips_hand);
        RelativeLayout.LayoutParams handParams = new RelativeLayout.LayoutParams(handWidth, handHeight);
        handParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The hand is centered horizontally and starts 13dp lower, overlapping the ring.
        handParams.topMargin = ScreenUtils.dp2px(viewAnchor.getContext(), 13);
        handLayout.addView(handView, handParams);
        guideView.addView(handLayout, guideParams);

        // 添加缩放动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.8f);
        // Scales the hand and dot between 1.0 and 0.8. With infinite reverse repeats at 600 ms per
        // pass, one pulse in and out lasts 1200 ms, and it continues until the animator is
        // cancelled.
        valueAnimator.addUpdateListener(
                animation -> scaleGuideIcons(handView, innerArcView, animation));

        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setDuration(600);
        valueAnimator.start();
        //点击时取消动画并移除气泡
        guideView.setOnClickListener(v -> handleTemplateExportPopClick(valueAnimator, contentView, guideView, dismiss, v));

        //延缓消失
        guideView.postDelayed(() -> performClickIfAnimating(valueAnimator, guideView), 3000);
    }

    /**
     * Copies the animated float into both axes of the hand and the inner dot, so they scale
     * evenly. The outer ring is not scaled.
     */
    public static void scaleGuideIcons(ImageView handView, ImageView innerArcView, ValueAnimator animation) {
        Float animatedValue = (Float) animation.getAnimatedValue();
        handView.setScaleX(animatedValue);
        handView.setScaleY(animatedValue);
        innerArcView.setScaleX(animatedValue);
        innerArcView.setScaleY(animatedValue);
    }

    /**
     * Handles both a tap and the 3-second timeout. Cancelling first stops the infinite animator,
     * which would otherwise keep updating detached views. Cancelling also makes isRunning false,
     * which keeps the delayed task from clicking a second time. The handler then removes the
     * overlay, runs dismiss, and reports the click to the analytics helper.
     */
    @SensorsDataInstrumented
    public static void handleTemplateExportPopClick(ValueAnimator valueAnimator, FrameLayout contentView, FrameLayout guideView, Runnable dismiss, View v) {
        valueAnimator.cancel();
        contentView.removeView(guideView);
        dismiss.run();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 手动调用使气泡消失
     */
    public static void performClickIfAnimating(ValueAnimator valueAnimator, FrameLayout guideView) {
        // Runs 3 seconds after the guide is shown. If the user already tapped, the animator was
        // cancelled and nothing happens, so dismiss never runs twice. Otherwise the click goes
        // through the same handler as a tap.
        if (valueAnimator.isRunning()) {
            guideView.performClick();
        }
    }

    /**
     * Shows the export bubble once, just below the anchor and 10dp from the right edge, and keeps
     * it until the overlay is tapped, with no timeout. It is skipped while isGuideShowing is set,
     * and in that case dismiss still runs at once.
     */
    public void showEditExportGuide(View viewAnchor, Runnable dismiss) {
        String key = "pop_type_edit_export_button";
        boolean isShow = PreferenceUtils.getBoolean(key, false);
        if (isShow || viewAnchor == null || this.isGuideShowing || !canShowGuide(viewAnchor.getContext())) {
            dismiss.run();
            return;
        }
        PreferenceUtils.putBoolean(key, true);
        Context context = viewAnchor.getContext();
        Activity activity = (Activity) context;
        int bubble_guide_width = ScreenUtils.dp2px(context, 130);
        int bubble_guide_height = ScreenUtils.dp2px(context, 80);
        int[] location = new int[2];
        viewAnchor.getLocationOnScreen(location);
        int yLocation = location[1];
        int height = viewAnchor.getHeight();
        // Bottom edge of the anchor in screen coordinates. The bubble's top is placed there.
        int anchorBottomY = yLocation + height;

        String addValue = context.getString(R.string.perfect);
        String clickValue = context.getString(R.string.pop_tip_export_video);

        FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);
        int[] contentLocation = new int[2];
        contentView.getLocationOnScreen(contentLocation);
        FrameLayout guideView = new FrameLayout(activity);
        //将气泡view插入contentView
        contentView.addView(guideView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout.LayoutParams guideParams
                = new FrameLayout.LayoutParams(bubble_guide_width, bubble_guide_height);
        guideParams.gravity = Gravity.END | Gravity.TOP;
        guideParams.topMargin = anchorBottomY - contentLocation[1];
        guideParams.rightMargin = ScreenUtils.dp2px(viewAnchor.getContext(), 10);

        // A vertical stack of icon, bold title and bold hint, drawn on the bubble background.
        LinearLayout bubbleGuideLayout = new LinearLayout(activity);
        bubbleGuideLayout.setOrientation(LinearLayout.VERTICAL);
        bubbleGuideLayout.setBackgroundResource(R.drawable.guide_pop_bttom_left);

        // 添加图标
        int iconSize = ScreenUtils.dp2px(activity, 28);
        ImageView iconView = new ImageView(activity);
        iconView.setImageResource(R.drawable.ic_icon30_perfect);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.topMargin = ScreenUtils.dp2px(viewAnchor.getContext(), 10);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        bubbleGuideLayout.addView(iconView, iconParams);

        // 添加标题
        TextView titleTextView = new TextView(activity);
        titleTextView.setText(addValue);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.public_color_black));
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        bubbleGuideLayout.addView(titleTextView);

        // 添加描述文字
        TextView tvHint = new TextView(activity);
        tvHint.setText(clickValue);
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0F);
        tvHint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvHint.setTextColor(ContextCompat.getColor(context, R.color.public_color_black));
        tvHint.setGravity(Gravity.CENTER_HORIZONTAL);
        bubbleGuideLayout.addView(tvHint);

        guideView.addView(bubbleGuideLayout, guideParams);

        // 添加上下浮动动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, ScreenUtils.dp2px(activity, 20));

        // Moves the bubble down by up to 20dp and back, 600 ms each way, until the animator is
        // cancelled.
        valueAnimator.addUpdateListener(animation ->
                animateExportPopTranslation(bubbleGuideLayout, animation));

        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setDuration(600);
        valueAnimator.start();

        guideView.setOnClickListener(v -> handleExportPopClick(valueAnimator, contentView, guideView, dismiss, v));
    }

    /**
     * The animated value is a pixel offset, applied as a vertical translation so the layout itself
     * does not change.
     */
    public static void animateExportPopTranslation(LinearLayout bubbleGuideLayout, ValueAnimator animation) {
        bubbleGuideLayout.setTranslationY((Float) animation.getAnimatedValue());
    }

    /**
     * Cancels the infinite animator, removes the overlay, runs the caller's dismiss, then reports
     * the click.
     */
    @SensorsDataInstrumented
    public static void handleExportPopClick(ValueAnimator valueAnimator, FrameLayout contentView, FrameLayout guideView, Runnable dismiss, View v) {
        valueAnimator.cancel();
        contentView.removeView(guideView);
        dismiss.run();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Returns false only when the context is MainActivity and a fragment tagged
     * "bottom_fragment_tag" is currently added. Any other context, or a missing or unattached
     * fragment, allows the guide.
     */
    public final boolean canShowGuide(Context context) {
        if (context instanceof MainActivity) {
            Fragment exportFragment = ((MainActivity) context).getSupportFragmentManager().findFragmentByTag("bottom_fragment_tag");
            return exportFragment == null || !exportFragment.isAdded();
        }
        return true;
    }

    /**
     * Posts to the timeline's message queue so the chain starts after the timeline has its size
     * and screen position. The chain runs the discover-functions step, then add-video, then
     * zoom-timeline. Each step runs the next on dismissal, or right away if it was shown before.
     */
    public void showDiscoverFunctionsGuideDelayed(TimeLineView timeLineView, ClipView clipView) {
        timeLineView.post(() -> showDiscoverFunctionsGuideStep(timeLineView));
    }

    private void showDiscoverFunctionsGuideStep(TimeLineView timeLineView) {
        // Set for the whole chain and cleared only by the last step's callback, so guides that
        // check the flag wait until all three steps are done.
        isGuideShowing = true;

        showDiscoverFunctionsGuideView(timeLineView, () -> showAddVideoGuide(timeLineView));
    }

    private void showAddVideoGuide(TimeLineView timeLineView) {
        showAddVideoGuideView(timeLineView, () -> showZoomTimelineAfterAddVideo(timeLineView));
    }

    private void showZoomTimelineAfterAddVideo(TimeLineView timeLineView) {
        showZoomTimelineGuideView(timeLineView, this::onZoomTimelineGuideDismissed);
    }

    private void onZoomTimelineGuideDismissed() {
        // End of the chain. It runs even when every step is skipped, because a skipped step calls
        // its callback directly.
        isGuideShowing = false;
    }

    /**
     * Ignores a call that ClickUtil reports as a fast repeat, then waits 800 ms on a Handler bound
     * to the calling thread's Looper. It must therefore be called from a thread with a Looper,
     * such as the main thread.
     */
    public void showDragTrimGuideDelayed(TimeLineView timeLineView) {
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        new Handler().postDelayed(() -> showDragTrimGuide(timeLineView), 800);
    }

    /**
     * Shows the drag-to-trim mask, then the long-press-move mask, only when a clip is selected and
     * its type is in the list. Any missing piece ends the method without showing anything or
     * storing a preference.
     */
    private void showDragTrimGuide(TimeLineView timeLineView) {
        if (timeLineView == null) {
            return;
        }
        ClipView selectClipView = timeLineView.getSelectedClipView();
        if (selectClipView == null) {
            return;
        }
        Clip clip = selectClipView.getClip();
        if (clip == null) {
            return;
        }
        // Only these seven clip type values allow the trim hint; any other type returns.
        boolean isSelectCanCrop = clip.type == 4
                || clip.type == 2 || clip.type == 14
                || clip.type == 5 || clip.type == 12
                || clip.type == 16 || clip.type == 9;
        if (!isSelectCanCrop) {
            return;
        }
        // The long-press step is chained to the close of the drag-trim step. It runs directly if
        // drag-trim was shown before.
        showDragTrimGuideView(timeLineView, () -> showLongPressMoveGuide(timeLineView));
    }

    /**
     * Returns true only when it shows a bubble above a pressed transition handle inside the
     * visible part of the timeline. The add and replace variants use separate preference keys, so
     * each can appear once. When it returns false, nothing is stored or shown.
     */
    public boolean showTransitionGuide(TimeLineView timeLineView, boolean isReplace) {
        String key = isReplace ? "pop_type_relace_transition" : "pop_type_add_transition";
        boolean isShow = PreferenceUtils.getBoolean(key, false);
        if (isShow || timeLineView == null || this.isGuideShowing || !canShowGuide(timeLineView.getContext())) {
            return false;
        }

        //存在且处于按压状态才引导
        List<TrimHandle> trimHandleList = timeLineView.getTransitionViews();
        if (CollectionUtils.isEmpty(trimHandleList)) {
            return false;
        }
        int xLocation = -1;
        boolean isPress = false;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Context context = timeLineView.getContext();
        int bubble_guide_width = ScreenUtils.dp2px(context, 120);
        int bubble_guide_height = ScreenUtils.dp2px(context, 50);
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int center = screenWidth / 2;
        // The first pressed handle that qualifies is used, and the loop stops there.
        for (TrimHandle trimHandle : trimHandleList) {
            if (trimHandle != null && trimHandle.isPressed()) {
                // In replace mode, only handles whose isLeft is true are considered.
                if (isReplace && !trimHandle.isLeft()) {
                    //替换转场，获取左边的判断
                    continue;
                }
                Rect bounds = trimHandle.getBounds();
                // The handle's center must lie at least half a bubble width inside both edges of
                // the visible range, from scrollX to scrollX plus width, so the centered bubble
                // fits. Example: with scrollX 1000, width 1080 and a 360 px bubble, centers from
                // 1180 to 1900 pass.
                if (bounds.centerX() < timeLineView.getScrollX() + bubble_guide_width / 2
                        || bounds.centerX() > timeLineView.getScrollX() + timeLineView.getWidth() - bubble_guide_width / 2) {
                    //转场不在可见范围内，跳过
                    continue;
                }
                isPress = true;
                // Converts from the timeline's scrolled content coordinates to a position within
                // the visible viewport. Example: center 1500 with scrollX 1000 gives 500.
                xLocation = bounds.centerX() - timeLineView.getScrollX();
                break;
            }
        }

        if (!isPress) {
            return false;
        }

        int[] location = new int[2];
        timeLineView.getLocationOnScreen(location);
        int yLocation = location[1];
        // Cleared only in onTransitionGuideClicked, when the overlay is tapped.
        this.isGuideShowing = true;

        String strAdd = isReplace ? context.getString(R.string.pop_action_replace) : context.getString(R.string.pop_add);
        String clickValue = isReplace ? context.getString(R.string.guide_replace_transition) : context.getString(R.string.pop_add_transition);
        if (isReplace) {
            PreferenceUtils.putBoolean("pop_type_relace_transition", true);
        } else {
            PreferenceUtils.putBoolean("pop_type_add_transition", true);
        }
        FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);
        int[] contentLocation = new int[2];
        contentView.getLocationOnScreen(contentLocation);
        FrameLayout transitionGuideParentFL = new FrameLayout(activity);
        //将气泡view插入contentView
        contentView.addView(transitionGuideParentFL, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout.LayoutParams audioGuideParams
                = new FrameLayout.LayoutParams(bubble_guide_width, bubble_guide_height);
        audioGuideParams.gravity = Gravity.START | Gravity.TOP;
        // Places the bubble's top at the timeline's top, converted to the content view's
        // coordinates.
        audioGuideParams.topMargin = yLocation - contentLocation[1];
        // Centers the bubble on the handle. With xLocation 500 and a 360 px bubble, the left
        // margin is 320.
        audioGuideParams.leftMargin = xLocation - bubble_guide_width / 2;

        TextView tvGuide = new TextView(activity);
        // The action word strAdd is colored in the brand color wherever it first occurs in the
        // sentence.
        tvGuide.setText(highlightText(activity, strAdd, clickValue));
        tvGuide.setGravity(Gravity.CENTER);
        tvGuide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvGuide.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvGuide.setTextColor(ContextCompat.getColor(context, R.color.public_color_black));
        tvGuide.setPadding(0, 0, 0, ScreenUtils.dp2px(activity, 10));
        tvGuide.setBackgroundResource(R.drawable.guide_pop_bottom_center);
        transitionGuideParentFL.addView(tvGuide, audioGuideParams);

        //添加动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, ScreenUtils.dp2px(activity, 20));

        valueAnimator.addUpdateListener(animation ->
                animateTransitionText(tvGuide, animation));

        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setDuration(600);
        valueAnimator.start();
        // Tapping anywhere on the full-size overlay removes it.
        transitionGuideParentFL.setOnClickListener(v -> onTransitionGuideClicked(valueAnimator, contentView, transitionGuideParentFL, v));
        return true;
    }

    public static void animateTransitionText(TextView tvGuide, ValueAnimator animation) {
        tvGuide.setTranslationY((Float) animation.getAnimatedValue());
    }

    /**
     * Follows the same order as the other click handlers, and also clears isGuideShowing because
     * this guide set it.
     */
    @SensorsDataInstrumented
    private void onTransitionGuideClicked(ValueAnimator valueAnimator, FrameLayout contentView, FrameLayout transitionGuideParentFL, View v) {
        valueAnimator.cancel();
        contentView.removeView(transitionGuideParentFL);
        isGuideShowing = false;
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Shows a replace-clip bubble once, at the screen's horizontal center, moved aside when a
     * transition handle or the main track's end sits at that point. Unlike the other bubbles, it
     * is added to the content view's first child, so onReplaceClipClicked removes it from that
     * same parent.
     */
    public void showReplaceClipGuide(TimeLineView timeLineView) {
        String key = "pop_type_replace_clip";
        boolean isShow = PreferenceUtils.getBoolean(key, false);
        if (isShow || timeLineView == null) {
            return;
        }
        Context context = timeLineView.getContext();
        Activity activity = (Activity) context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int center = screenWidth / 2;
        int bubble_guide_width = ScreenUtils.dp2px(context, 120);
        int bubble_guide_height = ScreenUtils.dp2px(context, 50);

        // Starts with the bubble centered on the screen. doCenter is the same point in the
        // timeline's scrolled content coordinates.
        int xLocation = center - bubble_guide_width / 2;
        int doCenter = center + timeLineView.getScrollX();

        //避开转场区域与主轨道末尾
        List<TrimHandle> trimHandles = timeLineView.getTransitionViews();
        if (!CollectionUtils.isEmpty(trimHandles)) {
            for (TrimHandle trimHandle : trimHandles) {
                // When a transition handle covers the center point, both positions move right to
                // 20 px past the handle's right edge. Example: doCenter 500 and a handle spanning
                // 480 to 530 shift both by 50, making doCenter 550. Later handles in the list are
                // tested against the moved point.
                if (trimHandle.getBounds().left < doCenter && trimHandle.getBounds().right > doCenter) {
                    xLocation += trimHandle.getBounds().right - doCenter + 20;
                    doCenter += trimHandle.getBounds().right - doCenter + 20;
                }
            }
        }

        // The track registered under key MAIN_TRACK_LEVEL is used as the main track. Without it,
        // nothing is shown and the flag is not stored.
        TimelineTrack timelineTrack = timeLineView.getTrackViews().get(TimeLineView.MAIN_TRACK_LEVEL);
        if (timelineTrack == null) {
            return;
        }
        List<ClipView> clipViews = timelineTrack.getClipViews();
        if (!CollectionUtils.isEmpty(clipViews)) {
            ClipView clipView = clipViews.get(clipViews.size() - 1);
            //当前点跟主轨道尾部，距离小余20时
            if (clipView.getBounds().right - doCenter < 20) {
                xLocation += clipView.getBounds().right - doCenter - 20;
            }
        }

        // Stored only after all the early returns.
        PreferenceUtils.putBoolean(key, true);
        int[] location = new int[2];
        timeLineView.getLocationOnScreen(location);
        int yLocation = location[1];
        // Cleared by onReplaceClipClicked.
        this.isGuideShowing = true;

        String strAdd = context.getString(R.string.pop_action_replace);
        String clickValue = context.getString(R.string.guide_replace_clip);
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        // The container is the first child of the content view. Its own screen position is used
        // below to compute the margin.
        ViewGroup curViewGroup = (ViewGroup) contentView.getChildAt(0);
        int[] contentViewLocation = new int[2];
        curViewGroup.getLocationOnScreen(contentViewLocation);
        FrameLayout replaceClipGuideParentFL = new FrameLayout(activity);
        //将气泡view插入内容根布局
        curViewGroup.addView(replaceClipGuideParentFL, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout.LayoutParams audioGuideParams
                = new FrameLayout.LayoutParams(bubble_guide_width, bubble_guide_height);
        audioGuideParams.gravity = Gravity.START | Gravity.TOP;
        // The timeline's screen y is converted into the container's coordinates by subtracting
        // its own screen offset.
        audioGuideParams.topMargin = yLocation - contentViewLocation[1];
        audioGuideParams.leftMargin = xLocation;

        TextView tvGuide = new TextView(activity);
        tvGuide.setText(highlightText(activity, strAdd, clickValue));
        tvGuide.setGravity(Gravity.CENTER);
        tvGuide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvGuide.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvGuide.setTextColor(ContextCompat.getColor(context, R.color.public_color_black));
        tvGuide.setPadding(0, 0, 0, ScreenUtils.dp2px(activity, 10));
        tvGuide.setBackgroundResource(R.drawable.guide_pop_bottom_center);
        replaceClipGuideParentFL.addView(tvGuide, audioGuideParams);

        //添加动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, ScreenUtils.dp2px(activity, 20));

        valueAnimator.addUpdateListener(animation ->
                animateReplaceClipText(tvGuide, animation));

        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setDuration(600);
        valueAnimator.start();
        // The click handler receives curViewGroup, the parent the overlay was added to.
        replaceClipGuideParentFL.setOnClickListener(v -> onReplaceClipClicked(valueAnimator, curViewGroup, replaceClipGuideParentFL, v));
    }

    public static void animateReplaceClipText(TextView tvGuide, ValueAnimator animation) {
        tvGuide.setTranslationY((Float) animation.getAnimatedValue());
    }

    @SensorsDataInstrumented
    private void onReplaceClipClicked(ValueAnimator valueAnimator, ViewGroup contentView, FrameLayout replaceClipGuideParentFL, View v) {
        valueAnimator.cancel();
        contentView.removeView(replaceClipGuideParentFL);
        isGuideShowing = false;
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Opens the curve-speed video dialog once, only if its video is downloaded and isGuideShowing
     * is false. The preference is stored before the dialog is shown, and the dismiss listener
     * clears the flag.
     */
    public void showCurveSpeedGuide(AppCompatActivity activity) {
        boolean isShow = PreferenceUtils.getBoolean("dialog_type_curve_speed_guide", false);
        if (activity == null || isGuideShowing || isShow) {
            return;
        }
        String videoPath = getDownloadedVideoPath("dialog_type_curve_speed_guide");
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        isGuideShowing = true;
        PreferenceUtils.putBoolean("dialog_type_curve_speed_guide", true);
        GuideDialogFragment dialogFragment = GuideDialogFragment.newInstance("dialog_type_curve_speed_guide", videoPath);
        dialogFragment.show(activity.getSupportFragmentManager(), "dialog_type_curve_speed_guide");
        dialogFragment.setOnDismissListener(this::onCurveSpeedGuideDismissed);
    }

    private void onCurveSpeedGuideDismissed() {
        isGuideShowing = false;
    }

    /**
     * Gated by a non-null activity, its own preference and a downloaded video. It sets
     * isGuideShowing while the dialog is open and clears it on dismiss.
     */
    public void showKeyframeGuide(AppCompatActivity activity) {
        boolean isShow = PreferenceUtils.getBoolean("dialog_type_keyframe_guide", false);
        if (activity == null || isShow) {
            return;
        }

        String videoPath = getDownloadedVideoPath("dialog_type_keyframe_guide");
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        isGuideShowing = true;
        PreferenceUtils.putBoolean("dialog_type_keyframe_guide", true);
        GuideDialogFragment dialogFragment = GuideDialogFragment.newInstance("dialog_type_keyframe_guide", videoPath);
        dialogFragment.show(activity.getSupportFragmentManager(), "dialog_type_keyframe_guide");
        dialogFragment.setOnDismissListener(this::onKeyframeGuideDismissed);
    }

    private void onKeyframeGuideDismissed() {
        isGuideShowing = false;
    }

    /**
     * Uses the same gating and flag handling as the keyframe guide, for the cutout video, and
     * accepts any FragmentActivity.
     */
    public void showCutoutGuide(FragmentActivity activity) {
        boolean isShow = PreferenceUtils.getBoolean("dialog_type_cutout_guide", false);
        if (activity == null || isShow) {
            return;
        }

        String videoPath = getDownloadedVideoPath("dialog_type_cutout_guide");
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        isGuideShowing = true;
        PreferenceUtils.putBoolean("dialog_type_cutout_guide", true);
        GuideDialogFragment dialogFragment = GuideDialogFragment.newInstance("dialog_type_cutout_guide", videoPath);
        dialogFragment.show(activity.getSupportFragmentManager(), "dialog_type_cutout_guide");
        dialogFragment.setOnDismissListener(this::onCutoutGuideDismissed);
    }

    private void onCutoutGuideDismissed() {
        isGuideShowing = false;
    }

    /**
     * Uses the same gating and flag handling as the keyframe guide, for the mask video.
     */
    public void showMaskGuide(AppCompatActivity activity) {
        boolean isShow = PreferenceUtils.getBoolean("dialog_type_mask_guide", false);
        if (activity == null || isShow) {
            return;
        }

        String videoPath = getDownloadedVideoPath("dialog_type_mask_guide");
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        isGuideShowing = true;
        PreferenceUtils.putBoolean("dialog_type_mask_guide", true);
        GuideDialogFragment dialogFragment = GuideDialogFragment.newInstance("dialog_type_mask_guide", videoPath);
        dialogFragment.show(activity.getSupportFragmentManager(), "dialog_type_mask_guide");
        dialogFragment.setOnDismissListener(this::onMaskGuideDismissed);
    }

    private void onMaskGuideDismissed() {
        isGuideShowing = false;
    }

    /**
     * 长按才能拖动的引导气泡
     */
    private void showLongPressMoveGuide(TimeLineView timeLineView) {
        // Last step of the trim chain. doNothing is passed because nothing follows it.
        showLongPressMoveGuideView(timeLineView, GuideManager::doNothing);
    }

    /**
     * Each of these three helpers runs the callback it is given. They serve as the close listeners
     * of the mask guides.
     */
    public static void runLongPressAction(Runnable pop_type_zoom_timeline) {
        pop_type_zoom_timeline.run();
    }

    public static void runZoomTimelineAction(Runnable removeRunnable) {
        removeRunnable.run();
    }

    public static void runDragTrimAction(Runnable pop_type_drag_trim) {
        pop_type_drag_trim.run();
    }

    public static void animateLayoutTranslation(LinearLayout linearLayout, ValueAnimator animation) {
        linearLayout.setTranslationY((Float) animation.getAnimatedValue());
    }

    public static void animateAddVideoText(TextView tvHint, ValueAnimator animation) {
        tvHint.setTranslationY((Float) animation.getAnimatedValue());
    }

    /**
     * A no-op callback that ends a chain.
     */
    public static void doNothing() {
    }

    /**
     * Download progress listener that ignores all values.
     */
    public static void onDownloadProgress(String path, long written, long total) {
    }

    /**
     * Shows a full-screen mask over the timeline with the drag-to-trim text, once. removeRunnable
     * runs either at once, when the guide was shown before or the timeline is null, or later when
     * the mask closes. setAllowTouchClose(true) lets a touch close it.
     */
    public final void showDragTrimGuideView(TimeLineView timeLineView, Runnable removeRunnable) {
        String pop_type_drag_trim = "pop_type_drag_trim";
        boolean isAddDragTrim = PreferenceUtils.getBoolean(pop_type_drag_trim, false);
        if (isAddDragTrim || timeLineView == null) {
            removeRunnable.run();
            return;
        }
        Context context = timeLineView.getContext();
        PreferenceUtils.putBoolean(pop_type_drag_trim, true);
        GuideMaskView guideMaskView = new GuideMaskView(context);
        guideMaskView.setGuideTimeline(timeLineView, 2);
        guideMaskView.setAllowTouchClose(true);
        String dragTrimLeftRightStr = context.getResources().getString(R.string.drag_trim_left_right);
        guideMaskView.setGuideStr(dragTrimLeftRightStr);
        guideMaskView.setOnViewCloseListener(() -> runDragTrimAction(removeRunnable));
        guideMaskView.show();
    }

    /**
     * Follows the drag-trim pattern, with the pinch-to-zoom text and its own preference key. In
     * the first-run chain, its removeRunnable is the final callback, which clears isGuideShowing.
     */
    public final void showZoomTimelineGuideView(TimeLineView timeLineView, Runnable removeRunnable) {
        String pop_type_zoom_timeline = "pop_type_zoom_timeline";
        boolean isAddZoomTimeline = PreferenceUtils.getBoolean(pop_type_zoom_timeline, false);
        if (isAddZoomTimeline || timeLineView == null) {
            removeRunnable.run();
            return;
        }
        Context context = timeLineView.getContext();
        PreferenceUtils.putBoolean(pop_type_zoom_timeline, true);
        GuideMaskView guideMaskView = new GuideMaskView(context);
        guideMaskView.setGuideTimeline(timeLineView, 1);
        guideMaskView.setAllowTouchClose(true);
        String guideStr = context.getResources().getString(R.string.pinck_to_zoom_track);
        guideMaskView.setGuideStr(guideStr);
        guideMaskView.setOnViewCloseListener(() -> runZoomTimelineAction(removeRunnable));
        guideMaskView.show();
    }

    /**
     * Second step of the first-run chain: a bouncing bubble near the timeline's top-right, kept
     * until tapped. The tap then runs removeRunnable to start the next step.
     */
    public final void showAddVideoGuideView(TimeLineView timeLineView, Runnable removeRunnable) {
        String pop_type_add_video_or_picture = "pop_type_add_video_or_picture";
        boolean isAddVideo = PreferenceUtils.getBoolean(pop_type_add_video_or_picture, false);
        if (isAddVideo || timeLineView == null) {
            removeRunnable.run();
            return;
        }
        PreferenceUtils.putBoolean(pop_type_add_video_or_picture, true);
        Context context = timeLineView.getContext();
        Activity activity = (Activity) context;
        int bubble_guide_width = ScreenUtils.dp2px(timeLineView.getContext(), 150);
        int bubble_guide_height = ScreenUtils.dp2px(timeLineView.getContext(), 50);
        int[] location = new int[2];
        timeLineView.getLocationOnScreen(location);
        int anchorStartY = location[1];
        String clickValue = context.getString(R.string.pop_click);
        String selectValue = context.getString(R.string.pop_select_video_clip);

        FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);
        int[] contentLocation = new int[2];
        contentView.getLocationOnScreen(contentLocation);
        final FrameLayout guideView = new FrameLayout(activity);
        //将气泡view插入contentView
        contentView.addView(guideView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout.LayoutParams guideParams
                = new FrameLayout.LayoutParams(bubble_guide_width, bubble_guide_height);
        guideParams.gravity = Gravity.END | Gravity.TOP;
        // Places the bubble's top 15dp above the timeline's top edge, converted to content
        // coordinates. Its right edge sits 12dp from the right.
        guideParams.topMargin = anchorStartY - ScreenUtils.dp2px(timeLineView.getContext(), 15)
                - contentLocation[1];
        guideParams.rightMargin = ScreenUtils.dp2px(timeLineView.getContext(), 12);

        TextView tvGuide = new TextView(activity);
        tvGuide.setText(highlightText(activity, clickValue, selectValue));
        tvGuide.setGravity(Gravity.CENTER);
        tvGuide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvGuide.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvGuide.setTextColor(ContextCompat.getColor(context, R.color.public_color_black));
        tvGuide.setPadding(0, 0, 0, ScreenUtils.dp2px(activity, 10));
        tvGuide.setBackgroundResource(R.drawable.guide_pop_bttom_right);
        guideView.addView(tvGuide, guideParams);

        //添加动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, ScreenUtils.dp2px(activity, 20));

        valueAnimator.addUpdateListener(animation ->
                animateAddVideoText(tvGuide, animation));

        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setDuration(600);
        valueAnimator.start();
        // Tapping the overlay removes it and continues the chain.
        guideView.setOnClickListener(v -> handleAddVideoPopClick(valueAnimator, contentView, guideView, removeRunnable, v));
    }

    /**
     * Cancels the animator, removes the overlay, runs the next chain step, then reports the click.
     */
    @SensorsDataInstrumented
    public static void handleAddVideoPopClick(ValueAnimator valueAnimator, FrameLayout contentView, FrameLayout guideView, Runnable removeRunnable, View v) {
        valueAnimator.cancel();
        contentView.removeView(guideView);
        removeRunnable.run();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Performs the same steps for the discover-functions bubble, so the add-video step follows it.
     */
    @SensorsDataInstrumented
    public static void handleDiscoverPopClick(ValueAnimator valueAnimator, FrameLayout contentView, FrameLayout guideView, Runnable removeRunnable, View v) {
        valueAnimator.cancel();
        contentView.removeView(guideView);
        removeRunnable.run();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Follows the mask pattern, with the long-press-move text and its own key. Closing the mask
     * runs removeRunnable.
     */
    public final void showLongPressMoveGuideView(TimeLineView timeLineView, Runnable removeRunnable) {
        String pop_type_long_press_move = "pop_type_long_press_move";
        boolean isAddLongPressMove = PreferenceUtils.getBoolean(pop_type_long_press_move, false);
        if (isAddLongPressMove || timeLineView == null) {
            removeRunnable.run();
            return;
        }
        Context context = timeLineView.getContext();
        PreferenceUtils.putBoolean(pop_type_long_press_move, true);
        GuideMaskView guideMaskView = new GuideMaskView(context);
        guideMaskView.setGuideTimeline(timeLineView, 3);
        guideMaskView.setAllowTouchClose(true);
        String longPressMoveClip = context.getResources().getString(R.string.long_press_move_clip);
        guideMaskView.setGuideStr(longPressMoveClip);
        guideMaskView.setOnViewCloseListener(() -> runLongPressAction(removeRunnable));
        guideMaskView.show();
    }

    /**
     * First step of the first-run chain: a bubble above the timeline showing a row of four feature
     * icons with labels, kept until tapped.
     */
    public final void showDiscoverFunctionsGuideView(TimeLineView timeLineView, Runnable removeRunnable) {
        String discoverFunctionsKey = "pop_type_discover_functions";
        boolean isAddDiscoverFunctions = PreferenceUtils.getBoolean(discoverFunctionsKey, false);
        if (isAddDiscoverFunctions || timeLineView == null) {
            removeRunnable.run();
            return;
        }
        Context context = timeLineView.getContext();
        int bubble_guide_width = ScreenUtils.dp2px(context, 184);
        int bubble_guide_height = ScreenUtils.dp2px(context, 99);
        int[] location = new int[2];
        timeLineView.getLocationOnScreen(location);
        // Centers the bubble on the timeline's width, then shifts it 30dp right. Example at
        // density 3: a 1080 px timeline and a 552 px bubble give 264 + 90 = 354 px.
        int anchorStartX = 0 + (timeLineView.getWidth() - bubble_guide_width) / 2 + (int) ScreenUtils.dp2pxF(context, 30);
        // Places the bubble's top 75dp above the timeline's top; it is converted into content
        // coordinates below.
        int anchorStartY = location[1] - ScreenUtils.dp2px(timeLineView.getContext(), 75);
        Activity activity = (Activity) timeLineView.getContext();
        String clickValue = context.getString(R.string.pop_click);
        String discoverValue = context.getString(R.string.click_to_use_more_function);
        // Stored before the views are built, so the step counts as shown from this point on.
        PreferenceUtils.putBoolean(discoverFunctionsKey, true);

        FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);
        int[] contentLocation = new int[2];
        contentView.getLocationOnScreen(contentLocation);
        FrameLayout guideView = new FrameLayout(activity);
        //将气泡view插入contentView
        contentView.addView(guideView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout bubbleGuideLayout = new LinearLayout(activity);
        bubbleGuideLayout.setOrientation(LinearLayout.VERTICAL);
        bubbleGuideLayout.setBackgroundResource(R.drawable.guide_pop_bottom_function_bg);
        FrameLayout.LayoutParams guideParams
                = new FrameLayout.LayoutParams(bubble_guide_width, bubble_guide_height);
        guideParams.gravity = Gravity.START | Gravity.TOP;
        guideParams.setMarginStart(anchorStartX);
        guideParams.topMargin = anchorStartY - contentLocation[1];
        guideView.addView(bubbleGuideLayout, guideParams);

        int popupGuidePadding = (int) ScreenUtils.dp2pxF(activity, 12);
        TextView tvHint = new TextView(activity);
        tvHint.setText(highlightText(activity, clickValue, discoverValue));
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvHint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvHint.setTextColor(ContextCompat.getColor(context, R.color.public_color_black));
        int popupGuideTextHeight = popupGuidePadding;
        LinearLayout.LayoutParams textHintParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                popupGuideTextHeight);
        textHintParams.setMarginStart(popupGuidePadding);
        textHintParams.topMargin = popupGuidePadding / 2;
        bubbleGuideLayout.addView(tvHint, textHintParams);

        //添加内容
        LinearLayout pointImgLayout = new LinearLayout(activity);
        pointImgLayout.setBackgroundResource(R.drawable.ic_guide_discover_item_bg);
        // The row is four 40dp cells wide, one cell per icon entry below.
        LinearLayout.LayoutParams pointImgLayoutParams = new LinearLayout.LayoutParams(
                ScreenUtils.dp2px(activity, 40 * 4),
                ScreenUtils.dp2px(activity, 40));
        pointImgLayoutParams.topMargin = (int) ScreenUtils.dp2pxF(activity, 10);
        pointImgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        bubbleGuideLayout.addView(pointImgLayout, pointImgLayoutParams);

        // The icon and label arrays are read at the same index, so they must keep the same length
        // and order.
        int[] actionResArray = new int[] {R.drawable.ic_icon24_split_press,
                R.drawable.ic_speed_press, R.drawable.ic_animation_press, R.drawable.ic_volume_press};
        int[] textResArray = new int[] {R.string.bottom_text_split,
                R.string.bottom_clip_speed, R.string.bottom_text_animation, R.string.bottom_clip_volume};
        int brandColor = ContextCompat.getColor(activity, R.color.public_color_brand);
        int paddingSmall = (int) ScreenUtils.dp2pxF(activity, 4);
        int iconSize = (int) ScreenUtils.dp2pxF(activity, 20);

        for (int i = 0; i < actionResArray.length; i++) {
            LinearLayout oneMenuLl = new LinearLayout(activity);
            oneMenuLl.setOrientation(LinearLayout.VERTICAL);

            ImageView iconView = new ImageView(activity);
            iconView.setImageResource(actionResArray[i]);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconParams.gravity = Gravity.CENTER_HORIZONTAL;
            iconParams.topMargin = paddingSmall;
            oneMenuLl.addView(iconView, iconParams);

            TextView tvProName = new TextView(activity);
            tvProName.setText(textResArray[i]);
            tvProName.setGravity(Gravity.CENTER);
            tvProName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
            tvProName.setTextColor(brandColor);
            LinearLayout.LayoutParams menuNameParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            menuNameParams.gravity = Gravity.CENTER_HORIZONTAL;
            menuNameParams.topMargin = paddingSmall;
            oneMenuLl.addView(tvProName, menuNameParams);

            // Each cell is 40dp wide, which fills the row width set above.
            LinearLayout.LayoutParams menuParams =
                    new LinearLayout.LayoutParams(ScreenUtils.dp2px(activity, 40),
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            pointImgLayout.addView(oneMenuLl, menuParams);
        }

        //添加动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, ScreenUtils.dp2px(activity, 20));
        // Bounces the whole bubble by up to 20dp, 600 ms each way.
        valueAnimator.addUpdateListener(animation ->
                animateLayoutTranslation(bubbleGuideLayout, animation));
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setDuration(600);
        valueAnimator.start();
        // Tapping the overlay removes it and starts the add-video step through removeRunnable.
        guideView.setOnClickListener(v -> handleDiscoverPopClick(valueAnimator, contentView, guideView, removeRunnable, v));
    }

    /**
     * Holds the shared instance. The JVM creates INSTANCE when this class is first initialized,
     * which happens on the first getInstance call.
     */
    public static class InstanceHolder {
        public static final GuideManager INSTANCE = new GuideManager();

        public static GuideManager get() {
            return INSTANCE;
        }
    }

}
