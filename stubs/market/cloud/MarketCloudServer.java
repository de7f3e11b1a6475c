// Stand-in for the market cloud and its CDN: a local HTTP server answering the market API from data files.
package market.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import cloudfiles.DataFileServer;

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
public final class MarketCloudServer extends DataFileServer {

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

    public MarketCloudServer() {
        this(new File(System.getProperty(DATA_DIR_PROPERTY, "stubs/market-cloud")));
    }

    public MarketCloudServer(File dataDir) {
        super(dataDir, "/market/v1/");
    }

    @Override
    protected void handleApi(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/market/v1/".length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonElement data = readData("market/v1/" + endpoint, KEYS.get(endpoint), query);
        JsonObject answer = envelope(endpoint, data != null && data.isJsonArray() && query.containsKey("page")
                && query.containsKey("per_page") ? page(data.getAsJsonArray(), query) : data);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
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
}
