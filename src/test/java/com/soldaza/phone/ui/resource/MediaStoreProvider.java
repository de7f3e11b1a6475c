/*
 * Serves an in-memory listing as the device media store. install records file paths in a static
 * list and registers this provider under MediaStore.AUTHORITY through Robolectric, and query
 * answers the external images and videos URIs from that list. Files ending in .mp4 appear only in
 * the video query, all others only in the image query, and any other URI gets an empty cursor.
 * insert, delete and update change nothing and return null or 0.
 */
package com.soldaza.phone.ui.resource;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's media store of a test: the photos and videos (.mp4, three seconds each) it lists (album "Camera"). */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Static, so every provider instance reads it; install clears it first, so each call lists
     * only the files passed to it.
     */
    private static final List<String> media = new ArrayList<>();

    /** Puts the media store listing these photos and videos on the device. */
    public static void install(File... files) {
        media.clear();
        for (File file : files) media.add(file.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // With a null projection the cursor has just the DATA column.
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        boolean videos = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (videos || uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            for (String path : media) {
                // Keeps a path only when its .mp4 ending matches the queried kind: the video query
                // keeps .mp4 files, the image query keeps all others.
                if (path.endsWith(".mp4") != videos) continue;
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    String column = columns[i];
                    // Each requested column is filled by name, and any column not matched gets
                    // 1700000000L, so no cell is left null. For beach.png with projection {DATA,
                    // DISPLAY_NAME} the row is {its path, "beach.png"}.
                    if (MediaStore.Images.Media.DATA.equals(column)) row[i] = path;
                    else if (MediaStore.Images.Media.DISPLAY_NAME.equals(column)) row[i] = new File(path).getName();
                    else if (MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(column)) row[i] = "Camera";
                    else if (MediaStore.Images.Media.MIME_TYPE.equals(column)) row[i] = videos ? "video/mp4" : "image/png";
                    else if (MediaStore.Video.Media.DURATION.equals(column)) row[i] = 3000L;
                    else row[i] = 1700000000L;
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
