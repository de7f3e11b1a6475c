/*
 * Starts the home activity from a "new project" shortcut intent and follows the new project
 * through to the media picker. The first test writes a 320×240 green PNG into the app's external
 * files dir and hands it to MediaStoreProvider. It taps "new project" through NewProjectAdTest's
 * helper, builds the picker from the intent it started, picks the first grid cell, imports, and
 * expects the editor. The second test starts without storage permission, then grants it and
 * delivers the result to the activity by hand. The picker is found by draining every queued start.
 */
package giftbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;
import com.soldaza.phone.ui.operation.BuyGuideDialog;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.util2.ClickUtil;
import common.ShortcutUtils;
import pushserver.MessageServerRule;

/**
 * From the launcher's "new project" shortcut (ShortcutUtils' intent): the home's new project
 * then opens the picker for a new project (as the full home does with source 11), and the picked
 * photo opens in the editor. Without storage permission, its grant opens the new project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShortcutNewProjectTest {
    @Rule
    public MessageServerRule messageServer = new MessageServerRule();

    @After
    public void resetFastClick() {
        // ClickUtil.lastFastClick is static, so without this reset the next test's first tap could
        // be dropped as a double tap.
        ClickUtil.lastFastClick = 0;
    }

    @Test
    public void newProjectAfterTheShortcutOpensThePickedPhotoInTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A real PNG file on disk, so the picker has an actual image to list and import.
        File photo = new File(app.getExternalFilesDir(null), "shortcut.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The test then waits for a grid child built from this photo.
        MediaStoreProvider.install(photo);

        // The action string and the extra mirror the shortcut's intent; the activity itself is
        // built from the class passed to buildActivity.
        Intent shortcut = new Intent("action_from_new");
        shortcut.setClassName(app.getPackageName(), ShortcutUtils.HOME_ACTIVITY);
        shortcut.putExtra("key_from_shortcuts", true);
        FragmentActivity home = Robolectric.buildActivity(HomePageActivityNewSinceV570.class, shortcut).setup().get();
        ShadowLooper.idleMainLooper();
        NewProjectAdTest.tapNewProject(home);

        Intent picker = null;
        // Drains every started intent and keeps the last picker start. Intents with no component
        // are skipped, and so are starts of other activities.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && AddResourceActivity.class.getName().equals(started.getComponent().getClassName())) {
                picker = started;
            }
        }
        assertNotNull("the picker opens", picker);
        // Robolectric does not launch the started intent by itself, so the picker is built from it
        // here.
        AddResourceActivity pick = Robolectric.buildActivity(AddResourceActivity.class, picker).setup().get();
        // Up to 50 × 20 ms, about one second, for the grid to fill.
        for (int i = 0; i < 50 && pick.gridView.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        pick.gridView.getChildAt(0).performClick();
        pick.importButton.performClick();

        // The editor is started by the picker activity, not the home, so its shadow is the one
        // asked.
        Intent editor = shadowOf(pick).getNextStartedActivity();
        assertNotNull("the picked photo opens in the editor", editor);
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
    }

    /** The shortcut without storage permission asks for it; once granted, the new project opens the picker. */
    @Test
    public void grantingStorageAfterTheShortcutOpensThePicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent shortcut = new Intent("action_from_new");
        shortcut.setClassName(app.getPackageName(), ShortcutUtils.HOME_ACTIVITY);
        shortcut.putExtra("key_from_shortcuts", true);
        FragmentActivity home = Robolectric.buildActivity(HomePageActivityNewSinceV570.class, shortcut).setup().get();
        ShadowLooper.idleMainLooper();

        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The shadow grant comes first, so permission checks made while the result is handled
        // agree with it.
        shadowOf(app).grantPermissions(storage);
        // Delivers a granted result straight to the activity, in place of the system prompt's
        // answer.
        home.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        HomeEditFragmentLite tab = GiftBoxOfferTest.editTab(home);
        if (tab.buyGuideView != null && tab.buyGuideView.getVisibility() == View.VISIBLE) { // the guide, then the new project
            ((BuyGuideDialog) home.getSupportFragmentManager().findFragmentById(R.id.fragmet_buy_guide_dialog)).close();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }

        Intent picker = null;
        // Same drain as above; the picker must be among the starts once the grant is handled.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && AddResourceActivity.class.getName().equals(started.getComponent().getClassName())) {
                picker = started;
            }
        }
        assertNotNull("the picker opens", picker);
    }
}
