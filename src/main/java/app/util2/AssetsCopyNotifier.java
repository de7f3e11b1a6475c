/*
 * Lets a caller wait for a local broadcast that reports whether asset copying succeeded, with a
 * 3-second timer that reports failure if no broadcast arrives. register stores one callback and
 * its extras, subscribes the receiver through LocalBroadcastManager and starts the timer on the
 * main looper. The receiver cancels the timer, hands the broadcast's success flag and the extras
 * to the callback, then unregisters and clears the listener. All of this lives in one shared
 * instance, so a second register replaces the first caller's listener and extras.
 */
package app.util2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import app.asset.AssetCopier;
import app.ui.base2.AppContext;

public class AssetsCopyNotifier {

    public Handler handler;

    public static class InstanceHolder {
        public static final AssetsCopyNotifier INSTANCE = new AssetsCopyNotifier();

        public static AssetsCopyNotifier getInstance() {
            return INSTANCE;
        }
    }

    public AssetsCopyCallback listener;
    public SparseArray<Object> extras;
    public AssetsCopyReceiver receiver;

    public static AssetsCopyNotifier getInstance() {
        return InstanceHolder.getInstance();
    }

    public AssetsCopyNotifier() {

    }

    /**
     * Returns false without subscribing when AssetCopier already reports ready, so the caller
     * should go on directly. Each vararg is stored under its index: register(cb, "a", 5) gives
     * extras {0:"a", 1:5}. An explicit null array clears the extras and returns true before the
     * timer is posted, so only the broadcast can call back.
     */
    public boolean register(AssetsCopyCallback listener, Object... objects) {
        if (AssetCopier.isReady()) {
            return false;
        }
        this.listener = listener;
        registerReceiver();
        if (objects == null) {
            if (extras != null) {
                extras.clear();
            }
            return true;
        } else {
            if (extras == null) {
                extras = new SparseArray<>(10);
            }
            extras.clear();
            for (int i = 0; i < objects.length; i++) {
                extras.append(i, objects[i]);
            }
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Pending callbacks are removed first so that a repeated register restarts the 3000 ms
        // window instead of queuing a second failure report.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::notifyCopyFailed, 3000L);
        return true;
    }

    /**
     * The timeout reports failure with null extras, not the stored ones. Because the listener is
     * checked here, a timer that fires after unregisterReceiver does nothing.
     */
    private void notifyCopyFailed() {
        if (listener != null) {
            listener.onAssetsCopyCallback(false, null);
        }
    }

    /**
     * The null check keeps at most one receiver subscribed, however many times register is called.
     */
    public final void registerReceiver() {
        if (receiver != null) {
            return;
        }
        receiver = new AssetsCopyReceiver();
        IntentFilter intentFilter = new IntentFilter("com.cydalin.soldaza.ASSETS_COPY_SUC");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).registerReceiver(receiver, intentFilter);
    }

    public final void unregisterReceiver() {
        if (receiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
        // The listener is cleared even when no receiver was subscribed.
        this.listener = null;
    }

    public class AssetsCopyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.cydalin.soldaza.ASSETS_COPY_SUC".equals(intent.getAction())) {
                // The pending timeout is cancelled so the listener is not told of a failure after
                // the success broadcast. The boolean extra is read under the same string as the
                // action and defaults to false when it is missing.
                handler.removeCallbacksAndMessages(null);
                if (listener != null) {
                    listener.onAssetsCopyCallback(intent.getBooleanExtra("com.cydalin.soldaza.ASSETS_COPY_SUC", false), extras);
                }
                unregisterReceiver();
            }
        }
    }

    public interface AssetsCopyCallback {
        void onAssetsCopyCallback(boolean isSuc, SparseArray<Object> extras);
    }
}
