package com.soldaza.phone.business.api.bean;

import java.util.ArrayList;

/**
 * One page of market resources.
 */
public class MarkCloudListBean {

    public int current_page;
    public int total;
    public ArrayList<MarkCloudDetailBean> data;
}
