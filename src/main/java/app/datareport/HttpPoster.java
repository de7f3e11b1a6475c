package app.datareport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** POSTs a form body to the report server and returns the reply text. */
public final class HttpPoster {

    /**
     * The report server: the system property "app.datareport.url" (set on this machine), else none
     * ("" : nothing is sent).
     */
    public static final String SETTING = "app.datareport.url";
    public static String baseUrl = System.getProperty(SETTING, "");

    private HttpPoster() {
    }

    /**
     * Sends the first length bytes of body; tries up to attempts times. Returns the reply of a 2xx
     * answer, or null.
     */
    public static String postHttps(String url, byte[] body, int length, int timeoutMs, int attempts) {
        if (baseUrl == null || baseUrl.isEmpty() || url == null || !url.startsWith("http")) return null;
        for (int i = 0; i < Math.max(1, attempts); i++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(timeoutMs);
                conn.setReadTimeout(timeoutMs);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body, 0, Math.min(length, body.length));
                }
                int code = conn.getResponseCode();
                if (code / 100 != 2) continue;
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    int n;
                    while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
                    return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                app.log.FileLogger.error("http post " + url + ": " + e.getMessage());
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
        return null;
    }
}
