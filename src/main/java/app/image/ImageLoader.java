package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Image loading (Glide) for a context.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static RequestManager withContext(Context context) {
        return Glide.with(context);
    }
}
