package media;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * Which pipeline can read a file, and track lookups on a MediaExtractor.
 */
public final class CodecSupport {
    private static final String[] FFMPEG_EXTENSIONS = {
            "mp4", "m4v", "mov", "3gp", "3g2", "mkv", "webm", "avi", "flv", "ts", "mpg", "mpeg", "wmv",
            "mp3", "aac", "m4a", "wav", "ogg", "flac", "amr"};

    public static boolean isVideo(String mime) {
        return mime != null && mime.startsWith("video/");
    }

    public static boolean isAudio(String mime) {
        return mime != null && mime.startsWith("audio/");
    }

    /** The FFmpeg pipeline reads an existing file whose container it knows by extension. */
    public static boolean supportsFfmpeg(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        for (String e : FFMPEG_EXTENSIONS) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** MediaCodec reads a file when the platform extractor finds an audio or video track in it. */
    public static boolean supportsMediaCodec(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (isVideo(mime) || isAudio(mime)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            // not readable by the platform
        } finally {
            extractor.release();
        }
        return false;
    }

    /** The first audio track, or -1. */
    public static int findAudioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            if (isAudio(extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME))) {
                return i;
            }
        }
        return -1;
    }

    /** The first track of exactly this mime; "video" or "video/" alone matches any video track. */
    public static int findTrack(MediaExtractor extractor, String mime) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String trackMime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (trackMime == null) {
                continue;
            }
            if (trackMime.equals(mime) || (("video".equals(mime) || "video/".equals(mime)) && isVideo(trackMime))) {
                return i;
            }
        }
        return -1;
    }

    /** The track's declared frame rate, or 0 when it has none. */
    public static float getFrameRate(MediaExtractor extractor, int trackIndex) {
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        if (!format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            return 0;
        }
        try {
            return format.getInteger(MediaFormat.KEY_FRAME_RATE);
        } catch (ClassCastException e) {
            return format.getFloat(MediaFormat.KEY_FRAME_RATE);
        }
    }

    private CodecSupport() {
    }
}
