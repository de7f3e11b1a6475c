// The Minovik mediation SDK (the project's own mediation): its ad types and their priority levels.
package com.minovik.sdk.utils;

public final class CommonConstants {
    private CommonConstants() {
    }

    public enum ADTYPE {
        AD_TYPE_BANNER_CN("banner"),
        AD_TYPE_NATIVE_CN("native"),
        AD_TYPE_INTERSTITIAL_CN("interstitial"),
        AD_TYPE_REWARD_VIDEO_CN("reward"),
        AD_TYPE_REWARD_INTERSTITIAL_CN("reward_interstitial"),
        AD_TYPE_SPLASH_CN("splash");

        public final String typeName;

        ADTYPE(String typeName) {
            this.typeName = typeName;
        }

        /** The type whose name the given text holds (an instance id names its type); null if none. */
        public static ADTYPE fromTypeName(String name) {
            if (name == null) {
                return null;
            }
            ADTYPE found = null;
            for (ADTYPE type : values()) {
                // the longest match wins: "reward_interstitial" over "reward" and "interstitial"
                if (name.contains(type.typeName) && (found == null || type.typeName.length() > found.typeName.length())) {
                    found = type;
                }
            }
            return found;
        }
    }

    /** How the ad types rank when they compete: LEVEL_1_MAX first. */
    public enum ADTYPELEVEL {
        LEVEL_1_MAX, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5_MIN
    }
}
