package com.soldaza.phone.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text input of the text panel. Input can be switched off (a multi-text template is then edited one
 * text at a time); the keyboard's "next" action goes to the OnNextListener.
 */
public class ClearEditText extends AppCompatEditText {
    private OnNextListener onNextListener;
    private boolean inputEnabled = true;

    public interface OnNextListener {
        void onNext();
    }

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener((v, actionId, event) -> {
            boolean next = actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            if (next && onNextListener != null) {
                onNextListener.onNext();
                return true;
            }
            return false;
        });
    }

    public void setOnNextListener(OnNextListener listener) {
        this.onNextListener = listener;
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    /** Off: the text stays shown but can't be typed into (no cursor, no keyboard). */
    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
        setFocusable(enabled);
        setFocusableInTouchMode(enabled);
        setCursorVisible(enabled);
    }
}
