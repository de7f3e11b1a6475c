/*
 * Groups one category's tutorials under a title and a key. The child list is created once and
 * never replaced, so getChildList hands out the live list, and callers fill the group by adding to
 * it.
 */
package com.soldaza.phone.ui.tutorial.bean;

import java.util.ArrayList;

/**
 * The tutorials of one category, titled, with the category's key for ordering.
 */
public class TutorialGroup {
    private String title;
    private String onlyKey;
    private final ArrayList<TutorialItem> childList = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOnlyKey() {
        return onlyKey;
    }

    public void setOnlyKey(String onlyKey) {
        this.onlyKey = onlyKey;
    }

    public ArrayList<TutorialItem> getChildList() {
        return childList;
    }
}
