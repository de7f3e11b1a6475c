/*
 * ProxySelector that connects directly to one host and port, and hands all other URIs and any
 * connection failures to the selector it wraps. install wraps the current default and makes the
 * wrapper the process-wide default, so calling it twice stacks two wrappers.
 */
package proxy.util;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

public class HostProxySelector extends ProxySelector {

    /**
     * One shared fixed-size list returned for every matching URI.
     */
    public static final List<Proxy> noProxyList = Arrays.asList(Proxy.NO_PROXY);

    public final ProxySelector delegate;

    public final String host;

    public final int port;

    /**
     * A null delegate or host throws NullPointerException here rather than during select.
     */
    public HostProxySelector(ProxySelector delegate, String host, int port) {
        this.delegate = Checks.requireNonNull(delegate);
        this.host = Checks.requireNonNull(host);
        this.port = port;
    }

    /**
     * If ProxySelector.getDefault returns null, the constructor's check throws.
     */
    public static void install(String host, int port) {
        ProxySelector delegate = ProxySelector.getDefault();
        ProxySelector.setDefault(new HostProxySelector(delegate, host, port));
    }

    @Override
    public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {
        delegate.connectFailed(uri, socketAddress, e);
    }

    @Override
    public List<Proxy> select(URI uri) {
        // Requests to the configured host and port bypass any proxy.
        if (host.equals(uri.getHost()) && port == uri.getPort()) {
            return noProxyList;
        }
        return delegate.select(uri);
    }

}
