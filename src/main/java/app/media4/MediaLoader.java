/*
 * Reads the device MediaStore into album folders for images and videos, writes solid-color PNGs
 * for use as backgrounds, and probes media files for duration, frame rate, codec and audio type.
 * Each album builder makes a combined folder and an empty bucket map, and hands both to a loader.
 * The loader walks a MediaStore cursor and adds each kept row to the combined folder and to the
 * folder for its bucket name. The builder then lists the combined folder first. Probing goes
 * through extractMetadata or a MediaExtractor and falls back to 0, false or null on failure.
 */
package app.media4;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.soldaza.R;
import com.soldaza.phone.ui.resource.bean.AlbumFolder;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import util.IoUtils;

import app.util2.DeviceInfo;

import app.log.LogDispatcher;

import app.ui.base2.AppContext;

import canvas.style.CanvasHelper;

import app.core.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class MediaLoader {
    public static final String TAG = "g";

    /**
     * Column projection shared by both image loaders; columns are looked up by name, so their
     * order here does not matter.
     */
    public static final String[] IMAGE_COLUMNS = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_MODIFIED
    };

    /**
     * Index 0 is the combined folder, then one folder per bucket name in HashMap order, not
     * sorted. The same MediaResourceInfo object sits in both the combined folder and its bucket
     * folder, so a change to one shows in the other. If the cursor is null, the list holds only
     * the empty combined folder.
     */
    public static ArrayList<AlbumFolder> getAllImageAlbums() {
        Context context = AppContext.getInstance().getContext();
        Map<String, AlbumFolder> folders = new HashMap<>();
        AlbumFolder allImages = new AlbumFolder();
        allImages.setBucketName(context.getString(R.string.album_all_images));
        loadImageFiles(folders, allImages);
        ArrayList<AlbumFolder> albums = new ArrayList<>();
        albums.add(allImages);
        for (Map.Entry<String, AlbumFolder> entry : folders.entrySet()) {
            albums.add(entry.getValue());
        }
        return albums;
    }

    /**
     * Same layout as getAllImageAlbums, but filled by loadImageFilesNoGif, so gif rows are dropped
     * and items follow date added instead of date modified.
     */
    public static ArrayList<AlbumFolder> getAllImageAlbumsNoGif() {
        Context context = AppContext.getInstance().getContext();
        Map<String, AlbumFolder> folders = new HashMap<>();
        AlbumFolder allImages = new AlbumFolder();
        allImages.setBucketName(context.getString(R.string.album_all_images));
        loadImageFilesNoGif(folders, allImages);
        ArrayList<AlbumFolder> albums = new ArrayList<>();
        albums.add(allImages);
        for (Map.Entry<String, AlbumFolder> entry : folders.entrySet()) {
            albums.add(entry.getValue());
        }
        return albums;
    }

    /**
     * Video counterpart: index 0 is the combined folder, then one folder per bucket, holding only
     * videos that pass the 500 duration floor in loadVideoFiles.
     */
    public static ArrayList<AlbumFolder> getAllVideoAlbums() {
        Context context = AppContext.getInstance().getContext();
        Map<String, AlbumFolder> folders = new HashMap<>();
        AlbumFolder allVideo = new AlbumFolder();
        allVideo.setBucketName(context.getString(R.string.album_all_videos));
        loadVideoFiles(folders, allVideo);
        ArrayList<AlbumFolder> albums = new ArrayList<>();
        albums.add(allVideo);
        for (Map.Entry<String, AlbumFolder> entry : folders.entrySet()) {
            albums.add(entry.getValue());
        }
        return albums;
    }

    /**
     * //初始化默认的图片列表
     *
     * @return ArrayList<MediaResourceInfo>
     */
    public static ArrayList<MediaResourceInfo> getGeneratedColorImages() {
        Context context = AppContext.getInstance().getContext();
        //强制背景图是16:9
        int outWidth = 1280;
        int outHeight = 720;
        // Colors come from CanvasHelper here; getColorImages uses a fixed palette but writes into
        // the same folder, so a color in both sets maps to the same PNG.
        int[] colors = CanvasHelper.INSTANCE.getBackgroundColors();
        ArrayList<MediaResourceInfo> images = new ArrayList<>();
        String path = context.getExternalFilesDir("") + File.separator + "color";
        File picParent = new File(path);
        if (!picParent.exists()) {
            picParent.mkdir();
        }
        // A .nomedia marker makes the media scanner skip this folder, which keeps these generated
        // PNGs out of MediaStore queries such as loadImageFiles.
        FileUtils.createFile(path + File.separator + ".nomedia");
        FileOutputStream fileOutputStream = null;
        try {
            for (int color : colors) {
                // The file name is the color as a signed decimal int, e.g. opaque white 0xFFFFFFFF
                // is -1, giving -1.png.
                File destFile = new File(new StringBuffer(path).append(File.separator).append(color).append(".png").toString());
                MediaResourceInfo mediaResourceInfo = new MediaResourceInfo();
                // Each file is generated once and reused on later calls; an existing file is never
                // checked or rewritten.
                if (!destFile.exists()) {
                    Bitmap b = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                    b.eraseColor(color);
                    fileOutputStream = new FileOutputStream(destFile);
                    b.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                // Every generated color image gets type 4 and a 3000 duration; unlike
                // getColorImages, source keeps its default here.
                mediaResourceInfo.type = 4;
                mediaResourceInfo.duration = 3000L;
                mediaResourceInfo.path = destFile.getAbsolutePath();
                mediaResourceInfo.name = color + "";
                images.add(mediaResourceInfo);
            }
        } catch (Exception e) {
            LogDispatcher.error(TAG, "Exception == " + Log.getStackTraceString(e));
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
        return images;
    }


    /**
     * //初始化默认的图片列表
     *
     * @return ArrayList<MediaResourceInfo>
     */
    public static ArrayList<MediaResourceInfo> getColorImages() {
        Context context = AppContext.getInstance().getContext();
        //强制背景图是16:9
        int outWidth = 1280;
        int outHeight = 720;
        // Fixed palette of eight colors; files are named and cached exactly as in
        // getGeneratedColorImages.
        int[] colors = new int[]{Color.WHITE, 0xFF838383, 0xFF68B6BD, 0xFF9993D7, 0xFFE88980, 0xFFF2C088, 0xFFA2BEE0, Color.BLACK};
        ArrayList<MediaResourceInfo> images = new ArrayList<>();
        String path = context.getExternalFilesDir("") + File.separator + "color";
        File picParent = new File(path);
        if (!picParent.exists()) {
            picParent.mkdir();
        }
        FileUtils.createFile(path + File.separator + ".nomedia");
        FileOutputStream fileOutputStream = null;
        try {
            for (int color : colors) {
                File destFile = new File(new StringBuffer(path).append(File.separator).append(color).append(".png").toString());
                MediaResourceInfo mediaResourceInfo = new MediaResourceInfo();
                if (!destFile.exists()) {
                    Bitmap b = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                    b.eraseColor(color);
                    fileOutputStream = new FileOutputStream(destFile);
                    b.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                mediaResourceInfo.type = 4;
                mediaResourceInfo.duration = 3000L;
                // source is set to 2 only in this method; the rest of each item matches
                // getGeneratedColorImages.
                mediaResourceInfo.source = 2;
                mediaResourceInfo.path = destFile.getAbsolutePath();
                mediaResourceInfo.name = color + "";
                images.add(mediaResourceInfo);
            }
        } catch (Exception e) {
            LogDispatcher.error(TAG, "Exception == " + Log.getStackTraceString(e));
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
        return images;
    }

    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        // With no dot, lastIndexOf gives -1 and the whole path is compared, so "png" alone passes
        // while "photo" fails; "/a/b.JPG" yields "JPG", which matches.
        String pre = path.substring(path.lastIndexOf(".") + 1);
        String[] imgTypes = {"jpg", "jpeg", "bmp", "png", "webp", "gif"};
        for (int i = 0; i < imgTypes.length; i++) {
            // Only the extension after the last dot is compared, ignoring case.
            if (pre.equalsIgnoreCase(imgTypes[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Narrower than isImageFile: bmp and gif are rejected, so "x.gif" is false here but true
     * there.
     */
    public static boolean isImageExtension(String path) {
        if (TextUtils.isEmpty(path)) return false;
        String pre = path.substring(path.lastIndexOf(".") + 1);
        String[] imgTypes = {"jpg", "jpeg", "png", "webp"};
        for (int i = 0; i < imgTypes.length; i++) {
            if (pre.equalsIgnoreCase(imgTypes[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the parsed duration string; 0 when extraction fails, the key is absent (parsing null
     * throws) or the value is not a whole number.
     */
    public static long getVideoDuration(String videPath) {
        Integer[] metaNumbers = new Integer[]{MediaMetadataRetriever.METADATA_KEY_DURATION};
        HashMap<Integer, String> metaMap = extractMetadata(videPath, metaNumbers);
        if (metaMap != null) {
            try {
                return Long.parseLong(metaMap.get(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * Only the first track whose MIME starts with "video" is read; if it lacks a frame-rate key
     * the result is 0 even when a later track has one. Errors are logged and also give 0, and the
     * extractor is released on every path.
     */
    public static int getVideoFps(String videPath) {
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(videPath);
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String itemMime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (itemMime.startsWith("video")) {
                    if (trackFormat.containsKey(MediaFormat.KEY_FRAME_RATE))
                        return trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    return 0;
                }
            }
            return 0;
        } catch (Exception e) {
            LogDispatcher.error(TAG, "getResourceFps fail == " + videPath + ", log == " + Log.getStackTraceString(e));
            return 0;
        } finally {
            if (mediaExtractor != null) {
                mediaExtractor.release();
            }
        }
    }

    /**
     * First gate: when metadata is readable and both sides exceed the limit, the MIME type must
     * pass isSupportedVideo. With limit 1920, 3840x2160 is oversize, 1920x1080 is not since 1920
     * is not greater than 1920, and 4000x1000 is not since only one side exceeds. A missing width
     * or height makes parseInt throw and returns false; unreadable metadata skips this gate.
     */
    public static boolean isVideoSupportedForSize(int videoSizeLimit, String videPath) {
        Integer[] metaNumbers = new Integer[]{MediaMetadataRetriever.METADATA_KEY_MIMETYPE, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT};
        HashMap<Integer, String> metaMap = extractMetadata(videPath, metaNumbers);
        if (metaMap != null) {
            try {
                int videoWidth = Integer.parseInt(metaMap.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int videoHeight = Integer.parseInt(metaMap.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                boolean oversize = videoWidth > videoSizeLimit && videoHeight > videoSizeLimit;
                String itemMime = metaMap.get(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                if (oversize) {
                    if (!isSupportedVideo(itemMime)) {
                        return false;
                    }
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // Second gate: the first video track decides; 32-bit devices accept only AVC, others AVC
        // or HEVC. No video track or any extractor error gives false.
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(videPath);
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String itemMime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (itemMime.startsWith("video")) {
                    LogDispatcher.warn("1718test", "isSupportVideoEX: itemMime == " + itemMime);
                    if (DeviceInfo.is32Bit()) {
                        return MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(itemMime);
                    }
                    return MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(itemMime) ||
                            MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(itemMime);
                }
            }
            return false;
        } catch (Exception e) {
            LogDispatcher.error(TAG, "isSupportVideoEX fail == " + videPath + ", log == " + Log.getStackTraceString(e));
            return false;
        } finally {
            if (mediaExtractor != null) {
                mediaExtractor.release();
            }
        }
    }

    /**
     * Logs the MIME type and returns true for any input, including null.
     */
    public static boolean isSupportedVideo(String mimeType) {
        LogDispatcher.warn("1718test", "isSupportVideo: mimeType == " + mimeType);
        return true;
    }

    /**
     * Reads the container MIME type and defers to isSupportedAudio; a file that cannot be opened
     * is logged and gives false. The retriever is released in finally, with its IOException
     * ignored.
     */
    public static boolean isSupportedMusic(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            String mimeType = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            return isSupportedAudio(mimeType, path);
        } catch (Exception e) {
            LogDispatcher.error(TAG, "isSupportMusic fail == " + path + ", log == " + Log.getStackTraceString(e));
            return false;
        } finally {
            try { mediaMetadataRetriever.release(); } catch (java.io.IOException ignored) { }
        }
    }

    /**
     * Accepted audio MIME types, built on the first isSupportedAudio call that passes the empty
     * and existence checks, then reused by later calls.
     */
    public static HashSet<String> audioMimeTypes;

    /**
     * An empty MIME type or a missing file returns false before the set is touched. Matching is
     * exact and case-sensitive: "audio/mpeg" passes, "AUDIO/MPEG" fails, and "video/mp4" is
     * accepted too.
     */
    public static boolean isSupportedAudio(String mimeType, String path) {
        if (TextUtils.isEmpty(mimeType)) return false;
        if (!FileUtils.exists(path)) return false;
        if (audioMimeTypes == null) {
            audioMimeTypes = new HashSet<>();
            audioMimeTypes.add("audio/mp3");
            audioMimeTypes.add(MediaFormat.MIMETYPE_AUDIO_MPEG);
            audioMimeTypes.add("audio/x-wav");
            audioMimeTypes.add("audio/aac");
            audioMimeTypes.add("audio/aac-adts");
            audioMimeTypes.add("audio/amr");
            audioMimeTypes.add("audio/ogg");
            audioMimeTypes.add("application/ogg");
            audioMimeTypes.add(MediaFormat.MIMETYPE_AUDIO_FLAC);
            audioMimeTypes.add("audio/basic");
            audioMimeTypes.add("audio/mp4");
            audioMimeTypes.add("video/mp4");
            audioMimeTypes.add(" ");
        }
        return audioMimeTypes.contains(mimeType);
    }

    /**
     * Maps each requested key to the retriever's string, which is null for keys the file lacks;
     * duplicate keys collapse into one entry. Returns null for an empty path, no keys, or a source
     * that cannot be opened, so callers must check both the map and each value.
     */
    public static HashMap<Integer, String> extractMetadata(String srcPath, Integer... metaNumbers) {
        if (!TextUtils.isEmpty(srcPath) && metaNumbers != null && metaNumbers.length >= 1) {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(srcPath);
                HashMap<Integer, String> tmpMap = new HashMap<>(metaNumbers.length);
                for (Integer metaNumber : metaNumbers) {
                    tmpMap.put(metaNumber, metadataRetriever.extractMetadata(metaNumber));
                }
                return tmpMap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try { metadataRetriever.release(); } catch (java.io.IOException ignored) { }
            }
        }
        return null;
    }

    /**
     * Walks external images newest-modified first; each row becomes a type 1 item with a 3000
     * default duration and its own path as cover. Items keep cursor order inside every folder, and
     * a bucket folder is created on first sight of its name. Rows with a null bucket name share
     * one folder under the null key. A null cursor leaves both arguments unchanged.
     */
    public static void loadImageFiles(Map<String, AlbumFolder> folders, AlbumFolder allImages) {
        Context context = AppContext.getInstance().getContext();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , IMAGE_COLUMNS,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC ");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            String imageName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
            String bucketDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
            long modifyTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
            MediaResourceInfo mediaResourceInfo = new MediaResourceInfo();
            mediaResourceInfo.type = 1;
            mediaResourceInfo.duration = 3000L;
            mediaResourceInfo.path = imagePath;
            mediaResourceInfo.coverPath = imagePath;
            mediaResourceInfo.name = imageName;
            mediaResourceInfo.mimeType = mimeType;
            mediaResourceInfo.lastModifiedTime = modifyTime;
            allImages.addAlbumFile(mediaResourceInfo);
            AlbumFolder existAlbum = folders.get(bucketDisplayName);
            if (existAlbum != null) {
                existAlbum.addAlbumFile(mediaResourceInfo);
            } else {
                AlbumFolder newAlbum = new AlbumFolder();
                newAlbum.setBucketName(bucketDisplayName);
                newAlbum.addAlbumFile(mediaResourceInfo);
                folders.put(bucketDisplayName, newAlbum);
            }
        }
        cursor.close();
    }

    /**
     * Same grouping as loadImageFiles, but sorted by date added, and coverPath and
     * lastModifiedTime stay unset on the items.
     */
    public static void loadImageFilesNoGif(Map<String, AlbumFolder> folders, AlbumFolder allImages) {
        Context context = AppContext.getInstance().getContext();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , IMAGE_COLUMNS,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC ");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // The MIME type is read first, so rows whose type ends in gif, such as image/gif, are
            // skipped before any other column is read.
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
            // A null MIME type is kept and not treated as gif.
            if (mimeType != null && mimeType.endsWith("gif")) {
                continue;
            }
            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            String imageName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
            String bucketDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            MediaResourceInfo mediaResourceInfo = new MediaResourceInfo();
            mediaResourceInfo.type = 1;
            mediaResourceInfo.duration = 3000L;
            mediaResourceInfo.path = imagePath;
            mediaResourceInfo.name = imageName;
            mediaResourceInfo.mimeType = mimeType;
            allImages.addAlbumFile(mediaResourceInfo);
            AlbumFolder existAlbum = folders.get(bucketDisplayName);
            if (existAlbum != null) {
                existAlbum.addAlbumFile(mediaResourceInfo);
            } else {
                AlbumFolder newAlbum = new AlbumFolder();
                newAlbum.setBucketName(bucketDisplayName);
                newAlbum.addAlbumFile(mediaResourceInfo);
                folders.put(bucketDisplayName, newAlbum);
            }
        }
        cursor.close();
    }

    /**
     * Walks external videos newest-modified first and builds type 2 items whose cover path is the
     * video file itself and whose endUs equals the duration; bucket grouping matches
     * loadImageFiles.
     */
    public static void loadVideoFiles(Map<String, AlbumFolder> folders, AlbumFolder allVideos) {
        Context context = AppContext.getInstance().getContext();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                , new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME
                        , MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED},
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC ");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            // A stored duration of 0 is rechecked from file metadata, and anything under 500 is
            // dropped. A stored 300 is skipped; a stored 0 with metadata 320 is skipped; a stored
            // 0 with unreadable metadata becomes 0 and is skipped; a stored 0 with metadata 1500
            // is kept as 1500.
            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
            if (duration == 0) {
                duration = getVideoDuration(videoPath);
                if (duration < 500) {
                    continue;
                }
            } else if (duration < 500) {
                continue;
            }
            String coverPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            String videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
            String bucketDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
            long modifyTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
            MediaResourceInfo mediaResourceInfo = new MediaResourceInfo();
            mediaResourceInfo.type = 2;
            mediaResourceInfo.path = videoPath;
            mediaResourceInfo.coverPath = coverPath;
            mediaResourceInfo.name = videoName;
            mediaResourceInfo.duration = duration;
            mediaResourceInfo.endUs = duration;
            mediaResourceInfo.mimeType = mimeType;
            mediaResourceInfo.lastModifiedTime = modifyTime;
            allVideos.addAlbumFile(mediaResourceInfo);
            AlbumFolder existAlbum = folders.get(bucketDisplayName);
            if (existAlbum != null) {
                existAlbum.addAlbumFile(mediaResourceInfo);
            } else {
                AlbumFolder newAlbum = new AlbumFolder();
                newAlbum.setBucketName(bucketDisplayName);
                newAlbum.addAlbumFile(mediaResourceInfo);
                folders.put(bucketDisplayName, newAlbum);
            }
        }
        cursor.close();
    }
}
