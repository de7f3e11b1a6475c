/*
 * Describes one resource of a package: fixed resource and package keys, the download task it came
 * from, and mutable display data such as path, name, icon, preview and config. Lock state comes
 * from the config when set and otherwise from ResourceStateManager2. A second set of accessors
 * returns the same fields under sound-style names.
 */
package app.sticker;

import androidx.annotation.Nullable;

import com.soldaza.phone.business.resource.template.TemplateConfig;

import app.user.ResourceStateManager2;

public final class ResourceItem {
    public final String resourceKey;
    public final String packageKey;
    /**
     * May be null; isLocked then passes a null market bean.
     */
    public final MarketDownloadTask task;

    public String sourcePath;
    public String version;
    public String displayName;
    public String iconUrl;
    public String previewUrl;
    public TemplateConfig.ResConfig config;

    public ResourceItem(MarketDownloadTask task, String rk, String pk, String version, String displayName) {
        this.task = task;
        this.resourceKey = rk;
        this.displayName = displayName;
        this.packageKey = pk;
        this.version = version;
    }

    public MarketDownloadTask getTask() {
        return task;
    }

    @Nullable
    public String getSourcePath() {
        return sourcePath;
    }

    public String getVersion() {
        return version;
    }

    public String getPackageKey() {
        return packageKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getResourceKey() {
        return resourceKey;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    /**
     * With a config, locked means lock mode 1. Otherwise the result is
     * ResourceStateManager2.isAccessible for the task's market bean, the package key and mode 2.
     */
    public boolean isLocked() {
        if (config != null) {
            return config.getLockMode() == 1;
        }
        return ResourceStateManager2.getInstance().isAccessible(getTask() == null ? null : getTask().getItem(), getPackageKey(), 2);
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setConfig(TemplateConfig.ResConfig config) {
        this.config = config;
    }

    /* The item as a sound of the audio-effect panel (app.audio.effect). */
    public String getId() {
        return resourceKey;
    }

    public String getOnlyKey() {
        return resourceKey;
    }

    public String getGroupOnlyKey() {
        return packageKey;
    }

    public String getName() {
        return displayName;
    }

    public String getPath() {
        return sourcePath;
    }

    public String getThumbnail() {
        return iconUrl;
    }

    /** The length of the sound file, as text (mm:ss): the file's length is in ms, the formatter takes seconds. */
    public String getDuration() {
        // A length of 125000 ms is passed on as 125.
        return timeline.ruler.TimeFormatter.formatDuration(app.core.FileUtils.getMediaDuration(sourcePath) / 1000);
    }
}
