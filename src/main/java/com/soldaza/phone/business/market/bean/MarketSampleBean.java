package com.soldaza.phone.business.market.bean;

/**
 * A sample media resource (kept as the JSON extra of its download task).
 */
public class MarketSampleBean {

    public String id;
    public String onlyKey;
    public String name;
    public String picture;
    public String downloadUrl;
    public String md5;
    public String version;
    public String material_name;
    public String material_type;
    public String material_unique_id;
    public String material_element_loc;
    public String element_unique_id;
}
