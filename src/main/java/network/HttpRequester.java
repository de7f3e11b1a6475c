/*
 * Sends one HTTP request through a single shared OkHttp client and hands the outcome to the
 * listener on the main thread. Headers and a JSON body are optional. A response without a 2xx code
 * is turned into a failure carrying its status and body text, so onSuccess sees only successful
 * responses.
 */
package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Makes one HTTP request off the main thread: a POST of the JSON body when there is one, else a
 * GET; the listener hears the response text or the failure on the main thread.
 */
public final class HttpRequester {

    public interface RequestListener {
        void onSuccess(String response);

        void onFailure(Throwable exception);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private HttpRequester() {
    }

    public static void makeRequest(Context context, String url, Map<String, String> headers, String postBody,
                                   final RequestListener listener) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        // A null body leaves the builder at its default GET; any non-null body, even an empty one,
        // makes it a POST.
        if (postBody != null) {
            builder.post(RequestBody.create(postBody, JSON));
        }
        // OkHttp calls back on its own worker thread, so each listener call is posted to the main
        // looper.
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) main.post(() -> listener.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full and the code saved before close, because closing
                // releases the body; a response with no body gives an empty string.
                String text = response.body() == null ? "" : response.body().string();
                int code = response.code();
                response.close();
                if (listener == null) return;
                if (response.isSuccessful()) {
                    main.post(() -> listener.onSuccess(text));
                } else {
                    // For example, a 404 with body "missing" reaches onFailure as an IOException
                    // with the message "HTTP 404: missing".
                    main.post(() -> listener.onFailure(new IOException("HTTP " + code + ": " + text)));
                }
            }
        });
    }
}
