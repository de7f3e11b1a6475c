/*
 * Records sticker styling and option settings, then applies them to each StickerView it creates.
 * It also copies, restores and removes sticker views in a ViewGroup container. The setters only
 * store values, which take effect for views made afterwards through createSticker and enableDraw.
 * copySticker and restoreSticker choose a resource source in the order path, then name, then id.
 * They size the new view to the container and add it with full-size layout params. restoreSticker
 * also maps the saved matrices from the saved parent size onto the current container.
 */
package app.sticker3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.calnonex.component.base.bmppool.UFBitmapPool;
import com.calnonex.component.base.component.sticker.IStickerComponent;
import com.calnonex.component.base.component.sticker.IStickerConfig;
import com.calnonex.component.base.component.sticker.IStickerView;
import com.calnonex.sticker.component.StickerView;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

public final class StickerComponentImpl implements IStickerComponent {
    /**
     * -1 marks the border color, border width and icon fields as unset, and enableDraw skips unset
     * values.
     */
    public int borderColor = -1;
    public int borderWidth = -1;
    public int iconLeft = -1;
    public int iconTop = -1;
    public int iconRight = -1;
    public int iconBottom = -1;
    /**
     * The three options start enabled and fullScreenGesture starts disabled; enableDraw always
     * applies all four.
     */
    public boolean deleteOption = true;
    public boolean copyOption = true;
    public boolean scaleOption = true;
    public boolean fullScreenGesture;

    public final void enableDraw(IStickerView stickerView) {
        if (borderColor != -1) {
            stickerView.setBorderColor(borderColor);
        }
        if (borderWidth != -1) {
            stickerView.setBorderWidth(borderWidth);
        }
        // If any one icon value is set, all four are passed, and unset ones go as -1.
        if (isSetValue(iconLeft) || isSetValue(iconTop)
                || isSetValue(iconRight) || isSetValue(iconBottom)) {
            stickerView.setBorderIcon(iconLeft, iconTop, iconRight, iconBottom);
        }
        stickerView.enableFullScreenGesture(fullScreenGesture);
        stickerView.enableDeleteOption(deleteOption);
        stickerView.enableCopyOption(copyOption);
        stickerView.enableScaleOption(scaleOption);
    }

    @Override
    public void addSticker(ViewGroup container,
                           IStickerView stickerView) {

        // The sticker view fills the whole container; position and scale come from its matrices
        // rather than from its layout.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        container.addView((View) stickerView, new ViewGroup.LayoutParams(width, height));
    }

    @Override
    public IStickerView copySticker(ViewGroup container,
                                    IStickerView stickerView) throws IOException {

        Context context = container.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "container.context");
        // createSticker has already applied the stored styling and options to the new view.
        IStickerView copyStickerView = createSticker(context);

        if (copyStickerView != null) {
            String path = stickerView.getResourcePath();
            // A null or empty path falls back to the resource name, and an empty name falls back
            // to the resource id.
            boolean isAccountPath = path == null || path.length() == 0;
            if (isAccountPath) {
                String name = stickerView.getResourceName();
                boolean isAccountName = name == null || name.length() == 0 ? true : false;
                if (isAccountName) {
                    int id = stickerView.getResourceId();
                    copyStickerView.setStickerResource(id);
                } else {
                    copyStickerView.setStickerResourceName(name);
                }
            } else {
                copyStickerView.setStickerPath(stickerView.getResourcePath());
            }

            int w = container.getWidth();
            int h = container.getHeight();

            // The container's current size is used, which is 0 if the container has not been laid
            // out.
            copyStickerView.setDisplaySize(w, h);
            // The copy takes the original's border and gif matrix values, so it starts at the same
            // transform.
            copyStickerView.setBorderMatrixValue(stickerView.getBorderMatrixValue());
            copyStickerView.setGifMatrixValue(stickerView.getGifMatrixValue());
            addSticker(container, copyStickerView);
        }

        return copyStickerView;
    }

    @Override
    public IStickerView createSticker(Context context) {
        StickerView stickerView = new StickerView(context, null, 0, 6, null);
        enableDraw(stickerView);
        return stickerView;
    }

    @Override
    public Bitmap drawFrame(IStickerView stickerView, long timeUs, int w, int h) {
        return stickerView.drawFrame(timeUs, w, h);
    }

    @Override
    public void enableCopyOption(boolean isEnableCp) {
        copyOption = isEnableCp;
    }

    @Override
    public void enableDeleteOption(boolean isEnableDel) {
        deleteOption = isEnableDel;
    }

    @Override
    public void enableFullScreenGesture(boolean enable) {
        fullScreenGesture = enable;
    }

    @Override
    public void enableScaleOption(boolean isEnableScale) {
        scaleOption = isEnableScale;
    }

    @Override
    public UFBitmapPool getBmpPool() {
        return IStickerComponent.DefaultImpls.getBmpPool(this);
    }

    @Override
    public void removeSticker(ViewGroup container,
                              IStickerView stickerView) {
        // The view is stopped before it is detached from the container.
        stickerView.stop();
        container.removeView((View) stickerView);
    }

    @Override
    public IStickerView restoreSticker(ViewGroup container,
                                       IStickerConfig config) throws IOException {

        Context context = container.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "container.context");
        IStickerView restoreStickerView = createSticker(context);

        if (restoreStickerView != null) {
            String path = config.getResourcePath();
            boolean isAccountPath = path == null || path.length() == 0;

            if (isAccountPath) {
                CharSequence name = config.getResourceIdentifier();
                boolean isAccountName = name == null || name.length() == 0 ? true : false;

                if (isAccountName) {
                    int id = config.getResourceId();
                    restoreStickerView.setStickerResource(id);
                } else {
                    // The identifier is read again as a String; checkNotNull throws if the second
                    // read is null.
                    String name2 = config.getResourceIdentifier();
                    Intrinsics.checkNotNull(name2);
                    restoreStickerView.setStickerResourceName(name2);
                }
            } else {
                restoreStickerView.setStickerPath(config.getResourcePath());
            }

            int w = container.getWidth();
            int h = container.getHeight();
            restoreStickerView.setDisplaySize(w, h);
            Matrix restoreMatrix = new Matrix();

            float parentWidth = config.getParentWidth();
            float parentHeight = config.getParentHeight();
            // The source rect is the parent size saved in the config, and the destination rect is
            // the container's current size.
            RectF src = new RectF(0.0f, 0.0f, parentWidth, parentHeight);

            float parentWidth2 = container.getWidth();
            float parentHeight2 = container.getHeight();
            RectF dst = new RectF(0.0f, 0.0f, parentWidth2, parentHeight2);

            // With CENTER, both axes use the smaller ratio and the result is centered. For
            // example, a saved 1080x1920 mapped into 540x1200 scales by min(0.5, 0.625) = 0.5 and
            // shifts y by (1200 - 960) / 2 = 120.
            restoreMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            Matrix matrix = new Matrix();
            matrix.setValues(config.getGifMatrixValues());
            // postConcat applies the container mapping after the saved transform, so the sticker
            // keeps its place relative to the old parent and is then fitted into the new one.
            matrix.postConcat(restoreMatrix);
            // The mapped values are written into the array that getGifMatrixValues returns before
            // that getter is read again for the view.
            matrix.getValues(config.getGifMatrixValues());
            Matrix borderMat = new Matrix();
            borderMat.setValues(config.getBorderMatrixValues());
            borderMat.postConcat(restoreMatrix);

            // The same mapping applied to the border matrix keeps the border aligned with the gif
            // content.
            borderMat.getValues(config.getBorderMatrixValues());
            restoreStickerView.setGifMatrixValue(config.getGifMatrixValues());
            restoreStickerView.setBorderMatrixValue(config.getBorderMatrixValues());

            addSticker(container, restoreStickerView);
        }

        return restoreStickerView;
    }

    @Override
    public void setBmpPool(UFBitmapPool pool) {
        IStickerComponent.DefaultImpls.setBmpPool(this, pool);
    }

    @Override
    public void setStickerBorderColor(int color) {
        borderColor = color;
    }

    @Override
    public void setStickerBorderWidth(int w) {
        borderWidth = w;
    }

    @Override
    public void setStickerBorderIcon(int l, int t, int r, int b) {
        iconLeft = l;
        iconTop = t;
        iconRight = r;
        iconBottom = b;
    }

    /**
     * True for any value except the -1 sentinel.
     */
    public static final boolean isSetValue(int value) {
        return value == -1 ? false : true;
    }
}
