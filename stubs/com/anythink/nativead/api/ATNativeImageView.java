// Stand-in for the TopOn (AnyThink) ad SDK (not served): no fill.
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.ImageView;

/** An image of a native ad, given by its URL; nothing is downloaded here. */
public class ATNativeImageView extends ImageView {
    private String imageUrl;

    public ATNativeImageView(Context context) {
        super(context);
    }

    public void setImage(String url) {
        imageUrl = url;
    }
}
