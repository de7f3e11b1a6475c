/*
 * Loads Giphy content for four job types (search 1, trending 2, categories 3, recent 4) and
 * reports it through Callback2. Category and recent jobs do their blocking work in runInBackground
 * and pass the result to complete. dispatchResult then forwards getResult(0) to the callback.
 * Search and trending jobs only call complete(true) in the background; dispatchResult then starts
 * a GPHContent request, and handleResponse turns the reply into GifDetailBean lists. Both
 * dispatchResult and handleResponse ask GifManager.isSelectionChanged about this job and drop the
 * result if it reports true.
 */
package app.gif;

import app.core.job.BaseJob;
import app.log.LogDispatcher;
import app.provider.Named;
import app.provider.ProviderHolder;
import giphy.api.GiphyClient;

import android.text.TextUtils;
import android.util.Log;

import com.soldaza.phone.business.giphy.bean.GifDetailBean;
import com.soldaza.phone.business.giphy.bean.GiphyBaseInfo;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.giphy.sdk.ui.pagination.GPHContent;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Job types: 1=search, 2=trending, 3=categories, 4=recent
 */
public class GifDetailJob extends BaseJob<GifDetailJob.Callback2> {

    private static final String TAG = "GifDetailJob";

    /** The selection number GifManager gave this job (see restoreSelection). */
    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Category jobs (type 3) skip restoreSelection; search, trending and recent jobs pass through
     * it before they start.
     */
    public GifDetailJob(Callback2 callback, int jobType, Object... args) {
        super(callback, jobType, args);
        if (jobType != 3) {
            GifManager.getInstance().restoreSelection(this, true);
        }
    }

    /**
     * A null gifType becomes 0, which buildContent maps to plain gifs. The arguments are stored in
     * the order gifType, offset, keyword, and requestGifs reads them back by index 0, 1 and 2.
     */
    public static synchronized void searchGifs(Callback2 callback, Integer gifType, int offset, String keyword) {
        gifType = (gifType == null) ? 0 : gifType;
        new GifDetailJob(callback, 1, gifType, offset, keyword).start();
    }

    public static synchronized void loadRecent(Callback2 callback) {
        new GifDetailJob(callback, 4).start();
    }

    /**
     * Only gifType and offset are passed here; buildContent ignores the keyword whenever trending
     * is true.
     */
    public static synchronized void loadTrending(Callback2 callback, int gifType, int offset) {
        new GifDetailJob(callback, 2, gifType, offset).start();
    }

    public static synchronized void loadCategories(Callback2 callback) {
        new GifDetailJob(callback, 3).start();
    }

    @Override
    public void dispatchResult(Callback2 callback) {
        // The callback is only called when it is non-null and the selection is unchanged. For
        // types 1 and 2 the network request starts here rather than in runInBackground, so their
        // callback comes later from handleResponse.
        super.dispatchResult(callback);

        if (callback == null) {
            return;
        }

        if (GifManager.getInstance().isSelectionChanged(this)) {
            return;
        }

        switch (getJobType()) {
            case 3:
                callback.onCategoriesLoaded(isSuccess(), (ArrayList<String>) getResult(0));
                break;
            case 4:
                // Recent results carry no keyword, so null is passed in its place.
                callback.onGifsLoaded(isSuccess(), null, (ArrayList<GifDetailBean>) getResult(0));
                break;
            case 1:
                requestGifs(false, callback);
                break;
            case 2:
                requestGifs(true, callback);
                break;
        }
    }

    /**
     * The callback and selection are checked again because this runs when the asynchronous reply
     * arrives, which can be after the selection moved on. A throwable or a null response reports
     * success=false with no data.
     */
    private void handleResponse(Callback2 callback, int gifType, String keyword, boolean trending, ListMediaResponse imtListMediaResponse, Throwable t) {
        if (callback == null || GifManager.getInstance().isSelectionChanged(this)) {
            LogDispatcher.warn(TAG, "queryGifsInBackground: gifType == " + gifType);
            return;
        }

        if (t != null) {
            LogDispatcher.warn(TAG, "onComplete: throw err == " + Log.getStackTraceString(t));
            callback.onGifsLoaded(false, keyword, null);
            return;
        }
        if (imtListMediaResponse == null) {
            LogDispatcher.warn(TAG, "onComplete: listMediaResponse is null ");
            callback.onGifsLoaded(false, keyword, null);
            return;
        }
        if (CollectionUtils.isEmpty(imtListMediaResponse.getData())) {
            if (imtListMediaResponse.getMeta() == null) {
                LogDispatcher.warn(TAG, "onComplete: getData is null ");
            } else {
                LogDispatcher.warn(TAG, "onComplete: getData is null , code == " + imtListMediaResponse.getMeta().getStatus() + ", msg == " + imtListMediaResponse.getMeta().getMsg());
            }
            // An empty page counts as success with a null list; GiphyLibraryFragment clears its
            // grid only when its own offset is 0.
            callback.onGifsLoaded(true, keyword, null);
            return;
        }
        // The capacity matches the page size, but media rejected by toGifDetailBean are skipped,
        // so the list can be shorter.
        ArrayList<GifDetailBean> infos = new ArrayList<>(imtListMediaResponse.getData().size());
        int offset = 0;
        // The pagination offset, or 0 when it is absent, is stamped on every bean of the page; for
        // example, a page starting at 25 gives each bean offset 25. Trending beans get the keyword
        // "trending" instead of the query.
        if (imtListMediaResponse.getPagination() != null && imtListMediaResponse.getPagination().getOffset() != null) {
            offset = imtListMediaResponse.getPagination().getOffset();
        }
        for (Media media : imtListMediaResponse.getData()) {
            GifDetailBean gifDetailBean = toGifDetailBean(media, offset, trending ? "trending" : keyword, gifType);
            if (gifDetailBean != null) {
                infos.add(gifDetailBean);
            }
        }
        callback.onGifsLoaded(true, keyword, infos);
    }

    /**
     * Returns null unless the fixed-width-small, fixed-height-small and original renditions all
     * exist with non-empty gif URLs.
     */
    public final GifDetailBean toGifDetailBean(Media media, int offset, String keyword, int gifType) {
        if (media == null) {
            return null;
        }
        Image fixedWidthSmall = media.getImages().getFixedWidthSmall();
        Image fixedHeightSmall = media.getImages().getFixedHeightSmall();
        Image original = media.getImages().getOriginal();
        if (fixedWidthSmall == null || TextUtils.isEmpty(fixedWidthSmall.getGifUrl()) || fixedHeightSmall == null || TextUtils.isEmpty(fixedHeightSmall.getGifUrl()) || original == null || TextUtils.isEmpty(original.getGifUrl())) {
            return null;
        }

        GifDetailBean gifDetailBean = new GifDetailBean();
        gifDetailBean.setKeyword(keyword);
        gifDetailBean.setGifId(media.getId());
        gifDetailBean.setOffset(offset);
        gifDetailBean.setGifType(gifType);

        // Example: an original of 480x270 has width at least equal to height, so the fixed-height
        // small URL is used.
        if (original.getWidth() >= original.getHeight()) { // 横向或正方形的gif，以小gif高度为准
            gifDetailBean.setSmallUrl(stripCidParam(fixedHeightSmall.getGifUrl()));
        } else { // 竖向的gif，以小gif宽度为准
            gifDetailBean.setSmallUrl(stripCidParam(fixedWidthSmall.getGifUrl()));
        }
        String gifUrl = stripCidParam(original.getGifUrl());
        gifDetailBean.setGifUrl(TextUtils.isEmpty(gifUrl) ? gifDetailBean.getSmallUrl() : gifUrl);
        return gifDetailBean;
    }

    /**
     * Cuts the URL at the last "?cid=" and drops everything after it, including any later
     * parameters: "a/b.gif?cid=x&rid=y" becomes "a/b.gif". When the marker is missing (-1) or sits
     * at index 0, the URL is returned unchanged; null or empty input gives null.
     */
    public final String stripCidParam(String gifUrl) {
        if (TextUtils.isEmpty(gifUrl)) {
            return null;
        }
        int pos = gifUrl.lastIndexOf("?cid=");
        if (pos <= 0) {
            return gifUrl;
        }
        return gifUrl.substring(0, pos);
    }

    /**
     * 构建请求对象
     * <p>
     * 0=gifs, 1=stickers, 2=text， 3=emoji
     */
    public final GPHContent buildContent(int gifType, boolean trending, String keyword) {
        // An unknown gifType falls back to gif. Type 3 (emoji) forces trending, so an emoji search
        // ignores its keyword. Both branches use the pg13 rating.
        MediaType mediaType = MediaType.gif;
        switch (gifType) {
            case 0:
                mediaType = MediaType.gif;
                break;
            case 1:
                mediaType = MediaType.sticker;
                break;
            case 2:
                mediaType = MediaType.text;
                break;
            case 3:
                mediaType = MediaType.emoji;
                trending = true;
                break;
        }
        return trending ? GPHContent.Companion.trending(mediaType, RatingType.pg13) : GPHContent.Companion.searchQuery(keyword, mediaType, RatingType.pg13);
    }

    public final void requestGifs(boolean trending, Callback2 callback) {
        // Arguments are read back in the order searchGifs stored them; the (r, t) pair given to
        // the lambda is forwarded to handleResponse together with these captured values.
        int gifType = (int) getArg(0);
        Integer offset = (Integer) getArg(1);
        String keyword = (String) getArg(2);
        GPHContent content = buildContent(gifType, trending, keyword);
        content.m(offset, (r, t) -> {
            handleResponse(callback, gifType, keyword, trending, r, t);
        });
    }

    public final void loadRecentFromDb() {

        // Rows are fetched for GifManager's current user id; each row's name holds one
        // GifDetailBean as JSON.
        List<? extends Named> infos = ProviderHolder.getProvider().query(GifManager.getInstance().getUserId(), 5);

        if (CollectionUtils.isEmpty(infos)) {
            // With no stored rows the job completes successfully without a result list.
            complete(true);
            return;
        }

        // At most 40 rows are kept. Example: with 45 rows, indices 44 down to 40 (five rows) are
        // removed from the provider, and the first 40 are parsed and returned.
        int count = Math.min(infos.size(), 40);
        ArrayList<GifDetailBean> results = new ArrayList<>(count);
        if (infos.size() > 40) {
            for (int i = infos.size() - 1; i >= 40; i--) {
                ProviderHolder.getProvider().remove(infos.get(i));
            }
        }
        for (int i = 0; i < count; i++) {
            results.add(GsonHelper.fromJson(infos.get(i).getName(), GifDetailBean.class));
        }
        complete(true, results);
    }

    public final void fetchCategories() {
        try {
            Response<GiphyBaseInfo<ArrayList<String>>> response = GiphyClient.getTrendingSearches().execute();
            if (!response.isSuccessful()) {
                LogDispatcher.warn(TAG, "isSuccessful == err!");
                return;
            }
            GiphyBaseInfo<ArrayList<String>> body = response.body();
            if (body == null || !body.isReqSuc()) {
                LogDispatcher.warn(TAG, "body == null or isReqSuc == false!");
                return;
            }
            ArrayList<String> keys = body.getData();
            if (keys == null) {
                complete(true);
                return;
            }
            // "Trending" is put first, matching GiphyLibraryFragment, which loads trending content
            // for page position 0 and searches with the label on every other page.
            keys.add(0, "Trending");
            complete(true, keys);
        } catch (Exception e) {
            LogDispatcher.warn(TAG, "queryGifsByIdInBackground exception == " + Log.getStackTraceString(e));
            // Any exception from the blocking execute or from parsing completes the job as failed.
            complete(false);
        }
    }


    @Override
    public void runInBackground() {

        // Search and trending jobs finish here at once; their request is made later in
        // dispatchResult.
        switch (getJobType()) {
            case 3:
                fetchCategories();
                break;
            case 4:
                loadRecentFromDb();
                break;
            case 2:
            case 1:
                complete(true);
                break;
        }

    }


    /**
     * onGifsLoaded serves search, trending and recent jobs; onCategoriesLoaded serves only
     * category jobs.
     */
    public interface Callback2 {

        void onGifsLoaded(boolean success, String keyword, ArrayList<GifDetailBean> data);

        void onCategoriesLoaded(boolean success, ArrayList<String> data);

    }
}
