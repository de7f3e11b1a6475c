// Stand-in for the market cloud and its CDN: a local HTTP server answering the market API from data files.
package market.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves, on 127.0.0.1 and a free port, the endpoints of NewMarketCallFactory from a data
 * directory (by default stubs/market-cloud):
 * <ul>
 * <li>GET /market/v1/&lt;endpoint&gt;?...: the data of &lt;endpoint&gt;/&lt;key&gt;.json, where the key is
 * the value of the endpoint's key parameter (id, pack_id, category, ...), else of &lt;endpoint&gt;.json,
 * in the envelope {"code":0,"message":"ok","data":...}; an array asked for with page and per_page is
 * answered as the page {"current_page","total","data"}. No file: code 404.</li>
 * <li>GET /files/&lt;name&gt;: the bytes of files/&lt;name&gt; (the CDN).</li>
 * </ul>
 * In the data, "{base}" stands for this server's address, so that download URLs point back at it.
 * Start it and set the system property market.cloud.base_url to {@link #getBaseUrl()}.
 */
public final class MarketCloudServer {

    public static final String DATA_DIR_PROPERTY = "market.cloud.data";

    /** Which query parameters name the data file, per endpoint, tried in order. */
    private static final Map<String, String[]> KEYS = new LinkedHashMap<>();

    static {
        KEYS.put("resources/category", new String[]{"category"});
        KEYS.put("resources/featured", new String[]{"type"});
        KEYS.put("resources/common", new String[]{"type"});
        KEYS.put("resources/ids", new String[]{"ids"});
        KEYS.put("resources/recommend", new String[]{"type"});
        KEYS.put("resources/theme", new String[]{"category"});
        KEYS.put("resource/detail", new String[]{"id"});
        KEYS.put("package/detail", new String[]{"pack_id"});
        KEYS.put("resource/download", new String[]{"id"});
        KEYS.put("package/item/download", new String[]{"item_id"});
        KEYS.put("media/download", new String[]{"id"});
        KEYS.put("categories", new String[]{"key"});
        KEYS.put("config/banner", new String[]{"type"});
        KEYS.put("music/url", new String[]{"id"});
        KEYS.put("music/items", new String[]{"type"});
        KEYS.put("music/search", new String[]{"words"});
        KEYS.put("music/config", new String[]{"types"});
    }

    private final File dataDir;
    private HttpServer server;

    public MarketCloudServer() {
        this(new File(System.getProperty(DATA_DIR_PROPERTY, "stubs/market-cloud")));
    }

    public MarketCloudServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/market/v1/", this::handleApi);
        server.createContext("/files/", this::handleFile);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/market/v1/".length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject answer = new JsonObject();
        JsonElement data = readData(endpoint, query);
        if (data == null) {
            answer.addProperty("code", 404);
            answer.addProperty("message", "no data for " + endpoint);
        } else {
            answer.addProperty("code", 0);
            answer.addProperty("message", "ok");
            answer.add("data", data.isJsonArray() && query.containsKey("page") && query.containsKey("per_page")
                    ? page(data.getAsJsonArray(), query) : data);
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement readData(String endpoint, Map<String, String> query) throws IOException {
        File file = null;
        String[] keys = KEYS.get(endpoint);
        if (keys != null) {
            for (String key : keys) {
                String value = query.get(key);
                if (value != null && value.matches("[\\w.,-]+")) {
                    File candidate = new File(dataDir, "market/v1/" + endpoint + "/" + value + ".json");
                    if (candidate.isFile()) {
                        file = candidate;
                        break;
                    }
                }
            }
        }
        if (file == null) file = new File(dataDir, "market/v1/" + endpoint + ".json");
        if (!file.isFile() || !inside(file)) return null;
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("{base}", getBaseUrl());
        return JsonParser.parseString(text);
    }

    private static JsonObject page(JsonArray all, Map<String, String> query) {
        int page = Math.max(1, parseInt(query.get("page"), 1));
        int perPage = Math.max(1, parseInt(query.get("per_page"), all.size()));
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            slice.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("current_page", page);
        result.addProperty("total", all.size());
        result.add("data", slice);
        return result;
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(new File(dataDir, "files"), name);
        if (!file.isFile() || !inside(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private boolean inside(File file) throws IOException {
        return file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
