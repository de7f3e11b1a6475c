// Stand-in for the push message server (WGP message centre): token binding, a bound device's notifications from a data file, shown reports.
package pushserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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

import cloudfiles.DataFileServer;

/**
 * A small message server on this machine's loopback address, answering from a data directory. It
 * binds tokens to machine numbers (v1/token/bind), lists for a bound machine number the
 * notifications of v1/notification/list.json (a JSON array; none without the file), leaving out
 * each one that machine reported as shown (v1/notification/report) as many times as its
 * "frequency" (0: no limit). An unbound machine number gets code 1. Point the app at it with the
 * system property message.server.url = getBaseUrl().
 */
public final class MessageServerStub extends DataFileServer {
    public final Map<String, String> machineByToken = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The notification ids each machine number reported as shown, in order. */
    public final Map<String, List<String>> reported = Collections.synchronizedMap(new LinkedHashMap<>());

    public MessageServerStub(File dataDir) {
        super(dataDir, "/v1/");
    }

    @Override
    protected void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/v1/token/bind")) {
                bind(exchange);
            } else if (path.equals("/v1/notification/list")) {
                list(exchange);
            } else if (path.equals("/v1/notification/report")) {
                report(exchange);
            } else {
                reply(exchange, 1, null);
            }
        } catch (JSONException e) {
            reply(exchange, 1, null);
        }
    }

    private void bind(HttpExchange exchange) throws IOException, JSONException {
        String token = new JSONObject(readBody(exchange)).optString("push_token", "");
        if (token.isEmpty()) {
            reply(exchange, 1, null);
            return;
        }
        String machine = machineByToken.computeIfAbsent(token,
                t -> UUID.nameUUIDFromBytes(t.getBytes(StandardCharsets.UTF_8)).toString());
        reply(exchange, 0, new JSONObject().put("machine_no", machine));
    }

    private void list(HttpExchange exchange) throws IOException, JSONException {
        String machine = parseQuery(exchange.getRequestURI().getRawQuery()).getOrDefault("machine_no", "");
        if (!machineByToken.containsValue(machine)) {
            reply(exchange, 1, null);
            return;
        }
        JsonElement data = readData("v1/notification/list", null, Collections.emptyMap());
        JSONArray all = new JSONArray(data == null ? "[]" : data.toString());
        JSONArray list = new JSONArray();
        synchronized (reported) {
            List<String> shown = reported.getOrDefault(machine, Collections.emptyList());
            for (int i = 0; i < all.length(); i++) {
                JSONObject notification = all.getJSONObject(i);
                int frequency = notification.optInt("frequency");
                if (frequency <= 0 || Collections.frequency(shown, notification.optString("nid")) < frequency) {
                    list.put(notification);
                }
            }
        }
        reply(exchange, 0, new JSONObject().put("list", list).put("machine_no", machine).put("remain_num", 0));
    }

    private void report(HttpExchange exchange) throws IOException, JSONException {
        JSONObject body = new JSONObject(readBody(exchange));
        String nid = body.optString("nid", "");
        String machine = body.optString("machine_no", "");
        if (nid.isEmpty() || !machineByToken.containsValue(machine)) {
            reply(exchange, 1, null);
            return;
        }
        synchronized (reported) {
            reported.computeIfAbsent(machine, m -> new ArrayList<>()).add(nid);
        }
        reply(exchange, 0, new JSONObject());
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
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
