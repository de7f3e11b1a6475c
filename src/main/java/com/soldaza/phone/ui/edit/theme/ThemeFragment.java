package com.soldaza.phone.ui.edit.theme;

import android.os.Bundle;

/**
 * One page of the theme picker: the themes of one category (its resource id), the first page
 * with the built-in preset.
 */
public class ThemeFragment extends ThemeResourceFragment {

    public String text;

    public static ThemeFragment newInstance(String resourceId, boolean needShowPreset) {
        Bundle args = new Bundle();
        args.putString("onlyKey", resourceId);
        args.putBoolean("needShowPreset", needShowPreset);
        ThemeFragment fragment = new ThemeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Rebinds the page to another category and loads its themes. */
    public void setResourceId(String resourceId) {
        if (getArguments() != null) {
            getArguments().putString("onlyKey", resourceId);
        }
        if (isAdded() && getView() != null) {
            setThemeKey(resourceId);
        } else {
            themeKey = resourceId;
        }
    }

    /** The text the page's themes are previewed with. */
    public void setText(String text) {
        this.text = text;
    }
}
