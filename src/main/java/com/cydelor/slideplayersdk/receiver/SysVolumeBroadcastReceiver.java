/*
 * Turns each system volume-change broadcast into a 0..1 music volume for one listener. The
 * registered flag makes repeated register or unregister calls do nothing. onReceive reads the
 * music stream's current and maximum levels again on every broadcast.
 */
package com.cydelor.slideplayersdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches the system music volume and reports it as a fraction of the maximum (0..1).
 */
public class SysVolumeBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";

    public final Context appContext;
    public OnVolumeChangeListener listener;
    public boolean registered;

    public SysVolumeBroadcastReceiver(Context context) {
        // Register and unregister both go through this one application context, so they pair up
        // whichever context the caller passed in.
        this.appContext = context.getApplicationContext();
    }

    public void setListener(OnVolumeChangeListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (!registered) {
            appContext.registerReceiver(this, new IntentFilter(ACTION_VOLUME_CHANGED));
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            appContext.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while no listener is set are dropped, so a listener set later
        // first hears the next change.
        if (!ACTION_VOLUME_CHANGED.equals(intent.getAction()) || listener == null) {
            return;
        }
        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A maximum of 0 gives 0 rather than dividing by zero. For example, level 7 of 15 reports
        // about 0.467.
        listener.onVolumeChanged(max > 0 ? (float) current / max : 0f);
    }

    public interface OnVolumeChangeListener {
        void onVolumeChanged(float volume);
    }
}
