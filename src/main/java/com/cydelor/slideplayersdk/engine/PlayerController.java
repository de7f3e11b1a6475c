/*
 * Runs slide playback by linking a PlaybackController, which handles timing and state, to a
 * PreviewManager, which renders, and reports lifecycle events to a PlayerCallback. The callback
 * also supplies the GL task queue and the render thread. Loading goes from loadResJson to
 * loadProject, then startPrepare; playback then calls back into onStateChanged, onPlayProgress,
 * onSeekTime and onHoldSeek. Progress and seek work is posted to opQueue as events 10 and 20, and
 * each post first removes pending ones so only the newest position renders. Threads hand off
 * through the volatile flags and through wait helpers that post a task to the GL queue and then
 * poll until it has run.
 */
package com.cydelor.slideplayersdk.engine;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.cydelor.slideplayersdk.manager.SPConfigManager;
import com.cydelor.slideplayersdk.param.SPResParam;
import eventqueue.EventQueue;
import zendato.listener.PlayerCallback;
import app.log2.Logger;
import player.ZendaToBase;
import slide.provider.ResourceProvider;
import app.slide.ResChangeInfo;
import app.slide.SlideInfo;
import melrivel.LayerInfo;
import app.util4.ThreadUtil;

import java.util.concurrent.Callable;

public final class PlayerController extends ZendaToBase
        implements PlaybackController.PlaybackListener, PreviewManager.PreviewCallback {

    private static final String TAG = "SPController";

    public final PreviewManager renderer;
    public final PlaybackController playback;
    public final EventQueue opQueue;
    public final ResourceProvider resourceDecoder;
    public SlideInfo project;

    public PlayerCallback callback;
    /**
     * Volatile because these flags are written by tasks on the GL queue or by destroy, and are
     * read from other threads.
     */
    public volatile boolean glInited;
    public volatile boolean destroyed;
    public volatile boolean prepared;

    /**
     * Recorded only while the renderer is inactive; startPrepare uses it once and then resets it
     * to 0.
     */
    public long initStartTime;
    /**
     * A size of (0,0) means no resize is pending; a requested size waits here until the renderer
     * is active.
     */
    public final Point pendingSize = new Point();

    public PlayerController(Context context) {
        context = context.getApplicationContext();
        resourceDecoder = new ResourceProvider(context);
        playback = new PlaybackController(this);
        opQueue = new EventQueue();
        renderer = new PreviewManager(context, this);
    }

    /**
     * Does nothing without a callback. States 1 to 5 map to callback methods; any other state is
     * only logged. Every state except 100 indexes the names array, so it must fall inside that
     * array.
     */
    public final void notifyLifecycle(int state) {
        if (callback == null) {
            return;
        }

        // 100 signals that the resources have been loaded
        if (state == 100) {
            Logger.debug(TAG, "lifecycle onLoadResFinish");
            callback.onPause();
            return;
        }
        Logger.debug(TAG,"lifecycle on" + PlaybackController.StateNames.names[state]);
        switch (state) {
            case 1:
                callback.onStart();
                break;
            case 2:
                callback.onBuffering();
                break;
            case 3:
                callback.onPrepared();
                break;
            case 4:
                callback.onStop();
                break;
            case 5:
                callback.onDestroy();
                break;
            default:
                break;
        }
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void postRunnable(Runnable runnable) {
        postToGl(runnable);
    }

    /**
     * Sizes with a zero or negative side are ignored. A valid size is applied at once when
     * possible; otherwise it stays pending for the next tryRender.
     */
    public void setViewSize(Point size) {
        if (size.x > 0 && size.y > 0) {
            pendingSize.set(size.x, size.y);
            applyPendingSize();
        }
    }

    /**
     * The pending size is applied after a frame is produced and before drawToScreen, so the draw
     * uses the new surface size.
     */
    public boolean tryRender(long newTime) {
        if (destroyed || !renderer.isActive()) {
            return false;
        }

        boolean rendered = renderFrame(newTime);
        if (rendered) {
            applyPendingSize();
            renderer.getRenderConfig().drawToScreen();
        }
        return rendered;
    }

    /**
     * Until GL is initialised, progress is not reported and the result is false; cost measures
     * only the hasFrameAt check.
     */
    public final boolean renderFrame(long progress) {
        if (destroyed || !renderer.isActive()) {
            return false;
        }

        long start = System.currentTimeMillis();
        boolean rendered = false;
        if (glInited) {
            if (callback != null) {
                callback.onProgress(progress);
            }
            rendered = renderer.hasFrameAt(progress);
        }

        long cost = System.currentTimeMillis() - start;
        Logger.verbose(TAG, "render frame: " + progress + ", isSeeking: " + playback.isSeeking() + ", cost-time: " + cost);
        return rendered;
    }

    @Override
    public SPConfigManager getConfig() {
        return renderer.getConfig();
    }

    @Override
    public void holdSeek(boolean hold) {
        if (!renderer.isActive()) {
            return;
        }
        playback.holdSeek(hold);
    }

    @Override
    public void setInitStartTime(long timeMs) {
        if (!renderer.isActive()) {
            initStartTime = timeMs;
            Logger.info(TAG, "lifecycle initStartTime " + initStartTime);
        }
    }

    public final void applyPendingSize() {
        // The pending size is cleared after it is applied, so later calls do not resize again.
        if (renderer.isActive() && pendingSize.x > 0 && pendingSize.y > 0) {
            renderer.setSurfaceSize(pendingSize.x, pendingSize.y);
            pendingSize.set(0, 0);
        }
    }

    /**
     * glInit runs on every active call, but the callback is told only on the first change of
     * glInited from false to true.
     */
    public final void initGl() {
        if (renderer.isActive()) {
            renderer.glInit();
            if (!glInited) {
                Logger.info(TAG, "lifecycle-glInit");
                glInited = true;
                if (callback != null) {
                    callback.onRelease();
                }
            }
        }
    }

    /**
     * glUnInit always runs; the callback is notified only if GL was marked initialised.
     */
    public void releaseGl() {
        renderer.glUnInit();
        if (glInited) {
            Logger.info(TAG, "lifecycle-glUnInit");
            glInited = false;
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    public void onActivePause() {
        Logger.info(TAG, "lifecycle-onActivePause");
        playback.onActivePause();
    }

    public void onActiveResume() {
        Logger.info(TAG, "lifecycle-onActiveResume");
        playback.onActiveResume();
    }

    public final boolean isListenerReady() {
        return callback != null && callback.isReady();
    }

    /**
     * Posts initGl to the GL queue, then blocks until the flag is set or the listener is no longer
     * ready. With no callback the task is dropped, but isListenerReady is false too, so the wait
     * ends at once.
     */
    public final void waitGlInit() {
        if (!glInited) {
            long start = System.currentTimeMillis();
            postToGl(new Runnable() {
                @Override
                public void run() {
                    initGl();
                }
            });
            ThreadUtil.waitUntil(5, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return glInited || !isListenerReady();
                }
            });
            Logger.error(TAG, "lifecycle waitGLInit cost: " + (System.currentTimeMillis() - start));
        }
    }

    public final void waitGlUnInit() {
        if (glInited) {
            postToGl(new Runnable() {
                @Override
                public void run() {
                    releaseGl();
                }
            });
        }
        // A one-element array because the anonymous Runnable can capture only effectively final
        // locals, yet must report back.
        final boolean[] complete = { false };
        // The marker is posted after any release task; the wait ends when the marker has run or
        // the listener stops being ready.
        postToGl(new Runnable() {
            @Override
            public void run() {
                complete[0] = true;
            }
        });
        long start = System.currentTimeMillis();
        ThreadUtil.waitUntil(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return complete[0] || !isListenerReady();
            }
        });
        Logger.error(TAG, "lifecycle waitGLUnInit cost: " + (System.currentTimeMillis() - start));
    }

    /**
     * prepared is set by a task on the GL queue rather than directly, so the wait lasts until the
     * GL thread has run that task.
     */
    public final void waitPrepareFinish() {
        if (!prepared) {
            long start = System.currentTimeMillis();
            postToGl(new Runnable() {
                @Override
                public void run() {
                   prepared = true;
                }
            });
            ThreadUtil.waitUntil(5, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return prepared || !isListenerReady();
                }
            });
            Logger.error(TAG, "lifecycle waitPrepareFinish cost: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * An empty array used only as a lock object for waitFor and notify; destroy wakes every thread
     * waiting on it.
     */
    public final byte[] renderBuffer = new byte[0];

    // Waits at most 300 ms until the GL thread has passed the posted marker.
    public final void renderFinish(final long timeMs) {
        // Skipped after destroy or when the renderer is not aligned, so no wait happens.
        if (destroyed || !renderer.isAligned()) {
            return;
        }
        postToGl(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.notifyObject(renderBuffer);
            }
        });

        long start = System.currentTimeMillis();
        ThreadUtil.waitFor(renderBuffer, 300);
        Logger.verbose(TAG, "render finish frame: " + timeMs + ", cost: " + (System.currentTimeMillis() - start));
    }

    /**
     * Rendering runs on the callback's render thread; without a callback the request is dropped.
     */
    public final void notifyRender(final long progress) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                tryRender(progress);
            }
        };
        if (callback != null) {
            Logger.verbose(TAG, "notifyRender, time " + progress);
            callback.runOnRenderThread(task);
        }
    }

    public final void notifyBeforeSeek() {
        if (callback != null) {
            callback.onResume();
        }
    }

    /**
     * Tasks are silently dropped when there is no callback.
     */
    public final void postToGl(Runnable task) {
        if (callback != null) {
            callback.postTask(task);
        }
    }

    public int handleOperation(LayerInfo layer) {
        return renderer.handleOp(layer);
    }

    @Override
    public void setLayerDrawArea(int layerId, RectF roi) {
        renderer.setLayerCrop(layerId, roi);
    }

    @Override
    public void setLayerVisible(int layerId, boolean visible) {
        renderer.getRenderConfig().setLayerVisible(layerId, visible);
    }

    @Override
    public void applyResChange(ResChangeInfo info){
        renderer.applyResChange(info);
    }

    public void loadResFromDir(String resDir, String fileName, boolean encrypt) {
        String resPath = resDir + "/" + fileName;
        Logger.verbose(TAG, "res json path: " +resPath + ", encrypt: " + encrypt);
        // The encrypt flag becomes decode mode 1 when true and 0 when false.
        String resJson = resourceDecoder.decodeStr(resPath, encrypt ? 1 : 0);
        Logger.verbose(TAG, "res json: " + resJson);
        loadResJson(resDir, resJson, encrypt);
    }

    public void loadResJson(String resDir, String resJson, boolean encrypt) {
        Logger.verbose(TAG, "res json string: " +resJson);
        // An empty JSON string is only logged; loading still goes ahead unless the controller is
        // destroyed.
        if (TextUtils.isEmpty(resJson)) {
            Logger.error(TAG, "res json is null!");
        }
        if (destroyed) {
            return;
        }
        renderer.loadProject(resDir, resJson, encrypt);
        project = renderer.getProject();
        // The resources-loaded event goes out before prepare starts, so the callback hears about
        // loading before any state change.
        notifyLifecycle(100);
        startPrepare();
    }

    public final void startPrepare() {
        Logger.debug(TAG, "lifecycle op prepare");
        // Milliseconds per frame: 30 fps gives about 33.3, and a zero or negative fps falls back
        // to 25, giving 40.
        float duration = 1000f / (project.getFps() > 0 ? project.getFps() : 25);
        playback.prepare(project.getLifetime(), (int)initStartTime, duration);
        // Cleared so that a later prepare starts from 0 unless a new start time is set.
        initStartTime = 0;
    }

    @Override
    @Deprecated
    public void setSeqImageLimit(int count) {
        //NOOP
    }

    @Override
    public void seekTo(float timeMs) {
        // The cast truncates the fraction, so 1234.9 becomes 1234.
        playback.seekTo((long) timeMs);
    }

    @Override
    public void play() {
        Logger.debug(TAG, "lifecycle op play");
        // Being already playing is only logged; play is still forwarded, unlike resume, which
        // returns early.
        if (playback.isPlaying()) {
            Logger.debug(TAG, "lifecycle op play: current is playing");
        }
        playback.play();
    }

    @Override
    public int getPlayState() {
        return playback.getPlayState();
    }

    @Override
    public void stop() {
        Logger.debug(TAG, "lifecycle op stop");
        // Stopping twice is a no-op.
        if (playback.getPlayState() == PlaybackController.STATE_STOPPED) {
            Logger.debug(TAG, "lifecycle op stop: current is stopped");
            return;
        }
        playback.stop();
    }

    @Override
    public boolean isSeeking() {
        return playback.isSeeking();
    }

    @Override
    public void pause() {
        Logger.debug(TAG, "lifecycle op pause");
        if (playback.getPlayState() == PlaybackController.STATE_PAUSED) {
            Logger.debug(TAG, "lifecycle op pause: current is paused");
            return;
        }
        playback.pause();
    }

    @Override
    public void resume() {
        Logger.debug(TAG, "lifecycle op resume");
        if (playback.isPlaying()) {
            Logger.debug(TAG, "lifecycle op resume: current is playing");
            return;
        }
        playback.resume();
    }

    /**
     * Ignored before a project is loaded, after destroy, or when the listener is not ready. State
     * 1 blocks the calling thread through the GL-init and prepare waits before any auto-play.
     * States 2 to 5 map to renderer play, resume, pause and stop.
     */
    @Override
    public void onStateChanged(PlaybackController module, int state, boolean releaseOnStop) {
        if (project == null || !isListenerReady() || destroyed) {
            return;
        }
        if (state == 1) {
            long start = System.currentTimeMillis();
            long timeMs = module.alignToFrame(module.getStartTime());
            waitGlInit();
            // The audio is seeked to the aligned start before the first frame is requested, so
            // sound and picture begin at the same time.
            renderer.seekAllAudioFrame(timeMs);
            notifyRender(timeMs);
            waitPrepareFinish();
            Logger.error(TAG, "lifecycle op prepare Finish cost: " + (System.currentTimeMillis() - start));
            SPConfigManager config = getConfig();
            if (config != null && config.isAutoPlay()) {
                // A start of 1200 ms goes through play, and a start of 0 goes through resume.
                if (timeMs > 0) {
                    play();
                } else {
                    resume();
                }
            }
        }
        if (state == 2) {
            renderer.play();
        }
        if (state == 3) {
            renderer.resume();
        }
        if (state == 4) {
            renderer.pause();
        }
        if (state == 5) {
            renderer.stop();
        }

        // Changes made with releaseOnStop set are not passed on to the callback.
        if (!releaseOnStop) {
            notifyLifecycle(state);
        }
    }

    @Override
    public void onPlayProgress(PlaybackController module, long timeMs) {
        if (project == null || !isListenerReady() || destroyed) {
            return;
        }
        // Pending progress and seek events are dropped first, so a backlog renders only the newest
        // position.
        opQueue.removeEvents(10, 20);
        renderer.setAudioTime(timeMs);
        // With a lifetime of 5000 ms, a time of 5000 takes this branch: restart when looping,
        // otherwise stop. Nothing is rendered for it.
        if (timeMs >= project.getLifetime()) {
            if (getConfig().isLoop()) {
                playback.restart();
            } else {
                playback.stop();
            }
        } else {
            final long alignedTime = module.alignToFrame(timeMs);
            opQueue.postEvent(10, new Runnable() {
                @Override
                public void run() {
                    notifyBeforeSeek();
                    renderer.seek(alignedTime);
                    notifyRender(alignedTime);
                    renderFinish(alignedTime);
                }
            });
        }
        if (callback != null) {
            // The time is reported in every branch, including the end of playback.
            callback.onSeek(timeMs);
        }
    }

    @Override
    public void onHoldSeek(PlaybackController module, boolean hold) {
        if (destroyed || project == null) {
            return;
        }
        Logger.info(TAG, "lifecycle op holdSeek " + hold);
        // Holding only tells the renderer. Releasing re-renders the aligned start time when
        // playback is not running, so a paused view shows the current frame.
        if (hold) {
            Logger.error(TAG, "hold seek");
            renderer.holdSeek(true);
        } else {
            final long timeMs;
            long start = System.currentTimeMillis();
            renderer.holdSeek(false);
            Logger.error(TAG, "lifecycle release holdSeek cost time : " + (System.currentTimeMillis() - start));

            Logger.error(TAG, "lifecycle holdSeek finish");
            if (!module.isPlaying()) {
                timeMs = module.alignToFrame(module.getStartTime());
                opQueue.postEvent(10, new Runnable() {
                    @Override
                    public void run() {
                        notifyBeforeSeek();
                        renderer.seek(timeMs);
                        notifyRender(timeMs);
                        renderFinish(timeMs);
                    }
                });
            }
        }
    }

    @Override
    public void onSeekTime(PlaybackController module, long timeMs) {
        if (destroyed || project == null) {
            return;
        }
        // Uses event 20 and renderer.seekTo, while progress uses event 10 and renderer.seek; both
        // kinds are cleared first so only this seek is pending.
        opQueue.removeEvents(10, 20);

        final long alignedTime = module.alignToFrame(timeMs);
        opQueue.postEvent(20, new Runnable() {
            @Override
            public void run() {
                notifyBeforeSeek();
                renderer.seekTo(alignedTime);
                notifyRender(alignedTime);
                renderFinish(alignedTime);
            }
        });
    }

    @Override
    public void setCanvasSize(int width, int height) {
        renderer.setViewSize(width, height);
    }

    @Override
    public void onError(int errorCode, String msg) {
        Logger.error(TAG, "errorCode: " + errorCode + ", msg: " + msg);
        if (callback != null) {
            callback.onError(errorCode, msg);
        }
    }

    @Override
    public void destroy() {
        Logger.info(TAG, "lifecycle op destroy");
        // destroyed is set first so that callbacks still in flight return early. Waiters on
        // renderBuffer are woken so they do not sit out the full 300 ms. callback is cleared last
        // because waitGlUnInit posts its tasks through it.
        destroyed = true;
        playback.release();
        opQueue.clearEvents();
        ThreadUtil.notifyAllObject(renderBuffer);
        opQueue.shutdown();

        waitGlUnInit();
        renderer.destroy();
        project = null;
        prepared = false;
        callback = null;
    }

    @Override
    public SlideInfo getProject() {
        return project;
    }

    @Override
    public void replaceRes(SPResParam res) {
        renderer.updateResource(res);
    }

    @Override
    @Deprecated
    public int handleOperationCode(int opCode) {
        // Builds a layer that has only its type set; types 5 and 7 go to the renderer's handleOp,
        // and every other type returns -1.
        LayerInfo layer = new LayerInfo();
        layer.type = opCode;
        if (opCode == 5 || opCode == 7) {
            return handleOperation(layer);
        }
        return -1;
    }
}
