// Stand-in for the libNLE5x render service thread (com.cydalin.jni.NLESvcRenderThread): an idle thread.
package com.cydalin.jni;

public class NLESvcRenderThread extends Thread {
    public NLESvcRenderThread() {
        super("NLESvcRenderThread");
        setDaemon(true);
    }

    @Override
    public void run() {
    }
}
