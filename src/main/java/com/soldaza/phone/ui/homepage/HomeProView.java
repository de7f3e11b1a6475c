package com.soldaza.phone.ui.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * The Pro icon in the home's title bars (crown for Pro users, "Pro" badge otherwise); its margins
 * change with the icon.
 */
public class HomeProView extends AppCompatImageView {
    public HomeProView(Context context) {
        super(context);
    }

    public HomeProView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeProView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the margins in pixels (start, top, end, bottom).
     */
    public void updateMargins(float start, float top, float end, float bottom) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
        margins.setMarginStart(Math.round(start));
        margins.topMargin = Math.round(top);
        margins.setMarginEnd(Math.round(end));
        margins.bottomMargin = Math.round(bottom);
        setLayoutParams(margins);
    }

    /**
     * Same as updateMargins (top, start, end, bottom order of the edit tab's caller).
     */
    public void setSwipeMargins(float top, float start, float end, float bottom) {
        updateMargins(start, top, end, bottom);
    }
}
