/*
 * Callback contract for the lifecycle events of one AdInstance: implementers must handle close and
 * failure, while load, show and reward are optional.
 */
package ad.context;

import app.ad.instance.AdInstance;
import com.minovik.sdk.mediation.AdapterError;

public interface AdEventListener {
    // 广告数据加载成功
    default void onAdLoaded2(AdInstance adInstance) {
    }

    // 广告展示成功
    default void onAdShown(AdInstance adInstance) {
    }

    // 广告关闭
    void onAdClosed(AdInstance adInstance);

    // 广告失败
    void onAdFailed(AdInstance adInstance,AdapterError minovikError);

    // 获得奖励 (rewarded formats only)
    default void onAdRewarded(AdInstance adInstance) {
    }
}
