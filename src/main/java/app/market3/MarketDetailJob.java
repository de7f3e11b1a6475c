/*
 * Fetches either one market resource's detail or one resource package's detail from the cloud
 * market API and reports the outcome to a DetailListener. The two static starters build the job
 * with a type code (1 for detail, 2 for package) plus positional arguments, and start it. doWork
 * picks the matching fetch method by that type. Each fetch records success and its bean through
 * setResult. onResult then uses the same type to pick the listener callback, passing isSuccess()
 * and result slot 0.
 */
package app.market3;

import android.text.TextUtils;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;

import app.core.job.BaseJob;
import app.log.LogDispatcher;
import app.market.adapter.MarkBeanAdapter;

import retrofit2.Response;

public final class MarketDetailJob extends BaseJob<MarketDetailJob.DetailListener> {

    public MarketDetailJob(DetailListener listener, int type, Object... chipArgs) {
        super(listener, type, chipArgs);
    }

    /**
     * Type 1 stores the resource id as argument 0, which fetchDetail reads back.
     */
    public static void startFetchDetail(DetailListener listener, String resourceId) {
        new MarketDetailJob(listener, 1, resourceId).start();
    }

    /**
     * Arguments are stored in order (chipType, packageId), so fetchPackageDetail reads the id from
     * index 1 and the chip type from index 0.
     */
    public static void startFetchPackageDetail(DetailListener listener, int chipType, String packageId) {
        new MarketDetailJob(listener, 2, chipType, packageId).start();
    }

    @Override
    public void onResult(DetailListener listener) {
        super.onResult(listener);
        // With no listener nothing is delivered; a type other than 1 or 2 also falls through the
        // switch without a callback.
        if (listener == null) {
            return;
        }
        switch (getType()) {
            case 1:
                listener.onDetailLoaded(isSuccess(), (MarketCommonBean) getResult(0));
                break;
            case 2:
                listener.onPackageLoaded(isSuccess(), (MarkCloudPackageBean) getResult(0));
                break;
        }
    }

    public final void fetchDetail() {
        // Each failure ends in setResult(false): a non-2xx HTTP status, a missing body, a
        // cloud-level failure flag, or any thrown exception, including a bad argument cast. Only
        // the cloud-level failure is logged, with its code and message.
        try {
            String resourceId = (String) getArg(0);
            Response<MarkCloudBaseRes<MarkCloudDetailBean>> response = NewMarketCallFactory.getInstance()
                    .getResourceDetail(resourceId).execute();
            if (!response.isSuccessful()) {
                setResult(false);
                return;
            }
            MarkCloudBaseRes<MarkCloudDetailBean> res = response.body();
            if (res == null) {
                setResult(false);
                return;
            }
            if (!res.isSuc()) {
                LogDispatcher.error("MarketDetailJob", "cloud err code == " + res.getCode() + ", msg == " + res.getMessage());
                setResult(false);
                return;
            }
            // Success also requires the adapter to return a non-null bean, so a successful call
            // whose data cannot be converted is still reported as failed.
            MarketCommonBean bean = MarkBeanAdapter.fromMarkCloudDetail(res.getData());
            setResult(bean != null, bean);
        } catch (Exception e) {
            setResult(false);
        }
    }

    public final void fetchPackageDetail() {
        try {
            String packageId = (String) getArg(1);
            // An empty or null package id fails at once, before any network call.
            if (TextUtils.isEmpty(packageId)) {
                setResult(false);
                return;
            }
            // Unboxing cast; a non-Integer argument throws and is caught below as a failure.
            int chipType = (Integer) getArg(0);
            Response<MarkCloudBaseRes<MarkCloudPackageBean>> response = NewMarketCallFactory.getInstance()
                    .getResourcePackageDetail(packageId, chipType).execute();
            if (!response.isSuccessful()) {
                setResult(false);
                return;
            }
            MarkCloudBaseRes<MarkCloudPackageBean> res = response.body();
            if (res == null) {
                setResult(false);
                return;
            }
            if (!res.isSuc()) {
                LogDispatcher.error("MarketDetailJob", "cloud err code == " + res.getCode() + ", msg == " + res.getMessage());
                setResult(false);
                return;
            }
            // Unlike fetchDetail, the cloud data is passed on unconverted and success is true even
            // when getData() returns null.
            setResult(true, res.getData());
        } catch (Exception e) {
            setResult(false);
        }
    }

    @Override
    public void doWork() {
        // Types other than 1 or 2 do no work and leave no result set.
        switch (getType()) {
            case 1:
                fetchDetail();
                break;
            case 2:
                fetchPackageDetail();
                break;
        }
    }

    public interface DetailListener {

        void onDetailLoaded(boolean ok, MarketCommonBean detail);

        void onPackageLoaded(boolean ok, MarkCloudPackageBean packageBean);
    }
}
