package com.soldaza.phone.ui.edit.audio.music.activity.bean;

/**
 * The music cloud's safe (copyright) config; the client reads nothing from it.
 */
public class MusicSafeConfigBean {
}
