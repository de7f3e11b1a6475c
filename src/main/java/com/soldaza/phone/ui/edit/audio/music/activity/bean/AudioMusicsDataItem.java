package com.soldaza.phone.ui.edit.audio.music.activity.bean;

import android.text.TextUtils;

import app.resource.media.MediaResource;
import app.user.UserStateManager;
import favorite.CoverCache;
import favorite.CoverCacheEntry;

/**
 * A music of the lists backed by a local music resource (when it is on the device), with its
 * favorite state for the current user.
 */
public class AudioMusicsDataItem {
    public MediaResource resource;
    public CoverCacheEntry favoriteData;

    public boolean hasResource() {
        return resource != null;
    }

    public MediaResource getResource() {
        return resource;
    }

    public void setResource(MediaResource resource) {
        this.resource = resource;
    }

    public String getOnlyKey() {
        return resource == null ? null : resource.getId();
    }

    public String getPath() {
        return resource == null ? null : resource.getPath();
    }

    public String getName() {
        return resource == null ? null : resource.getName();
    }

    public String getCover() {
        return resource == null ? null : resource.getThumbUrl();
    }

    /** Duration in milliseconds; 0 when unknown. */
    public long getDuration() {
        if (resource == null || TextUtils.isEmpty(resource.getDuration()))
            return 0;
        try {
            return Long.parseLong(resource.getDuration().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 1 (free) for local music. */
    public int getLockMode() {
        return 1;
    }

    public CoverCacheEntry getFavoriteData() {
        return favoriteData;
    }

    /** Reads again whether the current user marked this music (type 8) as a favorite. */
    public void refreshFavorite() {
        String id = getOnlyKey();
        favoriteData = id == null ? null
                : CoverCache.getInstance().getFavoriteData(String.valueOf(UserStateManager.getInstance().getUserId()), 8, id);
    }
}
