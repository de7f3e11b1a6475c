package network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes a Retrofit service of type T, built on first use. Subclasses tune the logging, the
 * builder (at least its base URL) and the timeout.
 */
public abstract class RetrofitClient<T> {

    private final Class<T> serviceClass;
    private T service;

    protected RetrofitClient(Class<T> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public synchronized T getService() {
        if (service == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            onInitializeHttpLoggingInterceptor(logging);
            long timeout = getTimeout();
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
            Retrofit.Builder builder = new Retrofit.Builder().client(client);
            onInitializeRetrofitBuilder(builder);
            service = builder.build().create(serviceClass);
        }
        return service;
    }

    /** Logs nothing unless a subclass sets a level. */
    public void onInitializeHttpLoggingInterceptor(HttpLoggingInterceptor interceptor) {
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
    }

    /** Adds the Gson converter; subclasses set the base URL. */
    public void onInitializeRetrofitBuilder(Retrofit.Builder builder) {
        builder.addConverterFactory(GsonConverterFactory.create());
    }

    /** Connect, read and write timeout, in ms. */
    public long getTimeout() {
        return 30 * 1000;
    }
}
