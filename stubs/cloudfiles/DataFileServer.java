// Stand-in servers' common part (GX template cloud, market cloud, push message server, Pixabay): a local HTTP server answering from data files, with their CDN.
package cloudfiles;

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
 * Serves, on 127.0.0.1 and a free port, the API paths given to {@link #handleApi} and GET
 * /files/&lt;name&gt;: the bytes of files/&lt;name&gt; of the data directory (the CDN).
 */
public abstract class DataFileServer {

    private final File dataDir;
    private final String[] apiPaths;
    private HttpServer server;

    protected DataFileServer(File dataDir, String... apiPaths) {
        this.dataDir = dataDir;
        this.apiPaths = apiPaths;
    }

    protected abstract void handleApi(HttpExchange exchange) throws IOException;

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String path : apiPaths) server.createContext(path, this::handleApi);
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

    /**
     * The data of &lt;path&gt;/&lt;value&gt;.json for the first of these query parameters whose value
     * names a file, else of &lt;path&gt;.json, "{base}" replaced by this server's address; null if none.
     */
    protected JsonElement readData(String path, String[] keys, Map<String, String> query) throws IOException {
        File file = null;
        for (String key : keys == null ? new String[0] : keys) {
            String value = query.get(key);
            if (file == null && value != null && value.matches("[\\w.,-]+")) {
                File candidate = new File(dataDir, path + "/" + value + ".json");
                if (candidate.isFile()) file = candidate;
            }
        }
        if (file == null) file = new File(dataDir, path + ".json");
        if (!file.isFile() || !inside(file)) return null;
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("{base}", getBaseUrl());
        return JsonParser.parseString(text);
    }

    /** The envelope {"code":0,"message":"ok","data":...}; no data: code 404. */
    protected static JsonObject envelope(String endpoint, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", data == null ? 404 : 0);
        envelope.addProperty("message", data == null ? "no data for " + endpoint : "ok");
        if (data != null) envelope.add("data", data);
        return envelope;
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

    protected static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    protected static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    protected static Map<String, String> parseQuery(String raw) {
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
