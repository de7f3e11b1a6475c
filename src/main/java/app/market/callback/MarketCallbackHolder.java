/*
 * Forwards each call to a public, replaceable MarketCallbackHelper. Each method reads the field
 * once into a local, so the null check and the call use the same reference, and it does nothing
 * while the delegate is null. addCallback goes to the helper's detach, so it enqueues sticker
 * categories; attach enqueues filter categories.
 */
package app.market.callback;

import com.soldaza.phone.business.market.bean.MarketCommonBean;

public final class MarketCallbackHolder {
    public MarketCallbackHelper delegate = new MarketCallbackHelper();

    public final void addCallback(CameraCloudJob.EmptyCallback simpleCallback) {
        MarketCallbackHelper delegate = this.delegate;
        if (delegate != null) {
            delegate.detach(simpleCallback);
        }
    }

    public final void attach(CameraCloudJob.EmptyCallback simpleCallback) {
        MarketCallbackHelper delegate = this.delegate;
        if (delegate != null) {
            delegate.attach(simpleCallback);
        }
    }

    public final void report(String source, MarketCommonBean marketCommonBean, CameraCloudJob.EmptyCallback simpleCallback) {
        MarketCallbackHelper delegate = this.delegate;
        if (delegate != null) {
            delegate.report(source, marketCommonBean, simpleCallback);
        }
    }


}
