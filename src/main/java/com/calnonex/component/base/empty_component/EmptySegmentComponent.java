/*
 * Implements the segmentation component interface without performing any segmentation. Every view
 * accessor, step-enable query, segmentation run, edit control and result getter checks its
 * non-null parameters, then throws kotlin.NotImplementedError. Only getBmpPool and setBmpPool
 * return normally, by forwarding this to the interface defaults in DefaultImpls. The class has no
 * fields, so nothing passed to setSegmentConfig, setSegmentSize or useCloudAlgorithm changes what
 * a later call does.
 */
package com.calnonex.component.base.empty_component;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.facesegment.FaceSegmentView;
import com.cydelor.facesegment.SpliteView;
import com.calnonex.component.base.bmppool.UFBitmapPool;
import com.calnonex.component.base.component.segment.ISegmentCallback;
import com.calnonex.component.base.component.segment.ISegmentComponent;
import com.calnonex.component.base.component.segment.ISegmentConfig;
import com.calnonex.component.base.component.segment.KSizeLevel;

import segment.SegmentInfo;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

import kotlin.jvm.internal.Intrinsics;

import kotlin.NotImplementedError;

import kotlin.Unit;

/**
 * NotImplementedError is an Error, so code that wraps these calls in a catch of Exception still
 * sees the throw propagate.
 */
public final class EmptySegmentComponent implements ISegmentComponent {

    /**
     * This never returns a SpliteView, not even null, so a caller that attaches the view to a
     * layout fails at this call.
     */
    @Override
    public SpliteView getSegmentView() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void clearRes() {
       throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void showPaintSize(boolean show) {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * The two step queries yield no boolean, so a UI that reads them to enable controls must
     * handle the Error.
     */
    @Override
    public boolean isPreSetupEnable() {
       throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public boolean isNextSetupEnable() {
       throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void preSetup() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void nextSetup() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * resultBlock is checked but never called. The failure is synchronous, so no result Bitmaps or
     * SegmentInfo reach the caller, and cutoutRes is never read.
     */
    @Override
    public void simpleSkySegmentWithoutUI(Context context, Bitmap sourceBitmap, int cutoutRes, Function3<? super Bitmap, ? super Bitmap, ? super SegmentInfo, Unit> resultBlock) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sourceBitmap, "sourceBitmap");
        Intrinsics.checkNotNullParameter(resultBlock, "resultBlock");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * useCloud makes no difference: true and false both reach the same throw after the three
     * checks.
     */
    @Override
    public void simpleFaceSegmentWithoutUI(Context context, Bitmap sourceBitmap, int cutoutRes, boolean useCloud, Function3<? super Bitmap, ? super Bitmap, ? super SegmentInfo, Unit> resultBlock) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sourceBitmap, "sourceBitmap");
        Intrinsics.checkNotNullParameter(resultBlock, "resultBlock");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void simpleRoiFaceSegmentWithoutUI(Context context, Bitmap sourceBitmap, int cutoutRes, boolean useCloud, Function3<? super Bitmap, ? super Bitmap, ? super SegmentInfo, Unit> resultBlock) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sourceBitmap, "sourceBitmap");
        Intrinsics.checkNotNullParameter(resultBlock, "resultBlock");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * Here level is checked between sourceBitmap and resultBlock, so a null level with a non-null
     * bitmap fails on level.
     */
    @Override
    public void simpleSegmentWithoutUI(Context context, Bitmap sourceBitmap, int cutoutRes, KSizeLevel level, Function4<? super Bitmap, ? super Bitmap, ? super Bitmap, ? super SegmentInfo, Unit> resultBlock) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sourceBitmap, "sourceBitmap");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(resultBlock, "resultBlock");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * The ROI variant runs the same four checks in the same order as simpleSegmentWithoutUI, then
     * throws.
     */
    @Override
    public void simpleRoiSegmentWithoutUI(Context context, Bitmap sourceBitmap, int cutoutRes, KSizeLevel level, Function4<? super Bitmap, ? super Bitmap, ? super Bitmap, ? super SegmentInfo, Unit> resultBlock) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sourceBitmap, "sourceBitmap");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(resultBlock, "resultBlock");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * callback is unchecked, unlike config in setSegmentConfig. A null callback reaches the throw,
     * while a null config fails its check first.
     */
    @Override
    public void setSegmentCallback(ISegmentCallback callback) {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void setSegmentConfig(ISegmentConfig config) {
        Intrinsics.checkNotNullParameter(config, "config");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * Any float, including 0, a negative value or NaN, reaches the throw, and nothing is stored.
     */
    @Override
    public void setSegmentSize(float size) {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void useCloudAlgorithm(boolean useCloud) {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * The listener is validated but never registered, so it receives no events.
     */
    @Override
    public void setFaceSegmentListener(FaceSegmentView.Listener faceSegmentListener) {
        Intrinsics.checkNotNullParameter(faceSegmentListener, "faceSegmentListener");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void changeEditMode(boolean isDraw) {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void saveSegmentEdit() {
       throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void cancelSegmentEdit() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * The three doSegment overloads differ only in which arguments they check. Each one throws
     * once its checks pass.
     */
    @Override
    public void doSegment(Bitmap sourceBitmap) {
        Intrinsics.checkNotNullParameter(sourceBitmap, "sourceBitmap");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void doSegment(Bitmap sourceBitmap, KSizeLevel level) {
        Intrinsics.checkNotNullParameter(sourceBitmap, "sourceBitmap");
        Intrinsics.checkNotNullParameter(level, "level");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void doSegment(Bitmap sourceBitmap, Bitmap maskBitmap) {
        Intrinsics.checkNotNullParameter(sourceBitmap, "sourceBitmap");
        Intrinsics.checkNotNullParameter(maskBitmap, "maskBitmap");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * All three bitmaps must be non-null to pass the checks, which run in the order sourceBitmap,
     * maskBitmap, orgmaskBitmap; then it throws.
     */
    @Override
    public void showMask(Bitmap sourceBitmap, Bitmap maskBitmap, Bitmap orgmaskBitmap) {
        Intrinsics.checkNotNullParameter(sourceBitmap, "sourceBitmap");
        Intrinsics.checkNotNullParameter(maskBitmap, "maskBitmap");
        Intrinsics.checkNotNullParameter(orgmaskBitmap, "orgmaskBitmap");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * This returns no array, not even an empty one, so callers cannot index into a result.
     */
    @Override
    public Bitmap[] getSegmentResult() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void displayResult(boolean manual) {
       throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * No blur size is computed for any bitmap or level. After both checks it throws, leaving no
     * integer result to fall back on.
     */
    @Override
    public int getSmoothBlurKsize(Bitmap sourceBitmap, KSizeLevel level) {
        Intrinsics.checkNotNullParameter(sourceBitmap, "sourceBitmap");
        Intrinsics.checkNotNullParameter(level, "level");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * These return normally by passing this as the receiver to the interface default bodies in
     * DefaultImpls.
     */
    @Override
    public UFBitmapPool getBmpPool() {
        return ISegmentComponent.DefaultImpls.getBmpPool(this);
    }

    @Override
    public void setBmpPool(UFBitmapPool pool) {
        ISegmentComponent.DefaultImpls.setBmpPool(this, pool);
    }
}
