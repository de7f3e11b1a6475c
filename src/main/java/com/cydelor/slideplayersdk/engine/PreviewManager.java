/*
 * Runs preview playback for a slide project. It keeps one AudioEngine per audio layer and one
 * VideoEngine per video layer, and routes playback calls, settings changes and seeks to them.
 * loadProject tears down every engine and builds new ones from the project's layers. Video engines
 * for preloaded layers go into an aligned map, and all others go into an unaligned map; allLayers
 * holds the entries of both. On each sync, unaligned engines load only while the time is near
 * their range and are recycled once it leaves. Aligned engines are seeked together, and the sync
 * waits for their frames before rendering. Posted work runs through the host callback, and engine
 * releases run on a private event queue.
 */
package com.cydelor.slideplayersdk.engine;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import control.PlayControl;
import eventqueue.EventQueue;
import frame.buffer.ImageFrame;
import layertype.LayerTypeNames;
import layertype.LayerTypeUtils;
import listener.ResultCallback;
import app.log2.Logger;
import media.PtsInfoReader;
import app.render.GlRunner;
import app.slide.SlideInfo;
import app.slide.SlideInfo.SlideLayer;
import melrivel.LayerParam;
import melrivel.ParamConverter;
import zendato.AudioEngine;
import zendato.FrameCallback;
import zendato.LayerId;
import zendato.VideoEngine;
import sync.Latch;
import app.util4.AssetUtil;

import com.cydelor.slideplayersdk.param.SPImageFrameParam;
import com.cydelor.slideplayersdk.param.SPKVParam;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.param.SPVideoParam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

public class PreviewManager extends BaseController implements PlayControl, GlRunner, ResultCallback<VideoEngine> {
    private final PreviewCallback callback;
    private final EventQueue taskRunner = new EventQueue();
    /**
     * Engines of preloaded layers; alignLockLayers seeks them together and waits on a latch for
     * their frames.
     */
    private final ConcurrentHashMap<LayerInfo, VideoEngine> alignLayers;
    /**
     * Engines of non-preloaded layers; they load lazily as the time enters their window and are
     * replaced by fresh engines when it leaves.
     */
    private final ConcurrentHashMap<LayerInfo, VideoEngine> unalignLayers;
    /**
     * Holds every entry of the two video maps; used for bulk play, pause, resume, mute, log-level
     * and release calls.
     */
    private final ConcurrentHashMap<LayerInfo, VideoEngine> allLayers;
    private final ConcurrentHashMap<LayerId, AudioEngine> audioPlayers;
    /**
     * Becomes true once any preloaded layer gets an engine; only loadProject resets it, so
     * removing aligned engines leaves it set.
     */
    private boolean hasAlignLayer;
    /**
     * Used as the monitor for the audio loops in seekAllAudioFrame and updateResource.
     */
    private final byte[] lock = new byte[1];

    public interface PreviewCallback {
        void postRunnable(Runnable runnable);

        void onError(int error, String msg);
    }

    public PreviewManager(Context ctx, PreviewCallback callback) {
        super(ctx);
        this.callback = callback;
        alignLayers = new ConcurrentHashMap<>();
        unalignLayers = new ConcurrentHashMap<>();
        allLayers = new ConcurrentHashMap<>();
        audioPlayers = new ConcurrentHashMap<>();
        // The config reports the name of the changed setting as a String; other argument types are
        // ignored.
        config.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (arg instanceof String) {
                    applySetting((String) arg);
                }
            }
        });
    }

    /**
     * Each setting name is checked on its own; an unknown name changes nothing.
     */
    private void applySetting(String config) {
        if (TextUtils.equals(config, "soundOff")) {
            setSoundOff(this.config.isSoundOff());
        }
        if (TextUtils.equals(config, "logLevel")) {
            setLogLevel(this.config.getLogLevel());
        }
        if (TextUtils.equals(config, "playVolume")) {
            setPlayVolume(this.config.getPlayVolume());
        }
        if (TextUtils.equals(config, "audioMode")) {
            setAudioMode(this.config.getAudioMode());
        }
        if (TextUtils.equals(config, "showWatermark")) {
            this.renderConfig.showWatermark(this.config.isShowWatermark());
        }
    }

    @Override
    public void onResult(VideoEngine videoEngine, int errorCode, String errorMsg) {
        Logger.info("PreviewManager", "decode engine onError:" + errorCode);
        callback.onError(errorCode, errorMsg);
    }

    private void createLayers() {
        List<SlideLayer> layers = project.getLayers();
        for (SlideLayer data : layers) {
            final int type = data.getTypeCode();
            String path = data.getPath();
            Logger.debug("PreviewManager", "layer type:" + data.getType() + " res path : " + path);
            LayerId layerKey = new LayerId(data.getIndex(), type);
            // frameCount ends up as the largest layer index seen across all layers.
            frameCount = Math.max(frameCount, data.getIndex());
            // Type 5 layers become audio players; any other layer is set up only when
            // registerNativeView accepts its key.
            if (type == 5) {
                createAudioPlayer(layerKey, path);
            } else if (renderConfig.registerNativeView(layerKey)) {
                // A resource layer is loaded into the render config first; a video engine is then
                // made for each LayerInfo that getVideoParams returns for this key.
                if (LayerTypeUtils.isResourceType(type)) {
                    renderConfig.loadResource(layerKey, path, loop);
                    SPResParam textParam = ParamConverter.toTextParam(data);
                    this.renderConfig.applyResParam(textParam);
                    this.renderConfig.setViewRoi(layerKey, data.getNormalizedRect());
                    List<LayerInfo> layerInfos = this.renderConfig.getVideoParams(layerKey);
                    for (LayerInfo info : layerInfos) {
                        createLayerPlayer(info);
                    }
                } else if (LayerTypeUtils.isOverlayType(type)) {
                    // Overlay layers get one LayerInfo that spans from 0 to lifetime + 100, so
                    // their window covers the whole project; the bare-key constructor gives
                    // resType 1, so createLayerPlayer sets their source at once.
                    LayerInfo data2 = new LayerInfo(layerKey);
                    data2.startTime = 0.0f;
                    data2.endTime = project.getLifetime() + 100;
                    data2.path = path;
                    createLayerPlayer(data2);
                }
                this.renderConfig.setBlendMode(layerKey, data.getBlend());
            }
        }
        // Sources are applied only after all layers exist, and the manager is marked active last.
        applySource();
        this.active = true;
    }


    @Override
    public void holdSeek(boolean hold) {
        // Mutes every video engine while the hold is on and unmutes them when it is released.
        for (VideoEngine item : allLayers.values()) {
            if (item != null) {
                item.setMuted(hold);
            }
        }
    }

    @Override
    public int handleOperation(melrivel.LayerInfo layer) {
        LayerParam param = new LayerParam();
        param.type = layer.type;
        // The operation's text field is used as the audio path.
        param.path = layer.text;
        return addLayer(param);
    }

    // Only audio layers (type 5) can be added; an existing audio player just gets the new source.
    @Override
    public int addLayer(LayerParam param) {
        if (project == null) {
            return -1;
        }
        if (param.type != 5) {
            return -1;
        }
        // The loop leaves player and layerKey at the last entry the iterator yields; with a single
        // audio layer, that layer is reused.
        Iterator<LayerId> iterator = audioPlayers.keySet().iterator();
        AudioEngine player = null;
        LayerId layerKey = null;
        while (iterator.hasNext()) {
            layerKey = iterator.next();
            player = audioPlayers.get(layerKey);
        }
        if (player != null) {
            if (!TextUtils.isEmpty(param.path)) {
                player.changeSource(param.path);
            }
        } else {
            // A null or empty path becomes "" for the new player.
            String path = TextUtils.isEmpty(param.path) ? "" : param.path;
            // A new audio layer takes its id from nextFrame and is also added to the project as a
            // type 5 layer.
            layerKey = new LayerId(nextFrame(), 5);
            createAudioPlayer(layerKey, path);
            SlideLayer layer = project.createLayer(layerKey.id, LayerTypeNames.nameOf(5), 5, 0);
            project.addLayer(layer);
        }
        return layerKey.id;
    }

    @Override
    public void seekTo(float time) {
        Logger.warn("PreviewManager", "operation-seekTo: " + time);
        for (AudioEngine engine : audioPlayers.values()) {
            engine.seekTo(time);
        }
        syncLayers((long) time, true);
    }

    /**
     * Syncs all layers with the seeking flag off, so engines use plain seeks and the aligned wait
     * uses the shorter timeout.
     */
    public void seek(long dstTime) {
        syncLayers(dstTime, false);
    }

    public void seekAndRender(long dstTime) {
        // While the sync runs, unaligned engines other than type 3 loop with repeat count 2;
        // afterwards they return to no looping and repeat count 1.
        setSeeking(true);
        syncLayers(dstTime, false);
        setSeeking(false);
    }

    public void seekAllAudioFrame(long dstTime) {
        synchronized (lock) {
            for (AudioEngine player : audioPlayers.values()) {
                player.seekTo(dstTime);
            }
        }
        seekAndRender(dstTime);
    }

    private void alignLockLayers(final long frameTime, final boolean isSeeking) {
        // Nothing to wait for when no layer is preloaded.
        int alignLayerSize = alignLayers.size();
        if (alignLayerSize == 0) {
            return;
        }
        final long start = System.currentTimeMillis();
        final List<Runnable> renders = new ArrayList<>(alignLayerSize);

        int seekCnt = 0;
        // The latch counts every aligned entry, including ones skipped below; the shortfall is
        // released after the loop.
        final Latch latch = new Latch(alignLayerSize);
        for (final LayerInfo layer : alignLayers.keySet()) {
            final VideoEngine engine = alignLayers.get(layer);
            if (engine == null) {
                continue;
            }

            // Layers with a negative target time or an engine that is not ready are skipped and
            // not counted in seekCnt.
            final long dstTime = renderConfig.getVideoTimeStamp(layer, frameTime);
            final boolean seeking = engine.isReady() && dstTime >= 0;
            if (!seeking) {
                continue;
            }
            seekCnt++;
            // Each seeked engine counts the latch down once, when it reports the requested frame.
            FrameCallback frameCallback = new FrameCallback() {
                @Override
                public void run() {
                    Logger.debug("PreviewManager", "align lock arrive layerId: " + layer.layerId + ", frame: " + this.frameTime + ", dstTime: " + dstTime);
                    latch.countDown();
                }
            };
            // Seeking mode uses the aligned seek variant, and normal sync uses the plain one.
            if (!isSeeking) {
                engine.seekWithCallback(dstTime, frameCallback);
            } else {
                engine.seekAlignedWithCallback(dstTime, frameCallback);
            }
            // Rendering is deferred until after the wait, so frames are read only once the seeks
            // have arrived or the wait has timed out.
            renders.add(new Runnable() {
                @Override
                public void run() {
                    ImageFrame frame = engine.getCurrentFrame();
                    if (frame != null && frame.isEnabled()) {
                        renderConfig.updateFrameData(layer, frame);
                    }
                }
            });
        }
        if (seekCnt != 0) {
            Logger.info("PreviewManager", "align lock start, frame: " + frameTime + ", isSeeking: " + isSeeking);
            // layers that were skipped will never arrive, so release their share of the latch
            latch.countDownN(alignLayerSize - seekCnt);
            // The timeout is 550 in seeking mode and 250 otherwise; e.g. with 4 aligned entries of
            // which 3 were seeked, countDownN(1) leaves 3 counts for the callbacks.
            latch.await(isSeeking ? 550L : 250L);
            long cost = System.currentTimeMillis() - start;
            Logger.info("PreviewManager", "align lock end, frame: " + frameTime + ", cost: " + cost);
        }
        // Renders run after a timeout too; a layer whose frame is missing or disabled is left as
        // it was.
        for (Runnable runnable : renders) {
            runnable.run();
        }
        renders.clear();
    }


    private void syncUnalignedLayers(long frameTime, boolean isSeeking) {
        // Needs a loaded project, since the window is clipped to its lifetime.
        if (unalignLayers.isEmpty() || project == null) {
            return;
        }
        float diffTime;
        final float projectDuration = project.getLifetime();
        List<LayerInfo> removeLayers = new ArrayList<>();
        for (final LayerInfo layer : unalignLayers.keySet()) {
            final VideoEngine engine = unalignLayers.get(layer);
            if (engine == null) {
                continue;
            }
            // The active window is 200 before the start, clamped at 0, to 200 after the end,
            // clamped at the project length; e.g. start 1000, end 3000 and lifetime 2500 give
            // 800..2500.
            final float minStart = Math.max(layer.startTime - 200, 0);
            final float maxEnd = Math.min(layer.endTime + 200, projectDuration);
            // Used only in log lines; the array lookup throws if resType is outside 0..3.
            final String blendMode = LayerInfo.BlendModes.modeNames[layer.resType];
            // Returns the LayerInfo's shared frame-param instance, which is filled in again here.
            SPImageFrameParam frameParam = layer.toFrameParam();
            if (frameTime >= minStart && frameTime <= maxEnd) {
                if (!engine.isReady()) {
                    // While a not-yet-ready engine loads, its thumbnail is sent as an image
                    // resource so the layer shows something, except during a seek or when there is
                    // no thumbnail.
                    if (!isSeeking && !TextUtils.isEmpty(layer.thumbPath)) {
                        //dynamic add load thumb
                        frameParam.dataType = 1;
                        frameParam.path = layer.thumbPath;
                        this.renderConfig.applyResParam(frameParam);
                    }
                    // The source is set on the first sync inside the window, and play is posted
                    // rather than called on this thread.
                    String assetPath = AssetUtil.getAssetPath(appContext, layer.path);
                    engine.setDataSource(assetPath);
                    Logger.warn("PreviewManager", "unAlign Video load, from: " + blendMode + ", resId:" + layer.resId + ", curr: " + frameTime + ", diff: " + (frameTime - layer.startTime));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            engine.play();
                        }
                    });
                }
                // Playable span: the shorter of the engine's duration and the layer range clipped
                // to the project end; e.g. engine 4000, start 1000, end 3000, lifetime 2500 give
                // min(4000, 1500) = 1500.
                float vDuration = Math.min(engine.getDuration(), Math.min(projectDuration, layer.endTime) - layer.startTime);
                // Offset into the clip, clamped at 0 so the lead-in part of the window seeks to
                // the start; e.g. frameTime 900 with start 1000 gives 0.
                diffTime = Math.max(frameTime - layer.startTime, 0);
                if (!isSeeking) {
                    engine.seekTo(diffTime);
                } else {
                    engine.seekAligned(diffTime);
                }
                // A frame is pushed only while the offset is inside the playable span and the
                // engine is playing.
                if (diffTime <= vDuration && engine.isPlaying()) {
                    ImageFrame frame = engine.getCurrentFrame();
                    if (frame != null && frame.isEnabled()) {
                        renderConfig.updateFrameData(layer, frame);
                    }
                }
            } else if (engine.isReady()) {
                removeLayers.add(layer);
                Logger.warn("PreviewManager", "mutable Video remove, from: " + blendMode + ", resId:" + layer.resId + ", curr: " + frameTime + ", diff: " + (frameTime - layer.endTime));
            }
        }
        // Each leaving layer gets its engine released and a new, unloaded engine under the same
        // key, so it reloads when the time comes back into its window.
        if (!removeLayers.isEmpty()) {
            for (LayerInfo layerInfo : removeLayers) {
                removeLayer(layerInfo);
                createLayerPlayer(layerInfo);
            }

        }
    }

    /**
     * Unaligned layers sync first; the aligned wait follows, and a resume of all engines is posted
     * last.
     */
    private void syncLayers(long dstTime, boolean isSeeking) {
        syncUnalignedLayers(dstTime, isSeeking);
        alignLockLayers(dstTime, isSeeking);
        scheduleLayerUpdate(dstTime);
    }

    private void removeLayer(final LayerInfo layer) {
        // Only unaligned entries are removed here; aligned engines are untouched.
        final VideoEngine engine = unalignLayers.get(layer);
        if (engine == null) {
            return;
        }
        unalignLayers.remove(layer);
        allLayers.remove(layer);
        engine.setErrorListener(null);
        // The pause runs through the host callback, and the release itself is then queued on
        // taskRunner.
        post(new Runnable() {
            @Override
            public void run() {
                engine.pause();
                releaseLayerAsync(layer, engine);
            }
        });
    }

    public void updateResource(final SPResParam res) {
        Logger.debug("PreviewManager", res.toString());
        SPResParam newRes = res;
        synchronized (lock) {
            // Audio updates swap the source of every audio player and skip the render config.
            if (newRes.getResType() == 4) {
                for (AudioEngine player : audioPlayers.values()) {
                    player.changeSource(newRes.path);
                }
                return;
            }
        }
        // A type 3 update builds or replaces the video engine for that layer, then goes to the
        // render config as an image parameter.
        if (newRes.getResType() == 3) {
            SPVideoParam videoParam = (SPVideoParam) newRes;
            LayerInfo info = LayerInfo.fromVideoParam(videoParam);
            createLayerPlayer(info);
            newRes = ParamConverter.toImageParam(videoParam);
        } else if (newRes.getResType() == 1) {
            // A type 1 update removes the unaligned engine whose key matches the converted video
            // parameter; fromVideoParam gives that key resType 3.
            SPVideoParam videoParam = ParamConverter.toVideoParam(newRes);
            LayerInfo info = LayerInfo.fromVideoParam(videoParam);
            removeLayer(info);
        } else if (newRes.getResType() == 7) {
            SPKVParam kvParam = (SPKVParam) newRes;
        }
        renderConfig.applyResParam(newRes);
    }

    public void setAudioMode(int playMode) {
        for (AudioEngine player : audioPlayers.values()) {
            player.setPlayMode(playMode);
        }
    }

    public void setLayerCrop(int layerId, RectF cropRect) {
        if (project == null) {
            return;
        }
        // The project's rect changes only when the layer is found, but the render ROI is set in
        // either case.
        SlideLayer findLayer = project.findLayerByIndex(layerId);
        if (findLayer != null) {
            findLayer.setNormalizedRect(cropRect);
        }
        renderConfig.setRoiByLayerId(layerId, cropRect);
    }

    public void setViewSize(int width, int height) {
        renderConfig.setCanvasSize(width, height);
    }

    public void setSoundOff(boolean soundOff) {
        for (AudioEngine player : audioPlayers.values()) {
            player.setMute(soundOff);
        }
    }

    public void setSurfaceSize(int width, int height) {
        Logger.info("PreviewManager", "setSurfaceSize w: " + width + " h: " + height);
        renderConfig.setSurfaceRect(width, height);
    }

    private void setSeeking(boolean isSeeking) {
        for (LayerInfo layerInfo : unalignLayers.keySet()) {
            VideoEngine player = unalignLayers.get(layerInfo);
            // Type 3 engines keep their looping and repeat settings during seeks.
            if (player == null || layerInfo.resType == 3) {
                continue;
            }
            player.setLooping(isSeeking);
            player.setRepeatCount(isSeeking ? 2 : 1);
        }
    }

    public void setPlayVolume(float playVolume) {
        for (AudioEngine player : audioPlayers.values()) {
            player.setVolume(playVolume);
        }
    }

    public void setAudioTime(long audioTime) {
        for (AudioEngine player : audioPlayers.values()) {
            player.syncPosition(audioTime);
        }
    }

    private void scheduleLayerUpdate(long dstTime) {
        // The posted task resumes every video engine.
        post(new Runnable() {
            @Override
            public void run() {
                updateLayers();
            }
        });
    }

    @Override
    public void post(Runnable runnable) {
        // All posted work runs wherever the host chooses to run it.
        callback.postRunnable(runnable);
    }

    @Override
    public void destroy() {
        this.active = false;
        Logger.warn("PreviewManager", "lifecycle-destroy: " + this.hashCode());
        // Observers are removed first, so no setting change reaches engines while they are torn
        // down.
        this.config.deleteObservers();
        this.renderConfig.destroy();
        // Releases queued after this point would go to a queue that has been shut down; here
        // engines are released synchronously instead.
        this.taskRunner.shutdown();
        for (AudioEngine player : audioPlayers.values()) {
            player.destroy();
        }
        for (VideoEngine item : allLayers.values()) {
            item.release();
        }
        allLayers.clear();
        alignLayers.clear();
        unalignLayers.clear();
        audioPlayers.clear();
        this.active = false;
    }

    @Override
    public void setLogLevel(int level) {
        super.setLogLevel(level);
        Iterator<VideoEngine> engines = allLayers.values().iterator();
        while (engines.hasNext()) {
            VideoEngine videoEngine = engines.next();
            videoEngine.setOutputMode(level);
        }
    }

    @Override
    public void applyConfig(boolean config) {
        super.applyConfig(config);
        // Reads the project's size, so a project must already be loaded.
        this.renderConfig.setCanvasSize(this.project.getWidth(), this.project.getHeight());
    }

    @Override
    public void pause() {
        for (AudioEngine player : audioPlayers.values()) {
            player.pause();
        }
    }

    @Override
    public void play() {
        for (AudioEngine player : audioPlayers.values()) {
            player.play();
        }
    }

    @Override
    public void resume() {
        for (AudioEngine player : audioPlayers.values()) {
            player.resume();
        }
    }

    @Override
    public void stop() {
        for (AudioEngine player : audioPlayers.values()) {
            player.stop();
        }
    }

    private void createAudioPlayer(LayerId layerKey, String path) {
        // New audio players take the current mode, volume and mute settings before getting their
        // source.
        AudioEngine player = new AudioEngine(appContext.getApplicationContext());
        player.setPlayMode(config.getAudioMode());
        player.setVolume(config.getPlayVolume());
        player.setMute(config.isSoundOff());
        audioPlayers.put(layerKey, player);
        String assetPath = AssetUtil.getAssetPath(appContext, path);
        player.setSource(assetPath);
    }

    private void createLayerPlayer(LayerInfo layerInfo) {
        // Type 3 layers run without a frame cache, and any engine already stored under an equal
        // key in either map is retired first, so the new engine replaces it.
        boolean noFrameCache = layerInfo.resType == 3;
        if (noFrameCache) {
            removeLayer(layerInfo);
            final VideoEngine oldAligned = alignLayers.remove(layerInfo);
            if (oldAligned != null) {
                allLayers.remove(layerInfo);
                oldAligned.setErrorListener(null);
                final LayerInfo oldLayer = layerInfo;
                post(new Runnable() {
                    @Override
                    public void run() {
                        oldAligned.pause();
                        releaseLayerAsync(oldLayer, oldAligned);
                    }
                });
            }
        }
        String assetPath = AssetUtil.getAssetPath(appContext, layerInfo.path);
        VideoEngine engine = new VideoEngine(appContext, layerInfo.preloaded, noFrameCache);
        engine.setOutputMode(config.getLogLevel());
        engine.setErrorListener(this);
        engine.setEffect(this);
        // Preloaded engines get timestamp data read from the media file and repeat count 2, and
        // they join the aligned group.
        if (layerInfo.preloaded) {
            engine.setPtsInfo(PtsInfoReader.read(assetPath));
            engine.setRepeatCount(2);
            alignLayers.put(layerInfo, engine);
            hasAlignLayer = true;
        } else {
            unalignLayers.put(layerInfo, engine);
        }

        allLayers.put(layerInfo, engine);
        // Only type 1 and preloaded layers load at once; others wait until syncUnalignedLayers
        // sees the time inside their window.
        if (layerInfo.resType == 1 || layerInfo.preloaded) {
            engine.setDataSource(assetPath);
        }
    }

    private void releaseLayerAsync(final LayerInfo layer, final VideoEngine engine) {
        // Release runs on the event queue, off the caller's thread, and the log records how long
        // it took.
        taskRunner.post(new Runnable() {
            @Override
            public void run() {
                long s = System.currentTimeMillis();
                engine.release();
                long cost = (System.currentTimeMillis() - s);
                Logger.error("PreviewManager", "unAlign Video destroy, from: " + LayerInfo.BlendModes.modeNames[layer.resType] + ", resId:" + layer.resId + ", cost: " + cost);
            }
        });
    }

    public void glInit() {
        // GL resources are set up before any video engine starts playing; glUnInit below does the
        // reverse.
        this.renderConfig.initGL();
        for (VideoEngine engine : allLayers.values()) {
            engine.play();
        }
    }

    public Boolean hasFrameAt(long dstTime) {
        // True when the render config produces output for the given time.
        return renderConfig.render(dstTime) != null;
    }

    public void glUnInit() {
        Logger.warn("PreviewManager", "lifecycle-glUnInit");
        this.renderConfig.uninitGL();
        for (VideoEngine engine : allLayers.values()) {
            engine.pause();
        }
    }

    private void updateLayers() {
        for (VideoEngine layer : allLayers.values()) {
            layer.resume();
        }
    }

    public void loadProject(String dataPath, String configPath, boolean loop) {
        // Clears engines and state like destroy, but leaves the observers and taskRunner in place,
        // so the manager can load again.
        this.renderConfig.destroy();
        for (AudioEngine player : audioPlayers.values()) {
            player.destroy();
        }
        for (VideoEngine item : allLayers.values()) {
            item.release();
        }
        hasAlignLayer = false;
        alignLayers.clear();
        unalignLayers.clear();
        allLayers.clear();
        audioPlayers.clear();
        this.active = false;
        this.frameCount = 0;
        // The project must be set before the resolution, applyConfig and createLayers, which all
        // read it.
        this.project = new SlideInfo(dataPath, configPath);
        this.config.setTargetResolution(new Point(this.project.getWidth(), this.project.getHeight()));
        this.loop = loop;
        applyConfig(false);
        createLayers();
    }

    public boolean isAligned() {
        return hasAlignLayer;
    }
}
