/*
 * Carries one music collection from the cloud config (id, title, thumbnail and integer type), read
 * only through its getters; MusicActivity turns each one into a category page.
 */
package com.soldaza.phone.ui.edit.audio.music.activity.bean;

/**
 * A music collection (theme) of the music cloud's config.
 */
public class MusicCollectionsBean {
    private String id;
    private String title;
    private String thumbnail;
    private int type;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getType() {
        return type;
    }
}
