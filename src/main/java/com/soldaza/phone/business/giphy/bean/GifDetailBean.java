package com.soldaza.phone.business.giphy.bean;

/**
 * One GIF of a GIPHY search or trending list: its id, small preview and full URL, the keyword and
 * offset it was found with, and its type (GIF or sticker).
 */
public class GifDetailBean {

    private String gifId;
    private String keyword;
    private int offset;
    private int gifType;
    private String smallUrl;
    private String gifUrl;

    public String getGifId() {
        return gifId;
    }

    public void setGifId(String gifId) {
        this.gifId = gifId;
    }

    /** GIFs are keyed by their GIPHY id. */
    public String getOnlyKey() {
        return gifId;
    }

    public String getName() {
        return keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getGifType() {
        return gifType;
    }

    public void setGifType(int gifType) {
        this.gifType = gifType;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getDownloadUrl() {
        return gifUrl;
    }

    @Override
    public String toString() {
        return "GifDetailBean{" + gifId + ", " + gifUrl + "}";
    }
}
