/*
 * Builds the list of music module resources on a background job, attaching each one's favourite
 * record for the current user, and passes it to a MusicLoadCallback through deliver. Each item
 * with a non-null MediaResource becomes a MusicResource filled by fillFromResource. Its favourite
 * is looked up with type 8 and the resource's path2, the same value fillFromResource stores in
 * resId.
 */
package com.soldaza.phone.ui.edit.audio.music.resource;

import java.util.ArrayList;
import java.util.List;

import app.core.job.BaseJob;
import app.resource3.ResourceManager;
import app.user.UserStateManager;
import app.resource.media.MediaResourceItem;
import app.resource.media.MediaResource;
import favorite.CoverCache;

public class MusicLoadTask extends BaseJob<MusicLoadTask.MusicLoadCallback> {

    public MusicLoadTask(MusicLoadCallback callback) {
        super(callback, 0);
    }

    public static void start(MusicLoadCallback callback) {
        new MusicLoadTask(callback).execute();
    }

    @Override
    public void deliver(MusicLoadCallback callback) {
        super.deliver(callback);
        if (callback == null)
            return;
        // Slot 0 is the list given to setResult, empty when the module had nothing.
        callback.onLoaded((ArrayList) getResult(0));
    }

    @Override
    public void doInBackground() {
        ArrayList<MusicResource> musicList = new ArrayList<>();
        List<? extends MediaResourceItem> musicItems = ResourceManager.getInstance().getMusicModule().getResources();
        String userId = String.valueOf(UserStateManager.getInstance().getUserId());
        if (musicItems != null && musicItems.size() > 0) {
            for (MediaResourceItem item : musicItems) {
                MediaResource mediaResource = item.getResource();
                // Items without a MediaResource are skipped.
                if (mediaResource != null) {
                    MusicResource musicResource = new MusicResource();
                    musicResource.favoriteData = CoverCache.getInstance().getFavorite(userId, 8, mediaResource.getPath2());
                    musicResource.fillFromResource(mediaResource);
                    musicList.add(musicResource);
                }
            }
            setResult(true, musicList);
        } else {
            // false marks an empty or missing module list; the callback still receives an empty
            // list.
            setResult(false, musicList);
        }
    }

    public interface MusicLoadCallback {
        void onLoaded(ArrayList<MusicResource> mediaResourceItems);
    }
}
