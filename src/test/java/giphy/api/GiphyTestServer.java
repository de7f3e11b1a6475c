package giphy.api;

import giphyapi.GiphyApiServer;

import java.io.IOException;

/**
 * The GIPHY API stand-in for the whole test JVM: GiphyClient fixes its base URL when it is first
 * built, so every test that reaches it uses this one server (giphy.api.base_url points at it).
 */
public final class GiphyTestServer {
    private static GiphyApiServer server;

    private GiphyTestServer() {
    }

    public static synchronized GiphyApiServer start() throws IOException {
        if (server == null) {
            server = new GiphyApiServer().start();
        }
        System.setProperty(BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    private static final String BASE_URL_PROPERTY = "giphy.api.base_url";
}
