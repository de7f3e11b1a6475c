/*
 * Base class for render controllers with a volatile integer state read across threads. States 0
 * and 1 count as available and only 1 as running; freeze sets 2 and destroy sets 3, which the pool
 * and manager treat as gone.
 */
package app.render2;

import android.graphics.Point;

import playerbase.SlidePlayerBase;
import zendato.listener.PlayerCallback;

/**
 *    渲染控制器
 */
@Deprecated
public abstract class RenderController extends SlidePlayerBase {
    /** 2 - freeze, 3 - destroy */
    @Deprecated
    public volatile int state = 0;

    /** 池中的key，依据此进行bind/freeze */
    @Deprecated
    public volatile int poolKey = -1;

    @Deprecated
    public boolean isRunning(){
        return state == 1;
    }

    @Deprecated
    public boolean isAvailable() {
        return state == 1 || state == 0;
    }

    @Override
    public void destroy(){
        this.state = 3;
    }

    public abstract void prepare();

    public abstract void start();

    public abstract boolean renderFrame(long pts);

    public abstract void resize(Point point);

    public abstract void bindSurface(PlayerCallback callback);

    public abstract void release();
}
