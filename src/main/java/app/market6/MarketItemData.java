/*
 * Wraps a market bean together with an optional promotion config. The bean can only be replaced
 * with a non-null value, so passing null to the constructor leaves it null until setBean is given
 * one.
 */
package app.market6;

import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.promotion.bean.PromotionConfig;

public final class MarketItemData {

    public MarketCommonBean bean; // item model
    public PromotionConfig promotionConfig; // promotion config

    public MarketItemData(MarketCommonBean bean) {
        setBean(bean);
    }

    public MarketCommonBean getBean() {
        return bean;
    }

    public PromotionConfig getPromotionConfig() {
        return promotionConfig;
    }

    public void setBean(MarketCommonBean bean) {
        // A null argument is ignored, so a bean once set can never be cleared.
        if (bean == null) return;
        this.bean = bean;
    }

    public void setPromotionConfig(PromotionConfig promotionConfig) {
        this.promotionConfig = promotionConfig;
    }

}
