package app.ad.instance;

import com.minovik.sdk.InitCallback;
import com.minovik.sdk.mediation.AdapterError;

/**
 * Filled by AdInstance.initAndShow before initSdk runs, so a successful init re-enters
 * setFloorPrice with the stored placement and callback, and a failed one reports the
 * instance's load as failed.
 */
public class ShowAfterInitCallback implements InitCallback {
    public String placementId;
    public AdInstance instance;
    public AdInstance.FloorCallback showCallback;

    @Override
    public void onSuccess() {
        instance.setFloorPrice(instance.pool.getActivity(), placementId, showCallback);
    }

    @Override
    public void onError(com.minovik.sdk.utils.Error error) {
        instance.markLoadFailed(instance, new AdapterError(error.getCode(), error.getMessage()));
    }
}
