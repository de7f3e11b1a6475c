package app.effect2;

import android.graphics.Bitmap;
import android.graphics.Point;

import app.camera.view.LoadingView;
import app.geometry2.ClipRect;
import app.sticker.state.ParamBase;
import config.RenderConfig;

import com.cydelor.render.param.ParamAffineTransform;
import com.cydelor.render.param.ParamFace;
import com.cydelor.render.param.ParamHair;
import com.cydelor.render.provider.IProviderCallback;
import com.cydelor.render.provider.IResProvider;
import com.cydelor.render.sticker.IStickerLifecycle;

import ids.IdTables;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The camera's effect renderer: one parameter object per effect (keyed by its tool id) and the
 * calls that hand them, the tracked face/hair and the source frames to the native player.
 */
public interface EffectRenderer {

    ConcurrentHashMap<IdTables.ToolId, ParamBase> getStickers();

    void setSize(int width, int height);

    void startRender();

    void stopRender();

    void setFlag(int mask, boolean closed);

    void setRenderState(ClipRect clipRect);

    ClipRect getState();

    int getStatus();

    Point getViewSize();

    boolean isInitialized();

    boolean isReady();

    /** Adds an effect of the given type on a layer and returns its native id (0 for none). */
    int getMappedIndex(int type, int layer);

    /** Sends the parameters of the effect with this native id to the renderer. */
    void selectTexture(int rendererId);

    void setCallback(IProviderCallback callback);

    void setResProvider(IResProvider provider);

    void setTimestamp(long timestamp);

    Bitmap getPreviewBitmap();

    Point getTargetSize();

    void clearCache();

    void setMirror(boolean mirror);

    void setListener(RenderConfig config);

    void setViewSize(Point size);

    void applyFace(ParamFace face);

    void applyHair(ParamHair hair);

    void applyAffine(ParamAffineTransform transform);

    void setMode(int mode);

    void setLogLevel(int level);

    void setViewport(int x, int y, int width, int height);

    void attachSticker(int index, IStickerLifecycle stickerLifecycle);

    <T extends ParamBase> T getSticker(int id);

    void setPaused(boolean paused);

    void removeSticker(int id);

    void pause();

    void resume();

    void reset();

    void destroy();

    /** The parameters of the effect with this native id. */
    default ParamBase getParam(int id) {
        return getSticker(id);
    }

    /** Applies the (changed) parameters of the effect with this native id. */
    default void applyParam(int id) {
        selectTexture(id);
    }

    /** Shows the download/loading state of the effect with this native id. */
    default void setLoadingView(int id, LoadingView loadingView) {
    }
}
