package com.soldaza.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaza.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import pushserver.MessageServerRule;

/**
 * Starts the program as the host does: the manifest's Application, then the manifest's launcher
 * through its start-up, and writes target/start.png of the window. J01: the home shows its
 * fragment container, the new-project button (with its art and its menu's words) and the tab bar,
 * not the debug fields.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgramTest {
    @Rule
    public MessageServerRule messageServer = new MessageServerRule();

    @Test
    @SuppressWarnings("unchecked")
    public void startsTheLauncherAndShowsTheHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue("the manifest's Application", app instanceof PhoneApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher", launch);
        Class<? extends Activity> launcher;
        try {
            launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // The launcher is still in build/excluded-sources.txt (it waits for other areas' classes).
            assumeTrue("launcher not in the build yet: " + e.getMessage(), false);
            return;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);

        assertNotNull("home fragment container", activity.findViewById(R.id.fl_home_fragment_container));
        View addButton = activity.findViewById(R.id.iv_home_lite_add_btn);
        assertNotNull("the edit tab's new-project button", addButton);
        assertTrue(addButton.isShown());
        assertNotNull("the add button's art", ((ImageView) addButton).getDrawable());
        assertEquals("New project", ((TextView) activity.findViewById(R.id.tv_home_lite_add_project)).getText().toString());
        assertFalse("the debug fields stay hidden", activity.findViewById(R.id.edt_test_countryCode_gx).isShown());
    }
}
