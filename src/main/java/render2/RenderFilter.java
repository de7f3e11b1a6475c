/*
 * Pairs a GlFilter with the size it was built for and the timestamp of its last draw. init, draw
 * and release each run their GL work on the preview thread and block until it is done, making that
 * thread's surface current first. An interrupt is re-asserted on the caller; other failures are
 * only printed. timestamp is -1 until a draw completes and goes back to -1 on init and release.
 */
package render2;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import media.codec.VideoDecoder2;

public class RenderFilter {
    public GlFilter filter = null;
    public int width, height;
    public long timestamp = -1;

    /**
     * Valid only after init, since filter is null before that.
     */
    public int getTextureId() {
        return filter.getTextureId();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void init(final int width, final int height,final VideoDecoder2 decoder,final boolean isOes){
        // The GlFilter object is built on the caller's thread; only its GL setup runs on the
        // preview thread.
        this.filter = new GlFilter(isOes);
        this.width = width;
        this.height = height;
        this.timestamp = -1;
        try {
            RenderManager.getInstance().runOnPreviewThread(new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    RenderManager.getInstance().getThread().getSurface().makeCurrent();
                    filter.init(width, height,decoder);
                    return null;
                }
            });
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        }

    }
    public boolean matchesSize(int width, int height) {
        return width == this.width && height == this.height;
    }
    public void release(){
        this.timestamp = -1;
        try {
            RenderManager.getInstance().runOnPreviewThread(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The null check lets release run even when init was never called.
                    if(filter != null){
                        RenderManager.getInstance().getThread().getSurface().makeCurrent();
                        filter.release();
                    }
                    return null;
                }
            });
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        }
    }


    public void draw(final int fboId, final long timestamp){
        try {
            RenderManager.getInstance().runOnPreviewThread(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    RenderManager.getInstance().getThread().getSurface().makeCurrent();
                    filter.draw(fboId, width, height);
                    // Set only after filter.draw returns, so a failed draw leaves the previous
                    // timestamp.
                    RenderFilter.this.timestamp = timestamp;
                    return null;
                }
            });
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        }
    }


}
