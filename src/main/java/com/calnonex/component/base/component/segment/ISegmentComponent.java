/*
 * Declares a segmentation component that is driven in two ways. One is through its view:
 * getSegmentView, doSegment, showMask, the pre and next setup steps, save or cancel, and
 * getSegmentResult. The other is the simple...WithoutUI calls, which take a Context, a source
 * bitmap and a cutout resource and pass bitmaps plus a SegmentInfo to a result block. Callbacks,
 * config, brush size and the cloud choice are set on the component itself. Each component's bitmap
 * pool is looked up through DefaultImpls, which falls back to the shared pool.
 */
package com.calnonex.component.base.component.segment;

import android.content.Context;
import android.graphics.Bitmap;
import com.calnonex.component.base.bmppool.UFBitmapPool;
import com.cydelor.facesegment.FaceSegmentView;
import com.cydelor.facesegment.SpliteView;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import segment.SegmentInfo;

/**
 * A segmentation (cutout) component: masks a person, face or sky out of a bitmap, with or without its edit UI.
 */
public interface ISegmentComponent {

    SpliteView getSegmentView();

    void clearRes();

    void showPaintSize(boolean show);

    boolean isPreSetupEnable();

    boolean isNextSetupEnable();

    void preSetup();

    void nextSetup();

    /**
     * The sky and face variants pass two bitmaps and a SegmentInfo to resultBlock, while the two
     * variants taking a KSizeLevel pass three bitmaps.
     */
    void simpleSkySegmentWithoutUI(Context context, Bitmap sourceBitmap, int cutoutRes, Function3<? super Bitmap, ? super Bitmap, ? super SegmentInfo, Unit> resultBlock);

    void simpleFaceSegmentWithoutUI(Context context, Bitmap sourceBitmap, int cutoutRes, boolean useCloud, Function3<? super Bitmap, ? super Bitmap, ? super SegmentInfo, Unit> resultBlock);

    void simpleRoiFaceSegmentWithoutUI(Context context, Bitmap sourceBitmap, int cutoutRes, boolean useCloud, Function3<? super Bitmap, ? super Bitmap, ? super SegmentInfo, Unit> resultBlock);

    void simpleSegmentWithoutUI(Context context, Bitmap sourceBitmap, int cutoutRes, KSizeLevel level, Function4<? super Bitmap, ? super Bitmap, ? super Bitmap, ? super SegmentInfo, Unit> resultBlock);

    void simpleRoiSegmentWithoutUI(Context context, Bitmap sourceBitmap, int cutoutRes, KSizeLevel level, Function4<? super Bitmap, ? super Bitmap, ? super Bitmap, ? super SegmentInfo, Unit> resultBlock);

    void setSegmentCallback(ISegmentCallback callback);

    void setSegmentConfig(ISegmentConfig config);

    void setSegmentSize(float size);

    void useCloudAlgorithm(boolean useCloud);

    void setFaceSegmentListener(FaceSegmentView.Listener faceSegmentListener);

    void changeEditMode(boolean isDraw);

    void saveSegmentEdit();

    void cancelSegmentEdit();

    void doSegment(Bitmap sourceBitmap);

    void doSegment(Bitmap sourceBitmap, KSizeLevel level);

    void doSegment(Bitmap sourceBitmap, Bitmap maskBitmap);

    void showMask(Bitmap sourceBitmap, Bitmap maskBitmap, Bitmap orgmaskBitmap);

    Bitmap[] getSegmentResult();

    void displayResult(boolean manual);

    int getSmoothBlurKsize(Bitmap sourceBitmap, KSizeLevel level);


    /**
     * Implementations can forward these two to DefaultImpls, which keeps the pool choice outside
     * the component.
     */
    UFBitmapPool getBmpPool();

    void setBmpPool(UFBitmapPool pool);

    /** The bitmap pool a component uses unless it keeps its own: the shared pool, one per component. */
    final class DefaultImpls {
        /**
         * A WeakHashMap, so an entry disappears once its component is no longer referenced
         * elsewhere; keys match by the component's equals and hashCode.
         */
        private static final java.util.Map<ISegmentComponent, UFBitmapPool> POOLS = new java.util.WeakHashMap<>();

        private DefaultImpls() {
        }

        /**
         * Static synchronized methods lock DefaultImpls.class, serialising access to the
         * unsynchronised map. A component never given a pool, or given null, gets
         * UFBitmapPool.getInstance().
         */
        public static synchronized UFBitmapPool getBmpPool(ISegmentComponent component) {
            UFBitmapPool pool = POOLS.get(component);
            return pool != null ? pool : UFBitmapPool.getInstance();
        }

        /**
         * A later call replaces the earlier pool, and storing null brings back the shared-pool
         * fallback.
         */
        public static synchronized void setBmpPool(ISegmentComponent component, UFBitmapPool pool) {
            POOLS.put(component, pool);
        }
    }
}
