/*
 * Declares how to build typed RequestTask objects from a URI, path, HTTP method, result class,
 * headers and parameter map, with an overload that carries one extra object, plus the executors
 * those tasks can run on.
 */
package app.network.request;

import android.net.Uri;

import com.giphy.sdk.core.network.api.GPHApiClient;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import task.RequestTask;

public interface HttpRequestFactory {

    <T> RequestTask<T> createRequest(Uri uri, String path, GPHApiClient.HTTPMethod method, Class<T> clazz, Map<String, String> headers, Map<String, String> params);

    // Same as createRequest, with one extra object passed along.
    <T> RequestTask<T> createRequestWithBody(Uri uri, String path, GPHApiClient.HTTPMethod method, Class<T> clazz, Map<String, String> headers, Map<String, String> params, Object formHeader);

    ExecutorService getExecutorService();

    Executor getExecutor();
}
