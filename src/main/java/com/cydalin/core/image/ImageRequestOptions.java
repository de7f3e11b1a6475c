package com.cydalin.core.image;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options of the app's Glide requests.
 */
public class ImageRequestOptions extends RequestOptions {
    public ImageRequestOptions() {
    }
}
