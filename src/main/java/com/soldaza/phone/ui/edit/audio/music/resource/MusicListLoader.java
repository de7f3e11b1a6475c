/*
 * Loads the music list for the audio editor as a background job with two actions: a paged load and
 * a keyword search. The static starters pack positional args (cache map, deliverCache flag, then
 * type and pageSize or the search words), and execute picks loadPage or searchMusic from the
 * action code. Both merge server entries into the shared cache map and link each one to a local
 * music-module resource with the same id when one exists. loadPage first collects local resources
 * and can publish them early as progress, which deliverList hands to onList. Final results go
 * through deliverResult to onResult.
 */
package com.soldaza.phone.ui.edit.audio.music.resource;

import android.util.ArrayMap;
import android.util.Log;

import app.core.job.BaseJob;
import app.log.LogDispatcher;
import app.resource.media.MediaResourceItem;
import app.resource.media.MediaResourceTree;
import app.resource3.ResourceManager;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicItemBean;
import com.soldaza.phone.ui.edit.audio.music.activity.bean.SearchMusicsDataItem;
import com.cydalin.common.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public final class MusicListLoader extends BaseJob<MusicListLoader.Callback> {
    /**
     * Action codes given to BaseJob at construction and read back through getAction in execute and
     * deliverCached; each one fixes the arg layout the job reads.
     */
    private final static int ACTION_LOAD_PAGE = 0;
    private final static int ACTION_SEARCH    = 1;

    /**
     * onList receives the local snapshot that loadPage publishes as progress; onResult receives
     * the success flag, the list and, for page loads, the pagination.
     */
    public interface Callback {
        void onResult(boolean success, List<SearchMusicsDataItem> list, MusicItemBean.PaginationBean pagination);
        void onList(List<SearchMusicsDataItem> list);
    }

    public MusicListLoader(Callback callback, int action, Object...args) {
        super(callback, action, args);
    }

    /**
     * Args are packed in the order cache, deliverCache, type, pageSize, which loadPage reads back
     * at indices 0 to 3; the caller's cache map is shared so the same resId keeps the same item
     * object across loads.
     */
    public static void startPageLoad(Callback callback, ArrayMap<String, SearchMusicsDataItem> cache, boolean deliverCache, int type, int pageSize) {
        MusicListLoader loader = new MusicListLoader(callback, ACTION_LOAD_PAGE, cache, deliverCache, type, pageSize);
        loader.start();
    }

    /**
     * Indices 0 and 1 match startPageLoad, and the search words sit at index 2, where searchMusic
     * reads them.
     */
    public static void startSearch(Callback callback, ArrayMap<String, SearchMusicsDataItem> cache, boolean deliverCache, String searchWords) {
        MusicListLoader loader = new MusicListLoader(callback, ACTION_SEARCH, cache, deliverCache, searchWords);
        loader.start();
    }

    @Override
    public void deliverList(Callback callback, JobListener result) {
        super.deliverList(callback, result);
        if (callback == null) return;
        @SuppressWarnings("unchecked")
        List<SearchMusicsDataItem> data = (List<SearchMusicsDataItem>) result.get(0);
        callback.onList(data);
    }

    @Override
    public void deliverCached(Callback callback) {
        super.deliverCached(callback);
        if (callback == null) return;
        // Both actions return their stored outcome the same way, through deliverResult; any other
        // action code adds nothing to the base behaviour.
        switch (getAction()) {
            case ACTION_LOAD_PAGE:
            case ACTION_SEARCH:
                deliverResult(callback);
                break;
        }
    }

    /**
     * Returns the cached item for resId or inserts a new empty one. This lets a local resource and
     * a server entry with the same id become one shared object, which is what allows loadPage to
     * remove server items from its local list.
     */
    public final SearchMusicsDataItem getOrCreateItem(ArrayMap<String, SearchMusicsDataItem> cache, String resId) {
        SearchMusicsDataItem item = cache.get(resId);
        if (item != null) return item;
        item = new SearchMusicsDataItem();
        cache.put(resId, item);
        return item;
    }

    @SuppressWarnings("unchecked")
    public final void loadPage() {
        ArrayMap<String, SearchMusicsDataItem> cache = (ArrayMap<String, SearchMusicsDataItem>) getArg(0);
        boolean deliverCache = getBooleanArg(1);
        int type = getIntArg(2);
        int pageSize = getIntArg(3);
        MusicItemBean musicData = null;
        ArrayList<SearchMusicsDataItem> datas = new ArrayList<>();
        // load local resources
        MediaResourceTree musicModule = ResourceManager.getInstance().getMusicModule();
        int num = musicModule.getResourceCount();
        for (int i = 0; i < num; ++i) {
            MediaResourceItem resourceItem = musicModule.getResourceAt(i);
            SearchMusicsDataItem item = getOrCreateItem(cache, resourceItem.getId());
            item.setResource(resourceItem.getResource());
            item.refreshFavorite();
            datas.add(item);
        }
        // A copy is published because the server loop below removes items from datas; the snapshot
        // keeps what was local at this point.
        if (deliverCache && !datas.isEmpty()) {
            JobListener result = newResult();
            result.put(0, new ArrayList<>(datas));
            publishProgress(result);
        }
        // load from server
        MusicItemBean.PaginationBean pagination = null;
        ArrayList<SearchMusicsDataItem> loadedMusic = new ArrayList<>();
        // The do/while(false) runs the request once. Each failure path sets a false result and
        // returns, so the local fallback after the loop runs only after a successful response.
        do {
            try {
                Call<MarkCloudBaseRes<MusicItemBean>> call = NewMarketCallFactory.getInstance().getMusicItems(type, pageSize);
                Response<MarkCloudBaseRes<MusicItemBean>> execute = call.execute();
                if (!execute.isSuccessful()) {
                    setResult(false);
                    return;
                }
                MarkCloudBaseRes<MusicItemBean> body = execute.body();
                if (body == null) {
                    setResult(false);
                    return;
                }
                if (!body.isSuc()) {
                    LogDispatcher.error("TAG", "getConnections cloud err code == " + body.getCode() + ", msg == " + body.getMessage());
                    setResult(false);
                    return;
                }

                musicData = body.getData();
                if (musicData == null) {
                    LogDispatcher.error("TAG", "getConnections suc but data is null");
                    setResult(false);
                    return;
                }
                LogDispatcher.debug("TAG", "getConnections = " + JsonUtils.toJson(musicData));

                List<MusicItemBean.ListBean> list = body.getData().getList();
                pagination = body.getData().getPagination();
                if (list != null) {
                    for (MusicItemBean.ListBean bean : list) {
                        String resId = bean.getRes_id();
                        SearchMusicsDataItem item = getOrCreateItem(cache, resId);
                        // An item the server also lists is removed from datas here. This leaves
                        // only local-only items there for the fallback below.
                        datas.remove(item); // remove item in cache list
                        item.setBean(bean);
                        // A server item not yet linked to a file picks up the local resource with
                        // the same id, if the music module has one.
                        if (!item.hasResource()) {
                            MediaResourceItem resourceItem = musicModule.findResourceById(resId);
                            if (resourceItem != null) {
                                item.setResource(resourceItem.getResource());
                                item.refreshFavorite();
                            }
                        }
                        loadedMusic.add(item);
                    }
                }

                // The same list object is set again after the loop, once the fallback may have
                // filled it.
                setResult(true, loadedMusic, pagination);
            } catch (Exception e) {
                LogDispatcher.error("TAG", "getConnections: err == " + Log.getStackTraceString(e));
                e.printStackTrace();
                setResult(false);
                return;
            }
        } while (false);

        // The fallback runs only for type 85 with pageSize 1, when the server returned no items
        // and local-only items remain. For example, two local files and an empty server page give
        // a result made of those two items, each with a bean built from its own fields.
        if (type == 85 &&
                !datas.isEmpty() && loadedMusic.isEmpty() && pageSize == 1) {
            // local music
            for (SearchMusicsDataItem data : datas) {
                MusicItemBean.ListBean bean = new MusicItemBean.ListBean();
                MusicItemBean.ListBean.AttributesBean beanItem = new MusicItemBean.ListBean.AttributesBean();
                // The cast applies to getDuration before the integer division, so 215000 becomes
                // 215 and any remainder is dropped.
                beanItem.setDuration((int) data.getDuration()/1000);
                bean.setAttributes(beanItem);
                bean.setTitle(data.getName());
                bean.setDownloadStatus(8);
                bean.setRes_id(data.getOnlyKey());
                bean.setLock_mode(data.getLockMode());
                data.setBean(bean);
            }
            // loadedMusic is empty whenever this branch runs, so the local items become the whole
            // result.
            loadedMusic.addAll(0, datas);
        }

        setResult(true, loadedMusic, pagination);
    }

    @SuppressWarnings("unchecked")
    public final void searchMusic() {
        ArrayMap<String, SearchMusicsDataItem> cache = (ArrayMap<String, SearchMusicsDataItem>) getArg(0);
        getBooleanArg(1);
        // String concatenation turns whatever object is at index 2 into text for the query.
        String searchWords = "" + getArg(2);
        List<SearchMusicsDataItem> loadedMusic;
        MediaResourceTree musicModule = ResourceManager.getInstance().getMusicModule();

        // Unlike loadPage, no local snapshot is published and no local list is trimmed. Each
        // returned entry is merged into the shared cache and linked to a local resource in the
        // same way.
        do {
            try {
                Call<MarkCloudBaseRes<MusicItemBean>> call = NewMarketCallFactory.getInstance().getMusicSearch(searchWords);
                Response<MarkCloudBaseRes<MusicItemBean>> execute = call.execute();
                if (!execute.isSuccessful()) {
                    setResult(false);
                    return;
                }
                MarkCloudBaseRes<MusicItemBean> body = execute.body();
                if (body == null) {
                    setResult(false);
                    return;
                }
                if (!body.isSuc()) {
                    LogDispatcher.error("TAG", "getConnections cloud err code == " + body.getCode() + ", msg == " + body.getMessage());
                    setResult(false);
                    return;
                }
                MusicItemBean musicData = body.getData();
                if (musicData == null) {
                    LogDispatcher.error("TAG", "getConnections suc but data is null");
                    setResult(false);
                    return;
                }
                LogDispatcher.debug("TAG", "getConnections = " + JsonUtils.toJson(musicData));

                List<MusicItemBean.ListBean> list = body.getData().getList();
                loadedMusic = new ArrayList<>();
                if (list != null) {
                    for (MusicItemBean.ListBean bean : list) {
                        String resId = bean.getRes_id();
                        SearchMusicsDataItem item = getOrCreateItem(cache, resId);
                        item.setBean(bean);
                        if (!item.hasResource()) {
                            MediaResourceItem resourceItem = musicModule.findResourceById(resId);
                            if (resourceItem != null) {
                                item.setResource(resourceItem.getResource());
                                item.refreshFavorite();
                            }
                        }
                        loadedMusic.add(item);
                    }
                }
                // Only the list is stored; the search sets no pagination value.
                setResult(true, loadedMusic);
            } catch (Exception e) {
                LogDispatcher.error("TAG", "getConnections: err == " + Log.getStackTraceString(e));
                // As in loadPage, an exception here ends the search with a false result.
                setResult(false);
            }
        } while (false);
    }

    /**
     * Reads the list from result slot 0 and the pagination from slot 1, as loadPage stores them.
     * The callback is dereferenced directly, and deliverCached checks it for null before calling.
     */
    public final void deliverResult(Callback callback) {
        @SuppressWarnings("unchecked")
        List<SearchMusicsDataItem> list = (List<SearchMusicsDataItem>) getResult(0);
        MusicItemBean.PaginationBean pagination = (MusicItemBean.PaginationBean) getResult(1);
        callback.onResult(isSuccess(), list, pagination);
    }

    @SuppressWarnings("SwitchIntDef")
    @Override
    public void execute() {
        // Dispatches on the action code given at construction; an unknown code does nothing.
        switch (getAction()) {
            case ACTION_LOAD_PAGE:
                loadPage();
                break;
            case ACTION_SEARCH:
                searchMusic();
                break;
        }
    }
}
