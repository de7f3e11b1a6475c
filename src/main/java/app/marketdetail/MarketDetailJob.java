/*
 * Loads a market resource in the background and reports it to a DetailCallback. It can first fetch
 * the resource's detail and package info, then fetches its download list. doInBackground reads
 * four positional params (path, id, fetchZip, downloader) and records the outcome with
 * setResult(success, downList, detail). onSuccess reads those results back by index and forwards
 * them to the callback. When the path is "functions", only the detail is fetched; otherwise a
 * given downloader receives the package bean before the download list is requested.
 */
package app.marketdetail;

import app.log.LogDispatcher;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;

import app.market3.MarketItemDownloader;
import app.market.adapter.MarkBeanAdapter;
import app.core.job.BaseJob;

import retrofit2.Response;

public final class MarketDetailJob extends BaseJob<MarketDetailJob.DetailCallback> {
    public interface DetailCallback {
        void onDetailLoaded(boolean result, MarkCloudDownListBean downList, MarketCommonBean detail);
    }

    public MarketDetailJob(DetailCallback callback, Object... params) {
        super(callback, 0, params);
    }

    /**
     * The argument order here must match the getParam indices 0 to 3 read in doInBackground.
     */
    public static void start(DetailCallback callback, String path, String id, boolean fetchZip, MarketItemDownloader downloader) {
        new MarketDetailJob(callback, path, id, fetchZip, downloader).execute();
    }

    @Override
    public void onSuccess(DetailCallback result) {
        super.onSuccess(result);
        // With no callback, the result is dropped after the base class has handled it.
        if (result == null) {
            return;
        }
        // Index 0 and 1 are the second and third arguments passed to setResult, so these casts
        // follow that order.
        result.onDetailLoaded(isSuccess(), (MarkCloudDownListBean) getResult(0), (MarketCommonBean) getResult(1));
    }


    /**
     * Returns null on an exception, a failed HTTP status, an empty body or a non-success cloud
     * response; only the last case is logged.
     */
    public final MarketCommonBean fetchDetail(final String id) {
        MarketCommonBean detail;
        try {
            Response<MarkCloudBaseRes<MarkCloudDetailBean>> cloudDetail = NewMarketCallFactory.getInstance().getResourceDetail(id).execute();
            if (cloudDetail.isSuccessful()) {
                MarkCloudBaseRes res = cloudDetail.body();
                if (res == null) {
                    return null;
                }
                if (res.isSuc()) {
                    detail = MarkBeanAdapter.fromMarkCloudDetail((MarkCloudDetailBean) res.getData());
                } else {
                    LogDispatcher.error("MarketDetailJob", "cloud err code == " + res.getCode() + ", msg == " + res.getMessage());
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return detail;
    }

    @Override
    public void doInBackground() {
        String path = (String) getParam(0);
        String id = (String) getParam(1);
        Boolean fetchZip = (Boolean) getParam(2);
        MarketItemDownloader downloader = (MarketItemDownloader) getParam(3);
        MarketCommonBean detail = null;

        // The detail is fetched only for zip requests or the "functions" path; otherwise detail
        // stays null through to the download-list request.
        if (fetchZip || path.equals("functions")) {
            detail = fetchDetail(id);
            if (detail == null) {
                return;
            }
            // The "functions" path succeeds with the detail alone and never requests a download
            // list.
            if (path.equals("functions")) {
                setResult(true, null, detail);
                return;
            }
            // Without a downloader, package info is skipped and the flow goes straight to the
            // download list.
            if (downloader != null) {
                Response<MarkCloudBaseRes<MarkCloudPackageBean>> body = null;
                try {
                    body = NewMarketCallFactory.getInstance().getResourcePackageDetail(detail.getPackageId(), 9).execute();
                } catch (Exception e) {
                    setResult(false, null, detail);
                    return;
                }
                if (body.isSuccessful()) {
                    MarkCloudBaseRes<MarkCloudPackageBean> res = body.body();
                    if (res == null) {
                        setResult(false, null, detail);
                        return;
                    }
                    if (res.isSuc()) {
                        // The package bean is handed over before the download list is requested,
                        // so the downloader has it by the time the callback fires.
                        downloader.setPackageBean(res.getData());
                    } else {
                        LogDispatcher.error("MarketDetailJob", "cloud err code == " + res.getCode() + ", msg == " + res.getMessage());
                        // Each failure still passes the fetched detail, so the callback can show
                        // it even without a download list.
                        setResult(false, null, detail);
                        return;
                    }
                } else {
                    setResult(false, null, detail);
                    return;
                }
            }
        }
        Response<MarkCloudBaseRes<MarkCloudDownListBean>> body = null;
        try {
            // Integer.parseInt sits inside the try, so a non-numeric id is caught and reported as
            // a failure like a network error.
            body = NewMarketCallFactory.getInstance().getResourceDownload(Integer.parseInt(id)).execute();
        } catch (Exception e) {
            setResult(false, null, detail);
            return;
        }
        if (body.isSuccessful()) {
            MarkCloudBaseRes<MarkCloudDownListBean> res = body.body();
            if (res == null) {
                setResult(false, null, detail);
                return;
            }
            if (res.isSuc()) {
                // Only this branch reports success with a download list.
                setResult(true, res.getData(), detail);
            } else {
                LogDispatcher.error("MarketDetailJob", "cloud err code == " + res.getCode() + ", msg == " + res.getMessage());
                setResult(false, null, detail);
            }
        } else {
            setResult(false, null, detail);
        }
    }
}
