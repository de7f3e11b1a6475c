/*
 * Binds a Giphy Media item at a list position into a view at a target ratio, with a reset hook.
 */
package media.gallery;

import android.view.View;

import com.giphy.sdk.core.models.Media;

public interface MediaItemBinder {

    void bindItem(int position, Media media, View view, float targetRatio);

    void reset();
}
