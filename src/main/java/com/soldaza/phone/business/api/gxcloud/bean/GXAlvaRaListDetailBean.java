/*
 * Holds one AI style entry: its full and short style names, emotion, engine, charge flag, preview
 * URL and the local path of the saved preview. All values come in through the constructor, and
 * only locPath can change later, via setLocPath.
 */
package com.soldaza.phone.business.api.gxcloud.bean;

/**
 * One AI style ("AlvaRa") of the GX cloud; locPath is where its preview was saved.
 */
public class GXAlvaRaListDetailBean {

    private String style;
    private String shortStyle;
    private String emotion;
    private String engine;
    private boolean charge;
    private String previewUrl;
    private String locPath;

    public String getStyle() {
        return style;
    }

    public String getShortStyle() {
        return shortStyle;
    }

    public String getEmotion() {
        return emotion;
    }

    public String getEngine() {
        return engine;
    }

    /**
     * The parameter order differs from the field order: previewUrl comes before charge, and
     * locPath is last, so callers must pass them in that order.
     */
    public GXAlvaRaListDetailBean(String style, String shortStyle, String emotion, String engine, String previewUrl,
                                  boolean charge, String locPath) {
        this.style = style;
        this.shortStyle = shortStyle;
        this.emotion = emotion;
        this.engine = engine;
        this.previewUrl = previewUrl;
        this.charge = charge;
        this.locPath = locPath;
    }

    public boolean getCharge() {
        return charge;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getLocPath() {
        return locPath;
    }

    public void setLocPath(String locPath) {
        this.locPath = locPath;
    }
}
