/*
 * Builds one layout cell as a FrameLayout with two full-size CENTER_CROP ImageViews: the user
 * image, and the outline above it. The user image comes only from setP2Bitmap; the outline is
 * either set directly or loaded lazily from the StaticElement's stroke path by getStrokeBitmap,
 * and applyStaticElement swaps the element and reloads it. isViewFilled lets EditTouchView and
 * StaticModelRootView tell empty cells from filled ones.
 */
package com.calnonex.component.melleza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calnonex.component.base.component.static_edit.CellTypeEnum;
import com.calnonex.component.base.component.static_edit.IStaticCellView;
import com.calnonex.component.base.component.static_edit.icellview.ILayer;
import com.cydelor.mvengine.bean.StaticElement;

/**
 * The view of one image layer of a static layout: the user's image (P2) in front, the outline
 * over it, placed by the layer's element.
 */
public class StaticModelCellView extends FrameLayout implements IStaticCellView {

    private final ImageView frontView;
    private final ImageView strokeView;
    private ILayer layer;
    private StaticElement staticElement;
    private Bitmap p2Bitmap;
    private Bitmap strokeBitmap;
    private String maskBitmapPath;

    public StaticModelCellView(Context context, ILayer layer, StaticElement element) {
        super(context);
        this.layer = layer;
        this.staticElement = element;
        frontView = new ImageView(context);
        frontView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        strokeView = new ImageView(context);
        strokeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(frontView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after frontView, so FrameLayout draws the outline over the image.
        addView(strokeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public String getLayerId() {
        // null when built without a layer; EditTouchView ignores cells whose id is null.
        return layer == null ? null : layer.getId();
    }

    @Override
    public int getViewType() {
        // Always FRONT, whatever the layer holds.
        return CellTypeEnum.FRONT.getViewType();
    }

    @Override
    public View getFrontStaticImageView() {
        return frontView;
    }

    @Override
    public View getStrokeImageView() {
        return strokeView;
    }

    @Override
    public ILayer getLayer() {
        return layer;
    }

    @Override
    public String getMaskBitmapPath() {
        return maskBitmapPath;
    }

    public void setMaskBitmapPath(String path) {
        maskBitmapPath = path;
    }

    /** Whether the slot holds a user image. */
    public boolean isViewFilled() {
        // A recycled bitmap counts as empty, so once it is freed the cell asks for a new image on
        // tap and can take the next addMedia.
        return p2Bitmap != null && !p2Bitmap.isRecycled();
    }

    public Bitmap getP2Bitmap() {
        return p2Bitmap;
    }

    public void setP2Bitmap(Bitmap bitmap) {
        p2Bitmap = bitmap;
        frontView.setImageBitmap(bitmap);
    }

    public StaticElement getStaticElement() {
        return staticElement;
    }

    /** Takes element's place and images for this cell. */
    public void applyStaticElement(StaticElement element) {
        staticElement = element;
        // Cleared first so getStrokeBitmap reloads from the new element's path instead of keeping
        // the old outline; with no path the outline stays null and refreshView blanks it.
        strokeBitmap = null;
        getStrokeBitmap();
        refreshView();
    }

    /** The outline image; loaded from the element's outline file when not set. */
    public Bitmap getStrokeBitmap() {
        // Loads only when nothing is cached; a failed decode leaves null, so the next call tries
        // the file again.
        if (strokeBitmap == null && staticElement != null && !TextUtils.isEmpty(staticElement.getStrokeImgPath())) {
            strokeBitmap = BitmapFactory.decodeFile(staticElement.getStrokeImgPath());
            strokeView.setImageBitmap(strokeBitmap);
        }
        return strokeBitmap;
    }

    public void setStrokeBitmap(Bitmap bitmap) {
        strokeBitmap = bitmap;
        strokeView.setImageBitmap(bitmap);
    }

    /** Sizes the images to width x height. */
    public void updateLayout(int width, int height) {
        for (View v : new View[]{frontView, strokeView}) {
            // The cast holds because the constructor added both images with
            // FrameLayout.LayoutParams.
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            lp.width = width;
            lp.height = height;
            v.setLayoutParams(lp);
        }
    }

    public void refreshView() {
        frontView.setImageBitmap(p2Bitmap);
        strokeView.setImageBitmap(strokeBitmap);
        // Redraws after both images are reset from the fields, as applyStaticElement needs.
        invalidate();
    }
}
