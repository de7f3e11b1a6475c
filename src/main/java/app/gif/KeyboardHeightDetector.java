/*
 * Infers keyboard show and hide events from jumps in the height of the view's visible window
 * frame, checked on every global layout pass. A drop or rise of more than 200 pixels from the
 * stored height is reported to the listener, and the stored height then moves to the new value.
 * detach unregisters the layout listener and drops all references.
 */
package app.gif;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightDetector {

    public View view;
    public KeyboardHeightListener listener;
    public int lastHeight;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public KeyboardHeightDetector(View view) {
        this.view = view;
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        lastHeight = rect.height();

        layoutListener = () -> onLayoutChanged();

        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void onLayoutChanged() {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        // diff is the current visible height, not a difference; it is compared with lastHeight
        // below.
        int diff = rect.height();
        System.out.println("" + diff);
        // A zero baseline is replaced by the first measured height without reporting anything.
        if (lastHeight == 0) {
            lastHeight = diff;
            return;
        }

        if (lastHeight == diff) {
            return;
        }

        // Example: at 2000 a frame of 1200 reports shown(800) and the baseline becomes 1200; a
        // later 2000 reports hidden(800). Changes of 200 or less keep the old baseline, so two
        // separate drops of 150 trigger once their total passes 200.
        if (lastHeight - diff > 200) { // 软键盘弹出
            if (listener != null) {
                listener.onKeyboardShown(lastHeight - diff);
            }
            lastHeight = diff;
        } else if (diff - lastHeight > 200) { // 软键盘收起
            if (listener != null) {
                listener.onKeyboardHidden(diff - lastHeight);
            }
            lastHeight = diff;
        }
    }

    public static KeyboardHeightDetector attach(View view, KeyboardHeightListener listener) {
        // The layout listener is registered in the constructor before the listener is set; any
        // layout pass in between finds a null listener and only updates the baseline.
        KeyboardHeightDetector detector = new KeyboardHeightDetector(view);
        detector.setListener(listener);
        return detector;
    }

    public void detach() {

        // After the first call view is null, so a second call only clears the listener again.
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

            view = null;
            layoutListener = null;
        }
        listener = null;
    }


    public final void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    public interface KeyboardHeightListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }
}
