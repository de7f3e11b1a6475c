/*
 * Process-wide singleton that configures the Giphy SDK once. It resolves where a downloaded GIF
 * lives in the GIF resource module by its only key and registers a GIF with the provider. It also
 * tags GifDetailJob objects with increasing ids to tell whether a job is the last one selected.
 */
package app.gif;

import com.soldaza.phone.business.giphy.bean.GifDetailBean;
import com.giphy.sdk.ui.Giphy;
import com.cydalin.common.gson.GsonHelper;

import app.user.UserStateManager;

import app.config.AppConfig;

import app.provider.ProviderHolder;

import app.resource3.ResourceManager;

import base.ContextProvider;

import cache.CachedResource;

import java.io.File;

public class GifManager {
    private int counter = 0;
    private int lastSelected;

    /**
     * The holder's static field is built when the holder class is first used, so the constructor
     * and its SDK setup run once.
     */
    public static GifManager getInstance() {
        return GifManagerHolder.getInstance();
    }

    private GifManager() {
        Giphy.INSTANCE.configure(ContextProvider.getInstance().getContext(), AppConfig.getServerKey(), false);
    }

    public void restoreSelection(GifDetailJob gifDetailJob, boolean restore) {
        if (restore) {
            gifDetailJob.setTag(nextId());
            // The new tag becomes the last selected id; with restore false nothing changes.
            lastSelected = (int) gifDetailJob.getTag();
        }
    }

    public void addToTrack(GifDetailBean gifDetailBean) {
        CachedResource res = ResourceManager.getInstance().getGifModule().findResourceById(gifDetailBean.getOnlyKey());
        // The path is null when the GIF is not stored yet, and it is registered that way.
        String path = res != null ? res.getResource().getFilePath() : null;

        ProviderHolder.getProvider().register(getUserId(), gifDetailBean.getName(), path, GsonHelper.toJson(gifDetailBean));
    }

    public boolean isSelectionChanged(GifDetailJob job) {
        if (job == null || job.getTag() == null) {
            // A null job or an untagged job counts as unchanged.
            return false;
        }
        try {
            // The tag is cast to int; a tag of another type throws, which is caught and read as
            // unchanged.
            return (int) job.getTag() != lastSelected;
        } catch (Exception e) {
            return false;
        }
    }

    public String getResourcePath(GifDetailBean detail) {
        CachedResource res = ResourceManager.getInstance().getGifModule().findResourceById(detail.getOnlyKey());
        if (res != null) {
            // The tail of the small URL from its last slash is appended to the resource directory,
            // so a URL ending in /a/200.gif adds /200.gif after the separator.
            return res.getResource().getPath() + File.separator + detail.getSmallUrl().substring(detail.getSmallUrl().lastIndexOf("/"));
        }
        return null;
    }

    public String getResourceFolder(GifDetailBean gif) {
        if (gif == null) {
            return null;
        }
        CachedResource res = ResourceManager.getInstance().getGifModule().findResourceById(gif.getOnlyKey());
        if (res != null) {
            return res.getResource().getFilePath();
        }
        return null;
    }

    public String getUserId() {
        return String.valueOf(UserStateManager.getInstance().getUserId());
    }

    private int nextId() {
        // This is a pre-increment, so the first id is 1 and differs from the initial lastSelected
        // of 0.
        return ++counter;
    }

    public String getTypePrefix(int type) {
        String result;
        switch (type) {
            case 1:
                result = "sticker_";
                break;
            case 2:
                result = "text_";
                break;
            case 3:
                result = "emoji";
                break;
            // Any type not listed gets the gif prefix.
            default:
                result = "gif_";
                break;
        }
        return result;
    }

    public static class GifManagerHolder {
        public static final GifManager INSTANCE = new GifManager();

        public static GifManager getInstance() {
            return INSTANCE;
        }
    }
}
