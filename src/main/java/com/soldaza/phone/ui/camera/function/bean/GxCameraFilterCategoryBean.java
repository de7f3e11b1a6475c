package com.soldaza.phone.ui.camera.function.bean;

import com.soldaza.phone.business.market.bean.MarketCommonBean;

import java.util.ArrayList;

import app.download.item.ResourceItemData;

/**
 * One filter category of the camera's filter panel: the category's id, name and market item, and
 * its filters (cloud or downloaded).
 */
public class GxCameraFilterCategoryBean {
    private String mCategoryId;
    private String mCategoryName;
    private MarketCommonBean mMarketCommonBean;
    private final ArrayList<ResourceItemData> mItemList = new ArrayList<>();

    public String getMCategoryId() { return mCategoryId; }
    public void setMCategoryId(String categoryId) { this.mCategoryId = categoryId; }
    public String getMCategoryName() { return mCategoryName; }
    public void setMCategoryName(String categoryName) { this.mCategoryName = categoryName; }
    public MarketCommonBean getMMarketCommonBean() { return mMarketCommonBean; }
    public void setMMarketCommonBean(MarketCommonBean bean) { this.mMarketCommonBean = bean; }
    public ArrayList<ResourceItemData> getMItemList() { return mItemList; }
}
