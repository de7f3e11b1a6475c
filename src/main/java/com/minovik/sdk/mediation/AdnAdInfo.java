// The Minovik mediation SDK (the project's own mediation): a network's native ad and the texts shown for it.
package com.minovik.sdk.mediation;

import android.view.View;

/**
 * Mutable holder with only the default constructor: each field stays null, 0 or false until its
 * setter runs, and NativeAd.getNativeAd hands this object to the app.
 */
public class AdnAdInfo {
    /**
     * Held as Object so that any network's ad type fits, so whoever reads it must know which type
     * that network stores here.
     */
    private Object adnNativeAd;
    private int type;
    private boolean templateRender;
    /**
     * A ready-made view for the ad; it stays null unless a setter supplies one.
     */
    private View view;
    /**
     * Title, description and call-to-action texts are null until set, so readers must handle a
     * missing text.
     */
    private String title;
    private String desc;
    private String callToActionText;

    public Object getAdnNativeAd() {
        return adnNativeAd;
    }

    public void setAdnNativeAd(Object adnNativeAd) {
        this.adnNativeAd = adnNativeAd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isTemplateRender() {
        return templateRender;
    }

    public void setTemplateRender(boolean templateRender) {
        this.templateRender = templateRender;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public void setCallToActionText(String callToActionText) {
        this.callToActionText = callToActionText;
    }
}
