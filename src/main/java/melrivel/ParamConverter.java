/*
 * Converts between slide player parameter types: a video param to an image param, a slide layer or
 * LayerInfo of type code 6 to an SPTextParam, any other type to SPNoneParam, and a generic param
 * to a video param.
 */
package melrivel;

import android.graphics.PointF;

import app.slide.SlideInfo;

import com.cydelor.slideplayersdk.param.SPImageParam;
import com.cydelor.slideplayersdk.param.SPNoneParam;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.param.SPTextParam;
import com.cydelor.slideplayersdk.param.SPVideoParam;

/**
 * Param 转换工具
 */
public final class ParamConverter {

    /**
     * SPVideoParam → SPImageParam 转换
     */
    public static SPImageParam toImageParam(SPVideoParam videoParam) {
        SPImageParam imageParam = new SPImageParam();
        imageParam.layerId = videoParam.layerId;
        imageParam.resId = videoParam.resId;
        // Only these five fields carry over, and the image path is the video's thumbPath.
        imageParam.path = videoParam.thumbPath;
        imageParam.cropArea = videoParam.cropArea;
        imageParam.alphaType = videoParam.alphaType;
        return imageParam;
    }

    /**
     * SlideInfo.SlideLayer → SPResParam 转换
     * 处理文字图层
     */
    public static SPResParam toTextParam(SlideInfo.SlideLayer layer) {
        // Types other than 6 get an SPNoneParam, so the result is never null.
        SPResParam param = new SPNoneParam();

        if (layer.getTypeCode() == 6) {
            // Center and size come from the normalized rect, e.g. left 0.2, top 0.4, right 0.6,
            // bottom 0.8 gives center (0.4, 0.6) and box (0.4, 0.4).
            PointF point = new PointF(layer.getNormalizedRect().centerX(), layer.getNormalizedRect().centerY());
            PointF boxSize = new PointF(layer.getNormalizedRect().width(), layer.getNormalizedRect().height());
            SPTextParam textParam = new SPTextParam();
            textParam.put("boxSize", boxSize)
                    .put("center", point)
                    .put("startMS", layer.getExtra());
            param = textParam;
        }

        return param;
    }

    /**
     * LayerInfo → SPResParam 转换
     */
    public static SPResParam toTextParamFromLayer(LayerInfo layer) {
        SPResParam param = new SPNoneParam();

        if (layer.type == 6) {
            SPTextParam textParam = new SPTextParam();
            param = textParam;
            // Without a cropArea, only startMS is set.
            if (layer.cropArea != null) {
                PointF point = new PointF(layer.cropArea.centerX(), layer.cropArea.centerY());
                PointF boxSize = new PointF(layer.cropArea.width(), layer.cropArea.height());
                textParam.put("boxSize", boxSize)
                        .put("center", point);
            }
            textParam.put("startMS", layer.startMs);
        }

        return param;
    }

    /**
     * SPResParam → SPVideoParam 转换
     * 处理视频图层
     */
    public static SPVideoParam toVideoParam(SPResParam param) {
        // Only layerId and resId are copied.
        SPVideoParam videoParam = new SPVideoParam();
        videoParam.layerId = param.layerId;
        videoParam.resId = param.resId;
        return videoParam;
    }
}
