/*
 * Sets a crop state on MediaCropView, then lets applyFormat pick a ratio. The listener's onCropEnd
 * stores x, y, width and height in an array for the asserts; width and height come out as
 * fractions of the content.
 */
package com.soldaza.phone.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.soldaza.phone.ui.edit.clip.edit.BraviNixFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A crop ratio picked in the crop dialogs becomes the largest centred crop of that ratio. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaCropViewTest {

    @Test
    public void formatFitsTheLargestCentredCropAndReportsIt() {
        MediaCropView view = new MediaCropView(RuntimeEnvironment.getApplication());
        float[] got = new float[4];
        view.setListener(new MediaCropView.CropListener() {
            @Override
            public void onCropEnd(float zoom, float rotation, float x, float y, float width, float height) {
                got[0] = x;
                got[1] = y;
                got[2] = width;
                got[3] = height;
            }
        });
        // 1600x900 content (16:9) in a 1600x1200 area
        view.setCropState(1600, 900, 1600, 1200, 0.5f, 0.5f, 1f, 1f, 1, 0, BraviNixFormat.FORMAT_RESET);
        // Worked: the largest square in 1600x900 content is 900x900, so the width is 900/1600 =
        // 0.5625 of the content, the height is all of it, and the centre stays at 0.5, 0.5.
        view.applyFormat(true, BraviNixFormat.FORMAT_11);
        assertEquals(0.5f, got[0], 1e-4);
        assertEquals(0.5f, got[1], 1e-4);
        assertEquals(900f / 1600f, got[2], 1e-4);
        assertEquals(1f, got[3], 1e-4);
        // Resetting the format gives back the full content width, 1.
        view.applyFormat(true, BraviNixFormat.FORMAT_RESET);
        assertEquals(1f, got[2], 1e-4);
    }
}
