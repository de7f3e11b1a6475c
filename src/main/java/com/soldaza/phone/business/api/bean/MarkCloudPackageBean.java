package com.soldaza.phone.business.api.bean;

import java.util.ArrayList;

/**
 * The items of a market resource package.
 */
public class MarkCloudPackageBean {

    public int count;
    public ArrayList<MarkCloudPackageItemBean> items;

    public static class MarkCloudPackageItemBean {
    }
}
