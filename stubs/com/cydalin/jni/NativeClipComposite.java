// Stand-in for the libNLE5x engine's composite clip (com.cydalin.jni.NativeClipComposite): keeps its child clips, renders nothing.
package com.cydalin.jni;

import com.cydalin.mid.base.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeClipComposite extends NativeClip {
    /** The project sizes, by native handle: every wrapper of one handle sees the same size. */
    private static final Map<Long, Size> sSizes = new ConcurrentHashMap<>();
    private final List<NativeClip> mClips = new ArrayList<>();
    private int mBackgroundColor;
    private int mFrameRate;

    public NativeClipComposite(long nativeRef) {
        super(nativeRef);
    }

    public void addClip(NativeClip clip) {
        if (clip != null) mClips.add(clip);
    }

    /** The form that takes the child's native reference. */
    public void addClip(long nativeRef) {
        mClips.add(new NativeClip(nativeRef));
    }

    /** The form with an argument (callers pass null): clears every child. */
    public void removeAllClip(Object unused) {
        removeAllClip();
    }

    public void removeClip(NativeClip clip) {
        mClips.remove(clip);
    }

    public void removeAllClip() {
        mClips.clear();
    }

    public List<NativeClip> getClips() {
        return mClips;
    }

    public void update() {
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    void setSize(int width, int height) {
        sSizes.put(getNativeRef(), new Size(width, height));
    }

    /** The size set on the project of this handle, or null. */
    static Size getSize(long nativeRef) {
        return sSizes.get(nativeRef);
    }
}
