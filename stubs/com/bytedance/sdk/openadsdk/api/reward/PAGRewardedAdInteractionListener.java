// Stand-in for the Pangle (PAG) ads SDK (not served): init succeeds, every load reports no fill.
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();

    void onUserEarnedReward(PAGRewardItem item);

    void onUserEarnedRewardFail(int code, String message);
}
