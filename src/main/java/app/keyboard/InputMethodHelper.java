package app.keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public final class InputMethodHelper {

    private InputMethodHelper() {
    }

    /** Focuses the view (or the focused view inside it) and opens the keyboard on it. */
    public static void showKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        View target = view.findFocus() != null ? view.findFocus() : view;
        target.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Closes the keyboard opened for the view's window. */
    public static void hideKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
