/*
 * Runs the share screen under Robolectric on a new empty export file, with a YouTube package
 * registered in the shadow package manager, then finds the YouTube entry among the screen's
 * channels and clicks its button. The next started activity must be a chooser wrapping an
 * ACTION_SEND bound to that package, whose stream is a content Uri ending in the file name. Before
 * each test, FileProvider's static root cache is emptied by reflection so that Uri is built
 * against the current application's directories.
 */
package com.soldaza.phone.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Button;

import com.soldaza.phone.ui.edit.bean.ShareInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * After an export the share screen opens on the exported file (as HumanSegExportDialog
 * launches it); tapping the YouTube channel of ShareChannelPresenter hands the file to the system
 * share, bound to YouTube.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareActivityTest {

    /** FileProvider keeps each authority's roots statically; every test has its own app dirs. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field, so it is reached by reflection and read with
        // get(null), without an instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void youTubeChannelSharesTheExportedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File export = new File(app.getExternalFilesDir(null), "beach_1.mp4");
        // An empty file is enough here: the test checks only the Uri scheme, path and target
        // package of the share, never the content.
        assertTrue(export.createNewFile());
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        // The test relies on this installed package to find a YouTube entry among the channels
        // below; without a match the assertion on index fails.
        shadowOf(app.getPackageManager()).installPackage(youTube);

        // launch only starts an intent on the application, so the test takes that intent from the
        // shadow application and builds the activity from it, giving the activity exactly the
        // extras launch put in.
        ShareActivity.launch(app, null, null, export.getPath());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Runs work posted during setup before channels and channelBar are read.
        ShadowLooper.idleMainLooper();

        // index stays -1 when no channel has the YouTube package id, and the loop keeps the last
        // match. The button is then picked by that index, which assumes channelBar's children
        // follow the order of channels.
        int index = -1;
        for (int i = 0; i < activity.channels.size(); i++) {
            ShareInfo info = activity.channels.get(i);
            if ("com.google.android.youtube".equals(info.getPackageId())) {
                index = i;
            }
        }
        assertTrue(index >= 0);
        ((Button) activity.channelBar.getChildAt(index)).performClick();

        // The intent the click started on this activity; the send intent itself is nested in the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.google.android.youtube", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("beach_1.mp4"));
    }
}
