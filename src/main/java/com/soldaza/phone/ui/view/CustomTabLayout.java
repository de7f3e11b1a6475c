/*
 * Reports which tabs are on screen: checkExposure walks the tab strip, finds the tabs that overlap
 * the visible scroll window and passes each one with a new key to the listener's three exposure
 * callbacks. Checks run only while openExposeTrack is on. They are posted after layout, after
 * scrolling has settled for 300 ms, when tracking is switched on and on reset. exposedKeys
 * remembers the reported keys until reset clears it.
 */
package com.soldaza.phone.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * A TabLayout that reports its tabs' exposure: once the tab strip is laid out or stops scrolling,
 * each tab on screen that was not reported yet goes to the listener (once per key). A tab the user
 * taps is reported as clicked.
 */
public class CustomTabLayout extends TabLayout {

    /** The exposure callbacks; the screens override the forms they use. */
    public interface OnScrollStateListener {
        /**
         * Every method has a default, so a listener overrides only what it needs; a null key makes
         * checkExposure try the next key and finally the index.
         */
        default void onStateChanged(int index) { }
        default void onTabExposed(int index) { }
        default void onItemExposed(int index) { }
        default void onItemClicked(int index) { }
        default String getTrackKey(int index) { return null; }
        default String getTabKey(int index) { return null; }
        default String getItemKey(int index) { return null; }
    }

    public static class SimpleOnScrollStateListener implements OnScrollStateListener {
    }

    public OnScrollStateListener scrollStateListener;
    public boolean openExposeTrack;
    public final Set<String> exposedKeys = new HashSet<>();

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // A tab selected from code is not pressed, so only a tap counts as a click.
                if (scrollStateListener != null && tab.view != null && tab.view.isPressed()) {
                    scrollStateListener.onItemClicked(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    /**
     * Kept as a single instance so that removeCallbacks can drop a check that is still pending.
     */
    public final Runnable exposeCheck = this::checkExposure;

    public void setOnScrollStateListener(OnScrollStateListener listener) {
        scrollStateListener = listener;
    }

    public void setOpenExposeTrack(boolean open) {
        openExposeTrack = open;
        if (open) post(exposeCheck);
    }

    /** Tabs are reported again from now on (new categories). */
    public void reset() {
        exposedKeys.clear();
        if (openExposeTrack) post(exposeCheck);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (openExposeTrack) {
            // Dropping the pending check first means a burst of layouts leads to only one check.
            removeCallbacks(exposeCheck);
            post(exposeCheck);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (openExposeTrack) {
            removeCallbacks(exposeCheck);
            // Each scroll step cancels and re-posts the check, so it runs once the strip has been
            // still for 300 ms.
            postDelayed(exposeCheck, 300);
        }
    }

    public void checkExposure() {
        OnScrollStateListener listener = scrollStateListener;
        if (!openExposeTrack || listener == null || getChildCount() == 0) return;
        // The strip is the TabLayout's single child and holds one view per tab, in tab order.
        ViewGroup strip = (ViewGroup) getChildAt(0);
        int left = getScrollX();
        int right = left + getWidth();
        for (int i = 0; i < strip.getChildCount() && i < getTabCount(); i++) {
            android.view.View tabView = strip.getChildAt(i);
            // Skips only tabs wholly outside scrollX to scrollX + width: with scrollX 100 and
            // width 400, a tab from 480 to 560 counts, but one from 40 to 100 does not.
            if (tabView.getRight() <= left || tabView.getLeft() >= right) continue;
            String key = listener.getTrackKey(i);
            if (TextUtils.isEmpty(key)) key = listener.getTabKey(i);
            if (TextUtils.isEmpty(key)) key = listener.getItemKey(i);
            if (TextUtils.isEmpty(key)) key = String.valueOf(i);
            // Set.add returns false for a key already reported, so each key is reported once until
            // reset.
            if (!exposedKeys.add(key)) continue;
            listener.onStateChanged(i);
            listener.onTabExposed(i);
            listener.onItemExposed(i);
        }
    }
}
