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
}
