package com.soldaza.phone.business.market.bean;

/**
 * A banner of the market home.
 */
public class MarketBannerBean {

    public String id;
    public String title;
    public String pic_url;
    public String target;
}
