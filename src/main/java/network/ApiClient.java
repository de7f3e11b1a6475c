package network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of one service interface. Subclasses add their interceptors and base URL in the
 * two initialise hooks; the service is built once, on the first getService() call.
 */
public abstract class ApiClient<S> {
    private final Class<S> serviceClass;
    private volatile S service;

    public ApiClient(Class<S> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public void onInitializeOkHttpClientBuilder(OkHttpClient.Builder builder) {
    }

    public void onInitializeRetrofitBuilder(Retrofit.Builder builder) {
        builder.addConverterFactory(GsonConverterFactory.create());
    }

    public S getService() {
        if (service == null) {
            synchronized (this) {
                if (service == null) {
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    onInitializeOkHttpClientBuilder(clientBuilder);
                    Retrofit.Builder retrofitBuilder = new Retrofit.Builder().client(clientBuilder.build());
                    onInitializeRetrofitBuilder(retrofitBuilder);
                    service = retrofitBuilder.build().create(serviceClass);
                }
            }
        }
        return service;
    }
}
