/*
 * Retrofit client for the Giphy API, shared as one instance that is created when InstanceHolder is
 * first accessed. An OkHttp interceptor appends api_key from AppConfig and rating=pg13 to the
 * query of every request. The base URL comes from the giphy.api.base_url system property and
 * defaults to the public v1 endpoint.
 */
package giphy.api;

import network.ApiClient;

import app.config.AppConfig;

import com.soldaza.phone.business.giphy.bean.GiphyBaseInfo;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;

public class GiphyClient extends ApiClient<GiphyService> {

    public GiphyClient() {
        super(GiphyService.class);
    }

    public static class InstanceHolder {
        public static final GiphyClient INSTANCE = new GiphyClient();

        public static GiphyClient get() {
            return INSTANCE;
        }
    }

    public static GiphyClient obtain() {
        return InstanceHolder.get();
    }

    @Override
    public void onInitializeOkHttpClientBuilder(OkHttpClient.Builder builder) {
        super.onInitializeOkHttpClientBuilder(builder);
        builder.addInterceptor(chain -> applyApiKeyAndRating(chain));
    }


    public static Response applyApiKeyAndRating(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // addQueryParameter appends values, so a request that already carries api_key or rating
        // ends up with both values.
        HttpUrl httpUrl = request.url().newBuilder().addQueryParameter("api_key", AppConfig.getApiKey()).addQueryParameter("rating", "pg13").build();
        request = request.newBuilder().url(httpUrl).build();
        return chain.proceed(request);
    }


    @Override
    public void onInitializeRetrofitBuilder(Retrofit.Builder builder) {
        super.onInitializeRetrofitBuilder(builder);
        // Retrofit requires the base URL to end in a slash, and service paths such as
        // trending/searches resolve relative to it.
        builder.baseUrl(System.getProperty("giphy.api.base_url", "https://api.giphy.com/v1/"));
    }

    /**
     * Returns a Call that has not run yet; the caller chooses execute or enqueue.
     */
    public static Call<GiphyBaseInfo<ArrayList<String>>> getTrendingSearches() {
        return obtain().getService().getTrendingSearches();
    }

}
