/*
 * Holds one static-layout layer's edit state in two halves: file paths and settings that Gson
 * writes out, and transient bitmaps that exist only while editing. The IBaseEditParam getters and
 * setters read and write both halves, and each path setter maps null to an empty string. copy
 * carries over only the saved half and releaseBmp frees the live half, so a copy taken before
 * release keeps every path.
 */
package com.calnonex.component.melleza.param;

import android.graphics.Bitmap;

import com.calnonex.component.base.component.edit.param.IBaseEditParam;
import com.calnonex.component.base.component.static_edit.ActionType;
import com.calnonex.component.base.component.stroke.StrokeType;
import com.calnonex.component.base.utils.BitmapUtil;

/**
 * The edit state of one static-layout layer. Paths are saved (Gson); bitmaps only live while the
 * layer is edited.
 */
public class LayerEditParam implements IBaseEditParam {

    /**
     * Paths start as empty strings, not null; getP2_1Path(action) treats empty as "no file yet".
     */
    public String inputBmpPath = "";
    public String p2_1Path = "";
    public String p2Path = "";
    public String bgPath = "";
    public String maskPath = "";
    public String strokeBmpPath = "";
    public String stName = "";
    public String videoSegmentP2_1Path = "";
    public StrokeType strokeType = StrokeType.NONE;
    /**
     * transient: Gson leaves these out of the saved JSON, and they are null after a read until
     * something sets them.
     */
    public transient Bitmap p2_1;
    public transient Bitmap uiP2_1;
    public transient Bitmap p2;
    public transient Bitmap bgBmp;
    public transient Bitmap maskBmp;
    public transient Bitmap strokeBmp;

    /** A copy of the paths and settings, sharing no bitmap. */
    public LayerEditParam copy() {
        // Strings and the enum value are immutable, so the copy can share them; its bitmap fields
        // stay null.
        LayerEditParam c = new LayerEditParam();
        c.inputBmpPath = inputBmpPath;
        c.p2_1Path = p2_1Path;
        c.p2Path = p2Path;
        c.bgPath = bgPath;
        c.maskPath = maskPath;
        c.strokeBmpPath = strokeBmpPath;
        c.stName = stName;
        c.videoSegmentP2_1Path = videoSegmentP2_1Path;
        c.strokeType = strokeType;
        return c;
    }

    /**
     * The image the step after action reads: the video cut-out for VIDEO_SEGMENT, else the
     * intermediate result, or the input image while there is none yet.
     */
    public String getP2_1Path(ActionType action) {
        // VIDEO_SEGMENT returns the video path as stored, even when empty, with no fallback to the
        // input image.
        if (action == ActionType.VIDEO_SEGMENT) {
            return videoSegmentP2_1Path;
        }
        // Example: p2_1Path "" and inputBmpPath "/in.png" give "/in.png"; once p2_1Path is
        // "/p21.png", that path is returned.
        return p2_1Path == null || p2_1Path.isEmpty() ? inputBmpPath : p2_1Path;
    }

    @Override
    public String getInputBmpPath() {
        return inputBmpPath;
    }

    @Override
    public void setInputBmpPath(String path) {
        inputBmpPath = path == null ? "" : path;
    }

    @Override
    public String getP2_1Path() {
        // Unlike getP2_1Path(action) there is no fallback to the input path; null reads as "".
        return p2_1Path == null ? "" : p2_1Path;
    }

    @Override
    public void setP2_1Path(String path) {
        p2_1Path = path == null ? "" : path;
    }

    @Override
    public Bitmap getP2_1() {
        return p2_1;
    }

    @Override
    public void setP2_1(Bitmap bitmap) {
        p2_1 = bitmap;
    }

    @Override
    public void setUiP2_1(Bitmap bitmap) {
        uiP2_1 = bitmap;
    }

    @Override
    public String getP2Path() {
        return p2Path == null ? "" : p2Path;
    }

    @Override
    public void setP2Path(String path) {
        p2Path = path == null ? "" : path;
    }

    @Override
    public Bitmap getP2() {
        return p2;
    }

    @Override
    public void setP2(Bitmap bitmap) {
        p2 = bitmap;
    }

    @Override
    public String getBgPath() {
        // Returned as stored, with no null-to-empty mapping, unlike getP2Path.
        return bgPath;
    }

    @Override
    public Bitmap getBgBmp() {
        return bgBmp;
    }

    @Override
    public void setBgBmp(Bitmap bitmap) {
        bgBmp = bitmap;
    }

    @Override
    public String getMaskPath() {
        return maskPath;
    }

    @Override
    public void setMaskPath(String path) {
        maskPath = path == null ? "" : path;
    }

    @Override
    public Bitmap getMaskBmp() {
        return maskBmp;
    }

    @Override
    public void setMaskBmp(Bitmap bitmap) {
        maskBmp = bitmap;
    }

    @Override
    public String getStrokeBmpPath() {
        return strokeBmpPath;
    }

    @Override
    public Bitmap getStrokeBmp() {
        return strokeBmp;
    }

    @Override
    public void setStrokeBmp(Bitmap bitmap) {
        strokeBmp = bitmap;
    }

    @Override
    public StrokeType getStrokeType() {
        // A null strokeType reads as NONE, so callers never receive null.
        return strokeType == null ? StrokeType.NONE : strokeType;
    }

    @Override
    public String getStName() {
        return stName;
    }

    @Override
    public String getVideoSegmentP2_1Path() {
        return videoSegmentP2_1Path;
    }

    @Override
    public void releaseBmp() {
        // Passes all six bitmaps to BitmapUtil.recycleBitmap, then clears the fields so later
        // getters return null instead of recycled objects; call only once no view still draws
        // them.
        BitmapUtil.recycleBitmap(p2_1, uiP2_1, p2, bgBmp, maskBmp, strokeBmp);
        p2_1 = null;
        uiP2_1 = null;
        p2 = null;
        bgBmp = null;
        maskBmp = null;
        strokeBmp = null;
    }
}
