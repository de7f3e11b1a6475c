// Stand-in for the GIPHY SDK result callback (com.giphy.sdk.core.network.api.CompletionHandler).
package com.giphy.sdk.core.network.api;

public interface CompletionHandler<T> {
    void onComplete(T result, Throwable error);
}
