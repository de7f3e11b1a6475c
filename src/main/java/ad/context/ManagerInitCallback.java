/*
 * Fans the SDK init result out to every callback in the manager's initCallbacks set; an error
 * leaves the set intact, while success notifies each callback and then empties the set.
 */
package ad.context;

import com.minovik.sdk.InitCallback;

public class ManagerInitCallback implements InitCallback {

    public final MinovikManager manager;

    public ManagerInitCallback(MinovikManager manager1) {
        manager = manager1;
    }

    @Override
    public void onError(com.minovik.sdk.utils.Error error) {
        for (InitCallback callback : manager.initCallbacks) {
            callback.onError(error);
        }
    }

    @Override
    public void onSuccess() {
        for (InitCallback callback : manager.initCallbacks) {
            callback.onSuccess();
        }
        manager.initCallbacks.clear();
    }
}
