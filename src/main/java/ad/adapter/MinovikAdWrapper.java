package ad.adapter;

import app.ad.instance.AdInstance;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.utils.AdapterUtils;
import com.minovik.sdk.utils.CommonConstants;

public class MinovikAdWrapper implements MinovikAd {
    public AdInstance adData;

    @Override
    public com.minovik.sdk.utils.CommonConstants.ADTYPE getAdType() {
        // Like the other getters this one checks adData for null first.
        return (adData != null) ? CommonConstants.ADTYPE.fromTypeName(adData.instanceId) : null;
    }

    @Override
    public String getAdUnitId() {
        return (adData != null) ? adData.unitId : null;
    }

    @Override
    public double getEcpm() {
        return (adData != null) ? adData.bidPrice : 0.0;
    }

    @Override
    public String getNetworkName() {
        return (adData != null) ? AdapterUtils.getMediationName(adData.mediationId, adData.networkName) : null;
    }

    @Override
    public String getPlacement() {
        // With no data the placement is "-1" rather than null, unlike the other string getters.
        return (adData != null) ? adData.placementId : "-1";
    }

    @Override
    public double getRevenue() {
        // bidPrice is read as a per-thousand price, so revenue is a thousandth of it: a bidPrice
        // of 2.5 gives 0.0025.
        return (adData != null) ? (adData.bidPrice / 1000.0) : 0.0;
    }

    @Override
    public String getCreativeId() {
        return null;
    }

    @Override
    public String getNetworkPlacement() {
        return null;
    }

    @Override
    public String getAdValue(String key) {
        return null;
    }

    @Override
    public String getAdValue(String key, String subKey) {
        return null;
    }

    /**
     * adData may be null; the null-checked getters then return their defaults.
     */
    public MinovikAdWrapper(AdInstance adData) {
        this.adData = adData;
    }
}
