/*
 * Turns a Uri into a file path and wraps that path in a MediaResourceInfo. Uris with no scheme or
 * the file scheme use their path directly. Content Uris query the MediaStore DATA column. When
 * neither gives a path, a path under the public DCIM folder is built from the Uri's last segment.
 */
package app.util2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import app.ui.base2.AppContext;
import app.media4.MediaLoader;

import java.io.File;

/**
 * 从 Uri 解析媒体文件路径
 */
public class MediaUriUtil {
    public static final String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    public static String defaultName;
    public static int defaultType = 2;

    public static String getPathFromUri(Uri uri) {
        String path = null;
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // The query returns null when no provider answers. A DATA column index of -1 means the
            // column is absent, and the path then stays null.
            Cursor cursor = AppContext.getInstance().getContext().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(path)) {
            String uriString = uri.toString();
            String relativePath = uriString.substring(uriString.lastIndexOf("/"));
            File file = new File(dcimDir, relativePath);
            if (file.exists()) {
                path = file.getAbsolutePath();
            } else {
                file = new File(dcimDir, relativePath);
                path = file.getAbsolutePath();
            }
        }

        return path;
    }

    /**
     * Fills type 2, the name from the static defaultName (null until it is set), and the video
     * duration read from the path. Setting endUs to the duration selects the whole clip.
     */
    public static MediaResourceInfo toMediaResourceInfo(Uri uri) {
        String path = getPathFromUri(uri);
        String name = defaultName;
        long duration = MediaLoader.getVideoDuration(path);
        MediaResourceInfo info = new MediaResourceInfo();
        info.type = 2;
        info.duration = duration;
        info.path = path;
        info.name = name;
        info.endUs = duration;
        return info;
    }
}
