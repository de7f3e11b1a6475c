package com.soldaza.phone.ui.edit.audio.music.activity.bean;

/**
 * The music cloud's answer for one music: the URL to play or download it from.
 */
public class MusicListenBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
