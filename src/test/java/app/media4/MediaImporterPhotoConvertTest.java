package app.media4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydalin.mid.media.MediaClip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A03/J02: a picked photo wider than the import limit is converted on import (MediaImporter ->
 * Converter) and the new project's timeline gets the converted copy once the conversions end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaImporterPhotoConvertTest {

    @Test
    public void widePickedPhotoIsConvertedBeforeItGoesOnTheTimeline() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "panorama_" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaResourceInfo picked = new MediaResourceInfo();
        picked.type = 1;
        picked.duration = 3000L;
        picked.path = file.getPath();
        picked.name = file.getName();
        picked.mimeType = "image/png";

        EditorTestSupport.openOn(picked);
        MediaClip clip = MediaImporterTranscodeTest.awaitClipOf(file.getPath());

        assertNotNull("the converted photo is not on the timeline", clip);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(clip.getPath(), bounds);
        assertEquals(1920, bounds.outWidth);
    }
}
