/*
 * A mutable holder for one group row: its ids, name, cover, package id, market bean and item list.
 * getGroupId reads the same field as getId, and setItems keeps the item list non-null.
 */
package com.soldaza.phone.business.resourcedata;

import app.download.item.ResourceItemData;

import com.soldaza.phone.business.market.bean.MarketCommonBean;

import java.util.ArrayList;

/**
 * One group row of a download list: its market bean, names and cover, and its items.
 */
public class ResourceGroupData {

    /**
     * id and key are separate fields; nothing here ties one to the other.
     */
    private String id;
    private String key;
    private String groupName;
    private String coverPath;
    private String packageId;
    private MarketCommonBean marketCommonBean;
    /**
     * Starts as an empty list, so a new row has no items rather than null.
     */
    private ArrayList<ResourceItemData> items = new ArrayList<>();

    public ResourceGroupData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * There is no separate group-id field; this returns the same value as getId.
     */
    public String getGroupId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public MarketCommonBean getMarketCommonBean() {
        return marketCommonBean;
    }

    public void setMarketCommonBean(MarketCommonBean marketCommonBean) {
        this.marketCommonBean = marketCommonBean;
    }

    public ArrayList<ResourceItemData> getItems() {
        return items;
    }

    public void setItems(ArrayList<ResourceItemData> items) {
        // A null argument becomes a new empty list, so getItems never returns null; a non-null
        // list is stored by reference, so later changes to it show in this row.
        this.items = items == null ? new ArrayList<>() : items;
    }
}
