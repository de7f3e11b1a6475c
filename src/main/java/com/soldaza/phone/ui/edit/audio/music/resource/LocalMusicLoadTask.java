/*
 * Builds the current user's favourite music list on a background job and hands it to a
 * LocalMusicCallback. doInBackground reads the favourites stored under type 8 for the user id and
 * resolves each entry in one of two ways. An entry with extra JSON is read from that JSON. An
 * entry without it is matched first against the music module's resources through matchResource,
 * then against device audio by id. The list is stored as the job result, and deliver reads it back
 * and passes it to the callback.
 */
package com.soldaza.phone.ui.edit.audio.music.resource;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.audio2.LocalMusicLoader;
import app.core.job.BaseJob;
import app.resource.media.MediaResource;
import app.resource.media.MediaResourceItem;
import app.resource3.ResourceManager;
import app.user.UserStateManager;
import favorite.CoverCache;
import favorite.CoverCacheEntry;
import app.core.FileUtils;

public final class LocalMusicLoadTask extends BaseJob<LocalMusicLoadTask.LocalMusicCallback> {

    public LocalMusicLoadTask(LocalMusicCallback callback) {
        super(callback, 0);
    }

    /**
     * Convenience entry point; the work happens in doInBackground and the result arrives through
     * deliver.
     */
    public static void start(LocalMusicCallback callback) {
        new LocalMusicLoadTask(callback).execute();
    }

    @Override
    public void deliver(LocalMusicCallback callback) {
        super.deliver(callback);
        if (callback == null)
            return;
        // Result slot 0 holds the list given to setResult, so the callback also gets an empty list
        // when there were no favourites.
        callback.onLoaded((ArrayList) getResult(0));
    }

    @Override
    public void doInBackground() {
        ArrayList<MusicResource> musicList = new ArrayList<>();
        String userId = String.valueOf(UserStateManager.getInstance().getUserId());
        List<CoverCacheEntry> cacheItems = CoverCache.getInstance().getFavorites(userId, 8);    //获取收藏列表
        if (cacheItems != null && !cacheItems.isEmpty()) {
            List<? extends MediaResourceItem> musicItems = ResourceManager.getInstance().getMusicModule().getResources();
            for (CoverCacheEntry entry : cacheItems) {
                MusicResource musicResource = new MusicResource();
                musicResource.favoriteData = entry;
                musicResource.type = 8;
                // The MusicResource is created before the null check, so a null entry is skipped
                // without being added.
                if (entry == null)
                    continue;
                //收藏没有附带json时，按id查找
                if (TextUtils.isEmpty(entry.getExtraJson())) {
                    //查看音乐资源
                    if (matchResource(entry.getId(), musicItems, musicResource)) {
                        musicList.add(musicResource);
                        continue;
                    }
                    //查看是否是本地音乐
                    ArrayList<MusicResource> tempList = LocalMusicLoader.queryAudioById(entry.getId());
                    // Only the first device match is used; its fields are copied, and resId is set
                    // to the favourite's id rather than taken from the device row.
                    if (tempList != null && tempList.size() > 0) {
                        MusicResource temp = tempList.get(0);
                        musicResource.audioType = temp.audioType;
                        musicResource.hasResource = true;
                        musicResource.downloaded = true;
                        musicResource.cover = temp.cover;
                        musicResource.coverBitmap = temp.coverBitmap;
                        musicResource.title = temp.title;
                        musicResource.duration = temp.duration;
                        musicResource.playDuration = temp.duration;
                        musicResource.path = temp.path;
                        musicResource.resId = entry.getId();
                        musicList.add(musicResource);
                    }
                    // An entry with no JSON that matches neither the music module nor device audio
                    // is dropped.
                    continue;
                }
                // Every key is read with a strict getter, so one missing or mistyped key throws
                // JSONException and drops the whole entry; the catch only logs it.
                try {

                    String json = entry.getExtraJson();
                    JSONObject object = new JSONObject(json);
                    musicResource.audioType = object.getInt("audioType");
                    musicResource.cover = object.getString("musicCover");
                    musicResource.title = object.getString("musicName");
                    musicResource.path = object.getString("musicPath");
                    musicResource.duration = object.getLong("musicDuration");
                    // hasResource reflects whether the stored path still exists on disk, so a
                    // favourite whose file is gone is still listed but marked unavailable.
                    musicResource.hasResource = FileUtils.exists(musicResource.path);
                    musicResource.downloaded = musicResource.hasResource;
                    musicResource.playDuration = musicResource.duration;
                    musicResource.resId = object.getString("resourceID");
                    // The type from the JSON replaces the 8 set above.
                    musicResource.type = object.getInt("type");
                    musicResource.source = object.getInt("source");
                    musicList.add(musicResource);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // true means favourites existed, even if none of them resolved and the list is empty.
            setResult(true, musicList);
        } else {
            setResult(false, musicList);
        }
    }

    public interface LocalMusicCallback {
        void onLoaded(ArrayList<MusicResource> appAudioList);
    }

    // 通过mediaResourceItem匹配标签
    public boolean matchResource(String findTag
            , List<? extends MediaResourceItem> list, MusicResource musicResource) {
        // A null or empty resource list means no match, so the caller falls back to the device
        // query.
        if (null == list || list.size() <= 0) {
            return false;
        }
        Iterator<? extends MediaResourceItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            MediaResource mediaResource = iterator.next().getResource();
            // An empty id never matches; the first resource whose path2 equals the id fills
            // musicResource and ends the scan, so id "abc" against path2 values "x" and "abc"
            // fills from the second.
            if (!TextUtils.isEmpty(findTag) && findTag.equals(mediaResource.getPath2())) {
                musicResource.fillFromResource(mediaResource);
                return true;
            }
        }
        return false;
    }

}
