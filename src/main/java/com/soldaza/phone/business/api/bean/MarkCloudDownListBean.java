package com.soldaza.phone.business.api.bean;

import java.util.ArrayList;

/**
 * Download entries of a resource or a package.
 */
public class MarkCloudDownListBean {

    public ArrayList<MarkCloudDownDetailBean> items;

    /**
     * Name of the first entry, or null.
     */
    public String getItemName() {
        return items == null || items.isEmpty() ? null : items.get(0).name;
    }

    /**
     * The given entry name, or the first entry's name when it is empty.
     */
    public String getItemName(String name) {
        return name == null || name.isEmpty() ? getItemName() : name;
    }
}
