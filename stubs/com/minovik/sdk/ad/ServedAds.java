// Stand-in for the Minovik mediation SDK (not served): the ads of a format that a test's own call put on the network.
package com.minovik.sdk.ad;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.utils.CommonConstants;

import java.util.HashSet;
import java.util.Set;

/**
 * Per placement: {@link #stock} (a test's call) puts one ad on the network; the next load takes it
 * ({@link #fill}) and it is ready until it is shown ({@link #take}).
 */
public final class ServedAds {
    private final CommonConstants.ADTYPE type;
    private final Set<String> stocked = new HashSet<>();
    private final Set<String> ready = new HashSet<>();
    private final Set<String> closedEarly = new HashSet<>();

    public ServedAds(CommonConstants.ADTYPE type) {
        this.type = type;
    }

    public synchronized void stock(String placementId) {
        stock(placementId, true);
    }

    /** A test's call: one ad on the network, which the user watches to its end or closes before. */
    public synchronized void stock(String placementId, boolean watchedToTheEnd) {
        stocked.add(placementId);
        if (watchedToTheEnd) {
            closedEarly.remove(placementId);
        } else {
            closedEarly.add(placementId);
        }
    }

    /** Whether the user watches the placement's last stocked ad to its end. */
    public synchronized boolean watchedToTheEnd(String placementId) {
        return !closedEarly.contains(placementId);
    }

    /** True when a load of the placement fills: its stocked ad is ready from now on. */
    public synchronized boolean fill(String placementId) {
        if (!stocked.remove(placementId)) {
            return false;
        }
        ready.add(placementId);
        return true;
    }

    public synchronized boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    /** Takes the ready ad out to be shown; false when none is ready. */
    public synchronized boolean take(String placementId) {
        return ready.remove(placementId);
    }

    public MinovikAd ad(String placementId) {
        return new ServedAd(type, placementId);
    }

    private static final class ServedAd implements MinovikAd {
        private final CommonConstants.ADTYPE type;
        private final String placementId;

        ServedAd(CommonConstants.ADTYPE type, String placementId) {
            this.type = type;
            this.placementId = placementId;
        }

        @Override
        public CommonConstants.ADTYPE getAdType() {
            return type;
        }

        @Override
        public String getAdUnitId() {
            return placementId;
        }

        @Override
        public double getEcpm() {
            return 0;
        }

        @Override
        public String getNetworkName() {
            return "stand-in";
        }

        @Override
        public String getPlacement() {
            return placementId;
        }

        @Override
        public double getRevenue() {
            return 0;
        }

        @Override
        public String getCreativeId() {
            return null;
        }

        @Override
        public String getNetworkPlacement() {
            return placementId;
        }

        @Override
        public String getAdValue(String key) {
            return null;
        }

        @Override
        public String getAdValue(String key, String subKey) {
            return null;
        }
    }
}
