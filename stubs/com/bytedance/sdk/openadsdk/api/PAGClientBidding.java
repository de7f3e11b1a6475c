// Stand-in for the Pangle (PAG) ads SDK (not served): init succeeds, every load reports no fill.
package com.bytedance.sdk.openadsdk.api;

/** Tells the network whether its bid won. */
public interface PAGClientBidding {
    void win(Double price);

    void loss(Double price, String reason, String bidder);
}
