/*
 * Sends and receives intents inside this app's process through AndroidX LocalBroadcastManager.
 * getInstance builds a new wrapper on each call, but from the application context, so every
 * wrapper reaches the same process-wide manager.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Broadcasts inside the app's process (AndroidX LocalBroadcastManager). */
public final class LocalBroadcastHelper {

    public final LocalBroadcastManager manager;

    private LocalBroadcastHelper(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    public static LocalBroadcastHelper getInstance(Context context) {
        return new LocalBroadcastHelper(context.getApplicationContext());
    }

    public boolean sendBroadcast(Intent intent) {
        // True when at least one registered receiver's filter matched the intent.
        return manager.sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}
