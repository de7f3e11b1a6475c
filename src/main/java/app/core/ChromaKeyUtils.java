/*
 * Resolves an Android Uri to a filesystem path string, returning null when no path can be found.
 * getPath3 picks a strategy from the Uri's authority and scheme. Uris of a caller-given authority
 * are mapped onto external storage. Document Uris of the external-storage, downloads and media
 * providers are decoded from their document ids. Other content Uris are looked up through
 * getDataColumn, and file Uris give their own path. getDataColumn reads the _data column of the
 * first row that a ContentResolver query returns.
 */
package app.core;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.List;

public class ChromaKeyUtils {
    /**
     * The authority check runs before the document check, so a Uri of that authority never reaches
     * the later branches, even when it yields null.
     */
    public static String getPath3(Context context, Uri uri, String authority) {
        boolean hasDocumentsApi;
        // The DocumentsContract API exists only from KitKat on; on older releases document Uris
        // skip that branch and go to the scheme checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hasDocumentsApi = true;
        } else {
            hasDocumentsApi = false;
        }
        // Uris of the given provider map their path segments after the first onto external storage
        if (uri != null && authority.equals(uri.getAuthority())) {
            List<String> segments = uri.getPathSegments();
            if (segments != null && segments.size() > 1) {
                StringBuilder stringBuilder = new StringBuilder(Environment.getExternalStorageDirectory().getPath());
                for (int j = 1; j < segments.size(); j++) {
                    stringBuilder.append(File.separator);
                    stringBuilder.append(segments.get(j));
                }
                String path = stringBuilder.toString();
                if (FileUtils.exists2(path)) {
                    return path;
                }
            }
            return null;
        }
        if (hasDocumentsApi && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // The -1 limit keeps a trailing empty part, so "primary:" splits into "primary"
                // and "" and gives the storage root plus "/". Ids of other volumes fall through
                // and end in null.
                String[] parts = DocumentsContract.getDocumentId(uri).split(":", -1);
                String type = parts[0];
                if ("primary".equalsIgnoreCase(type))
                    return Environment.getExternalStorageDirectory() + "/" + parts[1];
            } else if (isDownloadsDocument(uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                // The document id is parsed as a numeric row id, so a non-numeric id yields
                // null.
                Uri contentUri;
                try {
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId).longValue());
                } catch (NumberFormatException exception) {
                    return null;
                }
                return getDataColumn(context, contentUri, null, null);
            }
            if (isMediaDocument(uri)) {
                // Example: id "image:17" selects the images table, and the query is restricted to
                // the row whose _id is 17.
                String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                String type = parts[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String selection = "_id=?";
                String[] selectionArgs = new String[1];
                selectionArgs[0] = parts[1];
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isHuaweiDiskDocument(uri)) {
                // This provider carries the file path behind a "/root" prefix
                String path = uri.getPath();
                // replaceAll removes every "/root" in the path, so /root/storage/x.txt gives
                // /storage/x.txt. Paths without that prefix are looked up through _data instead.
                return (path != null && path.startsWith("/root")) ? path.replaceAll("/root", "") : getDataColumn(context, uri, null, null);
            }
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        return null;
    }

    /**
     * Returns the _data value of the first matching row. It returns null when the cursor is null
     * or empty, or when the query throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            return null;
        } catch (Exception exception) {
            // Any failure, including a missing _data column reported by getColumnIndexOrThrow, is
            // logged and turned into null.
            Log.e("UriUtils", Log.getStackTraceString(exception));
            return null;
        } finally {
            // The finally block closes the cursor on every path out of the method, including the
            // early returns inside try.
            if (cursor != null)
                cursor.close();
        }
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isHuaweiDiskDocument(Uri uri) {
        return "com.huawei.hidisk.fileprovider".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
