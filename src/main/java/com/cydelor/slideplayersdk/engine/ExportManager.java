/*
 * Coordinates the media sources behind a slide export. Audio layers are held as AudioSession
 * objects keyed by LayerId, and video and image layers as VideoExporter objects keyed by
 * LayerInfo, while drawing goes through the inherited renderConfig. setup parses the project,
 * registers each layer with the renderer, fills both maps and then marks the manager active.
 * During export, syncVideoFrame is called per timestamp to load, feed or release each video source
 * around its time window, createFrame renders the composited picture, and requestFrame streams
 * audio from one session. destroy releases everything and empties both maps.
 */
package com.cydelor.slideplayersdk.engine;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.slideplayersdk.param.SPImageFrameParam;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.param.SPVideoParam;

import app.slide.SlideInfo;
import app.util4.AssetUtil;
import frame.buffer.ByteFrame;
import frame.buffer.ImageFrame;
import glthread.TextureInfo;
import app.log2.Logger;
import media.codec.AudioDecoder2;
import slidelayer.LayerModes;
import layertype.LayerTypeUtils;
import melrivel.OperationInfo;
import melrivel.ParamConverter;
import zendato.AudioSession;
import zendato.LayerId;
import zendato.VideoExporter;
import zendato.listener.ResultCallback;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class ExportManager extends BaseController implements ResultCallback<VideoExporter> {
    private static final String TAG = "ExportManager";

    /**
     * Keyed by LayerInfo, so one render layer can own several exporters, one per entry that
     * getVideoParams returns; image layers get an entry here too.
     */
    public final HashMap<LayerInfo, VideoExporter> videoExporters = new HashMap<>();
    /**
     * Keyed by layer id and type; lookups by numeric id alone, as in hasLayer and updateLayerPath,
     * scan every key.
     */
    public final HashMap<LayerId, AudioSession> layerExporters = new HashMap<>();
    public final ErrorListener errorListener;


    /**
     * error callback
     */
    @Override
    public void onResult(VideoExporter player, int error, String errorString) {
        // Reached from every VideoExporter, because addVideoExporter registers this manager as its
        // callback; the exporter argument is dropped, so the listener gets only the code and
        // message.
        this.errorListener.onError(error, errorString);
    }

    public ExportManager(Context context, ErrorListener errorListener) {
        super(context);
        this.errorListener = errorListener;
    }

    public interface FrameCallback {
        void onFrame(ByteFrame frame);
    }

    public interface ErrorListener {
        void onError(int error, String errorString);
    }

    /**
     * Copies the target resolution and watermark flag into the renderer, then prepares each audio
     * session present at this moment; sessions added later are not prepared by this call.
     */
    public void applyOutputSettings() {
        int w = config.getTargetResolution().x;
        int h = config.getTargetResolution().y;
        this.renderConfig.showWatermark(this.config.isSaveWatermark());
        this.renderConfig.setCanvasSize(w, h);
        Collection<AudioSession> values = this.layerExporters.values();
        for (AudioSession session : values) {
            session.prepare();
        }
    }

    /**
     * Matches on the numeric id only, so every session whose LayerId carries that id, whatever its
     * type, gets the new path, resolved through AssetUtil as in addLayer.
     */
    public final void updateLayerPath(int layerId, String path) {
        Set<LayerId> keys = this.layerExporters.keySet();
        for (LayerId key : keys) {
            if (key.id == layerId) {
                AudioSession fragment = this.layerExporters.get(key);
                String assetPath = AssetUtil.getAssetPath(this.appContext, path);
                if (fragment != null) {
                    fragment.setSourcePath(assetPath);
                }
            }
        }
    }

    /**
     * Dispatches on resource type. Type 4 repoints an existing audio layer and is ignored when no
     * session has that id. Type 3 must be an SPVideoParam and adds a new video exporter. Types 1,
     * 5 and 6 go straight to the renderer, and any other type is ignored.
     */
    public void applyResParam(SPResParam resParam) {
        if (resParam.getResType() == 4) {
            if (hasLayer(resParam.layerId)) {
                this.updateLayerPath(resParam.layerId, resParam.path);
            }
        } else if (resParam.getResType() == 3) {
            LayerInfo layerInfo = LayerInfo.fromVideoParam((SPVideoParam) resParam);
            this.addVideoExporter(layerInfo);
        } else if (resParam.getResType() == 1) {
            renderConfig.applyResParam(resParam);
        } else if (resParam.getResType() == 5) {
            renderConfig.applyResParam(resParam);
        } else if (resParam.getResType() == 6) {
            renderConfig.applyResParam(resParam);
        }
    }

    /**
     * Destroys each audio session but leaves it in the map, so hasLayers still reports true
     * afterwards; only destroy empties the map.
     */
    public void flushLayers() {
        Collection<AudioSession> audioSessions = this.layerExporters.values();
        for (AudioSession sessions : audioSessions) {
            sessions.destroy();
        }
    }

    public void applyAudioParams(EncodeParam encodeParam) {
        if (this.layerExporters.isEmpty()) return;
        // The first session is the first in HashMap iteration order, not necessarily the first one
        // added.
        Collection<AudioSession> session = this.layerExporters.values();
        // only the first audio session is consulted
        for (AudioSession ses : session) {
            AudioInfo info = ses.getAudioInfo();
            // If that session has no audio info, encodeParam keeps its existing channel count and
            // sample rate.
            if (info == null) {
                break;
            }
            encodeParam.audio.channels = info.channels;
            encodeParam.audio.sampleRate = info.sampleRate;
            break;
        }
    }

    /**
     * Clears active first, then releases the renderer, every non-null video exporter and every
     * audio session, and only then empties both maps, so a later setup starts from empty maps.
     */
    public void destroy() {
        this.active = false;
        renderConfig.destroy();
        Collection<VideoExporter> exporters = videoExporters.values();
        for (VideoExporter exporter : exporters) {
            if (exporter != null) {
                exporter.release();
            }
        }
        Collection<AudioSession> playerFragments = this.layerExporters.values();
        for (AudioSession player : playerFragments) {
            player.release();
        }
        this.videoExporters.clear();
        this.layerExporters.clear();
    }

    /**
     * Handles only operation type 5, the same type setup turns into audio sessions; any other type
     * returns -1. The return value is the numeric id of the audio layer edited or created.
     */
    @Override
    public int handleOperation(melrivel.LayerInfo opType) {
        if (opType.type != 5) {
            return -1;
        }
        Set<LayerId> ids = this.layerExporters.keySet();
        LayerId id = null;
        AudioSession session = null;
        // The loop leaves id and session at the last entry in iteration order, so with several
        // audio layers the one edited is not picked by id.
        for (LayerId lid : ids) {
            id = lid;
            session = layerExporters.get(lid);
        }
        if (session != null) {
            // Non-empty text replaces the path exactly as given, without the AssetUtil resolution
            // that addLayer applies.
            if (!TextUtils.isEmpty(opType.text)) {
                session.setSourcePath(opType.text);
            }
        } else {
            String newPath = "";
            if (!TextUtils.isEmpty(opType.text)) {
                newPath = opType.text;
            }
            // With no session yet, a new audio layer gets its id from nextFrame() and the text, or
            // an empty path, and is added to both this manager and the project.
            id = new LayerId(nextFrame(), 5);
            addLayer(id, newPath);
            SlideInfo.SlideLayer layer = this.project.createLayer(id.id, LayerModes.getModeName(5), 5, 0);
            this.project.addLayer(layer);
        }
        return id.id;
    }

    @Override
    public void setLogLevel(int logLevel) {
        // The level is passed to every video exporter as well; audio sessions are not given it.
        super.setLogLevel(logLevel);
        Collection<VideoExporter> exporters = this.videoExporters.values();
        for (VideoExporter exporter : exporters) {
            exporter.setLogLevel(logLevel);
        }
    }

    public final void addLayer(LayerId layer, String path) {
        AudioSession session = new AudioSession(appContext);
        this.layerExporters.put(layer, session);
        // The path is resolved through AssetUtil before the session receives it.
        session.setSourcePath(AssetUtil.getAssetPath(appContext, path));
    }

    public final void addVideoExporter(LayerInfo layer) {
        // Each exporter reports errors back through onResult, and preloaded layers switch it to
        // mode 2. It is only created here; loading happens in syncVideoFrame.
        VideoExporter exporter = new VideoExporter(this.appContext);
        exporter.setCallback(this);
        if (layer.preloaded) {
            exporter.setMode(2);
        }
        this.videoExporters.put(layer, exporter);
    }

    public void pause() {
        Collection<AudioSession> exporters = this.layerExporters.values();
        for (AudioSession exporter : exporters) {
            exporter.pause();
        }
    }

    /**
     * Calls resume on every session, the same as resume() does.
     */
    public void startLayers() {
        Collection<AudioSession> sesses = this.layerExporters.values();
        for (AudioSession session : sesses) {
            session.resume();
        }
    }

    /**
     * Plays only the first session in iteration order, passing the project lifetime, and forwards
     * each decoded ByteFrame to the callback; with no audio layers it returns without calling
     * back.
     */
    public void requestFrame(final FrameCallback callback) {
        if (this.layerExporters.isEmpty()) return;
        Collection<AudioSession> results = this.layerExporters.values();
        AudioSession session = null;
        for (AudioSession res : results) {
            session = res;
            break;
        }
        if (session == null) return;

        session.play(this.project.getLifetime(), new AudioDecoder2.AudioSessionListener() {
            @Override
            public void onFrame(AudioDecoder2 audioSession, ByteFrame frame) {
                callback.onFrame(frame);
            }
        });
    }

    public void resume() {
        Collection<AudioSession> exporters = this.layerExporters.values();
        for (AudioSession exporter : exporters) {
            exporter.resume();
        }
    }

    /**
     * Returns the duration of the first session in iteration order, or 0 when there are no audio
     * layers.
     */
    public long getDuration() {
        Collection<AudioSession> resultsBean = this.layerExporters.values();
        for (AudioSession result : resultsBean) {
            return result.getAudioInfo().duration;
        }
        return 0;
    }

    public void finishVideos() {
        // GL is initialised in the renderer before any non-null video exporter is started.
        renderConfig.initGL();
        Collection<VideoExporter> collection = this.videoExporters.values();
        for (VideoExporter exporter : collection) {
            if (exporter != null) {
                exporter.start();
            }
        }
    }

    /**
     * Renders the scene at the timestamp before checking usage. Usage 1 wraps the rendered texture
     * at the full target size, usage 2 reads pixels into a YUV420 buffer, and any other usage
     * returns null after rendering.
     */
    public ImageFrame createFrame(long timestamp, int usage) {
        int w = config.getTargetResolution().x;
        int h = config.getTargetResolution().y;
        TextureInfo info = renderConfig.render(timestamp);
        ImageFrame frame = null;
        if (usage == 1) {
            frame = new ImageFrame(w, h, ImageFrame.FORMAT_TEXTURE);
            frame.setTextureId(info.textureId);
            frame.setTimestamp(timestamp);
        } else if (usage == 2) {
            // Both sides round down to a multiple of 16: 1080x1920 becomes 1072x1920, since
            // 1080/16 is 67 in integer division. The YUV readback uses the rounded size.
            w = w / 16 * 16;
            h = h / 16 * 16;
            frame = new ImageFrame(w, h, ImageFrame.FORMAT_YUV420_ENCODE);
            renderConfig.readPixelsToYUV(frame.getPixels(), frame.getWidth(), frame.getHeight());
            frame.setTimestamp(timestamp);
        }
        return frame;
    }

    public void syncVideoFrame(final long timestamp) {
        // Nothing happens when there are no video exporters or no project, or while the manager is
        // inactive.
        if (videoExporters.isEmpty()) {
            return;
        }
        if (this.project != null) {
            boolean active = isActive();
            if (!active) return;

            float lifetime = this.project.getLifetime();
            float fps = this.project.getFps();

            // Length of one frame in ms; at 25 fps align is 40.
            float align = 1000f / fps;
            float diff = timestamp;
            Set<LayerInfo> keys = videoExporters.keySet();
            for (LayerInfo key : keys) {
                VideoExporter exporter = videoExporters.get(key);
                if (exporter == null) {
                    continue;
                }
                SPImageFrameParam frameParam = key.toFrameParam();
                // The active window opens one frame early and stays open three frames late,
                // clamped to 0 and to the lifetime. A layer from 1000 to 3000 ms in a 5000 ms
                // project at 25 fps is live from 960 to 3120 ms.
                float start = Math.max(key.startTime - align, 0);
                float end = Math.min(key.endTime + align * 3, lifetime);
                String string = LayerInfo.BlendModes.modeNames[key.resType];
                if (diff >= start && diff <= end) {
                    // On the first visit inside the window, a thumbnail, if set, is pushed to the
                    // renderer as a frame param with dataType 1, then the exporter loads the
                    // resolved path and starts.
                    if (!exporter.isLoaded()) {
                        if (!TextUtils.isEmpty(key.thumbPath)) {
                            frameParam.dataType = 1;
                            frameParam.path = key.thumbPath;
                            renderConfig.applyResParam(frameParam);
                        }
                        exporter.load(AssetUtil.getAssetPath(appContext, key.path));
                        exporter.start();
                        Logger.i(TAG, "export Video load, from: " + string + ", resId:" + key.resId + ", curr: " + timestamp + ", diff: " + (diff - key.startTime));
                    }
                    if (exporter.isLoaded()) {
                        // Position inside the layer, clamped at 0, so the early frame at 960 ms in
                        // the example asks for time 0. The renderer then maps this position to the
                        // timestamp requested from the exporter.
                        float current = Math.min(Math.max(diff - key.startTime, 0), lifetime);
                        float transTime = renderConfig.getVideoTimeStamp(key, (long) current);
                        ImageFrame dst = exporter.getFrame(transTime);
                        // Only a non-null, enabled frame updates the renderer; otherwise nothing
                        // is pushed for this layer and a warning is logged.
                        if (dst != null && dst.isEnabled()) {
                            Logger.d(TAG, "align, current: " + current + ", transTime: " + transTime + ", dst: " + dst.getTimestamp());
                            renderConfig.updateFrameData(key, dst);
                        } else {
                            Logger.w(TAG, "align inValid, current: " + current + ", transTime: " + transTime);
                        }
                    }
                } else if (exporter.isLoaded()) {
                    // Outside the window a loaded exporter is paused and released, but its entry
                    // stays in the map.
                    exporter.pause();
                    exporter.release();
                    Logger.i(TAG, "export Video destroy, from: " + string + ", resId:" + key.resId + ", curr: " + timestamp + ", diff: " + (diff - key.startTime));
                }
            }
        }
    }

    public void pauseVideos() {
        // GL is torn down in the renderer before every non-null video exporter is paused.
        renderConfig.uninitGL();
        Collection<VideoExporter> collection = videoExporters.values();
        for (VideoExporter exporter : collection) {
            if (exporter != null) {
                exporter.pause();
            }
        }
    }

    public boolean hasLayers() {
        return !this.layerExporters.isEmpty();
    }

    /**
     * Linear scan comparing only the numeric id, ignoring the layer type.
     */
    public final boolean hasLayer(int id) {
        Set<LayerId> layerIds = this.layerExporters.keySet();
        for (LayerId layer : layerIds) {
            if (layer.id == id) {
                return true;
            }
        }
        return false;
    }


    public void setup(final String workspace, String configPath, boolean isLoop) {
        // frameCount ends as the highest layer index seen in the project.
        this.frameCount = 0;
        this.project = new SlideInfo(workspace, configPath);
        this.config.setTargetResolution(new Point(this.project.getWidth(), this.project.getHeight()));
        this.loop = isLoop;
        applyConfig(true);
        List<SlideInfo.SlideLayer> layers = this.project.getLayers();
        for (SlideInfo.SlideLayer layer : layers) {
            int type = layer.getTypeCode();
            String path = layer.getPath();
            Logger.d(TAG, "layer type:" + layer.getType() + " res path : " + path);
            LayerId id = new LayerId(layer.getIndex(), type);
            this.frameCount = Math.max(this.frameCount, layer.getIndex());
            // Type 5 layers become audio sessions and skip all renderer registration.
            if (type == 5) {
                addLayer(id, path);
                continue;
            }
            // Layers the renderer refuses to register are skipped entirely, including blend mode
            // and exporters.
            if (!this.renderConfig.registerNativeView(id)) {
                continue;
            }
            if (LayerTypeUtils.isVideoType(type)) {
                // A video layer loads its source with the loop flag, gets its text param and
                // normalized region, and then receives one exporter per LayerInfo the renderer
                // derives for its id.
                this.renderConfig.loadResource(id, path, this.loop);

                SPResParam param = ParamConverter.toTextParam(layer);
                renderConfig.applyResParam(param);
                this.renderConfig.setViewRoi(id, layer.getNormalizedRect());

                List<LayerInfo> videoParams = this.renderConfig.getVideoParams(id);
                for (LayerInfo videoParam : videoParams) {
                    this.addVideoExporter(videoParam);
                }
            }
            this.renderConfig.setBlendMode(id, layer.getBlend());
            // Image layers also get an exporter, spanning the whole project plus 100 ms. With a
            // lifetime of 5000 the endTime is 5100, and the window in syncVideoFrame clamps that
            // back to 5000.
            if (LayerTypeUtils.isImageType(type)) {
                LayerInfo layerInfo = new LayerInfo(id);
                layerInfo.startTime = 0f;
                layerInfo.endTime = (this.project.getLifetime() + 100f);
                layerInfo.path = path;
                this.addVideoExporter(layerInfo);
            }
        }
        // Renderer sources are applied only after every layer is registered, and the manager is
        // marked active last.
        applySource();
        this.active = true;
    }
}
