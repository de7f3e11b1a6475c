package app.network;

import network.RetrofitClient;

/** The Retrofit service of type T that the store API clients (GooglePurchaseVerifier) call. */
public abstract class CameraManager<T> extends RetrofitClient<T> {

    protected CameraManager(Class<T> serviceClass) {
        super(serviceClass);
    }
}
