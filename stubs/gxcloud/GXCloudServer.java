// Stand-in for the GX template cloud (GXCloudCallFactory: template groups, categories, resources, designers, country; GXCameraApiCallFactory: camera sticker scenes and stickers) and its CDN: a local HTTP server answering from data files.
package gxcloud;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import cloudfiles.DataFileServer;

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
public final class GXCloudServer extends DataFileServer {

    /** Which query parameter names the data file, per endpoint. */
    private static final Map<String, String[]> KEYS = new LinkedHashMap<>();

    static {
        KEYS.put("template/v1/resources", new String[]{"category"});
        KEYS.put("template/v1/groups", new String[]{"country"});
        KEYS.put("template/v1/categories", new String[]{"country"});
        KEYS.put("template/v1/filters", new String[]{"country"});
        KEYS.put("camera/v1/sticker/list", new String[]{"scene_id"});
    }

    public GXCloudServer(File dataDir) {
        super(dataDir, "/template/v1/", "/common/v1/", "/camera/v1/");
    }

    @Override
    protected void handleApi(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(1);
        JsonElement data = readData(endpoint, KEYS.get(endpoint), parseQuery(exchange.getRequestURI().getRawQuery()));
        JsonElement answer = data != null && endpoint.equals("template/v1/designers") ? data : envelope(endpoint, data);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
