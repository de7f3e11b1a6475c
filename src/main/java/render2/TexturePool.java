/*
 * A process-wide pool of 20 ExternalTexture objects, created up front with no GL resources.
 * Lookups scan the list under the pool's monitor, either by matching SurfaceTexture or by the
 * frame-available flag.
 */
package render2;

import android.graphics.SurfaceTexture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TexturePool {

    public List<ExternalTexture> textures = null;
    public final AtomicInteger count = new AtomicInteger(0);

    public TexturePool() {
        textures = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            textures.add(new ExternalTexture());
        }
        count.set(20);
    }

    public static TexturePool getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new list, so callers can iterate it while the flags change.
     */
    public synchronized List<ExternalTexture> getFrameAvailableTextures() {
        List<ExternalTexture> list = new ArrayList<>();
        for (int i = 0; i < textures.size(); i++) {
            ExternalTexture texture = textures.get(i);
            if (texture.isFrameAvailable()) {
                list.add(texture);
            }
        }
        return list;
    }
    /**
     * surfaceTexture must be non-null. Entries that were never initialised hold a null
     * SurfaceTexture and never match.
     */
    public synchronized ExternalTexture findByTexture(SurfaceTexture surfaceTexture) {
        for (int i = 0; i < textures.size(); i++) {
            ExternalTexture texture = textures.get(i);
            if (surfaceTexture.equals(texture.getSurfaceTexture())) {
                return texture;
            }
        }
        return null;
    }


    /**
     * Declared after the methods but set when the class loads, so getInstance returns it once
     * loading has finished.
     */
    public static final TexturePool INSTANCE = new TexturePool();

}
