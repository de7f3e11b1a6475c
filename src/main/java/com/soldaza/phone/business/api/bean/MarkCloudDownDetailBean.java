package com.soldaza.phone.business.api.bean;

/**
 * Download entry of one market item.
 */
public class MarkCloudDownDetailBean {

    public String item_id;
    public String item_onlyKey;
    public String name;
    public String icon;
    public String version;
    public String download_url;
}
