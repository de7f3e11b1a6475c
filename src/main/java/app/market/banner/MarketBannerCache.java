package app.market.banner;

import com.soldaza.phone.business.market.bean.MarketBannerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The market banners kept in memory for the featured page (FeaturedLoadTask hands them on with the
 * featured items).
 */
public final class MarketBannerCache {
    private static final List<MarketBannerBean> BANNERS = new ArrayList<>();

    private MarketBannerCache() {
    }

    public static synchronized List<MarketBannerBean> getBanners() {
        return new ArrayList<>(BANNERS);
    }

    public static synchronized void setBanners(List<MarketBannerBean> banners) {
        BANNERS.clear();
        if (banners != null) {
            BANNERS.addAll(banners);
        }
    }
}
