// Stand-in for the AI cloud services (picture upload, AI style list and styles, face cartoon, face fusion jobs): a small HTTP server on this machine that works on the uploaded pictures itself.
package aiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves, on the loopback address:
 * <ul>
 * <li>POST /file/style/multipleUpload (multipart pictures): keeps them, answers their links;</li>
 * <li>POST /file/style/upload (one multipart picture): keeps it, answers its link;</li>
 * <li>POST /style/v1/alvara/engine (form imageUrl, params, style): the AI style of the picture (the
 * same colour reduction), answered as styleResultUrls[0].responseUrls.styleUrl;</li>
 * <li>POST /style/v1/face/faceCartoonPic (JSON {imageUrl}): a "cartoon" of the picture (its colours
 * reduced to four levels a channel), answers its link;</li>
 * <li>POST /style/v1/videoFaceFusion, /queryVideoFaceFusion, /cancelFaceFusion: fusion jobs on the
 * first picture (the same colour reduction), done at once;</li>
 * <li>GET /style/v1/alvara/list: the AI styles, the JSON array in the file {@link #styleList};</li>
 * <li>GET /files/{name}: the kept pictures.</li>
 * </ul>
 * Answers use the envelope {code, message, data}; code 0 is success; a path in {@link #refusals} is
 * answered with its error code. Point the app at it with the
 * system property ai.cloud.base_url = getUrl() (and FaceCartoonConfig's host).
 */
public final class AiServiceStub {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> jobs = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    public final List<String> requests = new ArrayList<>();
    /** The AI styles the list answers (a JSON array of style beans); none while null. */
    public volatile java.io.File styleList;
    /** Paths the service refuses, each answered with its error code in the envelope. */
    public final Map<String, Integer> refusals = new ConcurrentHashMap<>();

    private AiServiceStub(HttpServer server) {
        this.server = server;
    }

    public static AiServiceStub start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AiServiceStub stub = new AiServiceStub(server);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (requests) {
            requests.add(path);
        }
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            Integer refused = refusals.get(path);
            if (refused != null) {
                fail(exchange, refused, "refused");
            } else if (path.startsWith("/files/")) {
                byte[] data = files.get(path.substring("/files/".length()));
                if (data == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/jpeg", data);
                }
            } else if (path.equals("/style/v1/alvara/list")) {
                java.io.File list = styleList;
                ok(exchange, list == null ? new JSONArray()
                        : new JSONArray(new String(java.nio.file.Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8)));
            } else if (path.equals("/file/style/multipleUpload")) {
                JSONArray urls = new JSONArray();
                for (byte[] part : multipartFiles(exchange.getRequestHeaders().getFirst("Content-Type"), body)) {
                    urls.put(keep(part));
                }
                ok(exchange, urls);
            } else if (path.equals("/file/style/upload")) {
                List<byte[]> parts = multipartFiles(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                if (parts.isEmpty()) {
                    fail(exchange, 1001, "no picture");
                } else {
                    ok(exchange, keep(parts.get(0)));
                }
            } else if (path.equals("/style/v1/alvara/engine")) {
                Map<String, String> form = parseQuery(new String(body, StandardCharsets.UTF_8));
                byte[] result = cartoon(files.get(nameOf(form.get("imageUrl"))));
                if (result == null) {
                    fail(exchange, 1001, "no picture");
                } else {
                    JSONObject urls = new JSONObject().put("styleUrl", keep(result));
                    ok(exchange, new JSONObject().put("styleResultUrls",
                            new JSONArray().put(new JSONObject().put("responseUrls", urls))));
                }
            } else if (path.equals("/style/v1/face/faceCartoonPic")) {
                String imageUrl = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("imageUrl");
                byte[] result = cartoon(files.get(nameOf(imageUrl)));
                if (result == null) {
                    fail(exchange, 1001, "no picture");
                } else {
                    ok(exchange, new JSONObject().put("resultUrl", keep(result)));
                }
            } else if (path.equals("/style/v1/videoFaceFusion")) {
                byte[] result = cartoon(files.get(nameOf(query.get("imageUrls"))));
                if (result == null) {
                    fail(exchange, 1001, "no picture");
                } else {
                    String jobId = "job" + ids.incrementAndGet();
                    jobs.put(jobId, keep(result));
                    ok(exchange, new JSONObject().put("jobId", jobId));
                }
            } else if (path.equals("/style/v1/queryVideoFaceFusion")) {
                String url = jobs.get(String.valueOf(query.get("jobId")));
                if (url == null) {
                    fail(exchange, 1002, "no such job");
                } else {
                    ok(exchange, new JSONObject().put("status", 2).put("progress", 100).put("waitTime", 0).put("resultUrl", url));
                }
            } else if (path.equals("/style/v1/cancelFaceFusion")) {
                jobs.remove(String.valueOf(query.get("jobId")));
                ok(exchange, JSONObject.NULL);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String keep(byte[] data) {
        String name = "f" + ids.incrementAndGet() + ".jpg";
        files.put(name, data);
        return getUrl() + "files/" + name;
    }

    private static String nameOf(String url) {
        if (url == null) return "";
        int i = url.lastIndexOf('/');
        return i < 0 ? url : url.substring(i + 1);
    }

    /** The picture with each colour channel reduced to four levels, as JPEG; null for no picture. */
    static byte[] cartoon(byte[] jpeg) throws IOException {
        if (jpeg == null) return null;
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(jpeg));
        if (in == null) return null;
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int c = in.getRGB(x, y);
                int r = ((c >> 16) & 0xff) / 64 * 85, g = ((c >> 8) & 0xff) / 64 * 85, b = (c & 0xff) / 64 * 85;
                out.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }

    /** The contents of the file parts of a multipart/form-data body. */
    static List<byte[]> multipartFiles(String contentType, byte[] body) {
        List<byte[]> parts = new ArrayList<>();
        if (contentType == null || !contentType.contains("boundary=")) return parts;
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int headerStart = pos + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                int start = headerEnd + 4, end = next - 2;
                byte[] part = new byte[Math.max(0, end - start)];
                System.arraycopy(body, start, part, 0, part.length);
                parts.add(part);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            map.putIfAbsent(key, value);
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void ok(HttpExchange exchange, Object data) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("code", 0).put("message", "ok").put("data", data);
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void fail(HttpExchange exchange, int code, String message) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("code", code).put("message", message);
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (data.length > 0) out.write(data);
        }
    }
}
