package com.soldaza.phone.ui.edit.bean;

import androidx.fragment.app.Fragment;

/**
 * One page of a tabbed pager: its title and its fragment.
 */
public class PageBean {
    private final String title;
    private final Fragment baseMvpFragment;

    public PageBean(String title, Fragment fragment) {
        this.title = title;
        this.baseMvpFragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getBaseMvpFragment() {
        return baseMvpFragment;
    }
}
