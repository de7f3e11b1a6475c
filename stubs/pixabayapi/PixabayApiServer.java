// Stand-in for the Pixabay image search API (https://pixabay.com/api/) and its image CDN: a local HTTP server answering searches from data files.
package pixabayapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cloudfiles.DataFileServer;

/**
 * Serves, on 127.0.0.1 and a free port, GET /api/?key=&amp;q=&amp;page=&amp;per_page=: the images of
 * {@code images.json} of the data directory (system property {@code pixabay.api.data_dir}, default
 * stubs/pixabay-api) whose tags hold every word of q (all images for no q), paged, as Pixabay's
 * {total, totalHits, hits}; a request without key is refused with 400, as Pixabay does. The images
 * are the data directory's files/&lt;file&gt;, at GET /files/&lt;file&gt;. Point the app at it with the
 * system property pixabay.api.base_url = {@link #getApiUrl()}.
 */
public final class PixabayApiServer extends DataFileServer {

    public static final String DATA_DIR_PROPERTY = "pixabay.api.data_dir";

    public PixabayApiServer() {
        super(new File(System.getProperty(DATA_DIR_PROPERTY, "stubs/pixabay-api")), "/api/");
    }

    public String getApiUrl() {
        return getBaseUrl() + "api/";
    }

    @Override
    protected void handleApi(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (query.get("key") == null || query.get("key").isEmpty()) {
            send(exchange, 400, "text/plain", "[ERROR 400] Invalid or missing API key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("[\\s+]+");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : readData("images", null, query).getAsJsonArray()) {
            JsonObject image = element.getAsJsonObject();
            List<String> tags = List.of(image.get("tags").getAsString().toLowerCase(Locale.ROOT).split(",\\s*"));
            boolean all = true;
            for (String word : words) all &= word.isEmpty() || tags.contains(word);
            if (all) matches.add(image);
        }
        int perPage = Math.max(1, parseInt(query.get("per_page"), 20));
        int from = Math.min(matches.size(), (Math.max(1, parseInt(query.get("page"), 1)) - 1) * perPage);
        JsonArray hits = new JsonArray();
        for (JsonObject image : matches.subList(from, Math.min(matches.size(), from + perPage))) {
            String url = getBaseUrl() + "files/" + image.get("file").getAsString();
            JsonObject hit = new JsonObject();
            hit.add("id", image.get("id"));
            hit.addProperty("type", "photo");
            hit.add("tags", image.get("tags"));
            hit.addProperty("previewURL", url);
            hit.addProperty("webformatURL", url);
            hit.addProperty("largeImageURL", url);
            hit.add("webformatWidth", image.get("width"));
            hit.add("webformatHeight", image.get("height"));
            hits.add(hit);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", matches.size());
        answer.addProperty("totalHits", matches.size());
        answer.add("hits", hits);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
