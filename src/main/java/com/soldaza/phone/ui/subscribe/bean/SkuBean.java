package com.soldaza.phone.ui.subscribe.bean;

import java.util.List;

/**
 * One SKU set of the cloud's SKU configuration: the product ids shown together, the one selected
 * first, and the order that ranks the sets (and names the AB-test variant).
 */
public class SkuBean {
    public int order;
    public List<String> sku_ids;
    public String sku_id_selected;

    public String getSku_id_selected() {
        return sku_id_selected;
    }

    public int getOrder() {
        return order;
    }

    public List<String> getSku_ids() {
        return sku_ids;
    }
}
