/*
 * A ViewPager whose touch handling can be switched off. When scanScroll is false, both touch
 * methods return false without calling the ViewPager logic, so swipes never start a page drag.
 * Pages then change only through calls made in code, such as setCurrentItem.
 */
package com.soldaza.phone.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off, so only its tabs change the page.
 */
public class TabChangeViewPager extends ViewPager {
    /**
     * The field is public, so assigning it directly has the same effect as calling setScanScroll.
     */
    public boolean scanScroll = true;

    public TabChangeViewPager(Context context) {
        super(context);
    }

    public TabChangeViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, this never intercepts, so the children still receive the touches.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }
}
