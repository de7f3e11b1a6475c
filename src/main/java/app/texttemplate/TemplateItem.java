/*
 * Holds one text template entry: its identifiers, thumbnail, name, VIP flag, download status and
 * its local, font and video paths. The path and group-key getters prefer a value set directly on
 * the item. When that value is null or empty, they fall back to the resource held by the
 * TemplateDownloader given at construction. Items built from local data pass a null downloader, so
 * both kinds of item share one read path.
 */
package app.texttemplate;

import android.text.TextUtils;

public class TemplateItem {

    public String localPath;
    public String fontPath;
    public String groupSlug;
    public String groupOnlyKey;
    public final String itemSlug;
    public String thumbnail;
    public String videoPath;
    public boolean vip;
    public String name;
    /**
     * Passed as the second argument of the download request in
     * TextTemplateJob.downloadCloudResource, so it is more than display state.
     */
    public int downloadStatus;
    /**
     * Fixed at construction together with itemSlug; a null downloader makes every getter below
     * return the item's own fields.
     */
    public final TemplateDownloader resource;

    public TemplateItem(TemplateDownloader resource, String itemSlug, String groupSlug, String thumbnail) {
        this.resource = resource;
        this.itemSlug = itemSlug;
        this.groupSlug = groupSlug;
        this.thumbnail = thumbnail;
    }

    /**
     * An empty string counts as unset. If videoPath is "" and the downloader's resource has a
     * video path, that path is returned. With no downloader or resource, the field itself comes
     * back, whether "" or null.
     */
    public String getVideoPath() {
        if (!TextUtils.isEmpty(videoPath)) {
            return videoPath;
        }
        return resource != null && resource.getResource() != null ? resource.getResource().getVideoPath() : videoPath;
    }

    public String getLocalPath() {
        if (!TextUtils.isEmpty(localPath)) {
            return localPath;
        }
        // Unlike the other fallbacks, this one yields null rather than the field. An empty
        // localPath therefore reads as null when no downloaded resource exists.
        return resource != null && resource.getResource() != null ? resource.getResource().getLocalPath() : null;
    }

    public TemplateDownloader getResource() {
        return resource;
    }

    public String getFontPath() {
        if (!TextUtils.isEmpty(fontPath)) {
            return fontPath;
        }
        return resource != null && resource.getResource() != null ? resource.getResource().getFontPath() : fontPath;
    }

    public String getGroupSlug() {
        return groupSlug;
    }

    public String getGroupOnlyKey() {
        if (!TextUtils.isEmpty(groupOnlyKey)) {
            return groupOnlyKey;
        }
        return resource != null && resource.getResource() != null ? resource.getResource().getOnlyKey() : groupOnlyKey;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isVip() {
        return vip;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getName() {
        return name;
    }

    public String getItemSlug() {
        return itemSlug;
    }
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }



    public void setGroupOnlyKey(String groupOnlyKey) {
        this.groupOnlyKey = groupOnlyKey;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setName(String name) {
        this.name = name;
    }
}
