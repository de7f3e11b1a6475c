/*
 * Holds one sticker's bitmap and two 3x3 matrices kept as 9-float arrays, and draws the bitmap
 * through the gif matrix: onDraw in view coordinates, drawFrame onto an off-screen frame rescaled
 * from the display size to the frame size. Each setSticker method decodes a fresh bitmap,
 * replacing the one from any earlier call. Matrix arrays are cloned on the way in and out, so
 * callers never share the stored array. The border, icon and option setters store their values.
 */
package com.calnonex.sticker.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.calnonex.component.base.component.sticker.IStickerView;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A sticker laid over the player: its image (from a file, a resource id or a resource name), the
 * matrix that places it and the frame around it.
 */
public class StickerView extends View implements IStickerView {
    private String mResourcePath;
    private String mResourceName;
    private int mResourceId;
    private Bitmap mBitmap;
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Both start as the identity, so a sticker with no matrix set draws at the top-left corner at
     * its own size.
     */
    private float[] mBorderMatrixValue = identity();
    private float[] mGifMatrixValue = identity();
    private int mBorderColor;
    private int mBorderWidth;
    /**
     * -1 in each slot until setBorderIcon sets left, top, right, bottom.
     */
    private final int[] mBorderIcon = {-1, -1, -1, -1};
    private boolean mFullScreenGesture;
    private boolean mDeleteOption = true;
    private boolean mCopyOption = true;
    private boolean mScaleOption = true;

    public StickerView(Context context) {
        this(context, null, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The constructor with default arguments: bits of mask mark the arguments left out. */
    public StickerView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Example: mask 6 (bits 2 and 4) gives this(context, null, 0); mask 2 alone keeps
        // defStyleAttr.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private static float[] identity() {
        float[] v = new float[9];
        // A new Matrix is the identity, so getValues yields 1,0,0,0,1,0,0,0,1.
        new Matrix().getValues(v);
        return v;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    public void setBorderWidth(int width) {
        mBorderWidth = width;
        invalidate();
    }

    public void setBorderIcon(int left, int top, int right, int bottom) {
        mBorderIcon[0] = left;
        mBorderIcon[1] = top;
        mBorderIcon[2] = right;
        mBorderIcon[3] = bottom;
    }

    public void enableFullScreenGesture(boolean enable) {
        mFullScreenGesture = enable;
    }

    public void enableDeleteOption(boolean enable) {
        mDeleteOption = enable;
    }

    public void enableCopyOption(boolean enable) {
        mCopyOption = enable;
    }

    public void enableScaleOption(boolean enable) {
        mScaleOption = enable;
    }

    public String getResourcePath() {
        return mResourcePath;
    }

    public String getResourceName() {
        return mResourceName;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public void setStickerPath(String path) {
        mResourcePath = path;
        // A path that cannot be decoded leaves mBitmap null, so nothing is drawn; mResourceId and
        // mResourceName keep their older values.
        mBitmap = path == null ? null : BitmapFactory.decodeFile(path);
        invalidate();
    }

    public void setStickerResource(int id) {
        mResourceId = id;
        mBitmap = id == 0 ? null : BitmapFactory.decodeResource(getResources(), id);
        invalidate();
    }

    public void setStickerResourceName(String name) {
        mResourceName = name;
        // Looks the name up among the app's drawables; an unknown name gives 0, which also clears
        // mResourceId and the bitmap.
        int id = name == null ? 0 : getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        mResourceId = id;
        mBitmap = id == 0 ? null : BitmapFactory.decodeResource(getResources(), id);
        invalidate();
    }

    /**
     * Does not redraw: the size only feeds drawFrame's scaling, not onDraw.
     */
    public void setDisplaySize(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    public float[] getBorderMatrixValue() {
        return mBorderMatrixValue.clone();
    }

    public void setBorderMatrixValue(float[] values) {
        // A null array or one not 9 long is ignored, keeping the previous matrix, yet the view
        // still redraws.
        if (values != null && values.length == 9) mBorderMatrixValue = values.clone();
        invalidate();
    }

    public float[] getGifMatrixValue() {
        return mGifMatrixValue.clone();
    }

    public void setGifMatrixValue(float[] values) {
        if (values != null && values.length == 9) mGifMatrixValue = values.clone();
        invalidate();
    }

    /** The sticker drawn alone on a w x h frame, placed by its matrix scaled from the display size. */
    public Bitmap drawFrame(long timeUs, int w, int h) {
        // Returns null for non-positive sizes, since createBitmap cannot build an empty bitmap.
        if (w <= 0 || h <= 0) return null;
        // A new ARGB_8888 bitmap starts fully transparent, so with no sticker bitmap the frame
        // comes back empty, not null.
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (mBitmap != null) {
            Canvas canvas = new Canvas(frame);
            Matrix m = new Matrix();
            m.setValues(mGifMatrixValue);
            if (mDisplayWidth > 0 && mDisplayHeight > 0) {
                // Applied after the matrix, so it scales the placed result. Example: display
                // 540x960 and frame 1080x1920 give postScale(2, 2), doubling both the sticker's
                // size and its offset; with no display size the matrix is used as is.
                m.postScale(w * 1f / mDisplayWidth, h * 1f / mDisplayHeight);
            }
            canvas.drawBitmap(mBitmap, m, null);
        }
        return frame;
    }

    public void stop() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            Matrix m = new Matrix();
            m.setValues(mGifMatrixValue);
            // Uses the matrix as is, in view pixels; the display-size scaling applies only in
            // drawFrame.
            canvas.drawBitmap(mBitmap, m, null);
        }
    }
}
