/*
 * Parses a slide's JSON config into its size, lifetime in milliseconds, frame rate, filter name
 * and a list of layers. Each layer has an index, a blend type that is mapped to a numeric code, an
 * image path joined to the base path, and a rect in slide pixels. The slide's width and height are
 * read before the layers, because a layer without a rect defaults to the whole slide and its
 * normalized rect divides by those sizes.
 */
package app.slide;

import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.log2.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import blend.BlendModes;

/**
 * Slide info parsed from a json config.
 */
public class SlideInfo {
    public int width;
    public int height;
    public int lifetime;
    public int fps;
    public String filter;
    public String basePath;
    /**
     * Cleared at the start of each parse, so parsing again replaces the layers instead of adding
     * to them.
     */
    public final List<SlideLayer> layers = new ArrayList<>();

    public SlideInfo(String basePath, String json) {
        // Set before parsing because each layer path is joined to it.
        this.basePath = basePath;
        parseJson(json);
    }


    /**
     * Add layer for a slide.
     *
     * @param layer {@link SlideLayer}
     */
    public void addLayer(SlideLayer layer) {
        // A null layer is ignored.
        if (layer == null) {
            return;
        }
        layers.add(layer);
    }

    /**
     * create new slide layer.
     */
    public SlideLayer createLayer(int layerIndex, String type, int typeCode, int blend) {
        // The layer is not added to the list, and its rect and path stay null, so
        // getNormalizedRect returns the full unit rect until a rect is set.
        SlideLayer layer = new SlideLayer();
        layer.index = layerIndex;
        layer.type = type;
        layer.typeCode = typeCode;
        layer.blend = blend;
        return layer;
    }

    public int getLifetime() {
        return lifetime;
    }

    public int getFps() {
        return fps;
    }

    public String getFilter() {
        return filter;
    }

    public int getHeight() {
        return height;
    }

    public SlideLayer findLayerByIndex(int index) {
        if (layers.isEmpty()) {
            return null;
        }
        // Linear search; when indices repeat, the first layer in list order wins.
        for (SlideLayer layer : layers) {
            if (layer.getIndex() == index) {
                return layer;
            }
        }
        return null;
    }

    public List<SlideLayer> getLayers() {
        return layers;
    }

    /**
     * 计算幻灯片的总帧数。
     *
     * @return 总帧数。
     */
    public int getFrameCount() {
        // The lifetime is in milliseconds, and the extra frame counts the one at time zero. With
        // 2000 ms at 25 fps this gives 2.0*25 + 1 = 51; a lifetime of 0 gives 1.
        float interval = getLifetime() * 1.0f / 1000;
        return (int) (interval * getFps()) + 1;
    }

    public String getBasePath() {
        return basePath;
    }

    public int getWidth() {
        return width;
    }

    public final void parseJson(String json) {
        layers.clear();
        // With empty JSON the layer list is left empty, while the size, lifetime, fps and filter
        // keep their earlier values.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonConfig = new JSONObject(json);
            // The version is read but not stored.
            jsonConfig.optString("version");
            // Missing keys give 0 for numbers and an empty string for the filter.
            width = jsonConfig.optInt("w");
            height = jsonConfig.optInt("h");
            lifetime = jsonConfig.optInt("lifetime");
            fps = jsonConfig.optInt("fps");
            filter = jsonConfig.optString("filter");
            JSONArray array = jsonConfig.optJSONArray("layers");
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (object == null) {
                        continue;
                    }
                    SlideLayer layer = new SlideLayer();
                    // Width and height are already set at this point, which the default layer rect
                    // depends on.
                    layer.parseLayer(basePath, object);
                    layers.add(layer);
                }
            }
        } catch (JSONException e) {
            // On a parse error the fields and layers read before the failure are kept.
            Logger.e("SlideInfo", "parse slide info json error :" + e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Inner class, so each layer reads the enclosing slide's width and height for its default rect
     * and its normalized rect.
     */
    public class SlideLayer {
        public int index;//图层的索引。
        public String type;//图层混合模式。
        public int typeCode = 0;//图层混合模式编码。
        public int blend;
        public String path;//图片路径。
        public int extra;
        public RectF rect;
        public RectF normalizedRect;

        public final void parseLayer(String basePath, JSONObject object) {
            index = object.optInt("index");
            blend = object.optInt("blend");
            type = object.optString("type");
            path = object.optString("path");
            // A missing path stays an empty string instead of becoming the base path plus a slash.
            if (!com.cydelor.common.utils.StringUtil.isEmpty(path)) {
                path = basePath + "/" + path;
            }
            typeCode = BlendModes.codeOf(type);
            JSONArray array = object.optJSONArray("rect");
            rect = new RectF();
            // A missing rect, or one with fewer than four numbers, covers the whole slide.
            if (array == null || array.length() < 4) {
                rect.left = 0;
                rect.top = 0;
                rect.right = width;
                rect.bottom = height;
            } else {
                rect.left = (float) array.optDouble(0);
                rect.top = (float) array.optDouble(1);
                // The array holds x, y, width and height; [10, 20, 100, 50] gives left 10, top 20,
                // right 110, bottom 70.
                rect.right = rect.left + (float) array.optDouble(2);
                rect.bottom = rect.top + (float) array.optDouble(3);
            }
        }

        public String getType() {
            return type;
        }

        public String getPath() {
            return path;
        }

        public int getExtra() {
            return extra;
        }

        public void setNormalizedRect(RectF normalizedRect) {
            // A rect set here replaces the cached one and is returned as-is.
            this.normalizedRect = normalizedRect;
        }

        public RectF getNormalizedRect() {
            if (rect == null) {
                return new RectF(0, 0, 1.0f, 1.0f);
            }
            // Computed once and cached, so later changes to rect or to the slide size are not
            // reflected. On a 1000x500 slide, the rect 10,20,110,70 becomes 0.01,0.04,0.11,0.14; a
            // zero width or height gives infinite or NaN values.
            if (normalizedRect == null) {
                float left = rect.left / width;
                float top = rect.top / height;
                float right = rect.right / width;
                float bottom = rect.bottom / height;
                normalizedRect = new RectF(left, top, right, bottom);
            }
            return normalizedRect;
        }

        public int getIndex() {
            return index;
        }

        public int getTypeCode() {
            return typeCode;
        }

        public int getBlend() {
            return blend;
        }
    }
}
