// Stand-in for the Google Play Developer API and its OAuth token endpoint (https://www.googleapis.com, app.billing4.GooglePlayApi): a small HTTP server on this machine.
package purchaseapiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers GooglePlayApi's calls from the purchases it holds: an OAuth access token for a
 * refresh-token grant, the state of a one-time product purchase or a subscription by purchase
 * token, and subscription cancel. It holds no purchase unless one is added (addProductPurchase,
 * addSubscription), so every token the app asks about is unknown (404): unpaid.
 * <p>
 * The app reaches it through the system property {@code purchase.api.base_url} =
 * {@link #getBaseUrl()}.
 */
public class PurchaseVerificationServer {
    private static final Pattern PURCHASE = Pattern.compile(
            "/androidpublisher/v3/applications/([^/]+)/purchases/(products|subscriptions)/([^/]+)/tokens/([^/:]+)(:cancel)?");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> accessTokens = new HashSet<>();
    private final Map<String, JsonObject> purchases = new HashMap<>();
    private HttpServer server;

    public synchronized PurchaseVerificationServer start() throws IOException {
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

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A bought one-time product (purchaseState 0). */
    public synchronized void addProductPurchase(String packageName, String productId, String token, long purchaseTimeMillis) {
        JsonObject p = new JsonObject();
        p.addProperty("purchaseState", 0);
        p.addProperty("consumptionState", 0);
        p.addProperty("acknowledgementState", 1);
        p.addProperty("purchaseTimeMillis", purchaseTimeMillis);
        p.addProperty("orderId", "GPA." + token);
        purchases.put(key(packageName, "products", productId, token), p);
    }

    /** A subscription that runs until expiryTimeMillis and renews until cancelled. */
    public synchronized void addSubscription(String packageName, String subscriptionId, String token,
                                             long startTimeMillis, long expiryTimeMillis) {
        JsonObject s = new JsonObject();
        s.addProperty("startTimeMillis", startTimeMillis);
        s.addProperty("expiryTimeMillis", expiryTimeMillis);
        s.addProperty("autoRenewing", true);
        s.addProperty("paymentState", 1);
        s.addProperty("acknowledgementState", 1);
        s.addProperty("orderId", "GPA." + token);
        purchases.put(key(packageName, "subscriptions", subscriptionId, token), s);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonObject answer;
        synchronized (this) {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Matcher m = PURCHASE.matcher(path);
            if ("POST".equals(exchange.getRequestMethod()) && "/oauth2/v4/token".equals(path)) {
                // The grant is read from the query string only, and a form-encoded body is
                // ignored. Any non-empty client_id and refresh_token pass, and client_secret is
                // not checked, whereas Google's token endpoint rejects unknown clients and revoked
                // refresh tokens.
                if ("refresh_token".equals(query.get("grant_type")) && notEmpty(query.get("client_id"))
                        && notEmpty(query.get("refresh_token"))) {
                    String token = token();
                    // Tokens are never removed from accessTokens, so they keep working past the
                    // stated 3600 seconds, whereas Google's access tokens expire.
                    accessTokens.add(token);
                    answer = new JsonObject();
                    answer.addProperty("access_token", token);
                    answer.addProperty("expires_in", 3600);
                    answer.addProperty("token_type", "Bearer");
                    status = 200;
                } else {
                    answer = new JsonObject();
                    answer.addProperty("error", "invalid_grant");
                    status = 400;
                }
            } else if (m.matches()) {
                // The access token is read only from the access_token query parameter, so a
                // request that sends it only in an Authorization: Bearer header gets 401 here,
                // unlike the Google Play Developer API, which accepts either.
                if (!accessTokens.contains(query.get("access_token"))) {
                    status = 401;
                    answer = error(401, "Request had invalid authentication credentials.");
                } else {
                    JsonObject purchase = purchases.get(key(m.group(1), m.group(2), m.group(3), m.group(4)));
                    if (purchase == null) {
                        status = 404;
                        answer = error(404, "The purchase token was not found.");
                    } else if (m.group(5) != null) {
                        purchase.addProperty("autoRenewing", false);
                        purchase.addProperty("cancelReason", 0);
                        purchase.addProperty("userCancellationTimeMillis", System.currentTimeMillis());
                        status = 200;
                        answer = new JsonObject();
                    } else {
                        status = 200;
                        // The stored object is sent as it is, without the kind field that the
                        // Developer API's purchase responses carry.
                        answer = purchase;
                    }
                }
            } else {
                status = 404;
                answer = error(404, "Not found");
            }
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String key(String packageName, String kind, String productId, String token) {
        return packageName + "/" + kind + "/" + productId + "/" + token;
    }

    private static JsonObject error(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", inner);
        return answer;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder("ya29.");
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
