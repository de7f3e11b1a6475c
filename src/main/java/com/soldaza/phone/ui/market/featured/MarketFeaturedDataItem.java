/*
 * Wraps a MarketCommonBean together with an optional PromotionConfig and makes the pair
 * Parcelable. The bean is written as a nested Parcelable and the config through Java
 * serialization, and the Parcel constructor reads them back in that same order.
 */
package com.soldaza.phone.ui.market.featured;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.promotion.bean.PromotionConfig;

/**
 * One entry of a featured (home/market) list: the market item, and for a promotion banner the
 * promotion config that a tap opens. Handed to MarketListFragment in its arguments.
 */
public class MarketFeaturedDataItem implements Parcelable {
    /**
     * Final and set only once, so all three getters return this same instance.
     */
    private final MarketCommonBean bean;
    private PromotionConfig promotionConfig;

    public MarketFeaturedDataItem(MarketCommonBean bean) {
        this.bean = bean;
    }

    protected MarketFeaturedDataItem(Parcel in) {
        // The bean class's own class loader is passed so that its class can be found when the
        // parcel is read.
        bean = in.readParcelable(MarketCommonBean.class.getClassLoader());
        // readSerializable returns null when a null config was written, so an item without a
        // promotion comes back with a null config.
        promotionConfig = (PromotionConfig) in.readSerializable();
    }

    public MarketCommonBean getBean() {
        return bean;
    }

    public MarketCommonBean getCommonBean() {
        return bean;
    }

    public MarketCommonBean getMarketBean() {
        return bean;
    }

    public PromotionConfig getPromotionConfig() {
        return promotionConfig;
    }

    public void setPromotionConfig(PromotionConfig promotionConfig) {
        this.promotionConfig = promotionConfig;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bean, flags);
        dest.writeSerializable(promotionConfig);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MarketFeaturedDataItem> CREATOR = new Creator<MarketFeaturedDataItem>() {
        @Override
        public MarketFeaturedDataItem createFromParcel(Parcel in) {
            return new MarketFeaturedDataItem(in);
        }

        @Override
        public MarketFeaturedDataItem[] newArray(int size) {
            return new MarketFeaturedDataItem[size];
        }
    };
}
