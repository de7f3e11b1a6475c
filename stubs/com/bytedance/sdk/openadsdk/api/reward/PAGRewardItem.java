// Stand-in for the Pangle (PAG) ads SDK (not served): init succeeds, every load reports no fill.
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardItem {
    public int getRewardAmount() {
        return 0;
    }

    public String getRewardName() {
        return "";
    }
}
