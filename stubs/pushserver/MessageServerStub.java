// Stand-in for the push message server (WGP message centre): token binding, the device's notification list, shown reports.
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small message server on this machine's loopback address. It binds tokens to machine numbers
 * (v1/token/bind), lists the notifications it ships for a machine (v1/notification/list) and
 * records the shown ones (v1/notification/report). Point the app at it with the system property
 * message.server.url = getUrl().
 */
public final class MessageServerStub {
    /** The notifications the server hands every device: a message with a web page that pops up, and a media-update notice. */
    public static final String NOTIFICATIONS = "["
            + "{\"nid\":\"1001\",\"title\":\"New templates\",\"remark\":\"Fresh templates are in the market\","
            + "\"h5_url\":\"https://www.example.com/news\",\"pop_type\":1,\"frequency\":1,\"show_frequency\":1,"
            + "\"create_time\":0,\"expire_time\":0},"
            + "{\"nid\":\"1002\",\"title\":\"Media updated\",\"remark\":\"New stickers and effects\","
            + "\"h5_url\":\"\",\"pop_type\":0,\"frequency\":1,\"show_frequency\":1,\"create_time\":0,\"expire_time\":0}"
            + "]";

    private final HttpServer server;
    public final Map<String, String> machineByToken = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String> reported = Collections.synchronizedList(new ArrayList<>());

    private MessageServerStub(HttpServer server) {
        this.server = server;
    }

    public static MessageServerStub start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        MessageServerStub stub = new MessageServerStub(server);
        server.createContext("/v1/token/bind", stub::bind);
        server.createContext("/v1/notification/list", stub::list);
        server.createContext("/v1/notification/report", stub::report);
        server.start();
        return stub;
    }

    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void bind(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = new JSONObject(readBody(exchange));
            String token = body.optString("push_token", "");
            if (token.isEmpty()) {
                reply(exchange, 1, null);
                return;
            }
            String machine = machineByToken.get(token);
            if (machine == null) {
                machine = UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString();
                machineByToken.put(token, machine);
            }
            reply(exchange, 0, new JSONObject().put("machine_no", machine));
        } catch (JSONException e) {
            reply(exchange, 1, null);
        }
    }

    private void list(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getQuery();
            String machine = "";
            if (query != null) {
                for (String part : query.split("&")) {
                    if (part.startsWith("machine_no=")) {
                        machine = part.substring("machine_no=".length());
                    }
                }
            }
            JSONObject data = new JSONObject()
                    .put("list", new JSONArray(NOTIFICATIONS))
                    .put("machine_no", machine)
                    .put("remain_num", 0);
            reply(exchange, 0, data);
        } catch (JSONException e) {
            reply(exchange, 1, null);
        }
    }

    private void report(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = new JSONObject(readBody(exchange));
            String nid = body.optString("nid", "");
            if (nid.isEmpty()) {
                reply(exchange, 1, null);
                return;
            }
            reported.add(nid);
            reply(exchange, 0, new JSONObject());
        } catch (JSONException e) {
            reply(exchange, 1, null);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }

    private static void reply(HttpExchange exchange, int code, JSONObject data) throws IOException {
        String json;
        try {
            JSONObject result = new JSONObject().put("code", code).put("msg", code == 0 ? "" : "bad request");
            if (data != null) {
                result.put("data", data);
            }
            json = result.toString();
        } catch (JSONException e) {
            json = "{\"code\":1}";
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
