/*
 * Plain holder for one sticker category: each field starts null and stays so until its setter is
 * called, and the setters take any value, null included, with no checks.
 */
package com.soldaza.phone.ui.camera.function.bean;

import com.soldaza.phone.business.market.bean.MarketCommonBean;

/**
 * One sticker category (scene) of the camera's sticker panel: the category's id, name, icon and
 * market item.
 */
public class GxCameraStickerCategoryBean {
    private String mCategoryId;
    private String mCategoryName;
    private String mCategoryIcon;
    private MarketCommonBean mMarketCommonBean;

    public String getMCategoryId() { return mCategoryId; }
    public void setMCategoryId(String categoryId) { this.mCategoryId = categoryId; }
    public String getMCategoryName() { return mCategoryName; }
    public void setMCategoryName(String categoryName) { this.mCategoryName = categoryName; }
    /**
     * The icon is kept as the string it was given; nothing here loads, parses or checks it.
     */
    public String getMCategoryIcon() { return mCategoryIcon; }
    public void setMCategoryIcon(String categoryIcon) { this.mCategoryIcon = categoryIcon; }
    public MarketCommonBean getMMarketCommonBean() { return mMarketCommonBean; }
    public void setMMarketCommonBean(MarketCommonBean bean) { this.mMarketCommonBean = bean; }
}
