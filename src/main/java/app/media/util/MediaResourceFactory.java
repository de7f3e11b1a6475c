/*
 * Builds MediaResourceInfo records from a file path: type 1 for an image, type 2 for a video, with
 * the name taken from the path. For a video, the duration is read from the file's metadata first.
 */
package app.media.util;

import android.media.MediaMetadataRetriever;

import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import app.util2.FileNameUtil;

public class MediaResourceFactory {
    public static MediaResourceInfo createImage(String path) {
        MediaResourceInfo info = new MediaResourceInfo();
        info.type = 1;
        info.path = path;
        info.name = FileNameUtil.getFileName(path);
        // The MIME type is fixed; the file's extension is not checked.
        info.mimeType = "image/jpeg";
        return info;
    }

    public static int getVideoDuration(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            // A missing duration key makes extractMetadata return null and parseInt throw, so the
            // catch turns that case, like a bad path, into 0.
            return Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                // Runs on both the success and the failure path, so the retriever is freed either
                // way.
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static MediaResourceInfo createVideo(String path) {
        int duration = getVideoDuration(path);
        MediaResourceInfo info = new MediaResourceInfo();
        info.type = 2;
        info.duration = (long) duration;
        info.path = path;
        info.name = FileNameUtil.getFileName(path);
        info.mimeType = "video/mp4";
        // endUs gets the same number as duration, which is 0 when reading failed.
        info.endUs = (long) duration;
        return info;
    }
}
