/*
 * Wraps a NativePlayer core and forwards most calls to it: size, clip, source data, face and hair
 * tracking, source transforms, timing and viewport. It also keeps a concurrent map from ToolId to
 * ParamBase holding the parameters of each effect added. getMappedIndex creates a native view for
 * a type and layer, stores a fresh parameter object under the resulting ToolId, and registers a
 * native handle for some tool ids. It returns the native id that callers later pass back.
 * selectTexture and getSticker turn that native id back into a map key through findEffect's linear
 * scan, and reset pushes every stored param through EffectParamDispatcher.
 */
package app.effect2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import app.sticker.state.ParamBase;
import app.sticker.state.ParamFactory;

import app.geometry2.ClipRect;
import config.RenderConfig;

import com.cydelor.render.param.ParamAffineTransform;
import com.cydelor.render.param.ParamFace;
import com.cydelor.render.param.ParamHair;
import com.cydelor.render.provider.IProviderCallback;
import com.cydelor.render.provider.IResProvider;
import com.cydelor.render.sticker.IStickerLifecycle;

import ids.IdTables;
import app.log2.Logger;
import player2.NativePlayer;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RenderEngineImpl implements EffectRenderer {
    /**
     * Set only through setSize, including when setViewSize calls it; getViewSize hands out this
     * same instance, so callers see later updates.
     */
    public final Point viewSize = new Point();
    /**
     * Refreshed from the core on each getTargetSize call; if the core reports no size, the
     * previous value is returned unchanged.
     */
    public final Point outputSize = new Point();

    /**
     * Local record of the last clip given to setRenderState, returned by getState.
     */
    public final ClipRect clipRect = new ClipRect();
    /**
     * Keyed by the ToolId built in getMappedIndex. Being a ConcurrentHashMap, it can be iterated
     * by findEffect, pause and reset while entries are added, without a
     * ConcurrentModificationException.
     */
    public final ConcurrentHashMap<IdTables.ToolId, ParamBase> effects;

    public final NativePlayer core;
    public final Context context;

    public final EffectParamDispatcher effectUpdater;

    public RenderEngineImpl(Context context) {
        // The application context is stored, so the engine holds no reference to a shorter-lived
        // context passed in.
        this.context = context.getApplicationContext();
        effects = new ConcurrentHashMap<>();
        core = new NativePlayer(context.getApplicationContext());
        // The dispatcher is built on the same core, so parameters it pushes reach this engine's
        // native player.
        effectUpdater = new EffectParamDispatcher(core);
    }

    @Override
    public ConcurrentHashMap<IdTables.ToolId, ParamBase> getStickers() {
        return effects;
    }

    public void setOrientation(int orientation) {
        core.setSrcType(orientation);
    }

    @Override
    public void setSize(int width, int height) {
        viewSize.set(width, height);
        core.setSizeParams(width, height);
    }

    @Override
    public void startRender() {
        core.initGl();
    }

    @Override
    public void stopRender() {
        core.drawToScreen();
    }

    @Override
    public void setFlag(int mask, boolean closed) {
        core.switchView(mask, closed);
    }

    @Override
    public void setRenderState(ClipRect clipRect) {
        // Keeps the clip for getState, then sends it to the core under the "rect_clip" key in
        // array form.
        this.clipRect.copyFrom(clipRect);
        core.setDisplayParams("rect_clip", clipRect.toArray());
    }

    @Override
    public ClipRect getState() {
        return clipRect;
    }

    @Override
    public int getStatus() {
        return core.getOutputTexId();
    }

    @Override
    public Point getViewSize() {
        return viewSize;
    }

    @Override
    public boolean isInitialized() {
        // Returns true as soon as any key has isSymbol set; an empty map yields false.
        Iterator<IdTables.ToolId> iterator = effects.keySet().iterator();
        while (iterator.hasNext()) {
            IdTables.ToolId id = iterator.next();
            if (id.isSymbol) return true;
        }
        return false;
    }

    @Override
    public boolean isReady() {
        Iterator<IdTables.ToolId> iterator = effects.keySet().iterator();
        while (iterator.hasNext()) {
            IdTables.ToolId id = iterator.next();
            if (id.isPunctuation) return true;
        }
        return false;
    }

    @Override
    public int getMappedIndex(int type, int layer) {
        // A non-positive type creates no native view and no map entry, and yields 0.
        if (type <= 0) return 0;

        // The core creates the view first; its result, the type and the layer make up the ToolId.
        // The id's nativeId is what findEffect later matches, and it is what this method returns.
        IdTables.ToolId id = new IdTables.ToolId(type, createTexture(type, layer), layer);
        ParamBase param = ParamFactory.create(id.toolId);
        effects.put(id, param);

        /* 更新核心引擎 */
        onEffectAdded(id);

        return id.nativeId;
    }

    @Override
    public void selectTexture(int rendererId) {
        IdTables.ToolId id = findEffect(rendererId); // id有效性
        if (id == null) return;

        ParamBase param = effects.get(id);

        // The entry can be removed by another thread between the scan in findEffect and this
        // lookup; in that case nothing is dispatched.
        if (param == null) return;

        Logger.log("UFRenderEngine", "updateEffectParam id " + id.toString());
        effectUpdater.dispatchParam(id, param);
    }

    @Override
    public void setCallback(IProviderCallback callback) {
        core.registerProviderCallback(callback);
    }

    @Override
    public void setResProvider(IResProvider provider) {
        core.registerResProvider(provider);
    }

    @Override
    public void setTimestamp(long timestamp) {
        core.setCurrentTime(timestamp);
    }

    @Override
    public Bitmap getPreviewBitmap() {
        return core.readPixels(0);
    }

    @Override
    public Point getTargetSize() {
        int[] params = core.getRenderSize();
        // The first two elements are read as width and height. A null result keeps outputSize at
        // its last value, which starts at 0,0.
        if (params != null) outputSize.set(params[0], params[1]);
        return outputSize;
    }

    @Override
    public void clearCache() {
        core.render();

    }

    @Override
    public void setMirror(boolean mirror) {
        core.showWatermark(mirror);
    }

    @Override
    public void setListener(RenderConfig config) {
        // The checks run in order and the first match wins; if none matches, the core's source
        // type is left as it was.
        if (config.isSrcType1()) {
            setOrientation(1);
        } else if (config.isSrcType2()) {
            setOrientation(2);
        } else if (config.isSrcType3()) {
            setOrientation(3);
        }
        // A zero product means at least one dimension is zero. For example, 1280x0 sends 0,0
        // together with the data and extra unchanged.
        if (config.srcSize != null
                && config.srcSize.x * config.srcSize.y != 0) {
            core.setSrcData(config.srcSize.x, config.srcSize.y, config.srcData, config.srcExtra);
        } else {
            core.setSrcData(0, 0, config.srcData, config.srcExtra);
        }
    }

    @Override
    public void setViewSize(Point size) {
        setSize(size.x, size.y);
    }

    @Override
    public void applyFace(ParamFace face) {
        core.procFaceInfo(face.getParams(), face.count, face.faceRect, face.euler, face.marks106, face.marks66,
                face.marks3D, face.transAndScale, face.timestamp, face.marksIris20);
    }

    @Override
    public void applyHair(ParamHair hair) {
        core.procTrackHair(hair.mask, hair.width, hair.height,
                hair.hairRect, hair.timestamp);
    }

    @Override
    public void applyAffine(ParamAffineTransform transform) {
        // Each component goes to the core under its own key: rotate and flip as one value, scale
        // and translate as x,y pairs, and crop as left, top, right, bottom.
        core.setSrcTransform("rotate", new float[]{transform.getRotate()});
        core.setSrcTransform("flip", new float[]{transform.getFlip()});
        core.setSrcTransform("scale", new float[]{transform.getScale().x, transform.getScale().y});
        core.setSrcTransform("translate", new float[]{transform.getTranslate().x, transform.getTranslate().y});
        core.setSrcTransform("crop", new float[]{transform.getCrop().left, transform.getCrop().top, transform.getCrop().right, transform.getCrop().bottom});
    }

    @Override
    public void setMode(int mode) {
        core.setAlgoMode(mode);
    }

    @Override
    public void setLogLevel(int level) {
        core.setLogLevel(level);
    }

    @Override
    public void setViewport(int x, int y, int width, int height) {
        // The surface rectangle is sent as x, y, width, height under "rect_surf".
        core.setDisplayParams("rect_surf", new int[]{x, y, width, height});
    }

    @Override
    public void attachSticker(int index, IStickerLifecycle stickerLifecycle) {
        core.setStkLifecycle(index, stickerLifecycle);
    }

    @Override
    public <T extends ParamBase> T getSticker(int id) {
        // Returns null when no stored effect has this native id. The cast is unchecked, so a wrong
        // T only fails where the caller assigns the result.
        IdTables.ToolId toolId = findEffect(id);
        if (toolId == null) return null;
        //noinspection unchecked
        return (T) effects.get(toolId);
    }

    @Override
    public void setPaused(boolean paused) {
        core.compareSrc(paused);
    }

    @Override
    public void removeSticker(int id) {
        core.setScreenBgColor(id);
    }

    @Override
    public void pause() {
        // Calls markDirty on each stored parameter; the empty check just skips the loop.
        if (effects.isEmpty()) return;
        for (Map.Entry<IdTables.ToolId, ParamBase> entry : effects.entrySet()) {
            if (entry.getValue() != null) entry.getValue().markDirty();
        }
    }

    @Override
    public void resume() {
        core.uninitGl();
    }

    @Override
    public void reset() {
        // Re-dispatches every stored parameter to the core, in the map's iteration order, which is
        // unspecified.
        for (Map.Entry<IdTables.ToolId, ParamBase> entry : effects.entrySet()) {
            if (entry.getKey() == null) continue;
            effectUpdater.dispatchParam(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void destroy() {
        core.destroy();
    }

    // these tool types need a native handle registered with the core
    public final void onEffectAdded(IdTables.ToolId id) {
        // Only the listed tool ids get a native handle registered with their nativeId and the
        // application context; any other id is left as it is.
        switch (id.toolId) {
            case 8208:
            case 8241:
            case 8209:
            case 8210:
            case 8225:
            case 8240:
            case 8224:
                core.registerHandle(id.nativeId, context);
                break;
        }
    }

    /**
     * Linear scan over all entries. If several keys share a nativeId, the first met in iteration
     * order is returned.
     */
    public IdTables.ToolId findEffect(int id) {
        for (Map.Entry<IdTables.ToolId, ParamBase> entry : effects.entrySet()) {
            if (entry.getKey().nativeId == id) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The core's view id for this tool and layer becomes the middle argument of the ToolId built
     * in getMappedIndex.
     */
    public final int createTexture(int toolId, int layer) {
        return core.createView(toolId, layer);
    }
}
