// Stand-in for the GIPHY analytics SDK's random-id endpoint client (minified wc): GET {giphy.api.base_url}randomid?api_key=KEY.
package wc;

import com.giphy.sdk.analytics.network.response.RandomIdResponse;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import cd.Task;
import kotlin.jvm.internal.DefaultConstructorMarker;

public class RandomIdClient {
    private final String apiKey;

    public RandomIdClient(String apiKey) {
        this.apiKey = apiKey;
    }

    /** The Kotlin default-arguments form: the session argument (bit 2 of the mask) is not used here. */
    public RandomIdClient(String apiKey, Object session, int defaultsMask, DefaultConstructorMarker marker) {
        this(apiKey);
    }

    public Task<RandomIdResponse> requestRandomId() {
        return new Task<>(() -> {
            String base = System.getProperty("giphy.api.base_url", "https://api.giphy.com/v1/");
            URL url = new URL(base + "randomid?api_key=" + URLEncoder.encode(apiKey, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IllegalStateException("randomid: HTTP " + connection.getResponseCode());
                }
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    return new Gson().fromJson(reader, RandomIdResponse.class);
                }
            } finally {
                connection.disconnect();
            }
        }, Task.Companion.getWorkExecutor(), Task.Companion.getCompletionExecutor());
    }
}
