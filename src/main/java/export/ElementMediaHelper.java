/*
 * Fills in media paths on a StaticElement: an effect path that ImageFileHelper derives from the
 * element's local image target path, and a video thumb path from PathProvider, recorded after the
 * bitmap from createVideoThumb is handed to ImageFileHelper.saveBitmap.
 */
package export;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydelor.mvengine.bean.StaticElement;

import mj.ImageFileHelper;

import bl.PathProvider;

public final class ElementMediaHelper {

    /**
     * Context used by saveVideoThumb; resolveLocalImageEffect uses the one passed to it instead.
     */
    public Context context;

    public ElementMediaHelper(Context context) {
        this.context = context;
    }

    /**
     * resolve image effects
     */
    public boolean resolveLocalImageEffect(Context context, StaticElement element) {
        String localImageTargetPath = element.getLocalImageTargetPath();
        String effectPath = ImageFileHelper.getEffectPath(context, localImageTargetPath);
        // A null or empty effect path leaves the element untouched and reports false; otherwise
        // the path is stored and true is returned.
        if (TextUtils.isEmpty(effectPath)) {
            return false;
        }
        element.setLocalImageEffectPath(effectPath);
        return true;
    }

    /**
     * Save the video thumb and store its path on the element
     */
    public void saveVideoThumb(StaticElement element) {
        Bitmap thumbBmp = createVideoThumb(context, element);
        String thumbFilePath = PathProvider.getVideoThumbPath(context);
        long startS = System.currentTimeMillis();
        ImageFileHelper.saveBitmap(thumbBmp, thumbFilePath);
        System.currentTimeMillis();
        element.setLocalVideoThumbPath(thumbFilePath);
    }

    // Always yields no bitmap.
    public final Bitmap createVideoThumb(Context context, StaticElement element) {
        return null;
    }
}
