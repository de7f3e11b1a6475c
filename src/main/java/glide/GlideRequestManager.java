/*
 * Extends Glide's RequestManager so that request builders come back as ImageRequest and default
 * options are held as ImageRequestOptions. The method as(...) is the one place where an
 * ImageRequest is constructed. The typed as*, download and load overloads call the superclass and
 * cast its result, and setRequestOptions wraps any other options type. The synchronized overrides
 * keep the superclass's locking around the shared default options.
 */
package glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.cydalin.core.image.ImageRequest;
import com.cydalin.core.image.ImageRequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public void setRequestOptions(RequestOptions toSet) {
        // Each options object stored through here is an ImageRequestOptions: a plain
        // RequestOptions from a caller is applied onto a new ImageRequestOptions rather than
        // stored as it is.
        if (toSet instanceof ImageRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions((new ImageRequestOptions()).apply(toSet));
        }

    }

    @Override
    @NonNull
    public GlideRequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        // This override and the others that return GlideRequestManager only narrow the return
        // type, so chained calls keep the subclass.
        return (GlideRequestManager)super.addDefaultRequestListener(requestListener);
    }

    @Override
    @NonNull
    public synchronized GlideRequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequestManager)super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    @NonNull
    public <ResourceType> ImageRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Builds the ImageRequest directly. Glide's RequestManager creates its asBitmap,
        // asDrawable, asFile, asGif, download and load builders through as(...), which is why the
        // casts to ImageRequest below succeed.
        return new ImageRequest(this.glide, this, resourceClass, this.context);
    }

    @Override
    @NonNull
    @CheckResult
    public ImageRequest<Bitmap> asBitmap() {
        return (ImageRequest)super.asBitmap();
    }

    @Override
    @NonNull
    @CheckResult
    public ImageRequest<Drawable> asDrawable() {
        return (ImageRequest)super.asDrawable();
    }

    @Override
    @NonNull
    @CheckResult
    public ImageRequest<File> asFile() {
        return (ImageRequest)super.asFile();
    }

    @Override
    @NonNull
    @CheckResult
    public ImageRequest<GifDrawable> asGif() {
        return (ImageRequest)super.asGif();
    }

    @Override
    @NonNull
    @CheckResult
    public ImageRequest<File> download(@Nullable Object model) {
        // Produces a File request for model, which fetches the source without decoding it into an
        // image.
        return (ImageRequest)super.download(model);
    }

    @Override
    @NonNull
    @CheckResult
    public ImageRequest<File> downloadOnly() {
        return (ImageRequest)super.downloadOnly();
    }

    @Override
    @NonNull
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (ImageRequest)super.load(bitmap);
    }

    @Override
    @NonNull
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable Drawable drawable) {
        return (ImageRequest)super.load(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable Uri uri) {
        return (ImageRequest)super.load(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable File file) {
        return (ImageRequest)super.load(file);
    }

    @Override
    @NonNull
    @CheckResult
    public ImageRequest<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        // The Integer is read as an Android raw or drawable resource id.
        return (ImageRequest)super.load(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable Object model) {
        return (ImageRequest)super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable String string) {
        return (ImageRequest)super.load(string);
    }

    @Override
    @NonNull
    @CheckResult
    @Deprecated
    public ImageRequest<Drawable> load(@Nullable URL url) {
        // Deprecated like the superclass method it overrides.
        return (ImageRequest)super.load(url);
    }

    @Override
    @NonNull
    @CheckResult
    public ImageRequest<Drawable> load(@Nullable byte[] model) {
        // The byte array is treated as encoded image data to decode.
        return (ImageRequest)super.load(model);
    }

    @Override
    @NonNull
    public synchronized GlideRequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Replaces the default options outright, whereas applyDefaultRequestOptions merges the
        // given options into the current defaults.
        return (GlideRequestManager)super.setDefaultRequestOptions(requestOptions);
    }
}
