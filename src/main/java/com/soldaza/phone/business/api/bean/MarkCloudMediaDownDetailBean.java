package com.soldaza.phone.business.api.bean;

/**
 * Download address of a media resource (fonts, stock media).
 */
public class MarkCloudMediaDownDetailBean {

    public String download_url;
}
