// The Minovik mediation SDK (the project's own mediation): finds the network adapter of a platform id.
package com.minovik.sdk.utils;

import com.minovik.sdk.mediation.CustomAdsAdapter;

import java.util.HashMap;
import java.util.Map;

public final class AdapterUtils {
    /** Platform id to the adapter class of the app (com.minovik.sdk.mobileads). */
    private static final Map<Integer, String> ADAPTERS = new HashMap<>();
    private static final Map<Integer, String> NAMES = new HashMap<>();
    private static final Map<Integer, CustomAdsAdapter> CREATED = new HashMap<>();

    static {
        ADAPTERS.put(5, "com.minovik.sdk.mobileads.PangleAdapter");
        ADAPTERS.put(14, "com.minovik.sdk.mobileads.ToponAdapter");
        NAMES.put(5, "Pangle");
        NAMES.put(14, "TopOn");
    }

    private AdapterUtils() {
    }

    /** The adapter of the platform (one per platform), or null when the app has none. */
    public static synchronized CustomAdsAdapter getCustomAdsAdapter(int platformId) {
        CustomAdsAdapter adapter = CREATED.get(platformId);
        if (adapter == null && ADAPTERS.containsKey(platformId)) {
            try {
                adapter = (CustomAdsAdapter) Class.forName(ADAPTERS.get(platformId)).getDeclaredConstructor().newInstance();
                CREATED.put(platformId, adapter);
            } catch (ReflectiveOperationException | LinkageError e) {
                AdLog.LogE("AdapterUtils", "no adapter for platform " + platformId + ": " + e);
            }
        }
        return adapter;
    }

    /** The network's name: the one the ad reports, else the platform's. */
    public static String getMediationName(int platformId, String networkName) {
        if (networkName != null && !networkName.isEmpty()) {
            return networkName;
        }
        String name = NAMES.get(platformId);
        return name == null ? String.valueOf(platformId) : name;
    }
}
