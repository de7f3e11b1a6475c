/*
 * Loads media candidates for a picker from three sources: solid colour images from MediaLoader, a
 * Pixabay image search over OkHttp, and a market category tree fetched through
 * NewMarketCallFactory. The search picks a random API key, builds the query in enqueueSearch,
 * parses JSON with parseBody, merges hits with locally held Pixabay items through
 * isResourceMatched, and hands the list and total to the inherited listener. The colour and
 * category paths are Rx Observables that do their work on the io scheduler and deliver on the main
 * thread.
 */
package app.media4;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.soldaza.phone.ui.resource.bean.PixabayImage;
import com.soldaza.phone.ui.resource.bean.PixabayImageResponse;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.cydalin.mid.utils.CollectionUtils;

import app.config.AppConfig;
import app.log.LogDispatcher;
import resource.GroupResource;
import app.resource.tree2.ResourceGroup;
import material.ResourceHolder;
import resource.model.ResourceInfo;
import app.resource3.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.random.Random;

import ranges.IndexRange;
import ranges.MathUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import android.util.Pair;

public final class ResourceLoader extends BaseMediaSelectHost {
    /**
     * One shared, stateless Companion backs both observeCategories and the static fetchCategories.
     */
    public static final Companion companion = new Companion();

    /**
     * Pixabay搜索
     */
    public void searchPixabay(final String searchText, final int pageNo, final int pageSize) {
        // Each search draws a random key, so successive pages of one query may use different keys.
        List<String> keys = AppConfig.getPixabayAppKey();
        // The index is drawn from the keys there are.
        String key = keys.get(MathUtils.nextInt(new IndexRange(0, keys.size() - 1), Random.Default));
        // Percent-encodes the search text for the query string; for example "red car" becomes
        // "red%20car".
        String encodeTag = Uri.encode(searchText);
        // The request is sent asynchronously by enqueueSearch, so this method returns before any
        // result exists.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        enqueueSearch(okHttpClient,requestBuilder,key,encodeTag,pageNo,pageSize);
    }

    /**
     * The return of getGeneratedColorImages is discarded; the emitted list is whatever
     * getColorImages returns after that call. One onNext is sent and completion is never
     * signalled.
     */
    public static final void emitColorList(ObservableEmitter<ArrayList<MediaResourceInfo>> emitter) {
        MediaLoader.getGeneratedColorImages();
        ArrayList<MediaResourceInfo> colorImages = MediaLoader.getColorImages();
        emitter.onNext(colorImages);
    }

    /**
     * Nothing runs until subscription; emitColorList then runs on the io scheduler and the list
     * arrives on the main thread.
     */
    public Observable<ArrayList<MediaResourceInfo>> loadColorList() {
        return Observable.<ArrayList<MediaResourceInfo>>create(
                observableEmitter -> emitColorList(observableEmitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Pair<String, ArrayList<MediaResourceInfo>>> observeCategories() {
        return companion.observeCategories();
    }

    public final void enqueueSearch(OkHttpClient okHttpClient, Request.Builder requestBuilder,final String key, String encodeTag,int pageNo,int pageSize ){
        // Built by concatenation, with the base overridable through the system property
        // pixabay.api.base_url; only the search text is encoded, by the caller. For pageNo 2 and
        // pageSize 20 the tail reads &page=2&per_page=20&safesearch=true.
        String urlString = System.getProperty("pixabay.api.base_url", "https://pixabay.com/api/") + "?key="+key+"&q="+encodeTag+"&image_type=photo&page="+pageNo + "&per_page="+pageSize+"&safesearch=true";
        Request request = requestBuilder.url(urlString).get().build();
        // OkHttp runs these callbacks on its own worker thread, so the listener below is invoked
        // off the main thread.
        FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged; the listener is not called for this page.
                LogDispatcher.error("1718test", Log.getStackTraceString(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null result, from a failed status, empty body or unreadable JSON, skips the
                // listener entirely.
                PixabayImageResponse body = parseBody(response,PixabayImageResponse.class);
                ArrayList arrayList = new ArrayList();
                if (body != null) {
                    List list = body.hits;
                    // With null or empty hits the loop is skipped, yet the listener still gets the
                    // empty list and body.total.
                    if (!(list == null || list.isEmpty())) {
                        Iterator it = list.iterator();
                        List items = ResourceManager.getInstance().getPixabayModule().getItems();
                        while (it.hasNext()) {
                            PixabayImage next = (PixabayImage) it.next();
                            MediaResourceInfo mediaResourceInfo = new MediaResourceInfo();
                            mediaResourceInfo.type = 1;
                            mediaResourceInfo.source = 1;
                            // A hit matching a local item takes its id, path and thumbnail and
                            // needs no download; otherwise it uses the remote webformatURL and
                            // previewURL and is flagged for download.
                            if (isResourceMatched(items,next, mediaResourceInfo)) {
                                mediaResourceInfo.isNeedDown = false;
                            } else {
                                mediaResourceInfo.path = next.webformatURL;
                                mediaResourceInfo.coverPath = next.previewURL;
                                mediaResourceInfo.id = String.valueOf(next.id);
                                mediaResourceInfo.isNeedDown = true;
                            }
                            String path = mediaResourceInfo.path;
                            if (path != null) {
                                // For "/a/b/pic.png" slash is 4 and dot is 8, giving name "pic"
                                // and extension "png". When the last dot is not after the last
                                // slash, as in "/x.dir/file" or a path with no dot, dot moves to
                                // the end: name "file", empty extension.
                                int slash = path.lastIndexOf("/");
                                int dot = path.lastIndexOf(".");
                                if (dot <= slash) {
                                    dot = path.length();
                                }
                                String fileName = path.substring(slash + 1, dot);
                                mediaResourceInfo.name = fileName;
                                // The extension is everything after the last "." of the file name,
                                // so a file name with another extension or none matches none of
                                // the three types and leaves mimeType unset.
                                String extension = dot < path.length() ? path.substring(dot + 1) : "";
                                if (extension.equals("jpg")) {
                                    mediaResourceInfo.mimeType = "image/jpg";
                                } else if (extension.equals("png")) {
                                    mediaResourceInfo.mimeType = "image/png";
                                } else if (extension.equals("webp")) {
                                    mediaResourceInfo.mimeType = "image/webp";
                                }
                            }
                            arrayList.add(mediaResourceInfo);
                        }
                    }
                    // Read when the response arrives, so a listener set after sending still gets
                    // results; a null listener drops them.
                    MediaSelectListener listener = getListener();
                    if (listener != null) {
                        listener.onMediaSelected(arrayList,body.total);
                    }
                }
            }
        });
    }

    /**
     * Deserializes the body into clazz with Gson; a failed status, empty body or parse exception
     * each return null, so callers only need a null check.
     */
    public final <T> T parseBody(Response response, Class<T> clazz)throws IOException{
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            String result = body.string();
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            try {
                return new Gson().fromJson(result, clazz);
            } catch (Exception e) {
                // a body that cannot be parsed yields null
            }

        }
        response.close();
        return null;
    }

    /**
     * Compares the hit id as a string with each local id, so hit 12345 matches "12345". The loop
     * does not stop on a match, so with several matches the last one's id, path and thumbnail stay
     * in info. An empty list returns false at once.
     */
    public final boolean isResourceMatched(List<? extends ResourceHolder> list, PixabayImage image, MediaResourceInfo info) {
        if (list.isEmpty()) return false;
        boolean matched = false;
        for (ResourceHolder resourceHolder : list) {
            ResourceInfo resource = resourceHolder.getResource();
            if (resource.getId().equals(String.valueOf(image.id))) {
                info.id = resource.getId();
                info.coverPath = resource.getThumbnailPath();
                info.path = resource.getPath();
                matched = true;
            }
        }
        return matched;
    }

    public static final Observable<Pair<String, ArrayList<MediaResourceInfo>>> fetchCategories() {
        return companion.observeCategories();
    }

    public static final class Companion {

        /**
         * Every execute() here blocks, which observeCategories allows by subscribing on the io
         * scheduler; an IOException reaches subscribers through onError. The map keys local sample
         * groups by only key, a later duplicate replacing an earlier one.
         */
        public static final void emitMarketCategories(final ObservableEmitter<Pair<String, ArrayList<MediaResourceInfo>>> emitter) throws IOException {
            List list = ResourceManager.getInstance().getSamplePrimary().getItems();
            HashMap checkMaps = new HashMap();
            if (list != null && list.size() > 0) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    ResourceGroup firstGroup = (ResourceGroup) it.next();
                    String onlyKey = firstGroup.getOnlyKey();
                    checkMaps.put(onlyKey, firstGroup);
                }
            }
            NewMarketCallFactory newMarketCallFactory = NewMarketCallFactory.getInstance();
            final retrofit2.Response<MarkCloudBaseRes<List<MarkCloudCategoryListBean>>> execute = newMarketCallFactory.getCategoryList("IOS_STOCK_ROOT").execute();
            // A null body or empty data for the root list ends the stream with no emission.
            if (execute.body() == null) {
                return;
            }
            final MarkCloudBaseRes<List<MarkCloudCategoryListBean>> body = execute.body();
            final List<MarkCloudCategoryListBean> categories = body.getData();
            if (CollectionUtils.isEmpty(categories)) {
                return;
            }
            Iterator categoryIt = categories.iterator();
            while (categoryIt.hasNext()) {
                MarkCloudCategoryListBean category = (MarkCloudCategoryListBean) categoryIt.next();
                List<MarkCloudCategoryListBean> subCategories = category.getList();
                // Only second-level entries are loaded, each with one more blocking request; a
                // top-level category without sub-categories contributes nothing.
                if (!CollectionUtils.isEmpty(subCategories)) {
                    Iterator subCategoryIt = subCategories.iterator();
                    while (subCategoryIt.hasNext()) {
                        MarkCloudCategoryListBean subCategory = (MarkCloudCategoryListBean) subCategoryIt.next();
                        final NewMarketCallFactory callFactory = NewMarketCallFactory.getInstance();
                        retrofit2.Response<MarkCloudBaseRes<MarkCloudListBean>> resourcesResponse = callFactory.getResourceWithCategory(18, 1, 127, subCategory.getOnlyKey()).execute();
                        // A null body skips only this sub-category; the rest are still fetched.
                        if (resourcesResponse.body() == null) {
                            continue;
                        }
                        MarkCloudBaseRes<MarkCloudListBean> resourcesBody = resourcesResponse.body();
                        MarkCloudListBean markCloudListBean = resourcesBody.getData();
                        // Sub-categories without resources emit nothing, so there can be fewer
                        // pairs than sub-categories.
                        if (markCloudListBean != null && !CollectionUtils.isEmpty(markCloudListBean.data)) {
                            ArrayList arrayList = new ArrayList();
                            for (MarkCloudDetailBean markCloudDetailBean : markCloudListBean.data) {
                                String id = markCloudDetailBean.id;
                                MediaResourceInfo mediaResourceInfo = new MediaResourceInfo();
                                // A slug held locally takes its path from the group's title and
                                // needs no download; a key mapped to null skips the item.
                                if (checkMaps.containsKey(markCloudDetailBean.slug)) {
                                    ResourceGroup resourceHolder = (ResourceGroup) checkMaps.get(markCloudDetailBean.slug);
                                    if (resourceHolder == null) {
                                        continue;
                                    }
                                    GroupResource resource = resourceHolder.getResource();
                                    mediaResourceInfo.path = resource.getTitle();
                                    mediaResourceInfo.isNeedDown = false;
                                } else {
                                    mediaResourceInfo.type = 16;
                                    mediaResourceInfo.isNeedDown = true;
                                }
                                String onlyKey = mediaResourceInfo.name = markCloudDetailBean.slug;
                                mediaResourceInfo.source = 2;
                                mediaResourceInfo.id = id;
                                mediaResourceInfo.onlyKey = onlyKey;
                                // The first thumbnail URL becomes the cover, or null when the list
                                // is empty.
                                mediaResourceInfo.coverPath = CollectionUtils.isEmpty(markCloudDetailBean.thumbnail_url) ? null : markCloudDetailBean.thumbnail_url.get(0);
                                mediaResourceInfo.type = 16;
                                mediaResourceInfo.version = markCloudDetailBean.version;
                                // A duration not above zero becomes 10000, and endUs copies it so
                                // the item spans its whole duration.
                                if (mediaResourceInfo.duration <= 0) {
                                    mediaResourceInfo.duration = 10000L;
                                }
                                mediaResourceInfo.endUs = mediaResourceInfo.duration;
                                arrayList.add(mediaResourceInfo);
                            }
                            String subCategoryName = subCategory.getName();

                            // Each sub-category is emitted as soon as it is built, in
                            // category-list order; no completion follows the last.
                            emitter.onNext(new Pair(subCategoryName, arrayList));
                        }
                    }
                }
            }
        }

        /**
         * Each subscription reruns the whole fetch, every network call included.
         */
        public final Observable<Pair<String, ArrayList<MediaResourceInfo>>> observeCategories() {
            return Observable.<Pair<String, ArrayList<MediaResourceInfo>>>create(
                    observableEmitter -> emitMarketCategories(observableEmitter))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }

        public Companion() {
        }
    }
}
