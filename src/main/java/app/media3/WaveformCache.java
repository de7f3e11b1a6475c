/*
 * Caches audio waveforms as float lists keyed by a string. A missing waveform is built with
 * AudioWaveformGenerator and stored through TwoTierCache using the float encoding below. Callers
 * register listeners to hear when any waveform finishes loading. Listeners are held weakly, so one
 * no longer referenced elsewhere is dropped during notification.
 */
package app.media3;

import com.soldaza.phone.ui.edit.audio.music.activity.view.AudioWaveformGenerator;

import app.core.ListUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WaveformCache extends TwoTierCache<String, List<Float>> {
    /**
     * Created on the first addListener call. Weak references keep registration from holding a
     * listener alive.
     */
    public ArrayList<WeakReference<OnWaveformReadyListener>> listeners;

    public interface OnWaveformReadyListener {
        void onWaveformReady();
    }

    public static class InstanceHolder {
        public static final WaveformCache INSTANCE = new WaveformCache();

        public static WaveformCache getInstance() {
            return INSTANCE;
        }
    }

    public static WaveformCache instance;

    public static WaveformCache getInstance() {
        // init runs once, the first time the static field is filled from the holder's eagerly
        // created instance.
        if (instance == null) {
            instance = InstanceHolder.getInstance();
            instance.init();
        }
        return instance;
    }

    public void addListener(OnWaveformReadyListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // A listener already found by ListUtils.indexOf is not added again.
        if (ListUtils.indexOf(listeners, listener) < 0) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    public void removeListener(OnWaveformReadyListener listener) {
        if (listeners == null || listeners.isEmpty() || listener == null) {
            return;
        }
        int index = ListUtils.indexOf(listeners, listener);
        if (index >= 0 && index < listeners.size()) {
            listeners.remove(index);
        }
    }

    @Override
    public LoadTask createTask(String s) {
        return new WaveformTask(s);
    }

    @Override
    public List<Float> decode(DataInputStream dataInputStream, int size) {
        List<Float> result = null;
        try {
            // size is the number of bytes, four per float; a read error returns null.
            result = new ArrayList<>(size / 4);
            // For example, 16 bytes give 4 floats, and integer division ignores any trailing
            // partial float.
            for (int i = 0; i < size / 4; i++) {
                result.add(dataInputStream.readFloat());
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    public void encode(DataOutputStream dataOutputStream, List<Float> list) {
        try {
            // Writes four bytes per value in list order, matching decode. An IOException is
            // printed and ends the loop.
            for (float value : list) {
                dataOutputStream.writeFloat(value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public class WaveformTask extends LoadTask {
        public WaveformTask(String key) {
            super(key);
        }

        @Override
        public List<Float> load(String key) throws InterruptedException {
            // No progress callback is attached, and the value returned by getWaveform becomes the
            // cached entry.
            AudioWaveformGenerator generator = new AudioWaveformGenerator(key, 4000);
            generator.setCallback(null);
            return generator.getWaveform();
        }

        @Override
        public void onLoaded(List<Float> value) {
            // Every live listener is notified without being given the key or the value that
            // finished loading.
            if (listeners != null && !listeners.isEmpty()) {
                // 倒序遍历，顺便清理已被回收的监听器
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    WeakReference<OnWaveformReadyListener> reference = listeners.get(i);
                    OnWaveformReadyListener listener = reference != null ? reference.get() : null;
                    if (listener == null) {
                        listeners.remove(i);
                    } else {
                        listener.onWaveformReady();
                    }
                }
            }
        }
    }
}
