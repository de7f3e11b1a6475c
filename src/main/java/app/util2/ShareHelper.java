package app.util2;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.ui.base2.AppContext;

import java.io.File;

/**
 * Makes exported files visible to the gallery and to other apps.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    /** Hands the exported file at path to the media scanner, so the gallery and share targets see it. */
    public static void share(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /** Adds the file at path to MediaStore (video or image table by mimeType); returns whether it was added. */
    public static boolean addToMediaStore(String path, String mimeType) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        Context context = AppContext.getInstance().getAppContext();
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000L);
        boolean video = mimeType != null && mimeType.startsWith("video");
        try {
            return context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
