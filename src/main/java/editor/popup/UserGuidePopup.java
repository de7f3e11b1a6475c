/*
 * Shows a one-time guide tip above an anchor view and tracks which guide type is showing, so the
 * tip can be dismissed and marked as seen. showAt waits for the anchor's next layout pass, then
 * sizes, styles and positions the tip and records the video-trim type in currentType.
 * dismissTypeDelayed checks that type, posts the dismissal to the main thread and stores a seen
 * flag in preferences. Touches on the tip are forwarded to the host activity, which the context
 * must be, since forwarding and view removal cast it.
 */
package editor.popup;

import app.log.LogDispatcher;
import app.util2.ClickUtil;
import app.util2.LocaleUtils;
import utils.PreferenceUtils;
import util.ScreenUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaza.R;

public class UserGuidePopup extends PopupWindow implements PopupWindow.OnDismissListener {
    public View contentView;
    public TextView tipView;
    public final Context context;
    /**
     * Set only by showAt once the tip is shown; dismissTypeDelayed acts only when its argument
     * equals this value.
     */
    public String currentType;
    /**
     * Created lazily on the main looper by dismissTypeDelayed; dismiss clears all its pending
     * posts.
     */
    public Handler handler;
    // 缩略图裁剪铺助提示框
    public TextView trimLeftView;
    public TextView trimRightView;
    public TextView transitionView;

    public UserGuidePopup(Context context) {
        super(context);
        this.context = context;
        setBackgroundDrawable(null);
        setOnDismissListener(this);
        initView(context);
    }

    @Override
    public void onDismiss() {
        // Only the audio-extract type saves its seen flag on any dismissal; other types save
        // theirs in dismissTypeDelayed.
        if ("pop_type_audio_extract".equals(currentType)) {
            PreferenceUtils.putBoolean("pop_type_audio_extract", true);
        }
    }

    private void dismissByType(String type) {
        // The drag-trim and transition guides are views attached straight to the activity's decor
        // view, so they are removed from it; every other type dismisses the popup itself.
        if (type.equals("pop_type_drag_trim")) {
            if (trimLeftView != null) {
                ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
                rootView.removeView(trimLeftView);
                rootView.removeView(trimRightView);
            }
        } else if (type.equals("pop_type_add_transition")) {
            if (transitionView != null) {
                ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
                rootView.removeView(transitionView);
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        LogDispatcher.warn("1718test", "dismiss: ");
        // Dropping pending posts keeps a queued dismissByType from running after the popup is
        // gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void dismissTypeDelayed(String type) {
        // Empty types, and any type other than the one currently shown, are ignored, so a stale
        // request cannot close a different tip.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(currentType) && currentType.equals(type)) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(() -> dismissByType(type));
            // The seen flag is written at once, before the posted dismissal runs; for the
            // video-trim type this is the flag showAt checks, so the tip is not shown again.
            PreferenceUtils.putBoolean(type, true);
        }
    }

    /**
     * Colors the first occurrence of highlightedText inside fullText with the brand color. For
     * example, "tap" in "Double tap to preview" spans indexes 7 to 10. If the text is absent,
     * indexOf gives -1 and the string is returned unstyled.
     */
    public final SpannableString createHighlightedText(String highlightedText, String fullText) {
        SpannableString spannableString = new SpannableString(fullText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getColor(R.color.public_color_brand));

        int start = fullText.indexOf(highlightedText);
        int end = start + highlightedText.length();

        if (start >= 0) {
            spannableString.setSpan(
                    colorSpan,
                    start,  // 起始索引
                    end,  // 结束索引
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE  // 不扩展范围
            );
        }

        return spannableString;
    }

    public final void initView(Context context) {
        contentView = View.inflate(context, R.layout.pop_user_guide_layout, null);
        tipView = contentView.findViewById(R.id.tv_user_guide_content);
        setContentView(contentView);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the tip while the video-trim guide is showing counts as acknowledging
                // it.
                if ("pop_type_video_trim" == currentType) {
                    dismissTypeDelayed(currentType);
                }
                // Pass the touch on to the activity below the popup
                float rawX = event.getRawX();
                // The event's location is replaced with its screen coordinates before the activity
                // receives it; returning true then consumes it in the popup.
                float rawY = event.getRawY();
                event.setLocation(rawX, rawY);
                ((Activity)context).dispatchTouchEvent(event);
                return true;
            }
        });
    }

    public void showAt(View anchor, final int position) {
        // Rapid repeat calls, a missing anchor, or a trim tip already marked as seen all return
        // without showing anything.
        if (ClickUtil.isFastClick()){
            return;
        }
        if (anchor == null) {
            return;
        }
        if (PreferenceUtils.getBoolean("pop_type_video_trim", false)) {
            return;
        }
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so sizing runs once, after layout has given the
                // anchor its real width and height.
                anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = ScreenUtils.dp2px(context, 120);
                setWidth(width);
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Positions form rows of four. Every fourth item (3, 7, ...) uses the edge-aligned
                // background with no shift; the others are centered. For example, position 2 gives
                // 3 % 4 != 0, so it is centered.
                boolean isCenter = (position + 1) % 4 != 0;
                int tipBackground = isCenter ? R.drawable.background_pop_center_trim : R.drawable.background_pop_item_trim;
                String tapText = context.getString(R.string.pop_preview_tap);
                String tipTxt = context.getString(R.string.pop_preview_tip);
                tipView.setText(createHighlightedText(tapText, tipTxt));
                tipView.setBackground(ContextCompat.getDrawable(context, tipBackground));
                tipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                setOutsideTouchable(true);
                int xOff = 0;
                if (isCenter) {
                    // Centers the tip over the anchor: with a tip width of 360px and an anchor
                    // width of 200px, xOff = -(180 - 100) = -80. Arabic layouts mirror the shift.
                    xOff = -(width / 2 - anchor.getWidth() / 2);
                    if (LocaleUtils.isArabic()) {
                        xOff = -xOff;
                    }
                }
                // The negative y offset lifts the tip from below the anchor to above it, by the
                // tip's measured height plus the anchor's height.
                showAsDropDown(anchor, xOff, -(tipView.getMeasuredHeight() + anchor.getHeight()));
                // Set only after showing, so a dismiss request made before this layout callback
                // runs is ignored.
                currentType = "pop_type_video_trim";

            }
        });
    }
}
