// Stand-in for the GX template cloud (GXCloudCallFactory: template groups, categories, resources, designers, country; GXCameraApiCallFactory: camera sticker scenes and stickers) and its CDN: a local HTTP server answering from data files.
package gxcloud;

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
 * Serves, on 127.0.0.1 and a free port, the endpoints of GXCloudCallFactory from a data directory:
 * <ul>
 * <li>GET /template/v1/&lt;endpoint&gt;?..., /common/v1/&lt;endpoint&gt; and /camera/v1/&lt;endpoint&gt;: the data of
 * &lt;api&gt;/&lt;endpoint&gt;/&lt;key&gt;.json, where the key is the value of the endpoint's key
 * parameter (category for resources, scene_id for camera stickers), else of &lt;api&gt;/&lt;endpoint&gt;.json, in the envelope
 * {"code":0,"message":"ok","data":...}; designers are answered bare ({"designerList":...}). No file:
 * code 404 in the envelope.</li>
 * <li>GET /files/&lt;name&gt;: the bytes of files/&lt;name&gt; (the CDN of previews and packages).</li>
 * </ul>
 * In the data, "{base}" stands for this server's address. Start it and set the system property
 * gx.cloud.base_url to {@link #getBaseUrl()}.
 */
public final class GXCloudServer {

    /** Which query parameter names the data file, per endpoint. */
    private static final Map<String, String> KEYS = new LinkedHashMap<>();

    static {
        KEYS.put("template/v1/resources", "category");
        KEYS.put("template/v1/groups", "country");
        KEYS.put("template/v1/categories", "country");
        KEYS.put("template/v1/filters", "country");
        KEYS.put("camera/v1/sticker/list", "scene_id");
    }

    private final File dataDir;
    private HttpServer server;

    public GXCloudServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/template/v1/", this::handleApi);
        server.createContext("/common/v1/", this::handleApi);
        server.createContext("/camera/v1/", this::handleApi);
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
        String endpoint = exchange.getRequestURI().getPath().substring(1);
        JsonElement data = readData(endpoint, parseQuery(exchange.getRequestURI().getRawQuery()));
        JsonElement answer;
        if (data != null && endpoint.equals("template/v1/designers")) {
            answer = data;
        } else {
            JsonObject envelope = new JsonObject();
            envelope.addProperty("code", data == null ? 404 : 0);
            envelope.addProperty("message", data == null ? "no data for " + endpoint : "ok");
            if (data != null) envelope.add("data", data);
            answer = envelope;
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement readData(String endpoint, Map<String, String> query) throws IOException {
        File file = null;
        String key = KEYS.get(endpoint);
        String value = key == null ? null : query.get(key);
        if (value != null && value.matches("[\\w.,-]+")) {
            File candidate = new File(dataDir, endpoint + "/" + value + ".json");
            if (candidate.isFile()) file = candidate;
        }
        if (file == null) file = new File(dataDir, endpoint + ".json");
        if (!file.isFile() || !inside(file)) return null;
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("{base}", getBaseUrl());
        return JsonParser.parseString(text);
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
}
