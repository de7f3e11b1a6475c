/*
 * Gives the app typed Retrofit calls for the market cloud's GET endpoints. MarketService declares
 * each endpoint as returning the raw body. Each public method wraps that raw call in a TypedCall
 * carrying the full MarkCloudBaseRes<data> type, and TypedCall parses the body with Gson when the
 * answer arrives, for both execute and enqueue. getInstance shares one client and replaces it when
 * the base-URL system property no longer matches the address it was built with. The beans of some
 * answers are looked up by class name at run time; a missing class leaves that data as Gson's
 * plain maps and lists.
 */
package com.soldaza.phone.business.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.business.api.bean.MarkCloudMediaDownDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.api.bean.MarkCloudRecommendationBean;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit client of the market cloud. The base URL is the system property
 * {@value #BASE_URL_PROPERTY}; when it changes, the next getInstance() builds a client for the new
 * address. Every answer is a MarkCloudBaseRes whose data is parsed into the type each call
 * declares.
 */
public final class NewMarketCallFactory {

    /**
     * Read on every getInstance call, so a new value moves later calls to the new address while
     * calls already created keep the old client. Retrofit's baseUrl rejects an invalid URL or one
     * without a trailing slash, which makes getInstance throw.
     */
    public static final String BASE_URL_PROPERTY = "market.cloud.base_url";
    public static final String DEFAULT_BASE_URL = "https://market.example/";

    /** The market-cloud endpoints; each answers the JSON of a MarkCloudBaseRes. */
    interface MarketService {
        /**
         * Every method returns Call<ResponseBody>, which Retrofit supports with no converter
         * factory, so the builder adds none and parsing is left to TypedCall. Paths have no
         * leading slash and resolve under the base URL's path: with a base path of /api/ this is
         * /api/market/v1/resources/category, while a leading slash would drop /api.
         */
        @GET("market/v1/resources/category")
        Call<ResponseBody> getResourceWithCategory(@Query("type") int type, @Query("page") int page,
                                                   @Query("per_page") int perPage, @Query("category") String category);

        @GET("market/v1/resources/featured")
        Call<ResponseBody> getFeaturedListWithType(@Query("type") int type, @Query("page") int page, @Query("per_page") int perPage);

        @GET("market/v1/resources/common")
        Call<ResponseBody> getCommonResourceList(@Query("type") int type, @Query("page") int page, @Query("per_page") int perPage);

        @GET("market/v1/resources/ids")
        Call<ResponseBody> getResourceListFromId(@Query("page") int page, @Query("per_page") int perPage, @Query("ids") String ids);

        @GET("market/v1/resources/recommend")
        Call<ResponseBody> requestRecommendEditList(@Query("type") int type);

        @GET("market/v1/resources/theme")
        Call<ResponseBody> requestThemeResource(@Query("category") String category);

        @GET("market/v1/resources/camera")
        Call<ResponseBody> getCameraPlay(@Query("page") int page, @Query("per_page") int perPage);

        @GET("market/v1/resources/font")
        Call<ResponseBody> getFont(@Query("page") int page, @Query("per_page") int perPage);

        @GET("market/v1/resources/textstyle")
        Call<ResponseBody> getTextStyle(@Query("page") int page, @Query("per_page") int perPage);

        @GET("market/v1/resource/detail")
        Call<ResponseBody> getResourceDetail(@Query("id") String id);

        @GET("market/v1/package/detail")
        Call<ResponseBody> getResourcePackageDetail(@Query("pack_id") String packId, @Query("type") int type);

        @GET("market/v1/resource/download")
        Call<ResponseBody> getResourceDownload(@Query("id") int id);

        @GET("market/v1/package/item/download")
        Call<ResponseBody> getResourceItemDownload(@Query("pack_id") int packId, @Query("item_id") int itemId);

        /**
         * The v query selects the answer version; the V1 and V2 wrappers pass 1 and 2.
         */
        @GET("market/v1/media/download")
        Call<ResponseBody> getResourceDownloadForMedia(@Query("id") int id, @Query("v") int version);

        @GET("market/v1/categories")
        Call<ResponseBody> getCategoryList(@Query("key") String key);

        @GET("market/v1/recommend/home")
        Call<ResponseBody> requestRecommendationHomeList(@Query("count") int count);

        @GET("market/v1/config/sku")
        Call<ResponseBody> getSkuConfig();

        @GET("market/v1/config/banner")
        Call<ResponseBody> getBannerConfig(@Query("type") int type);

        @GET("market/v1/config/pop")
        Call<ResponseBody> getPopConfig();

        @GET("market/v1/music/url")
        Call<ResponseBody> getMusicUrl(@Query("id") String id, @Query("source") int source, @Query("type") int type);

        @GET("market/v1/music/items")
        Call<ResponseBody> getMusicItems(@Query("type") int type, @Query("per_page") int perPage);

        @GET("market/v1/music/search")
        Call<ResponseBody> getMusicSearch(@Query("words") String words);

        @GET("market/v1/music/config")
        Call<ResponseBody> getMusicConfig(@Query("types") String types);

        @GET("market/v1/music/safe")
        Call<ResponseBody> getMusicSafeConfig();
    }

    /**
     * Volatile so that the unlocked read in getInstance sees a client another thread has just
     * stored.
     */
    private static volatile NewMarketCallFactory instance;

    private final MarketService service;
    /**
     * The address this client was built for; getInstance compares it with the property to decide
     * whether to rebuild.
     */
    private final String baseUrl;
    /**
     * Shared by all TypedCalls of this instance; a Gson instance may be used from several threads.
     */
    private final Gson gson = new Gson();

    /**
     * Each rebuild creates its own OkHttpClient, with its own connection pool and threads. It
     * connects within 15 s and waits at most 30 s between reads; the write timeout stays at
     * OkHttp's default.
     */
    private NewMarketCallFactory(String baseUrl) {
        this.baseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .build()
                .create(MarketService.class);
    }

    /**
     * Uses double-checked locking. When the property changes from address A to B, the first caller
     * sees A, takes the lock, rechecks and builds a B client; a thread that waited on the lock
     * then finds B already built and reuses it.
     */
    public static NewMarketCallFactory getInstance() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        NewMarketCallFactory current = instance;
        if (current == null || !current.baseUrl.equals(baseUrl)) {
            synchronized (NewMarketCallFactory.class) {
                if (instance == null || !instance.baseUrl.equals(baseUrl)) {
                    instance = new NewMarketCallFactory(baseUrl);
                }
                // Read inside the lock, so the returned client is the one matching this call's
                // address even if another thread replaced it meanwhile.
                current = instance;
            }
        }
        return current;
    }

    /**
     * Each wrapper pairs one endpoint with the type its answer's data is parsed into. Nothing
     * checks that the server's JSON fits that type, and Gson skips unknown fields.
     */
    public Call<MarkCloudBaseRes<MarkCloudListBean>> getResourceWithCategory(int type, int page, int perPage, String category) {
        return typed(service.getResourceWithCategory(type, page, perPage, category), MarkCloudListBean.class);
    }

    public Call<MarkCloudBaseRes<MarkCloudListBean>> getFeaturedListWithType(int type, int page, int perPage) {
        return typed(service.getFeaturedListWithType(type, page, perPage), MarkCloudListBean.class);
    }

    public Call<MarkCloudBaseRes<MarkCloudListBean>> getCommonResourceList(int type, int page, int perPage) {
        return typed(service.getCommonResourceList(type, page, perPage), MarkCloudListBean.class);
    }

    public Call<MarkCloudBaseRes<MarkCloudListBean>> getResourceListFromId(int page, int perPage, String ids) {
        return typed(service.getResourceListFromId(page, perPage, ids), MarkCloudListBean.class);
    }

    public Call<MarkCloudBaseRes<List<MarkCloudDetailBean>>> requestRecommendEditList(int type) {
        // The element type goes through TypeToken because a Class cannot carry a type argument;
        // with List.class alone, Gson would fill the list with maps instead of
        // MarkCloudDetailBean.
        return typed(service.requestRecommendEditList(type), TypeToken.getParameterized(List.class, MarkCloudDetailBean.class).getType());
    }

    public Call<MarkCloudBaseRes<MarkCloudListBean>> requestThemeResource(String category) {
        return typed(service.requestThemeResource(category), MarkCloudListBean.class);
    }

    public Call<MarkCloudBaseRes<MarkCloudListBean>> getCameraPlay(int page, int perPage) {
        return typed(service.getCameraPlay(page, perPage), MarkCloudListBean.class);
    }

    public Call<MarkCloudBaseRes<MarkCloudListBean>> getFont(int page, int perPage) {
        return typed(service.getFont(page, perPage), MarkCloudListBean.class);
    }

    public Call<MarkCloudBaseRes<MarkCloudListBean>> getTextStyle(int page, int perPage) {
        return typed(service.getTextStyle(page, perPage), MarkCloudListBean.class);
    }

    public Call<MarkCloudBaseRes<MarkCloudDetailBean>> getResourceDetail(String id) {
        return typed(service.getResourceDetail(id), MarkCloudDetailBean.class);
    }

    public Call<MarkCloudBaseRes<MarkCloudPackageBean>> getResourcePackageDetail(String packId, int type) {
        return typed(service.getResourcePackageDetail(packId, type), MarkCloudPackageBean.class);
    }

    public Call<MarkCloudBaseRes<MarkCloudDownListBean>> getResourceDownload(int id) {
        return typed(service.getResourceDownload(id), MarkCloudDownListBean.class);
    }

    public Call<MarkCloudBaseRes<MarkCloudDownListBean>> getResourceItemDownload(int packId, int itemId) {
        return typed(service.getResourceItemDownload(packId, itemId), MarkCloudDownListBean.class);
    }

    public Call<MarkCloudBaseRes<MarkCloudMediaDownDetailBean>> getResourceDownloadForMediaV1(int id) {
        return typed(service.getResourceDownloadForMedia(id, 1), MarkCloudMediaDownDetailBean.class);
    }

    public Call<MarkCloudBaseRes<MarkCloudMediaDownDetailBean>> getResourceDownloadForMediaV2(int id) {
        return typed(service.getResourceDownloadForMedia(id, 2), MarkCloudMediaDownDetailBean.class);
    }

    public Call<MarkCloudBaseRes<List<MarkCloudCategoryListBean>>> getCategoryList(String key) {
        return typed(service.getCategoryList(key), TypeToken.getParameterized(List.class, MarkCloudCategoryListBean.class).getType());
    }

    public Call<MarkCloudBaseRes<List<MarkCloudRecommendationBean>>> requestRecommendationHomeList(int count) {
        return typed(service.requestRecommendationHomeList(count), TypeToken.getParameterized(List.class, MarkCloudRecommendationBean.class).getType());
    }

    // The beans of these answers belong to the subscribe, promotion and music screens; they are
    // named here so that this client does not depend on those packages, and the calls are raw.

    @SuppressWarnings("rawtypes")
    public Call getSkuConfig() {
        // Resolved by name: data becomes an ArrayList of SkuBean, or of plain Objects when that
        // class is absent.
        return typed(service.getSkuConfig(), listOf("com.soldaza.phone.ui.subscribe.bean.SkuBean"));
    }

    @SuppressWarnings("rawtypes")
    public Call getBannerConfig(int type) {
        return typed(service.getBannerConfig(type), listOf("com.soldaza.phone.business.promotion.bean.PromotionConfig"));
    }

    @SuppressWarnings("rawtypes")
    public Call getPopConfig() {
        return typed(service.getPopConfig(), listOf("com.soldaza.phone.business.promotion.bean.PromotionConfig"));
    }

    @SuppressWarnings("rawtypes")
    public Call getMusicUrl(String id, int source, int type) {
        return typed(service.getMusicUrl(id, source, type), named("com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicListenBean"));
    }

    @SuppressWarnings("rawtypes")
    public Call getMusicItems(int type, int perPage) {
        return typed(service.getMusicItems(type, perPage), named("com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicItemBean"));
    }

    @SuppressWarnings("rawtypes")
    public Call getMusicSearch(String words) {
        return typed(service.getMusicSearch(words), named("com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicItemBean"));
    }

    @SuppressWarnings("rawtypes")
    public Call getMusicConfig(String types) {
        return typed(service.getMusicConfig(types), listOf("com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicCollectionsBean"));
    }

    @SuppressWarnings("rawtypes")
    public Call getMusicSafeConfig() {
        return typed(service.getMusicSafeConfig(), named("com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicSafeConfigBean"));
    }

    /**
     * Class.forName loads and initialises the bean class. When it is absent, Object.class makes
     * Gson parse that data as maps, lists, strings, doubles and booleans, so callers get those
     * instead of a bean while the request itself still succeeds.
     */
    private static Type named(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return Object.class;
        }
    }

    private static Type listOf(String className) {
        return TypeToken.getParameterized(ArrayList.class, named(className)).getType();
    }

    /**
     * Builds the full answer type around dataType: for getResourceDetail it is
     * MarkCloudBaseRes<MarkCloudDetailBean>. T is not checked against dataType; the caller's
     * declared T and the parsed value agree only because each wrapper passes matching types.
     */
    private <T> Call<MarkCloudBaseRes<T>> typed(Call<ResponseBody> raw, Type dataType) {
        return new TypedCall<>(raw, TypeToken.getParameterized(MarkCloudBaseRes.class, dataType).getType());
    }

    /** A call whose body is the answer's JSON parsed into the declared MarkCloudBaseRes type. */
    private final class TypedCall<T> implements Call<MarkCloudBaseRes<T>> {
        private final Call<ResponseBody> raw;
        private final Type type;

        TypedCall(Call<ResponseBody> raw, Type type) {
            this.raw = raw;
            this.type = type;
        }

        /**
         * A non-2xx answer becomes an error response with its error body left unparsed. A 2xx
         * answer with no body, such as a 204, succeeds with a null value, which
         * MarkCloudCallbackWrapper reports as a failure.
         */
        private Response<MarkCloudBaseRes<T>> convert(Response<ResponseBody> response) throws IOException {
            if (!response.isSuccessful()) {
                return Response.error(response.errorBody(), response.raw());
            }
            // try-with-resources closes the body once it is parsed, releasing the connection for
            // reuse even when parsing fails.
            try (ResponseBody body = response.body()) {
                MarkCloudBaseRes<T> value = body == null ? null : gson.fromJson(body.charStream(), type);
                return Response.success(value, response.raw());
            } catch (RuntimeException e) {
                // Gson's parse errors are runtime exceptions. Turning them into IOException lets
                // execute callers and enqueue's onFailure treat a malformed answer like a network
                // failure.
                throw new IOException("Bad market answer", e);
            }
        }

        @Override
        public Response<MarkCloudBaseRes<T>> execute() throws IOException {
            // Blocks the calling thread. Like the raw call, a TypedCall runs only once; clone
            // gives a fresh one.
            return convert(raw.execute());
        }

        @Override
        public void enqueue(Callback<MarkCloudBaseRes<T>> callback) {
            // Parsing runs inside onResponse, on the thread Retrofit delivers callbacks to, which
            // on Android is the main thread by default.
            raw.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Response<MarkCloudBaseRes<T>> converted;
                    try {
                        converted = convert(response);
                    } catch (IOException e) {
                        // Callbacks receive TypedCall.this rather than the raw call, so callers
                        // see the object they enqueued. The return keeps a failed parse from also
                        // reaching onResponse.
                        callback.onFailure(TypedCall.this, e);
                        return;
                    }
                    callback.onResponse(TypedCall.this, converted);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    callback.onFailure(TypedCall.this, t);
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return raw.isExecuted();
        }

        @Override
        public void cancel() {
            // Cancels the underlying HTTP request; isExecuted and isCanceled likewise report the
            // raw call's state.
            raw.cancel();
        }

        @Override
        public boolean isCanceled() {
            return raw.isCanceled();
        }

        @Override
        public Call<MarkCloudBaseRes<T>> clone() {
            // Clones the raw call, giving an unexecuted request with the same URL and the same
            // parse type.
            return new TypedCall<>(raw.clone(), type);
        }

        @Override
        public Request request() {
            return raw.request();
        }

        @Override
        public Timeout timeout() {
            return raw.timeout();
        }
    }
}
