/*
 * Connects Java callers to a native slide-composition engine that is held as an opaque handle.
 * createEngine or reset allocates the engine and attaches the resource, text and video providers.
 * registerNativeView creates native views per layer and keeps their handles in layerHandles, and
 * the set, apply and update methods forward sizes, frames and text keyed by those handles. Frame
 * data enters through updateFrameData, which dispatches on resType, while image parameters funnel
 * through applyResParam into applyImageFrame. Many setters return silently while engineHandle is
 * zero, and the glInited flag brackets GL setup and teardown.
 */
package com.cydelor.slideplayersdk.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.cydelor.nativeslide.NativeSlideEngine;
import com.cydelor.slideplayersdk.alg.SPFaceInfo;
import com.cydelor.slideplayersdk.alg.SPPoseInfo;
import com.cydelor.slideplayersdk.dytext.SPTextProvider;
import com.cydelor.slideplayersdk.param.SPAeTextParam;
import com.cydelor.slideplayersdk.param.SPImageFrameParam;
import com.cydelor.slideplayersdk.param.SPImageParam;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.param.SPTextParam;

import frame.buffer.ImageFrame;
import glthread.TextureInfo;
import zendato.LayerId;
import layertype.LayerTypeUtils;
import app.log2.Logger;
import slide.provider.ResourceProvider;
import slide.provider.VideoProviderFactory;
import com.calnonex.component.base.utils.BitmapUtil;
import app.util4.RectUtil;
import app.slide.ResChangeInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * Goal: communicate with C++ engine
 */
public final class ComposeEngine {

    /**
     * Reused for every frame: render overwrites its textureId and setCanvasSize its width and
     * height, so a caller holding the returned object sees later updates.
     */
    public final TextureInfo renderResult = new TextureInfo();
    public final ResourceProvider resProvider;
    public final SPParamReceiver paramReceiver;

    public final Context context;
    /**
     * Zero means no native engine exists. It is volatile, so a handle written on one thread is
     * visible to isEngineReady on another; createEngine sets it, and reset and destroy clear it.
     */
    public volatile long engineHandle = 0;
    /**
     * Maps each registered layer to the native view handle returned by nCreateView; only positive
     * handles are ever stored. Keys are ordered by LayerId.compareTo, which is also the order
     * findLayer scans them in.
     */
    public final TreeMap<LayerId, Long> layerHandles;

    /**
     * Guards initGL and uninitGL so each native call runs at most once per init/uninit pairing.
     */
    public boolean glInited;

    public ComposeEngine(Context context) {
        // Only the application context is stored, so the engine and the providers built from it do
        // not keep the passed-in context alive.
        this.context = context.getApplicationContext();
        this.resProvider = new ResourceProvider(this.context);
        this.paramReceiver = new SPParamReceiver();
        // Delegates to LayerId.compareTo, so two LayerIds that compare as equal share one entry,
        // and registering an equal key replaces the stored handle.
        this.layerHandles = new TreeMap<>(new Comparator<LayerId>() {
            @Override
            public int compare(LayerId o1, LayerId o2) {
                return o1.compareTo(o2);
            }
        });
    }

    public void setTemplateSize(int width, int height) {
        if (!isEngineReady()) {
            return;
        }
        int[] size = new int[] {width, height};
        // Global settings use view handle 0 and a named key; the size travels as a two-element int
        // array.
        NativeSlideEngine.nSetKeyValueArrayInt(engineHandle, 0, "size_template", size);
    }

    public void setLayerVisible(int layerId, boolean visible) {
        if (!isEngineReady()) {
            return;
        }
        // Matching is by integer id, so the first registered key in comparator order whose getId
        // equals layerId is the one toggled.
        LayerId layer = findLayer(layerId);
        if (layer == null) {
            return;
        }
        Long handle = layerHandles.get(layer);
        NativeSlideEngine.nSetVisible(engineHandle, handle == null ? 0 : handle, visible);
    }

    public void setWatermark(ResChangeInfo watermarkInfo) {
        if (!isEngineReady()) {
            return;
        }
        // A null or recycled bitmap is rejected before the native call, because a recycled Bitmap
        // no longer holds pixel data.
        if (watermarkInfo.bitmap == null || watermarkInfo.bitmap.isRecycled()) {
            Logger.w("ComposeEngine", "watermark is inValid!");
            return;
        }

        Logger.i("ComposeEngine", "setWatermark");
        NativeSlideEngine.nSetWatermark(engineHandle, watermarkInfo.bitmap, watermarkInfo.getPosition());
    }

    public void showWatermark(boolean show) {
        if (!isEngineReady()) {
            return;
        }
        NativeSlideEngine.nShowWatermark(engineHandle, show);
    }

    /**
     * Only resType 2 asks the native engine for a mapped time; every other type returns the
     * caller's timestamp unchanged. For example, resType 1 with 500 returns 500, and a resType 2
     * layer with no registered handle returns -1.
     */
    public long getVideoTimeStamp(LayerInfo info, long timestamp) {
        if (info.resType != 2) {
            return timestamp;
        }
        Long iter = layerHandles.get(info.layerKey);
        if (iter == null) {
            return -1; // return error as ts
        }
        return NativeSlideEngine.nSlideGetVideoTimeStampByKey(engineHandle, iter, info.resId, timestamp);
    }

    /**
     * Pushes a frame into the resource named by resId. Both the texture id and the pixels are
     * passed, and the frame region becomes a float crop array; readiness is checked by
     * updateFrameData, not here.
     */
    public final void updateTexture(LayerInfo info, ImageFrame frame) {
        Long iter = layerHandles.get(info.layerKey);
        if (iter == null) {
            return;
        }

        float[] crop = RectUtil.toFloatArray(new RectF(frame.getRegion()));
        NativeSlideEngine.nSlideSetKeyTexDATA(
                engineHandle, iter, info.resId,
                frame.getFormat(), info.alphaType, frame.getTextureId(),
                frame.getPixels(),
                frame.getWidth(), frame.getHeight(), frame.getRotation(),
                crop
        );
    }

    public final void uploadImageFrame(LayerInfo info, ImageFrame frame) {
        // Frame geometry overrides whatever toFrameParam filled in. dataType 4 carries a GL
        // texture id and dataType 3 carries raw pixels, matching the two branches of
        // applyImageFrame reached through applyResParam.
        SPImageFrameParam param = info.toFrameParam();
        param.width = frame.getWidth();
        param.height = frame.getHeight();
        param.rotate = frame.getRotation();
        param.pixelFormat = frame.getFormat();
        if (frame.hasTexture()) {
            param.dataType = 4;
            param.textureId = frame.getTextureId();
            applyResParam(param);
        } else {
            param.dataType = 3;
            param.data = frame.getPixels();
            applyResParam(param);
        }
    }

    public final void uploadVideoTexture(LayerInfo info, ImageFrame frame) {
        // Only video layer types that have a registered handle are updated. Texture-format frames
        // go to the GL texture call with a crop, YUV420 frames are sent as NV21 data, and any
        // other format is dropped.
        if (!LayerTypeUtils.isVideoLayer(info.layerKey.getType())) {
            return;
        }
        Long layerHandle = layerHandles.get(info.layerKey);
        if (layerHandle == null) {
            return;
        }
        if (frame.isTextureFormat()) {
            float[] crop = RectUtil.toFloatArray(new RectF(frame.getRegion()));
            NativeSlideEngine.nGLSetVideoTexture(
                    engineHandle, layerHandle,
                    frame.getTextureId(), frame.getWidth(), frame.getHeight(),
                    frame.getRotation(), frame.getFormat(), crop
            );
        } else if (frame.isYuv420()) {
            NativeSlideEngine.nGLSetVideoDataNv21(
                    engineHandle, layerHandle,
                    frame.getPixels(), frame.getWidth(), frame.getHeight()
            );
        }
    }

    /**
     * 更新图片，视频数据
     *
     * @param info 图层信息
     * @param data 图片、视频
     */
    public void updateFrameData(LayerInfo info, ImageFrame data) {
        if (!isEngineReady()) { // 初始化前需要调创建引擎
            return;
        }

        // The three checks are separate ifs, but resType holds a single value, so at most one
        // upload runs; any other resType does nothing.
        if (info.resType == 1) { // video
            uploadVideoTexture(info, data);
        }

        if (info.resType == 3) { // image
            uploadImageFrame(info, data);
        }

        if (info.resType == 2) { // combo
            updateTexture(info, data);
        }
    }

    public void reset(boolean loop) {
        // The old native engine is deleted before a new one is created. The handle map is cleared
        // because its view handles belong to the deleted engine.
        if (engineHandle != 0) {
            NativeSlideEngine.nDeleteSlideEngine(engineHandle);
            engineHandle = 0;
        }
        layerHandles.clear(); // forget the handles of the previous engine
        createEngine(loop);
    }

    public final void createEngine(boolean loop) {
        // Every provider and the assets path are attached to the fresh handle before it is used.
        // loop only affects the VideoProviderFactory.
        engineHandle = NativeSlideEngine.nCreateSlideEngine(context);

        NativeSlideEngine.nSetResProvider(engineHandle, resProvider);
        NativeSlideEngine.nSetTextProvider(engineHandle, new SPTextProvider(context));
        NativeSlideEngine.nSetProviderCallback(engineHandle, new VideoProviderFactory(context, loop));

        NativeSlideEngine.nSetAssetsPath(engineHandle,
                "slide_5c8fe41d28e4b725/"
        );
    }

    public void destroy() {
        // A second call only logs, because engineHandle is already zero and the map is already
        // empty.
        Logger.i("ComposeEngine", "lifecycle-operation-destroy: " + this.hashCode());

        if (engineHandle != 0) {
            NativeSlideEngine.nDeleteSlideEngine(engineHandle);
            engineHandle = 0;
        }
        layerHandles.clear();
    }

    /**
     * Linear scan over the registered keys, one getId comparison per layer. Returns null when no
     * registered layer has the id, which the callers here treat as a silent no-op.
     */
    public final LayerId findLayer(int layerId) {
        LayerId ret = null;
        for (LayerId layer : layerHandles.keySet()) {
            if (layer.getId() == layerId) {
                ret = layer;
                break;
            }
        }
        return ret;
    }

    public List<LayerInfo> getVideoParams(LayerId layerId) {
        List<LayerInfo> result = new ArrayList<>();
        // paramReceiver is shared state. It is reset, tagged with the layer id and handle, filled
        // by the native call, copied into a new list and reset again, so no entries carry over to
        // the next query. An unregistered layer yields an empty list.
        paramReceiver.reset();
        Long iter = layerHandles.get(layerId);
        if (iter == null) {
            return result;
        }
        paramReceiver.setLayerId(layerId.id, iter);
        NativeSlideEngine.nSlideGetVideoParams(engineHandle, iter, paramReceiver);
        result.addAll(paramReceiver.getVideoParams());
        paramReceiver.reset();
        return result;
    }

    public void drawToScreen() {
        // Uses the current engineHandle and passes 0 as the second argument; there is no readiness
        // check here.
        NativeSlideEngine.nglDrawToScreen(engineHandle, 0);
    }

    public void initGL() {
        // glInited is set before the native call, so a repeat call returns early even while that
        // call is running. It uses whatever engineHandle is current, so createEngine must come
        // first.
        if (glInited) {
            return;
        }
        glInited = true;
        Logger.i("ComposeEngine", "lifecycle-glInit: " + this.hashCode());
        NativeSlideEngine.nInitGL(engineHandle);
    }

    public void readPixelsToYUV(byte[] frameData, int width, int height) {
        // frameData is filled in place by the native call rather than returned.
        NativeSlideEngine.nReadPixelToYUV(engineHandle, frameData, width, height);
    }

    public TextureInfo render(long timestamp) {
        // The timestamp is stored under the global key just before rendering, so the frame is
        // drawn at the time passed here. The returned object is the shared renderResult.
        NativeSlideEngine.nSetKeyValueLong(engineHandle, 0, "g_timestamp", timestamp);
        renderResult.textureId = NativeSlideEngine.nglRender(engineHandle);
        return renderResult;
    }

    public void uninitGL() {
        // Returns early unless initGL ran. glInited is cleared only after the native call, so
        // initGL can run again afterwards.
        if (!glInited) {
            return;
        }
        Logger.i("ComposeEngine", "lifecycle-glUnInit: " + this.hashCode());
        NativeSlideEngine.nUninitGL(engineHandle);
        glInited = false;
    }

    public final boolean isEngineReady() {
        return (engineHandle != 0);
    }

    public void loadResource(LayerId layer, String path, boolean shouldCreate) {
        // Null or empty paths are ignored. The loader is chosen by layer type: 2 goes to
        // nLoadSlideCombo, 6 to nLoadDyTextRes and 10 to nSetViewResource, while other types do
        // nothing. An unregistered layer passes handle 0.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Long iter = layerHandles.get(layer);
        long layerHandle = (iter == null) ? 0 : iter;
        int layerType = layer.getType();
        if (layerType == 2) {
            NativeSlideEngine.nLoadSlideCombo(engineHandle, layerHandle, path, shouldCreate);
        } else if (layerType == 6) {
            NativeSlideEngine.nLoadDyTextRes(engineHandle, layerHandle, path, shouldCreate);
        } else if (layerType == 10) {
            NativeSlideEngine.nSetViewResource(engineHandle, layerHandle, path, shouldCreate);
        }
    }

    public boolean registerNativeView(LayerId layer) {
        if (!isEngineReady()) {
            return false;
        }

        // map the layer type to the native view type
        int nativeType = -1;
        int layerType = layer.type;
        if (layerType == 2) {
            nativeType = 101;
        } else if (layerType == 6) {
            nativeType = 102;
        } else if (layerType == 3) {
            nativeType = 104;
        } else if (layerType == 4) {
            nativeType = 105;
        } else if (layerType == 7) {
            nativeType = 103;
        } else if (layerType == 8) {
            nativeType = 107;
        } else if (layerType == 10) {
            nativeType = 109;
        } else if (layerType == 9) {
            nativeType = 108;
        }

        long layerHandle = NativeSlideEngine.nCreateView(engineHandle, nativeType);
        Logger.i("ComposeEngine", "register native Engine: " + layerHandle + " type:" + nativeType);
        // Only a positive handle is stored and reported as success; a returned 0 leaves the map
        // unchanged and the method returns false.
        if (layerHandle > 0) {
            layerHandles.put(layer, layerHandle);
        }
        return (layerHandle > 0);
    }

    /**
     * Each key is classified as string, float or int and sent through one native call with the
     * unused slots zeroed: strings pass 0, 0, value; floats pass 0, value, ""; ints pass value, 0,
     * "". Null values and keys of no known kind are skipped, and no layer type is required.
     */
    public final void applyAeTextParam(SPAeTextParam aeParam) {
        LayerId layer = findLayer(aeParam.layerId);
        if (layer == null) {
            return;
        }
        Long iter = layerHandles.get(layer);
        if (iter == null) {
            return;
        }
        long layerHandle = iter;

        for (String key : aeParam.getParams().keySet()) {
            if (SPAeTextParam.isValueString(key)) {
                // The cast assumes the stored value matches the kind reported for its key; a
                // mismatch throws ClassCastException.
                String value = (String) aeParam.getParams().get(key);
                if (value == null) {
                    continue;
                }
                NativeSlideEngine.nSetKeyParamText(engineHandle, layerHandle, key, aeParam.name, 0, 0, value);
            } else if (SPAeTextParam.isValueFloat(key)) {
                Float value = (Float) aeParam.getParams().get(key);
                if (value == null) {
                    continue;
                }
                NativeSlideEngine.nSetKeyParamText(engineHandle, layerHandle, key, aeParam.name, 0, value, "");
            } else if (SPAeTextParam.isValueInt(key)) {
                Integer value = (Integer) aeParam.getParams().get(key);
                if (value == null) {
                    continue;
                }
                NativeSlideEngine.nSetKeyParamText(engineHandle, layerHandle, key, aeParam.name, value, 0, "");
            }
        }
    }

    /**
     * Only type 6 layers accept these parameters, and param.index selects the text item within the
     * layer.
     */
    public final void applyTextParam(SPTextParam param) {
        LayerId layer = findLayer(param.layerId);
        if (layer == null) {
            return;
        }
        int layerType = layer.getType();
        if (layerType != 6) {
            return;
        }
        Long iter = layerHandles.get(layer);
        if (iter == null) {
            return;
        }
        long layerHandle = iter;
        for (String key : param.getParams().keySet()) {
            if (SPTextParam.isValueString(key)) {
                String value = (String) param.getParams().get(key);
                if (value == null) {
                    continue;
                }
                NativeSlideEngine.nSetDyTextStringParam(engineHandle, layerHandle, param.index, key, value, "");
            } else if (SPTextParam.isValueFloat(key)) {
                Float value = (Float) param.getParams().get(key);
                if (value == null) {
                    continue;
                }
                NativeSlideEngine.nSetDyTextFloatParam(engineHandle, layerHandle, param.index, key, value, 0f);
            } else if (TextUtils.equals(key, "center") || TextUtils.equals(key, "boxSize")) {
                PointF value = (PointF) param.getParams().get(key);
                if (value == null) {
                    continue;
                }
                NativeSlideEngine.nSetDyTextFloatParam(engineHandle, layerHandle, param.index, key, value.x, value.y);
            }
        }
    }

    /**
     * Dispatches on dataType: 4 sends a texture id, 3 raw pixels, 1 a file path and 2 a Bitmap.
     * Type 2 layers exchange the resource named by resId, and type 7 layers set extra image data
     * without a resId; other layer types get no native call.
     */
    public final void applyImageFrame(SPImageFrameParam param) {
        LayerId layer = findLayer(param.layerId);
        if (layer == null) {
            return;
        }

        Long iter = layerHandles.get(layer);
        long layerHandle = (iter == null) ? 0 : iter;
        if (param.dataType == 4) {

            float[] crop = RectUtil.toFloatArray(param.cropArea);
            if (layer.getType() == 2) {
                NativeSlideEngine.nglExchangeImageTexture(
                        engineHandle, layerHandle,
                        param.resId, param.textureId,
                        param.width, param.height, param.rotate,
                        param.pixelFormat, param.alphaType, crop
                );
            } else if (layer.getType() == 7) {
                NativeSlideEngine.nExtraImageTexture(
                        engineHandle, layerHandle,
                        param.textureId, param.width, param.height,
                        param.rotate, param.pixelFormat, crop
                );
            }

        } else if (param.dataType == 3) {

            float[] crop = RectUtil.toFloatArray(param.cropArea);
            if (layer.getType() == 2) {
                NativeSlideEngine.nExchangeImagePixelData(
                        engineHandle, layerHandle, param.resId, param.data,
                        param.width, param.height, param.rotate,
                        param.pixelFormat, param.alphaType, crop
                );
            } else if (layer.getType() == 7) {
                NativeSlideEngine.nExtraImagePixelData(
                        engineHandle, layerHandle, param.data,
                        param.width, param.height, param.rotate,
                        param.pixelFormat, crop
                );
            }

        } else if (param.dataType == 1) {

            // The path goes straight to the engine only when there is no crop (null or unit rect),
            // no face or pose info, and the layer is type 2. noFaceOrPose is true when either kind
            // of info is present.
            boolean originCrop = param.cropArea == null || RectUtil.isUnitRect(param.cropArea);
            boolean noFaceOrPose = (param.faceInfo != null || param.poseInfo != null);
            if (originCrop && !noFaceOrPose && layer.type == 2) {
                NativeSlideEngine.nExchangeImage(engineHandle, layerHandle, param.resId, param.path);
            } else {
                // decode the file and resubmit it as a bitmap
                Bitmap bmp = resProvider.decodeBitmap(param.path, 16);
                SPImageFrameParam bmpParam = new SPImageFrameParam();
                bmpParam.dataType = 2;
                bmpParam.layerId = param.layerId;
                bmpParam.resId = param.resId;
                bmpParam.cropArea = param.cropArea;
                bmpParam.bgColor = param.bgColor;
                bmpParam.alphaType = param.alphaType;
                bmpParam.imageBitmap = bmp;
                bmpParam.faceInfo = param.faceInfo;
                bmpParam.poseInfo = param.poseInfo;
                applyImageFrame(bmpParam);
            }

        } else if (param.dataType == 2) {

            float[] crop = RectUtil.toFloatArray(param.cropArea);
            if (layer.getType() == 2) {
                NativeSlideEngine.nExchangeImageData(engineHandle, layerHandle, param.resId, param.imageBitmap, crop);

                // Face and pose data are sent only when a bitmap exists, because both calls pass
                // the bitmap's width and height along with the landmark data.
                if (param.imageBitmap != null) {
                    SPFaceInfo face = param.faceInfo;
                    if (face != null) {
                        NativeSlideEngine.nSetFaceInfoByIndex(engineHandle, layerHandle, param.resId,
                                face.timestamp, param.imageBitmap.getWidth(), param.imageBitmap.getHeight(),
                                face.count, face.marks106, face.marks66, face.marks3D, face.marksIris20,
                                face.faceRect, face.euler, face.transAndScale, crop);
                    }
                    SPPoseInfo pose = param.poseInfo;
                    if (pose != null) {
                        NativeSlideEngine.nSetBodyInfoByIndex(engineHandle, layerHandle, param.resId,
                                pose.timestamp, param.imageBitmap.getWidth(), param.imageBitmap.getHeight(),
                                pose.count, pose.scores, pose.coord, crop);
                    }
                }

            } else if (layer.getType() == 7) {
                // An invalid bitmap is passed to the engine as null.
                Bitmap target = BitmapUtil.isValid(param.imageBitmap) ? param.imageBitmap : null;
                NativeSlideEngine.nExtraImageData(engineHandle, layerHandle, target);
            }

            // The bitmap is recycled after the upload for every layer type, including one decoded
            // above. Callers must not reuse imageBitmap after passing it here.
            BitmapUtil.recycle(param.imageBitmap);

        }
    }

    public void applyResParam(SPResParam param) {
        // Type 2 is applied as-is, type 1 is converted to a frame param first, and types 5 and 6
        // go to the text appliers; other types are ignored. The casts assume getResType matches
        // the concrete class.
        if (param.getResType() == 2) {
            applyImageFrame((SPImageFrameParam) param);
        } else if (param.getResType() == 1) {
            applyImageFrame(((SPImageParam) param).toFrameParam());
        } else if (param.getResType() == 5) {
            applyTextParam((SPTextParam) param);
        } else if (param.getResType() == 6) {
            applyAeTextParam((SPAeTextParam) param);
        }
    }

    /*
        图层混合
     */
    public void setBlendMode(LayerId layer, int mode) {
        if (!isEngineReady()) {
            return;
        }
        // Unregistered layers are skipped rather than sent with handle 0.
        Long iter = layerHandles.get(layer);
        if (iter == null) {
            return;
        }
        long layerHandle = iter;
        NativeSlideEngine.setViewBlendMode(engineHandle, layerHandle, mode);
    }

    public void setDuration(long duration) {
        if (!isEngineReady()) {
            return;
        }
        // Stored under a global key on view handle 0, like the timestamp in render.
        NativeSlideEngine.nSetKeyValueLong(engineHandle, 0, "g_duration", duration);
    }

    public void setFps(float fps) {
        if (!isEngineReady()) {
            return;
        }
        // The frame rate is stored as a float under a global key on view handle 0.
        NativeSlideEngine.nSetKeyValueFloat(engineHandle, 0, "g_fps", fps);
    }

    public void loadGlobalFilters(String path, boolean shouldCreate) {
        if (!isEngineReady()) {
            return;
        }
        NativeSlideEngine.nLoadGlobalFilters(engineHandle, path, shouldCreate);
    }

    public void setRoiByLayerId(int layerId, RectF roi) {
        // Looks the layer up by integer id and does nothing when it is not registered.
        LayerId layer = findLayer(layerId);
        if (layer != null) {
            setViewRoi(layer, roi);
        }
    }

    public void setViewRoi(LayerId layer, RectF roi) {
        if (!isEngineReady()) {
            return;
        }
        // 文本不采用 roi
        if (layer.type == 6) {
            return;
        }
        // Checked first so that unboxing the map value on the next line cannot throw for a missing
        // key.
        if (layerHandles.get(layer) == null) {
            return;
        }

        long layerHandle = layerHandles.get(layer);
        // The ROI is sent as origin plus size; for example, RectF(10, 20, 110, 70) becomes 10, 20,
        // 100, 50.
        NativeSlideEngine.nSetViewROI(engineHandle, layerHandle, roi.left, roi.top, roi.width(), roi.height());
    }

    public void setLogLevel(int level) {
        // Static setting with no engine handle, so it works before any engine exists.
        NativeSlideEngine.nSetLogLevel(level);
    }

    public void setCanvasSize(int width, int height) {
        if (!isEngineReady()) {
            return;
        }
        // The canvas size is mirrored into renderResult, so callers of render get the output
        // dimensions along with the texture id.
        renderResult.width = width;
        renderResult.height = height;
        int[] size = new int[] {width, height};
        NativeSlideEngine.nSetKeyValueArrayInt(engineHandle, 0, "size_canvas", size);
    }

    public void setSurfaceRect(int width, int height) {
        if (!isEngineReady()) {
            return;
        }
        // The surface rect always starts at 0,0; for example, 1080 by 1920 is sent as {0, 0, 1080,
        // 1920}.
        int[] rect = new int[] {0, 0, width, height};
        NativeSlideEngine.nSetKeyValueArrayInt(engineHandle, 0, "rect_surf", rect);
    }
}
