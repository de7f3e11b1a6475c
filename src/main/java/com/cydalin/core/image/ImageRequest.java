/*
 * Wraps Glide's RequestBuilder so that chained builder calls return ImageRequest instead of the
 * base type. Each override calls the base method and casts the result back. The cast relies on the
 * base returning an object of this class.
 */
package com.cydalin.core.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;

/**
 * The app's typed Glide request (made by GlideRequestManager.as): a RequestBuilder whose chained
 * calls keep the ImageRequest type, so a configured request can be held and handed on as a thumbnail.
 */
public class ImageRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * transcodeClass fixes what the request loads into; for example, ImageRequest<Drawable> loads
     * a Drawable.
     */
    public ImageRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @Override
    public ImageRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Without this override, the chain would fall back to RequestBuilder after listener() and
        // lose the ImageRequest type.
        return (ImageRequest<TranscodeType>) super.listener(requestListener);
    }

    @NonNull
    @Override
    public ImageRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        return (ImageRequest<TranscodeType>) super.placeholder(drawable);
    }

    @NonNull
    @Override
    public ImageRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (ImageRequest<TranscodeType>) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    public ImageRequest<TranscodeType> centerCrop() {
        return (ImageRequest<TranscodeType>) super.centerCrop();
    }

    /**
     * Width and height are pixels. Glide decodes to this size instead of the target view's size.
     */
    @NonNull
    @Override
    public ImageRequest<TranscodeType> override(int width, int height) {
        return (ImageRequest<TranscodeType>) super.override(width, height);
    }
}
