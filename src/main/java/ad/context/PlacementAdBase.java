/*
 * Holds per-placement state shared by ad managers: the placement, a weak reference to the current
 * activity, load and release flags, and listener holders; subclasses supply notifyLoadSuccess and
 * prepareLoad.
 */
package ad.context;

import android.app.Activity;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.MinovikAdRevenueListener;
import com.minovik.sdk.server.Placement;

import java.lang.ref.WeakReference;
import java.util.Set;

public abstract class PlacementAdBase {

    /**
     * Starts empty, so get() returns null until an activity is stored.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(null);

    public Placement placement = null;

    public boolean loadPending = false;

    public boolean released = false;

    public MinovikAdRevenueListener revenueListener;

    public Set<MinovikAdRevenueListener> revenueListeners;

    // 广告监听器
    public ListenerHolder listenerWrapper;

    public PlacementAdBase(Placement placement) {
        this.placement = placement;
        this.listenerWrapper = new ListenerHolder();
    }

    /**
     * Only the single revenueListener is called, and nothing happens when it is null.
     */
    public void dispatchRevenue(MinovikAd ad) {
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    public boolean canLoad() {
        return true;
    }

    public abstract void notifyLoadSuccess();

    public abstract void prepareLoad();
}
