package app.textedit;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;

import java.util.HashMap;

import app.media3.EditorManager;
import app.textstyle.TextStyleItem;

/**
 * What the text panel types and picks, by layer: the mid of the clip being edited, or
 * {@link #DEFAULT_LAYER} while no clip exists yet (the text of the clip that is still to be added).
 */
public final class LayerParam {

    public static final int DEFAULT_LAYER = -1;

    private static final HashMap<Integer, String> texts = new HashMap<>();
    private static final HashMap<Integer, TextStyleItem> materials = new HashMap<>();

    private LayerParam() {
    }

    /** Keeps the text of a layer; with applyToClip the clip of that mid gets it too. */
    public static void setLayerText(int layer, String text, boolean applyToClip) {
        texts.put(layer, text);
        if (applyToClip) {
            setClipText(layer, text);
        }
    }

    public static String getLayerText(int layer) {
        return texts.get(layer);
    }

    /** Writes the typed text into the clip of that mid (a template clip only while it has one text). */
    public static void setClipText(int mid, String text) {
        texts.put(mid, text);
        Clip<?> clip = EditorManager.getEditManager().getClipById(mid);
        if (clip instanceof TextClip) {
            ((TextClip) clip).setText(text);
        } else if (clip instanceof TextTemplateClip && ((TextTemplateClip) clip).getTextCount() <= 1) {
            ((TextTemplateClip) clip).setText(text, 0);
        } else {
            return;
        }
        EditorManager.getEditManager().syncNle(false);
    }

    /** Keeps the text style picked for a layer and sets it on the clip of that mid. */
    public static void setMaterial(int layer, TextStyleItem item) {
        materials.put(layer, item);
        TimeUtils.applyTextStyle(layer, item);
    }

    /** Drops the layer's text style, and the clip of that mid loses it. */
    public static void clearMaterial(int layer) {
        materials.remove(layer);
        TimeUtils.removeTextStyle(layer);
    }

    public static TextStyleItem getMaterial(int layer) {
        return materials.get(layer);
    }
}
