// Stand-in for the libNLE5x engine's clip factory (com.cydalin.jni.NativeClipFactory): hands out clip handles, renders nothing.
package com.cydalin.jni;

import java.util.concurrent.atomic.AtomicLong;

public class NativeClipFactory {
    private static final AtomicLong sNextRef = new AtomicLong(1);

    static long newRef() {
        return sNextRef.getAndIncrement();
    }

    public static NativeMediaClip createNativeMediaClip(String path) {
        return new NativeMediaClip(newRef());
    }

    public static void releaseClip(long ref) {
    }

    public static void setProjectFrameRate(NativeClipComposite composite, int frameRate) {
        if (composite != null) composite.setFrameRate(frameRate);
    }

    public static void setProjectSize(NativeClipComposite composite, int width, int height) {
        if (composite != null) composite.setSize(width, height);
    }
}
