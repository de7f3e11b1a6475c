// Stand-in for the Pangle (PAG) ads SDK (not served): init succeeds, every load reports no fill.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    public String appId;
    public int gdprConsent = -1;
    public int childDirected = -1;

    public static class Builder {
        private final PAGConfig config = new PAGConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        /**
         * This stub ignores the argument, as debugLog and setPackageName below do, unlike Pangle's
         * builder, which applies it to the config.
         */
        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder debugLog(boolean debug) {
            return this;
        }

        public Builder setPackageName(String packageName) {
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            config.gdprConsent = consent;
            return this;
        }

        public Builder setChildDirected(int childDirected) {
            config.childDirected = childDirected;
            return this;
        }

        public PAGConfig build() {
            return config;
        }
    }
}
