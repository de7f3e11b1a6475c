/*
 * Holds one home recommendation entry as Gson reads it from JSON. It carries a slug, a title and a
 * picture, plus the id and numeric type of the resource it points to, and its order. The fields
 * are private and exposed read-only through getters.
 */
package com.soldaza.phone.business.api.bean;

/**
 * A home recommendation entry.
 */
public class MarkCloudRecommendationBean {

    private String slug;
    private String title;
    private String pic_url;
    private String res_id;
    private int res_type;
    private int order;

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getRes_id() {
        return res_id;
    }

    public int getRes_type() {
        return res_type;
    }

    public int getOrder() {
        return order;
    }
}
