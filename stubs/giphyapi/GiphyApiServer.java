// Stand-in for the GIPHY API (https://api.giphy.com/v1/): a small HTTP server on this machine serving trending and search from the data it ships.
package giphyapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves, under /v1/: trending/searches (the trending search terms), {gifs|stickers|text}/trending,
 * {gifs|stickers|text}/search?q= (a term matches a title word or a tag) and emoji, each paged by
 * offset/limit in GIPHY's envelope {data, pagination, meta}; randomid (a new random id for the analytics
 * store); and /media/{id}/{rendition}.gif, the data directory's {id}.gif where there is one, else a
 * 1x1 GIF. A request without api_key is refused with 401, as GIPHY does. The media list is
 * {@code media.json} of the data directory (system property {@code giphy.api.data_dir}, default
 * stubs/giphy-api). Point the app at it with the system property giphy.api.base_url = getBaseUrl().
 */
public class GiphyApiServer {
    public static final String DATA_DIR_PROPERTY = "giphy.api.data_dir";
    /** A 1x1 GIF. */
    private static final byte[] GIF = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            '!', (byte) 0xF9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};
    private final Gson gson = new Gson();
    private final JsonObject data;
    private final File dataDir;
    private HttpServer server;

    public GiphyApiServer() throws IOException {
        this(new File(System.getProperty(DATA_DIR_PROPERTY, "stubs/giphy-api")));
    }

    public GiphyApiServer(File dataDir) throws IOException {
        String json = new String(Files.readAllBytes(new File(dataDir, "media.json").toPath()), StandardCharsets.UTF_8);
        data = gson.fromJson(json, JsonObject.class);
        this.dataDir = dataDir;
    }

    /** Starts on a free port of the loopback interface. */
    public synchronized GiphyApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getRootUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public String getBaseUrl() {
        return getRootUrl() + "v1/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/media/")) {
                File gif = new File(dataDir, path.split("/")[2] + ".gif");
                send(exchange, 200, "image/gif", gif.isFile() ? Files.readAllBytes(gif.toPath()) : GIF);
                return;
            }
            if (!path.startsWith("/v1/")) {
                sendJson(exchange, 404, envelope(null, 404, "Not Found"));
                return;
            }
            if (query.get("api_key") == null || query.get("api_key").isEmpty()) {
                sendJson(exchange, 401, envelope(null, 401, "No API key found in request."));
                return;
            }
            String[] parts = path.substring(4).split("/");
            if (parts.length == 2 && parts[0].equals("trending") && parts[1].equals("searches")) {
                sendJson(exchange, 200, envelope(data.getAsJsonArray("trending_searches"), 200, "OK"));
                return;
            }
            if (parts.length == 1 && parts[0].equals("randomid")) {
                JsonObject id = new JsonObject();
                id.addProperty("random_id", java.util.UUID.randomUUID().toString().replace("-", ""));
                sendJson(exchange, 200, envelope(id, 200, "OK"));
                return;
            }
            String type = parts[0];
            boolean emoji = type.equals("emoji") && parts.length == 1;
            boolean known = type.equals("gifs") || type.equals("stickers") || type.equals("text");
            if (!emoji && !(known && parts.length == 2 && (parts[1].equals("trending") || parts[1].equals("search")))) {
                sendJson(exchange, 404, envelope(null, 404, "Not Found"));
                return;
            }
            String term = emoji || parts[1].equals("trending") ? null : query.get("q");
            if (!emoji && parts[1].equals("search") && (term == null || term.trim().isEmpty())) {
                sendJson(exchange, 400, envelope(null, 400, "Please supply a search term."));
                return;
            }
            // The rating parameter and any other filter are ignored, so every rating sees the same
            // media, whereas GIPHY filters results by rating.
            sendJson(exchange, 200, page(type, term, intParam(query, "offset", 0), intParam(query, "limit", 25)));
        } catch (RuntimeException e) {
            sendJson(exchange, 500, envelope(null, 500, String.valueOf(e.getMessage())));
        }
    }

    private JsonObject page(String type, String term, int offset, int limit) {
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("media")) {
            JsonObject media = element.getAsJsonObject();
            if (media.get("type").getAsString().equals(type) && (term == null || matches(media, term))) {
                matches.add(media);
            }
        }
        JsonArray list = new JsonArray();
        int from = Math.max(0, Math.min(offset, matches.size()));
        int to = Math.min(matches.size(), from + Math.max(0, limit));
        for (JsonObject media : matches.subList(from, to)) {
            list.add(toMedia(media));
        }
        JsonObject result = envelope(list, 200, "OK");
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_count", matches.size());
        pagination.addProperty("count", list.size());
        pagination.addProperty("offset", from);
        result.add("pagination", pagination);
        return result;
    }

    /**
     * A term matches only when it equals a whole title word or a tag, ignoring case, so "cat" does
     * not match "cats" and a multi-word query matches only an equal tag; GIPHY's search is not
     * limited to exact words.
     */
    private static boolean matches(JsonObject media, String term) {
        String needle = term.trim().toLowerCase(Locale.ROOT);
        for (String word : media.get("title").getAsString().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (word.equals(needle)) {
                return true;
            }
        }
        for (JsonElement tag : media.getAsJsonArray("tags")) {
            if (tag.getAsString().equalsIgnoreCase(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each media object carries only type, id, title and three renditions, all served by this
     * server, whereas GIPHY's objects have many more renditions and fields.
     */
    private JsonObject toMedia(JsonObject source) {
        String id = source.get("id").getAsString();
        int width = source.get("width").getAsInt();
        int height = source.get("height").getAsInt();
        JsonObject images = new JsonObject();
        images.add("original", rendition(id, "original", width, height));
        // Small renditions: 100 px wide or 100 px high, the other side in proportion.
        images.add("fixed_width_small", rendition(id, "100w", 100, Math.max(1, height * 100 / width)));
        images.add("fixed_height_small", rendition(id, "100", Math.max(1, width * 100 / height), 100));
        JsonObject media = new JsonObject();
        media.addProperty("type", "gif");
        media.addProperty("id", id);
        media.addProperty("title", source.get("title").getAsString());
        media.add("images", images);
        return media;
    }

    private JsonObject rendition(String id, String name, int width, int height) {
        JsonObject image = new JsonObject();
        image.addProperty("url", getRootUrl() + "media/" + id + "/" + name + ".gif?cid=stub" + id);
        image.addProperty("width", String.valueOf(width));
        image.addProperty("height", String.valueOf(height));
        return image;
    }

    private static JsonObject envelope(JsonElement payload, int status, String msg) {
        JsonObject result = new JsonObject();
        if (payload != null) {
            result.add("data", payload);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("status", status);
        meta.addProperty("msg", msg);
        result.add("meta", meta);
        return result;
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        try {
            return query.containsKey(name) ? Integer.parseInt(query.get(name)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            result.putIfAbsent(key, value);
        }
        return result;
    }

    private void sendJson(HttpExchange exchange, int code, JsonObject body) throws IOException {
        send(exchange, code, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
