/*
 * Describes one video-backed layer: its identity (layer id, resource id, resource type and a
 * LayerId key), its active time range, its media paths and its crop area. Identity is fixed at
 * construction, and equals and hashCode use only those final fields, so the times, paths and flags
 * can change while an instance stays a valid hash-map key. toFrameParam copies the current crop
 * and alpha settings into one reusable image-frame parameter object.
 */
package com.cydelor.slideplayersdk.engine;

import android.graphics.RectF;
import android.text.TextUtils;

import zendato.LayerId;

import com.cydelor.slideplayersdk.param.SPImageFrameParam;
import com.cydelor.slideplayersdk.param.SPVideoParam;

import java.util.Arrays;

public final class LayerInfo {
    public final int layerId;
    public final String resId;
    public final int resType;
    public final LayerId layerKey;
    public float startTime;
    public float endTime;
    public int alphaType;
    public String path;
    public String thumbPath;
    public android.graphics.RectF cropArea;
    public boolean preloaded;
    /**
     * One parameter object is shared by every toFrameParam call, so each call overwrites and
     * returns this same instance.
     */
    private final SPImageFrameParam frameParam = new SPImageFrameParam();

    public static LayerInfo fromVideoParam(SPVideoParam param) {
        // Video-param layers always get resource type 3; the end time is the start plus the
        // duration, e.g. resStart 1000 and resDuration 500 give endTime 1500.
        LayerInfo data = new LayerInfo(param.layerId, param.resId, 3);
        data.path = param.path;
        data.thumbPath = param.thumbPath;
        data.cropArea = param.cropArea;
        data.startTime = param.resStart;
        data.endTime = param.resStart + param.resDuration;
        data.alphaType = param.alphaType;
        return data;
    }

    public LayerInfo(int layerId, String resId, int type) {
        this.layerId = layerId;
        this.resId = resId;
        // The key built here always carries 0 as its second part, whatever the resource type.
        this.layerKey = new LayerId(layerId, 0);
        this.resType = type;
    }

    public LayerInfo(LayerId layerKey) {
        this.layerId = layerKey.id;
        // Layers built from a bare key have an empty resource id and resource type 1.
        this.resId = "";
        this.layerKey = layerKey;
        this.resType = 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LayerInfo other = (LayerInfo) o;
        // TextUtils.equals treats two null resource ids as equal; the mutable fields play no part,
        // so changing times or paths never changes equality.
        return layerKey.equals(other.layerKey) && TextUtils.equals(resId, other.resId) && resType == other.resType;
    }

    @Override
    public int hashCode() {
        // A null resource id hashes as 0, which keeps hashCode consistent with equals.
        return Arrays.hashCode(new int[]{layerKey.hashCode(), resId == null ? 0 : resId.hashCode(), resType});
    }

    public SPImageFrameParam toFrameParam() {
        frameParam.layerId = layerId;
        frameParam.resId = resId;
        frameParam.cropArea = cropArea;
        frameParam.alphaType = alphaType;
        return frameParam;
    }

    public interface BlendModes {
        /**
         * Indexed directly by resType, so type 1 reads "Overlay" and type 3 reads "Image"; a
         * resType outside 0..3 throws when read.
         */
        String[] modeNames = {"None", "Overlay", "AE", "Image"};
    }
}
