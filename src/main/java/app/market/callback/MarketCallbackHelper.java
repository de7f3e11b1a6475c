/*
 * Each method enqueues one CameraCloudJob request through its companion and passes the given
 * callback along. report enqueues sticker resources for a bean and source, attach enqueues filter
 * categories and detach enqueues sticker categories.
 */
package app.market.callback;

import com.soldaza.phone.business.market.bean.MarketCommonBean;

public final class MarketCallbackHelper {

    public final void report(String source, MarketCommonBean marketCommonBean, CameraCloudJob.Callback2 callback) {
        CameraCloudJob.Companion.enqueueStickerResources(callback, marketCommonBean, source);
    }


    public final void attach(CameraCloudJob.Callback2 callback) {
        CameraCloudJob.Companion.enqueueFilterCategories(callback);
    }

    public final void detach(CameraCloudJob.Callback2 simpleCallback) {
        CameraCloudJob.Companion.enqueueStickerCategories(simpleCallback);
    }

}
