// Stand-in for the GIPHY UI SDK content source (com.giphy.sdk.ui.pagination.GPHContent): pages trending or search results from the GIPHY API.
package com.giphy.sdk.ui.pagination;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.giphy.sdk.ui.Giphy;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A list of GIPHY media: trending or a search, of one media type and rating. Each page is fetched
 * from {Giphy base URL}{type}/trending|search with the configured API key; the result (or the
 * error) is handed to the callback on the main thread.
 */
public final class GPHContent {
    public static final int PAGE_SIZE = 25;
    public static final Companion Companion = new Companion();
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final MediaType mediaType;
    private final RatingType rating;
    private final String searchQuery;

    private GPHContent(MediaType mediaType, RatingType rating, String searchQuery) {
        this.mediaType = mediaType;
        this.rating = rating;
        this.searchQuery = searchQuery;
    }

    public static final class Companion {
        private Companion() {
        }

        public GPHContent trending(MediaType mediaType, RatingType rating) {
            return new GPHContent(mediaType, rating, null);
        }

        public GPHContent searchQuery(String query, MediaType mediaType, RatingType rating) {
            return new GPHContent(mediaType, rating, query == null ? "" : query);
        }
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    /** The request URL of the page starting at offset. */
    public String buildUrl(int offset) {
        String type = mediaType == MediaType.sticker ? "stickers" : mediaType == MediaType.text ? "text" : "gifs";
        String path = mediaType == MediaType.emoji ? "emoji" : type + (searchQuery == null ? "/trending" : "/search");
        Uri.Builder builder = Uri.parse(Giphy.INSTANCE.getBaseUrl() + path).buildUpon()
                .appendQueryParameter("api_key", String.valueOf(Giphy.INSTANCE.getApiKey()))
                .appendQueryParameter("limit", String.valueOf(PAGE_SIZE))
                .appendQueryParameter("offset", String.valueOf(offset))
                .appendQueryParameter("rating", rating.name().replace("pg13", "pg-13"));
        if (searchQuery != null) {
            builder.appendQueryParameter("q", searchQuery);
        }
        return builder.build().toString();
    }

    /** Fetches the page at offset (0 when null) in the background; the SDK's obfuscated name of queryItems. */
    public void m(Integer offset, CompletionHandler<ListMediaResponse> handler) {
        String url = buildUrl(offset == null ? 0 : offset);
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            ListMediaResponse result = null;
            Throwable error = null;
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("GIPHY API answered " + response.code());
                }
                result = new Gson().fromJson(response.body().string(), ListMediaResponse.class);
            } catch (Throwable t) {
                error = t;
            }
            ListMediaResponse r = result;
            Throwable e = error;
            main.post(() -> handler.onComplete(r, e));
        });
    }
}
