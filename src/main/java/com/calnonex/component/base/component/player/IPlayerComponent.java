package com.calnonex.component.base.component.player;

import android.content.Context;
import com.calnonex.component.base.bmppool.UFBitmapPool;

/**
 * A player component: makes the player views and managers of the template editors.
 */
public interface IPlayerComponent {

    IPlayerView newPlayerView(Context context);

    IPlayerManager newPlayerManager();


    UFBitmapPool getBmpPool();

    void setBmpPool(UFBitmapPool pool);

    /** The bitmap pool a component uses unless it keeps its own: the shared pool, one per component. */
    final class DefaultImpls {
        private static final java.util.Map<IPlayerComponent, UFBitmapPool> POOLS = new java.util.WeakHashMap<>();

        private DefaultImpls() {
        }

        public static synchronized UFBitmapPool getBmpPool(IPlayerComponent component) {
            UFBitmapPool pool = POOLS.get(component);
            return pool != null ? pool : UFBitmapPool.getInstance();
        }

        public static synchronized void setBmpPool(IPlayerComponent component, UFBitmapPool pool) {
            POOLS.put(component, pool);
        }
    }
}
