/*
 * Wraps the caller's listener in one that forwards only while fromUser is set. onTouchEvent and
 * toggle set that flag around the superclass call, so a check change they cause is forwarded and a
 * plain setChecked is not.
 */
package com.soldaza.phone.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A switch whose listener hears only the user's toggles: a setChecked from code changes the state
 * without calling the OnCheckedChangeListener.
 */
public class IgnoreSetCheckSwitchCompat extends SwitchCompat {

    private OnCheckedChangeListener listener;
    private boolean fromUser;

    public IgnoreSetCheckSwitchCompat(Context context) {
        super(context);
    }

    public IgnoreSetCheckSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        // Passing null clears the wrapper too.
        super.setOnCheckedChangeListener(listener == null ? null : (CompoundButton button, boolean checked) -> {
            if (fromUser && this.listener != null) {
                this.listener.onCheckedChanged(button, checked);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fromUser = true;
        try {
            return super.onTouchEvent(event);
        } finally {
            // Reset in finally, so an exception cannot leave later changes made from code counted
            // as the user's.
            fromUser = false;
        }
    }

    @Override
    public void toggle() {
        // A click reaches here through CompoundButton.performClick.
        fromUser = true;
        try {
            super.toggle();
        } finally {
            fromUser = false;
        }
    }
}
