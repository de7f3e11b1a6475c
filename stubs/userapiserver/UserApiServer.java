// Stand-in for the user account server (https://api.example, app.user.api.UserService): a small HTTP server on this machine.
package userapiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the endpoints of UserService from accounts it keeps in memory: register, password and
 * auto login, tokens, e-mail captchas, the account, the user's plan items and subscriptions, and
 * Google Play order reports. Answers use the service's envelope {code, message, data}; code 0 is
 * success. Third-party (Google) sign-in cannot be verified here and is refused.
 * <p>
 * Point the app at it with the system property {@code user.api.base_url} = {@link #getBaseUrl()}.
 */
public class UserApiServer {
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsByAccessToken = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final List<JsonObject> reportedOrders = new ArrayList<>();
    private long nextUid = 1000;
    private HttpServer server;

    public static class Account {
        public long uid;
        public String email;
        public String password;
        public String accessToken;
        public String refreshToken;
        public String autoLoginToken;
        public final List<JsonObject> planItems = new ArrayList<>();
        public final List<JsonObject> subscriptions = new ArrayList<>();
    }

    /** Starts on a free port of the loopback interface. */
    public synchronized UserApiServer start() throws IOException {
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

    /** Registers an account, as the register endpoint would. */
    public synchronized Account addAccount(String email, String password) {
        Account account = new Account();
        account.uid = nextUid++;
        account.email = email;
        account.password = password;
        accountsByEmail.put(email.toLowerCase(), account);
        return account;
    }

    public synchronized String getCaptcha(String email) {
        return captchas.get(email.toLowerCase());
    }

    public synchronized List<JsonObject> getReportedOrders() {
        return new ArrayList<>(reportedOrders);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        try {
            synchronized (this) {
                answer = route(exchange);
            }
            if (answer.has("http_status")) {
                status = answer.remove("http_status").getAsInt();
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = envelope(400, "bad request: " + e.getMessage(), null);
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject body = "POST".equals(method) ? readBody(exchange) : new JsonObject();
        Account caller = accountsByAccessToken.get(bearer(exchange));
        switch (method + " " + path) {
            case "POST /v3/user/account":
                return register(body);
            case "GET /v3/user/check-user-exists": {
                JsonObject data = new JsonObject();
                data.addProperty("exist", accountsByEmail.containsKey(str(query.get("email")).toLowerCase()));
                return envelope(0, "success", data);
            }
            case "POST /v3/user/client/token":
                return clientToken(body);
            case "POST /v3/user/account/auto-login":
                return autoLogin(body);
            case "GET /v3/user/account":
                return caller == null ? unauthorized() : envelope(0, "success", userBean(caller, false));
            case "DELETE /v3/user/token":
                if (caller == null) {
                    return unauthorized();
                }
                accountsByAccessToken.remove(caller.accessToken);
                caller.accessToken = null;
                return envelope(0, "success", null);
            case "POST /v3/user/email/captcha": {
                String code = String.valueOf(100000 + random.nextInt(900000));
                captchas.put(str(body, "email").toLowerCase(), code);
                return envelope(0, "success", null);
            }
            case "POST /v3/user/email-captcha/validate":
                return captchaMatches(body) ? envelope(0, "success", null) : envelope(1003, "wrong captcha", null);
            case "POST /v3/user/account_captcha/bind":
                return bindByCaptcha(body);
            case "GET /v3/plan/plan/owner":
                return caller == null ? unauthorized() : planPage(caller, query);
            case "GET /v3/subscribe/user-schemes": {
                if (caller == null) {
                    return unauthorized();
                }
                JsonArray list = new JsonArray();
                caller.subscriptions.forEach(list::add);
                return envelope(0, "success", list);
            }
            case "POST /v1/pcapi/order/report/googleplay":
                reportedOrders.add(body);
                return envelope(0, "success", null);
            case "POST /v3/user/account/third-login":
            case "POST /v3/user/account/third-register":
                return envelope(1005, "third-party sign-in is not available", null);
            default: {
                JsonObject notFound = envelope(404, "no such endpoint: " + method + " " + path, null);
                notFound.addProperty("http_status", 404);
                return notFound;
            }
        }
    }

    private JsonObject register(JsonObject body) {
        String email = str(body, "email");
        String password = str(body, "password");
        if (email.isEmpty() || password.isEmpty()) {
            return envelope(1001, "e-mail and password are required", null);
        }
        if (accountsByEmail.containsKey(email.toLowerCase())) {
            return envelope(1002, "account already exists", null);
        }
        return envelope(0, "success", userBean(addAccount(email, password), true));
    }

    private JsonObject clientToken(JsonObject body) {
        String grant = str(body, "grant_type");
        if ("password".equals(grant)) {
            Account account = accountsByEmail.get(str(body, "username").toLowerCase());
            if (account == null || !account.password.equals(str(body, "password"))) {
                return envelope(1004, "wrong e-mail or password", null);
            }
            return envelope(0, "success", userBean(account, true));
        }
        if ("client_credentials".equals(grant)) {
            JsonObject data = new JsonObject();
            data.addProperty("uid", 0);
            data.addProperty("access_token", token());
            return envelope(0, "success", data);
        }
        return envelope(1001, "unsupported grant_type", null);
    }

    private JsonObject autoLogin(JsonObject body) {
        Account account = accountsByEmail.get(str(body, "username").toLowerCase());
        String autoToken = str(body, "auto_login_token");
        if (account == null || account.autoLoginToken == null || !account.autoLoginToken.equals(autoToken)
                || account.uid != body.get("uid").getAsLong()) {
            JsonObject denied = unauthorized();
            return denied;
        }
        return envelope(0, "success", userBean(account, true));
    }

    private JsonObject bindByCaptcha(JsonObject body) {
        if (!captchaMatches(body)) {
            return envelope(1003, "wrong captcha", null);
        }
        String email = str(body, "email");
        Account account = accountsByEmail.get(email.toLowerCase());
        if (account == null) {
            account = addAccount(email, token());
        }
        captchas.remove(email.toLowerCase());
        return envelope(0, "success", userBean(account, true));
    }

    private boolean captchaMatches(JsonObject body) {
        String expected = captchas.get(str(body, "email").toLowerCase());
        return expected != null && expected.equals(str(body, "captcha"));
    }

    private JsonObject planPage(Account account, Map<String, String> query) {
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(query.getOrDefault("pagesize", "12")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(account.planItems.size(), page * size); i++) {
            list.add(account.planItems.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", account.planItems.size());
        data.add("list", list);
        return envelope(0, "success", data);
    }

    /** The account with (when newTokens) a fresh set of tokens; the old access token stops working. */
    private JsonObject userBean(Account account, boolean newTokens) {
        if (newTokens) {
            if (account.accessToken != null) {
                accountsByAccessToken.remove(account.accessToken);
            }
            account.accessToken = token();
            account.refreshToken = token();
            account.autoLoginToken = token();
            accountsByAccessToken.put(account.accessToken, account);
        }
        JsonObject data = new JsonObject();
        data.addProperty("uid", account.uid);
        data.addProperty("email", account.email);
        data.addProperty("access_token", account.accessToken);
        data.addProperty("refresh_token", account.refreshToken);
        data.addProperty("auto_login_token", account.autoLoginToken);
        return data;
    }

    private JsonObject unauthorized() {
        JsonObject answer = envelope(401, "not logged in", null);
        answer.addProperty("http_status", 401);
        return answer;
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    private JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject body = gson.fromJson(reader, JsonObject.class);
            return body == null ? new JsonObject() : body;
        }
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

    private static String str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }
}
