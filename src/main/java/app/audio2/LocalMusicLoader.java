/*
 * Builds lists of MusicResource entries from audio on the device. listLocalMp3s scans the app's
 * extract folder, while queryLocalAudio, queryAudioById and queryAudioByName read the MediaStore
 * external audio table. The three queries handle rows alike: they skip files that no longer exist
 * and rows with too short a duration, strip the extension from the display name, decode the
 * embedded cover through loadEmbeddedCover, and choose audioType by which app storage path the
 * file path contains. queryAudioById fills fewer fields and attaches no favorite data. Each method
 * returns an empty list when the folder or cursor is missing, and each query closes its cursor in
 * a finally block.
 */
package app.audio2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.user.UserStateManager;

import com.soldaza.phone.ui.edit.audio.music.resource.MusicResource;

import app.ui.base2.AppContext;

import app.config.StoragePaths;

import app.media4.MediaLoader;

import favorite.CoverCache;

import app.core.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 本地媒体资源加载类
 */
public class LocalMusicLoader {

    /**
     * 加载音频文件中包含的图片资源，转化为Bitmap对象
     * @param path 文件路径
     * @return Bitmap对象 可能为null
     */
    public static Bitmap loadEmbeddedCover(String path) {
        // Returns null when the file has no embedded picture or setDataSource fails; the finally
        // block releases the native retriever on every path.
        Bitmap coverBitmap = null;
        MediaMetadataRetriever  mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            byte[] coverArr = mmr.getEmbeddedPicture();
            if (null != coverArr) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel, and a sample size of 4 decodes at a quarter of
                // the width and height, so a 1000x1000 cover becomes 250x250, about 125,000 bytes
                // instead of 4,000,000 at full size in ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inSampleSize = 4;
                coverBitmap = BitmapFactory.decodeByteArray(coverArr, 0, coverArr.length, options);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                mmr.release();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coverBitmap;
    }

    public static ArrayList<MusicResource> listLocalMp3s(){
        ArrayList<MusicResource> audios = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, and that case yields
        // the empty list.
        File audioFolder = new File(StoragePaths.getAudioExtractPath());
        File[] audioContents = audioFolder.listFiles();
        if(audioContents == null){
            return audios;
        }
        // Sorted newest first through compareByModified.
        Arrays.sort(audioContents, (o1, o2) -> {
            return compareByModified(o1,o2);
        });
        for(File audio : audioContents){
            // Only names ending in ".mp3" are kept, and the match is case-sensitive.
            if(audio.getName().endsWith(".mp3")){
                MusicResource musicResource = new MusicResource();
                musicResource.hasResource = true;
                musicResource.downloaded = true;
                musicResource.type = 8;
                musicResource.audioType = 4;
                musicResource.path = audio.getAbsolutePath();
                // replace removes every occurrence, so "a.mp3.mp3" becomes the title "a".
                musicResource.title = audio.getName().replace(".mp3","");
                musicResource.duration = MediaLoader.getVideoDuration(musicResource.path);
                musicResource.playDuration = musicResource.duration;
                musicResource.resourceTag = "audio/mp4";
                // The cover path names a sibling .png with the same base name, and its existence
                // is not checked here.
                musicResource.cover = audio.getAbsolutePath().replace(".mp3", ".png");
                musicResource.fileSize = 0;
                musicResource.status = 1;
                // The id is the file's modification time as text, so the favorite lookup below is
                // keyed on that time and changes whenever the file is rewritten.
                musicResource.resId = audio.lastModified() + "";
                String key = String.valueOf(UserStateManager.getInstance().getUserId());
                // The lookup uses the current user id as text and the type 8 that is set on the
                // resource.
                musicResource.favoriteData = CoverCache.getInstance().getFavoriteData(key,8, musicResource.resId);
                audios.add(musicResource);
            }
        }
        return audios;
    }

    public static ArrayList<MusicResource> queryLocalAudio(String exceptPath) {
        ArrayList<MusicResource> audios = new ArrayList<>();
        final ContentResolver cr = AppContext.getInstance().getContext().getContentResolver();
        Cursor cursor = null;
        try {
            // A null projection returns all columns; rows come sorted by title_key.
            cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    "title_key");
            if(null == cursor){
                return audios;
            }
            while(cursor.moveToNext()){

                final long id = cursor.getLong(cursor
                        .getColumnIndexOrThrow("_id"));
                final String path = cursor.getString(cursor
                        .getColumnIndexOrThrow("_data"));
                // Skips rows whose file is no longer on disk.
                if(!FileUtils.isFileExists(path)){
                    continue;
                }
                // A path under exceptPath is excluded; a null or empty exceptPath excludes
                // nothing.
                if (!TextUtils.isEmpty(exceptPath) && path.startsWith(exceptPath)) {
                    continue;
                }
                String title = cursor.getString(cursor
                        .getColumnIndexOrThrow("title"));
                // When the title is empty, the display name stands in without its last extension,
                // so "song.final.mp3" becomes "song.final".
                if (TextUtils.isEmpty(title)) {
                    title = cursor.getString(cursor
                            .getColumnIndexOrThrow("_display_name"));
                    if (!TextUtils.isEmpty(title) && title.indexOf(".") != -1) {
                        final int lastIdx = title.lastIndexOf(".");
                        if (lastIdx != -1) {
                            title = title.substring(0, lastIdx);
                        }
                    }
                }
                //音频文件播放时长
                final int duration = cursor.getInt(cursor
                        .getColumnIndexOrThrow("duration")); //毫秒
                // Rows with a zero duration are skipped.
                if(duration == 0){
                    continue;
                }
                final String mimeType = cursor.getString(cursor
                        .getColumnIndexOrThrow("mime_type"));

                MusicResource musicResource = new MusicResource();
                // The cover is decoded for every row, so a long result reads each file once more.
                musicResource.coverBitmap = LocalMusicLoader.loadEmbeddedCover(path);
                musicResource.type = 8;
                // The first matching check wins, and because contains is used, a path containing
                // several of these folders gets the earliest type in this chain.
                if(path.contains(StoragePaths.getAudioExtractPath())){
                    musicResource.audioType = 4;
                }else if(path.contains(StoragePaths.getMusicsPath())){
                    musicResource.audioType = 2;
                }else if(path.contains(StoragePaths.getMusicsFolderPath())){
                    musicResource.audioType = 0;
                }else if(path.contains(StoragePaths.getRecordingsDir().getAbsolutePath())){
                    musicResource.audioType = 3;
                }else {
                    musicResource.audioType = 1;
                }
                musicResource.path = path; //播放地址
                musicResource.title = title; //资源标题
                musicResource.resourceTag = mimeType; //类型
                musicResource.duration = duration;  //时长
                musicResource.playDuration = duration;  //播放时长
                musicResource.hasResource = true;
                musicResource.downloaded = true;
                // The id here is the MediaStore _id, whereas listLocalMp3s uses the modification
                // time.
                musicResource.resId = id+""; //资源id
                String key = String.valueOf(UserStateManager.getInstance().getUserId());
                musicResource.favoriteData = CoverCache.getInstance().getFavoriteData(key,8,musicResource.resId);
                audios.add(musicResource);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return audios;
    }

    public static ArrayList<MusicResource> queryAudioById(String id) {
        // The id is passed as a bound selection argument rather than joined into the SQL text.
        String selection = "_id=?";
        String[] selectionArgs = new String[]{id};
        ArrayList<MusicResource> audios = new ArrayList<>();
        final ContentResolver cr = AppContext.getInstance().getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs,
                    "date_added DESC ");
            if(null == cursor){
                return audios;
            }
            while(cursor.moveToNext()){

                final long audioid = cursor.getLong(cursor
                        .getColumnIndexOrThrow("_id"));
                final String path = cursor.getString(cursor
                        .getColumnIndexOrThrow("_data"));
                if(!FileUtils.isFileExists(path)){
                    continue;
                }
                String displayName = cursor.getString(cursor
                        .getColumnIndexOrThrow("_display_name"));

                //音频文件播放时长
                final long duration = cursor.getLong(cursor
                        .getColumnIndexOrThrow("duration"));
                // This lookup skips rows under 500 ms, so a 400 ms clip is dropped here although
                // the other queries would keep it.
                if(duration < 500){
                    continue;
                }
                final String mimeType = cursor.getString(cursor
                        .getColumnIndexOrThrow("mime_type"));
                // The title comes only from the display name, with its last extension removed; the
                // title column is not read.
                if(!TextUtils.isEmpty(displayName) && displayName.lastIndexOf(".") != -1){
                    displayName = displayName.substring(0,displayName.lastIndexOf("."));
                }
                MusicResource musicResource = new MusicResource();
                musicResource.coverBitmap = LocalMusicLoader.loadEmbeddedCover(path);
                musicResource.resId = audioid+""; //资源id
                musicResource.type = 8;
                if(path.contains(StoragePaths.getAudioExtractPath())){
                    musicResource.audioType = 4;
                }else if(path.contains(StoragePaths.getMusicsPath())){
                    musicResource.audioType = 2;
                }else if(path.contains(StoragePaths.getMusicsFolderPath())){
                    musicResource.audioType = 0;
                }else if(path.contains(StoragePaths.getRecordingsDir().getAbsolutePath())){
                    musicResource.audioType = 3;
                }else {
                    musicResource.audioType = 1;
                }
                musicResource.path = path; //播放地址
                musicResource.title = displayName; //资源名称
                musicResource.resourceTag = mimeType; //类型
                musicResource.duration = duration;  //时长
                musicResource.playDuration = duration;  //播放时长
                musicResource.resId = audioid+""; //资源id
                audios.add(musicResource);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return audios;
    }


    public static ArrayList<MusicResource> queryAudioByName(String audioName) {
        // A null name queries every row; otherwise the display name is matched with LIKE "%name%",
        // where % and _ inside the name also act as wildcards.
        String selection = audioName != null ? "_display_name like ?" : null;
        String[] selectionArgs = audioName != null ? new String[]{"%" + audioName + "%"} : null;
        ArrayList<MusicResource> audios = new ArrayList<>();
        final ContentResolver cr = AppContext.getInstance().getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs,
                    "date_added DESC ");
            if(null == cursor){
                return audios;
            }
            while(cursor.moveToNext()){

                final long id = cursor.getLong(cursor
                        .getColumnIndexOrThrow("_id"));
                final String path = cursor.getString(cursor
                        .getColumnIndexOrThrow("_data"));
                if(!FileUtils.isFileExists(path)){
                    continue;
                }
                String displayName = cursor.getString(cursor
                        .getColumnIndexOrThrow("_display_name"));
                if (!TextUtils.isEmpty(displayName) && displayName.indexOf(".") != -1) {
                    final int lastIdx = displayName.lastIndexOf(".");
                    if (lastIdx != -1) {
                        displayName = displayName.substring(0, lastIdx);
                    }
                }
                //音频文件播放时长
                final long duration = cursor.getLong(cursor
                        .getColumnIndexOrThrow("duration"));
                // Rows with a zero duration are skipped.
                if(duration == 0){
                    continue;
                }
                final String mimeType = cursor.getString(cursor
                        .getColumnIndexOrThrow("mime_type"));

                MusicResource musicResource = new MusicResource();
                musicResource.coverBitmap = LocalMusicLoader.loadEmbeddedCover(path);
                musicResource.type = 8;
                if(path.contains(StoragePaths.getAudioExtractPath())){
                    musicResource.audioType = 4;
                }else if(path.contains(StoragePaths.getMusicsPath())){
                    musicResource.audioType = 2;
                }else if(path.contains(StoragePaths.getMusicsFolderPath())){
                    musicResource.audioType = 0;
                }else if(path.contains(StoragePaths.getRecordingsDir().getAbsolutePath())){
                    musicResource.audioType = 3;
                }else {
                    musicResource.audioType = 1;
                }
                musicResource.path = path; //播放地址
                musicResource.title = displayName; //资源标题
                musicResource.resourceTag = mimeType; //类型
                musicResource.duration = duration;  //时长
                musicResource.playDuration = duration;  //播放时长
                musicResource.resId = id+""; //资源id
                musicResource.hasResource = true;
                musicResource.downloaded = true;
                String key = String.valueOf(UserStateManager.getInstance().getUserId());
                musicResource.favoriteData = CoverCache.getInstance().getFavoriteData(key,8,musicResource.resId);
                audios.add(musicResource);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return audios;
    }


    /**
     * Orders files newest first: if f1 was modified at 2000 and f2 at 1000, diff is 1000 and the
     * method returns -1, so f1 sorts first. Comparing the sign of the long difference avoids
     * overflowing an int.
     */
    public static int compareByModified(File f1, File f2) {
        long diff = f1.lastModified() - f2.lastModified();
        if (diff > 0) {
            return -1;
        } else if (diff == 0) {
            return 0;
        }
        return 1;
    }
}
