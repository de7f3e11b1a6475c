package player;

import android.graphics.RectF;

import app.slide.ResChangeInfo;
import app.slide.SlideInfo;

import com.cydelor.slideplayersdk.manager.SPConfigManager;
import com.cydelor.slideplayersdk.param.SPResParam;

/**
 * The public face of a slide player: its project and settings, play state and seeking (ms),
 * layer areas and visibility, resource changes, and work posted to its thread.
 */
public abstract class ZendaToBase {
    public abstract SlideInfo getProject();

    public abstract SPConfigManager getConfig();

    public abstract void postRunnable(Runnable runnable);

    public abstract void setInitStartTime(long timeMs);

    public abstract void setCanvasSize(int width, int height);

    public abstract void setLayerDrawArea(int layerId, RectF roi);

    public abstract void setLayerVisible(int layerId, boolean visible);

    public abstract void applyResChange(ResChangeInfo info);

    public abstract void replaceRes(SPResParam res);

    public abstract int handleOperationCode(int opCode);

    public abstract void setSeqImageLimit(int count);

    public abstract void play();

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void seekTo(float timeMs);

    public abstract void holdSeek(boolean hold);

    public abstract boolean isSeeking();

    public abstract int getPlayState();

    public abstract void destroy();
}
