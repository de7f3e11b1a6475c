package com.soldaza.phone.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab strip of the text style panel; its pages are switched by a TabPageLayout.
 */
public class ClickableTabLayout extends TabLayout {
    public ClickableTabLayout(Context context) {
        super(context);
    }

    public ClickableTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
