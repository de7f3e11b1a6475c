/*
 * Starts jobs: type 0 saves resources with no callback, type 1 loads them into the callback.
 */
package music.local;

import com.soldaza.phone.ui.edit.audio.music.resource.MusicResource;

import java.util.List;

public class MusicLocalStore {

    public static void save(List<MusicResource> list) {
        new MusicLocalTask(0, list).start();
    }

    public static void load(MusicLocalTask.Callback2 callback) {
        new MusicLocalTask(callback, 1).start();
    }
}
