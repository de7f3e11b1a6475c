// The Minovik mediation SDK (the project's own mediation): the frame a native ad's views are registered in.
package com.minovik.sdk.ad.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/** Holds the parts of a native ad layout that a network binds its ad to. */
public class NativeAdView extends RelativeLayout {
    private View titleView;
    private View descView;
    private View callToActionView;
    private RelativeLayout adIconView;
    private RelativeLayout mediaView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleView(View view) {
        titleView = view;
    }

    public View getTitleView() {
        return titleView;
    }

    public void setDescView(View view) {
        descView = view;
    }

    public View getDescView() {
        return descView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setAdIconView(RelativeLayout view) {
        adIconView = view;
    }

    public RelativeLayout getAdIconView() {
        return adIconView;
    }

    public void setMediaView(RelativeLayout view) {
        mediaView = view;
    }

    public RelativeLayout getMediaView() {
        return mediaView;
    }
}
