/*
 * Implements the retro component interface with no editing behaviour. Each setup, edit, result and
 * lifecycle method checks its non-null parameters, then throws kotlin.NotImplementedError. The
 * bitmap pool accessors are the exception: they forward to the interface defaults via
 * DefaultImpls. No fields exist, so no call leaves state for a later one, and lifecycle calls fail
 * just as editing calls do.
 */
package com.calnonex.component.base.empty_component;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.cydelor.mediabridgelib.bean.Filter;
import com.calnonex.component.base.bmppool.UFBitmapPool;
import com.calnonex.component.base.component.retro.IRetroCallback;
import com.calnonex.component.base.component.retro.IRetroComponent;
import com.calnonex.component.base.component.retro.IRetroConfig;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.NotImplementedError;

import kotlin.Unit;

public final class EmptyRetroComponent implements IRetroComponent {


    @Override
    public void clearRes() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void setSourceData(Filter retroFilter, Bitmap bitmap, float ratio) {
        Intrinsics.checkNotNullParameter(retroFilter, "retroFilter");
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * Only onePixelLayout is checked. Neither the visible flag nor a null bitmap is inspected
     * before the throw.
     */
    @Override
    public void setRetroConfig(ViewGroup onePixelLayout, boolean visible, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(onePixelLayout, "onePixelLayout");
       throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * config and callback are not checked, so null and non-null arguments both reach the throw.
     */
    @Override
    public void setRetroConfig(IRetroConfig config) {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void setRetroCallback(IRetroCallback callback) {
       throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public float getTemplateRatio() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void setBorderColor(int color) {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void setShowBmp(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void cancelEdit() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void saveEditResult() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * finishBlock is checked but never invoked. The Error is raised synchronously, before any
     * result callback could run.
     */
    @Override
    public void getResult(Function1<? super Bitmap, Unit> finishBlock) {
        Intrinsics.checkNotNullParameter(finishBlock, "finishBlock");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * The checks run in the order filter, bitmap, matrix, finishBlock. An empty matrix array
     * passes its check and still throws, and ratio is never read.
     */
    @Override
    public void handleRetroWithoutUI(Filter filter, Bitmap bitmap, float ratio, float[] matrix, Function1<? super Bitmap, Unit> finishBlock) {
        Intrinsics.checkNotNullParameter(filter, "filter");
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Intrinsics.checkNotNullParameter(matrix, "matrix");
        Intrinsics.checkNotNullParameter(finishBlock, "finishBlock");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * The lifecycle hooks throw too, so a host that forwards onResume, onPause or onDestory to
     * this component gets an Error from each of those calls.
     */
    @Override
    public void onResume() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void onPause() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void onDestory() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * These pool accessors return normally by passing this to the interface defaults compiled into
     * DefaultImpls.
     */
    @Override
    public UFBitmapPool getBmpPool() {
        return IRetroComponent.DefaultImpls.getBmpPool(this);
    }

    @Override
    public void setBmpPool(UFBitmapPool pool) {
        IRetroComponent.DefaultImpls.setBmpPool(this, pool);
    }

}
