/*
 * Measures the soft keyboard's height using an invisible popup that is zero pixels wide and as
 * tall as the screen, which the input method resizes. On each global layout of the popup's
 * content, the activity window's visible frame is compared with the popup's, and the difference is
 * reported to the listeners along with the orientation. show must be called once the activity's
 * content view is attached, and release clears both listeners and dismisses the popup.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.soldaza.R;

public class SoftKeyboardPopup extends PopupWindow {

    public Activity activity;
    public View contentView;
    public int landscapeKeyboardHeight;
    public int portraitKeyboardHeight;
    public View rootView;
    public KeyboardHeightListener heightListener;
    public VisibleFrameListener visibleFrameListener;

    public interface KeyboardHeightListener {
        void onHeightChanged(int height, int orientation);
    }

    public interface VisibleFrameListener {
        void onVisibleFrameChanged(Rect displayFrame, Rect visibleFrame, int orientation);
    }

    public SoftKeyboardPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        // Inflated with no parent, because the popup window itself becomes the parent through
        // setContentView.
        contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow, null, false);
        setContentView(contentView);
        // ADJUST_RESIZE together with INPUT_METHOD_NEEDED lets the input method shrink the popup,
        // so the bottom of its visible frame marks the top of the keyboard.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        
        rootView = activity.findViewById(android.R.id.content);
        
        // A zero width keeps the popup invisible while MATCH_PARENT height lets it span the screen
        // and register the keyboard.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        // Fires on every relayout of the popup, including when the keyboard opens or closes.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> onGlobalLayout());
    }

    private void onGlobalLayout() {
        if (contentView != null) {
            updateKeyboardHeight();
        }
    }

    /**
     * Listeners are cleared before dismiss so that any layout pass during dismissal notifies
     * nobody.
     */
    public void release() {
        heightListener = null;
        visibleFrameListener = null;
        dismiss();
    }

    public final int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    public final void updateKeyboardHeight() {
        Rect displayFrame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);
        Rect parentFrame = new Rect();
        contentView.getWindowVisibleDisplayFrame(parentFrame);
        int orientation = getOrientation();
        // For example, a display frame bottom of 2400 and a popup frame bottom of 1600 give a
        // keyboard height of 800.
        int keyboardHeight = displayFrame.bottom - parentFrame.bottom;
        // Results above two thirds of the display height are dropped with no callback: for a
        // 2400-high frame the limit is 1600, so 1700 is ignored.
        if (keyboardHeight > (displayFrame.height() * 2 / 3)) {
            return;
        }
        // The frame listener gets both rectangles before the height listener is told.
        if(visibleFrameListener != null){
            visibleFrameListener.onVisibleFrameChanged(displayFrame,parentFrame,orientation);
        }

        // A zero height does not reset the stored per-orientation heights, which keep the last
        // non-zero value.
        if(keyboardHeight == 0)
            notifyHeightChanged(0,orientation);
        else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT){
                portraitKeyboardHeight = keyboardHeight;
                notifyHeightChanged(portraitKeyboardHeight, orientation);
            }else{
                landscapeKeyboardHeight = keyboardHeight;
                notifyHeightChanged(landscapeKeyboardHeight, orientation);
            }
        }
    }

    public final void notifyHeightChanged(int height, int orientation) {
        if (heightListener != null) {
            heightListener.onHeightChanged(height, orientation);
        }
    }

    public void setHeightListener(KeyboardHeightListener listener) {
        this.heightListener = listener;
    }

    public void setVisibleFrameListener(VisibleFrameListener listener) {
        this.visibleFrameListener = listener;
    }

    public void show() {
        // Without a window token the root view is not attached and showAtLocation would fail, so
        // this call does nothing until the activity's window exists.
        if (isShowing() || rootView.getWindowToken() == null) return;
        // A fully transparent background keeps the popup from drawing anything.
        setBackgroundDrawable(new ColorDrawable(0));

        showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
    }
}
