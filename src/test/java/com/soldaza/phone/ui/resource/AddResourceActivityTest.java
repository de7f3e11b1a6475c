package com.soldaza.phone.ui.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydalin.mid.base.Clip;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * J02: a new project from a picked photo. The picker lists the device's photos (media store),
 * the photo is picked and imported, and the editor opens with it on the main track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddResourceActivityTest {

    /** The device's media store, holding one photo. */
    public static class MediaStoreProvider extends ContentProvider {
        public static String photoPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    if (MediaStore.Images.Media.DATA.equals(column)) row[i] = photoPath;
                    else if (MediaStore.Images.Media.DISPLAY_NAME.equals(column)) row[i] = "beach.png";
                    else if (MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(column)) row[i] = "Camera";
                    else if (MediaStore.Images.Media.MIME_TYPE.equals(column)) row[i] = "image/png";
                    else row[i] = 1700000000L;
                }
                cursor.addRow(row);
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

    @Test
    public void pickedPhotoOpensInTheEditorOnTheMainTrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getExternalFilesDir(null), "beach.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreProvider.photoPath = photo.getPath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        AddResourceActivity picker = Robolectric.buildActivity(AddResourceActivity.class,
                AddResourceActivity.intent(app, 0, true, AddResourceActivity.FILTER_ALL)).setup().get();
        for (int i = 0; i < 50 && picker.gridView.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, picker.gridView.getChildCount());
        picker.gridView.getChildAt(0).performClick();
        picker.importButton.performClick();

        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, editor).setup().get();
        ShadowLooper.idleMainLooper();

        List<Clip> mainTrack = EditorManager.getEditManager().currentDataSource().getClipsByLevel(50);
        assertEquals(1, mainTrack.size());
        assertEquals(photo.getPath(), mainTrack.get(0).getPath());
        assertNotNull("the clip on the timeline", activity.timeLineView.getTrackViews().get(50));
    }
}
