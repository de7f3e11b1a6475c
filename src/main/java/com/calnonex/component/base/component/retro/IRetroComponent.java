package com.calnonex.component.base.component.retro;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import com.calnonex.component.base.bmppool.UFBitmapPool;
import com.cydelor.mediabridgelib.bean.Filter;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A retro (film look) component: applies a retro filter to a bitmap with or without its UI.
 */
public interface IRetroComponent {

    void clearRes();

    void setSourceData(Filter retroFilter, Bitmap bitmap, float ratio);

    void setRetroConfig(ViewGroup onePixelLayout, boolean visible, Bitmap bitmap);

    void setRetroConfig(IRetroConfig config);

    void setRetroCallback(IRetroCallback callback);

    float getTemplateRatio();

    void setBorderColor(int color);

    void setShowBmp(Bitmap bitmap);

    void cancelEdit();

    void saveEditResult();

    void getResult(Function1<? super Bitmap, Unit> finishBlock);

    void handleRetroWithoutUI(Filter filter, Bitmap bitmap, float ratio, float[] matrix, Function1<? super Bitmap, Unit> finishBlock);

    void onResume();

    void onPause();

    void onDestory();


    UFBitmapPool getBmpPool();

    void setBmpPool(UFBitmapPool pool);

    /** The bitmap pool a component uses unless it keeps its own: the shared pool, one per component. */
    final class DefaultImpls {
        private static final java.util.Map<IRetroComponent, UFBitmapPool> POOLS = new java.util.WeakHashMap<>();

        private DefaultImpls() {
        }

        public static synchronized UFBitmapPool getBmpPool(IRetroComponent component) {
            UFBitmapPool pool = POOLS.get(component);
            return pool != null ? pool : UFBitmapPool.getInstance();
        }

        public static synchronized void setBmpPool(IRetroComponent component, UFBitmapPool pool) {
            POOLS.put(component, pool);
        }
    }
}
