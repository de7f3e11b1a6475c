// Stand-in for the Pangle ad SDK's HTTP client (minified com.bytedance.sdk.component.b.a.i, not served): only its three timeouts are kept.
package com.bytedance.sdk.component.b.a;

import java.util.concurrent.TimeUnit;

public class i_2 {
    public final long connectTimeoutMs;
    public final long readTimeoutMs;
    public final long writeTimeoutMs;

    i_2(a_2 builder) {
        connectTimeoutMs = builder.connectTimeoutMs;
        readTimeoutMs = builder.readTimeoutMs;
        writeTimeoutMs = builder.writeTimeoutMs;
    }

    /** The client's builder: a = connect, b = read, c = write timeout; a() builds. */
    public static class a_2 {
        long connectTimeoutMs;
        long readTimeoutMs;
        long writeTimeoutMs;

        public a_2 a(long timeout, TimeUnit unit) {
            connectTimeoutMs = unit.toMillis(timeout);
            return this;
        }

        public a_2 b(long timeout, TimeUnit unit) {
            readTimeoutMs = unit.toMillis(timeout);
            return this;
        }

        public a_2 c(long timeout, TimeUnit unit) {
            writeTimeoutMs = unit.toMillis(timeout);
            return this;
        }

        public i_2 a() {
            return new i_2(this);
        }
    }
}
